/*
 * Hosts the app's web content in an IlarkWebView and routes browser behaviour through
 * BrowserViewModel. onCreate registers this activity in the application's activity map, builds the
 * view model, exposes WebAppInterface to page scripts as "android", and subscribes to six
 * view-model streams before asking for the home page. Each stream maps to one action: load a URL,
 * reload, go back, show a dialog or finish. Back presses are not handled here; the current URL and
 * canGoBack go to the view model, which answers through those streams. File chooser and
 * CookieHelper results come back through onActivityResult and are handed to the pending callbacks.
 */
package com.zentalin.ilark.presentation.webbrowser.views;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.IlarkWebView;

import java.util.List;

import app.browser.BrowserViewModel;
import app.browser.BrowserViewModelFactory;
import app.cookie.CookieHelper;
import app.data.WebRepository;
import app.print.BackgroundTaskManager;
import app.print.DisplayUtils;
import app.print.PermissionCallback;
import app.print.PermissionHelper;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;
import app.web.WebProgressListener;

public class WebBrowserActivity extends AppCompatActivity implements WebProgressListener {
    public static final String LOG_TAG = "[WebBrowserActivity] ";
    private BrowserViewModel viewModel;
    private BrowserViewModelFactory viewModelFactory;
    private IlarkWebView webView;
    private ProgressBar progressBar;
    /**
     * Runs for the positive button of the exit dialog; what happens next is decided by the view
     * model.
     */
    private void onFinishDialogOk(DialogInterface dialog, int which) {
        viewModel.onFinishDialogOkButtonClick();
    }

    /**
     * 웹 페이지를 연다
     */
    private void loadUrl(String url) {
        if (url == null) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Any non-null value triggers a reload; the number itself is not read.
     */
    private void reloadPage(Integer event) {
        if (event == null) {
            return;
        }
        webView.reload();
    }

    private void handleBackBlockedWarning(Boolean show) {
        if (show) {
            showBackBlockedWarningDialog();
        }
    }

    private void handleFinishDialog(Boolean show) {
        if (show) {
            showFinishDialog();
        }
    }

    /**
     * Any non-null value steps the web view back one page.
     */
    private void goBackPage(Integer event) {
        if (event == null) {
            return;
        }
        webView.goBack();
    }

    /**
     * 웹 브라우저 종료
     */
    private void finishActivity(Integer event) {
        if (event == null) {
            return;
        }
        finish();
    }

    public class WebAppInterface {
        @JavascriptInterface
        public int getAppVersionCode() {
            return viewModel.getAppVersionCode();
        }

        @JavascriptInterface
        public int getAndroidOSVersion() {
            return viewModel.getAndroidOSVersion();
        }

        @JavascriptInterface
        public String getAppVersion() {
            return viewModel.getAppVersion();
        }

        @JavascriptInterface
        public String getPushToken() {
            return viewModel.getPushToken();
        }

        @JavascriptInterface
        public String getDeviceId() {
            return viewModel.getDeviceId();
        }

        @JavascriptInterface
        public void setWebViewLandscapeMode(boolean landscapeMode) {
            enableLandscapeMode(landscapeMode);
        }

        /**
         * Hands the file name to CookieHelper and always returns null to the script.
         */
        @JavascriptInterface
        public Uri openFile(String file) {
            CookieHelper.getInstance(getApplicationContext(), webView).open(file);
            return null;
        }

    }

    /**
     * Accepting cookies is a process-wide CookieManager setting, while third-party cookies are
     * enabled only for this web view.
     */
    private void setupCookies() {
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    // ===============================================
    //   Observe ViewModel
    // ===============================================
    private void observeViewModel() {
        viewModel.url().observe(this, this::loadUrl);
        viewModel.refreshEvent().observe(this, this::reloadPage);
        viewModel.showsBackBlockWarning().observe(this, this::handleBackBlockedWarning);
        viewModel.showsFinishDialog().observe(this, this::handleFinishDialog);
        viewModel.goBackPageEvent().observe(this, this::goBackPage);
        viewModel.finishAppEvent().observe(this, this::finishActivity);
    }

    /**
     * Notifications are requested only when the view model asks for the popup, and the camera only
     * if it has not been requested before. Granted and denied both call the same handled method,
     * so either answer marks the request as done.
     */
    private void requestPermissions() {
        if (viewModel.showsNotificationPopup()) {
            PermissionHelper.requestNotificationPermission(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    viewModel.onNotificationPopupHandled();
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    viewModel.onNotificationPopupHandled();
                }
            });
        }
        if (!viewModel.hasRequestedCameraPermission()) {
            PermissionHelper.requestCameraPermission(new PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    viewModel.onHasRequestedCameraPermissionHandled();
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    viewModel.onHasRequestedCameraPermissionHandled();
                }
            });
        }
    }

    private void goCartPage() {
        viewModel.callGoCartPageEvent();
    }

    private void onFinishDialogCancel(DialogInterface dialogInterface, int i) {
        viewModel.onFinishDialogCancelButtonClick();
    }

    /**
     * Must run before addJavascriptInterface and setupCookies, which both use webView.
     */
    private void initView() {
        webView = findViewById(ViewIds.baseWebView);
        progressBar = findViewById(ViewIds.web_progress);

        final View btntest = findViewById(ViewIds.btntest);
        btntest.setVisibility(View.GONE);
    }

    public void enableLandscapeMode(boolean landscape_mode) {
        DisplayUtils.setScreenOrientation(this, landscape_mode);
    }

    /**
     * Every finish, including one from finishActivity, stops the session maintain task first.
     */
    @Override
    public void finish() {
        BackgroundTaskManager.stopSessionMaintainTask();
        super.finish();
    }

    /**
     * Base WebView 반환
     *
     * @return Base WebView
     */
    public IlarkWebView getBaseWebView() {
        return webView;
    }

    /**
     * 파일 업로드 및 콘텐츠 업데이트 결과를 처리
     *
     * @param requestCode 요청 코드
     * @param resultCode  결과 코드
     * @param data        결과 데이터
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 10001 uses the single-URI callback; with no pending callback the result is
        // dropped. A cancelled pick or missing data sends null, and the callback is then cleared
        // so a later result cannot reuse it.
        if (requestCode == 10001) { // File Chooser
            ValueCallback<Uri> uploadMessage = webView.getmUploadMessage();
            if (uploadMessage == null) return;

            Uri result_uri = null;
            if (data != null && resultCode == RESULT_OK) {
                result_uri = data.getData();
            }
            uploadMessage.onReceiveValue(result_uri);
            webView.setmUploadMessage(null);
        }
        else if(requestCode == CookieHelper.REQUEST_CODE) {
            Uri result_uri = null;
            if (data != null && resultCode == RESULT_OK) {
                result_uri = data.getData();
            }
            CookieHelper.getInstance(this, webView).updateContent(result_uri);
        }else if (requestCode == 20000) { // File Chooser by Lollipop
            ValueCallback<Uri[]> uploadMessageLollipop = webView.getmUploadMessageLollipop();
            if (uploadMessageLollipop == null) return;

            Uri[] result_uris = null;
            Uri result_uri = null;
            ClipData clipData = null;
            if (data != null) {
                clipData = data.getClipData();
                result_uri = data.getData();
            }

            if (clipData != null) {
                result_uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    result_uris[i] = clipData.getItemAt(i).getUri();
                }
            } else if (result_uri != null) {
                result_uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            }

            uploadMessageLollipop.onReceiveValue(result_uris);
            webView.setmUploadMessageLollipop(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Passes the current URL and back history to the view model, which decides whether to go
        // back, warn or show the exit dialog.
        viewModel.onBackPressed(webView.getUrl(), webView.canGoBack());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is set before super.onCreate.
        enableLandscapeMode(false);
        super.onCreate(savedInstanceState);

        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // 액티비티 스택 추가 처리
        GlobalConfig globalApp = (GlobalConfig) getApplicationContext();
        // Registered under the key "WebbrowserActivity" in the application's shared activity map.
        globalApp.getActivities().put("WebbrowserActivity", this);

        setContentView(Layout.activity_web_browser);
        DisplayUtils.applySystemBarPadding(findViewById(ViewIds.rootContainer));
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), findViewById(ViewIds.rootContainer));
        // ViewModel 초기화
        viewModelFactory = new BrowserViewModelFactory(new WebRepository(), this.getApplication());
        // Obtained through ViewModelProvider, so the same view model survives configuration
        // changes of this activity.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(BrowserViewModel.class);
        initView();
        // Added before the home page is requested, because a JavaScript interface becomes visible
        // only to pages loaded after it is added.
        webView.addJavascriptInterface(new WebAppInterface(), "android");
        observeViewModel();

        viewModel.callGoHomePageEvent();

        // Cart 페이지 이동 이벤트 처리
        if (viewModel.needToGoCartPage(getIntent())) {
            // 홈 페이지 이동 후 잠시 지연하여 cart 페이지로 이동
            webView.postDelayed(this::goCartPage, 300);
        }
        // Cookie settings and permission requests follow the home page request and the optional
        // cart redirect scheduled 300 ms later.
        setupCookies();
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed and nulled here; progressBar is checked for null separately in
        // setWebLoadingProgressVisibility.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        // 데이터 옵저빙 제거
        viewModel.url().removeObservers(this);
        viewModel.refreshEvent().removeObservers(this);
        viewModel.showsBackBlockWarning().removeObservers(this);
        viewModel.showsFinishDialog().removeObservers(this);
        viewModel.goBackPageEvent().removeObservers(this);
        viewModel.finishAppEvent().removeObservers(this);
    }

    /**
     * WebProgressListener callback; the value is a View visibility constant applied only once the
     * progress bar exists.
     */
    @Override
    public void setWebLoadingProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Not cancelable, so the user must choose. Confirm and cancel report to different view-model
     * methods.
     */
    public void showBackBlockedWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(Strings.notification));
        builder.setMessage(getString(Strings.not_move_back));
        builder.setCancelable(false);

        builder.setNeutralButton(getString(Strings.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                viewModel.onBackBlockedWarningConfirmClick();
            }
        });
        builder.setNegativeButton(getString(Strings.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                viewModel.showsBackBlockedWarningHandled();
            }
        });

        builder.show();
    }

    /**
     * Not cancelable; "yes" goes through onFinishDialogOk and "no" through onFinishDialogCancel,
     * both to the view model.
     */
    public void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(Strings.app_name))
                .setCancelable(false)
                .setMessage(getString(Strings.exit_msg))
                .setNegativeButton(getString(Strings.no), (dialogInterface, i) -> onFinishDialogCancel(dialogInterface, i))
                .setPositiveButton(getString(Strings.yes), (dialogInterface, i) -> onFinishDialogOk(dialogInterface, i));

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
