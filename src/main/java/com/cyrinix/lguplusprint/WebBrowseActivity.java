/*
 * Shows a web page in a titled screen with a back button. The page comes from the link passed in
 * the intent or, when no link is given, from usage or policy HTML fetched by a background task.
 * The WebView client and the fetch task share one loading dialog field: each one shows the dialog,
 * and each dismisses it when loading ends or fails. The intent extras are read in onCreate before
 * InitView runs, because InitView uses them.
 */
package com.cyrinix.lguplusprint;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.dialog.LoadingDialog;
import com.cyrinix.lguplusprint.utils.SMWebChromeClient;
import com.cyrinix.lguplusprint.utils.SMWebViewClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class WebBrowseActivity extends BaseActivity implements View.OnClickListener{
	private final Handler handler = new Handler();
	boolean m_bFromAlbum = false;
	/**
	 * Chooses which field of the server reply is shown: true selects "Usage", and false selects
	 * "Policy". False is the default when the extra is absent.
	 */
	boolean m_bIsUsage;
	String m_strTitle,m_strUrlLink;
	private WebView mWebView;
	/**
	 * Shared by the page client and the fetch task. Whichever shows a new dialog stores it here,
	 * so only the latest dialog can be dismissed.
	 */
	LoadingDialog dlgLoading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web_browse);
		SMLog.e("DEBUG", "WebBrowseActivity");
		m_strUrlLink = getIntent().getStringExtra("Link_Url");
		m_strTitle = getIntent().getStringExtra("Title");
		m_bIsUsage = getIntent().getBooleanExtra("Usage", false);
		InitView();
	}
	private void InitView()
	{
		((TextView) findViewById(R.id.txtTopTitle)).setText(m_strTitle);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setWebViewClient(new WebBrowseWebViewClient());
		mWebView.setWebChromeClient(new SMWebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Mixed content mode exists only from API 21, so older versions keep the WebView default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.getSettings().setBuiltInZoomControls(true); 
		// Without a link, the usage/policy HTML is fetched from the server
		if(m_strUrlLink ==null)
			new GetUsagePolicyTask().execute();
		else
			mWebView.loadUrl(m_strUrlLink);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgBtnBack:
			finish();
			break;
		}

	}
	class WebBrowseWebViewClient extends SMWebViewClient {
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			// Each redirect or new navigation fires onPageStarted again; dismissing the old dialog
			// first keeps dialogs from stacking.
			if (dlgLoading != null && dlgLoading.isShowing()) {
				dlgLoading.dismiss();
			}
			dlgLoading = new LoadingDialog(WebBrowseActivity.this);
			dlgLoading.show();
			super.onPageStarted(webView, url, favicon);
		}
	
		@Override
		public void onPageFinished(WebView webView, String url) {
			if (dlgLoading != null && dlgLoading.isShowing()) {
				dlgLoading.dismiss();
			}
			super.onPageFinished(webView, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Errors dismiss the dialog too, so it does not stay up over a failed page.
			if (dlgLoading != null && dlgLoading.isShowing()) {
				dlgLoading.dismiss();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	class GetUsagePolicyTask extends AsyncTask<String, String, String> {

		String strHtml = "";

		@Override
		protected void onPreExecute() {

			dlgLoading = new LoadingDialog(WebBrowseActivity.this);
			dlgLoading.show();
			super.onPreExecute();
		}

		/**
		 * Returns null on success and leaves the HTML in strHtml. Returns a message when Rt is not
		 * "Success" (the reply's RtMsg) or when any step throws (a fixed network-error text).
		 */
		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String url = "";

			try {
				String result = Utils.postHttpSSL_euckr(WebBrowseActivity.this, url, nameValuePairs);
				JSONObject jObj = (new JSONObject(result))
						.getJSONObject("ParamSet");
				String Rt = jObj.getString("Rt");
				if (!Rt.equals("Success")) {
					return jObj.getString("RtMsg");
				}

				
				if (m_bIsUsage)
					strHtml = jObj.getString("Usage");
				else
					strHtml = jObj.getString("Policy");

			} catch (Exception e) {
				e.printStackTrace();
				return "네트워크상태가 원활하지 못합니다. WIFI상태를 체크해주세요";
			}
			// Reached only after the HTML field was read; strHtml carries the result to
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			if (dlgLoading != null && dlgLoading.isShowing())
				dlgLoading.dismiss();

			// An empty strHtml means no HTML was obtained, so the message returned by
			// doInBackground is shown instead.
			if (strHtml.equals("")) {
				Toast.makeText(WebBrowseActivity.this, result,
						Toast.LENGTH_LONG).show();
			} else {

				// With a null base URL, relative links in the HTML have no page to resolve
				// against.
				mWebView.loadDataWithBaseURL(null, strHtml, "text/html",
						"utf-8", null);

			}
			super.onPostExecute(result);
		}
	}
}
