/*
 * Replaces the WebView's JavaScript alert and confirm with dialogs that cannot be cancelled, whose
 * buttons settle the pending JsResult.
 */
package com.cyrinix.lguplusprint.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The app's WebChromeClient: JavaScript alert() and confirm() show as dialogs.
 */
public class SMWebChromeClient extends WebChromeClient {
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Because the dialog cannot be cancelled, it closes only through its button, so the
		// script's result is settled.
		new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).show();
		// Returning true tells the WebView that this client shows the dialog. The script waits
		// until result.confirm() is called.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		// OK makes confirm() return true in the page, and Cancel makes it return false.
		new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).show();
		return true;
	}
}
