/*
 * Tests my page's settings and summaries against the in-process server. Each test starts from
 * account m0101, seeded by member(), opens MyPageActivity and drives the screens it starts.
 * Screens started for a result are not returned automatically here, so back() hands one activity's
 * result code and intent to the activity that started it. That lets the chain of finishes be
 * checked from the password change or leaving screen up to my page, which then starts login.
 */
package com.cyrinix.lguplusprint.info;

import static com.cyrinix.lguplusprint.info.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

/** My page's settings as the main menu opens them: push switch, password change (then login again), leaving. */
@RunWith(RobolectricTestRunner.class)
public class ShopMyPageTest {
	final Context c = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so the server row and the locally stored login fields agree. Its pwd
	 * park1234 is the password the tests later type as correct.
	 */
	@Before
	public void member() {
		Server.add("accounts", "userid", "m0101", "email", "park@example.com", "pwd", "park1234", "usernm", "박민수", "mobile", "010-5550-0111", "point", "500",
				"mclass", "BASIC", "mclassimg", "", "jtype", "email");
		UtilsMe.setUserLoginType(c, 1);
		UtilsMe.setUserID(c, "m0101");
		UtilsMe.setUserEmail(c, "park@example.com");
		UtilsMe.setUserName(c, "박민수");
		UtilsMe.setUserPoint(c, "500");
		UtilsMe.setUserJtype(c, "email");
		UtilsMe.setUserMClass(c, "BASIC");
	}

	/**
	 * Settings is reached through the gear image, and next() turns the intent my page started into
	 * a live activity.
	 */
	SettingActivity settings(MyPageActivity my) {
		click(my, R.id.img_Setting);
		return next(my, SettingActivity.class);
	}

	/**
	 * Takes the next intent that 'to' started for a result and feeds it back with the result code
	 * and data that 'from' set. Each call consumes one pending started-for-result intent, so calls
	 * must follow the order the screens were opened.
	 */
	static void back(android.app.Activity from, android.app.Activity to) {
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void changedPasswordLogsOutAndOpensLogin() {
		MyPageActivity my = start(MyPageActivity.class, new Intent(c, MyPageActivity.class));
		SettingActivity s = settings(my);
		CheckBox push = s.findViewById(R.id.chkAlert);
		// The push switch only has to flip the stored state, so either starting value passes.
		int before = UtilsMe.getPushReceiveState(c);
		push.performClick();
		assertTrue(before != UtilsMe.getPushReceiveState(c));
		click(s, R.id.btn_changePassword);
		ChangePasswordActivity a = next(s, ChangePasswordActivity.class);
		type(a, R.id.txtCurrentPassword, "park0000");
		type(a, R.id.txtNewPassword, "minsu5678");
		// The confirm differs from the new password by one character. So the mismatch message is
		// shown even though the current password is also wrong, as the first toast shows.
		type(a, R.id.txtNewPasswordConfirm, "minsu567");
		click(a, R.id.btn_Ok);
		assertEquals("새비밀번호가 맞지 않습니다.", toast());
		type(a, R.id.txtNewPasswordConfirm, "minsu5678");
		click(a, R.id.btn_Ok);
		assertEquals("현재 비밀번호가 일치하지 않습니다.", toast());
		type(a, R.id.txtCurrentPassword, "park1234");
		click(a, R.id.btn_Ok);
		// The server row is read only once the screen is finishing, after the change has gone
		// through.
		until(a::isFinishing);
		assertEquals("minsu5678", Server.find("accounts", "userid", "m0101").get("pwd"));
		back(a, s);
		assertTrue(s.isFinishing());
		// Pops the intent that opened Settings from my page's started queue, so the next one read
		// is the login screen.
		shadowOf(my).getNextStartedActivity(); // Settings
		back(s, my);
		assertTrue(my.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
	}

	/** My page shows the member grade; from its summaries, coupons (a code registered once) and points. */
	@Test
	public void aCouponCodeIsRegisteredOnceAndPointsAreListed() {
		// One point row for this member, so the points list must end up holding exactly one entry.
		Server.add("points", "userid", "m0101", "typenm", "적립", "point", "500", "content", "구매 적립", "regdt", "2026-01-04");
		MyPageActivity my = start(MyPageActivity.class, new Intent(c, MyPageActivity.class));
		assertEquals("회원등급 :  BASIC", ((android.widget.TextView) my.findViewById(R.id.text_mclass)).getText().toString());
		click(my, R.id.mileague_container);
		MileagueActivity points = next(my, MileagueActivity.class);
		until(() -> points.m_pointList.size() == 1);
		click(my, R.id.coupon_container);
		CouponListActivity coupons = next(my, CouponListActivity.class);
		click(coupons, R.id.btn_coupon_Register);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) d.findViewById(R.id.text_coupon_number)).setText("WELCOME2000");
		d.findViewById(R.id.btn_coupon_register1).performClick();
		assertEquals("쿠폰이 등록되었습니다.", toast());
		d.findViewById(R.id.btn_coupon_register1).performClick();
		assertEquals("이미 등록된 쿠폰입니다.", toast());
		// Two taps on register leave one coupon row, because the second tap is refused as already
		// registered.
		assertEquals(1, Server.rows("coupons", "userid", "m0101").size());
	}

	@Test
	public void leavingNeedsThePassword() {
		MyPageActivity my = start(MyPageActivity.class, new Intent(c, MyPageActivity.class));
		SettingActivity s = settings(my);
		click(s, R.id.btn_removeAccount);
		RemoveAccountActivity a = next(s, RemoveAccountActivity.class);
		click(a, R.id.btn_Remove);
		assertEquals("비밀번호를 입력하십시오.", toast());
		type(a, R.id.editPassword, "wrong");
		click(a, R.id.btn_Remove);
		assertEquals("비밀번호가 일치하지 않습니다.", toast());
		assertFalse(a.isFinishing());
		type(a, R.id.editPassword, "park1234");
		click(a, R.id.btn_Remove);
		until(a::isFinishing);
		// A correct password deletes the account row and resets the stored login type to 0.
		assertNull(Server.find("accounts", "userid", "m0101"));
		assertEquals(0, UtilsMe.getUserLoginType(c));
		back(a, s);
		shadowOf(my).getNextStartedActivity();
		back(s, my);
		assertTrue(my.isFinishing());
	}
}
