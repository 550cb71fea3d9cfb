/*
 * Hosts the app's home screen: a WebView that loads the main web page with the session key and app
 * version in its query, a side drawer menu whose items open native screens, and a header that
 * switches between login buttons and the member's name, coupons and mileage. Pages ask for native
 * screens through links with the "imoryapp" prefix, which MainMenuWebViewClient turns into
 * activity launches chosen by group code and category. Print links may first run
 * TaskGetPrintSizeInfo, which refreshes the print size lists in GlobalStat at most once a day and
 * then opens the gallery itself. Back presses close the drawer first, then step back through web
 * history, and at the task root need a second press within two seconds to exit. A floating
 * feedback submenu is lined up beside its drawer item and hidden on any other drawer touch or on
 * scroll.
 */
package com.cyrinix.lguplusprint;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.album.AlbumTemplateSelectActivity;
import com.cyrinix.lguplusprint.calendar.CalendarDetailNewActivity;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.fancy.FancySettingActivity;
import com.cyrinix.lguplusprint.flipbook.album.AlbumFPSizeSettingActivity;
import com.cyrinix.lguplusprint.frame.FrameDetailActivity;
import com.cyrinix.lguplusprint.info.CartListNewActivity;
import com.cyrinix.lguplusprint.info.CouponListActivity;
import com.cyrinix.lguplusprint.info.CustomerCenterActivity;
import com.cyrinix.lguplusprint.info.FeedbackActivity;
import com.cyrinix.lguplusprint.info.LoginActivity;
import com.cyrinix.lguplusprint.info.MyPageActivity;
import com.cyrinix.lguplusprint.info.NoticeListActivity;
import com.cyrinix.lguplusprint.info.OrderHistActivity;
import com.cyrinix.lguplusprint.info.PrdDetailActivity;
import com.cyrinix.lguplusprint.info.QuestionWriteActivity;
import com.cyrinix.lguplusprint.info.RemoteServiceActivity;
import com.cyrinix.lguplusprint.info.SaveboxActivity;
import com.cyrinix.lguplusprint.info.SettingActivity;
import com.cyrinix.lguplusprint.info.SignUpActivity;
import com.cyrinix.lguplusprint.phonecase.CaseDetailActivity;
import com.cyrinix.lguplusprint.print.collage.CollageActivity;
import com.cyrinix.lguplusprint.print.identification.IdentificationListActivity;
import com.cyrinix.lguplusprint.print.mcalendar.MCalendarListActivity;
import com.cyrinix.lguplusprint.print.sticker.StickerFrameListActivity;
import com.cyrinix.lguplusprint.utils.SMWebChromeClient;
import com.cyrinix.lguplusprint.utils.SMWebViewClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that every drawer item registered in initLeftMenu shares the
 * single switch in onClick, while the header buttons and the title use their own anonymous
 * listeners.
 */
public class MainMenuActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Message code the exit timer posts to mExitTimerHander when the back-press window ends.
     */
    private static final int MSG_TIMER_EXPIRED = 1;
    /**
     * Length in milliseconds of the window for the second back press; used both as the timer delay
     * in startTimer and as the timestamp limit in procFinalFinish.
     */
    private static final int BACKEY_TIMEOUT = 2000;
    public static final String BROADCAST_SHOWED_BOTTOMVIEW = "com.cyrinix.lguplusprint.showed_bottomview";

    /**
     * Shared loader instance that draws the member image in the logged-in header; procFinalFinish
     * clears its memory and disc caches just before exiting.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate with disc caching turned on; it has to exist before onResume calls
     * loadLoggedinLayout.
     */
    DisplayImageOptions options; // 이미지 표시 옵션

    /**
     * Drawer and its panel are looked up in initLeftMenu; slideLeft, slideOff and onBackPressed
     * all test or change the open state of this panel.
     */
    private DrawerLayout mDrawerLayout;
    RelativeLayout mLayoutDrawer;

    /**
     * Both header variants are looked up again on every onResume, and only one of them is made
     * visible, depending on the saved login type.
     */
    LinearLayout loggedinLayout, loginLayout;

    private WebView mContentView;

    /**
     * Back-press exit state: set by the first press at the task root, cleared by the second press
     * or by the timer after BACKEY_TIMEOUT; mCurrentTimeInMillis holds the wall-clock time of that
     * first press.
     */
    private boolean mIsBackKeyPressed = false;
    private long mCurrentTimeInMillis = 0;

    int m_nSelTab = 0;
    /**
     * Taken from the key_action extra when the activity is created, and reset to zero by each
     * start helper right after it launches its screen.
     */
    public int m_nSelAction = 0;

    /**
     * Application object cast to GlobalStat; it supplies the session key that goes into every page
     * URL and POST request built here.
     */
    private GlobalStat m_globalStat;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The no-title feature has to be requested before setContentView; the window rejects
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mainmenu);

        SMLog.e("DEBUG", "MainMenuActivity");

        Utils.getScreenWidth(this);

        m_nSelAction = getIntent().getIntExtra("key_action", 0);

        m_globalStat = ((GlobalStat)MainMenuActivity.this.getApplication());

        options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .build();

        // Marks the main screen as started; onDestroy clears the same mark, so the mark spans the
        // activity's whole life.
        UtilsMe.setMainActivityStart(this, true);

        // The drawer is wired before the WebView is configured, and both before onResume, which
        // reads the header views and fields set up here.
        initLeftMenu();
        initContentView();

        findViewById(R.id.imgBtnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideLeft();
            }
        });

        // Header cart button opens the same cart screen as the drawer's cart item, but leaves
        // m_nSelAction as it is.
        findViewById(R.id.imgBtnCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, CartListNewActivity.class);
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        });

        // Tapping the title reloads the main page from scratch, building the same URL as
        // initContentView; the check returns early if the WebView has not been set up.
        findViewById(R.id.imgImoryTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if( mContentView == null )
                        return;

                    // If encoding the session key throws, the outer catch only logs it and the
                    // WebView keeps showing its current page.
                    String imoryURL = GlobalConst.URL_MAIN + "?PrivateKey="
                            + URLEncoder.encode(m_globalStat.getSessionKey(), "EUC-KR");

                    //imoryURL + Version 추가
                    try{
                        // The version parameters sit in their own try so that failing to read them
                        // still lets the page load, just without versionName and versionCode.
                        imoryURL = imoryURL + "&versionName=" + Utils.getAppVersionName(MainMenuActivity.this);
                        imoryURL = imoryURL + "&versionCode=" + String.valueOf(Utils.getAppVersionCode(MainMenuActivity.this));
                    }catch(Exception e){
                        SMLog.e("DEBUG", e);
                    }

                    // The regex replaces the key value up to the next ampersand with ***, so for
                    // example ?PrivateKey=abc%2B1&versionName=2 is logged as
                    // ?PrivateKey=***&versionName=2.
                    SMLog.e("DEBUG", String.format("url:%s", imoryURL.replaceAll("PrivateKey=[^&]*", "PrivateKey=***")));
                    mContentView.loadUrl(imoryURL);
                }
                catch(Exception ex) {
                    SMLog.e("DEBUG", ex);
                }
            }
        });
    }
    /**
     * Configures the WebView and loads the first page; called once from onCreate after the drawer
     * has been wired.
     */
    private void initContentView(){
        mContentView = (WebView)findViewById(R.id.content_frame);
        mContentView.setWebViewClient(new MainMenuWebViewClient());

        mContentView.setWebChromeClient(new SMWebChromeClient());

        // Enables JavaScript, windows opened by script without a user gesture, and DOM storage for
        // the loaded pages.
        mContentView.getSettings().setJavaScriptEnabled(true);
        mContentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mContentView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP subresources such as images.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mContentView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        try	{
            m_globalStat = ((GlobalStat) MainMenuActivity.this.getApplication());

            // URL layout is URL_MAIN?PrivateKey=<key>&versionName=<name>&versionCode=<code>; the
            // key comes first and is the only value URL-encoded, using EUC-KR.
            String imoryURL = GlobalConst.URL_MAIN + "?PrivateKey="
                    + URLEncoder.encode(m_globalStat.getSessionKey(), "EUC-KR");

            //imoryURL + Version 추가
            try {
                imoryURL = imoryURL + "&versionName=" + Utils.getAppVersionName(this);
                imoryURL = imoryURL + "&versionCode=" + String.valueOf(Utils.getAppVersionCode(this));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            SMLog.e("DEBUG", String.format("url:%s", imoryURL.replaceAll("PrivateKey=[^&]*", "PrivateKey=***")));
            mContentView.loadUrl(imoryURL);
        }
        catch(Exception ex)	{
            ex.printStackTrace();
            SMLog.e("DEBUG",ex);
        }
    }

    @Override
    public void onResume() {
        // Re-reads the login state on every resume, so the header reflects a login or logout done
        // on another screen before returning here.
        super.onResume();

        loggedinLayout = (LinearLayout)findViewById(R.id.mnu_top_layout1);
        loginLayout = (LinearLayout)findViewById(R.id.mnu_top_layout2);

        // 로그인 상태에 따라 상단 메뉴 전환
        if(UtilsMe.getUserLoginType(getApplicationContext()) == 1) {
            // Login type 1 shows the member header and the My Page drawer item; any other value
            // shows the login and sign-up buttons and hides My Page.
            loginLayout.setVisibility(View.GONE);
            loadLoggedinLayout();
        } else {
            loggedinLayout.setVisibility(View.GONE);
            findViewById(R.id.mnuMyPageLayout).setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }

        // Badge counts are refreshed on every resume, so returning from another screen shows the
        // current cart and notice numbers.
        SetCartNoticeCount();
    }

    /**
     * All the start helpers follow the same pattern: build the intent, request no transition
     * animation, launch, then clear m_nSelAction.
     */
    private void startMyPageActivity() {
        Intent intent = new Intent(this, MyPageActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this,  LoginActivity.class);
        intent.putExtra("key_from_where", 10);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startSignUpActivity() {
        Intent intent = new Intent(this,  SignUpActivity.class);
        intent.putExtra("key_from_where", 10);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startOrderHistActivity() {
        Intent intent = new Intent(this,  OrderHistActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startCartActivity() {
        Intent intent = new Intent(this, CartListNewActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startSaveboxActivity() {
        Intent intent = new Intent(this, SaveboxActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startCouponListActivity() {
        Intent intent = new Intent(this, CouponListActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startQuestionWriteActivity() {
        Intent intent = new Intent(this, QuestionWriteActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startRemoteServiceActivity() {
        Intent intent = new Intent(this, RemoteServiceActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    /**
     * nCategory comes from onClick: 0 for the all-topics item, then 100, 200, 300 and 400 for the
     * other four feedback submenu items.
     */
    private void startFeedbackActivity(int nCategory) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra("key_category", nCategory);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startCustomerCenterActivity() {
        Intent intent = new Intent(this, CustomerCenterActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startNoticeActivity() {
        Intent intent = new Intent(this, NoticeListActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    /**
     * Privacy and terms open the same PrivacyUsageActivity, told apart only by the IsUsage flag
     * and the title extra; these two helpers launch with the default transition.
     */
    private void startPrivacyActivity() {
        Intent intent = new Intent(this,  PrivacyUsageActivity.class);
        intent.putExtra("IsUsage", false);
        intent.putExtra("Title", "개인정보 보호정책");
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startUsageActivity() {
        Intent intent = new Intent(this,  PrivacyUsageActivity.class);
        intent.putExtra("IsUsage", true);
        intent.putExtra("Title", "서비스 이용약관");
        startActivity(intent);

        m_nSelAction = 0;
    }

    private void startSettingActivity() {
        Intent intent = new Intent(this,  SettingActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        m_nSelAction = 0;
    }

    /**
     * Closes the panel when it is already open and otherwise asks it to open; in either case the
     * feedback submenu is hidden and its item loses its highlight.
     */
    public void slideLeft() {
        if (mDrawerLayout.isDrawerOpen(mLayoutDrawer))
            mDrawerLayout.closeDrawer(mLayoutDrawer);
        else {
            mDrawerLayout.openDrawer(mLayoutDrawer);

            if( mDrawerLayout.isDrawerOpen(mLayoutDrawer) )
                mDrawerLayout.closeDrawer(mLayoutDrawer);
        }

        hideFeedbackLayout();
    }

    /**
     * Closes the panel only when it is open; used on pause, on a delayed back press and before
     * loading the event page.
     */
    private void slideOff() {
        if( mDrawerLayout.isDrawerOpen(mLayoutDrawer) )
            mDrawerLayout.closeDrawer(mLayoutDrawer);
    }

    /**
     * Fills the member header from values UtilsMe keeps: the profile image through the image
     * loader, a greeting with the name, and a coupon and mileage line. The point string is parsed
     * with Integer.valueOf and grouped by #,##0 before String.format runs, so %d only receives the
     * coupon count: points "12345" with 3 coupons give "쿠폰 : 3장 | 마일리지 : 12,345p".
     */
    private void loadLoggedinLayout() {
        ImageView imgView = (ImageView)(loggedinLayout.findViewById(R.id.ivMclassimg));
        imageLoader.displayImage(UtilsMe.getUserMclassimg(getApplicationContext()), imgView, options);
        ((TextView)loggedinLayout.findViewById(R.id.textName)).setText(UtilsMe.getUserName(getApplicationContext()) + "님 반갑습니다");
        ((TextView)loggedinLayout.findViewById(R.id.bottomText)).setText(String.format("쿠폰 : %d장 | 마일리지 : " + new DecimalFormat("#,##0").format(Integer.valueOf(UtilsMe.getUserPoint(this))) + "p", UtilsMe.getCouponCount()));

        // The header is made visible only after its contents are filled, together with the My Page
        // item in the drawer.
        loggedinLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.mnuMyPageLayout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // Closes the drawer before pausing, so it is shut when the user comes back to this screen.
        slideOff();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the started mark that onCreate set.
        UtilsMe.setMainActivityStart(this, false);

        Log.e("PhotoPrint", "--- end ---");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //#########################
    // 뒤로가기 키 처리
    //#########################
    @Override
    public void onBackPressed() {
        // An open drawer is closed on a 50 ms delay rather than at once, and the press ends there
        // without touching web history or exit logic.
        if( mDrawerLayout.isDrawerOpen(mLayoutDrawer) ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideOff();
                }
            }, 50);
            return;
        }

        // Web history is checked before any exit logic, so back walks the loaded pages in the
        // WebView first.
        if (mContentView.canGoBack()) {
            mContentView.goBack();
        } else if( isTaskRoot() ) {
            procFinalFinish();
        } else {

            super.onBackPressed();
            finish();
        }
    }

    /**
     * Loads the event page in the main WebView with version name, version code and the
     * EUC-KR-encoded session key, in that order. The URL is built step by step inside one try, so
     * a failure keeps what was already built: if reading the version name throws, the bare
     * URL_TAB_TO_EVENT loads; if encoding the key throws, the URL carries the version parameters
     * but no key.
     */
    public void TabToEvent() {
        slideOff();

        String strURL = GlobalConst.URL_TAB_TO_EVENT;

        try{
            strURL = GlobalConst.URL_TAB_TO_EVENT + "?versionName=" + Utils.getAppVersionName(this);
            strURL = strURL + "&versionCode=" + String.valueOf(Utils.getAppVersionCode(this));
            strURL = strURL + "&PrivateKey=" + URLEncoder.encode(((GlobalStat)MainMenuActivity.this.getApplication()).getSessionKey(), "EUC-KR");
        }catch(Exception e){
            SMLog.e("DEBUG", e);
        }

        mContentView.loadUrl(strURL);
    }

    //##############################
    // 메인화면에서 종료하기 위한 처리
    //##############################
    private void procFinalFinish() {
        if( mIsBackKeyPressed == false ) {
            // First press at the task root: remember the time, show the hint toast and start the
            // timer that clears the flag after BACKEY_TIMEOUT.
            mIsBackKeyPressed = true;
            {
                Calendar currentCal = Calendar.getInstance();
                mCurrentTimeInMillis = currentCal.getTimeInMillis();
                final String TOUCH_BACKKEY_CLOSE = "'뒤로가기'를 한번 더 눌러 종료하십시요.";
                Toast toast = Toast.makeText(this, TOUCH_BACKKEY_CLOSE, Toast.LENGTH_SHORT);
                toast.show();
            }

            startTimer();

        } else {
            // Second press: the flag is cleared first, so whatever the time check decides, the
            // next press starts a new cycle.
            mIsBackKeyPressed = false;

            Calendar currentCal = Calendar.getInstance();
            long currentTimeInMillisNew = currentCal.getTimeInMillis();

            // Example: first press at 10,000 ms and second at 11,500 ms; 11,500 is at most 12,000,
            // so both image caches are cleared and the activity finishes. A press after the timer
            // has fired finds the flag already false and counts as a new first press.
            if( currentTimeInMillisNew <= mCurrentTimeInMillis + BACKEY_TIMEOUT ){
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
                finish();
            }
        }
    }

    /**
     * Posts MSG_TIMER_EXPIRED after BACKEY_TIMEOUT ms; every first press posts a fresh message.
     */
    private void startTimer() {
        mExitTimerHander.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, BACKEY_TIMEOUT);
    }

    /**
     * Created while the activity object is built, so it uses the main thread's looper; its only
     * job is resetting the back-press flag when the timer expires.
     */
    private Handler mExitTimerHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch( msg.what ) {
                case MSG_TIMER_EXPIRED :
                    mIsBackKeyPressed = false;
                    break;
            }
        }
    };

    /**
     * Sends every drawer item's click to onClick and adds touch listeners so that touching any
     * listed item other than Feedback hides the feedback submenu, while touching Feedback shows
     * it. The touch listeners return false, leaving the event unconsumed so the click still
     * reaches onClick after them.
     */
    private void initLeftMenu() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLayoutDrawer = (RelativeLayout) findViewById(R.id.layoutDrawer);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);

        findViewById(R.id.mnuCartLayout).setOnClickListener(this);
        findViewById(R.id.mnuSaveboxLayout).setOnClickListener(this);
        findViewById(R.id.mnuCoupon).setOnClickListener(this);
        findViewById(R.id.mnuCustomerCenter).setOnClickListener(this);
        findViewById(R.id.mnuRemoteService).setOnClickListener(this);
        findViewById(R.id.mnuEvent).setOnClickListener(this);
        findViewById(R.id.mnuInviteFriend).setOnClickListener(this);
        findViewById(R.id.mnuFeedback).setOnClickListener(this);
        findViewById(R.id.mnuQuestion).setOnClickListener(this);
        findViewById(R.id.mnuMyPage).setOnClickListener(this);

        findViewById(R.id.mnuNoticeLayout).setOnClickListener(this);
        findViewById(R.id.mnuPrivacyLayout).setOnClickListener(this);
        findViewById(R.id.mnuUsageLayout).setOnClickListener(this);

        findViewById(R.id.mnuOrderHist).setOnClickListener(this);
        findViewById(R.id.mnuSetting).setOnClickListener(this);

        findViewById(R.id.mnu_Feedback_Print).setOnClickListener(this);
        findViewById(R.id.mnu_Feedback_All).setOnClickListener(this);
        findViewById(R.id.mnu_Feedback_Album).setOnClickListener(this);
        findViewById(R.id.mnu_Feedback_Frame).setOnClickListener(this);
        findViewById(R.id.mnu_Feedback_Accessory).setOnClickListener(this);

        // Touch listeners run for every touch event starting at finger-down, so the submenu is
        // already hidden by the time the tapped item's click opens its screen.
        findViewById(R.id.mnuMyPage).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuCartLayout).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuSaveboxLayout).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuCoupon).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuCustomerCenter).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuRemoteService).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuEvent).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuInviteFriend).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuQuestion).setOnTouchListener(hideFeedbackListener);

        findViewById(R.id.mnuNoticeLayout).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuPrivacyLayout).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuUsageLayout).setOnTouchListener(hideFeedbackListener);

        findViewById(R.id.mnuOrderHist).setOnTouchListener(hideFeedbackListener);
        findViewById(R.id.mnuSetting).setOnTouchListener(hideFeedbackListener);

        // Shows the submenu on any touch of the Feedback item; the click that follows then usually
        // finds it VISIBLE and onClick does nothing more.
        findViewById(R.id.mnuFeedback).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showFeedbackLayout();
                return false;
            }
        });

        ((ScrollView)findViewById(R.id.mnuScrollView)).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The submenu's padding is worked out from on-screen positions, which any scroll
                // of the menu would change, so it is hidden instead of being moved.
                hideFeedbackLayout();
            }
        });

        // Starts hidden, which sets the INVISIBLE state that the Feedback case in onClick checks
        // for.
        hideFeedbackLayout();
    }
    /**
     * Shared by all non-feedback drawer items; returning false leaves the touch unconsumed so the
     * item's click still fires.
     */
    View.OnTouchListener hideFeedbackListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideFeedbackLayout();
            return false;
        }
    };

    /**
     * Writes the cart count into two badges and the notice count into one; a count of zero or
     * below hides its badge, though the text is still set first.
     */
    private void SetCartNoticeCount() {
        TextView badgeCartView = (TextView) findViewById(R.id.text_Cart_Number);
        TextView badgeCartView2 = (TextView) findViewById(R.id.tv_cartno);
        TextView badgeNoticeView = (TextView) findViewById(R.id.text_Notice_Number);

        int nCartCount = UtilsMe.getNewCartCount();
        int nNoticeCount = UtilsMe.getNoticeCount();

        badgeCartView.setText(String.format("%d", nCartCount));
        badgeCartView2.setText(String.format("%d", nCartCount));
        badgeNoticeView.setText(String.format("%d", nNoticeCount));

        if(nCartCount <= 0) {
            badgeCartView.setVisibility(View.GONE);
            badgeCartView2.setVisibility(View.GONE);
        } else {
            badgeCartView.setVisibility(View.VISIBLE);
            badgeCartView2.setVisibility(View.VISIBLE);
        }

        if(nNoticeCount <= 0) {
            badgeNoticeView.setVisibility(View.GONE);
        } else {
            badgeNoticeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case maps one view id registered in initLeftMenu to its screen or action; ids not
        // listed do nothing.
        switch (view.getId()) {
            case R.id.btn_login:
                startLoginActivity();
                break;
            case R.id.btn_signup:
                startSignUpActivity();
                break;
            case R.id.mnuMyPage:
                startMyPageActivity();
                break;
            case R.id.mnuCartLayout:
                startCartActivity();
                break;
            case R.id.mnuSaveboxLayout:
                startSaveboxActivity();
                break;
            case R.id.mnuCoupon:
                startCouponListActivity();
                break;
            case R.id.mnuCustomerCenter:
                startCustomerCenterActivity();
                break;
            case R.id.mnuRemoteService:
                startRemoteServiceActivity();
                break;
            case R.id.mnuEvent:
                TabToEvent();
                break;
            case R.id.mnuInviteFriend:
            {
                // Builds a plain-text share made of a store link to this app's own package name
                // plus a message, and hands it to whatever app handles ACTION_SEND.
                Intent it = new Intent();
                it.setAction(Intent.ACTION_SEND);
                it.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="
                        + getPackageName() + "\n포토북, 사진인화는 포토프린트와 함께~");
                it.setType("text/plain");
                startActivity(it);
                break;
            }
            case R.id.mnuQuestion:
                startQuestionWriteActivity();
                break;
            case R.id.mnuFeedback:
            {
                // Only INVISIBLE triggers showing; this covers a click that arrives while the
                // touch listener has not yet shown the submenu.
                if( findViewById(R.id.layoutFeedback).getVisibility() == View.INVISIBLE )
                    showFeedbackLayout();
                break;
            }
            case R.id.mnu_Feedback_All:
                startFeedbackActivity(0);
                break;
            case R.id.mnu_Feedback_Print:
                startFeedbackActivity(100);
                break;
            case R.id.mnu_Feedback_Album:
                startFeedbackActivity(200);
                break;
            case R.id.mnu_Feedback_Frame:
                startFeedbackActivity(300);
                break;
            case R.id.mnu_Feedback_Accessory:
                startFeedbackActivity(400);
                break;

            case R.id.mnuNoticeLayout:
                startNoticeActivity();
                break;
            case R.id.mnuPrivacyLayout:
                startPrivacyActivity();
                break;
            case R.id.mnuUsageLayout:
                startUsageActivity();
                break;

            case R.id.mnuOrderHist:
                startOrderHistActivity();
                break;
            case R.id.mnuSetting:
                startSettingActivity();
                break;
        }
    }

    /**
     * Highlights the Feedback item, then moves the submenu down to line up with it: top padding
     * equals the item's screen y minus the scroll view's screen y. Example: the item at y 640 and
     * the scroll view at y 200 give a padding of 440. If either y is negative the method returns
     * with the item highlighted but the submenu left as it was.
     */
    private void showFeedbackLayout() {
        findViewById(R.id.mnuFeedback).setBackgroundResource(R.color.mnugray);
        ((TextView)findViewById(R.id.mnuFeedback)).setTextColor(Color.WHITE);

        // source receives x and y from getLocationOnScreen; result keeps the item's y before
        // source is zeroed and reused for the scroll view.
        int[] source = {0, 0}, result = {0};
        ((TextView)findViewById(R.id.mnuFeedback)).getLocationOnScreen(source);
        result[0] = source[1];
        if( result[0] < 0 )
            return;

        source[0] = source[1] = 0;
        ((ScrollView)findViewById(R.id.mnuScrollView)).getLocationOnScreen(source);
        int nystart = source[1];
        if( nystart < 0 )
            return;

        findViewById(R.id.layoutFeedback).setPadding(0, result[0] - nystart, 0, 0);
        findViewById(R.id.layoutFeedback).setVisibility(View.VISIBLE);
    }
    /**
     * Undoes the highlight and hides the submenu with INVISIBLE rather than GONE, which the
     * Feedback case in onClick depends on.
     */
    private void hideFeedbackLayout() {
        findViewById(R.id.mnuFeedback).setBackgroundColor(Color.WHITE);
        ((TextView)findViewById(R.id.mnuFeedback)).setTextColor(Color.BLACK);
        findViewById(R.id.layoutFeedback).setVisibility(View.INVISIBLE);
    }

    /**
     * Decides where each WebView navigation goes and returns true on every path, so the WebView
     * never follows a link by itself; plain URLs are loaded again explicitly through view.loadUrl.
     */
    private class MainMenuWebViewClient extends SMWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SMLog.e("DEBUG", String.format("url:%s", url));

            // Links with the "imoryapp" prefix open native screens instead of pages. Their query
            // values go through Integer.valueOf; a link whose code or category is missing or not
            // numeric is consumed without opening anything.
            if(url.startsWith("imoryapp")) {

                // Product detail links use GroupCode and Category, capitalised unlike the other
                // app links, and open PrdDetailActivity with a ready-made detail page URL in
                // key_url.
                if(url.contains("prddetail")) {

                    int nProductCode, nCategory;
                    try {
                        nProductCode = Integer.valueOf(Uri.parse(url).getQueryParameter("GroupCode")) ;

                        // 파라미터 이름이 Category / category 두 가지로 올 수 있음
                        String strCategory = Uri.parse(url).getQueryParameter("Category");
                        nCategory = Integer.valueOf(strCategory == null ? Uri.parse(url).getQueryParameter("category") : strCategory);
                    } catch (NumberFormatException e) {
                        SMLog.e("DEBUG", e);
                        return true;
                    }

                    Intent intent = new Intent(MainMenuActivity.this, PrdDetailActivity.class);
                    overridePendingTransition(0, 0);
                    // Example: GroupCode=400 and Category=200 give
                    // URL_MAIN_PRD_DETAIL?groupcode=400&category=200, then version name, version
                    // code and the encoded session key are appended.
                    String strURL = GlobalConst.URL_MAIN_PRD_DETAIL + "?groupcode=" + String.valueOf(nProductCode) + "&category=" + String.valueOf(nCategory);

                    try{
                        strURL = strURL + "&versionName=" + Utils.getAppVersionName(MainMenuActivity.this);
                        strURL = strURL + "&versionCode=" + String.valueOf(Utils.getAppVersionCode(MainMenuActivity.this));
                        strURL = strURL + "&PrivateKey=" + URLEncoder.encode(((GlobalStat)MainMenuActivity.this.getApplication()).getSessionKey(), "EUC-KR");
                    }catch(Exception e){
                        SMLog.e("DEBUG", e);
                    }

                    intent.putExtra("key_url", strURL);
                    startActivity(intent);
                } else {
                    // Other app links must carry lowercase groupcode and category; nProductCode
                    // selects the outer case below and nCategory the inner one where there is one.
                    int nProductCode, nCategory;
                    try {
                        nProductCode = Integer.valueOf(Uri.parse(url).getQueryParameter("groupcode")) ;
                        nCategory = Integer.valueOf(Uri.parse(url).getQueryParameter("category"));
                    } catch (NumberFormatException e) {
                        SMLog.e("DEBUG", e);
                        return true;
                    }
                    SMLog.e("DEBUG",String.format("groupcode:%s category:%s", nProductCode, nCategory));

                    // A combination with no matching case opens nothing, and the link is still
                    // consumed by the final return true.
                    switch (nProductCode) {
                        case 100:
                            //이미지 선택후 해당 프린트로 진행
                            switch (nCategory) {
                                case 100:
                                {
                                    // sizeid is read only by the cases that use it; the
                                    // identification, calendar list and pack cases take no size
                                    // from the link.
                                    int nSizeid = Integer.valueOf(Uri.parse(url).getQueryParameter("sizeid"));

                                    // Print size info is fetched at most once a day, tracked by
                                    // the "PRINT_UPDATE" mark. When it has not been fetched today,
                                    // the task downloads it and then opens the gallery itself with
                                    // the same size id and key_from_where. Categories 100, 200 and
                                    // 300 pass WHERE_PRINT_SIZE, WHERE_PRINT_POLARIOD_SIZE and
                                    // WHERE_PRINT_SQUARE_SIZE.
                                    if (Utils.isTodayUpdateInMainPage(MainMenuActivity.this, "PRINT_UPDATE") == false) {
                                        TaskGetPrintSizeInfo task = new TaskGetPrintSizeInfo(true, nSizeid, GlobalConst.WHERE_PRINT_SIZE);
                                        task.execute();
                                    } else {
                                        Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                        overridePendingTransition(0, 0);
                                        intent.putExtra("key_size_id", nSizeid);
                                        intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
                                        MainMenuActivity.this.startActivity(intent);
                                    }
                                }
                                break;
                                case 200:
                                {
                                    int nSizeid = Integer.valueOf(Uri.parse(url).getQueryParameter("sizeid"));

                                    if (Utils.isTodayUpdateInMainPage(MainMenuActivity.this, "PRINT_UPDATE") == false) {
                                        TaskGetPrintSizeInfo task = new TaskGetPrintSizeInfo(true, nSizeid, GlobalConst.WHERE_PRINT_POLARIOD_SIZE);
                                        task.execute();
                                    } else {
                                        Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                        overridePendingTransition(0, 0);
                                        intent.putExtra("key_size_id", nSizeid);
                                        intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_POLARIOD_SIZE);
                                        MainMenuActivity.this.startActivity(intent);
                                    }
                                }
                                break;
                                case 300:
                                {
                                    int nSizeid = Integer.valueOf(Uri.parse(url).getQueryParameter("sizeid"));

                                    if (Utils.isTodayUpdateInMainPage(MainMenuActivity.this, "PRINT_UPDATE") == false) {
                                        TaskGetPrintSizeInfo task = new TaskGetPrintSizeInfo(true, nSizeid, GlobalConst.WHERE_PRINT_SQUARE_SIZE);
                                        task.execute();
                                    } else {
                                        Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                        overridePendingTransition(0, 0);
                                        intent.putExtra("key_size_id", nSizeid);
                                        intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SQUARE_SIZE);
                                        MainMenuActivity.this.startActivity(intent);
                                    }
                                }
                                break;
                                case 400:
                                {
                                    Intent intent = new Intent(MainMenuActivity.this, IdentificationListActivity.class);
                                    overridePendingTransition(0, 0);
                                    MainMenuActivity.this.startActivity(intent);
                                }
                                break;
                                case 500:
                                {
                                    // Example: groupcode=100&category=500&sizeid=7 opens
                                    // CollageActivity with key_size_id 7.
                                    int nSizeid = Integer.valueOf(Uri.parse(url).getQueryParameter("sizeid"));
                                    Intent intent = new Intent(MainMenuActivity.this, CollageActivity.class);
                                    overridePendingTransition(0, 0);
                                    intent.putExtra("key_size_id", nSizeid);
                                    MainMenuActivity.this.startActivity(intent);
                                }
                                break;
                                case 600:
                                {
                                    // MC
                                    Intent intent = new Intent(MainMenuActivity.this, MCalendarListActivity.class);
                                    overridePendingTransition(0, 0);
                                    MainMenuActivity.this.startActivity(intent);
                                }
                                break;
                                case 700:
                                {
                                    // Pack cases fix the size id, the count and limit_type in code
                                    // instead of reading them from the link; they differ only in
                                    // those extras and in key_from_where.
                                    Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 30);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 20);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_POLARIOD_PACK);
                                    overridePendingTransition(0, 0);
                                    MainMenuActivity.this.startActivity(intent);
                                }
                                break;
                                case 701:
                                {
                                    Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 30);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 24);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_POLARIOD_PACK);
                                    overridePendingTransition(0, 0);
                                    MainMenuActivity.this.startActivity(intent);
                                }
                                break;
                                case 800:
                                {
                                    Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 30);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 22);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
                                    overridePendingTransition(0, 0);
                                    MainMenuActivity.this.startActivity(intent);
                                }
                                break;
                                case 801:
                                {
                                    Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 30);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 25);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
                                    overridePendingTransition(0, 0);
                                    MainMenuActivity.this.startActivity(intent);
                                }
                                break;
                                case 802:
                                {
                                    Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 50);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 26);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_GIFT_PACK);
                                    MainMenuActivity.this.startActivity(intent);
                                }
                                break;
                                case 803:
                                {
                                    // key_from_where 11 is the only extra sent; the sticker frame
                                    // list takes no size id from the link.
                                    Intent intent = new Intent(MainMenuActivity.this, StickerFrameListActivity.class);
                                    intent.putExtra("key_from_where", 11);
                                    overridePendingTransition(0, 0);
                                    MainMenuActivity.this.startActivity(intent);
                                }
                                break;
                            }
                            break;

                        case 200:
                            //이미지 선택후 액자제작
                            int nFramesize = Integer.valueOf(Uri.parse(url).getQueryParameter("pidx"));

                            Intent intent;
                            intent = new Intent(MainMenuActivity.this, FrameDetailActivity.class);
                            intent.putExtra("key_pidx", nFramesize);
                            intent.putExtra("key_category", 100);		// PhotoFrame:100
                            intent.putExtra("key_from_where", GlobalConst.WHERE_FRAME);
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                            break;

                        case 300:
                            // Accessory links pass the link's category straight through as
                            // key_category.
                            intent = new Intent(MainMenuActivity.this, AccessorySubListActivity.class);
                            intent.putExtra("key_category", nCategory);
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                            break;

                        case 400:
                            // Album categories 100 and 200 open the template picker with the
                            // category as key_which_type; 300 opens AlbumFPSizeSettingActivity
                            // with no extras.
                            switch (nCategory) {
                                case 100:
                                    intent = new Intent(MainMenuActivity.this, AlbumTemplateSelectActivity.class);
                                    intent.putExtra("key_which_type", nCategory);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    break;
                                case 200:
                                    intent = new Intent(MainMenuActivity.this, AlbumTemplateSelectActivity.class);
                                    intent.putExtra("key_which_type", nCategory);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    break;
                                case 300:
                                    intent = new Intent(MainMenuActivity.this, AlbumFPSizeSettingActivity.class);
                                    startActivity(intent);
                                    break;
                            }
                            break;

                        case 500:
                            // Calendar links carry their id in cidx, which is passed on as
                            // key_pidx along with WHERE_CALENDAR.
                            int nCalendar = Integer.valueOf(Uri.parse(url).getQueryParameter("cidx"));
                            intent = new Intent(MainMenuActivity.this, CalendarDetailNewActivity.class);
                            intent.putExtra("key_pidx", nCalendar);
                            intent.putExtra("key_from_where", GlobalConst.WHERE_CALENDAR);
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                            break;

                        case 600:
                            // Phone case links pass only the category to the case detail screen.
                            intent = new Intent(MainMenuActivity.this, CaseDetailActivity.class);
                            intent.putExtra("key_category", nCategory);
                            startActivity(intent);
                            break;

                        case 700:
                            // Fancy links pass pidx, the category and WHERE_FANCY.
                            int nCaseid = Integer.valueOf(Uri.parse(url).getQueryParameter("pidx"));

                            intent = new Intent(MainMenuActivity.this, FancySettingActivity.class);
                            intent.putExtra("key_pidx", nCaseid);
                            intent.putExtra("key_category", nCategory);
                            intent.putExtra("key_from_where", GlobalConst.WHERE_FANCY);
                            startActivity(intent);
                            break;
                    }
                }
            } else if (url != null && url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing component and selector leaves only the action,
                    // data and package from the link to resolve the target, rather than any
                    // explicit class named in the link.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existPackage != null) {
                        startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                        startActivity(marketIntent);
                    }
                    return true;
                } catch (Exception e) {
                    // On any parse or launch failure the error is printed and control falls
                    // through to the final return true, so the link is dropped.
                    e.printStackTrace();
                }
            } else {
                // Any other URL is loaded in this same view.
                view.loadUrl(url);
            }

            return true;
        }
    }

    // ########### SizeInfo.asp 페이지로 프린트 사이즈 정보 리퀘스트 및 결과 처리
    private class TaskGetPrintSizeInfo extends AsyncTask<Void, Void, Void> {
        /**
         * Request parameters built in onPreExecute and sent in doInBackground; m_bIsFailed is how
         * the background step reports to onPostExecute, and m_strRep holds the raw reply text.
         */
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        String m_strRep;
        GlobalStat globalStat;
        ProgressDialog		m_dlgWait;
        /**
         * isForeground controls both the wait dialog and whether the gallery opens afterwards;
         * nSizeid and mWherefrom are only passed on to that gallery.
         */
        boolean isForeground = true;
        int nSizeid;
        int mWherefrom;

        public TaskGetPrintSizeInfo(boolean _isForeground, int _nSizeid, int _whereform) {
            isForeground = _isForeground;
            nSizeid = _nSizeid;
            mWherefrom = _whereform;
            // Application object that receives the three parsed size lists in doInBackground.
            globalStat = ((GlobalStat)MainMenuActivity.this.getApplication());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if( m_dlgWait != null )
                m_dlgWait.dismiss();

            if (isForeground) {
                // Non-cancelable, so the user waits until onPostExecute dismisses it.
                m_dlgWait = new ProgressDialog(MainMenuActivity.this, 3);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려주세요..");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }

            m_paramList = new ArrayList<NameValuePair>();

            // Same three values the page URLs carry, but sent as POST fields; here the session key
            // is added as it is, without URLEncoder.
            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(MainMenuActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(MainMenuActivity.this))));
                m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)MainMenuActivity.this.getApplication()).getSessionKey()));
            }
            catch (Exception ex)
            {
                SMLog.e("DEBUG", ex);
            }
            // Reset before each run so the background step starts from success.
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void ... params) {
            try {
                // Reply shape read below:
                // {"paramset":{"rt":"success","printinfo":[...],"polaroidinfo":[...],"squareinfo":[...]}};
                // each array is stored back as a JSON string.
                m_strRep = Utils.postHttpSSL_euckr(MainMenuActivity.this, GlobalConst.URL_PRINT_SIZE_INFO, m_paramList);

                JSONObject jsonResult = new JSONObject(m_strRep).getJSONObject("paramset");

                String strRet = jsonResult.getString("rt");

                // Only rt equal to success stores the lists; only an exception, such as a network
                // error, an unparsable reply or a missing key, marks the task as failed.
                if (strRet.equals("success")) {
                    JSONArray jsonArrPrintInfo = jsonResult.getJSONArray("printinfo");
                    SMLog.e("DEBUG", String.format("MainMenuActivity.TaskGetPrintSizeInfo.jsonArrPrintInfo:%s", jsonArrPrintInfo.toString()));
                    globalStat.setPrintSizeInfo(jsonArrPrintInfo.toString());

                    JSONArray jsonArrPolaroidSizeInfo = jsonResult.getJSONArray("polaroidinfo");
                    globalStat.setPrintPolaroidSizeInfo(jsonArrPolaroidSizeInfo.toString());

                    JSONArray jsonArrSquarePrintInfo = jsonResult.getJSONArray("squareinfo");
                    globalStat.setPrintSqaureSizeInfo(jsonArrSquarePrintInfo.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();

                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is dismissed whatever the result, before any toast or launch.
            if( m_dlgWait != null )
                m_dlgWait.dismiss();
            m_dlgWait = null;


            // A foreground failure shows an error toast and returns before the daily mark is set,
            // so the next tap on a print link fetches again.
            if (m_bIsFailed && isForeground) {
                Toast.makeText(MainMenuActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Marks today's fetch, so later print links on the same day skip the task and open
                // the gallery directly.
                Utils.setTodayUpdateInMainPage(MainMenuActivity.this, "PRINT_UPDATE");
                if (isForeground) {
                    // Opens the gallery with the size id and origin that the link handler passed
                    // to the constructor.
                    Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                    overridePendingTransition(0, 0);
                    intent.putExtra("key_size_id", nSizeid);
                    intent.putExtra("key_from_where", mWherefrom);
                    MainMenuActivity.this.startActivity(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
