package com.cyrinix.lguplusprint.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.motu.tool.SMLog;

/**
 * The app's WebViewClient: web pages load in the view; tel:, mailto:, sms:, market: and intent:
 * links open the app that handles them.
 */
public class SMWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("about:") || url.startsWith("javascript:"))
			return false;
		try {
			Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
					: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			view.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			SMLog.e("SMWebViewClient", e);
		} catch (Exception e) {
			SMLog.e("SMWebViewClient", e);
		}
		return true;
	}
}
