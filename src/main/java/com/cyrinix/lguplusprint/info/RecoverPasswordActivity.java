/*
 * Asks the server to recover a password using the email and name the user types. The recover
 * button starts TaskRecoverPassword, which shows a wait dialog and posts the session key, both
 * fields and the app version. It then shows the server's message. On success it sets RESULT_OK and
 * closes, so the activity that started this screen can tell that recovery went through.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RecoverPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	EditText emailText;
	EditText nameText;
	TextView descriptionText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_recover);
		SMLog.e("DEBUG", "RecoverPasswordActivity");
		InitView();
	}
	private void InitView()
	{
		findViewById(R.id.btn_recover_password).setOnClickListener(this);
		findViewById(R.id.img_Close).setOnClickListener(this);
		descriptionText = (TextView)findViewById(R.id.text_recover_description);
		// Html.fromHtml turns the font tag into a color span, so the contact number in the notice
		// is drawn in the highlight color.
		descriptionText.setText(Html.fromHtml("확인되지 않을경우 <font color='#d63c00'>1588-0000</font>번으로 문의주시면 상담해 드리겠습니다."));
		emailText = (EditText)findViewById(R.id.text_recover_email);
		nameText =(EditText)findViewById(R.id.text_recover_name);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recover_password:
			// The fields are not checked here; whatever is typed, including empty text, is sent as
			// it is.
			new TaskRecoverPassword().execute();
			break;
		case R.id.img_Close:
			finish();
			break;
		}
	}
	
	/**
	 * onPreExecute reads the two fields and builds the form on the main thread, doInBackground
	 * posts it, and onPostExecute reports the result; m_bIsFailed carries a request failure across
	 * the threads.
	 */
	private class TaskRecoverPassword extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		GlobalStat m_globalStat;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != m_dlgWait)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(RecoverPasswordActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			m_paramList.add(new BasicNameValuePair("PrivateKey",
					m_globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("Email", emailText.getText().toString()));
			m_paramList.add(new BasicNameValuePair("UserName", nameText.getText().toString()));
			
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(RecoverPasswordActivity.this)));
				m_paramList .add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(RecoverPasswordActivity.this))));
			} catch (Exception e1) {				
				SMLog.e("DEBUG", e1);
			}	
			
			// Reset before each run so that only an exception in this task's doInBackground marks
			// it as failed.
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(
						RecoverPasswordActivity.this,
						GlobalConst.URL_RECOVER_PASSWORD,
						m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (null != m_dlgWait)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(RecoverPasswordActivity.this,
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject resJson = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				// rtmsg is shown before rt is checked, so the user sees the server's message on
				// success and on failure alike.
				String strMsg = resJson.getString("rtmsg");
				Toast.makeText(RecoverPasswordActivity.this, strMsg,
						Toast.LENGTH_SHORT).show();
				
				String resultCode = resJson.getString("rt");
				if (resultCode.equals("success")) {
					// RESULT_OK tells the calling activity that recovery succeeded; on failure the
					// screen stays open with the typed values.
					setResult(RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(RecoverPasswordActivity.this,
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
