/*
 * Shows a web address-search page and returns the chosen address to the calling activity. onCreate
 * sets up the WebView and loads the search URL, with the app version and the EUC-KR-encoded
 * session key added as query parameters. The page calls setAddress through the JavaScript bridge
 * registered as "TestApp". The bridge moves the work to the main thread through the Handler, puts
 * the code, both address parts and a joined address into the result Intent with RESULT_OK, and
 * finishes.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.utils.SMWebChromeClient;
import com.cyrinix.lguplusprint.utils.SMWebViewClient;

import java.net.URLEncoder;

public class AddressSearchActivity extends BaseActivity
{
    private Handler handler;
    private WebView webView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);

        SMLog.e("DEBUG", String.format("AddressSearchActivity"));

        initWebView();

        // The handler is assigned after the page load has started, and setAddress relies on it
        // being set by the time the page calls back.
        handler = new Handler();
    }

    public void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new SMWebViewClient());
        webView.setWebChromeClient(new SMWebChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);   //웹페이지 자바스클비트 허용 여부
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);   //자바스크립트 새창 띄우기(멀티뷰) 허용 여부
        webView.getSettings().setDomStorageEnabled(true);   //로컬저장소 허용 여부

        // Mixed-content mode only exists from Lollipop on; compatibility mode lets an HTTPS page
        // load some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.addJavascriptInterface(new AndroidBridge(), "TestApp");
        String url = GlobalConst.URL_ADDRESS_SEARCH;

        // url is extended step by step. If a lookup or the encoding throws, the error is logged
        // and the load goes ahead with whatever was built so far, for example the version
        // parameters without PrivateKey.
        try {
            url = GlobalConst.URL_ADDRESS_SEARCH + "?versionName=" + Utils.getAppVersionName(getApplicationContext());
            url += "&versionCode=" + String.valueOf(Utils.getAppVersionCode(getApplicationContext()));

            String strSessionKey = ((GlobalStat)(getApplication())).getSessionKey();

            url += "&PrivateKey=" + URLEncoder.encode(strSessionKey, "EUC-KR");
        } catch (Exception e) {
            SMLog.e("DEBUG", e);
        }

        webView.loadUrl(url);
    }

    private class AndroidBridge {

        /**
         * WebView calls bridge methods on a thread other than the UI thread, so setResult and
         * finish are posted to the handler rather than called directly.
         */
        @JavascriptInterface
        public void setAddress(final String code, final String addr1, final String addr2) {
            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("code", code);
                    intent.putExtra("addr1", addr1);
                    intent.putExtra("addr2", addr2);
                    // The combined "address" value is addr1 and addr2 joined by one space.
                    intent.putExtra("address", addr1 + " " + addr2);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            });
        }
    }
}
