/*
 * A full-width, untitled dialog that downloads and shows either the terms of use (option 1) or the
 * privacy policy (any other option) for SignUpActivity. onCreate sets the heading and starts
 * TaskGetData. The task's onPreExecute builds the version and session-key parameters and shows the
 * spinner. doInBackground posts them to the URL chosen by the option. onPostExecute parses the
 * reply and, on success, fills the scrollable text view. Any click on a registered view closes the
 * dialog.
 */
package com.cyrinix.lguplusprint.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.info.SignUpActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UsageDialog extends Dialog implements android.view.View.OnClickListener {

	public Dialog d;
	public Button close;
	ProgressBar Pbar;

	private TextView titleText;
	private TextView tvContent;

	private int m_Option;

	private SignUpActivity m_parentActivity;
	public UsageDialog(SignUpActivity a, int nOption) {
		super(a);
		m_Option = nOption;
		m_parentActivity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background lets the layout's own background show without the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.usage_dialog1);

		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		// Set after setContentView so that the dialog spans the screen width instead of wrapping
		// its content.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		close = (Button) findViewById(R.id.btn_close);
		titleText = (TextView) findViewById(R.id.dlg_title_text);
		close.setOnClickListener(this);

		tvContent = (TextView)findViewById(R.id.contentView);
		Pbar = (ProgressBar)findViewById(R.id.progressBar);

		// Only options 1 and 2 change the heading; any other value keeps the layout's title text.
		if(m_Option == 1){
			titleText.setText("이용약관");
		}else if(m_Option == 2){
			titleText.setText("개인정보 보호정책");
		}

		new TaskGetData().execute();

	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			dismiss();
		}
		
		// Every click dismisses the dialog, whichever view it came from.
		dismiss();
	}

	private class TaskGetData extends AsyncTask<Void, Void, Void> {

		boolean m_bIsFailed = false;

		List<NameValuePair> m_paramList;

		String m_strRep;

		GlobalStat m_globalStat;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_bIsFailed = false;

			m_paramList = new ArrayList<NameValuePair>();

			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(m_parentActivity)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(m_parentActivity))));

                GlobalStat global = ((GlobalStat) m_parentActivity.getApplication());
                m_paramList.add(new BasicNameValuePair("PrivateKey", global
                        .getSessionKey()));
			} catch (Exception ex) {
				// If building the parameters fails, the request still goes out with whatever
				// parameters were added before the exception.
				SMLog.e("DEBUG", ex);
			}

			Pbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Any option other than 1 loads the privacy policy, matching the key read in
				// onPostExecute.
				if (m_Option == 1) {
					m_strRep = Utils.postHttpSSL_euckr(getContext(), com.cyrinix.lguplusprint.GlobalConst.URL_USAGE_POLICY, m_paramList);
				}
				else {
					m_strRep = Utils.postHttpSSL_euckr(getContext(), com.cyrinix.lguplusprint.GlobalConst.URL_PERSONALINFO, m_paramList);
				}

			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Pbar.setVisibility(View.GONE);
			try {
				// After a network failure m_strRep is null, so parsing throws and the catch shows
				// the response-error toast.
				JSONObject jsonObject = new JSONObject(m_strRep).getJSONObject("paramset");
				String rt = jsonObject.getString("rt");

				// Any other "rt" value leaves the text view unchanged and shows no message.
				if (rt.equals("success"))
				{
					if (m_Option == 1) {
						tvContent.setText(jsonObject.getString("accessterms"));
					}
					else {
						tvContent.setText(jsonObject.getString("personalinfo"));
					}
					// Makes the long policy text scroll inside the TextView itself.
					tvContent.setMovementMethod(new ScrollingMovementMethod());
				}

			} catch (Exception e) {
				Pbar.setVisibility(View.GONE);
				e.printStackTrace();
				Toast.makeText(getContext(),
						R.string.msg_err_response, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
