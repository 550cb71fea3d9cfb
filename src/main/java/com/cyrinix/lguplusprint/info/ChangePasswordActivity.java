/*
 * Screen where a logged-in user changes their password. A click on OK checks the login type and
 * that both new-password fields match, then starts a background task. The task posts the session
 * key, user id, current and new password and app version to the change-password URL. On a
 * "success" reply it clears the stored id, password and user info, turns off auto-login, sets
 * result 101 and closes; otherwise it shows the server's message or an error toast.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements OnClickListener {
	EditText currentEdit, newEdit, newConfirmEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		SMLog.e("DEBUG", "ChangePasswordActivity");
		
		InitView();
	}
	
	private void InitView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.img_Close).setOnClickListener(this);
		findViewById(R.id.btn_Ok).setOnClickListener(this);

		TextView tv;
		tv = (TextView)findViewById(R.id.textView13);
		tv.setText(Html.fromHtml(" <font color='#d63c00'>\u279c</font> 비밀번호 변경"));
		
		currentEdit = (EditText)findViewById(R.id.txtCurrentPassword);
		newEdit = (EditText)findViewById(R.id.txtNewPassword);
		newConfirmEdit = (EditText)findViewById(R.id.txtNewPasswordConfirm);
	}
	
	@Override
	public void onClick(View v) {
		// Back and close both finish without setting a result.
		switch(v.getId()) {
		case R.id.imgBack:
		case R.id.img_Close:
			finish();
			break;
		case R.id.btn_Ok:
			// Hides the soft keyboard of whichever view has focus, if any, before the checks run.
			View view = this.getCurrentFocus();
			if (view != null) { 
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			// Only login type 1 may continue; any other value shows a toast and closes the screen.
			if (UtilsMe.getUserLoginType(this) != 1) {
				Toast.makeText(this, "로그인후 이용해주십시오.", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// 새비밀번호가 제대로 입력됐는지 확인
			String newPw = newEdit.getText().toString(), confirmPw = newConfirmEdit.getText().toString();
			// Only equality is checked here, so two empty fields still start the request.
			if (newPw.equals(confirmPw)) {
				// 비밀번호 변경 실행
				new TaskChangePassword().execute();
			}
			else
				Toast.makeText(this, "새비밀번호가 맞지 않습니다.", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Runs in three steps: onPreExecute shows a blocking dialog and builds the form on the UI
	 * thread, doInBackground posts it, and onPostExecute parses the reply and updates the screen.
	 */
	private class TaskChangePassword extends AsyncTask<Void, Void, Void> {
		GlobalStat m_globalStat;
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		/**
		 * Set in doInBackground and read in onPostExecute, which decides between the request-error
		 * toast and parsing the reply.
		 */
		boolean m_bIsFailed = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(ChangePasswordActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			// The parameters are read from the EditText views here on the UI thread, so
			// doInBackground only sends the prepared list.
			m_paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat)getApplication();
			m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(ChangePasswordActivity.this)));
			m_paramList.add(new BasicNameValuePair("UserPwd", currentEdit.getText().toString()));
			m_paramList.add(new BasicNameValuePair("UserPwdN", newEdit.getText().toString()));
			// If the version lookup throws, the error is logged and the request is still sent,
			// without one or both version entries.
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(ChangePasswordActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(ChangePasswordActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String strURL = GlobalConst.URL_CHANGE_PASSWORD;
				m_strRep = Utils.postHttpSSL_euckr(ChangePasswordActivity.this, strURL, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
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
			// A failed post skips parsing, since m_strRep was never set.
			if (m_bIsFailed) {
				Toast.makeText(ChangePasswordActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Expects {"paramset":{"rt":...,"rtmsg":...}}. Bad JSON or a missing key throws
				// into the catch below, which shows the response-error toast.
				JSONObject obj = new JSONObject(m_strRep).getJSONObject("paramset"); 
				String strRt = obj.getString("rt");
				if (strRt.equals("success")) {
					// 아이디/비번, 사용자정보 삭제 및 비밀번호 변경 성공 메시지 출력, 자동로그인 취소, 이전화면으로 리턴
					UtilsMe.deleteUserIdPw(ChangePasswordActivity.this);
					UtilsMe.deleteUserInfo(ChangePasswordActivity.this);
					UtilsMe.setUserAutoLogin(ChangePasswordActivity.this, false);
					String strRtMsg = obj.getString("rtmsg");
					Toast.makeText(ChangePasswordActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
					
					// 101 is set only on this success path, so the caller can tell a completed
					// change from back or close.
					setResult(101);
					finish();
				}
				else {
					// 서버가 보낸 실패 메시지 출력
					String strRtMsg = obj.getString("rtmsg");
					Toast.makeText(ChangePasswordActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ChangePasswordActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
