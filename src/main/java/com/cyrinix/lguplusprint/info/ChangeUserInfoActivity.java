/*
 * Android screen where a logged-in member edits their stored profile: birthday, postal address,
 * mobile number, e-mail, SMS and e-mail consent, and optionally the password. InitView fills the
 * widgets from the values UtilsMe holds. The change button copies the widgets into the m_str
 * fields, checkValidation gates them, and TaskChangeUserInfo posts them to the server. On success
 * the task writes the same values back through UtilsMe and closes the screen. The address search
 * and the SMS dialog feed results back into the widgets, so the fields must be loaded in onClick
 * before the task starts, because onPreExecute reads them.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.dialog.PhoneAuthDlg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Snapshot of the form taken in onClick just before validation; TaskChangeUserInfo sends these
	 * values and, on success, stores them locally.
	 */
	String m_strBirthDay = "";
	String m_strPost = "";
	String m_strAddr = "";
	String m_strAddrDetail = "";
	String m_strAddr2 = "";
	String m_strMobile = "";
	String m_strEmail = "";
	
	/**
	 * Filled by checkValidation, and only when a current password is typed; otherwise the
	 * new-password fields keep whatever they held before.
	 */
	String mPassword = "";
	String mNewPassword = "";
	String mNewPasswordConfirm = "";
	
	Spinner yearSpinner;
	Spinner monthSpinner;
	Spinner daySpinner;
	
	/**
	 * These lists back the spinners, and indexOf on them turns a stored birthday into spinner
	 * positions, so their entries must be unpadded numbers like "3", not "03".
	 */
	List<String> m_yearList = new ArrayList<String>();
	List<String> m_monthList = new ArrayList<String>();
	List<String> m_dayList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_change_userinfo);
		SMLog.e("DEBUG", "ChangeUserInfoActivity");
		
		InitView();
	}
	private void InitView(){
    	findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.img_Close).setOnClickListener(this);
		
		findViewById(R.id.btn_Change).setOnClickListener(this);
		
		findViewById(R.id.buttonPostnum).setOnClickListener(this);
		
		findViewById(R.id.birthLoayout).setVisibility(View.GONE);
		findViewById(R.id.birthInfoLayout).setVisibility(View.GONE);
		
		this.yearSpinner = (Spinner)findViewById(R.id.spinnerYear);
		this.monthSpinner = (Spinner)findViewById(R.id.spinnerMonth);
		this.daySpinner = (Spinner)findViewById(R.id.spinnerDay);

		
		Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);
		// Yields 101 entries, from 100 years ago up to the current year inclusive, so index 0 is
		// the oldest year.
		for(int y = (thisYear-100); y <= thisYear; y++){
			m_yearList.add(String.valueOf(y));
		}
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this, R.layout.date_spinner_item, m_yearList);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.yearSpinner.setAdapter(ad);
		
		for(int m = 1; m <= 12; m++){
			m_monthList.add(String.valueOf(m));
		}
		ad = new ArrayAdapter<String>(this, R.layout.date_spinner_item, m_monthList);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.monthSpinner.setAdapter(ad);
		
		// The day list is fixed at 31 entries for every month; the chosen day is not checked
		// against the month.
		for(int d = 1; d <= 31; d++){
			m_dayList.add(String.valueOf(d));
		}
		ad = new ArrayAdapter<String>(this, R.layout.date_spinner_item, m_dayList);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.daySpinner.setAdapter(ad);
		
		((TextView)findViewById(R.id.txtUserId)).setText(UtilsMe.getUserNickname(this));
		((TextView)findViewById(R.id.txtUserName)).setText(UtilsMe.getUserName(this));
		((EditText)findViewById(R.id.editPost)).setText(UtilsMe.getUserZipcode(this).replace("-", ""));
		((EditText)findViewById(R.id.editAddr)).setText(UtilsMe.getUserAddr(this));
		String addrDetail = UtilsMe.getUserAddrdetail(this);
		((EditText)findViewById(R.id.editAddrDetail)).setText(addrDetail);
		
		String phoneNumberStr = UtilsMe.getUserMobile(this);
		if (phoneNumberStr.length() > 0) {
			((TextView)findViewById(R.id.phoneNumberView)).setText(phoneNumberStr);
		}
		
		// An empty stored birthday skips this block, leaving each spinner on its first entry.
		String userBirthday = UtilsMe.getUserBirthday(this);
		if (userBirthday.length() > 0) {
			// Date.getYear counts from 1900 and getMonth is zero-based, hence the +1900 and +1
			// below; "1985-03-07" selects "1985", "3" and "7". A parse failure leaves the spinners
			// unchanged.
			SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date parsedDate = dateParser.parse(userBirthday);
				((Spinner)findViewById(R.id.spinnerYear)).setSelection(m_yearList.indexOf(String.valueOf(1900+parsedDate.getYear())));
				((Spinner)findViewById(R.id.spinnerMonth)).setSelection(m_monthList.indexOf(String.valueOf(1+parsedDate.getMonth())));
				((Spinner)findViewById(R.id.spinnerDay)).setSelection(m_dayList.indexOf(String.valueOf(parsedDate.getDate())));
			} catch (ParseException e) {
			}
		}
		
		String email = UtilsMe.getUserEmail(this);
		if (email.length() > 0) {
			((EditText)findViewById(R.id.editEmail1)).setText(email.substring(0, email.indexOf("@")));
			((EditText)findViewById(R.id.editEmail2)).setText(email.substring(email.indexOf("@")+1));
		}
		
		// Hide old phone number field.
		findViewById(R.id.phoneNumberLayoutOld).setVisibility(View.GONE);
		
		// SMS authentication button: verified number is written back formatted.
		((TextView)findViewById(R.id.buttonSMSView)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog receives the displayed number with its dashes removed.
				final TextView phoneNumberView = (TextView)findViewById(R.id.phoneNumberView);
				final PhoneAuthDlg phoneAuthDlg = new PhoneAuthDlg(ChangeUserInfoActivity.this, phoneNumberView.getText().toString().replaceAll("-", ""));
				phoneAuthDlg.show();
				// Attached after show(); dismissal checks authSuccess, so a failed or abandoned
				// check leaves the shown number untouched.
				phoneAuthDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(!phoneAuthDlg.authSuccess){
							return;
						}
						// Reformats the verified digits as 3-4-rest, for example 01012345678
						// becomes 010-1234-5678; it needs at least 7 characters.
						String phoneNumber = phoneAuthDlg.phoneNumber.substring(0, 3) + "-" + 
							phoneAuthDlg.phoneNumber.substring(3, 7) + "-" + phoneAuthDlg.phoneNumber.substring(7);
						phoneNumberView.setText(phoneNumber);
					}
				});
			}
		});
		
		// Set SMS / e-mail receive consent.
		SMLog.e("DEBUG", String.format("ChangeUserInfoActivity.UtilsMe.getUserSmsgb(this):%s", UtilsMe.getUserSmsgb(this)));
		CheckBox agreeSmsCheckBox = (CheckBox)findViewById(R.id.agreeSmsView);
		CheckBox agreeEmailCheckBox = (CheckBox)findViewById(R.id.agreeEmailView);
		// Only "Y", in either case, checks a box; any other stored value leaves it unchecked.
		agreeSmsCheckBox.setChecked("Y".equalsIgnoreCase(UtilsMe.getUserSmsgb(this)));
		agreeEmailCheckBox.setChecked("Y".equalsIgnoreCase(UtilsMe.getUserEmailrecgb(this)));
		
		// Password change is only shown for site-registered members.
		if(!"site".equalsIgnoreCase(UtilsMe.getUserJtype(this))){
			findViewById(R.id.passwordWrapLayout).setVisibility(View.GONE);
		}
		
		// Hide unused layouts.
		findViewById(R.id.add1Layout).setVisibility(View.GONE);
		findViewById(R.id.add2Layout).setVisibility(View.GONE);
		findViewById(R.id.add3Layout).setVisibility(View.GONE);
		findViewById(R.id.add4Layout).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Back and close both just finish; the address button opens the search screen; the change
		// button runs the save flow.
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.img_Close:
			finish();
			break;
		case R.id.buttonPostnum:
			popupAddressSearch();
			break;
		case R.id.btn_Change:
			// Hides the soft keyboard first so it does not cover the toasts that follow.
			View focusView = getCurrentFocus();
			if (focusView != null) {
				InputMethodManager iMM = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				iMM.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			}
			
			// Login type 1 is the only one allowed to save; any other value shows a toast and
			// closes the screen.
			if (UtilsMe.getUserLoginType(ChangeUserInfoActivity.this) != 1) {
    			Toast.makeText(this, "로그인후 이용해주십시오.", Toast.LENGTH_SHORT).show();
    			finish();
    			return;
    		}
			
			// load fields.
			m_strBirthDay = yearSpinner.getSelectedItem().toString() + "-" + monthSpinner.getSelectedItem().toString() + "-" + daySpinner.getSelectedItem().toString();
			m_strPost = ((EditText)findViewById(R.id.editPost)).getText().toString();
			m_strAddr = ((EditText)findViewById(R.id.editAddr)).getText().toString();
			m_strAddrDetail = ((EditText)findViewById(R.id.editAddrDetail)).getText().toString();
			// m_strAddr2 only mirrors m_strAddr.
			m_strAddr2 = m_strAddr;
			// The mobile number comes from the text view, which only changes in InitView or after
			// a successful SMS check.
			m_strMobile = ((TextView)findViewById(R.id.phoneNumberView)).getText().toString();
			// The two e-mail boxes are joined with @, so empty boxes give "@" to the validator.
			m_strEmail = ((EditText)findViewById(R.id.editEmail1)).getText().toString() + "@" + ((EditText)findViewById(R.id.editEmail2)).getText().toString();
			
			// check validation.
			if (!checkValidation())
				return;
			
			// update user info to server.
			new TaskChangeUserInfo().execute();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns false at the first failing check after showing a toast, and true only when every
	 * check passes. It also loads the password fields as a side effect, so it must run before the
	 * task builds its parameters.
	 */
	private boolean checkValidation() {
		boolean bIsValid = false;
		
		// The joined birthday is at least "YYYY-M-D", that is 8 characters, whenever the spinners
		// hold values.
		if (m_strBirthDay.trim().length() < 8) {
			Toast.makeText(this, "생일을 선택하세요.", Toast.LENGTH_SHORT).show();
			return bIsValid;
		}
		
		if (m_strPost.trim().length() < 1) {
		}
		
		if (m_strAddr.trim().length() < 1) {
		}
		
		if (m_strAddrDetail.trim().length() < 1) {
		}
		
		mPassword = ((EditText)findViewById(R.id.passwordView)).getText().toString();
		// New passwords are read and checked only when the current password is filled in;
		// otherwise the password change is skipped silently.
		if(!TextUtils.isEmpty(mPassword)){
			EditText newPasswordEditText = (EditText)findViewById(R.id.newPasswordView);
			EditText newPasswordConfirmEditText = (EditText)findViewById(R.id.newPasswordConfirmView);
			mNewPassword = newPasswordEditText.getText().toString();
			mNewPasswordConfirm = newPasswordConfirmEditText.getText().toString();
			
			// Accepts 6 to 20 ASCII letters or digits; any other character or length is rejected.
			if(!mNewPassword.matches("[a-zA-Z0-9]{6,20}")){
				Toast.makeText(this, "6-20 영문/숫자의 비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show();
				return bIsValid;
			}
			
			if(!mNewPassword.equals(mNewPasswordConfirm)){
				Toast.makeText(this, "비밀번호 확인이 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
				return bIsValid;
			}
		}
		
		// Reads the same view that filled m_strMobile, so an empty number blocks the save.
		String phoneNumberStr = ((TextView)findViewById(R.id.phoneNumberView)).getText().toString();
		if(TextUtils.isEmpty(phoneNumberStr)){
			Toast.makeText(this, "휴대전화 번호를 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
			return bIsValid;
		}
		
		// Validate EMail.
		if(!Utils.isValidEmail(m_strEmail.trim())) {
			Toast.makeText(this, "이메일형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
			((EditText) findViewById(R.id.editEmail1)).requestFocus();
			return bIsValid;
		}
		
		return true;
	}
	
	/**
	 * Checks lengths only: the head must be one of six mobile prefixes, the middle 3 or 4
	 * characters, and the tail 4; digits are not verified.
	 */
	private boolean checkPhoneNumber(String phHead, String phMdl, String phTail) {
		if (!phHead.equals("010") &&
				!phHead.equals("011") &&
				!phHead.equals("016") &&
				!phHead.equals("017") &&
				!phHead.equals("018") &&
				!phHead.equals("019")) {
			return false;
		}
		
		if (phMdl.length() != 3 && phMdl.length() != 4) {
			return false;
		}
		
		if (phTail.length() != 4) {
			return false;
		}
		
		return true;
	}

	/**
	 * onPreExecute runs on the UI thread and builds the request from the activity fields and
	 * checkboxes. doInBackground posts it off the UI thread. onPostExecute parses the reply and
	 * updates local storage.
	 */
	private class TaskChangeUserInfo extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		GlobalStat m_globalStat;
		
		String m_strRep;
		/**
		 * Set in the background thread and read in onPostExecute to tell a network failure apart
		 * from a server-side refusal.
		 */
		boolean m_bIsFailed = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			
			m_dlgWait = new ProgressDialog(ChangeUserInfoActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// The wait dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			m_paramList = new ArrayList<NameValuePair>();
			
			m_globalStat = (GlobalStat)getApplication();
			
			// The session key comes from the application object, and the user id comes from
			// UtilsMe.
			m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(ChangeUserInfoActivity.this)));
			m_paramList.add(new BasicNameValuePair("BirthGB", "S"));
			m_paramList.add(new BasicNameValuePair("BirthDay", m_strBirthDay));
			
			m_paramList.add(new BasicNameValuePair("Zipcode", m_strPost));
			m_paramList.add(new BasicNameValuePair("Addr1", m_strAddr));
			m_paramList.add(new BasicNameValuePair("Addr2", m_strAddrDetail));
			m_paramList.add(new BasicNameValuePair("Email", m_strEmail));
			m_paramList.add(new BasicNameValuePair("Mobile", m_strMobile));
			
			// The three password parameters go out only when both the current and the new password
			// are non-empty.
			if(!TextUtils.isEmpty(mNewPassword) && !TextUtils.isEmpty(mPassword)){
				m_paramList.add(new BasicNameValuePair("UserPwd", mPassword));
				m_paramList.add(new BasicNameValuePair("UserPwdN", mNewPassword));
				m_paramList.add(new BasicNameValuePair("CUserPwdN", mNewPasswordConfirm));
			}

			CheckBox agreeSmsCheckBox = (CheckBox)findViewById(R.id.agreeSmsView);
			CheckBox agreeEmailCheckBox = (CheckBox)findViewById(R.id.agreeEmailView);
			m_paramList.add(new BasicNameValuePair("SMSRecGB", agreeSmsCheckBox.isChecked()?"Y":"N"));
			m_paramList.add(new BasicNameValuePair("EmailRecGB", agreeEmailCheckBox.isChecked()?"Y":"N"));

			// If the version lookup throws, the error is logged and the request is still sent
			// without the version fields.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(ChangeUserInfoActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(ChangeUserInfoActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception sets the failure flag and leaves m_strRep null, so onPostExecute
				// must check the flag before parsing.
				m_strRep = Utils.postHttpSSL_euckr(ChangeUserInfoActivity.this, GlobalConst.URL_CHANGE_USERINFO_NEW, m_paramList);
				
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			
			if (m_bIsFailed) {
				Toast.makeText(ChangeUserInfoActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				// Expects a paramset object holding rt and rtmsg; a missing key or bad JSON falls
				// to the catch and shows the generic response error.
				JSONObject jsObject = new JSONObject(m_strRep);
				JSONObject jsResult = jsObject.getJSONObject("paramset");
				if (jsResult.getString("rt").equals("success")) {
					String strMsg = jsResult.getString("rtmsg");
					
					// Local storage is updated only after the server reports success, using the
					// same values that were sent.
					UtilsMe.setUserBirthday(ChangeUserInfoActivity.this, m_strBirthDay);
					UtilsMe.setUserZipcode(ChangeUserInfoActivity.this, m_strPost);
					UtilsMe.setUserAddr(ChangeUserInfoActivity.this, m_strAddr);
					UtilsMe.setUserAddrdetail(ChangeUserInfoActivity.this, m_strAddrDetail);
					UtilsMe.setUserEmail(ChangeUserInfoActivity.this, m_strEmail);
					UtilsMe.setUserMobile(ChangeUserInfoActivity.this, m_strMobile);
					UtilsMe.setUserEmailrecgb(ChangeUserInfoActivity.this, ((CheckBox)findViewById(R.id.agreeEmailView)).isChecked() ? "Y":"N");
					UtilsMe.setUserSmsgb(ChangeUserInfoActivity.this, ((CheckBox)findViewById(R.id.agreeSmsView)).isChecked() ? "Y":"N");
					
					Toast.makeText(ChangeUserInfoActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					
					finish();
				} else {
					// A server refusal shows the server's own message and keeps the screen open,
					// so the user can correct the form and resend.
					String strError = jsResult.getString("rtmsg");
					Toast.makeText(ChangeUserInfoActivity.this, strError, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ChangeUserInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}

	/**
	 * The request code that onActivityResult matches to route the address-search result.
	 */
	private static final int POPUP_ADDR_SEARCH = 999;
	private void popupAddressSearch() {
		Intent intent = new Intent(this, AddressSearchActivity.class);
		startActivityForResult(intent, POPUP_ADDR_SEARCH);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search, or any other result code, leaves the address fields as they were.
		if (resultCode != RESULT_OK)
			return;	// canceled
		
		switch (requestCode) {
		case POPUP_ADDR_SEARCH:
			// The extras code, addr1 and addr2 fill the postal code, the main address and the
			// detail line.
			final String addrPost = data.getStringExtra("code");
			final String addrDoro = data.getStringExtra("addr1");
			final String addrDetail = data.getStringExtra("addr2");
			((EditText)findViewById(R.id.editAddr)).setText(addrDoro);
			((EditText)findViewById(R.id.editAddrDetail)).setText(addrDetail);
			((EditText)findViewById(R.id.editPost)).setText(addrPost);
			break;
		default:
			break;
		}
	}

}
