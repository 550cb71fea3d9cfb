/*
 * Web page view that turns on JavaScript, DOM storage and script-opened windows, keeps http and
 * https pages inside itself and hands every other scheme to the system as an intent. Page start
 * and finish toggle a loading indicator on the hosting screen when that screen implements
 * WebProgressListener. File inputs open a chooser through the hosting Activity with request code
 * 20000, and the page's callback is kept in mUploadMessageLollipop so the screen can answer it
 * with the picked Uris and clear it.
 */
package com.zentalin.ilark.presentation.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.web.WebProgressListener;

/**
 * 쇼핑 웹 화면. http(s) 는 안에서 열고, 다른 scheme(편집기 실행 URL scheme, intent:, tel: ...)은 앱에 넘긴다.
 * 파일 선택은 요청 20000 으로 화면(Activity)이 결과를 돌려준다.
 */
public class IlarkWebView extends WebView {
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageLollipop;

    public IlarkWebView(Context context) {
        this(context, null);
    }

    public IlarkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Compatibility mode lets some insecure subresources, such as images, load on https pages
        // while still blocking others.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true means the WebView does not load the URL itself; false lets it go
                // on loading.
                return openOutside(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showProgress(View.GONE);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // Answering a still-pending callback with null cancels that earlier pick, so the
                // page is not left waiting when a second chooser opens.
                if (mUploadMessageLollipop != null) mUploadMessageLollipop.onReceiveValue(null);
                mUploadMessageLollipop = filePathCallback;
                // createIntent builds the picker intent from the page's accept types; the
                // multiple-selection extra is added by hand for multi-file inputs.
                Intent intent = params.createIntent();
                if (params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                try {
                    ((Activity) getContext()).startActivityForResult(intent, 20000);
                } catch (ActivityNotFoundException e) {
                    // With no app to pick files, the stored callback is dropped and false tells
                    // the WebView no chooser was shown.
                    mUploadMessageLollipop = null;
                    return false;
                }
                return true;
            }
        });
    }

    private void showProgress(int visibility) {
        if (getContext() instanceof WebProgressListener) ((WebProgressListener) getContext()).setWebLoadingProgressVisibility(visibility);
    }

    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) return false;
        try {
            // intent: URLs are parsed into the intent they describe; other schemes such as tel:
            // become a plain VIEW intent.
            Intent intent = "intent".equalsIgnoreCase(scheme) ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // BROWSABLE plus a cleared component and selector limits the launch to activities that
            // accept links from a browser, rather than one named inside the URL.
            intent.setComponent(null);
            intent.setSelector(null);
            getContext().startActivity(intent);
        } catch (Exception e) {
            // A failed launch, for example when no app handles the scheme, is only logged; true is
            // still returned so the WebView does not try to load the URL.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The single-Uri callback is only stored and returned here; nothing in this class fills it.
     */
    public ValueCallback<Uri> getmUploadMessage() { return mUploadMessage; }
    public void setmUploadMessage(ValueCallback<Uri> message) { mUploadMessage = message; }
    public ValueCallback<Uri[]> getmUploadMessageLollipop() { return mUploadMessageLollipop; }
    public void setmUploadMessageLollipop(ValueCallback<Uri[]> message) { mUploadMessageLollipop = message; }
}
