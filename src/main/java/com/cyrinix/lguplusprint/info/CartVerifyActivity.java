/*
 * Shows the user's cart summary before an order and offers one optional add-on ("plus") product.
 * On create, TaskOrderInfo posts session and version data to the order endpoint and fills the
 * per-category count and cost fields from the reply's "paramset" object. showInfo then shows only
 * the categories with a nonzero count, and TaskPlusList is started only after that to load add-on
 * products. The first valid add-on is shown with a quantity counter and a select toggle, and while
 * it is selected the displayed total adds price times quantity. Pressing verify either posts the
 * selected add-on to the cart through TaskPlusToCart or skips that step; both paths end in
 * goNextProcess. A failed request, an unparsable reply or a non-"success" order reply shows a
 * toast and finishes the activity.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.ui.ClickEffectImageView;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen is its own click listener, and onClick dispatches on view id. Only the verify button
 * gets its listener at start-up; the add-on controls get theirs in showPlusInfo once their data
 * has loaded.
 */
public class CartVerifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "key_directly_order" intent extra. When true, TaskPlusToCart adds OrderGB=Y to
     * its request.
     */
    boolean m_bDirectlyOrder = false;
    int m_nPrintCartCnt = 0;    // 포토인화 주문건수
    int m_nFrameCartCnt = 0;    // 액자주문건수
    int m_nAccessoryCartCnt = 0;// 기타상품주문건수
    int m_nAlbumCartCnt = 0;    // 포토앨범 주문건수
    int m_nCalendarCartCnt = 0; // 캘린더주문건수
    int m_nCaseCartCnt = 0;     // 폰케이스주문건수
    int m_nTotalcnt = 0;        // 총주문건수

    long m_lPrintCartCost = 0;  // 포토인화 주문금액
    long m_lFrameCartCost = 0;  // 액자주문금액
    long m_lAccessoryCartCost = 0;// 기타상품주문금액
    long m_lAlbumCartCost = 0;    // 포토앨범 주문금액
    long m_lCalendarCartCost = 0; // 캘린더주문금액
    long m_lCaseCartCost = 0;     // 폰케이스주문금액
    /**
     * This is the base total from the server and is never changed by the add-on controls. They
     * compute base plus add-on only for display, so selecting and deselecting the add-on
     * repeatedly never piles up extra cost.
     */
    long m_lTotalCost = 0;        // 총주문금액

    /**
     * Stays null until TaskPlusList replaces it with a fresh list. Only entry 0 is ever shown, and
     * entries that failed to parse are never added.
     */
    List<PlusInfo> m_lstPlus = null;
    /**
     * Add-on selection flag. It decides whether verify posts the add-on to the cart, and whether
     * count changes also refresh the displayed total.
     */
    boolean m_bHasPlus = false;
    /**
     * Add-on quantity. It starts at 1, and the count-down button refuses to go below 1, so the
     * add-to-cart request never sends zero.
     */
    int m_nPlusCount = 1;
    /**
     * Unit price copied from the shown add-on. The displayed total is m_lTotalCost +
     * m_lPlusCurrentPrice * m_nPlusCount; for example, 20000 + 3000 * 2 shows as "26,000".
     */
    long m_lPlusCurrentPrice = 0;
    /**
     * idx of the shown add-on, sent as Idx when it is added to the cart.
     */
    int m_nPlusIdx;
    /**
     * Assigned in showInfo. The add-on click cases use it, and their listeners only exist after
     * showPlusInfo, which in this flow runs after showInfo.
     */
    TextView m_txtTotalCost;
    /**
     * Pattern "#,##0" groups thousands and drops decimals, so 1234567 prints as "1,234,567" and 0
     * prints as "0". It is created in showInfo, and PlusInfo's price strings depend on that having
     * happened.
     */
    DecimalFormat commaFormatter ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_verify);
        SMLog.e("DEBUG", "CartVerifyActivity");
        m_bDirectlyOrder = getIntent().getBooleanExtra("key_directly_order", false);

        m_bHasPlus = false;
        m_nPlusCount = 1;

        init();
        // Starts the request chain: the order summary first, then the add-on list from its
        // onPostExecute.
        new TaskOrderInfo().execute();

        setGoogleAnalytics("주문정보 확인");
    }

    /**
     * Sets only the title and the verify listener here, because the other controls have no data
     * until the requests finish.
     */
    private void init() {
        TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        txtTopTitle.setText(R.string.title_cart_verify);

        Button btnVerify = (Button) findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(this);
    }


    /**
     * Writes one row per product category. The print row counts sheets (장), while the others count
     * pieces (개).
     */
    private void showInfo() {
        // Built here, on the first successful summary, before any formatting call in this class.
        commaFormatter = new DecimalFormat("#,##0");
        // A zero count hides the whole category row. Counts are zeroed before each request, so a
        // category the server did not flag stays hidden.
        if (m_nPrintCartCnt == 0)
            findViewById(R.id.layoutPrintCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutPrintCart).setVisibility(View.VISIBLE);
            TextView txtPhotoPrintInfo = (TextView) findViewById(R.id.txtPhotoPrintInfo);
            txtPhotoPrintInfo.setText(String.format("주문수량 : %d장\n주문금액 : %s원", m_nPrintCartCnt, commaFormatter.format(m_lPrintCartCost)));
        }
        if (m_nFrameCartCnt == 0)
            findViewById(R.id.layoutFrameCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutFrameCart).setVisibility(View.VISIBLE);
            TextView txtFrameInfo = (TextView) findViewById(R.id.txtFrameInfo);
            txtFrameInfo.setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nFrameCartCnt, commaFormatter.format(m_lFrameCartCost)));
        }
        if (m_nAccessoryCartCnt == 0)
            findViewById(R.id.layoutAccessoryCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutAccessoryCart).setVisibility(View.VISIBLE);
            TextView txtAccessoryInfo = (TextView) findViewById(R.id.txtAccessoryInfo);
            txtAccessoryInfo.setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nAccessoryCartCnt, commaFormatter.format(m_lAccessoryCartCost)));
        }
        if (m_nAlbumCartCnt == 0)
            findViewById(R.id.layoutAlbumCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutAlbumCart).setVisibility(View.VISIBLE);
            TextView txtAlbumInfo = (TextView) findViewById(R.id.txtAlbumInfo);
            txtAlbumInfo.setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nAlbumCartCnt, commaFormatter.format(m_lAlbumCartCost)));
        }
        if (m_nCalendarCartCnt == 0)
            findViewById(R.id.layoutCalendarCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutCalendarCart).setVisibility(View.VISIBLE);
            TextView txtCalendarInfo = (TextView) findViewById(R.id.txtCalendarInfo);
            txtCalendarInfo.setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nCalendarCartCnt, commaFormatter.format(m_lCalendarCartCost)));
        }
        if (m_nCaseCartCnt == 0)
            findViewById(R.id.layoutCaseCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutCaseCart).setVisibility(View.VISIBLE);
            TextView txtCaseInfo = (TextView) findViewById(R.id.txtCaseInfo);
            txtCaseInfo.setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nCaseCartCnt, commaFormatter.format(m_lCaseCartCost)));
        }

        // The total row is always shown. It starts at the base total because m_bHasPlus was reset
        // to false in onCreate.
        findViewById(R.id.layoutTotal).setVisibility(View.VISIBLE);
        m_txtTotalCost = (TextView) findViewById(R.id.txtTotalInfo);
        m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost)));
    }

    /**
     * Fills and reveals the add-on panel from the first list entry. When the list is null or
     * empty, it returns without touching any view.
     */
    private void showPlusInfo() {
        if (m_lstPlus == null)
            return;
        if (m_lstPlus.size() == 0)
            return;

        PlusInfo pi = m_lstPlus.get(0);
        // Kept in a field so TaskPlusToCart can send it as Idx.
        m_nPlusIdx = pi.m_nPlusIdx;

        TextView txtPlusName = (TextView) findViewById(R.id.txtPlusName);
        txtPlusName.setText(pi.m_strPlusName);
        // The tag carries the detail image URL. onClick reads it back to pass as key_url to
        // PlusImageShowActivity.
        txtPlusName.setTag(pi.m_strPlusImg);
        txtPlusName.setOnClickListener(this);

        ClickEffectImageView imgPlus = (ClickEffectImageView) findViewById(R.id.imgPlus);
        // Picasso loads the thumbnail asynchronously and scales it to 500 by 500 pixels before
        // placing it in the image view.
        Picasso.get().load(pi.m_strPlusThumb).resize(500, 500).into(imgPlus);

        imgPlus.setTag(pi.m_strPlusImg);
        imgPlus.setOnClickListener(this);

        TextView txtPlusOriginalPrice = (TextView) findViewById(R.id.txtPlusOriginalPrice);
        txtPlusOriginalPrice.setText(pi.getOriginalPriceString());
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the view's existing paint flags and adds the line
        // through the original price.
        txtPlusOriginalPrice.setPaintFlags(txtPlusOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Stored so the click handlers can recompute the total without going back to the list.
        m_lPlusCurrentPrice = pi.m_lPlusCurrentPrice;
        TextView txtPlusCurrentPrice = (TextView) findViewById(R.id.txtPlusCurrentPrice);
        txtPlusCurrentPrice.setText(pi.getCurrentPriceString());

        TextView txtPlusCount = (TextView) findViewById(R.id.txtPlusCount);
        // Shows the current quantity, which is 1 the first time because onCreate reset it.
        txtPlusCount.setText(String.valueOf(m_nPlusCount));

        findViewById(R.id.imgBtnPlusCountUp).setOnClickListener(this);
        findViewById(R.id.imgBtnPlusCountDown).setOnClickListener(this);

        TextView txtBtnPlus = (TextView) findViewById(R.id.txtBtnPlus);
        // The toggle background mirrors m_bHasPlus, so the check mark always matches the selection
        // state.
        if (m_bHasPlus)
            txtBtnPlus.setBackgroundResource(R.drawable.btn_checked);
        else
            txtBtnPlus.setBackgroundResource(R.drawable.btn_unchecked);
        txtBtnPlus.setOnClickListener(this);

        findViewById(R.id.btnX).setOnClickListener(this);

        // The panel is made visible only after every child view has been filled and wired.
        findViewById(R.id.layoutPlus).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each add-on case updates only the displayed total text, never m_lTotalCost itself.
        switch (v.getId()) {
            case R.id.btnVerify:
                // A selected add-on must be stored in the cart first; TaskPlusToCart calls
                // goNextProcess only after the server answers success.
                if (m_bHasPlus)
                    new TaskPlusToCart().execute();
                else
                    goNextProcess();
                break;
            case R.id.imgPlus:
            case R.id.txtPlusName:
                // Both the thumbnail and the name open the full image. The URL comes from the view
                // tag set in showPlusInfo.
                Intent intent = new Intent(CartVerifyActivity.this, PlusImageShowActivity.class);
                intent.putExtra("key_url", (String)v.getTag());
                startActivity(intent);
                break;
            case R.id.imgBtnPlusCountUp:
                // There is no upper limit. The total is refreshed only while the add-on is
                // selected; otherwise the new count is used when the toggle is switched on.
                m_nPlusCount++;
                TextView txtPlusCount = (TextView) findViewById(R.id.txtPlusCount);
                txtPlusCount.setText(String.valueOf(m_nPlusCount));
                if (m_bHasPlus)
                    m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost + m_lPlusCurrentPrice * m_nPlusCount)));
                break;
            case R.id.imgBtnPlusCountDown:
                // Quantity 1 is the floor. The early return skips both the label and the total
                // refresh.
                if (m_nPlusCount <= 1)
                    return;
                m_nPlusCount--;
                txtPlusCount = (TextView) findViewById(R.id.txtPlusCount);
                txtPlusCount.setText(String.valueOf(m_nPlusCount));
                if (m_bHasPlus)
                    m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost + m_lPlusCurrentPrice * m_nPlusCount)));
                break;
            case R.id.txtBtnPlus:
                // Switches the selection, recomputing the displayed total from the base and
                // swapping the toggle background to match.
                if (m_bHasPlus) {
                    m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost)));
                    ((TextView)v).setBackgroundResource(R.drawable.btn_unchecked);
                    m_bHasPlus = false;
                }
                else {
                    m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost + m_lPlusCurrentPrice * m_nPlusCount)));
                    ((TextView)v).setBackgroundResource(R.drawable.btn_checked);
                    m_bHasPlus = true;
                }
                break;
            case R.id.btnX:
                // Closing the panel deselects the add-on, so verify goes straight on. The quantity
                // keeps its value.
                m_bHasPlus = false;
                findViewById(R.id.layoutPlus).setVisibility(View.GONE);
                m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost)));
                break;
        }
    }

    /**
     * Ends this screen in the ordering flow. It is reached from verify without an add-on, or after
     * a successful add-to-cart.
     */
    private void goNextProcess() {
        // 주문
        Intent intent = new Intent("com.cyrinix.lguplusprint.directOrder_Verify_Finish");
        // Sends the custom verify-finish action before the carrier-info screen is started.
        sendBroadcast(intent);

        intent = new Intent(CartVerifyActivity.this, InputCarryInfoActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);

        // Finishing here keeps this screen out of the back stack, so pressing back from the
        // carrier-info screen does not return to it.
        finish();
    }

    /**
     * Loads the order summary: the request is built on the UI thread, sent in the background and
     * parsed back on the UI thread.
     */
    private class TaskOrderInfo extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            m_dlgWait = new ProgressDialog(CartVerifyActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // 각 주문수량과 주문금액을 초기화한다
            m_nPrintCartCnt = 0;
            // Only categories flagged "Y" are overwritten from the reply. These zeros are what
            // make showInfo hide the rest.
            m_lPrintCartCost = 0;
            m_nFrameCartCnt = 0;
            m_lFrameCartCost = 0;
            m_nAccessoryCartCnt = 0;
            m_lAccessoryCartCost = 0;
            m_nAlbumCartCnt = 0;
            m_lAlbumCartCost = 0;
            m_nCalendarCartCnt = 0;
            m_lCalendarCartCost = 0;
            m_nCaseCartCnt = 0;
            m_lCaseCartCost = 0;

            GlobalStat app = (GlobalStat) getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
            // A fixed version string is sent here, while TaskPlusToCart sends the value returned
            // by Utils.getAppVersion.
            m_paramList.add(new BasicNameValuePair("Version", "4.0.0.0"));

            // 회원 로그인인 경우에만 UserID를 보낸다
            if (UtilsMe.getUserLoginType(CartVerifyActivity.this) == 1)
                m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(CartVerifyActivity.this)));

            // A failure to look up the version is only logged. The request still goes out with
            // whatever pairs were added before the exception.
            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CartVerifyActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CartVerifyActivity.this))));
            }
            catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        /**
         * The raw reply text, written in doInBackground and parsed in onPostExecute.
         */
        String m_strRep;
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Any exception from the POST, including network errors, only sets the failure
                // flag, and onPostExecute reports it on the UI thread.
                m_strRep = Utils.postHttpSSL_euckr(CartVerifyActivity.this, GlobalConst.URL_GET_ORDER, m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // Without a summary there is nothing to show, so a request failure closes the screen.
            if (m_bIsFailed) {
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                // The reply must be an object with a "paramset" member holding "rt". A missing key
                // or bad JSON throws and lands in the catch below.
                JSONObject jobj = new JSONObject(m_strRep);
                JSONObject paramset = jobj.getJSONObject("paramset");
                String strRt = paramset.getString("rt");

                if (strRt.equals("success")) {
                    // Totals are read before the per-category values. A category whose flag is not
                    // "Y" keeps the zeros set in onPreExecute.
                    m_nTotalcnt = paramset.getInt("tordcnt");
                    m_lTotalCost = paramset.getLong("tordcost");
                    if (paramset.getString("printgb").equals("Y")) {
                        m_nPrintCartCnt = paramset.getInt("printordcnt");
                        m_lPrintCartCost = paramset.getLong("printordcost");
                    }
                    if (paramset.getString("framegb").equals("Y")) {
                        m_nFrameCartCnt = paramset.getInt("frameordcnt");
                        m_lFrameCartCost = paramset.getLong("frameordcost");
                    }
                    if (paramset.getString("shopgb").equals("Y")) {
                        m_nAccessoryCartCnt = paramset.getInt("shopordcnt");
                        m_lAccessoryCartCost = paramset.getLong("shopordcost");
                    }
                    if (paramset.getString("albumgb").equals("Y")) {
                        m_nAlbumCartCnt = paramset.getInt("albumordcnt");
                        m_lAlbumCartCost = paramset.getLong("albumordcost");
                    }
                    if (paramset.getString("calendargb").equals("Y")) {
                        m_nCalendarCartCnt = paramset.getInt("calendarordcnt");
                        m_lCalendarCartCost = paramset.getLong("calendarordcost");
                    }
                    if (paramset.getString("phonegb").equals("Y")) {
                        m_nCaseCartCnt = paramset.getInt("phoneordcnt");
                        m_lCaseCartCost = paramset.getLong("phoneordcost");
                    }
                    // Rows are drawn before the add-on request starts, so a later add-on failure
                    // cannot fire before the total view exists.
                    showInfo();

                    // 플러스상품목록을 가져온다
                    new TaskPlusList().execute();

                } else {
                    // On a non-success result, the server's own rtmsg text is shown before the
                    // screen closes.
                    String strRtMsg = paramset.getString("rtmsg");
                    Toast.makeText(CartVerifyActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
    }

    /**
     * Fetches the add-on product list with a GET whose parameters are built into the URL.
     */
    private class TaskPlusList extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        String m_strUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            m_dlgWait = new ProgressDialog(CartVerifyActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // A fresh list is created on each run, so entries from an earlier run are never mixed
            // in.
            m_lstPlus = new ArrayList<PlusInfo>();
            m_strUrl = GlobalConst.URL_PLUS_LIST;
            try {
                // Only PrivateKey is URL-encoded (as EUC-KR). If an exception occurs partway, the
                // URL keeps only the parameters appended before it.
                m_strUrl += "?versionName=" + Utils.getAppVersionName(CartVerifyActivity.this);
                m_strUrl += "&versionCode=" + String.valueOf(Utils.getAppVersionCode(CartVerifyActivity.this));
                m_strUrl += "&PrivateKey=" + URLEncoder.encode(((GlobalStat)getApplication()).getSessionKey(), "EUC-KR");
            }
            catch (Exception ex) {
                SMLog.e("DEBUG", ex);
            }

            m_bIsFailed = false;
        }

        String m_strRep;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception only sets the failure flag, and onPostExecute reports it on the UI
                // thread.
                m_strRep = Utils.getHttp_euckr(CartVerifyActivity.this, m_strUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // An add-on request failure also closes the screen, even though the order summary has
            // already been shown.
            if (m_bIsFailed) {
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                JSONObject jobj = new JSONObject(m_strRep);
                JSONObject paramset = jobj.getJSONObject("paramset");
                String strRt = paramset.getString("rt");
                // A non-success result raises no error: the list stays empty, so showPlusInfo
                // returns without showing the panel.
                if (strRt.equals("success")) {
                    JSONArray arr = paramset.getJSONArray("prdinfo");
                    for (int ii = 0; ii < arr.length(); ii++) {
                        PlusInfo pi = new PlusInfo(arr.getJSONObject(ii));
                        // Entries with a missing or mistyped field are skipped, so index 0 is
                        // always a fully parsed entry.
                        if (pi.m_bOK == false)
                            continue;
                        m_lstPlus.add(pi);
                    }
                }
                // Runs for both success and non-success results; the empty-list check inside
                // decides whether anything is shown.
                showPlusInfo();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
    }

    /**
     * One add-on product, parsed from an entry of the "prdinfo" array.
     */
    private class PlusInfo {
        /**
         * Set to true only after all six fields have parsed. The first failing getter leaves it
         * false.
         */
        public boolean m_bOK = false;
        int m_nPlusIdx;						// 인덱스
        String m_strPlusName;               // 상품명
        long m_lPlusOriginalPrice;			// 원가
        long m_lPlusCurrentPrice;			// 판매가
        String m_strPlusThumb;              // 상품섬네일
        String m_strPlusImg;                // 상품이미지

        public PlusInfo(JSONObject jobj) {
            m_bOK = false;
            try {
                m_nPlusIdx = jobj.getInt("idx");
                m_strPlusName = jobj.getString("prdname");
                // "price" is the struck-through original price, and "discount" is the selling
                // price used in the total math.
                m_lPlusOriginalPrice = jobj.getLong("price");
                m_lPlusCurrentPrice = jobj.getLong("discount");
                m_strPlusThumb = jobj.getString("listimg");
                m_strPlusImg = jobj.getString("detailimg");
                m_bOK = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Formats the price with the activity's formatter, which exists only after showInfo has
         * run.
         */
        public String getOriginalPriceString() {
            return String.format("%s원", commaFormatter.format(m_lPlusOriginalPrice));
        }
        public String getCurrentPriceString() {
            return String.format("%s원", commaFormatter.format(m_lPlusCurrentPrice));
        }
    }

    /**
     * Posts the selected add-on and its quantity to the cart endpoint, then moves on when the
     * server reports success.
     */
    private class TaskPlusToCart extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            m_dlgWait = new ProgressDialog(CartVerifyActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat app = (GlobalStat) getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(CartVerifyActivity.this)));
            // Sends the index and quantity of the add-on currently on screen, so later count
            // changes are included.
            m_paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nPlusIdx)));
            m_paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nPlusCount)));
            // OrderGB=Y is added only for direct orders; otherwise the pair is left out.
            if (m_bDirectlyOrder) {
                m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));
            }
            if (UtilsMe.getUserLoginType(CartVerifyActivity.this) == 1)
                m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(CartVerifyActivity.this)));

            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CartVerifyActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CartVerifyActivity.this))));
            }
            catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        String m_strRep;
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(CartVerifyActivity.this, GlobalConst.URL_PLUS_TO_CART, m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // As in the other tasks, a request failure closes the screen instead of allowing a
            // retry.
            if (m_bIsFailed) {
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                JSONObject jobj = new JSONObject(m_strRep);
                JSONObject paramset = jobj.getJSONObject("paramset");
                String strRt = paramset.getString("rt");

                // Only a confirmed success continues to the next screen, after a confirmation
                // toast.
                if (strRt.equals("success")) {
                    Toast.makeText(CartVerifyActivity.this, R.string.msg_plus_to_cart, Toast.LENGTH_SHORT).show();
                    goNextProcess();
                } else {
                    // A server-side refusal shows rtmsg but keeps the screen open, so the user can
                    // retry or deselect the add-on.
                    String strRtMsg = paramset.getString("rtmsg");
                    Toast.makeText(CartVerifyActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // An unparsable reply, unlike a refusal, closes the screen.
                e.printStackTrace();
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
    }
}
