/*
 * Main in-app browser screen. It hosts an IlarkWebView, exposes a JavaScript bridge to its pages,
 * and adds a toolbar with cart, menu and title plus a bottom bar for home, cart and reload.
 * onCreate fixes the orientation, registers the activity with the application, builds the views,
 * configures the web view, loads the home page and then either opens the cart or starts the event
 * info task. It also asks for notification and camera permissions once each. Event results come
 * back through taskResult and may open WebPopupActivity. File chooser and photo results are routed
 * in onActivityResult back to callbacks held by the web view. Several methods post to the UI
 * thread so that the bridge can call them from other threads.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.IlarkWebView;

import java.text.SimpleDateFormat;
import java.util.List;

import app.AppPreferences;
import app.Layouts;
import app.Strings;
import app.ViewIds;

import callback.TaskListener;

import dialog.DialogFactory;

import model.EventInfo;

import store.PopupStore;

import task.EventInfoTask;

import util.ConnectionManager;
import util.DateUtil;
import util.DisplayUtil;
import util.PermissionHelper;
import util.PermissionListener;
import util.SessionManager;

import web.ProfilePhotoUpdater;
import web.WebAppBridge;

public class WebBrowserActivity extends Activity implements View.OnClickListener, TaskListener {
    public static final String TAG = "[WebBrowserActivity] ";
    /**
     * Intent extra key and value that make onCreate open the cart page after the home page.
     */
    public static String INTENT_VALUE_CART	= "cart";
    public static String INTENT_VALUE_CUSTOM	= "custom";
    public static String INTENT_KEY		= "loadpage";
    private final boolean initialFlag = false;
    //test
    private final String calendarTestUrl = "http://test.example/calendar/calendartest.html";
    private IlarkWebView baseWebView;
    private TextView titleView;
    private Toolbar toolbar;
    private ProgressBar webLoadProgress;
    private RelativeLayout cartNumContainer;
    private ImageView cartButton;
    private ImageButton menuButton;
    private TextView cartNumView;
    /**
     * At most one event info task runs at a time: runEventInfoTask cancels the previous one and
     * finish cancels the current one.
     */
    private EventInfoTask eventInfoTask;
    private PopupStore	popupStore;

    /**
     * Exposed to page scripts under the name "android" and also used by this activity to ask the
     * page for its title, cart count and menu.
     */
    private WebAppBridge javascriptBridge;

    private ViewGroup navBar;
    private View mainButton;
    private View cartPageButton;
    private View refreshButton;

    /* view 초기화 */
    private void initViews() {
        ViewGroup cartBtnContainer = (ViewGroup) findViewById(ViewIds.cart_btn_Container);

        baseWebView = (IlarkWebView) findViewById(ViewIds.baseWebView);
        cartButton = (ImageView) toolbar.findViewById(ViewIds.btn_cart);
        menuButton = (ImageButton) toolbar.findViewById(ViewIds.actionMenu);
        cartNumContainer = (RelativeLayout) toolbar.findViewById(ViewIds.cart_num_view_container);
        cartNumView = (TextView) toolbar.findViewById(ViewIds.cart_num_view);

        navBar = findViewById(ViewIds.webview_nav);
        mainButton = findViewById(ViewIds.btnMain);
        cartPageButton = findViewById(ViewIds.btnCart);
        refreshButton = findViewById(ViewIds.btnRefresh);

        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMainPage();
            }
        });

        cartPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCartPage();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPage();
            }
        });

        // The cart and menu views share the activity's onClick, which dispatches on the view id.
        cartButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        hideNavBarIfDisabled();
    }

    private void openCartPage() {
        goCartPage();
    }

    @Override
    public void finish() {
        // Background work is stopped before the activity finishes so that the task and the session
        // keep-alive do not outlive the screen.
        stopEventInfoTask();
        SessionManager.stopSessionMaintainTask();
        super.finish();
    }

    public void getCartCount() {
        // The request goes to the page through the bridge, and no value is returned here.
        javascriptBridge.getCartCount();
    }

    public void refreshPage() {
        baseWebView.reload();
    }

    public void goMainPage() {
        baseWebView.loadUrl(ConnectionManager.getmConnectionInfo().getHomeUrl());
    }

    public void goCartPage() {
        baseWebView.loadUrl(ConnectionManager.getmConnectionInfo().getCartUrl());
    }

    public void enableLandscapeMode(boolean enable) {
        DisplayUtil.setScreenOrientation(this, enable);
    }

    public void getPageTitle() {
        javascriptBridge.getPageTitle();
    }

    /**
     * Callable from any thread: the text is set on the title view's thread through post. A null
     * title leaves the current text unchanged.
     */
    public void setNaviTitle(final String pageTitle) {
        if (pageTitle == null) return;
        if (titleView != null) {
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText("");
                    titleView.setText(pageTitle);
                }
            });
        }
    }

    public void toobarVisibility(final boolean visible) {
        // The visibility change is posted to the toolbar, so callers need not be on the UI thread.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                if (toolbar != null)
                    toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void showToolbar() {
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btn_cart) {
            goCartPage();
        } else if (id == ViewIds.actionMenu) {
            showMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is fixed before super.onCreate so the window is created in that
        // orientation.
        enableLandscapeMode(false);
        super.onCreate(savedInstanceState);

        GlobalConfig globalConfig = (GlobalConfig)getApplicationContext();
        // Registers this instance in the application's activity map under this exact key.
        globalConfig.getActivities().put("WebbrowserActivity", this);

        setContentView(Layouts.activity_web_browser);

        toolbar = findViewById(ViewIds.toolbar_webbrower);
        webLoadProgress = findViewById(ViewIds.web_progress);
        titleView = toolbar.findViewById(ViewIds.toolbar_title);

        // toolbar and titleView are assigned above because initViews reads views from the toolbar.
        initViews();

        popupStore = PopupStore.getInstanse(this);

        // Remote debugging of web content is turned on only in builds marked debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Appends a marker to the default user agent so served pages can tell they run inside this
        // app.
        baseWebView.getSettings().setUserAgentString(baseWebView.getSettings().getUserAgentString() + " InAppBrowser");
        javascriptBridge = new WebAppBridge(baseWebView, this);

        baseWebView.getSettings().setJavaScriptEnabled(true);
        baseWebView.addJavascriptInterface(javascriptBridge, "android");

        // Compatibility mode lets a secure page load some insecure subresources instead of
        // blocking them all.
        baseWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String loadUrl = ConnectionManager.getmConnectionInfo().getHomeUrl();

        baseWebView.loadUrl(loadUrl);

        // For a cart intent the home page is loaded first and the cart page 300 ms later, so the
        // cart load replaces it. The event task runs only when the cart was not requested and the
        // package name matches.
        if (isOpenCartIntent()) {
            final WebBrowserActivity that = this;
            baseWebView.postDelayed(() -> that.openCartPage(), 300);
        } else {
            if (getPackageName().equalsIgnoreCase("com.zentalin.jumbo"))
                runEventInfoTask();
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(baseWebView, true);

        //Notification Agree
        final AppPreferences prefs = new AppPreferences(getApplicationContext());
        // The flag is cleared whether permission is granted or denied, so the request is made at
        // most once per installation unless the preference is reset.
        if (prefs.showsNotificationPopup()) {
            PermissionHelper.requestNotificationPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    prefs.setShowsNotificationPopup(false);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    prefs.setShowsNotificationPopup(false);
                }
            });
        }

        //카메라 권한 동의 창 출력 (한 번만 출력)
        if (!prefs.hasRequestedCameraPermission()) {
            PermissionHelper.requestCameraPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    prefs.setHasRequestedCameraPermission(true);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    prefs.setHasRequestedCameraPermission(true);
                }
            });
        }

        // 테스트 버튼
        findViewById(ViewIds.btntest).setVisibility(View.GONE);
        final WebBrowserActivity that = this;
        findViewById(ViewIds.btntest).setOnClickListener((v) -> that.runTestTask(v));
    }

    private void runTestTask(View view) {
        // This pattern becomes each test photo's logged date string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        new GroupingTestTask(this, format, "TestMeans").execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after super.onDestroy and its reference is cleared, so the
        // null checks elsewhere can detect it.
        if (baseWebView != null) {
            baseWebView.destroy();
            baseWebView = null;
        }
    }



    boolean isOpenCartIntent() {
        // A missing extra gives false, and the match with "cart" ignores case.
        String value = getIntent().getStringExtra(INTENT_KEY);
        return (value != null && value.equalsIgnoreCase(INTENT_VALUE_CART));
    }


    /**
     * New intents are ignored, so a cart request that reaches this running instance does not open
     * the cart.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }
    @Override
    public void onBackPressed() {

        String backUrl = baseWebView.getUrl();
        Log.i("dev", "current Url : " + backUrl);

        // 백버튼을 눌렀을 때 해당 URL보다 더 이상 돌아가지 않는다.
        if(noBackpressUrl(backUrl)){
            baseWebView.notBackMovePageDialog();
        }
        else{
            if (!baseWebView.canGoBack()) {
                DialogFactory.createExitDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
            }
            else{
                baseWebView.goBack();
            }
        }
    }


    /**
     * 해당URL보다 더이상 돌아가지 않도록 URL 설정
     */
    public boolean noBackpressUrl(String backUrl){

        if(backUrl != null){

            if(backUrl.indexOf("inicis") != -1){
                return true;
            }

        }

        return false;
    }



    public void goEventPopup(String eventUrl) {
        if (eventUrl == null) return;

        // The popup is skipped only when the stop flag is set and the stored stop day equals
        // today's date in the same yyyy-MM-dd form. A stop day from an earlier date no longer
        // blocks it.
        if (popupStore.getIsStop()) {
            String stopDay = popupStore.getStopDay();
            if (stopDay != null) {					//종료일이 있음
                String today = DateUtil.Time("yyyy-MM-dd");
                if (today != null && stopDay.equals(today)) return;
            }
        }

        Intent intent = new Intent(this, WebPopupActivity.class);
        intent.putExtra("URL", eventUrl);
        startActivity(intent);
    }


    public void runEventInfoTask() {
        // Cancels any running task first, so repeated calls never leave two tasks running.
        stopEventInfoTask();
        eventInfoTask = new EventInfoTask(this);
        eventInfoTask.execute();
    }

    public void stopEventInfoTask() {
        if (eventInfoTask != null) {
            eventInfoTask.cancel(true);
            eventInfoTask = null;
        }
    }

    @Override
    public void taskResult(int id, int result, Object obj) {
        // Only this id with result 0 and an EventInfo payload leads to a popup. Every other
        // callback is ignored.
        if (id == 114 && result == 0) {
            if (obj instanceof EventInfo) {
                EventInfo eventInfo = (EventInfo)obj;
                goEventPopup(eventInfo.getUrl());
            }
        }
    }

    public ProgressBar getmWebLoadProgress() {
        return webLoadProgress;
    }

    public IlarkWebView getBaseWebView() {
        return baseWebView;
    }


    /**
     * 하단 메뉴를 활성화 한다.
     */
    private void showMenu() {
        javascriptBridge.showMenu();
    }

    public void showCartNumber(final int visibility, final String num) {
        // Runs on the UI thread so the bridge can call it from other threads. visibility takes a
        // View visibility constant, and num is shown as is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cartNumContainer != null)
                    cartNumContainer.setVisibility(visibility);

                cartNumView.setText(num);
            }
        });
    }

    private void hideNavBarIfDisabled() {
        // The navigation bar is hidden only when this string resource equals "true", ignoring
        // case.
        String disableVal = getResources().getString(Strings.disableWebviewNavigation);
        if (disableVal != null && disableVal.equalsIgnoreCase("true")) {
            navBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        Uri result = null;

        // Code 10001 answers the single-file chooser: it delivers null when cancelled, then clears
        // the callback so the next chooser can install a new one.
        if (requestCode == 10001) {

            ValueCallback<Uri> mUploadMessage = baseWebView.getmUploadMessage();
            if (mUploadMessage == null) return;

            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }

            mUploadMessage.onReceiveValue(result);
            baseWebView.setmUploadMessage(null);
        }
        else if (requestCode == 10002) {
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            // Code 10002 passes the picked image to the profile photo updater, or null when
            // cancelled.
            ProfilePhotoUpdater photo = ProfilePhotoUpdater.getInstance(this, baseWebView);
            photo.updateContent(result);
        }
        else if (requestCode == 20000) {

            // Code 20000 answers the multi-file chooser. A ClipData selection yields one Uri per
            // item, a single data Uri is parsed through FileChooserParams, and nothing selected
            // delivers null.
            if (baseWebView.getmUploadMessageLollipop() == null) return;

            Uri[] results = null;
            ClipData clipData = null;
            Uri uri = null;

            if (intent != null) {
                clipData = intent.getClipData();
                uri = intent.getData();
            }

            //Check if response is a multiple choice selection
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            } else if (uri != null) {
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            }

            // The callback is always answered and then cleared, so the pending chooser request
            // finishes even when nothing was picked.
            baseWebView.getmUploadMessageLollipop().onReceiveValue(results);
            baseWebView.setmUploadMessageLollipop(null);
        }
    }
}
