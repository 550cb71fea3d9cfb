/*
 * Takes a coupon code and registers it with the server. The register button hides the soft
 * keyboard and starts TaskRegisterCoupon. The task shows a blocking progress dialog and builds
 * form fields on the UI thread, posts them in the background, then parses the JSON reply on the UI
 * thread. Only an rt of "success" calls the activity's onDialogOKPressed; other replies show their
 * message and close.
 */
package com.cyrinix.lguplusprint.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class CouponRegisterDialog extends Dialog implements android.view.View.OnClickListener {
	public Dialog d;
	public Button close;
	/**
	 * Hosts the progress dialog and toasts, supplies the session through its GlobalStat
	 * application, and receives onDialogOKPressed.
	 */
	private BaseActivity parent_Activity;
	private EditText coupon_numText;
	public CouponRegisterDialog(BaseActivity activity){
		super(activity);
		this.parent_Activity=activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_register_dialog);

		close=(Button)findViewById(R.id.btn_close);
		close.setOnClickListener(this);
		
		coupon_numText = (EditText)findViewById(R.id.text_coupon_number); 
		
		findViewById(R.id.btn_coupon_register1).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.btn_close:
				dismiss();
				break;
			case R.id.btn_coupon_register1:
				// The keyboard is hidden through the window token of the focused view in the
				// dialog; with nothing focused, this step is skipped.
				View v = getCurrentFocus(); 
				if (v != null)
				{ 
				   InputMethodManager imm = (InputMethodManager)parent_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				   imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				} 
				// execute runs onPreExecute at once on the UI thread, so the non-cancelable
				// progress dialog covers the button before a second tap.
				new TaskRegisterCoupon().execute();
			break;
		}
	}
	private class TaskRegisterCoupon extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		/**
		 * Written in onPreExecute before doInBackground reads it; AsyncTask keeps that order.
		 */
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_dlgWait = new ProgressDialog(parent_Activity, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			try {
				GlobalStat _app = (GlobalStat)parent_Activity.getApplication();

				m_paramList = new ArrayList<NameValuePair>();
				m_paramList.add(new BasicNameValuePair("PrivateKey", _app.getSessionKey()));
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(parent_Activity)));
				m_paramList.add(new BasicNameValuePair("CouponCode", coupon_numText.getText().toString()));

				// The version fields are optional: a failure is logged and the request is sent
				// without them.
				try{
					m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(getContext())));
					m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(getContext()))));
				} catch(Exception e){
					SMLog.e("DEBUG", e);
				}

				m_bIsFailed = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(parent_Activity, com.cyrinix.lguplusprint.GlobalConst.URL_COUPON_REG, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the post marks the request as failed; the flag is read later on
				// the UI thread.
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

			// A failed request leaves this dialog open, so the code can be sent again.
			if (m_bIsFailed) {
				Toast.makeText(parent_Activity, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return ;
			}

			try {
				// The reply is expected to hold a paramset object with rt and rtmsg; a missing or
				// malformed reply goes to the catch below and also leaves the dialog open.
				JSONObject json = new JSONObject(m_strRep);
				JSONObject result_obj = json.getJSONObject("paramset");
				
				String rightcode = result_obj.getString("rt");

				if(rightcode.equals("success")){
					String message = result_obj.getString("rtmsg");
					Toast.makeText(parent_Activity, message, Toast.LENGTH_SHORT).show();
					parent_Activity.onDialogOKPressed();
					dismiss();
				}else{
					String message = result_obj.getString("rtmsg");
					Toast.makeText(parent_Activity, message, Toast.LENGTH_SHORT).show();

					dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(parent_Activity, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
