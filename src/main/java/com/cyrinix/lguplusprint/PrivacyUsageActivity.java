/*
 * Displays either the terms of use or the privacy policy text fetched from the server, titled from
 * the "Title" intent extra. InitView configures the WebView and starts GetUsagePolicyTask, which
 * posts app version and session key to one of two URLs chosen by the "IsUsage" extra. The task
 * parses the JSON reply on a background thread, then on the UI thread either shows the server's or
 * a network error message as a toast or wraps the returned text in HTML and loads it. The task and
 * PrivacyUsageWebViewClient share the dlgLoading field, so the dialog shown for the request is
 * replaced by one for page rendering and dismissed when the page finishes or fails.
 */
package com.cyrinix.lguplusprint;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PrivacyUsageActivity extends BaseActivity implements View.OnClickListener{
    String m_strTitle;
    /**
     * True selects URL_USAGE_POLICY and the "accessterms" field; false selects URL_PERSONALINFO
     * and "personalinfo".
     */
    boolean m_bIsUsage;
    /**
     * Shared between the task and the web view client. Each one dismisses whatever dialog is
     * currently showing before replacing or clearing it.
     */
    LoadingDialog dlgLoading;
    private WebView mWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_usage);
        SMLog.e("DEBUG", "PrivacyUsageActivity");
        m_strTitle = getIntent().getStringExtra("Title");
        m_bIsUsage = getIntent().getBooleanExtra("IsUsage", false);
        InitView();
    }
    private void InitView(){
        TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
        txtTitle.setText(m_strTitle);

        findViewById(R.id.img_close).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new PrivacyUsageWebViewClient());
        mWebView.setWebChromeClient(new SMWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setVerticalScrollbarOverlay(true);
        // The policy text is shown read-only, so zoom controls are off and scrollbars overlay the
        // content.
        mWebView.getSettings().setBuiltInZoomControls(false);

        GetUsagePolicyTask task = new GetUsagePolicyTask();
        task.execute();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close: {
                finish();
            }break;
        }
    }
    class GetUsagePolicyTask extends AsyncTask<String, String, String> {
        /**
         * Stays empty unless the server reports success. onPostExecute uses that to choose between
         * a toast and loading the page.
         */
        String strHtml = "";
        @Override
        protected void onPreExecute() {
            dlgLoading = new LoadingDialog(PrivacyUsageActivity.this);
            dlgLoading.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sParam) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
                // If building the parameters throws, the error is logged and the request is still
                // sent with whatever parameters were added so far.
                params.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(PrivacyUsageActivity.this)));
                params.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(PrivacyUsageActivity.this))));
                GlobalStat gsGetGlobal = (GlobalStat)(getApplication());
                params.add(new BasicNameValuePair( "PrivateKey", gsGetGlobal.getSessionKey()));
            }catch (Exception e){
                SMLog.e("DEBUG", e);
            }

            String url = null;
            try{
                String strJson = "";
                if ( m_bIsUsage ) {
                    url = GlobalConst.URL_USAGE_POLICY;
                    strJson = Utils.postHttpSSL_euckr(PrivacyUsageActivity.this, url, params);
                } else {
                    url = GlobalConst.URL_PERSONALINFO;
                    strJson = Utils.postHttpSSL_euckr(PrivacyUsageActivity.this, url, params);
                }
                // The expected reply is an object whose "paramset" holds "rt"; on "success" the
                // text field is read, and otherwise "rtMsg" carries the message.
                JSONObject jSon = new JSONObject(strJson);
                jSon = jSon.getJSONObject("paramset");
                String strResult = jSon.getString("rt");
                if (strResult.equals("success")) {
                    if ( m_bIsUsage ) {
                        strHtml = jSon.getString("accessterms");
                    } else {
                        strHtml = jSon.getString("personalinfo");
                    }
                }else{
                    // The returned string becomes the toast text. On success null is returned and
                    // the text travels in strHtml instead.
                    return jSon.getString("rtMsg");
                }
            }catch (Exception e){
                e.printStackTrace();
                // A network failure, malformed JSON or a missing key all end here with the same
                // fixed connectivity message.
                return "네트워크상태가 원활하지 못합니다. WIFI상태를 체크해주세요";
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (dlgLoading != null && dlgLoading.isShowing()) {
                dlgLoading.dismiss();
            }
            if(this.strHtml.equals("")) {
                Toast.makeText(PrivacyUsageActivity.this, result, Toast.LENGTH_LONG).show();
            }else {
                // Windows line breaks become <br/>; for example, "A\r\nB" renders as two lines.
                // The body gets padding and a grey background.
                String text = "<html><body style='padding:10px; background-color:rgb(192,192,192)'>" + strHtml.replace("\r\n", "<br/>") + "</body></html>";
                // With a null base URL the content loads as about:blank, which still triggers
                // onPageStarted and onPageFinished in the client below.
                mWebView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            }
            super.onPostExecute(result);
        }
    }
    class PrivacyUsageWebViewClient extends SMWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Dismissing the earlier dialog first keeps a single dialog on screen when a load
            // starts while the request dialog is still up.
            if (dlgLoading != null && dlgLoading.isShowing()) {
                dlgLoading.dismiss();
            }
            dlgLoading = new LoadingDialog(PrivacyUsageActivity.this);
            dlgLoading.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (dlgLoading != null && dlgLoading.isShowing()) {
                dlgLoading.dismiss();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Dismissing here keeps the dialog from staying open when the page fails to load.
            if (dlgLoading != null && dlgLoading.isShowing()) {
                dlgLoading.dismiss();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
