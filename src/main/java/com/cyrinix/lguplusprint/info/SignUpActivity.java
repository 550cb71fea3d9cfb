/*
 * A sign-up screen that collects an email, a name, a password entered twice, a three-part mobile
 * number, a birth date chosen from spinners, and consent checkboxes that control whether the
 * sign-up button is enabled. Pressing sign-up checks the phone number, shows the shared wait
 * dialog and starts a chain of background tasks. TaskSignUp posts the form; on success TaskLogIn
 * logs in with the same email and password, and TaskGetMemberInfo then fetches the profile, the
 * cart and notice counts and the coupon count, storing each through UtilsMe. Wherever the chain
 * stops, it dismisses the dialog. A separate duplicate-check button posts the email on its own and
 * shows the server's reply under the field.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.cyrinix.lguplusprint.ui.UsageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "key_from_where" intent extra and set to -1 when the extra is absent. Only the
	 * value 10 is tested, after a successful sign-up, to decide whether LoggedInActivity is opened
	 * or a result is simply returned to the caller.
	 */
	int m_nFromWhere = -1;

	/**
	 * One wait dialog shared by the sign-up chain and the id-check task. Every path that ends the
	 * chain dismisses it and sets it to null, so a later click starts from a clean state.
	 */
	ProgressDialog m_dlgWait;

	GlobalStat m_globalStat;

	EditText emailText, nameText, passwordText1, passwordText2, editMobile1, editMobile2, editMobile3;
	TextView validEmail;
	TextView txtSignUpAdgeLimitDesc;
	CheckBox agree_All;
	CheckBox agree_Usage;
	CheckBox agree_Policy;
	CheckBox agree_ReceiveEvent;

	Spinner yearSpinner;
	Spinner monthSpinner;
	Spinner daySpinner;
	/**
	 * Backing lists for the three spinner adapters. reset_last_month and reset_last_day clear and
	 * refill these same list objects and then notify the adapters, so the adapters must keep
	 * pointing at these instances.
	 */
	List<String> m_yearList = new ArrayList<String>();
	List<String> m_monthList = new ArrayList<String>();
	List<String> m_dayList = new ArrayList<String>();

	ArrayAdapter<String> m_yearAdapter;
	ArrayAdapter<String> m_monthAdapter;
	ArrayAdapter<String> m_dayAdapter;

	/**
	 * Filled in onClick just before TaskSignUp starts and read in its onPreExecute. For example,
	 * "010", "1234" and "5678" give "010-1234-5678".
	 */
	String m_strMobile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		SMLog.e("DEBUG", "SignUpActivity");

		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);

		InitView();
	}

	/**
	 * 초기화
	 */
	private void InitView() {

		// The task classes and the doGet methods read the session key from m_globalStat, so this
		// assignment must run before any of them.
		m_globalStat = (GlobalStat) getApplication();
		emailText = (EditText) findViewById(R.id.email_Text_Sign);
		nameText = (EditText) findViewById(R.id.name_Text_Sign);
		passwordText1 = (EditText) findViewById(R.id.password_Text_Sign);
		passwordText2 = (EditText) findViewById(R.id.passwordConfirm_Text_Sign);
		editMobile1 = (EditText) findViewById(R.id.editMobile1);
		editMobile2 = (EditText) findViewById(R.id.editMobile2);
		editMobile3 = (EditText) findViewById(R.id.editMobile3);
		validEmail = (TextView) findViewById(R.id.text_ValidEmail);
		validEmail.setText("");
		agree_All = (CheckBox) findViewById(R.id.agree_total_Checkbox);
		agree_Usage = (CheckBox) findViewById(R.id.option_Checkbox1);
		agree_Policy = (CheckBox) findViewById(R.id.option_Checkbox2);
		agree_ReceiveEvent = (CheckBox) findViewById(R.id.option_Checkbox3);

		txtSignUpAdgeLimitDesc = (TextView) findViewById(R.id.txtSignUpAdgeLimitDesc);
		String htmlData = getString(R.string.signup_age_limit);
		Spanned spanned = Html.fromHtml(htmlData);
		txtSignUpAdgeLimitDesc.setText(spanned);

		findViewById(R.id.btn_SignUp1).setOnClickListener(this);
		// Stays disabled until both required agreements are checked, either through the master box
		// or through setCheckboxStatus.
		findViewById(R.id.btn_SignUp1).setEnabled(false);
		findViewById(R.id.img_Close).setOnClickListener(this);
		findViewById(R.id.option_Button1).setOnClickListener(this);
		findViewById(R.id.option_Button2).setOnClickListener(this);

		// 중복확인 버튼 클릭 이벤트
		((Button) findViewById(R.id.buttonCheckSame)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is created on every click because an AsyncTask instance can be
				// executed only once.
				new TaskUserIdCheck().execute();
			}
		});

		// 체크 버튼 동작 설정
		agree_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the master box checks all three children, and each child change runs
				// setCheckboxStatus. When setCheckboxStatus clears the master because one child
				// was unchecked, not every child is still checked, so the else-if below is skipped
				// and the other children keep their state.
				if (isChecked) {
					agree_Usage.setChecked(true);
					agree_Policy.setChecked(true);
					agree_ReceiveEvent.setChecked(true);
					findViewById(R.id.btn_SignUp1).setEnabled(true);
				} else if (agree_Usage.isChecked() && agree_Policy.isChecked()
						&& agree_ReceiveEvent.isChecked()) {
					// Only a master box turned off while all children are set clears them.
					agree_Usage.setChecked(false);
					agree_Policy.setChecked(false);
					agree_ReceiveEvent.setChecked(false);
					findViewById(R.id.btn_SignUp1).setEnabled(false);
				}
			}
		});
		agree_Usage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each child change recomputes both the button state and the master box through
				// the same method.
				setCheckboxStatus();
			}
		});
		agree_Policy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckboxStatus();
			}
		});
		agree_ReceiveEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckboxStatus();
			}
		});

		yearSpinner = (Spinner) findViewById(R.id.spinnerYear);
		monthSpinner = (Spinner) findViewById(R.id.spinnerMonth);
		daySpinner = (Spinner) findViewById(R.id.spinnerDay);

		// The allowed birth years run from 100 years ago to 14 years ago. For a current year Y the
		// list holds Y-100 through Y-14, which is 87 entries.
		Calendar cal = Calendar.getInstance();
		int nowY = cal.get(Calendar.YEAR);
		final int last_year = nowY - 14;
		int old_year = nowY - 100;

		// The years are added in ascending order, so position 0, the default selection, is the
		// oldest year.
		for (int i = old_year; i <= last_year; i++) {
			m_yearList.add(String.valueOf(i));
		}

		m_yearAdapter = new ArrayAdapter<String>(this, R.layout.date_spinner_item, m_yearList);
		m_yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		yearSpinner.setAdapter(m_yearAdapter);
		yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing the youngest allowed year cuts the months down to the current month.
				// The day list is then cut as well if the month spinner already shows the current
				// month, so no birth date after today's month and day in that year can be picked.
				String strYear = m_yearList.get(position);
				if (strYear.equalsIgnoreCase(String.valueOf(last_year))) {
					reset_last_month(true);
					// Calendar.MONTH is zero-based, so 1 is added to match the list values "1" to
					// "12".
					int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
					String yearValue = (String)monthSpinner.getSelectedItem();
					if(yearValue.equalsIgnoreCase(String.valueOf(m))) {
						reset_last_day(true);
					} else {
						reset_last_day(false);
					}
				} else {
					// For any other year all twelve months are restored. The day list is left as
					// it is here.
					reset_last_month(false);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Months and days are stored without leading zeros, so month 3 and day 7 are sent as "3"
		// and "7" in the BirthDay string.
		for (int i = 1; i <= 12; i++) {
			m_monthList.add(String.valueOf(i));
		}

		m_monthAdapter = new ArrayAdapter<String>(this,
				R.layout.date_spinner_item, m_monthList);
		m_monthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthSpinner.setAdapter(m_monthAdapter);
		monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The day list is cut to today's date only when the chosen month is the current
				// month and the chosen year is the youngest one. Every other combination gets the
				// full list.
				int nowMY = Calendar.getInstance().get(Calendar.MONTH) + 1;
				String monthValue = m_monthList.get(position);
				if (monthValue.equalsIgnoreCase(String.valueOf(nowMY))
						&& String.valueOf(last_year).equals(yearSpinner.getSelectedItem())) {
					reset_last_day(true);
				} else {
					reset_last_day(false);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// This list does not depend on the chosen month. Every month offers days 1 to 31 unless it
		// is the current month of the youngest year.
		for (int i = 1; i <= 31; i++) {
			m_dayList.add(String.valueOf(i));
		}

		m_dayAdapter = new ArrayAdapter<String>(this,
				R.layout.date_spinner_item, m_dayList);
		m_dayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daySpinner.setAdapter(m_dayAdapter);
		// Day selection is read only when the form is submitted, so this listener does nothing.
		daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Rebuilds the month list to contain either the months up to and including the current one, or
	 * all twelve. For example, if the current month is 4 and enable_last is true, the list becomes
	 * "1" to "4".
	 */
	public void reset_last_month(boolean enable_last) {
		Calendar cal = Calendar.getInstance();
		int m = cal.get(Calendar.MONTH);
		int nowMonth = m + 1;
		// The selection is reset to the first item before the list shrinks, so the selected index
		// cannot point past the end of the shorter list.
		monthSpinner.setSelection(0);

		if (enable_last) {
			m_monthList.clear();
			for (int i = 1; i <= nowMonth; i++) {
				m_monthList.add(String.valueOf(i));
			}
		} else {
			m_monthList.clear();
			for (int i = 1; i <= 12; i++) {
				m_monthList.add(String.valueOf(i));
			}
		}

		// The spinner redraws from the changed list only after the adapter is notified.
		m_monthAdapter.notifyDataSetChanged();
	}

	/**
	 * Does the same for days, using today's day of the month. For example, on day 9 with
	 * enable_last true the list becomes "1" to "9"; otherwise it becomes "1" to "31".
	 */
	public void reset_last_day(boolean enable_last) {
		Calendar cal = Calendar.getInstance();
		int nowDay = cal.get(Calendar.DATE);
		daySpinner.setSelection(0);

		if (enable_last) {
			m_dayList.clear();
			for (int i = 1; i <= nowDay; i++) {
				m_dayList.add(String.valueOf(i));
			}
		} else {
			m_dayList.clear();
			for (int i = 1; i <= 31; i++) {
				m_dayList.add(String.valueOf(i));
			}
		}

		m_dayAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the month and day lists in one call. Months are limited when enable_last_year is
	 * true and days when enable_last_month is true, and the two choices are independent. Unlike
	 * the two single reset methods, it does not reset the spinner selections.
	 */
	public void reset_calendarData_last(boolean enable_last_year,
			boolean enable_last_month) {
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int nowMonth = m + 1;
		int nowDay = cal.get(Calendar.DATE);

		if (enable_last_year) {
			m_monthList.clear();
			for (int i = 1; i <= nowMonth; i++) {
				m_monthList.add(String.valueOf(i));
			}
			if (enable_last_month) {
				m_dayList.clear();
				for (int i = 1; i <= nowDay; i++) {
					m_dayList.add(String.valueOf(i));
				}
			} else {
				m_dayList.clear();
				for (int i = 1; i <= 31; i++) {
					m_dayList.add(String.valueOf(i));
				}
			}
		} else {
			m_monthList.clear();
			for (int i = 1; i <= 12; i++) {
				m_monthList.add(String.valueOf(i));
			}
			if (enable_last_month) {
				m_dayList.clear();
				for (int i = 1; i <= nowDay; i++) {
					m_dayList.add(String.valueOf(i));
				}
			} else {
				m_dayList.clear();
				for (int i = 1; i <= 31; i++) {
					m_dayList.add(String.valueOf(i));
				}
			}
		}

		m_yearAdapter.notifyDataSetChanged();
		m_monthAdapter.notifyDataSetChanged();
		m_dayAdapter.notifyDataSetChanged();
	}

	/**
	 * The sign-up button is enabled only when both the usage and the policy boxes are checked; the
	 * event-receipt box is optional. The master box is checked when all three are checked and
	 * cleared otherwise.
	 */
	public void setCheckboxStatus() {
		if (agree_Usage.isChecked() == true
				&& agree_Policy.isChecked() == true) {
			findViewById(R.id.btn_SignUp1).setEnabled(true);
			if (agree_ReceiveEvent.isChecked() == true) {
				// Checking the master box here triggers its listener, which sets the children that
				// are already checked and enables the button again.
				agree_All.setChecked(true);
			}
		}
		else {
			findViewById(R.id.btn_SignUp1).setEnabled(false);
		}

		// The master box is cleared whenever any child is unchecked. Its listener then finds that
		// not all children are checked, so it leaves them alone.
		if (agree_Usage.isChecked() == true
				&& agree_Policy.isChecked() == true
				&& agree_ReceiveEvent.isChecked() == true) {

		}
		else {
			agree_All.setChecked(false);
		}
	}

	/**
	 * Returns false for null. Otherwise the whole sequence must match Android's EMAIL_ADDRESS
	 * pattern, because matches() is used rather than find().
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		}
		return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * 전화번호 유효성 체크
	 */
	private boolean checkPhoneNumber(String start, String middle, String end) {
		// 전화번호 유효성 체크
		if(start.equals("010")
				|| start.equals("011")
				|| start.equals("016")
				|| start.equals("017")
				|| start.equals("018")
				|| start.equals("019")) {
			if(middle.length() != 3 && middle.length() != 4) {
				return false;
			}

			if(end.length() != 4) {
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_SignUp1:
			// The phone check runs before the dialog is created, so an invalid number never starts
			// a request.
			if (checkPhoneNumber(((EditText) findViewById(R.id.editMobile1))
							.getText().toString(), ((EditText) findViewById(R.id.editMobile2))
							.getText().toString(),
							((EditText) findViewById(R.id.editMobile3))
									.getText().toString()) == false) {
				Toast.makeText(this, "휴대전화 번호를 정확히 입력해주세요.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Any earlier dialog is dismissed before the field is replaced, so a stale one is not
			// left showing.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// The dialog is not cancelable, so it stays until one of the task paths dismisses it.
			m_dlgWait.setCancelable(false);

			m_dlgWait.show();

			m_strMobile = ((EditText) findViewById(R.id.editMobile1)).getText().toString()
							+ "-" + ((EditText) findViewById(R.id.editMobile2)).getText().toString()
							+ "-" + ((EditText) findViewById(R.id.editMobile3)).getText().toString();

			// The task reads m_strMobile and the form views in onPreExecute, so they must be set
			// before execute is called.
			new TaskSignUp().execute();

			break;
		case R.id.img_Close:
			finish();
			break;
		case R.id.option_Button1:
			new UsageDialog(this, 1).show();
			break;
		case R.id.option_Button2:
			new UsageDialog(this, 2).show();
			break;
		}
	}

	/**
	 * Reports RESULT_OK to the caller and finishes. finish() does not end this method, so the
	 * activity is still used afterward as the context for starting LoggedInActivity with no
	 * transition animation.
	 */
	private void startSignedInActivity() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();

		intent = new Intent(this, LoggedInActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Builds the request on the UI thread in onPreExecute because it reads the views, and posts it
	 * in the background. onPostExecute then parses a reply that has a "paramset" object with "rt"
	 * and "rtmsg". On "success" it stores the email and starts TaskLogIn while leaving the dialog
	 * open.
	 */
	private class TaskSignUp extends AsyncTask<Void, Void, Void> {

		GlobalStat m_globalStat;
		List<NameValuePair> m_paramList;
		String m_strRep;

		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat
					.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("Mobile", m_strMobile));
			m_paramList.add(new BasicNameValuePair("Email", emailText.getText().toString()));
			m_paramList.add(new BasicNameValuePair("UserNM", nameText.getText().toString()));
			m_paramList.add(new BasicNameValuePair("Pwd", passwordText1.getText().toString()));
			// Both password fields are sent exactly as typed, as Pwd and Pwd1.
			m_paramList.add(new BasicNameValuePair("Pwd1", passwordText2.getText().toString()));

			String date = yearSpinner.getSelectedItem().toString() + "-"
					+ monthSpinner.getSelectedItem().toString() + "-"
					+ daySpinner.getSelectedItem().toString();

			m_paramList.add(new BasicNameValuePair("BirthDay", date));
			// These flags are always sent with fixed values, and the address fields below are
			// always sent as empty strings.
			m_paramList.add(new BasicNameValuePair("BirthGB", "S"));
			m_paramList.add(new BasicNameValuePair("EmailRecGB", "Y"));
			m_paramList.add(new BasicNameValuePair("SMSRecGB", "Y"));

			m_paramList.add(new BasicNameValuePair("Zipcode", ""));
			m_paramList.add(new BasicNameValuePair("Addr1", ""));
			m_paramList.add(new BasicNameValuePair("Addr2", ""));
			m_paramList.add(new BasicNameValuePair("Addr3", ""));
			m_paramList.add(new BasicNameValuePair("AppType", "android"));

			// TextUtils.isEmpty treats null as empty, so the Token field is added only when a
			// non-empty token exists.
			if (!TextUtils.isEmpty(GlobalStat.firebaseToken)) {
				m_paramList.add(new BasicNameValuePair("Token", GlobalStat.firebaseToken));
			}

			// If reading the version fails, the error is logged and the request is sent without
			// the version fields.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(SignUpActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode",
						String.valueOf(Utils.getAppVersionCode(SignUpActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// A network exception sets the failure flag and leaves m_strRep unset, and
				// onPostExecute checks that flag before it parses anything.
				m_strRep = Utils.postHttpSSL_euckr(SignUpActivity.this,
						GlobalConst.URL_SIGNUP, m_paramList);
			} catch (Exception ex) {
				ex.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_bIsFailed) {
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				Toast.makeText(SignUpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// A reply that is not JSON, or that lacks "paramset", "rt" or "rtmsg", ends in the
				// catch block below with the response-error toast.
				JSONObject jsonData = new JSONObject(m_strRep);
				JSONObject jsonRoot = jsonData
						.getJSONObject("paramset");
				String strRt = jsonRoot.getString("rt");

				if (strRt.equals("success") == true) {
					// Previously stored user data is cleared, then the new email is saved, and
					// TaskLogIn reads it back through getUserEmail.
					UtilsMe.deleteUserInfo(getApplicationContext());
					UtilsMe.deleteUserIdPw(getApplicationContext());
					UtilsMe.setUserEmail(getApplicationContext(), emailText.getText().toString());

					// The wait dialog stays open on purpose; TaskLogIn or TaskGetMemberInfo
					// dismisses it later.
					new TaskLogIn().execute();
				} else {
					if (m_dlgWait != null) m_dlgWait.dismiss();
					m_dlgWait = null;
					String errMsg = jsonRoot.getString("rtmsg");
					Toast.makeText(SignUpActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				ex.printStackTrace();
				Toast.makeText(SignUpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Logs in with the stored email and the first password field. On "success" it saves the
	 * returned userid and starts TaskGetMemberInfo; every other outcome dismisses the dialog and
	 * shows a toast.
	 */
	private class TaskLogIn extends AsyncTask<Void, Void, Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;

		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("Email", UtilsMe.getUserEmail(getApplicationContext())));
			m_paramList.add(new BasicNameValuePair("Pwd", passwordText1.getText().toString()));

			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(SignUpActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode",
						String.valueOf(Utils.getAppVersionCode(SignUpActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(SignUpActivity.this,
						GlobalConst.URL_LOGIN, m_paramList);
			} catch (Exception ex) {
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				ex.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_bIsFailed) {
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				Toast.makeText(SignUpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject jsonData = new JSONObject(m_strRep);
				JSONObject jsonRoot = jsonData
						.getJSONObject("paramset");
				String strRt = jsonRoot.getString("rt");
				if (strRt.equals("success") == true) {
					// The doGet methods read this user id through UtilsMe.getUserID, so it must be
					// stored before TaskGetMemberInfo runs.
					UtilsMe.setUserID(getApplicationContext(), jsonRoot.getString("userid"));
					new TaskGetMemberInfo().execute();
				} else {
					if (m_dlgWait != null)
						m_dlgWait.dismiss();
					m_dlgWait = null;
					String errMsg = jsonRoot.getString("rtmsg");
					Toast.makeText(SignUpActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				ex.printStackTrace();
				Toast.makeText(SignUpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs getUserInfos in the background and always dismisses the dialog first in onPostExecute.
	 * Success is judged by the login type that doGetMemberInfo stores, not by the return of any
	 * call.
	 */
	private class TaskGetMemberInfo extends AsyncTask<Void, Void, Void> {

		String m_strRep;

		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				getUserInfos();
			} catch (Exception ex) {
				ex.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(SignUpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// Login type 1 is stored only when the member info request succeeded. A caller
				// that passed 10 is moved on to LoggedInActivity; any other caller receives
				// RESULT_OK and this screen closes.
				if (UtilsMe.getUserLoginType(SignUpActivity.this) == 1) {
					if( m_nFromWhere == 10 ) {
						startSignedInActivity();
					}
					else {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					Toast.makeText(SignUpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(SignUpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Makes three requests one after another on the calling background thread. Each doGet method
	 * catches its own exceptions, so a failure in one does not skip the next, and only the member
	 * info request affects the login type.
	 */
	private void getUserInfos() {
		try {
			doGetMemberInfo();

			doGetNCCount();

			doGetCouponList();
		} catch (Exception ex) {
			UtilsMe.setUserLoginType(getApplicationContext(), 0);
			ex.printStackTrace();
		}
	}

	/**
	 * Copies each profile field from the reply into UtilsMe. A missing key throws in getString and
	 * sets the login type to 0.
	 */
	public void doGetMemberInfo() {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey",
							m_globalStat.getSessionKey()));
			paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));

			try {
				paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(SignUpActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode",
						String.valueOf(Utils.getAppVersionCode(SignUpActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			String strRep = Utils.postHttpSSL_euckr(SignUpActivity.this,
					GlobalConst.URL_MEMBERINFO, paramList);
			try {
				JSONObject jsonData = new JSONObject(strRep);
				JSONObject jsonRoot = jsonData
						.getJSONObject("paramset");
				String strRt = jsonRoot.getString("rt");
				if (strRt.equals("success") == true) {
					UtilsMe.setUserName(getApplicationContext(), jsonRoot.getString("usernm"));
					UtilsMe.setUserMobile(getApplicationContext(), jsonRoot.getString("mobile"));
					UtilsMe.setUserPoint(getApplicationContext(), jsonRoot.getString("point"));
					UtilsMe.setUserMClass(getApplicationContext(), jsonRoot.getString("mclass"));
					UtilsMe.setUserMclassimg(getApplicationContext(),
							jsonRoot.getString("mclassimg"));
					UtilsMe.setUserJtype(getApplicationContext(), jsonRoot.getString("jtype"));
					UtilsMe.setUserZipcode(getApplicationContext(), jsonRoot.getString("zipcode"));
					UtilsMe.setUserAddr(getApplicationContext(), jsonRoot.getString("addr"));
					UtilsMe.setUserAddrdetail(getApplicationContext(), jsonRoot.getString("addrdetail"));
					UtilsMe.setUserBirthday(getApplicationContext(), jsonRoot.getString("birthday"));
					UtilsMe.setUserBirthgb(getApplicationContext(), jsonRoot.getString("birthgb"));
					UtilsMe.setUserEmailrecgb(getApplicationContext(), jsonRoot.getString("emailrecgb"));
					UtilsMe.setUserSmsgb(getApplicationContext(), jsonRoot.getString("smsrecgb"));
					UtilsMe.setUserId(getApplicationContext(), jsonRoot.getString("userid"));
					// The login type is set to 1 only after every field above has been read, so it
					// is 1 only when the whole profile was stored.
					UtilsMe.setUserLoginType(getApplicationContext(), 1);
				} else {
					UtilsMe.setUserLoginType(getApplicationContext(), 0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				UtilsMe.setUserLoginType(getApplicationContext(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilsMe.setUserLoginType(getApplicationContext(), 0);
		}
	}

	/**
	 * Stores the cart and notice counts. getInt throws when a value is not numeric, and any
	 * non-success reply or error leaves the earlier counts unchanged. Failures are only printed,
	 * never reported to the caller.
	 */
	public void doGetNCCount() {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(SignUpActivity.this)));

			try {
				paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(SignUpActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode",
						String.valueOf(Utils.getAppVersionCode(SignUpActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			String strRep = Utils.postHttpSSL_euckr(SignUpActivity.this,
					GlobalConst.URL_CART_COUNT, paramList);
			try {
				JSONObject jsonData = new JSONObject(strRep);
				JSONObject jsonRoot = jsonData
						.getJSONObject("paramset");
				String strRt = jsonRoot.getString("rt");
				if (strRt.equals("success") == true) {
					UtilsMe.setNewCartCount(jsonRoot.getInt("cartcnt"));
					UtilsMe.setNoticeCount(jsonRoot.getInt("noticecnt"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Stores the coupon count in the same way: a non-success reply or a parse error leaves the
	 * earlier count in place, and errors are only printed.
	 */
	public void doGetCouponList() {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));

			try {
				paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(SignUpActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode",
						String.valueOf(Utils.getAppVersionCode(SignUpActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			String strRep = Utils.postHttpSSL_euckr(SignUpActivity.this,
					GlobalConst.URL_COUPON_LIST, paramList);
			try {
				JSONObject jsonData = new JSONObject(strRep);
				JSONObject jsonRoot = jsonData
						.getJSONObject("paramset");
				String strRt = jsonRoot.getString("rt");
				if (strRt.equals("success") == true) {
					UtilsMe.setCouponCount(jsonRoot.getInt("couponcnt"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Sends the typed email as UserId, without the session key, to the id-check address. It
	 * dismisses and clears the shared wait dialog if one exists, and shows the reply text under
	 * the email field.
	 */
	private class TaskUserIdCheck extends AsyncTask<Void, Void, Void> {

		GlobalStat m_globalStat;
		List<NameValuePair> m_paramList;
		String m_strRep;

		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			m_paramList.add(new BasicNameValuePair("UserId", emailText.getText()
					.toString()));

			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(SignUpActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode",
						String.valueOf(Utils.getAppVersionCode(SignUpActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(SignUpActivity.this,
						GlobalConst.URL_USERIDCHECK, m_paramList);
			} catch (Exception ex) {
				ex.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// On a network failure the hint text is cleared so that an older reply is not left on
			// screen.
			if (m_bIsFailed) {
				validEmail.setText("");
				Toast.makeText(SignUpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject jsonData = new JSONObject(m_strRep);
				JSONObject jsonRoot = jsonData
						.getJSONObject("paramset");
				String strRt = jsonRoot.getString("rt");
				// Both outcomes show the server's rtmsg under the email field, and the result
				// changes neither the sign-up button nor any other state.
				if (strRt.equals("success") == true) {
					String strRt_msg = jsonRoot.getString("rtmsg");
					validEmail.setText(strRt_msg);
				} else {
					String errMsg = jsonRoot.getString("rtmsg");
					validEmail.setText(errMsg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// The hint is also cleared when the reply cannot be parsed, before the
				// response-error toast is shown.
				validEmail.setText("");
				Toast.makeText(SignUpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
