/*
 * Shows the priced rows of a print order, fetched from a server, and lets the user either put the
 * order in the cart or order it straight away. onCreate reads the intent extras into fields and
 * starts TaskGetDisprice. That task picks an endpoint from m_nFromWhere, parses the reply into
 * m_vtPrintInfos and the running totals, and installs ItemAdapter to list them. The save button
 * runs TaskPrintToCart with m_bDirectlyOrder false, which opens the cart list on success. The
 * order button sets it true, so a successful TaskPrintToCart chains into TaskCartToOrderDirectly,
 * which opens the delivery-info screen with the new order number. A receiver registered in
 * onCreate and removed in onDestroy finishes this screen once the direct order is verified.
 */
package com.cyrinix.lguplusprint.print.print;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.info.CartListNewActivity;
import com.cyrinix.lguplusprint.info.InputCarryInfoActivity;
import com.cyrinix.lguplusprint.ui.LoginDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the cart state shared by the three AsyncTasks and the adapter; all of them run their
 * result handling on the main thread, so the fields below need no locking.
 */
public class PrintCartActivity extends BaseActivity {

    /**
     * Shared loader instance used by ItemAdapter to fetch each row's thumbnail from its URL.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    String m_strCartNo;
    /**
     * Chooses the endpoint in both tasks and, in TaskGetDisprice, which parsing branch applies;
     * the -1 is always replaced in onCreate.
     */
    int m_nFromWhere = -1;
    /**
     * One element per item row; the adapter adds one extra totals row after them.
     */
    Vector<InfoPrint> m_vtPrintInfos;

    int m_nTidx;
    /**
     * Running totals shown in the totals row; each parsing branch adds to them or overwrites them
     * as its own comments describe.
     */
    int m_nTotalPrintCnt = 0;
    long m_lTotalPrintPrice = 0;
    /**
     * Filled from the reply of TaskGetDisprice; the pack branch uses m_lPrintDisPrice as the price
     * of its single row.
     */
    boolean m_bDiscountGB = false;
    int m_nPrintCnt = 0;
    long m_lPrintPrice = 0;
    long m_lPrintDisPrice = 0;
    int m_nSizeId = 0;

    /**
     * Sent as the Cidx parameter only for WHERE_CALENDAR.
     */
    int m_nCidx = 0;

    public static String LAST_REP;

    String m_strDestFolderId = "";
    DisplayImageOptions options;

    /**
     * Wait dialog of TaskPrintToCart; TaskGetDisprice keeps its own dialog in a field of the same
     * name, so it never touches this one.
     */
    ProgressDialog m_dlgWait = null;
    LoginDialog loginDialog = null;
    ImageView m_imgCheckUploadUbox;
    /**
     * Toggle state for the upload checkbox image; only the tap handler and showUploadUboxCheck
     * read or write it.
     */
    boolean m_bCheckedUploadUbox;
    /**
     * Read by TaskPrintToCart on success: true chains into the direct order, false goes to the
     * cart list.
     */
    boolean m_bDirectlyOrder = false;

    /**
     * Type code from the intent, mapped by GetStringIDType to the letter sent as the Opt
     * parameter.
     */
    int m_nType;
    String m_strType;

    /**
     * Maps type codes 0 to 3 to the letters I, H, P and N; for example m_nType 2 gives "P". Any
     * other code leaves m_strType unchanged, which is null on a new activity.
     */
    private void GetStringIDType() {
        switch (m_nType) {
            case 0:
                m_strType = "I";
                break;
            case 1:
                m_strType = "H";
                break;
            case 2:
                m_strType = "P";
                break;
            case 3:
                m_strType = "N";
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_cart);
        SMLog.e("DEBUG", "PrintCartActivity");

        // A missing cart number stays null and is sent as the CartNo value as is.
        m_strCartNo = getIntent().getStringExtra("key_cart_no");
        // A Tidx of 0 means no index: TaskGetDisprice then omits the parameter and TaskPrintToCart
        // sends it empty.
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nCidx = getIntent().getIntExtra("key_cidx", -1);
        // With no key_from_where the value is WHERE_PRINT_SIZE. That matches no case in either URL switch, so the
        // default PrintUploadEnd and PrintToCart endpoints are used.
        m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
        // With no extra the type is 0, which maps to "I".
        m_nType = getIntent().getIntExtra("key_print_id_type", 0);
        Log.d("Opt", m_nType + " type");

        // Created before the task starts so its result handler has a list to append to.
        m_vtPrintInfos = new Vector<InfoPrint>();

        // Must run before TaskPrintToCart builds its parameters, since Opt reads m_strType.
        GetStringIDType();

        // Thumbnails are cached in memory and on disk, so recycled rows can redisplay them without
        // a new download.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // Buttons are wired before the fetch starts; the list gets its adapter only when the fetch
        // succeeds.
        initView();

        // Loading starts at once; the list stays without an adapter until the reply is parsed.
        new TaskGetDisprice().execute();

        // 주문이 완료되었을때
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyrinix.lguplusprint.directOrder_Verify_Finish");

        // Registered for the life of the activity and removed in onDestroy.
        this.registerReceiver(myReceiver, filter);

        // Passes this screen's name to BaseActivity's setGoogleAnalytics.
        setGoogleAnalytics("사진인화 주문하기");

    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_order);

        // The row holding the upload checkbox is hidden, though the checkbox below is still wired.
        findViewById(R.id.layoutBottomToUbox).setVisibility(View.GONE);
        m_imgCheckUploadUbox = (ImageView) findViewById(R.id.imgChkUploadUbox);
        m_imgCheckUploadUbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the flag and redraws the checkbox image to match.
                m_bCheckedUploadUbox = !m_bCheckedUploadUbox;
                showUploadUboxCheck();
            }
        });
        // Starts unchecked, and the image is drawn once so it agrees with the flag.
        m_bCheckedUploadUbox = false;
        showUploadUboxCheck();

        findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Plain save: a successful request leads to the cart list instead of ordering.
                m_bDirectlyOrder = false;
                procMain();
            }
        });
        findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
        findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);

        findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login type 1 orders at once; any other type must pass through LoginDialog first.
                int user_type = UtilsMe.getUserLoginType(PrintCartActivity.this);
                if (user_type == 1) {
                    saveToCart();
                } else {
                    // The dialog is created once and reused; the dismiss listener is set again on
                    // every tap.
                    if (loginDialog == null)
                        loginDialog = new LoginDialog(PrintCartActivity.this);
                    loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LoginDialog dlg = (LoginDialog) dialog;
                            // Only a dismiss type of 4 continues to the order; any other way of
                            // closing the dialog does nothing.
                            if (dlg.DISMISS_TYPE == 4) {
                                saveToCart();
                            }
                        }
                    });
                    loginDialog.show();
                }
            }
        });

    }

    /**
     * Despite its name this starts the direct-order path: the flag is set before the request so
     * its result handler chains into TaskCartToOrderDirectly.
     */
    private void saveToCart() {
        m_bDirectlyOrder = true;
        procMain();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with request codes 5, 1 or 3 and RESULT_OK restart the direct order; anything
        // else, including a cancelled result, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    saveToCart();
                    break;
                case 1:
                    saveToCart();
                    break;

                case 3:
                    saveToCart();
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call starts a new request; the non-cancelable wait dialog covers the screen while it
     * runs.
     */
    private void procMain() {
        new TaskPrintToCart().execute();
    }

    /**
     * Returns false only when parsing throws; an rt other than "success" still returns true with
     * nothing added. Rows appended before an exception stay in the list and in the totals.
     */
    private boolean parseCartInfoString(String strCartInfo) {
        boolean bRet = false;

        try {
            JSONObject joAll = new JSONObject(strCartInfo);
            JSONObject jsonOut = joAll.getJSONObject("paramset");

            String strErrCode = jsonOut.getString("rt");
            if (strErrCode.equals("success")) {
                JSONArray jsonArray = jsonOut.getJSONArray("printinfo");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    InfoPrint printInfo = new InfoPrint(jsonObject);
                    // Rows that failed to parse are skipped, so they add nothing to the totals.
                    if (printInfo.m_bOk) {
                        m_vtPrintInfos.add(printInfo);

                        // For example rows with counts 10 and 2 and sums 3000 and 1000 leave
                        // totals of 12 and 4000.
                        m_nTotalPrintCnt += printInfo.m_nPrintCount;
                        m_lTotalPrintPrice += printInfo.m_lPriceSum;
                    }
                }
            }

            bRet = true;

        } catch (Exception ex) {
            ex.printStackTrace();
            bRet = false;
        }

        return bRet;
    }

    @Override
    public void onBackPressed() {

        // The dialog asks whether to cancel the photo print and cannot be dismissed by tapping
        // outside; only the positive button closes the screen.
        AlertDialog.Builder alert = new AlertDialog.Builder(PrintCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setMessage("사진인화를 취소하시겠습니까?")
                .setCancelable(false)
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alert.create().show();
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txtSize;
        TextView txtPrintCnt;
        TextView txtPrintMoney;
        TextView txtPrintMoneyUnit;
        TextView txtTotal;
        ImageView imgPhoto;
        ImageView imgLine;
        ImageView imgDivider1, imgDivider2;
        LinearLayout layoutCartRow;
        LinearLayout layoutPhotoWrapper;
    }

    /**
     * Renders the item rows and a final totals row from the activity's fields; it reads them at
     * draw time, so it must be installed after parsing finishes.
     */
    class ItemAdapter extends BaseAdapter {
        /**
         * Groups thousands with commas, for example 12500 shows as "12,500".
         */
        DecimalFormat commaFormatter = new DecimalFormat("#,##0");

        GlobalStat globalStat = null;

        ItemAdapter() {
            globalStat = (GlobalStat) getApplication();
        }

        @Override
        public int getCount() {
            // With no rows the count is 1, so only the totals row is shown.
            return m_vtPrintInfos.size() + 1; // 마지막 행은 합계
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the data is read by index in getView instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;

            // A new view is inflated only when there is none to recycle; otherwise the cached
            // holder is reused.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_print_cart, parent, false);
                holder = new ViewHolder();

                holder.txtSize = (TextView) view.findViewById(R.id.txtSize);
                holder.txtPrintCnt = (TextView) view.findViewById(R.id.txtPrintCount);
                holder.txtPrintMoney = (TextView) view.findViewById(R.id.txtPrintMoney);
                holder.txtPrintMoneyUnit = (TextView) view.findViewById(R.id.txtPrintMoneyUnit);
                holder.txtTotal = (TextView) view.findViewById(R.id.txtTotal);
                holder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
                holder.imgLine = (ImageView) view.findViewById(R.id.imgLine);
                holder.imgDivider1 = (ImageView) view.findViewById(R.id.imgDivider1);
                holder.imgDivider2 = (ImageView) view.findViewById(R.id.imgDivider2);
                holder.layoutCartRow = (LinearLayout) view.findViewById(R.id.layoutCartRow);
                holder.layoutPhotoWrapper = (LinearLayout) view.findViewById(R.id.layoutPhotoWrapper);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                // The last position is the totals row, drawn from m_nTotalPrintCnt and
                // m_lTotalPrintPrice.
                if (position == getCount() - 1) {
                    // Each style, size, visibility and text set here is set again in the item
                    // branch, because a recycled view may have been either kind of row.
                    holder.txtPrintCnt.setTextAppearance(PrintCartActivity.this, R.style.OrderCartStatisticsText);
                    holder.txtPrintMoney.setTextAppearance(PrintCartActivity.this, R.style.OrderCartText_orange);

                    holder.layoutCartRow.setBackgroundColor(0xFFF7F7F7);
                    holder.layoutCartRow.setPadding(0, 10, 0, 10);

                    holder.txtPrintCnt.setTextSize(14);
                    holder.txtPrintMoney.setTextSize(14);

                    holder.txtSize.setText("");
                    holder.txtPrintCnt.setText(commaFormatter.format(m_nTotalPrintCnt));
                    holder.txtPrintMoneyUnit.setText("");
                    holder.txtPrintMoney.setText(commaFormatter.format(m_lTotalPrintPrice));

                    holder.txtTotal.setVisibility(View.VISIBLE);
                    holder.layoutPhotoWrapper.setVisibility(View.GONE);
                    // Clears the bitmap so a recycled item view does not show an old photo in the
                    // totals row.
                    holder.imgPhoto.setImageBitmap(null);

                    holder.imgLine.setVisibility(View.GONE);
                    holder.imgDivider1.setVisibility(View.VISIBLE);
                    holder.imgDivider2.setVisibility(View.VISIBLE);
                } else {
                    // Item positions run from 0 to size - 1, matching the vector's indexes.
                    final InfoPrint printInfo = m_vtPrintInfos.elementAt(position);

                    holder.txtPrintCnt.setTextAppearance(PrintCartActivity.this, R.style.OrderCartText_gray);
                    holder.txtPrintMoney.setTextAppearance(PrintCartActivity.this, R.style.OrderCartStatisticsText);

                    holder.layoutCartRow.setBackgroundColor(Color.WHITE);
                    holder.layoutCartRow.setPadding(0, 0, 0, 0);

                    holder.txtSize.setTextSize(14);
                    holder.txtPrintCnt.setTextSize(14);
                    holder.txtPrintMoneyUnit.setTextSize(14);
                    holder.txtPrintMoney.setTextSize(14);

                    holder.txtSize.setText(printInfo.m_strSize);
                    holder.txtPrintCnt.setText(String.valueOf(printInfo.m_nPrintCount));
                    // The middle column shows the unit price and the right column the row sum, for
                    // example 500 and 1,500 for three prints.
                    holder.txtPrintMoneyUnit.setText(commaFormatter.format(printInfo.m_lPriceUnit));
                    holder.txtPrintMoney.setText(commaFormatter.format(printInfo.m_lPriceSum));

                    holder.txtTotal.setVisibility(View.GONE);
                    holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);
                    // Loads the thumbnail in the background; a recycled view is rebound to the new
                    // URL.
                    imageLoader.displayImage(printInfo.m_strImgUrl,
                            holder.imgPhoto, options);

                    holder.imgLine.setVisibility(View.VISIBLE);
                    holder.imgDivider1.setVisibility(View.GONE);
                    holder.imgDivider2.setVisibility(View.GONE);
                    // The item row just above the totals hides its bottom line, since the totals
                    // row draws its own dividers.
                    if (position == getCount() - 2) {
                        holder.imgLine.setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return view;
        }
    }

    /**
     * One row of the cart as parsed from the reply; m_bOk tells whether every required field was
     * read.
     */
    private class InfoPrint {
        public String m_strSize;
        public int m_nPrintCount = 0;
        public long m_lPriceUnit = 0;
        public long m_lPriceSum = 0;
        public String m_strImgUrl;
        public boolean m_bOk = false;

        /**
         * Needs size, img, price and ordcnt; if any is missing or of the wrong type m_bOk stays
         * false, and fields read before the failure keep their values.
         */
        public InfoPrint(JSONObject jsonInfo) {
            m_bOk = false;

            try {
                m_strSize = jsonInfo.getString("size");
                m_strImgUrl = jsonInfo.getString("img");
                m_lPriceUnit = jsonInfo.getLong("price");
                m_nPrintCount = jsonInfo.getInt("ordcnt");

                // Long times int gives a long, so a large count cannot overflow int; for example
                // price 500 and ordcnt 3 give 1500.
                m_lPriceSum = m_lPriceUnit * m_nPrintCount;

                m_bOk = true;
            } catch (Exception ex) {
                m_bOk = false;
            }
        }

        /**
         * This is used for WHERE_MCALENDAR and WHERE_CALENDAR. The name comes from "prdnm" instead of "size", and the
         * count is fixed at 1, since the response has no ordcnt. bAdd only selects this overload.
         */
        public InfoPrint(JSONObject jsonInfo, boolean bAdd) {
            m_bOk = false;

            try {
                m_strSize = jsonInfo.getString("prdnm");
                m_strImgUrl = jsonInfo.getString("img");
                m_lPriceUnit = jsonInfo.getLong("price");

                m_nPrintCount = 1;

                m_lPriceSum = m_lPriceUnit;

                m_bOk = true;
            } catch (Exception ex) {
                m_bOk = false;
            }
        }

    }

    /**
     * Fetches the prices for the current cart and fills the list; runs once, from onCreate.
     */
    private class TaskGetDisprice extends AsyncTask<Void, Void, Void> {
        String m_strRep;
        boolean m_bIsFailed = false;
        List<NameValuePair> m_paramList;
        ProgressDialog m_dlgWait;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The field belongs to this task instance, so each run has its own dialog.
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(PrintCartActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            // Not cancelable, so the user waits until the reply arrives.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat globalStat = (GlobalStat) getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
            m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
            // The user id is sent only for login type 1.
            if (UtilsMe.getUserLoginType(PrintCartActivity.this) == 1) {
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(PrintCartActivity.this)));
            }
            // For WHERE_MCALENDAR the Cidx parameter carries m_nSizeId, for WHERE_CALENDAR m_nCidx.
            if (m_nFromWhere == GlobalConst.WHERE_MCALENDAR)
                m_paramList.add(new BasicNameValuePair("Cidx", String.valueOf(m_nSizeId)));
            if (m_nFromWhere == GlobalConst.WHERE_CALENDAR)
                m_paramList.add(new BasicNameValuePair("Cidx", String.valueOf(m_nCidx)));
            // Tidx is sent only when the intent gave a nonzero index.
            if (m_nTidx != 0) {
                m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
            }

            try {
                // If reading the app version throws, the error is logged and the request is sent
                // without the version pair.
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(PrintCartActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(PrintCartActivity.this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Starts with the default endpoint; each case below overrides it, and any
                // unmatched m_nFromWhere keeps it.
                String strUrl = GlobalConst.URL_PRINT_UPLOAD_END;
                switch (m_nFromWhere) {
                    case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                        strUrl = GlobalConst.URL_PRINT_POLARIOD_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                        strUrl = GlobalConst.URL_PRINT_SQUARE_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                        strUrl = GlobalConst.URL_PRINT_SQUARE_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                        strUrl = GlobalConst.URL_PRINT_POLARIOD_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_PRINT_IDENTIFICATION:
                        strUrl = GlobalConst.URL_PRINT_ID_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_COLLAGE:
                        strUrl = GlobalConst.URL_PRINT_COLLAGE_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_SQUARE_PACK:
                        strUrl = GlobalConst.URL_PRINT_SQUARE_PACK_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_MCALENDAR:
                        strUrl = GlobalConst.URL_PRINT_MCALENDAR_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_POLARIOD_PACK:
                        strUrl = GlobalConst.URL_PRINT_POLARIOD_PACK_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_GIFT_PACK:
                        strUrl = GlobalConst.URL_PRINT_GIFT_UPLOAD_END;
                        break;

                    case GlobalConst.WHERE_CALENDAR:
                        strUrl = GlobalConst.URL_CALENDAR_UPLOAD_END;
                        break;
                    case GlobalConst.WHERE_PRINT_STICKER_FRAME:
                        strUrl = GlobalConst.URL_PRINT_STICKER_UPLOAD_END;
                        break;
                    default:
                        break;
                }

                // Stores the raw reply for onPostExecute to parse on the main thread.
                m_strRep = Utils.postHttpSSL_euckr(PrintCartActivity.this, strUrl, m_paramList);

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception while posting leaves m_bIsFailed true, and onPostExecute shows the
                // request error instead of parsing.
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is closed before any branch, so failure paths never leave it showing.
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(PrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // A null or malformed reply throws here and ends in the response error toast
                // below.
                JSONObject joAll = new JSONObject(m_strRep);
                Log.d("result", m_strRep);
                JSONObject jsonOut = joAll.getJSONObject("paramset");

                String strErrCode = jsonOut.getString("rt");
                if (strErrCode.equals("success")) {
                    // Both calendar branches read price and disprice as strings and parse them
                    // with Integer.valueOf; a non-numeric value throws and shows the response
                    // error before any row is added.
                    if (m_nFromWhere == GlobalConst.WHERE_MCALENDAR) {
                        m_nPrintCnt = 1;
                        m_lPrintPrice = Integer.valueOf(jsonOut.getString("price"));
                        m_lPrintDisPrice = Integer.valueOf(jsonOut.getString("disprice"));

                        // The two-argument constructor reads prdnm and prices one item.
                        InfoPrint printInfo = new InfoPrint(jsonOut, true);
                        m_vtPrintInfos.add(printInfo);

                        // For both calendars the count total is set to 1 rather than added to.
                        // The money total still adds the parsed price to whatever it held.
                        m_nTotalPrintCnt = 1;
                        m_lTotalPrintPrice += m_lPrintPrice;
                    } else if (m_nFromWhere == GlobalConst.WHERE_CALENDAR) {
                        m_nPrintCnt = 1;
                        m_lPrintPrice = Integer.valueOf(jsonOut.getString("price"));
                        m_lPrintDisPrice = Integer.valueOf(jsonOut.getString("disprice"));

                        InfoPrint printInfo = new InfoPrint(jsonOut, true);
                        m_vtPrintInfos.add(printInfo);

                        m_nTotalPrintCnt = 1;
                        m_lTotalPrintPrice += m_lPrintPrice;
                    } else if (m_nFromWhere == GlobalConst.WHERE_POLARIOD_PACK || m_nFromWhere == GlobalConst.WHERE_SQUARE_PACK || m_nFromWhere == GlobalConst.WHERE_GIFT_PACK) {
                        // Only the exact string "Y" turns the discount flag on.
                        m_bDiscountGB = (jsonOut.getString("discountgb").equals("Y"));
                        m_nPrintCnt = jsonOut.getInt("printcnt");
                        m_lPrintPrice = jsonOut.getLong("printprice");
                        m_lPrintDisPrice = jsonOut.getLong("printdisprice");

                        // 카트에 추가하자 ---------
                        JSONArray jsonArray = jsonOut.getJSONArray("printinfo");
                        // Only the first printinfo element is used; with an empty array no row is
                        // added and the totals stay as they were.
                        if (jsonArray.length() >= 1) {
                            for (int j = 0; j < 1; j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                InfoPrint printInfo = new InfoPrint(jsonObject);
                                // The row's price is overwritten with printdisprice and its count
                                // with 1; for example printdisprice 9900 shows a row of 1 print
                                // priced 9,900.
                                printInfo.m_lPriceUnit = m_lPrintDisPrice;
                                printInfo.m_nPrintCount = 1;
                                printInfo.m_lPriceSum = printInfo.m_lPriceUnit;

                                m_vtPrintInfos.add(printInfo);

                                m_nTotalPrintCnt += printInfo.m_nPrintCount;
                                m_lTotalPrintPrice += printInfo.m_lPriceSum;
                            }

                            // These totals replace what the loop summed: the gift pack shows a count of
                            // 1 and the square and polaroid packs show 30. The money total keeps the one
                            // discounted row's price.
                            if (m_nFromWhere == GlobalConst.WHERE_GIFT_PACK)
                                m_nTotalPrintCnt = 1;
                            else
                                m_nTotalPrintCnt = 30;
                        }
                    } else {
                        // The default branch covers every other origin, including
                        // WHERE_PRINT_SIZE, and keeps each row that parsed.
                        m_bDiscountGB = (jsonOut.getString("discountgb").equals("Y"));
                        m_nPrintCnt = jsonOut.getInt("printcnt");
                        m_lPrintPrice = jsonOut.getLong("printprice");
                        m_lPrintDisPrice = jsonOut.getLong("printdisprice");

                        // 카트에 추가하자 ---------
                        JSONArray jsonArray = jsonOut.getJSONArray("printinfo");
                        // For example rows with price 300 and ordcnt 10 and with price 500 and
                        // ordcnt 2 give totals of 12 prints and 4000.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            InfoPrint printInfo = new InfoPrint(jsonObject);
                            if (printInfo.m_bOk) {
                                m_vtPrintInfos.add(printInfo);
                                m_nTotalPrintCnt += printInfo.m_nPrintCount;
                                m_lTotalPrintPrice += printInfo.m_lPriceSum;
                            }
                        }
                    }

                    // The adapter is installed only after a successful parse, so any failure
                    // leaves the list empty.
                    ListView listView = (ListView) findViewById(R.id.lstCart);
                    listView.setAdapter(new ItemAdapter());
                } else {
                    // 성공하지 않았을 때
                    String strMsgErr = jsonOut.getString("rtmsg");
                    Toast.makeText(PrintCartActivity.this, strMsgErr, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any parse error, including a missing field in a branch above, shows the response
                // error; rows added before the error stay in the vector but are not shown.
                Toast.makeText(PrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Stores the cart on the server, then goes to the cart list or chains into the direct order
     * according to m_bDirectlyOrder.
     */
    private class TaskPrintToCart extends AsyncTask<Void, Void, Void> {
        String m_strRep;
        boolean m_bIsFailed = false;
        List<NameValuePair> m_paramList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the activity's m_dlgWait, so a dialog from an earlier run of this task is
            // closed before a new one is shown.
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(PrintCartActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat globalStat = (GlobalStat) getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
            m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
            if (UtilsMe.getUserLoginType(PrintCartActivity.this) == 1) {
                m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(PrintCartActivity.this)));
            }
            // Opt carries the letter chosen by GetStringIDType.
            if (m_nType >= 0) {
                m_paramList.add(new BasicNameValuePair("Opt",
                        m_strType));
            }
            Log.d("Opt", m_strType);
            // Unlike TaskGetDisprice, Tidx is always sent here, with an empty value when the index
            // is 0.
            if (m_nTidx != 0) {
                m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
            } else {
                m_paramList.add(new BasicNameValuePair("Tidx", ""));
            }

            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(PrintCartActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(PrintCartActivity.this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Default endpoint; each matching origin below replaces it.
                String strUrl = GlobalConst.URL_PRINT_TO_CART;

                switch (m_nFromWhere) {
                    case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                        strUrl = GlobalConst.URL_PRINT_POLARIOD_TO_CART;
                        break;
                    case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                        strUrl = GlobalConst.URL_PRINT_SQUARE_TO_CART;
                        break;
                    case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                        strUrl = GlobalConst.URL_PRINT_SQUARE_TO_CART;
                        break;
                    case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                        strUrl = GlobalConst.URL_PRINT_POLARIOD_TO_CART;
                        break;
                    case GlobalConst.WHERE_PRINT_IDENTIFICATION:
                        strUrl = GlobalConst.URL_PRINT_ID_TO_CART;
                        break;
                    case GlobalConst.WHERE_COLLAGE:
                        strUrl = GlobalConst.URL_PRINT_COLLAGE_TO_CART;
                        break;
                    case GlobalConst.WHERE_SQUARE_PACK:
                        strUrl = GlobalConst.URL_PRINT_SQUARE_PACK_TO_CART;
                        break;
                    case GlobalConst.WHERE_MCALENDAR:
                        strUrl = GlobalConst.URL_PRINT_MCALENDAR_TO_CART;
                        break;
                    case GlobalConst.WHERE_POLARIOD_PACK:
                        strUrl = GlobalConst.URL_PRINT_POLARIOD_PACK_TO_CART;
                        break;
                    case GlobalConst.WHERE_GIFT_PACK:
                        strUrl = GlobalConst.URL_PRINT_GIFT_PACK_TO_CART;
                        break;
                    case GlobalConst.WHERE_CALENDAR:
                        strUrl = GlobalConst.URL_CALENDAR_TO_CART;
                        break;

                    // This case runs on into default, which only breaks, so the sticker endpoint
                    // stays selected.
                    case GlobalConst.WHERE_PRINT_STICKER_FRAME:
                        strUrl = GlobalConst.URL_PRINT_STICKER_TO_CART;
                    default:
                        break;
                }

                m_strRep = Utils.postHttpSSL_euckr(PrintCartActivity.this, strUrl, m_paramList);
                Log.e("Error", strUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is closed and cleared before any chaining, so TaskCartToOrderDirectly
            // starts with no dialog showing.
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(PrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject joAll = new JSONObject(m_strRep);
                JSONObject jsonOut = joAll.getJSONObject("paramset");
                Log.e("Error", m_strRep);

                String strErrCode = jsonOut.getString("rt");
                // Any rt other than "success" shows the server's rtmsg and the screen stays
                // open.
                if (strErrCode.equals("success")) {
                    // The same cart number is reused for the order request; this screen stays open
                    // until the verify-finish broadcast arrives.
                    if (m_bDirectlyOrder) {
                        String cartNo = m_strCartNo;
                        TaskCartToOrderDirectly directly = new TaskCartToOrderDirectly(PrintCartActivity.this, cartNo);
                        directly.execute();

                        // 주문 바로한경우
                    } else {
                        // On a plain save the server's message is shown even on success, before
                        // moving to the cart list.
                        String strMsgErr = jsonOut.getString("rtmsg");
                        Toast.makeText(PrintCartActivity.this, strMsgErr, Toast.LENGTH_SHORT).show();

                        // 장바구니로 넘어간다.
                        Intent intent = new Intent(PrintCartActivity.this, CartListNewActivity.class);
                        PrintCartActivity.this.overridePendingTransition(0, 0);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the cart list does not
                        // return here.
                        PrintCartActivity.this.finish();
                    }
                } else {
                    // 성공하지 않았을 때
                    String strMsgErr = jsonOut.getString("rtmsg");
                    Toast.makeText(PrintCartActivity.this, strMsgErr, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(PrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Finishes this screen when the direct order's verify-finish broadcast arrives.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) return;
            Log.e("JN", "UBox Boradcast Received");

            // Only the verify-finish action closes the screen; the filter in onCreate registers no
            // other.
            if ("com.cyrinix.lguplusprint.directOrder_Verify_Finish".equals(intent.getAction())) {
                PrintCartActivity.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; that exception is
            // swallowed so super.onDestroy always runs.
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Shows the on image when the flag is set and the off image otherwise.
     */
    private void showUploadUboxCheck() {
        if (m_bCheckedUploadUbox) {
            m_imgCheckUploadUbox.setImageResource(R.drawable.checkbox_01_on);
        } else {
            m_imgCheckUploadUbox.setImageResource(R.drawable.checkbox_01);
        }
    }

    /**
     * Turns a saved cart into an order and opens the delivery-info screen with the returned order
     * number; it shows no wait dialog of its own.
     */
    public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void> {
        String m_strCartNo;
        String m_strRep;
        Context context;
        boolean m_bIsFailed = false;
        List<NameValuePair> m_paramList;

        /**
         * The context is used for the login check, the request and the toasts, and the cart number
         * is copied into this task's own field.
         */
        public TaskCartToOrderDirectly(Context context, String cartno) {
            super();
            m_strCartNo = cartno;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalStat globalStat = (GlobalStat) getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
            // The user id is sent only for login type 1.
            if (UtilsMe.getUserLoginType(context) == 1) {
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(context)));
            }

            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(PrintCartActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(PrintCartActivity.this))));
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A single fixed endpoint, whatever the origin of the order.
                String strUrl = GlobalConst.URL_CART_TO_ORDER;
                m_strRep = Utils.postHttpSSL_euckr(context, strUrl, m_paramList);

            } catch (Exception ex) {
                ex.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // m_dlgWait is the activity's field, which TaskPrintToCart has already cleared, so
            // this dismisses a dialog only if another request set one since.
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;

            // A failed post shows the request error and does not parse the reply.
            if (m_bIsFailed) {
                Toast.makeText(context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject joAll = new JSONObject(m_strRep);
                JSONObject jsonOut = joAll.getJSONObject("paramset");

                String strErrCode = jsonOut.getString("rt");
                if (strErrCode.equals("success")) {
                    // The order number is required; if it is missing the call throws and the
                    // response error is shown instead of opening the next screen.
                    String ordno = jsonOut.getString("ordno");

                    Intent intent = new Intent(context, InputCarryInfoActivity.class);
                    intent.putExtra("key_order_no", ordno);

                    // This screen is not finished here; the verify-finish broadcast closes it
                    // later.
                    overridePendingTransition(0, 0);
                    startActivity(intent);

                } else {
                    // A failing rt shows the server's message and leaves the user on this screen.
                    String strMsgErr = jsonOut.getString("rtmsg");
                    Toast.makeText(context, strMsgErr, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any parse error shows the response error, and no screen is opened.
                Toast.makeText(context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }

        }

    }
}
