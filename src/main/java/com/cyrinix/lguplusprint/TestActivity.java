/*
 * Test screen that opens a login web page in a WebView with JavaScript enabled. Links with a
 * non-web scheme are parsed as intent URIs and started in an app that can handle them; all other
 * links are left to the WebView.
 */
package com.cyrinix.lguplusprint;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.motu.tool.SMLog;

import java.net.URISyntaxException;

public class TestActivity extends Activity {
	WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_test);
		
		
		webView = (WebView) findViewById(R.id.webSettle);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());

		
		String url = "https://nid.naver.com";
		webView.loadUrl(url);
	}
	
	private class MyWebViewClient extends WebViewClient {
		// Non-web schemes are handed to an installed app when one can handle them
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String scheme;
			scheme = Uri.parse(url).getScheme();
			SMLog.e("DEBUG", String.format("scheme:%s url:%s", scheme, url));
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				SMLog.e("DEBUG", String.format("Naver Login"));
				try {
					// URI_INTENT_SCHEME parses intent: URIs, including extras and the target
					// package.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// Restrict the web-supplied intent to browsable targets
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					SMLog.e("DEBUG", String.format("intent:%s", intent));
					SMLog.e("DEBUG", String.format("intent.getPackage():%s", intent.getPackage()));
					SMLog.e("DEBUG", String.format("existPackage:%s", getPackageManager().getLaunchIntentForPackage(intent.getPackage())));
					SMLog.e("DEBUG", String.format("getPackageManager():%s", getPackageManager()));
					SMLog.e("DEBUG", String.format("intent.resolveActivity(getPackageManager()):%s", intent.resolveActivity(getPackageManager())));
					// Starting the activity only after it resolves avoids an exception when no
					// installed app matches.
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
						return true;
					}
				} catch (URISyntaxException ex) {
					SMLog.e("DEBUG", ex);
					ex.printStackTrace();
				}catch (Exception ex) {
					SMLog.e("DEBUG", ex);
					ex.printStackTrace();
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
