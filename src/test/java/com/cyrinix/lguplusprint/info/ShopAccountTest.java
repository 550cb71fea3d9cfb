/*
 * Robolectric tests of LoginActivity and the screens it opens: SignUpActivity,
 * NonAccountLoginActivity and RecoverPasswordActivity. They run against Server, whose tables the
 * tests read back to check what was stored. Each test starts the login from a key_from_where
 * value, then follows each started intent with Drive.next. The Drive helpers type into fields,
 * click, and wait on the main looper for toasts and finishing. When a screen was started for a
 * result, the test hands that result back to the login with receiveResult and checks what the
 * login returns to its own caller.
 */
package com.cyrinix.lguplusprint.info;

import static com.cyrinix.lguplusprint.info.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.Server;

/** The login screen as the main menu (10) and checkout (30) open it: email login, sign-up, guest, password recovery. */
@RunWith(RobolectricTestRunner.class)
public class ShopAccountTest {
	/**
	 * The application as GlobalStat: the tests read its session key and the guest's email from it.
	 */
	final GlobalStat gs = (GlobalStat) RuntimeEnvironment.getApplication();

	/**
	 * Login intent with only key_from_where set; the tests use 10 (main menu), 30 (checkout) and
	 * 37.
	 */
	static Intent from(int where) {
		return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("key_from_where", where);
	}

	@Test
	public void emailLoginRefusesWrongPasswordThenLogsTheMemberIn() {
		LoginActivity a = start(LoginActivity.class, from(10));
		// Logging in with both fields empty is answered with the unregistered-email toast.
		click(a, R.id.btn_Login);
		assertEquals("등록되지 않은 이메일입니다.", toast());
		type(a, R.id.email_Text, "hong@example.com");
		type(a, R.id.password_Text, "wrong");
		click(a, R.id.btn_Login);
		assertEquals("비밀번호가 일치하지 않습니다.", toast());
		assertFalse(a.isFinishing());
		type(a, R.id.password_Text, "hong1234");
		click(a, R.id.btn_Login);
		// A correct login finishes the screen, asynchronously, so the test waits for it.
		until(a::isFinishing);
		// Login type 1 is stored for a member login; the guest test below expects 2.
		assertEquals(1, UtilsMe.getUserLoginType(a));
		assertEquals("홍길동", UtilsMe.getUserName(a));
		// The server's session row, keyed by the app's session key, now carries the member's user
		// id.
		assertEquals("m0001", Server.find("sessions", "privatekey", gs.getSessionKey()).get("userid"));
	}

	@Test
	public void signUpFromCheckoutLoginChecksTheFormAndReturnsOk() {
		LoginActivity login = start(LoginActivity.class, from(30));
		click(login, R.id.btn_SignUp);
		SignUpActivity a = next(login, SignUpActivity.class);
		type(a, R.id.email_Text_Sign, "hong@example.com");
		click(a, R.id.buttonCheckSame);
		// The duplicate check answers asynchronously, so the test waits until text_ValidEmail has
		// any text before reading it.
		until(() -> a.<android.widget.TextView>findViewById(R.id.text_ValidEmail).getText().length() > 0);
		assertEquals("이미 사용중인 이메일입니다.", a.<android.widget.TextView>findViewById(R.id.text_ValidEmail).getText().toString());
		// A taken email leaves the sign-up button disabled.
		assertFalse(a.findViewById(R.id.btn_SignUp1).isEnabled());
		((CheckBox) a.findViewById(R.id.agree_total_Checkbox)).setChecked(true);
		type(a, R.id.editMobile1, "010");
		type(a, R.id.editMobile2, "5550");
		// With the third mobile part still empty, the phone-number toast comes first.
		click(a, R.id.btn_SignUp1);
		assertEquals("휴대전화 번호를 정확히 입력해주세요.", toast());
		type(a, R.id.editMobile3, "0199");
		// Once the phone is complete, missing name and password are reported next.
		click(a, R.id.btn_SignUp1);
		assertEquals("이메일, 이름, 비밀번호를 모두 입력해주세요.", toast());
		type(a, R.id.name_Text_Sign, "이순신");
		type(a, R.id.password_Text_Sign, "lee12345");
		type(a, R.id.passwordConfirm_Text_Sign, "lee12345");
		click(a, R.id.btn_SignUp1);
		// The taken email is refused again on submit, after the other fields pass.
		assertEquals("이미 사용중인 이메일입니다.", toast());
		type(a, R.id.email_Text_Sign, "lee@example.com");
		click(a, R.id.btn_SignUp1);
		until(a::isFinishing);
		ShadowActivity s = shadowOf(a);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(null, s.getNextStartedActivity()); // no welcome page inside checkout
		assertEquals("이순신", Server.find("accounts", "email", "lee@example.com").get("usernm"));
		assertEquals(1, UtilsMe.getUserLoginType(a));
		// Robolectric does not pass the sign-up's result back by itself, so the test delivers
		// RESULT_OK to the login for the intent it started for a result; the login then finishes
		// with RESULT_OK as well.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void guestNeedsAnEmailAndIsHandedBackToTheCaller() {
		LoginActivity login = start(LoginActivity.class, from(37));
		click(login, R.id.btn_NonAccount);
		NonAccountLoginActivity a = next(login, NonAccountLoginActivity.class);
		type(a, R.id.Text_Name, "손님");
		// A name without an email is refused with the unusable-email toast.
		click(a, R.id.nonacc_btn_Login);
		assertEquals("사용 불가능한 이메일 주소입니다.", toast());
		type(a, R.id.Text_Email, "guest@example.com");
		click(a, R.id.nonacc_btn_Login);
		// The guest login finishes without a server round trip to wait for; the result is already
		// set.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, UtilsMe.getUserLoginType(a));
		// The guest's email is kept in GlobalStat.
		assertEquals("guest@example.com", gs.getNonAccountEmail());
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void passwordRecoveryNeedsTheMembersNameAndMailsANewPassword() {
		LoginActivity login = start(LoginActivity.class, from(10));
		click(login, R.id.btn_FindPassword);
		RecoverPasswordActivity a = next(login, RecoverPasswordActivity.class);
		type(a, R.id.text_recover_email, "kim@example.com");
		type(a, R.id.text_recover_name, "홍길동");
		click(a, R.id.btn_recover_password);
		// An email with a name that does not match the account is refused.
		assertEquals("일치하는 회원 정보가 없습니다.", toast());
		type(a, R.id.text_recover_name, "김영희");
		click(a, R.id.btn_recover_password);
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The new password is read from the account row after recovery.
		String pwd = Server.find("accounts", "email", "kim@example.com").get("pwd");
		// The mail to that address ends with the new password, which also differs from the
		// account's earlier password.
		assertTrue(Server.find("mails", "email", "kim@example.com").get("text").endsWith(pwd));
		assertFalse("kim5678".equals(pwd));
		assertNotNull(pwd);
	}
}
