/*
 * Shows an event popup, either as a locally stored image or as a web page, with a close button and
 * a checkbox. The intent supplies "key_popup_idx", "key_popup_url" and "key_popup_is_image". The
 * boolean picks the image branch in onCreate; otherwise showWebView loads the URL. Closing through
 * the button or Back runs doFinish, which saves the checkbox state with the current date and time
 * in shared preferences before finishing. PopupChromeClient drives the progress bar from page-load
 * progress.
 */
package com.cyrinix.lguplusprint;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.utils.SMWebChromeClient;
import com.cyrinix.lguplusprint.utils.SMWebViewClient;

import java.lang.reflect.Method;
import java.util.Date;

public class PopupActivity extends BaseActivity {
    /**
     * Defaults to -1 when the extra is missing. The value is used only to build the image file
     * name.
     */
    int m_nEventPopupIdx = -1;
    String m_strPopupUrl = "";
    /**
     * Mirrors the checkbox and is written to preferences on close.
     */
    boolean m_bNoShowToday = false;
    ProgressBar Pbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup);

        SMLog.e("DEBUG", "PopupActivity");

        m_nEventPopupIdx = this.getIntent().getIntExtra("key_popup_idx", -1);
        // Null if the extra is absent; it is only used on the web branch.
        m_strPopupUrl = this.getIntent().getStringExtra("key_popup_url");

        Pbar = (ProgressBar) findViewById(R.id.progressBar);

        CheckBox chk = (CheckBox) findViewById(R.id.chkNoShow3day);
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_bNoShowToday = isChecked;
            }
        });
        findViewById(R.id.txtBtnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true makes doFinish write preferences. The stored flag is the checkbox
                // state, so an unchecked box stores false together with the current date.
                doFinish(true);
            }
        });

        if (this.getIntent().getBooleanExtra("key_popup_is_image", false) ) {
            findViewById(R.id.scrollImageView).setVisibility(View.VISIBLE);
            // The path is the EVENT_POPUP_BODY prefix followed by the index and ".jpg"; for
            // example, index 5 gives the prefix plus "5.jpg".
            Bitmap bmp = Utils.getSafeDecodeBitmap(String.format("%s%d.jpg", GlobalConst.EVENT_POPUP_BODY, m_nEventPopupIdx), 0);
            if (bmp==null) {
                // If the image cannot be loaded, the popup closes immediately without touching
                // preferences.
                doFinish(false);
                return;
            }

            // The image is scaled to the screen width while keeping its aspect ratio, so it
            // scrolls vertically inside scrollImageView.
            Bitmap zoomed = this.zoomBitmapByWidth(bmp, Utils.getScreenWidth(this));

            ImageView img = (ImageView) findViewById(R.id.imgPopup);
            img.setImageBitmap(zoomed);

            if (zoomed != bmp) bmp.recycle();
            Pbar.setVisibility(View.GONE);

        } else {
            findViewById(R.id.webView).setVisibility(View.VISIBLE);
            findViewById(R.id.scrollImageView).setVisibility(View.GONE);

            showWebView(m_strPopupUrl);
        }
    }
    private void doFinish(boolean bNoShowToday) {
        if ( bNoShowToday ) {
            // "3일간 이창을 열지 않음" 선택 상태 저장
            SharedPreferences pref = getSharedPreferences(GlobalConst.PREFERENCE_NAME, MODE_PRIVATE);
            long time = System.currentTimeMillis();
            Date d = new Date(time);
            // The Date getters return years since 1900 and a zero-based month, hence +1900 and +1.
            // The result is a zero-padded year-month-day string in the device's local time zone.
            String strDate = String.format("%4d-%02d-%02d", d.getYear()+1900, d.getMonth()+1, d.getDate());
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("today_noshow", m_bNoShowToday);
            editor.putString("noshow_date", strDate);
            // The exact start time in milliseconds is stored alongside the day string, so both
            // day-based and elapsed-time checks are possible.
            editor.putLong("noshow_date_start", time);
            editor.commit();
        }
        // 애니메이션 사용 안함..
        overridePendingTransition(0, 0);

        // overridePendingTransition(0, 0) just before finish suppresses the close animation.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        doFinish(true);
    }

    WebView m_webView;
    private void showWebView(String url) {
        m_webView = (WebView) findViewById(R.id.webView);
        m_webView.setWebViewClient(new SMWebViewClient());
        m_webView.setWebChromeClient(new PopupChromeClient());
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some plain-HTTP subresources load inside an HTTPS page on
            // Lollipop and later.
            m_webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 확대,축소 기능 설정
        m_webView.getSettings().setSupportZoom(true);
        m_webView.getSettings().setBuiltInZoomControls(true);

        // 스크린비율 및 화면크기 자동맞추기
        m_webView.getSettings().setLoadWithOverviewMode(true);
        // Overview mode together with a wide viewport makes the page fit the screen width
        // initially.
        m_webView.getSettings().setUseWideViewPort(true);
        m_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // On API 11 and later, the on-screen zoom buttons are turned on directly. The Runnable
        // runs inline, so this happens before loadUrl.
        if (Build.VERSION.SDK_INT >= 11) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    m_webView.getSettings().setDisplayZoomControls(true);
                }
            };
            run.run();
        } else {
            try {
                // Older WebViews expose their zoom buttons only through this hidden method, found
                // by reflection to hide them. Any failure is ignored and the page still loads.
                Method method = m_webView.getClass().getMethod("getZoomButtonsController");
                ZoomButtonsController zoom_controller = (ZoomButtonsController) method.invoke(m_webView, null);
                zoom_controller.getContainer().setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
        m_webView.loadUrl(url);
    }
    private Bitmap zoomBitmapByWidth(Bitmap orgBitmap,int dstWidth) {//새로운 너비
        int width = orgBitmap.getWidth();//기존이미지의 넓이
        int height = orgBitmap.getHeight();//기존이미지의 높이
        float w=(float)width;
        float h=(float)height;
        float dw=(float)dstWidth;
        // dh equals dw·h/w, so both scale factors match. For example, an 800×600 image at width
        // 1080 gives dh = 810 and a scale of 1.35 on each axis.
        float dh=(dw/(w/h));
        Matrix matrix = new Matrix();
        matrix.postScale((dw/w), (dh/h));
        // Filtering smooths the scaled image. createBitmap can return the source itself when no
        // change is needed, hence the identity check before recycling.
        Bitmap resizedBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, height, matrix, true);
        //기존의 이미지제거
        if (resizedBitmap != orgBitmap) {
            orgBitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Shows the bar again whenever a load restarts below 100 percent, and hides it at exactly 100.
     */
    class PopupChromeClient extends SMWebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(newProgress<100 && Pbar.getVisibility() == View.GONE){
                Pbar.setVisibility(View.VISIBLE);
            }
            Pbar.setProgress(newProgress);
            if(newProgress==100){
                Pbar.setVisibility(View.GONE);
            }
        }
    }
}
