package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.kakao.sdk.auth.LoginClient;
import com.kakao.sdk.common.model.AuthError;
import com.kakao.sdk.user.UserApiClient;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Screen that handles the email/password login form, the social login buttons, and links to
 * sign-up, password recovery and non-account login.
 */
public class LoginActivity extends BaseActivity implements
        View.OnClickListener {
    GlobalStat m_globalStat;

    /**
     * Code passed by the caller in the "key_from_where" extra, or -1 when absent.
     * GlobalConst.WHERE_ORDER hides the social and non-account options. The value 10 makes a
     * successful login show a toast and finish without setting a result. The value is also
     * forwarded to sign-up.
     */
    int m_nFromWhere = -1;

    EditText emailText;
    EditText passwordText;

    CheckBox btn_AutoLogin;

    /**
     * Holds the stored auto-login value as read on the latest resume; the checkbox listener writes
     * straight to UtilsMe and does not update this field.
     */
    Boolean is_Auto_Login;

    /**
     * Progress dialog shared by every task in this screen; each task dismisses any existing dialog
     * before creating its own, so at most one is showing at a time.
     */
    ProgressDialog m_dlgWait;

    /**
     * Application context saved in onCreate; the Naver OAuth calls in background tasks and the
     * unlink thread use it instead of the activity.
     */
    private static Context mContext;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the child screens
     * apart by these values.
     */
    private final int REQ_CODE_LOGIN = 1;
    private final int REQ_CODE_RECOVER_PASSWORD = 2;
    private final int REQ_CODE_SIGNUP = 3;

    private final int REQ_CODE_NAVER_LOGIN = 4;

    private final int REQ_CODE_NONACCOUNT = 5;

    /**
     * Filled from the Naver profile XML in RequestNaverLoginMeApiTask and sent by TaskLogInNaver;
     * a field stays null if its tag is never parsed.
     */
    private String mNaverName;

    private String mNaverEmail;

    private String mNaverEncID;

    /**
     * Filled in getKakaoUserMe from the Kakao user object and sent by TaskLogInKakao.
     */
    private String mKakaoName;

    private String mKakaoEmail;

    private String mKakaoEncID;

    /**
     * Callback from the Naver login screen; only a successful login moves on to the profile
     * request, and a failed one returns to this screen with no message.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                new RequestNaverLoginMeApiTask().execute();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SMLog.e("DEBUG", "LoginActivity");

        Intent intent = getIntent();
        // Defaults to -1 when the caller gave no origin, which matches neither WHERE_ORDER nor 10.
        m_nFromWhere = intent.getIntExtra("key_from_where", -1);
        mContext = getApplicationContext();

        InitView();
    }

    /**
     * Wires every button to onClick and, for the order flow, hides the options that do not apply
     * there.
     */
    private void InitView() {
        m_globalStat = (GlobalStat) getApplication();

        emailText = findViewById(R.id.email_Text);
        passwordText = findViewById(R.id.password_Text);

        findViewById(R.id.btn_Login).setOnClickListener(this);
        findViewById(R.id.btn_NonAccount).setOnClickListener(this);
        findViewById(R.id.btn_FindPassword).setOnClickListener(this);
        findViewById(R.id.btn_SignUp).setOnClickListener(this);

        findViewById(R.id.btn_NaverLogin).setOnClickListener(this);
        findViewById(R.id.btn_KakaoLogin).setOnClickListener(this);


        findViewById(R.id.img_Close).setOnClickListener(this);

        // In the order flow the layout relativeLayout2 and the non-account, Naver and Kakao
        // buttons are removed (GONE frees their space), leaving the email form and its links.
        if(m_nFromWhere == GlobalConst.WHERE_ORDER) {
            findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
            findViewById(R.id.btn_NonAccount).setVisibility(View.GONE);
            findViewById(R.id.btn_NaverLogin).setVisibility(View.GONE);
            findViewById(R.id.btn_KakaoLogin).setVisibility(View.GONE);
        }

    }

    /**
     * The checkbox is looked up and re-synced on every resume, so a change to the stored setting
     * made while this screen was in the background is shown when it returns.
     */
    public void onResume() {
        btn_AutoLogin = (CheckBox)findViewById(R.id.autologin_Checkbox);
        setAutoLoginSetting();

        super.onResume();
    }

    /**
     * Restores the checkbox from storage, then attaches a listener that persists each toggle. On
     * the first resume no listener is attached yet when setChecked runs, so restoring the state
     * does not write back to storage.
     */
    private void setAutoLoginSetting() {
        Boolean isAutoLogin = UtilsMe.getUserAutoLogin(getApplicationContext());
        is_Auto_Login = isAutoLogin;
        btn_AutoLogin.setChecked(isAutoLogin);

        btn_AutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved at once, independent of whether the user goes on to log
                // in.
                UtilsMe.setUserAutoLogin(getApplicationContext(), isChecked);
            }
        });
    }

    /**
     * Dispatches each button tap to its flow; the email login is the only one that runs its own
     * network task directly from here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Login:
                // The keyboard is closed through the focused view's window token; if no view has
                // focus there is nothing to hide and the step is skipped.
                View view = this.getCurrentFocus();

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // TaskLogIn reads the email and password fields in onPreExecute on the UI thread,
                // so their values at this moment are what get sent.
                new TaskLogIn().execute();
                break;

            case R.id.btn_NonAccount:
                startNonAccountActivity();
                break;

            case R.id.btn_FindPassword:
                startRecoverPasswordActivity();
                break;

            case R.id.btn_SignUp:
                startSignUpActivity();
                break;

            case R.id.img_Close:
                finish();
                break;

            case R.id.btn_NaverLogin:
                startNaverLogin();
                break;

            case R.id.btn_KakaoLogin:
                startKakaoLogin();
                break;

            default:
                break;
        }
    }

    /**
     * Non-account login and password recovery always receive 10 as their origin, whereas sign-up
     * receives this screen's own origin.
     */
    public void startNonAccountActivity() {
        Intent intent = new Intent(this, NonAccountLoginActivity.class);
        intent.putExtra("key_from_where", 10);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_NONACCOUNT);
    }
    public void startRecoverPasswordActivity() {
        Intent intent = new Intent(this, RecoverPasswordActivity.class);
        intent.putExtra("key_from_where", 10);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_RECOVER_PASSWORD);
    }

    public void startSignUpActivity() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("key_from_where", m_nFromWhere);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_SIGNUP);
    }

    public void startNaverLogin() {
        // The Naver library runs its own login screen and reports back through mOAuthLoginHandler.
        OAuthLogin.getInstance().startOauthLoginActivity(LoginActivity.this, mOAuthLoginHandler);
    }

    public void startKakaoLogin() {
        // Uses the KakaoTalk app when the library reports it can log in through it, otherwise
        // falls back to Kakao account login.
        if (LoginClient.getInstance().isKakaoTalkLoginAvailable(this)) {
            loginKakaoTalk();
        } else {
            loginKakaoAccount();
        }
    }

    private void loginKakaoTalk() {
        // 카카오톡으로 로그인, 302 응답이면 카카오 계정 로그인으로 전환
        LoginClient.getInstance().loginWithKakaoTalk(this, (token, error) -> {

            if (error != null) {
                // Any other error status ends the flow with a toast showing the library's message.
                if (((AuthError) error).getStatusCode() == 302) {
                    loginKakaoAccount();
                } else {
                    Toast.makeText(LoginActivity.this, String.format("카카오 로그인에 실패하였습니다.\n(%s)", error.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                }
            } else {
                getKakaoUserMe();
            }

            // The library's callback type expects a return value, so each of these callbacks
            // returns null.
            return null;
        });
    }

    /**
     * Kakao account login; on success the same profile lookup runs as after a KakaoTalk login.
     */
    private void loginKakaoAccount() {
        LoginClient.getInstance().loginWithKakaoAccount(this, (token, error) -> {

            if (error != null) {
                Toast.makeText(LoginActivity.this, String.format("카카오 로그인에 실패하였습니다.\n(%s)", error.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            } else {
                getKakaoUserMe();
            }

            return null;
        });
    }

    /**
     * Fetches the Kakao user profile and, once the three fields are set, starts the server login
     * with them.
     */
    private void getKakaoUserMe() {
        UserApiClient.getInstance().me((user, meError) -> {

            if (meError != null) {
                Toast.makeText(LoginActivity.this, String.format("사용자 정보를 읽어올 수 없습니다.\n(%s)", meError.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            } else {
                mKakaoEmail = user.getKakaoAccount().getEmail();
                mKakaoName = user.getKakaoAccount().getProfile().getNickname();
                // The numeric Kakao user id is turned into a string, e.g. 12345 becomes "12345",
                // and sent as EncId.
                mKakaoEncID = String.valueOf(user.getId());

                new TaskLogInKakao().execute();
            }

            return null;
        });
    }

    /**
     * Reads the Naver profile after a successful Naver login and hands the parsed id, name and
     * email to TaskLogInNaver. The progress dialog it shows is dismissed here in onPostExecute and
     * replaced by the one TaskLogInNaver opens.
     */
    private class RequestNaverLoginMeApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Both calls run off the UI thread, using the access token kept by the Naver library
            // after the login screen.
            String accessToken = OAuthLogin.getInstance().getAccessToken(mContext);
            return OAuthLogin.getInstance().requestApi(mContext, accessToken, "https://openapi.naver.com/v1/nid/getUserProfile.xml");
        }

        @Override
        protected void onPostExecute(String content) {
            if(m_dlgWait!= null) {
                m_dlgWait.dismiss();
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references in the response are left unexpanded in the parsed tree.
            dbf.setExpandEntityReferences(false);

            try {
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new ByteArrayInputStream(content.getBytes()));

                XPathFactory xPathfactory = XPathFactory.newInstance();
                XPath xpath = xPathfactory.newXPath();

                XPathExpression expr = xpath.compile("/data/response/enc_id");

                // Evaluating to a string yields the text of the matched node, or an empty string
                // when the path matches nothing.
                String value =  expr.evaluate(doc);
                mNaverEncID = value;

                expr = xpath.compile("/data/response/name");
                value = expr.evaluate(doc);
                mNaverName = value;

                value =  xpath.compile("/data/response/email").evaluate(doc);
                mNaverEmail = value;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }

            // Runs even when parsing threw; the login is then sent with whatever the three fields
            // already held, which is null before any successful parse.
            new TaskLogInNaver().execute();
        }

    }

    /**
     * Logs out and deletes the Naver token on a separate thread; the outcome is only logged, and
     * the error code and description are logged when deletion fails.
     */
    protected void unLinkNaverLogin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccessDeleteToken = OAuthLogin.getInstance().logoutAndDeleteToken(LoginActivity.this);
                SMLog.e("DEBUG", "isSuccessDeleteToken:" + isSuccessDeleteToken);

                if (!isSuccessDeleteToken) {
                    SMLog.e("DEBUG", "errorCode:" + OAuthLogin.getInstance().getLastErrorCode(mContext));
                    SMLog.e("DEBUG", "errorDesc:" + OAuthLogin.getInstance().getLastErrorDesc(mContext));
                }
            }
        }).start();
    }

    /**
     * Unlinks the Kakao account from the app; any error passed to the callback is ignored.
     */
    protected void unLinkKakaoLogin() {
        UserApiClient.getInstance().unlink(error -> {
            return null;
        });
    }

    /**
     * Signs out of Kakao without unlinking; errors are ignored.
     */
    protected void logOutKakaoLogin() {
        UserApiClient.getInstance().logout(error -> {
            return null;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQ_CODE_RECOVER_PASSWORD) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQ_CODE_SIGNUP) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQ_CODE_NONACCOUNT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Posts the session key and stored user id to the reissue URL on the calling thread. On
     * success it stores the returned user id and reloads member info and the coupon count. Every
     * failure sets the login type to 0.
     */
    private void doRegetIdKey() {
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));


            // Version fields are optional: if reading them throws, the error is logged and the
            // request is sent without them.
            String appVersionName = "";
            String appVersionCode = "";

            try {
                appVersionName = Utils.getAppVersionName(this);
                appVersionCode = String.valueOf(Utils.getAppVersionCode(this));

                paramList.add(new BasicNameValuePair("versionName", appVersionName));
                paramList.add(new BasicNameValuePair("versionCode", appVersionCode));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            String strRep = Utils.postHttpSSL_euckr(this, GlobalConst.URL_REISSUE, paramList);

            try {
                // The inner catch covers a malformed or incomplete response, the outer one any
                // error while building or posting the request; both end in login type 0.
                JSONObject jsonObject = new JSONObject(strRep).getJSONObject("paramset");

                String strRt = jsonObject.getString("rt");

                if (!strRt.equals("success")) {
                    UtilsMe.setUserLoginType(getApplicationContext(), 0);
                } else {
                    UtilsMe.setUserID(getApplicationContext(), jsonObject.getString("userid"));

                    doGetMemberInfo();
                    doGetCouponList();
                }
            } catch (Exception e) {
                UtilsMe.setUserLoginType(getApplicationContext(), 0);
                e.printStackTrace();
            }
        } catch (Exception e) {
            UtilsMe.setUserLoginType(getApplicationContext(), 0);
            e.printStackTrace();
        }
    }

    /**
     * Runs the member-info, cart/notice-count and coupon requests in that order on the calling
     * thread. Only the member-info step decides the stored login type.
     */
    private void getUserInfos() {
        try {
            doGetMemberInfo();
            doGetNCCount();
            doGetCouponList();
        } catch (Exception e) {
            UtilsMe.setUserLoginType(getApplicationContext(), 0);
            e.printStackTrace();
        }
    }

    /**
     * Loads the member profile into UtilsMe and records the outcome in the login type: 1 after a
     * full successful read, 0 otherwise.
     */
    public void doGetMemberInfo() {
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));

            String appVersionName = "";
            String appVersionCode = "";

            try {
                appVersionName = Utils.getAppVersionName(this);
                appVersionCode = String.valueOf(Utils.getAppVersionCode(this));

                paramList.add(new BasicNameValuePair("versionName", appVersionName));
                paramList.add(new BasicNameValuePair("versionCode", appVersionCode));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            String strRep = Utils.postHttpSSL_euckr(this, GlobalConst.URL_MEMBERINFO, paramList);

            try {
                JSONObject jsonObject = new JSONObject(strRep).getJSONObject("paramset");

                String strRt = jsonObject.getString("rt");

                if (strRt.equals("success")) {

                    Log.d("PJSLOG", "doGetMemberInfo is called.");
                    // Each getString throws if its key is missing, so a response lacking, say,
                    // "addr" keeps the name, mobile, point and earlier fields already stored while
                    // the catch sets the login type to 0.
                    UtilsMe.setUserName(getApplicationContext(), jsonObject.getString("usernm"));
                    UtilsMe.setUserMobile(getApplicationContext(), jsonObject.getString("mobile"));
                    UtilsMe.setUserPoint(getApplicationContext(), jsonObject.getString("point"));
                    UtilsMe.setUserMClass(getApplicationContext(), jsonObject.getString("mclass"));
                    UtilsMe.setUserJtype(getApplicationContext(), jsonObject.getString("jtype"));
                    UtilsMe.setUserZipcode(getApplicationContext(), jsonObject.getString("zipcode"));
                    UtilsMe.setUserAddr(getApplicationContext(), jsonObject.getString("addr"));
                    UtilsMe.setUserAddrdetail(getApplicationContext(), jsonObject.getString("addrdetail"));
                    UtilsMe.setUserBirthday(getApplicationContext(), jsonObject.getString("birthday"));
                    UtilsMe.setUserBirthgb(getApplicationContext(), jsonObject.getString("birthgb"));
                    UtilsMe.setUserEmailrecgb(getApplicationContext(), jsonObject.getString("emailrecgb"));
                    UtilsMe.setUserSmsgb(getApplicationContext(), jsonObject.getString("smsrecgb"));
                    UtilsMe.setUserMclassimg(getApplicationContext(), jsonObject.getString("mclassimg"));
                    UtilsMe.setUserId(getApplicationContext(), jsonObject.getString("userid"));

                    // Set to 1 only after every field above was read and stored; TaskGetMemberInfo
                    // treats 1 as a completed login.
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
     * Stores the cart and notice counts when the response says success. Any failure leaves the
     * earlier counts in place and does not change the login type.
     */
    public void doGetNCCount() {
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));

            String appVersionName = "";
            String appVersionCode = "";

            try {
                appVersionName = Utils.getAppVersionName(this);
                appVersionCode = String.valueOf(Utils.getAppVersionCode(this));

                paramList.add(new BasicNameValuePair("versionName", appVersionName));
                paramList.add(new BasicNameValuePair("versionCode", appVersionCode));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            String strRep = Utils.postHttpSSL_euckr(this, GlobalConst.URL_CART_COUNT, paramList);

            try {
                JSONObject jsonObject = new JSONObject(strRep).getJSONObject("paramset");

                String strRt = jsonObject.getString("rt");

                if (strRt.equals("success")) {

                    Log.d("PJSLOG", "doGetNCCount is called.");
                    // getInt also accepts numbers sent as numeric strings, such as "3"; a
                    // non-numeric value throws and the counts stay unchanged.
                    UtilsMe.setNewCartCount(jsonObject.getInt("cartcnt"));
                    UtilsMe.setNoticeCount(jsonObject.getInt("noticecnt"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the coupon count on success; failures leave the previous count and the login type
     * untouched.
     */
    public void doGetCouponList() {
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));

            String appVersionName = "";
            String appVersionCode = "";

            try {
                appVersionName = Utils.getAppVersionName(this);
                appVersionCode = String.valueOf(Utils.getAppVersionCode(this));

                paramList.add(new BasicNameValuePair("versionName", appVersionName));
                paramList.add(new BasicNameValuePair("versionCode", appVersionCode));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            String strRep = Utils.postHttpSSL_euckr(this, GlobalConst.URL_COUPON_LIST, paramList);

            try {
                JSONObject jsonObject = new JSONObject(strRep).getJSONObject("paramset");

                String strRt = jsonObject.getString("rt");

                if (strRt.equals("success")) {

                    Log.d("PJSLOG", "doGetCouponList is called.");
                    UtilsMe.setCouponCount(jsonObject.getInt("couponcnt"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final step of every login path: runs getUserInfos in the background, then dismisses the
     * shared dialog and either closes this screen or reports the failure.
     */
    private class TaskGetMemberInfo extends AsyncTask<Void, Void, Void> {
        String m_strRep;
        boolean m_bIsFailed = false;
        boolean m_bFlag = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so the flag reflects only this run.
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getUserInfos();
            } catch (Exception e) {
                e.printStackTrace();
                // Set only if getUserInfos itself throws; request failures inside it surface
                // through the stored login type instead.
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            // Cleared so later tasks see no dialog left to dismiss.
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(LoginActivity.this,
                        R.string.msg_err_request,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Success is read back from storage, where doGetMemberInfo wrote 1 only after
                    // a full member-info read.
                    if (UtilsMe.getUserLoginType(LoginActivity.this) == 1) {

                        // With origin 10 the user gets a toast with the stored name and the screen
                        // closes with the default result, RESULT_CANCELED. Any other origin
                        // returns RESULT_OK to the caller.
                        if (m_nFromWhere == 10) {
                            Toast.makeText(getApplicationContext(),
                                    String.format("%s님 로그인 되었습니다.", UtilsMe.getUserName(LoginActivity.this)),
                                    Toast.LENGTH_SHORT).show();

                            finish();
                        } else {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this,
                                R.string.msg_err_request,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this,
                            R.string.msg_err_response,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Email and password login: builds the request on the UI thread, posts it in the background,
     * and on success hands over to TaskGetMemberInfo while the dialog stays up.
     */
    private class TaskLogIn extends AsyncTask<Void, Void, Void> {
        String m_strRep;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        /**
         * Shadows the activity's field of the same name; both come from getApplication().
         */
        GlobalStat m_globalStat;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_paramList = new ArrayList<NameValuePair>();

            m_globalStat = (GlobalStat) getApplication();

            m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            // The text fields are read here because views may only be touched on the UI thread,
            // not in doInBackground.
            m_paramList.add(new BasicNameValuePair("Email", emailText.getText().toString()));
            m_paramList.add(new BasicNameValuePair("Pwd", passwordText.getText().toString()));
            m_paramList.add(new BasicNameValuePair("AppType", "android"));

            String token = GlobalStat.firebaseToken;

            // The push token is sent only when non-empty; a null or "" token leaves the Token
            // parameter out.
            if (!TextUtils.isEmpty(token)) {
                m_paramList.add(new BasicNameValuePair("Token", token));
            }
            String appVersionName = "";
            String appVersionCode = "";

            try {
                appVersionName = Utils.getAppVersionName(LoginActivity.this);
                appVersionCode = String.valueOf(Utils.getAppVersionCode(LoginActivity.this));

                m_paramList.add(new BasicNameValuePair("versionName", appVersionName));
                m_paramList.add(new BasicNameValuePair("versionCode", appVersionCode));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only an exception from the post marks failure; the response itself is parsed on
                // the UI thread in onPostExecute.
                m_strRep = Utils.postHttpSSL_euckr(LoginActivity.this,
                        GlobalConst.URL_LOGIN, m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_bIsFailed) {
                if(m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }
                m_dlgWait = null;

                Toast.makeText(LoginActivity.this,
                        R.string.msg_err_request,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(m_strRep).getJSONObject("paramset");

                    String strRt = jsonObject.getString("rt");

                    // On success the dialog is left showing, and TaskGetMemberInfo dismisses it
                    // when it finishes.
                    if (strRt.equals("success")) {
                        UtilsMe.setUserID(getApplicationContext(), jsonObject.getString("userid"));
                        // The email stored is the one typed into the field, not a value from the
                        // response.
                        UtilsMe.setUserEmail(getApplicationContext(), emailText.getText().toString());

                        new TaskGetMemberInfo().execute();

                    } else {
                        if(m_dlgWait != null) {
                            m_dlgWait.dismiss();
                        }
                        m_dlgWait = null;

                        // If "rtmsg" is missing, getString throws and the catch shows the generic
                        // response error instead.
                        String rtMsg = jsonObject.getString("rtmsg");

                        Toast.makeText(LoginActivity.this,
                                rtMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if(m_dlgWait != null) {
                        m_dlgWait.dismiss();
                    }
                    m_dlgWait = null;
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this,
                            R.string.msg_err_response,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Same flow as TaskLogIn, but sends the Naver name, email and id to the Naver login URL. Every
     * failure path also calls unLinkNaverLogin, deleting the Naver token.
     */
    private class TaskLogInNaver extends AsyncTask<Void, Void, Void> {
        String m_strRep;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        GlobalStat m_globalStat;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_paramList = new ArrayList<NameValuePair>();

            m_globalStat = (GlobalStat) getApplication();

            m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            // These values come from RequestNaverLoginMeApiTask, which starts this task only after
            // its parse attempt.
            m_paramList.add(new BasicNameValuePair("Email", mNaverEmail));
            m_paramList.add(new BasicNameValuePair("Name", mNaverName));
            m_paramList.add(new BasicNameValuePair("EncId", mNaverEncID));
            m_paramList.add(new BasicNameValuePair("AppType", "android"));

            String token = GlobalStat.firebaseToken;

            if (!TextUtils.isEmpty(token)) {
                m_paramList.add(new BasicNameValuePair("Token", token));
            }
            String appVersionName = "";
            String appVersionCode = "";

            try {
                appVersionName = Utils.getAppVersionName(LoginActivity.this);
                appVersionCode = String.valueOf(Utils.getAppVersionCode(LoginActivity.this));

                m_paramList.add(new BasicNameValuePair("versionName", appVersionName));
                m_paramList.add(new BasicNameValuePair("versionCode", appVersionCode));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(LoginActivity.this,
                        GlobalConst.URL_LOGIN_NAVER, m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_bIsFailed) {
                // A network failure also removes the Naver token, so the next tap on the Naver
                // button opens the Naver login again.
                unLinkNaverLogin();

                if(m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }
                m_dlgWait = null;

                Toast.makeText(LoginActivity.this,
                        R.string.msg_err_request,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(m_strRep).getJSONObject("paramset");

                    String strRt = jsonObject.getString("rt");

                    if (strRt.equals("success")) {
                        UtilsMe.setUserID(getApplicationContext(), jsonObject.getString("userid"));
                        // The stored email is the Naver one, since this flow has no typed email.
                        UtilsMe.setUserEmail(getApplicationContext(), mNaverEmail);

                        new TaskGetMemberInfo().execute();

                    } else {
                        unLinkNaverLogin();

                        if(m_dlgWait != null) {
                            m_dlgWait.dismiss();
                        }
                        m_dlgWait = null;

                        String rtMsg = jsonObject.getString("rtmsg");

                        Toast.makeText(LoginActivity.this,
                                rtMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    unLinkNaverLogin();

                    if(m_dlgWait != null) {
                        m_dlgWait.dismiss();
                    }
                    m_dlgWait = null;
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this,
                            R.string.msg_err_response,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Same flow as TaskLogInNaver for Kakao. It calls unLinkKakaoLogin only when the server
     * answers without success; network and parse failures keep the Kakao link.
     */
    private class TaskLogInKakao extends AsyncTask<Void, Void, Void> {
        String m_strRep;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        GlobalStat m_globalStat;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_paramList = new ArrayList<NameValuePair>();

            m_globalStat = (GlobalStat) getApplication();

            m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            // Email, name and id were set in getKakaoUserMe just before this task was started.
            m_paramList.add(new BasicNameValuePair("Email", mKakaoEmail));
            m_paramList.add(new BasicNameValuePair("Name", mKakaoName));
            m_paramList.add(new BasicNameValuePair("EncId", mKakaoEncID));
            m_paramList.add(new BasicNameValuePair("AppType", "android"));

            String token = GlobalStat.firebaseToken;

            if (!TextUtils.isEmpty(token)) {
                m_paramList.add(new BasicNameValuePair("Token", token));
            }
            String appVersionName = "";
            String appVersionCode = "";

            try {
                appVersionName = Utils.getAppVersionName(LoginActivity.this);
                appVersionCode = String.valueOf(Utils.getAppVersionCode(LoginActivity.this));

                m_paramList.add(new BasicNameValuePair("versionName", appVersionName));
                m_paramList.add(new BasicNameValuePair("versionCode", appVersionCode));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(LoginActivity.this,
                        GlobalConst.URL_LOGIN_KAKAO, m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_bIsFailed) {
                if(m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }
                m_dlgWait = null;

                Toast.makeText(LoginActivity.this,
                        R.string.msg_err_request,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(m_strRep).getJSONObject("paramset");

                    String strRt = jsonObject.getString("rt");

                    if (strRt.equals("success")) {
                        UtilsMe.setUserID(getApplicationContext(), jsonObject.getString("userid"));
                        UtilsMe.setUserEmail(getApplicationContext(), mKakaoEmail);

                        new TaskGetMemberInfo().execute();

                    } else {
                        // Unlinking happens before the server's message is shown, so a retry
                        // repeats the full Kakao login.
                        unLinkKakaoLogin();

                        if(m_dlgWait != null) {
                            m_dlgWait.dismiss();
                        }
                        m_dlgWait = null;

                        String rtMsg = jsonObject.getString("rtmsg");

                        Toast.makeText(LoginActivity.this,
                                rtMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if(m_dlgWait != null) {
                        m_dlgWait.dismiss();
                    }
                    m_dlgWait = null;
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this,
                            R.string.msg_err_response,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
