/*
 * Shows the details of one past order and lets the user cancel it or open delivery tracking. The
 * order id comes from the starting intent, and PostOrderDetail posts it with the session key to
 * the order-detail URL on a background thread. On a success answer, showInfo parses the JSON into
 * an Order_Item with Product_Item rows and rebuilds the info, payment and delivery sections.
 * TaskOrderCancel reuses the cancel layout and state text views that showInfo saved, so it can
 * only run after a detail load has succeeded. TaskRefreshAfterOrder calls doGetCouponList,
 * doGetCartCount and doGetPoint in that order to refresh the cached counts after a payment or a
 * failed load.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.MainMenuActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.WebBrowseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Taken from the "key_order_id" extra; sent as OrderId by both the detail and cancel requests
     * and passed on to every product detail screen.
     */
    String m_strOrderId;
    /**
     * Built once in onCreate to cache images in memory and on disk, and passed to every
     * displayImage call in showInfo.
     */
    DisplayImageOptions options;
    Order_Item m_OrderItem;
    RelativeLayout mLayoutCancel;
    /**
     * Stays -1 when the starting intent has no "key_from_where" extra; compared with
     * WHERE_ORDER_HISTORY to hide the bottom bar and allow the back key, and with WHERE_PAY to
     * trigger the post-payment refresh.
     */
    int m_nFromWhere = -1;
    /**
     * Holds the state TextView of each product row in list order, including rows where that view
     * is hidden, so a successful cancel can relabel them all; showInfo replaces the list on each
     * load.
     */
    ArrayList<TextView>txtStateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);
        SMLog.e("DEBUG","OrderDetailActivity");

        // A missing extra leaves the id null, and the request then carries that as its OrderId.
        this.m_strOrderId = getIntent().getStringExtra("key_order_id");
        m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);

        // This must be set before initView, because initView starts the first load, which ends in
        // showInfo using these options.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();



        initView();

        // A "feedback_Finished" broadcast from elsewhere in the app makes this screen reload the
        // order so the rows show the new state; the receiver stays registered until onDestroy.
        IntentFilter filterAction = new IntentFilter();
        filterAction.addAction("com.cyrinix.lguplusprint.feedback_Finished");

        registerReceiver(myReceiver, filterAction);

    }
    /**
     * Ignores null intents and any other action; each matching broadcast starts a new
     * PostOrderDetail task, whose showInfo clears the old sections first, so reloads replace
     * content rather than append it.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;
            final String action = intent.getAction();
            if ("com.cyrinix.lguplusprint.feedback_Finished".equals(action)) {
                new PostOrderDetail().execute();
            }
        }

    };

    /**
     * Sets up the title bar and the buttons, then starts the first detail request, so the screen
     * stays empty behind the wait dialog until the answer arrives.
     */
    private void initView(){
        ((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_order_detail);

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header back button always returns RESULT_CANCELED, whichever screen opened
                // this one.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Opened from the order history list, the screen hides its bottom layout.
        if(m_nFromWhere==GlobalConst.WHERE_ORDER_HISTORY){
            findViewById(R.id.layoutBottom).setVisibility(View.GONE);
        }

        findViewById(R.id.btnGoFirst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first and then launching with CLEAR_TOP plus SINGLE_TOP returns to an
                // existing main menu instance and clears the activities above it, instead of
                // stacking a new menu over the old screens.
                OrderDetailActivity.this.finish();

                Intent intent = new Intent(OrderDetailActivity.this, MainMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // This first load runs on every onCreate; later reloads come only from the feedback
        // broadcast.
        new PostOrderDetail().execute();
    }

    /**
     * The system back key closes the screen only when it was opened from order history; from any
     * other caller it does nothing, so the user must use the header back button or the go-first
     * button.
     */
    @Override
    public void onBackPressed() {
        if(m_nFromWhere==GlobalConst.WHERE_ORDER_HISTORY){
            finish();
        }
    }

    /**
     * Pairs with the registerReceiver in onCreate, so the receiver never outlives the activity.
     */
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }


    /**
     * Rebuilds the three sections from a success answer's paramset: order info with one row per
     * product, payment info and delivery info. PostOrderDetail's catch also covers exceptions
     * thrown here, so a failure partway through is treated like an unreadable answer.
     */
    private void showInfo(JSONObject jInfo) {
        m_OrderItem = new Order_Item(jInfo);
        // Order_Item leaves m_bOk false when any order-level key is missing or has the wrong type;
        // returning before removeAllViews keeps whatever was shown before.
        if(!m_OrderItem.m_bOk){
            Toast.makeText(this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            return;
        }

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;

        DecimalFormat formater = new DecimalFormat("#,##0");

        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.InfoLayout);
        // Clearing first lets repeated loads from the feedback broadcast replace the sections
        // instead of duplicating them.
        infoLayout.removeAllViews();

        // The "#,##0" format groups thousands and keeps at least one digit, so a real price of
        // 1234567 shows as "1,234,567원" and 0 shows as "0원".
        v = vi.inflate(R.layout.item_order_detail_ordinfo, null);
        ((TextView) v.findViewById(R.id.tv_OrderID)).setText(m_strOrderId);
        ((TextView) v.findViewById(R.id.tv_OrderPrice)).setText(formater.format(m_OrderItem.m_lRealCost) + "원");

        // The list starts empty on every load, so relabels after a cancel apply only to rows of
        // the latest load.
        txtStateList=new ArrayList<>();

        LinearLayout ll = (LinearLayout) v.findViewById(R.id.layout_prdinfo);

        // Only products that parsed fully are in m_listPrdInfo, so a bad product entry drops its
        // row and keeps the rest of the order.
        for (int i = 0; i < m_OrderItem.m_listPrdInfo.size(); i++) {
            final Product_Item item = m_OrderItem.m_listPrdInfo.get(i);
            View view = vi.inflate(R.layout.item_order_detail_prdinfo, null);

            ImageView ivImg = (ImageView)view.findViewById(R.id.image_Prd);
            imageLoader.displayImage(item.m_strImageUrl, ivImg, options);
            ((TextView) view.findViewById(R.id.text_PrdName)).setText(item.m_strPrdName);

            // Picks the detail screen and its key_type from the product's group code: 100 gives
            // type 0, 200 gives type 3, 400 gives type 1, 500 gives type 4, and any other code
            // gives type 2 on the "other" screen. Every branch sends the order id, the product idx
            // and WHERE_ORDER_DETAIL.
            view.findViewById(R.id.btn_showDetail).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.m_strGroupCode.equals("100")){
                        Intent intent;
                        // Group 100 needs a category that parses as an integer. Codes 600 to 801
                        // open the pack screen; for example "650" goes to CartDetailPackActivity,
                        // while "802" or "100" go to CartDetailPrintActivity.
                        if(Integer.valueOf(item.m_strCategory).intValue()>=600 && Integer.valueOf(item.m_strCategory).intValue()<802){
                            intent = new Intent(OrderDetailActivity.this, CartDetailPackActivity.class);
                        }else{
                            intent = new Intent(OrderDetailActivity.this, CartDetailPrintActivity.class);
                        }
                        intent.putExtra("key_order_id", m_strOrderId);
                        intent.putExtra("key_type", 0);
                        intent.putExtra("key_idx", item.m_nIdx);
                        intent.putExtra("key_from_where",GlobalConst.WHERE_ORDER_DETAIL);
                        OrderDetailActivity.this.overridePendingTransition(0, 0);
                        OrderDetailActivity.this.startActivity(intent);
                    }else if(item.m_strGroupCode.equals("200")){
                        // Group 200 always uses the print detail screen but with key_type 3, which
                        // tells it apart from group 100 print items, which use 0.
                        Intent intent = new Intent(OrderDetailActivity.this, CartDetailPrintActivity.class);
                        intent.putExtra("key_order_id", m_strOrderId);
                        intent.putExtra("key_idx", item.m_nIdx);
                        intent.putExtra("key_type", 3);
                        intent.putExtra("key_from_where",GlobalConst.WHERE_ORDER_DETAIL);
                        OrderDetailActivity.this.overridePendingTransition(0, 0);
                        OrderDetailActivity.this.startActivity(intent);
                    }else if(item.m_strGroupCode.equals("400")){
                        // Group 400 items open the album detail screen with key_type 1.
                        Intent intent = new Intent(OrderDetailActivity.this, CartDetailAlbumActivity.class);
                        intent.putExtra("key_order_id", m_strOrderId);
                        intent.putExtra("key_type", 1);
                        intent.putExtra("key_idx", item.m_nIdx);
                        intent.putExtra("key_from_where",GlobalConst.WHERE_ORDER_DETAIL);
                        OrderDetailActivity.this.overridePendingTransition(0, 0);
                        OrderDetailActivity.this.startActivity(intent);
                    }else if(item.m_strGroupCode.equals("500")){
                        // Group 500 items open the calendar detail screen with key_type 4.
                        Intent intent = new Intent(OrderDetailActivity.this, CartDetailCalendarActivity.class);
                        intent.putExtra("key_order_id", m_strOrderId);
                        intent.putExtra("key_idx", item.m_nIdx);
                        intent.putExtra("key_type", 4);
                        intent.putExtra("key_from_where",GlobalConst.WHERE_ORDER_DETAIL);
                        OrderDetailActivity.this.overridePendingTransition(0, 0);
                        OrderDetailActivity.this.startActivity(intent);
                    }else {
                        // Any group code other than 100, 200, 400 and 500 falls through to the
                        // generic screen with key_type 2.
                        Intent intent = new Intent(OrderDetailActivity.this, CartDetailOtherActivity.class);
                        intent.putExtra("key_order_id", m_strOrderId);
                        intent.putExtra("key_type", 2);
                        intent.putExtra("key_idx", item.m_nIdx);
                        intent.putExtra("key_from_where",GlobalConst.WHERE_ORDER_DETAIL);
                        OrderDetailActivity.this.overridePendingTransition(0, 0);
                        OrderDetailActivity.this.startActivity(intent);
                    }
                }
            });
           // 이력이 있으면 나오고, 이력이 없으면 숨겨주고,




            if(item.m_strDeliveryUrl.equals("")){
                // With no delivery URL the row shows the product state text and no tracking
                // button.
                view.findViewById(R.id.btn_writeFeedback).setVisibility(View.GONE);
                view.findViewById(R.id.tv_state).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_state)).setText(item.m_strState);
            }else{
                // With a delivery URL the state text is hidden and the button opens the tracking
                // page. Items parsed from JSON always carry an empty review flag, never "N", so
                // here the button is always visible.
                view.findViewById(R.id.tv_state).setVisibility(View.GONE);
                if(item.m_strReviewWriteGB.equals("N")){
                    view.findViewById(R.id.btn_writeFeedback).setVisibility(View.GONE);
                }else{
                    view.findViewById(R.id.btn_writeFeedback).setVisibility(View.VISIBLE);

                }
                // The URL is copied into a final local so each row's listener keeps its own
                // product's address.
                final String url=item.m_strDeliveryUrl;
                view.findViewById(R.id.btn_writeFeedback).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoDelivery(url);
                    }
                });
            }
            ll.addView(view);
            // The state view is saved even when hidden, so the cancel task's relabel loop covers
            // every row.
            txtStateList.add((TextView) view.findViewById(R.id.tv_state));
        }
        // The cancel area appears only when the server sends "Y". Its layout is stored in
        // mLayoutCancel here, before its button can start TaskOrderCancel, whose success path
        // hides that layout.
        if(m_OrderItem.m_strCancelgb.equals("Y")){
            v.findViewById(R.id.layoutOrderCancel).setVisibility(View.VISIBLE);
            // The tag holds the first product's delivery URL, or "" for an order with no products,
            // in the same form that onClickFlow reads.
            v.findViewById(R.id.btn_ordercancel).setTag(m_OrderItem.getDeliveryUrl());

            mLayoutCancel=(RelativeLayout) v.findViewById(R.id.layoutOrderCancel);
            v.findViewById(R.id.btn_ordercancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    	new TaskOrderCancel().execute();
                }
            });
        }
        infoLayout.addView(v);


        // Payment section: order and delivery prices are formatted the same way as the total
        // above.
        v = vi.inflate(R.layout.item_order_detail_payinfo, null);
        ((TextView) v.findViewById(R.id.tv_OrderPrice)).setText(formater.format(m_OrderItem.m_lOrderCost) + "원");
        ((TextView) v.findViewById(R.id.tv_DeliveryPrice)).setText(formater.format(m_OrderItem.m_lDeliveryCost) + "원");
        // A positive coupon amount gets a leading minus, e.g. 3000 becomes "-3,000원"; zero shows
        // as "0원", and a negative amount keeps only the format's own sign.
        if(m_OrderItem.m_lCouponCost > 0) {
            ((TextView) v.findViewById(R.id.tv_CouponPrice)).setText("-" + formater.format(m_OrderItem.m_lCouponCost) + "원");
        } else {
            ((TextView) v.findViewById(R.id.tv_CouponPrice)).setText(formater.format(m_OrderItem.m_lCouponCost) + "원");
        }

        ((TextView) v.findViewById(R.id.tv_RealPrice)).setText(formater.format(m_OrderItem.m_lRealCost) + "원");
        ((TextView) v.findViewById(R.id.tv_PayMethod)).setText(m_OrderItem.m_strPayType);

        // The bank row and its divider appear only when bankgb is "Y", showing name, account
        // number and holder from getBankInfo.
        if(m_OrderItem.m_strBankGB.equals("Y")){
            // 입금은행
            v.findViewById(R.id.divider_layout4).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layoutNobank).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.tv_Bank)).setText(m_OrderItem.getBankInfo());
        }
        infoLayout.addView(v);

        // The delivery section shows the post code and address on two lines.
        v = vi.inflate(R.layout.item_order_detail_deliveryinfo, null);
        ((TextView) v.findViewById(R.id.tv_ReciverName)).setText(m_OrderItem.m_strReceiverName);
        ((TextView) v.findViewById(R.id.tv_ReceiverAddr)).setText(m_OrderItem.m_strReceiverPost + "\n" + m_OrderItem.m_strReceiverAddr);
        // An 11-character mobile such as "01012345678" becomes "010-1234-5678". A shorter string
        // makes substring throw, and the catch shows it unchanged; characters past the eleventh
        // are dropped.
        String tmp = m_OrderItem.m_strReceiverMobile;
        try{
            ((TextView) v.findViewById(R.id.tv_ReceiverMobile)).setText(tmp.substring(0, 3) + "-" + tmp.substring(3, 7) + "-" + tmp.substring(7,11));
        }catch(Exception e){
            ((TextView) v.findViewById(R.id.tv_ReceiverMobile)).setText(m_OrderItem.m_strReceiverMobile);
        }
        tmp = m_OrderItem.m_strReceiverPhone;
        // The landline row is always hidden, so the recphone value is read but never shown.
        v.findViewById(R.id.linearLayout17).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.tv_Memo)).setText(m_OrderItem.m_strMemo);
        infoLayout.addView(v);

    }

    /**
     * Opens the in-app web view on the given URL with a fixed title; used by each product row's
     * tracking button.
     */
    private void gotoDelivery(String url){
        Intent intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("Link_Url", url);
        intent.putExtra("Title", "배송조회");
        startActivity(intent);

    }

    /**
     * Mirrors the header back button: RESULT_CANCELED, then finish.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imgBtnBack){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Order-level data parsed from the paramset object. m_bOk turns true only if every key below
     * and the product array were read, so showInfo can reject the whole object in one check.
     */
    private class Order_Item{
        /**
         * Set last in the constructor; an exception on any earlier key leaves it false and the
         * remaining fields at their defaults or null.
         */
        public boolean m_bOk = false;
        public int m_nOrderCount;
        public long m_lOrderCost;
        public long m_lCouponCost;
        public long m_lDeliveryCost;
        public long m_lUsePoint;
        public long m_lRealCost;

        public String m_strDelivery;
        public String m_strPayType;
        public String m_strOrderName;
        public String m_strOrderMobile;
        public String m_strReceiverName;
        public String m_strReceiverMobile;
        public String m_strReceiverPhone;
        public String m_strReceiverPost;
        public String m_strReceiverAddr;
        public String m_strCancelgb;

        public String m_strReceiverAddrDetail;
        public String m_strMemo;
        public String m_strBankGB = "";
        public String m_strBankName = "";
        public String m_strAccountNumber = "";
        public String m_strAccountHolder = "";
        public String m_lAmount = "";

        /**
         * Holds only the products whose own parsing succeeded; it stays null when parsing failed
         * before this list was built.
         */
        public ArrayList<Product_Item> m_listPrdInfo;

        /**
         * Uses the strict getInt, getLong and getString calls, so any missing key or wrong type
         * throws JSONException, and the catch logs it and leaves m_bOk false.
         */
        public Order_Item(JSONObject jInfo) {
            try{

                m_nOrderCount = jInfo.getInt("ordcnt");
                m_lOrderCost = jInfo.getLong("ordprice");
                m_lCouponCost = jInfo.getLong("couponprice");
                m_lDeliveryCost = jInfo.getLong("deliveryprice");
                m_lUsePoint = jInfo.getLong("usesavedmoney");
                m_lRealCost = jInfo.getLong("realprice");

                m_strDelivery = jInfo.getString("deliverygb");
                m_strPayType = jInfo.getString("paytype");
                m_strOrderName = jInfo.getString("ordname");
                m_strOrderMobile = jInfo.getString("ordmobile");
                m_strReceiverName = jInfo.getString("recname");
                m_strReceiverMobile = jInfo.getString("recmobile");
                m_strReceiverPhone = jInfo.getString("recphone");
                m_strReceiverPost = jInfo.getString("recpost");
                m_strReceiverAddr = jInfo.getString("recaddr");
                m_strCancelgb=jInfo.getString("cancelgb");

                m_strReceiverAddrDetail = "";
                m_strMemo = jInfo.getString("recmemo");

                m_strBankGB = jInfo.getString("bankgb");
                m_strBankName = jInfo.getString("bankname");
                m_strAccountNumber = jInfo.getString("accountnumber");
                m_strAccountHolder = jInfo.getString("accountholder");
                m_lAmount = jInfo.getString("amount");

                // An empty "prdinfo" array still yields m_bOk true with an empty list; showInfo
                // then shows no product rows, and the first-product getters return "".
                m_listPrdInfo = new ArrayList<OrderDetailActivity.Product_Item>();

                JSONArray arr = jInfo.getJSONArray("prdinfo");
                for(int i=0;i<arr.length();i++){
                    JSONObject jObj = arr.getJSONObject(i);

                    Product_Item item = new Product_Item(jObj);
                    // A failed product entry is dropped rather than failing the whole order.
                    if(item.m_bOk){
                        m_listPrdInfo.add(item);
                    }
                }
                m_bOk = true;
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Joins the category names with newlines, e.g. two products with names A and B give
         * "A\nB"; an empty list gives "".
         */
        public String getProductName() {
            String strProduct = "";
            for (int i=0; i<m_listPrdInfo.size(); i++) {
                if (i != 0) {
                    strProduct += "\n";
                }
                strProduct += m_listPrdInfo.get(i).m_strCategoryName;
            }
            return strProduct;
        }

        /**
         * Joins bank name, account number and holder with five and then three spaces, as one line
         * for the bank TextView.
         */
        public String getBankInfo(){
            return m_strBankName+"     "+m_strAccountNumber+"   "+m_strAccountHolder;
        }

        /**
         * Returns the first product's state, or "" when there are no products; the same rule holds
         * for the invoice, delivery URL and image getters below.
         */
        public String getState() {
            if (m_listPrdInfo.size()==0) return "";
            return m_listPrdInfo.get(0).m_strState;
        }

        public String getInvoice() {
            if (m_listPrdInfo.size()==0) return "";
            return m_listPrdInfo.get(0).m_strInvoice;
        }

        /**
         * Provides the tag for the cancel button in showInfo.
         */
        public String getDeliveryUrl() {
            if (m_listPrdInfo.size()==0) return "";
            return m_listPrdInfo.get(0).m_strDeliveryUrl;
        }

        public String getImageUrl() {
            if (m_listPrdInfo.size()==0) return "";
            return m_listPrdInfo.get(0).m_strImageUrl;
        }
    }

    /**
     * Set when the activity object is created, before onCreate, so showInfo can always use the
     * shared loader instance.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Loads the order detail: onPreExecute shows a non-cancelable wait dialog and builds the form,
     * doInBackground posts it, and onPostExecute parses and displays the answer on the UI thread.
     */
    private class PostOrderDetail extends AsyncTask<Void,Void,Void>{
        List<NameValuePair> paramList;
        ProgressDialog m_dlgWait = null;

        String m_strRep = "";
        /**
         * Set only when the HTTP call throws; reset in onPreExecute, read in onPostExecute.
         */
        boolean m_bIsFailProc = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait!=null) m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(OrderDetailActivity.this, 3);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            GlobalStat gStat = (GlobalStat)getApplication();
            paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("OrderId", m_strOrderId));
            paramList.add(new BasicNameValuePair("PrivateKey", gStat.getSessionKey()));
            // UserId is added only for login type 1; other login types send only the order id,
            // session key and version fields.
            if(UtilsMe.getUserLoginType(OrderDetailActivity.this)==1){
                paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(OrderDetailActivity.this)));
            }else if(UtilsMe.getUserLoginType(OrderDetailActivity.this)!=1) {

            }
            // A failure to read the version leaves those two fields out but still sends the
            // request.
            try {
                paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(OrderDetailActivity.this)));
                paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(OrderDetailActivity.this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            m_bIsFailProc = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // The answer is kept as a raw string and parsed only in onPostExecute on the UI
                // thread.
                m_strRep = Utils.postHttpSSL_euckr(OrderDetailActivity.this,GlobalConst.URL_ORDER_DETAIL, paramList); //주문상세내역
            }catch(Exception e){
                Log.e("error", String.valueOf(e.getLocalizedMessage()));
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(m_dlgWait!=null) m_dlgWait.dismiss();
            m_dlgWait = null;

            // A network failure shows the request error and leaves the screen as it was.
            if(m_bIsFailProc){
                Toast.makeText(OrderDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            DecimalFormat formatter = new DecimalFormat("#,##0");
            try{
                JSONObject jObj = new JSONObject(m_strRep);
                JSONObject jInfo =  jObj.getJSONObject("paramset");

                // Only an rt of "success" builds the screen; any other rt shows the server's rtmsg
                // text.
                if(jInfo.getString("rt").equals("success")){

                    showInfo(jInfo);
                    // 쿠폰, 장바구니, 포인트 정보 갱신
                    if(m_nFromWhere == GlobalConst.WHERE_PAY && (UtilsMe.getUserLoginType(OrderDetailActivity.this)==1)) {
                        // After a payment by a type 1 user, the coupon, cart and point caches are
                        // refreshed, and the screen stays open because bFinish is false.
                        new TaskRefreshAfterOrder(false).execute();
                    }

                }else {
                    // A non-success answer without "rtmsg" throws here and takes the catch path
                    // below, which closes the screen.
                    String strErrMsg = jInfo.getString("rtmsg");
                    Toast.makeText(OrderDetailActivity.this, strErrMsg, Toast.LENGTH_SHORT).show();
                }

            }catch(Exception e){
                SMLog.e("DEBUG", e);
                e.printStackTrace();

                // An unreadable answer, or an exception from showInfo, shows the response error,
                // refreshes the cached counts and then finishes the activity through bFinish true.
                Toast.makeText(OrderDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                // 정보 갱신 후 화면 종료
                new TaskRefreshAfterOrder(true).execute();

            }
        }

    }//end of task

    /**
     * One product of the order, parsed from a "prdinfo" entry, and Parcelable so it can travel
     * inside an Intent or Bundle.
     */
    public static class Product_Item  implements Parcelable{
        public int m_nIdx=0;
        public String m_strGroupCode="";
        public String m_strCategory="";
        public String m_strGroupName="";
        public String m_strCategoryName="";
        public String m_strPrdName="";
        public String m_strOption="";
        public long m_lOrderCost=0;
        public int m_nOrderCount=0;
        public long m_lOrderPrice=0;
        public long m_lAddPage=0;
        public long m_lAddPrice=0;
        public String m_strImageUrl="";
        public String m_strState="";
        public String m_strExpressName="";
        public String m_strInvoice="";
        public String m_strDeliveryUrl="";
        public String m_strDeliveryDate="";
        public String m_strReviewWriteGB="";
        /**
         * Not written to the parcel, so items rebuilt by CREATOR always have m_bOk false.
         */
        public boolean m_bOk=false;

        /**
         * Used by CREATOR, which fills every parceled field itself.
         */
        public Product_Item(){

        }

        /**
         * Like Order_Item, any missing key or wrong type stops parsing, logs it and leaves m_bOk
         * false, so the caller drops this product.
         */
        public Product_Item(JSONObject jInfo){
            try{
                m_nIdx = jInfo.getInt("idx");
                m_strGroupCode = jInfo.getString("groupcode");
                m_strCategory = jInfo.getString("category");
                m_strGroupName = jInfo.getString("groupnm");
                m_strCategoryName = jInfo.getString("categorynm");
                m_strPrdName = jInfo.getString("prdnm");
                m_strOption = jInfo.getString("option");
                m_lOrderCost = jInfo.getLong("ordcost");
                m_nOrderCount = jInfo.getInt("ordcnt");
                m_lOrderPrice = jInfo.getLong("ordprice");
                // Add page and add price are not read from the JSON and stay 0.
                m_lAddPage = 0;
                m_lAddPrice = 0;
                m_strImageUrl = jInfo.getString("img");
                m_strState = jInfo.getString("state");
                m_strExpressName=jInfo.getString("expressnm");
                m_strInvoice=jInfo.getString("invoice");
                m_strDeliveryUrl=jInfo.getString("deliveryurl");
                m_strDeliveryDate=jInfo.getString("deliverydate");
                // The review flag is never read from the JSON, so parsed items always hold "".
                m_strReviewWriteGB="";
                // Reached only after every key above was read.
                m_bOk=true;

            }catch(Exception e){
                SMLog.e("DEBUG", e);
                e.printStackTrace();
            }
        }

        /**
         * Writes the fields in a fixed order that createFromParcel must read back exactly; adding
         * or moving a field means changing both methods the same way.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(m_nIdx);
            dest.writeString(m_strGroupCode);
            dest.writeString(m_strCategory);
            dest.writeString(m_strGroupName);
            dest.writeString(m_strCategoryName);
            dest.writeString(m_strPrdName);
            dest.writeString(m_strOption);
            dest.writeLong(m_lOrderCost);
            dest.writeInt(m_nOrderCount);
            dest.writeLong(m_lOrderPrice);
            dest.writeLong(m_lAddPage);
            dest.writeLong(m_lAddPrice);
            dest.writeString(m_strImageUrl);
            dest.writeString(m_strState);
            dest.writeString(m_strExpressName);
            dest.writeString(m_strInvoice);
            dest.writeString(m_strDeliveryUrl);
            dest.writeString(m_strDeliveryDate);
            dest.writeString(m_strReviewWriteGB);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds a product by reading the fields in the same order writeToParcel wrote them; any
         * mismatch would shift every later value.
         */
        public static final Creator<Product_Item> CREATOR = new Creator<Product_Item>() {
            @Override
            public Product_Item[] newArray(int size) {
                return new Product_Item[size];
            }
            @Override
            public Product_Item createFromParcel(Parcel source) {
                // Uses the empty constructor, so m_bOk stays false on the copy.
                Product_Item item = new Product_Item();
                item.m_nIdx = source.readInt();
                item.m_strGroupCode = source.readString();
                item.m_strCategory = source.readString();
                item.m_strGroupName = source.readString();
                item.m_strCategoryName = source.readString();
                item.m_strPrdName = source.readString();
                item.m_strOption = source.readString();
                item.m_lOrderCost = source.readLong();
                item.m_nOrderCount = source.readInt();
                item.m_lOrderPrice = source.readLong();
                item.m_lAddPage = source.readLong();
                item.m_lAddPrice = source.readLong();
                item.m_strImageUrl = source.readString();
                item.m_strState = source.readString();
                item.m_strExpressName=source.readString();
                item.m_strInvoice=source.readString();
                item.m_strDeliveryUrl=source.readString();
                item.m_strDeliveryDate=source.readString();
                item.m_strReviewWriteGB=source.readString();
                return item;
            }
        };
    }
    /**
     * Opens delivery tracking from a view whose tag is a URL string, like the tag showInfo puts on
     * the cancel button. A null or empty tag shows a toast instead. A tag that is not a String
     * throws ClassCastException, and the empty catch swallows it, so the click does nothing.
     */
    View.OnClickListener onClickFlow=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                String str=(String)view.getTag();
                if(str!=null&&!str.equals("")){
                    Intent intent = new Intent(OrderDetailActivity.this, WebBrowseActivity.class);
                    intent.putExtra("Link_Url", str);
                    intent.putExtra("Title", "배송조회");
                    startActivity(intent);
                }else{
                    Toast.makeText(OrderDetailActivity.this,"송장번호 입력전 입니다",Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){

            }
        }
    };

    /**
     * Starts a new cancel task on each click, the same as the handler that showInfo attaches to
     * the cancel button.
     */
    View.OnClickListener onClickOrderCancel=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            		TaskOrderCancel tTaskOrderCancel = new TaskOrderCancel();
			tTaskOrderCancel.execute();
        }
    };

    /**
     * Sends the cancel request for m_strOrderId with the same form as PostOrderDetail. It relies
     * on showInfo having set mLayoutCancel and txtStateList, which is the case whenever it is
     * started from the cancel button.
     */
    private class TaskOrderCancel extends AsyncTask<Void,Void,Void> {
        List<NameValuePair> paramList;
        ProgressDialog m_dlgWait = null;
        String m_strRep = "";
        boolean m_bIsFailProc = false;

        public RelativeLayout layout;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait!=null) m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(OrderDetailActivity.this, 3);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            GlobalStat gStat = (GlobalStat)getApplication();
            paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("OrderId", m_strOrderId));
            paramList.add(new BasicNameValuePair("PrivateKey", gStat.getSessionKey()));
            if(UtilsMe.getUserLoginType(OrderDetailActivity.this)==1){
                paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(OrderDetailActivity.this)));
            }
            try {
                paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(OrderDetailActivity.this)));
                paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(OrderDetailActivity.this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);

            }
        // Resetting the flag here means only an exception from this run's HTTP call marks it
        // failed.
        m_bIsFailProc = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
            	// Posts on the background thread; any exception sets the fail flag instead of
            	// reaching onPostExecute.
            	m_strRep = Utils.postHttpSSL_euckr(OrderDetailActivity.this,
						GlobalConst.URL_ORDER_CANCEL, paramList);
            }catch(Exception e){
                Log.e("error", String.valueOf(e.getLocalizedMessage()));
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(m_dlgWait!=null) m_dlgWait.dismiss();
            m_dlgWait = null;

            // A failed request or a non-success answer (its rtmsg shown) leaves the order as it is.
            // On success the cancel layout is hidden and every product state row shows the
            // cancelled label.
            if(m_bIsFailProc){
                Toast.makeText(OrderDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            try{
                JSONObject jInfo = new JSONObject(m_strRep).getJSONObject("paramset");
                if(!jInfo.getString("rt").equals("success")){
                    Toast.makeText(OrderDetailActivity.this, jInfo.getString("rtmsg"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }catch(Exception e){
                SMLog.e("DEBUG", e);
                Toast.makeText(OrderDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                return;
            }
            // Hiding the cancel area prevents a second cancel from this screen. The order is not
            // reloaded, so the other fields keep their old values.
            mLayoutCancel.setVisibility(View.GONE);
            // Every saved state view gets the cancel label; rows whose state view was hidden
            // because they have a delivery URL stay hidden.
            for(int i=0;i<txtStateList.size();i++) {
                txtStateList.get(i).setText(R.string.btn_order_cancel);
            }
            Toast.makeText(OrderDetailActivity.this, R.string.order_cancel_msg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the cached coupon count, cart and notice counts and points behind a wait dialog,
     * then optionally closes the screen. Started after a payment with bFinish false, or after an
     * unreadable detail answer with bFinish true.
     */
    private class TaskRefreshAfterOrder extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> paramList;
        ProgressDialog m_dlgWait = null;
        String m_strRep = "";
        boolean m_bIsFailProc = false;
        /**
         * When true, onPostExecute finishes the activity once the refresh is done, whether or not
         * it succeeded.
         */
        boolean m_bFinish = false;

        /**
         * The flag is fixed at construction, since AsyncTask.execute takes no arguments here.
         */
        TaskRefreshAfterOrder(boolean bFinish) {
            this.m_bFinish = bFinish;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait!=null) m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(OrderDetailActivity.this, 3);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The three calls run one after another on this background thread. Each one catches
            // its own exceptions, so a failure in one does not stop the next.
            try{
                // 쿠폰 정보
                doGetCouponList();
                // 장바구니 정보
                doGetCartCount();
                // 포인트 정보
                doGetPoint();
            }catch(Exception e){
                e.printStackTrace();

                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(m_dlgWait!=null) m_dlgWait.dismiss();
            m_dlgWait = null;
            if(m_bIsFailProc){
                Toast.makeText(OrderDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
            }
            // The activity closes only after the wait dialog is dismissed and any error toast has
            // been shown.
            if(m_bFinish) {
                OrderDetailActivity.this.finish();
            }

        }
    }

    /**
     * Fetches the coupon list for the logged-in user id and stores only its coupon count. It makes
     * a blocking HTTP call, so it must run off the UI thread, as TaskRefreshAfterOrder does.
     */
    public void doGetCouponList() {
        try{
            List<NameValuePair> paramList;
            GlobalStat gStat = (GlobalStat)getApplication();

            paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", gStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
            try {
                paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(this)));
                paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            // Unlike the order requests, this always sends UserId, whatever the login type.
            String strRep = Utils.postHttpSSL_euckr(this, GlobalConst.URL_COUPON_LIST, paramList);
            try{
                JSONObject jObj = new JSONObject(strRep);
                JSONObject jInfo =  jObj.getJSONObject("paramset");
                if(jInfo.getString("rt").equals("success")){
                    // Only the count is kept from a success answer; a missing "couponcnt" throws
                    // into the inner catch and leaves the stored count unchanged.
                    UtilsMe.setCouponCount(jInfo.getInt("couponcnt"));
                }else {
                    Toast.makeText(this, jInfo.getString("rtmsg"), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the cart and notice counts and stores both; it makes a blocking call like
     * doGetCouponList.
     */
    public void doGetCartCount() {
        try{
            List<NameValuePair> paramList;
            GlobalStat gStat = (GlobalStat)getApplication();

            paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", gStat.getSessionKey()));
            // Users who are not login type 1 send an empty UserId, so the count is asked for
            // without a user id.
            if(UtilsMe.getUserLoginType(this)==1){
                paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));
            }else{
                paramList.add(new BasicNameValuePair("UserId", ""));
            }

            try {
                paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(this)));
                paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            // Both counts are stored only after a success answer; if "cartcnt" is missing, neither
            // count changes.
            String strRep = Utils.postHttpSSL_euckr(this, GlobalConst.URL_CART_COUNT, paramList);
            try{
                JSONObject jObj = new JSONObject(strRep);
                JSONObject jInfo =  jObj.getJSONObject("paramset");
                if(jInfo.getString("rt").equals("success")){
                    // The notice count is written after the cart count, so a missing "noticecnt"
                    // updates the cart count but not the notice count.
                    UtilsMe.setNewCartCount(jInfo.getInt("cartcnt"));
                    UtilsMe.setNoticeCount(jInfo.getInt("noticecnt"));

                }else {
                    Toast.makeText(this,jInfo.getString("rtmsg"),Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the member info for the user id and keeps only its point value; it makes a blocking
     * call like the other two refresh methods.
     */
    public void doGetPoint() {
        try {
            List<NameValuePair> paramList;
            GlobalStat gStat = (GlobalStat)getApplication();

            paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", gStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
            try {
                paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(this)));
                paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }
            // Uses the member info URL; the point is the only field read from the answer.
            String strRep = Utils.postHttpSSL_euckr(this, GlobalConst.URL_MEMBERINFO, paramList);
            try {
                JSONObject jObj = new JSONObject(strRep);
                JSONObject jInfo = jObj.getJSONObject("paramset");
                if (jInfo.getString("rt").equals("success")) {
                    // The point is stored as the string the server sent, not parsed as a number,
                    // so no number format is checked here.
                    UtilsMe.setUserPoint(this, jInfo.getString("point"));
                } else {
                    Toast.makeText(this, jInfo.getString("rtmsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    }
