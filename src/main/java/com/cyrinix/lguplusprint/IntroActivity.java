/*
 * Runs the launch screen: it collects the needed permissions, loads session, login, cart, event
 * popup and version data from the server on a background task, and then leads to an update dialog,
 * an event popup or the main menu. initView starts a delayed handler tick at once, then either
 * shows the permission dialog or starts TaskInitial directly. TaskInitial's background steps run
 * in a set order, because the session key fetched first is read from GlobalStat by every later
 * request, and the login type set by the relogin step decides the user id sent for the cart count.
 * Those steps leave their results in activity fields that the handler reads on the main thread
 * only once onPostExecute has set m_bLoadingFinish. goMainMenu and the Back key both cancel the
 * pending tick so the handler cannot move on after the intro is left.
 */
package com.cyrinix.lguplusprint;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.android.motu.tool.SMLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cyrinix.lguplusprint.dialog.PermissionDialog;
import com.cyrinix.lguplusprint.dialog.UpdateDlg;
import com.cyrinix.lguplusprint.info.SettingActivity;
import com.cyrinix.lguplusprint.securepreference.SecurePreferences;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Relies on the inherited getCheckPermission, getCheckPermissionCase and doPermissionCase helpers
 * for the permission steps, and overrides doPermission so that its final branch, reached once the
 * checked permissions are granted, starts TaskInitial.
 */
public class IntroActivity extends BaseActivity {

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int before it is widened to
     * long.
     */
    public static final long DAY_1 = 1000 * 60 * 60 * 24; // 1day
    /**
     * Request code for PopupActivity; onActivityResult goes to the main menu whenever this code
     * comes back, whatever the result code.
     */
    private final int REQ_CODE_SHOW_POPUP = 10;

    /**
     * Set only by createShortCut when its preference flag is missing, and then forces the
     * permission dialog even if every permission is already granted.
     */
    private boolean m_bAppFirstStart = false;

    /**
     * Stays true until the first handler tick; onPostExecute reads it to tell whether the timer
     * has already fired.
     */
    private boolean m_bFirst = true;
    /**
     * Written only on the main thread (onPreExecute and onPostExecute) and read by the handler as
     * the gate for leaving the intro.
     */
    private boolean m_bLoadingFinish = false;

    private static long m_lDelayTime = 1500;
    /**
     * The what-code of the single tick message; removeMessages uses it to cancel a pending tick
     * before a new one is posted.
     */
    private static int m_nWhatHandler = 1;
    /**
     * Taken from the launching intent's "key_action" extra (0 when absent) and handed unchanged to
     * the main menu.
     */
    private int m_nSelAction = 0;

    /**
     * Stays -1 when no popup is to be shown; checkEventPopup opens a popup only for values above
     * 0.
     */
    private int m_nEventPopupIdx = -1;
    private String m_strPopupBodyUrl = "";
    private boolean m_bPopupImage = true;
    /**
     * Kept as "2.0" if the version request fails before its response is parsed.
     */
    private String m_strMarketVersion = "2.0";
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Executor executor;
    GlobalStat m_globalStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro);
        SMLog.e("DEBUG", "IntroActivity");
        initView();
    }

    private void initView() {
        // Runs before the background task so a cached token is already in GlobalStat.firebaseToken
        // for the member request; a token fetched fresh arrives asynchronously and may come too
        // late for it.
        getFcmToken();
        // Must be assigned before TaskInitial starts, because the member, cart and coupon requests
        // read the session key through this field.
        m_globalStat = (GlobalStat)getApplication();
        m_nSelAction= getIntent().getIntExtra("key_action", 0);
        // The timer starts before the permission branch, so it is already ticking while the
        // permission dialog is up; it keeps re-posting itself until loading ends.
        mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
        executor = ContextCompat.getMainExecutor(this);
        createShortCut();
        if (m_bAppFirstStart || !getCheckPermission(false)) {
            showPermissionDialog();
        } else {
            // On API 11 and later the task goes to the thread pool instead of the default serial
            // executor, so it does not queue behind other AsyncTasks.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {     // API 11
                new TaskInitial().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new TaskInitial().execute();
            }
        }
    }

    //버전스트링 버전 비교
    private boolean checkVersion() {
        try {
            VersionChecker versionChecker = new VersionChecker();
            String mLatestVersionName = versionChecker.execute().get();
            SMLog.e("DEBUG", String.format("mLatestVersionName:%s", mLatestVersionName));
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String mCurrentVersionName = packageInfo.versionName;
            if(mLatestVersionName.length() > 0) {
                if (mLatestVersionName.compareTo(mCurrentVersionName) > 0) {
                    return true;
                } else {
                    return false;
                }
            }else{
                return false;
            }
        } catch (ExecutionException e) {
            SMLog.e("DEBUG",e);
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            SMLog.e("DEBUG",e);
            e.printStackTrace();
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            SMLog.e("DEBUG",e);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            SMLog.e("DEBUG",e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The dialog cannot be cancelled, so dismissing it is the only way forward; on dismissal,
     * permissions are checked again and either the request flow or TaskInitial begins.
     */
    private void showPermissionDialog() {
        PermissionDialog dlg = new PermissionDialog(this);
        dlg.setCancelable(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!getCheckPermission(true)) {
                    doPermission(true);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {     // API 11
                        new TaskInitial().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new TaskInitial().execute();
                    }

                }
            }
        });
        dlg.show();
    }

    @Override
    protected void doPermission(boolean isInSufficient) {
        if (!getCheckPermissionCase(10001)) {
            doPermissionCase(10001);
        } else {
            if (isInSufficient) {
                if (!getCheckPermissionCase(10002)) {
                    doPermissionCase(10002);
                    return;
                } else if (!getCheckPermissionCase(10004)) {
                    doPermissionCase(10004);
                    return;
                } else if (!getCheckPermissionCase(10003)) {
                    doPermissionCase(10003);
                    return;
                }
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {     // API 11
                new TaskInitial().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new TaskInitial().execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_SHOW_POPUP) {
            goMainMenu();
        }
    }

    /**
     * Uses the "ExistShortcut" preference only as a first-launch marker: when it is missing,
     * m_bAppFirstStart is set and the flag is written with commit(), so the next launch skips the
     * forced permission dialog.
     */
    private void createShortCut() {
        SharedPreferences prefs = getSharedPreferences(
                GlobalConst.PREFERENCE_NAME, Activity.MODE_PRIVATE);
        boolean bExistShortcut = prefs.getBoolean("ExistShortcut", false);
        if (!bExistShortcut) {
            m_bAppFirstStart = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ExistShortcut", true);
            editor.commit();
        }
    }

    /**
     * Loads all start-up data off the main thread; its results reach the handler through the
     * activity fields and m_bLoadingFinish.
     */
    private class TaskInitial extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread, so storage and preference logging are set up
            // before any background request.
            UtilsMe.initStorage();
            SecurePreferences.setLoggingEnabled(true);
            m_bLoadingFinish = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fetched first because every later request in this task sends the session key stored
            // in GlobalStat.
            getSessionKey();
            // Relogin is tried only for a stored user id with auto-login on; with auto-login off
            // the login type is reset to 0, so the cart request below sends an empty UserId.
            if( !UtilsMe.getUserID(IntroActivity.this).equals("")) {
                if(UtilsMe.getUserAutoLogin(getApplicationContext())){
                    doRelogin();
                }else{
                    UtilsMe.setUserLoginType(IntroActivity.this, 0); //로그아웃
                }
            }
            databaseInit();
            // Runs after the relogin step, since it picks the UserId by the login type that step
            // has just set.
            doGetCartCount();
            getEventPopup();
            doGetVersion();

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            m_bLoadingFinish = true;
            // If the timer has already ticked, loading was the slower part. The timer is restarted
            // so the intro stays up another 1500 ms after loading ends, unless Back has finished
            // the intro meanwhile. If loading wins the race, the first tick moves on by itself.
            if (!m_bFirst && !isFinishing()){
                mHandler.removeMessages(m_nWhatHandler);
                mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
            }
        }
    }

    /**
     * Created with the default constructor during activity construction, so it is bound to the
     * main thread's Looper and all ticks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared on every tick, so later onPostExecute calls know that the timer has fired at
            // least once.
            m_bFirst = false;

            if (m_bLoadingFinish) {
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String mCurrentVersionName = packageInfo.versionName;
                    // Versions are compared part by part as numbers, so "4.10.0" is newer than
                    // "4.9.1" and shows the update dialog. An empty market version never triggers it.
                    if (m_strMarketVersion.length() > 0 && SettingActivity.compareVersion(m_strMarketVersion, mCurrentVersionName) > 0) {
                        UpdateDlg dlg = new UpdateDlg(IntroActivity.this);
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                try {
                                    // Opens the store app page first and falls back to the web
                                    // page when no activity handles the market scheme; the intro
                                    // finishes either way.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                    finish();
                                } catch (ActivityNotFoundException exception) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                    finish();
                                }
                            }
                        });
                        dlg.show();
                    } else {
                        checkEventPopup();
                    }
                } catch (Exception e) {
                    // Any exception here is only printed; no further tick is posted from this
                    // branch.
                    e.printStackTrace();
                }
            } else {
                // Worked case: loading takes 4000 ms, so ticks at 1500 and 3000 ms find it
                // unfinished and re-post; at 4000 ms onPostExecute re-arms for 5500 ms, and that
                // tick moves on.
                mHandler.removeMessages(m_nWhatHandler);
                mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
            }
        }
    };

    /**
     * Shows the popup only when getEventPopup stored an index above 0; an index of 0 from the
     * server, or the default -1, goes straight to the main menu.
     */
    private void checkEventPopup() {
        if(m_nEventPopupIdx > 0) {
            SharedPreferences prefs= getSharedPreferences(
                    GlobalConst.PREFERENCE_NAME, Activity.MODE_PRIVATE);
            boolean isNoShow = prefs.getBoolean("today_noshow", false);
            long dateFrom = prefs.getLong("noshow_date_start", 0);
            long now = System.currentTimeMillis();
            // Example: "today_noshow" saved at 10:00 yesterday and now 09:00 gives a difference of
            // 23 h, under DAY_1, so the popup is skipped; with the flag false the saved start time
            // is ignored.
            if (isNoShow && now-dateFrom < DAY_1 ){
                goMainMenu();
                return;
            }
            Intent intent = new Intent(this, PopupActivity.class);
            intent.putExtra("key_popup_idx", m_nEventPopupIdx);
            intent.putExtra("key_popup_url", m_strPopupBodyUrl);
            intent.putExtra("key_popup_is_image", m_bPopupImage);
            overridePendingTransition(0, 0);
            // Started for a result, so the step to the main menu comes from onActivityResult and
            // not from here.
            startActivityForResult(intent, REQ_CODE_SHOW_POPUP);
        }else{
            goMainMenu();
        }
    }

    /**
     * Runs on the background thread; it fills the popup fields from the first "popupinfo" entry of
     * a successful response and leaves them unchanged on any other outcome, since every exception
     * is caught here.
     */
    private void getEventPopup() {
        try {
            GlobalStat globalStat = (GlobalStat) getApplication();

            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            urlParams.add(new BasicNameValuePair("POPGB", "M"));
            urlParams.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
            // UserId is sent only for login type 1; otherwise the request carries just the session
            // key and version data.
            if (UtilsMe.getUserLoginType(this) == 1) {
                urlParams.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));
                Log.d("userid", UtilsMe.getUserID(this));
            }
            try {
                String app_version_name = Utils.getAppVersionName(this);
                String app_version_code = String.valueOf(Utils.getAppVersionCode(this));
                urlParams.add(new BasicNameValuePair("versionName", app_version_name));
                urlParams.add(new BasicNameValuePair("versionCode", app_version_code));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            String result = Utils.postHttpSSL_euckr(this, GlobalConst.URL_POPUP, urlParams);
            JSONObject json = new JSONObject(result);
            JSONObject paramset = json.getJSONObject("paramset");
            String rt = paramset.getString("rt");
            if (rt.equals("success")) {
                JSONArray popupinfoJsonArray = paramset.getJSONArray("popupinfo");
                int nSize = popupinfoJsonArray.length();

                //이벤트 팝업 이미지 소스를 받는다..
                if (nSize > 0) {
                    // Only the first entry is used even when the server returns several.
                    JSONObject jsonPopInfo = popupinfoJsonArray.getJSONObject(0);
                    int nIdx = jsonPopInfo.getInt("idx");
                    String strFileUrl = jsonPopInfo.getString("topimg");
                    // Example: index 7 gives the name EVENT_POPUP_HEADER followed by "7.jpg"; the
                    // body image below uses EVENT_POPUP_BODY the same way.
                    String strFileName = String.format("%s%d.jpg", GlobalConst.EVENT_POPUP_HEADER, nIdx);
                    Utils.downloadImage_with_Get(strFileUrl, strFileName);
                    String strPopupUseHtml = jsonPopInfo.getString("htmlgb");
                    // Only the exact value "Y" selects an HTML body; anything else is treated as
                    // an image body and its image is downloaded too.
                    if (strPopupUseHtml.equals("Y")) {
                        m_bPopupImage = false;
                        m_strPopupBodyUrl = jsonPopInfo.getString("htmlurl");
                        // The index is set last in both branches, so an exception from either
                        // download leaves it at -1 and no popup is shown.
                        m_nEventPopupIdx = nIdx;
                    } else {
                        m_bPopupImage = true;
                        String strImgFileUrl = jsonPopInfo.getString("imgurl");
                        m_strPopupBodyUrl = strImgFileUrl;
                        String strImgFileName = String.format("%s%d.jpg", GlobalConst.EVENT_POPUP_BODY, nIdx);
                        Utils.downloadImage_with_Get(strImgFileUrl, strImgFileName);
                        m_nEventPopupIdx = nIdx;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread and fills m_strMarketVersion, which the handler compares with
     * the installed version.
     */
    public void doGetVersion() {
        try {
            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            try {
                String app_version_name = Utils.getAppVersionName(this);
                String app_version_code = String.valueOf(Utils.getAppVersionCode(this));
                urlParams.add(new BasicNameValuePair("versionName", app_version_name));
                urlParams.add(new BasicNameValuePair("versionCode", app_version_code));
                urlParams.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            String result = Utils.postHttpSSL_euckr(this, GlobalConst.URL_VERSION, urlParams);
            try {
                JSONObject json = new JSONObject(result);
                // A parsed version is also saved through UtilsMe, so a later launch whose response
                // cannot be parsed can still use it.
                m_strMarketVersion = json.getString("version");
                UtilsMe.setMarketVersion(this, m_strMarketVersion);
            } catch (Exception e) {
                // Falls back to the version saved by an earlier launch when the response is
                // missing or has no "version" field.
                m_strMarketVersion = UtilsMe.getMarketVersion(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the device id, version data, the session key GlobalStat holds so far and the install
     * referrer, then stores the returned "privatekey" in GlobalStat; on any exception the old key
     * is kept and later requests send that.
     */
    private void getSessionKey() {
        try {
            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            String device_id =  Utils.getDeviceId(this);
            urlParams.add(new BasicNameValuePair("DeviceId", device_id));
            PackageInfo packageInfo = IntroActivity.this.getPackageManager().getPackageInfo(IntroActivity.this.getPackageName(), 0);
            String mClientVersionName = packageInfo.versionName;
            urlParams.add(new BasicNameValuePair("Version", mClientVersionName));
            try {
                String app_version_name = Utils.getAppVersionName(this);
                String app_version_code = String.valueOf(Utils.getAppVersionCode(this));
                urlParams.add(new BasicNameValuePair("versionName", app_version_name));
                urlParams.add(new BasicNameValuePair("versionCode", app_version_code));
                urlParams.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
                urlParams.add(new BasicNameValuePair("referrer", ((GlobalStat)getApplication()).getInstallReferrer()));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            String result = Utils.postHttpSSL_euckr(this, GlobalConst.URL_SESSION_KEY, urlParams);
            JSONObject json = new JSONObject(result);
            JSONObject paramset = json.getJSONObject("paramset");
            String sessionKey = paramset.getString("privatekey");
            ((GlobalStat)getApplication()).setSessionKey(sessionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the pending tick before leaving, so the handler cannot start the main menu a second
     * time after this activity finishes.
     */
    private void goMainMenu() {
        mHandler.removeMessages(m_nWhatHandler);
        Intent intent = new Intent(IntroActivity.this, MainMenuActivity.class);
        intent.putExtra("key_action", m_nSelAction);
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            mHandler.removeMessages(m_nWhatHandler);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Refreshes member data first and the coupon count second; an exception escaping either one
     * logs the user out by setting login type 0.
     */
    private void doRelogin() {
        try {
            doGetMemberInfo();
            doGetCouponList();
        } catch (Exception e) {
            SMLog.e("DEBUG", e);
            UtilsMe.setUserLoginType(getApplicationContext(), 0);
            e.printStackTrace();
        }
    }

    /**
     * Leaves login type 1 only when the response has rt "success" and every field below is
     * present; any other rt, a parse error or an exception sets it to 0.
     */
    public void doGetMemberInfo() {
        try {
            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            urlParams.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            urlParams.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
            urlParams.add(new BasicNameValuePair("AppType", "android"));
            // The push token is sent only when one is already known; getFcmToken's asynchronous
            // fetch may not have finished yet.
            if (!TextUtils.isEmpty(GlobalStat.firebaseToken)) {
                urlParams.add(new BasicNameValuePair("Token", GlobalStat.firebaseToken));
            }
            try {
                String app_version_name = Utils.getAppVersionName(this);
                String app_version_code = String.valueOf(Utils.getAppVersionCode(this));
                urlParams.add(new BasicNameValuePair("versionName", app_version_name));
                urlParams.add(new BasicNameValuePair("versionCode", app_version_code));
                urlParams.add(new BasicNameValuePair("PrivateKey", ((GlobalStat)getApplication()).getSessionKey()));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            String result = Utils.postHttpSSL_euckr(this, GlobalConst.URL_MEMBERINFO, urlParams);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject paramset = json.getJSONObject("paramset");
                String rt = paramset.getString("rt");
                if (rt.equals("success")) {
                    UtilsMe.setUserName(getApplicationContext(), paramset.getString("usernm"));
                    UtilsMe.setUserMobile(getApplicationContext(), paramset.getString("mobile"));
                    UtilsMe.setUserPoint(getApplicationContext(), paramset.getString("point"));
                    UtilsMe.setUserMClass(getApplicationContext(), paramset.getString("mclass"));
                    UtilsMe.setUserMclassimg(getApplicationContext(), paramset.getString("mclassimg"));
                    UtilsMe.setUserJtype(getApplicationContext(), paramset.getString("jtype"));
                    UtilsMe.setUserZipcode(getApplicationContext(), paramset.getString("zipcode"));
                    UtilsMe.setUserAddr(getApplicationContext(), paramset.getString("addr"));
                    UtilsMe.setUserAddrdetail(getApplicationContext(), paramset.getString("addrdetail"));
                    UtilsMe.setUserBirthday(getApplicationContext(), paramset.getString("birthday"));
                    UtilsMe.setUserBirthgb(getApplicationContext(), paramset.getString("birthgb"));
                    UtilsMe.setUserEmailrecgb(getApplicationContext(), paramset.getString("emailrecgb"));
                    UtilsMe.setUserSmsgb(getApplicationContext(), paramset.getString("smsrecgb"));
                    // getString throws on a missing key, so a response lacking a later field keeps
                    // the fields already saved above but ends with login type 0 in the catch.
                    UtilsMe.setUserId(getApplicationContext(), paramset.getString("userid"));
                    UtilsMe.setUserLoginType(getApplicationContext(), 1);
                } else {
                    UtilsMe.setUserLoginType(getApplicationContext(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                UtilsMe.setUserLoginType(getApplicationContext(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UtilsMe.setUserLoginType(getApplicationContext(), 0);
        }
    }

    /**
     * Stores the cart and notice counts from a successful response; on any other rt or an
     * exception the counts stay as they were.
     */
    public void doGetCartCount() {
        try {
            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            urlParams.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            // Depends on doRelogin having run first in TaskInitial, because the login type decides
            // whether the real user id or an empty string is sent.
            if (UtilsMe.getUserLoginType(this) == 1) {
                urlParams.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));
            } else {
                urlParams.add(new BasicNameValuePair("UserId", ""));
            }
            try {
                String app_version_name = Utils.getAppVersionName(this);
                String app_version_code = String.valueOf(Utils.getAppVersionCode(this));
                urlParams.add(new BasicNameValuePair("versionName", app_version_name));
                urlParams.add(new BasicNameValuePair("versionCode", app_version_code));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            String result = Utils.postHttpSSL_euckr(this, GlobalConst.URL_CART_COUNT, urlParams);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject paramset = json.getJSONObject("paramset");
                String rt = paramset.getString("rt");
                if (rt.equals("success")) {
                    UtilsMe.setNewCartCount(paramset.getInt("cartcnt"));
                    UtilsMe.setNoticeCount(paramset.getInt("noticecnt"));
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the coupon count from a successful response and leaves it as it was otherwise; it is
     * called only from doRelogin, after the member data refresh.
     */
    public void doGetCouponList() {
        try {
            ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
            urlParams.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            urlParams.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
            try {
                String app_version_name = Utils.getAppVersionName(this);
                String app_version_code = String.valueOf(Utils.getAppVersionCode(this));
                urlParams.add(new BasicNameValuePair("versionName", app_version_name));
                urlParams.add(new BasicNameValuePair("versionCode", app_version_code));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            String result = Utils.postHttpSSL_euckr(this, GlobalConst.URL_COUPON_LIST, urlParams);

            try {
                JSONObject json = new JSONObject(result);
                JSONObject paramset = json.getJSONObject("paramset");
                String rt = paramset.getString("rt");
                if (rt.equals("success")) {
                    UtilsMe.setCouponCount(paramset.getInt("couponcnt"));
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the store page with Jsoup and returns the text of the first ".htlgb" element
     * matching the version pattern, or null when none matches or the fetch throws IOException.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {

        private AppCompatActivity appCompatActivity = new AppCompatActivity();

        private final String APP_VERSION_NAME = "4.2.1";
        private final String APP_PACKAGE_NAME = "com.cyrinix.lguplusprint";
        private final String STORE_URL = String.format("https://play.google.com/store/apps/details?id=%s&hl=en", APP_PACKAGE_NAME);

        @Override
        protected String doInBackground(String... params) {
            String newVersion = null;
            try {
                Document document = Jsoup.connect(STORE_URL).get();
                Elements element = document.select(".htlgb");
                for(int i = 0 ; i < element.size() ; i++){
                    String str = element.get(i).text();
                    // The scan stops at the first match, so later matching elements are never
                    // looked at.
                    if(Pattern.matches("^[0-9]{1}.[0-9]{1}.[0-9]{1}$",str)){
                        newVersion = str;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return newVersion;
        }
    }

    /**
     * Opening the helper at version 3 lets it upgrade an older database, and the preference then
     * records version 3 for later launches.
     */
    private void databaseInit(){
        ////////////////////////////////////데이터베이스 초기화///////////////////////////////////////

        SharedPreferences prefs= getSharedPreferences(
                GlobalConst.PREFERENCE_NAME, Activity.MODE_PRIVATE);
        // A missing key reads as 1, so a first launch is treated as having the old version.
        int nVersionLocal = prefs.getInt("DATABASE_CURRENT_VERSION", 1);

        DatabaseHelper dbHelper = new DatabaseHelper(this, "fdiplus_database", null, 3);
        // 1회성으로 오픈하여 업그레이드 하게 만들기 위함. 이 메소드가 구동되야 onUpgrade가 구동됨.
        dbHelper.getWritableDatabase();

        // 현재 데이터베이스가 구 버전 일경우 기록하기.
        if (nVersionLocal != 3 ) {
            // Example: a stored 1, or no key at all, is rewritten to 3; a stored 3 causes no
            // write.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("DATABASE_CURRENT_VERSION", 3);
            editor.commit();
        }
        ////////////////////////////////////데이터베이스 초기화///////////////////////////////////////
    }

    /**
     * Uses the token cached in preferences when there is one, and never asks Firebase again once a
     * token has been saved.
     */
    private void getFcmToken() {
        //Firebase Messaging SDK는 클라이언트 토큰을 사용하여 기기로 메시지를 전송합니다. 백엔드 서버에 이 토큰이 없으면 기기로 다운스트림 메시지를 전송할 수 없습니다.
        final SharedPreferences prefs = getSharedPreferences(
                GlobalConst.PREFERENCE_NAME, Activity.MODE_PRIVATE);
        String strFcmToken = prefs.getString("fcm_token", "");
        if(!TextUtils.isEmpty(strFcmToken)) {
            GlobalStat.firebaseToken = strFcmToken;
        }else{
            // The callback runs later, after initView has returned; on failure nothing is saved,
            // so the next launch asks Firebase again.
            FirebaseMessaging.getInstance().getToken() .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fcm_token", token);
                        editor.commit();
                        GlobalStat.firebaseToken = token;
                    } else {
                        SMLog.e("Debug", "Unable to get Installation ID");
                    }
                }
            });
        }
    }
}
