/*
 * Shows one kind of information page chosen by the caller: the intent supplies the request URL and
 * an info kind that picks the title and which version value is posted. A background request posts
 * that version, reads a list of entries from the JSON reply and collects either an HTML page URL
 * or an image URL for each. The first collected URL is loaded into a web view with JavaScript, DOM
 * storage and zoom enabled. Any failure, a non-success result or a reply with no entries shows a
 * message and closes the screen.
 */
package com.cyrinix.lguplusprint.info;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.utils.SMWebChromeClient;
import com.cyrinix.lguplusprint.utils.SMWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfosActivity extends BaseActivity {

	WebView m_webView;
	String m_strResultUrl;
	/**
	 * Filled from the reply; only its first element is displayed.
	 */
	Vector<String> m_vtUrls;
	int m_nInfoKind = -1;	// 안내 종류.
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_infos);
		
		SMLog.e("DEBUG", "InfosActivity");
		
		m_strResultUrl = getIntent().getStringExtra("key_request_url");
		// Defaults to -1 when the extra is absent; then no switch case matches and the title keeps
		// its layout text.
		m_nInfoKind = getIntent().getIntExtra("key_info_kind", -1);
		
		// Must come after reading m_nInfoKind, since the title switch depends on it.
		InitView();
		
		m_vtUrls = new Vector<String>();
		TaskGetPrintInfo task = new TaskGetPrintInfo();
		task.execute();
	}

	private void InitView() {
		TextView txtTitle;
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtTitle = (TextView) findViewById(R.id.txtTopTitle);

		switch (m_nInfoKind) {
		case GlobalConst.INFO_PRINT:
		{
			txtTitle.setText(R.string.title_photo_print_info);
		}
			break;
		case GlobalConst.INFO_PRICE:
		{
			txtTitle.setText(R.string.title_price_info);
		}
			break;
		case GlobalConst.INFO_CENTER:
		{
			txtTitle.setText(R.string.title_center_info);
		}
			break;

		case GlobalConst.INFO_ALBUM_PRODUCT:
		{
			txtTitle.setText(R.string.title_album_product);
		}
			break;

		// Calendar products show the album product title string, the same as the album case.
		case GlobalConst.INFO_CALENDAR_PRODUCT:
		{
			txtTitle.setText(R.string.title_album_product);
		}
			break;
		}			
	}

	private class TaskGetPrintInfo extends AsyncTask<Void, Void, Void> {

		/**
		 * Owned by this task, unlike the activity-wide dialog in the event screen.
		 */
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(InfosActivity.this , ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			m_paramList = new ArrayList<NameValuePair>();
			// The album kind posts the album version value; every other kind posts the general app
			// version.
			if (m_nInfoKind == GlobalConst.INFO_ALBUM_PRODUCT) {
				m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion_album(InfosActivity.this)));
			} else {
				m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(InfosActivity.this)));
			}
			
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(InfosActivity.this, m_strResultUrl, m_paramList);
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
			
			// A failed request closes the screen instead of leaving an empty page.
			if (m_bIsFailed) {
				Toast.makeText(InfosActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			try {
			    JSONObject rep = new JSONObject(m_strRep).getJSONObject("paramset");
			    if (rep.getString("rt").equals("success")) {
			    	JSONArray arrInfo = rep.getJSONArray("info");
			    	for (int i=0; i<arrInfo.length(); i++) {
			    		// htmlgb "Y" picks htmlurl; any other value picks imgurl, so a bare image
			    		// URL is loaded straight into the web view.
			    		if (arrInfo.getJSONObject(i).getString("htmlgb").equals("Y"))
			    			m_vtUrls.add(arrInfo.getJSONObject(i).getString("htmlurl"));
			    		else
			    			m_vtUrls.add(arrInfo.getJSONObject(i).getString("imgurl"));
			    	}
			    	
					// Only the first collected URL is shown; an empty info array is treated as a
					// bad response.
					if(m_vtUrls.size() > 0)
						showWebView(m_vtUrls.elementAt(0));
					else {
						Toast.makeText(InfosActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					String strRTMsg = rep.getString("rtmsg");
					Toast.makeText(InfosActivity.this, strRTMsg, Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(InfosActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void showWebView(String url) {
		// The web view is configured only here, after a successful reply.
		m_webView = (WebView) findViewById(R.id.webView);
		m_webView.setWebViewClient(new InfosWebViewClientClass());
		m_webView.setWebChromeClient(new SMWebChromeClient());
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
		m_webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// http images load inside https pages, http scripts do not; the setter exists only
			// from Lollipop.
			m_webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		m_webView.getSettings().setSupportZoom (true);
		m_webView.getSettings().setBuiltInZoomControls (true);
		// Before Honeycomb, reflection reaches the zoom controller to hide its on-screen buttons;
		// any exception is ignored, leaving zoom working with the buttons visible.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				Object obj = m_webView.getClass().getMethod("getZoomButtonsController").invoke(m_webView, null);
				ZoomButtonsController zbc = (ZoomButtonsController)obj;
				zbc.getContainer().setVisibility(View.GONE);
			} catch (Exception ex) {
			}
		}

		m_webView.loadUrl(url);
	}
	
	/**
	 * Loads every followed link in this same view and returns true, so navigation never leaves for
	 * an outside browser.
	 */
	private class InfosWebViewClientClass extends SMWebViewClient {
	    @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	 }	
}
