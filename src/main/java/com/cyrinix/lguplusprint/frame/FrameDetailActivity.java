/*
 * Shows a product detail screen for either a frame or an accessory. onCreate reads the product
 * index, time-sale index and source screen from the intent, wires the static views, then runs
 * TaskGetFrameDetail, which posts to a detail URL, caches banner images as local files and fills
 * the option maps and price fields. When that task ends, showInfo builds the banner gallery, the
 * five-second auto-slide, the price label and one OptionSpinner per option group. The cart and
 * order buttons go through saveToCart, which joins the chosen option values with "|" and runs
 * TaskAccessoryToCart. For a direct order, its result chains into TaskCartToOrderDirectly, which
 * opens InputCarryInfoActivity with the returned order number; a one-second Handler drives the
 * time-sale countdown, and a broadcast receiver closes the screen when an order or payment
 * finishes.
 */
package com.cyrinix.lguplusprint.frame;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.ixdalia.clock.ui.FlipClock;
import com.google.gson.Gson;
import com.cyrinix.lguplusprint.AccessoryDetailActivity;
import com.cyrinix.lguplusprint.AccessoryPrintActivity;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.fragment.AccessoryDetailFragment1;
import com.cyrinix.lguplusprint.fragment.AccessoryDetailFragment2;
import com.cyrinix.lguplusprint.info.CartListNewActivity;
import com.cyrinix.lguplusprint.info.InputCarryInfoActivity;
import com.cyrinix.lguplusprint.sliding.GalleryNavigator;
import com.cyrinix.lguplusprint.sliding.OneFlingGallery;
import com.cyrinix.lguplusprint.sliding.RecycleUtils;
import com.cyrinix.lguplusprint.ui.LoginDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are declared at the bottom of the class. TaskGetFrameDetail writes many of them on a
 * background thread, and showInfo and the click listeners read them later on the UI thread, so
 * they hold defaults until the detail request completes.
 */
public class FrameDetailActivity extends BaseActivity {
    /**
     * Created lazily the first time a user who is not login type 1 taps the order button, then
     * reused for later taps.
     */
    LoginDialog loginDialog = null;
    /**
     * Stays null until doInBackground assigns the "detailinfo" array from the response; it is
     * passed to AccessoryDetailFragment1 when the first tab is shown.
     */
    JSONArray detailInfoArray = null;
    /**
     * Is -1 when the intent has no key_category extra; it is only forwarded to
     * AccessoryDetailFragment2.
     */
    int m_category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_detail);
        SMLog.e("DEBUG","FrameDetailActivity");
        globalStat = (GlobalStat)getApplication();

        // The default of -1 lets a missing extra fail the check below, while 0 is accepted as a
        // valid index.
        m_nPidx = getIntent().getIntExtra("key_pidx", -1);
        // A value of 0 means no time sale; any other value looks up sale info and switches every
        // later price calculation to the sale prices.
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_category = getIntent().getIntExtra("key_category", -1);

        // The return is needed because finish() does not stop onCreate, and the rest of the method
        // would otherwise build views and start a request for an invalid index.
        if (m_nPidx < 0) {
            Toast.makeText(this, "잘못된 액자입니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if(m_nTidx!=0){
            // This must run before initView, which starts the countdown only when mTimeSaleInfo is
            // non-null.
            mTimeSaleInfo = globalStat.getTimeSaleByTidx(m_nTidx);
        }
        // WHERE_FRAME means frame, WHERE_ACCESSORY_MAIN (the default) or _SUB accessory. It must be read
        // before initView, which sets the title from it.
        m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ACCESSORY_MAIN);

        // Optional extras; when one is absent, its field keeps the "" default set at its
        // declaration.
        if (getIntent().hasExtra("key_url"))
            m_strAccCateUrl = getIntent().getStringExtra("key_url");

        // This URL is later forwarded unchanged to AccessoryPrintActivity by the select button.
        if (getIntent().hasExtra("key_image_url"))
            m_strPrdImageUrl = getIntent().getStringExtra("key_image_url");

        // Holds the positions x of banner images that exist as local files. TaskGetFrameDetail
        // fills it, and the gallery, navigator and slideshow all index into it.
        m_vtBannerImageIdxs = new Vector<Integer>();

        m_OptionList = new LinkedHashMap<String, ArrayList<String>>();
        m_OptionSpinnerArray = new ArrayList<OptionSpinner>();
        // Only one of the two option maps is allocated, matching the branch showInfo and
        // doInBackground take for the same m_nFromWhere value.
        if(m_nFromWhere==GlobalConst.WHERE_FRAME) {
            m_hashFrameOptionList = new LinkedHashMap<String, ArrayList<GlobalStat.FrameOptionInfo>>();
        }else{
            m_hashAccOptionList = new LinkedHashMap<String, ArrayList<String>>();
        }
        // The listeners wired here read fields only when clicked, so they see whatever
        // TaskGetFrameDetail has filled in by then.
        initView();

        // Create imageloader display options
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // This is an asynchronous call: onCreate returns right away, and showInfo runs later from
        // onPostExecute.
        new TaskGetFrameDetail().execute();

        if(m_nFromWhere==GlobalConst.WHERE_FRAME){
            setGoogleAnalytics("액자 정보");
        } else if(m_nFromWhere==GlobalConst.WHERE_ACCESSORY_MAIN) {
            setGoogleAnalytics("액세서리 정보");
        }else if(m_nFromWhere==GlobalConst.WHERE_ACCESSORY_SUB){
            setGoogleAnalytics("액세서리 정보");
        }

        // The receiver is registered here and unregistered in onDestroy; either action finishes
        // this screen.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.cyrinix.lguplusprint.directOrder_Verify_Finish");
        iFilter.addAction("com.cyrinix.lguplusprint.payment_Finish");
        registerReceiver(myReceiver, iFilter);

        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
    }

    /**
     * Inflates one title/content row per element of the array and appends it to detailInfoLayout.
     * An element missing "title" or "content" throws inside the try, so only that row is skipped.
     * Existing rows are never cleared, so calling this twice adds the rows twice.
     */
    public void setDetailLayout(JSONArray detailArray){
        LinearLayout layout = (LinearLayout) findViewById(R.id.detailInfoLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int x = 0; x < detailArray.length(); x++) {
            try {
                String title = detailArray.getJSONObject(x).getString("title");
                String content = detailArray.getJSONObject(x).getString("content");

                View accessoryDetailInfoItem = inflater.inflate(R.layout.accessory_detail_info_item, null);
                TextView lblTitle = (TextView) accessoryDetailInfoItem.findViewById(R.id.lblTitle);
                lblTitle.setText(title);

                TextView lblContent = (TextView) accessoryDetailInfoItem.findViewById(R.id.lblContent);
                lblContent.setText(content);

                layout.addView(accessoryDetailInfoItem);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Index 1 shows AccessoryDetailFragment1, which gets the detail array and detail image URL;
     * any other index shows AccessoryDetailFragment2, which gets the product index and category.
     * The selected tab button gets the tabselect drawable and the other turns white.
     */
    public void selectFrag(int index){
        final FragmentManager fm = getFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if(mCurrentFragment != null){
            fm.beginTransaction().remove(mCurrentFragment);
            // After this, mCurrentFragment always refers to the fragment created in this call.
            mCurrentFragment = null;
        }
        // 선택된 탭에 따라 전환될 프래그먼트를 결정
        if (index==1) {
            AccessoryDetailFragment1 frag = new AccessoryDetailFragment1();
            // The fields are copied by assignment at the moment the tab is chosen. Tapping the
            // detail tab before the request completes passes a null detailInfoArray and an empty
            // image URL.
            frag.detailInfoArray = detailInfoArray;
            frag.m_strPrdDetailImg = m_strPrdDetailImg;
            frag.m_Activity = this;
            mCurrentFragment = frag;
            findViewById(R.id.btn_detail).setBackgroundResource(R.drawable.tabselect);
            findViewById(R.id.btn_feedback).setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            AccessoryDetailFragment2 frag = new AccessoryDetailFragment2();
            frag.m_nPidx = m_nPidx;
            frag.m_category = m_category;
            mCurrentFragment = frag;
            findViewById(R.id.btn_feedback).setBackgroundResource(R.drawable.tabselect);
            findViewById(R.id.btn_detail).setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // replace() removes whatever fragment currently sits in fragment_place, so only one tab's
        // fragment is attached after the commit.
        trans.replace(R.id.fragment_place, mCurrentFragment);
        trans.commit();
    }

    /**
     * Wires the buttons that do not depend on loaded data. It runs once from onCreate, after
     * m_nFromWhere and mTimeSaleInfo are set, because both the title and the countdown depend on
     * them.
     */
    private void initView() {
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        String sToday_sale = getString(R.string.today_sale);
        ((TextView)findViewById(R.id.tvTodaySale)).setText(Html.fromHtml(sToday_sale));
        TextView txtTitle = (TextView) findViewById(R.id.txtTopTitle);
        // For frames, the title changes and the re_count view is hidden.
        if (m_nFromWhere == GlobalConst.WHERE_FRAME){
            txtTitle.setText(R.string.title_frame_info);
            findViewById(R.id.re_count).setVisibility(View.GONE);
        }else{
            txtTitle.setText(R.string.title_accessory_info);
        }

        // The option toggle button starts hidden; showInfo sets optionLayout's visibility directly
        // from the option map size.
        findViewById(R.id.btnOptionSelect).setVisibility(View.GONE);

        findViewById(R.id.btn_Plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound here; the value is sent as OrdCnt by
                // TaskAccessoryToCart.
                m_nOrderCount++;
                ((TextView)findViewById(R.id.text_OrderCount)).setText(String.valueOf(m_nOrderCount));
            }
        });
        findViewById(R.id.btn_Minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the count at least 1. At 1, the click returns without decrementing.
                if (m_nOrderCount < 2)
                    return;
                m_nOrderCount--;
                ((TextView)findViewById(R.id.text_OrderCount)).setText(String.valueOf(m_nOrderCount));
            }
        });
        findViewById(R.id.btnOptionSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on each tap, then shows or hides optionLayout and swaps the
                // up/down arrow drawable to match.
                m_bOptionSelected = !m_bOptionSelected;
                if (m_bOptionSelected) {
                    findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
                    ((Button)findViewById(R.id.btnOptionSelect)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.optionselect_up, 0);
                } else {
                    findViewById(R.id.optionLayout).setVisibility(View.GONE);
                    ((Button)findViewById(R.id.btnOptionSelect)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.optionselect_down, 0);
                }
            }
        });

        findViewById(R.id.btn_showDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity();
            }
        });

        findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before saveToCart, because TaskAccessoryToCart reads it in
                // onPreExecute to pick OrderGB and in onPostExecute to pick the follow-up step.
                m_bDirectlyOrder = false;
                saveToCart();
            }
        });
        findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_bDirectlyOrder = true;

                // Any login type other than 1 goes through LoginDialog first, and the order is
                // placed only if the dialog is dismissed with DISMISS_TYPE 4.
                if (UtilsMe.getUserLoginType(FrameDetailActivity.this) != 1) {
                    if (loginDialog == null) {
                        loginDialog = new LoginDialog(FrameDetailActivity.this);
                    }
                    // Setting the listener again on every tap replaces the old one, so one
                    // dismissal triggers at most one saveToCart.
                    loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (((LoginDialog)dialog).DISMISS_TYPE == 4) {
                                saveToCart();
                            }
                        }
                    });
                    loginDialog.show();
                } else {
                    saveToCart();
                }
            }
        });

        findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For frames, spinnerType is the last spinner showInfo created. Its position stays
                // -1 until the user picks an item, because OptionSpinner.setAdapter forces no
                // selection, and that is the case the toast catches.
                if(m_nFromWhere==GlobalConst.WHERE_FRAME) {
                    Integer nIndex = spinnerType.getSelectedItemPosition();
                    if (nIndex == -1) {
                        Toast.makeText(FrameDetailActivity.this, "옵션을 선택해주십시오.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent nextIntent = new Intent(FrameDetailActivity.this, FolderGalleryWithUboxActivity.class);
                    nextIntent.putExtra("key_pidx", m_nPidx);
                    // The size id sent is the spinner position, which is an index into the frame
                    // option list.
                    nextIntent.putExtra("key_size_id", spinnerType.getSelectedItemPosition());
                    nextIntent.putExtra("key_tidx", m_nTidx);
                    nextIntent.putExtra("key_from_where", GlobalConst.WHERE_FRAME);
                    FrameDetailActivity.this.overridePendingTransition(0, 0);
                    startActivity(nextIntent);
                    // finish() removes this screen from the back stack, so going back from the
                    // next screen skips it.
                    finish();
                } else {
                    Intent nextIntent = new Intent(FrameDetailActivity.this, AccessoryPrintActivity.class);
                    nextIntent.putExtra("key_pidx", m_nPidx);
                    nextIntent.putExtra("key_tidx", m_nTidx);
                    nextIntent.putExtra("key_image_url", m_strPrdImageUrl);
                    FrameDetailActivity.this.overridePendingTransition(0, 0);
                    startActivity(nextIntent);
                    finish();
                }
            }
        });

        findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrag(1);
            }
        });

        findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrag(2);
            }
        });

        // The clock is drawn once now, and the runnable re-draws it every second after that.
        if(mTimeSaleInfo!=null){
            findViewById(R.id.time_sale_container).setVisibility(View.VISIBLE);
            setFlipClock();

            timerHandler.postDelayed(timerRunnable, 1000);
        }

    }

    /**
     * Parses the sale's start and end dates as yyyyMMddHHmm and shows the remaining hours, minutes
     * and seconds. For example, 3,723,000 ms left gives sec 3723 % 60 = 3, min 62 % 60 = 2 and
     * hour 1 % 24 = 1, so the clock shows 01:02:03. Whole days are dropped by % 24, so 25 hours
     * left shows as 1 hour.
     */
    private void setFlipClock(){
        flipClock = (FlipClock) findViewById(R.id.cwClock);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        Calendar calendar = Calendar.getInstance();
        try{
            Date sDate = simpleDateFormat.parse(mTimeSaleInfo.getSdate());
            Date eDate = simpleDateFormat.parse(mTimeSaleInfo.getEdate());
            Date nowDate = calendar.getTime();
            // The window is strict: a current time equal to the start or the end counts as
            // outside, and the clock keeps its previous value.
            if (!(nowDate.after(sDate) && nowDate.before(eDate))){
                return;
            }
            long diff =  eDate.getTime() - nowDate.getTime();
            long sec = diff / 1000 % 60 ;
            long min = diff / (60 * 1000) % 60;
            long hour = diff / (60 * 60 * 1000) % 24;

            // Time is used only to carry the hour, minute and second to FlipClock.
            Time time = new Time();
            time.hour = (int)hour;
            time.minute = (int)min;
            time.second = (int)sec;

            flipClock.onTimeChanged(time);

        }catch (Exception e){
            // A date string that does not parse is logged, and the clock is left unchanged.
            e.printStackTrace();
        }

    }
    /**
     * Created on the UI thread, so the runnable runs there and can touch views.
     */
    Handler timerHandler = new Handler();
    /**
     * Re-posts itself every second, so exactly one chain runs once started. onStop removes it, and
     * onRestart posts it again when a sale is active.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            setFlipClock();
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onBackPressed() {
        // goBack() already finishes the activity before the default back handling runs.
        goBack();
        super.onBackPressed();
    }

    private void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // All cleanup steps share one try, so an exception from any step skips the steps after it.
        // For example, m_gallery is still null if the screen finishes before showInfo has run.
        try {
            // Stops the slideshow chain so it does not fire after the views are gone.
            handler.removeCallbacks(runnable);
            m_gallery.clearAnimation();
            m_imgBehind.clearAnimation();
            unregisterReceiver(myReceiver);

            // Frees the bitmaps of the gallery views the adapter tracked, then walks the whole
            // view tree.
            mAdapter.recycle();
            RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        } catch(Exception e){
            e.printStackTrace();
        }

        System.gc();
        super.onDestroy();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Only the countdown pauses while the screen is stopped; the slideshow handler is left as
        // it is.
        timerHandler.removeCallbacks(timerRunnable);
    }
    @Override
    public void onRestart() {
        super.onRestart();
        // Resumes the countdown chain that onStop removed, but only when a sale is active.
        if(mTimeSaleInfo!=null){
            timerHandler.postDelayed(timerRunnable, 1000);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 5, 1 and 3 all lead to the same direct order, and only a RESULT_OK result
        // triggers it; any other result is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                m_bDirectlyOrder = true;
                saveToCart();
            } else if (requestCode == 1) {
                m_bDirectlyOrder = true;
                saveToCart();
            } else if(requestCode==3){
                m_bDirectlyOrder = true;
                saveToCart();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a null intent before its action is read.
            if (intent == null) {
                return;
            }
            Log.e("JN", "UBox Boradcast Received");

            String action = intent.getAction();
            if ("com.cyrinix.lguplusprint.directOrder_Verify_Finish".equals(action)) {
                finish();
            } else if ("com.cyrinix.lguplusprint.payment_Finish".equals(action)) {
                finish();
            }
        }
    };

    /**
     * Called from onPostExecute with setBanner false after the detail data is stored. It fills the
     * gallery, the navigator, the name and price, the option spinners, and the layout variant for
     * frames or accessories.
     */
    private void showInfo(boolean setBanner) {

        m_imgBehind = (ImageView) findViewById(R.id.imgBg);
        m_imgBehind.setVisibility(View.VISIBLE);
        m_gallery = (OneFlingGallery) findViewById(R.id.gallery);
        m_gallery.setVisibility(View.VISIBLE);
        LinearLayout optionLayout = (LinearLayout) findViewById(R.id.optionLayout);

        findViewById(R.id.imgZoom).setVisibility(View.VISIBLE);
        findViewById(R.id.imgZoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity();
            }
        });
        // Shows the detail tab now that detailInfoArray and m_strPrdDetailImg are filled.
        selectFrag(1);

        mAdapter = new GalleryAdapter();

        final GalleryNavigator navi = (GalleryNavigator) findViewById(R.id.navi);
        // One navigator dot per cached banner.
        navi.setSize(m_vtBannerImageIdxs.size());

        m_gallery.setAdapter(mAdapter);
        m_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                navi.setPosition(position);
                navi.invalidate();

                m_nCurPageIndex = position;
                // Position 0 leaves the background image alone. A positive position p decodes the
                // banner stored at index p-1 of the list; for example, selecting position 2 loads
                // the banner at m_vtBannerImageIdxs.elementAt(1).
                if (m_nCurPageIndex > 0) {
                    Bitmap srcBitmap = Utils.getSafeDecodeBitmap(UtilsMe.getBannerImgLocalPath(m_nPidx, m_vtBannerImageIdxs.elementAt(m_nCurPageIndex-1)), 1024);
                    Bitmap bitmap = Utils.zoomBitmapByWidth(srcBitmap, Utils.getScreenWidth(FrameDetailActivity.this));
                    m_imgBehind.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Pauses the auto-slide while a finger is down and schedules it again 5 s after the finger
        // lifts or the gesture is cancelled. Returning false lets the gallery still handle the
        // fling itself.
        m_gallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeCallbacks(runnable);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handler.postDelayed(runnable, 5000);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(runnable, 5000);
                        break;
                }
                return false;
            }
        });

        // onPostExecute sets m_bBannerLoaded before calling showInfo, so the slideshow normally
        // starts here.
        if (m_bBannerLoaded) {
            handler.postDelayed(runnable, 5000);
        }

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setText(m_strPrdName);

        TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtPrice.setText(m_strDiscountPrice);

        if (setBanner) {
            // Decodes the first banner scaled to the screen width; if decoding returns null, the
            // background is left as it was.
            Bitmap srcBitmap = Utils.getSafeDecodeBitmap(UtilsMe.getBannerImgLocalPath(m_nPidx, m_vtBannerImageIdxs.elementAt(0)), 1024);
            if (srcBitmap != null) {
                Bitmap bitmap = Utils.zoomBitmapByWidth(srcBitmap, Utils.getScreenWidth(this));
                m_imgBehind.setImageBitmap(bitmap);
            }
        }

        // Clearing first keeps a repeated call from stacking duplicate spinners.
        optionLayout.removeAllViews();
        m_OptionSpinnerArray.clear();

        if(m_nFromWhere==GlobalConst.WHERE_FRAME) {
            // One spinner per map entry. doInBackground puts only the "옵션 선택" key for frames, so
            // exactly one spinner is built and spinnerType refers to it.
            Iterator<ArrayList<GlobalStat.FrameOptionInfo>> it = m_hashFrameOptionList.values().iterator();
            while (it.hasNext()) {

                spinnerType = new OptionSpinner(FrameDetailActivity.this);

                ArrayList<GlobalStat.FrameOptionInfo> values = it.next();
                FrameOptionAdapter siAdapter = new FrameOptionAdapter(FrameDetailActivity.this, values);

                spinnerType.setAdapter(siAdapter);
                spinnerType.setPrompt("옵션 선택");
                spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        SMLog.e("DEBUG",String.format("spinnerType.onItemSelected:%s",position));
                        spinnerType.setSelection(position);

                        // Looks up the list by the same literal key doInBackground used in put(),
                        // so position indexes the same list the spinner shows.
                        GlobalStat.FrameOptionInfo opt = m_hashFrameOptionList.get("옵션 선택").get(position);

                        refreshPriceInfo(opt);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        SMLog.e("DEBUG",String.format("spinnerType.onNothingSelected"));
                    }
                });

                optionLayout.addView(spinnerType);
                m_OptionSpinnerArray.add(spinnerType);

            }

            // The option area is visible only when the frame map has at least one entry; the check
            // further down hides it when the map is empty.
            if (m_hashFrameOptionList.size() > 0) {
                findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
            }

        } else {
            int nSize = m_hashAccOptionList.size();
            Iterator iteratorKey = m_hashAccOptionList.keySet().iterator();
            while (iteratorKey.hasNext()) {

                OptionSpinner spinner = new OptionSpinner(FrameDetailActivity.this);

                // LinkedHashMap keeps insertion order, so spinner i here corresponds to value list
                // i in saveToCart.
                String key = (String) iteratorKey.next();
                ArrayList<String> values = m_hashAccOptionList.get(key);

                ArrayAdapter<String> siAdapter = new ArrayAdapter<String>(this, R.layout.option_spinner_item, values);
                siAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(siAdapter);
                // The option name becomes the prompt, which the adapter proxy shows while nothing
                // is selected.
                spinner.setPrompt(key);

                m_OptionSpinnerArray.add(spinner);
                optionLayout.addView(spinner);

            }
        }

        if(m_nFromWhere==GlobalConst.WHERE_FRAME) {
            if (m_hashFrameOptionList.size() == 0) {
                findViewById(R.id.optionLayout).setVisibility(View.GONE);
            }
        } else {
            if (m_hashAccOptionList.size() == 0) {
                findViewById(R.id.optionLayout).setVisibility(View.GONE);
            }
        }

        // m_bRequireImages is set true only on the frame path of doInBackground. Frames therefore
        // show DetailLayout and bottomLayout1, while accessories show DetailLayout1 and
        // bottomLayout.
        if(m_bRequireImages){
            findViewById(R.id.DetailLayout1).setVisibility(View.GONE);
            findViewById(R.id.bottomLayout1).setVisibility(View.VISIBLE);

            findViewById(R.id.DetailLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.DetailLayout).setVisibility(View.GONE);
            findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);

            findViewById(R.id.DetailLayout1).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomLayout1).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the chosen option's price to the base price and shows only the discount string.
     */
    private void refreshPriceInfo(GlobalStat.FrameOptionInfo opt){
        DecimalFormat formatter = new DecimalFormat("#,##0");
        if(m_nTidx!=0){

            // In the time-sale case, prices are recomputed from the sale info each time, so
            // repeated selections do not add up. The result strings have no thousands separators:
            // a discountprice of 9900 plus an option price of 1000 shows "10900원~".
            price = mTimeSaleInfo.getPrice()+opt.getOptprice();
            discountPrice = mTimeSaleInfo.getDiscountprice()+opt.getOptprice();

            m_strPrice = String.valueOf(price)+"원";
            m_strDiscountPrice = String.valueOf(discountPrice)+"원~";
        }else{
            // The price fields are not reassigned here, so each selection adds its option to the
            // same base. For example, a base of 25000 plus an option of 3000 shows "28,000".
            m_strPrice = formatter.format(price+opt.getOptprice());
            m_strDiscountPrice = formatter.format(discountPrice+opt.getOptprice());
        }

        ((TextView) findViewById(R.id.txtPrice)).setText(m_strDiscountPrice);
    }

    /**
     * Passes m_strPrdDetailImg to AccessoryDetailActivity; this is "" if tapped before the detail
     * request completes.
     */
    private void startDetailActivity() {
        Intent intent = new Intent(FrameDetailActivity.this, AccessoryDetailActivity.class);
        Log.d("imageURL:", m_strPrdDetailImg + " access");
        intent.putExtra("key_image_url", m_strPrdDetailImg);
        FrameDetailActivity.this.overridePendingTransition(0, 0);
        startActivity(intent);
    }

    private void slideShow() {

        // The next index wraps to 0 at the end, and -1 (no selection) also becomes 0. With 3
        // banners and position 2 selected, 3 >= 3 gives 0.
        int nIndex = m_gallery.getSelectedItemPosition() + 1;

        if (nIndex >= m_vtBannerImageIdxs.size()) {
            nIndex = 0;
        } else if (nIndex < 0) {
            nIndex = 0;
        }

        // The gallery slides in from one parent width to the right over 500 ms, while the
        // background slides one width to the left.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(animListener);
        m_gallery.startAnimation(anim);
        // The gallery's selection listener updates m_nCurPageIndex, and animListener reads that
        // value when the animation ends.
        m_gallery.setSelection(nIndex);

        Animation animBackground = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animBackground.setDuration(500);
        animBackground.setInterpolator(new AccelerateInterpolator());
        m_imgBehind.setVisibility(View.VISIBLE);
        m_imgBehind.startAnimation(animBackground);
        m_imgBehind.setVisibility(View.GONE);
    }

    Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // When the slide finishes, the banner at m_nCurPageIndex is decoded at screen width
            // and shown as the background.
            Bitmap srcBitmap = Utils.getSafeDecodeBitmap(UtilsMe.getBannerImgLocalPath(m_nPidx, m_vtBannerImageIdxs.elementAt(m_nCurPageIndex)), 1024);
            Bitmap bitmap = Utils.zoomBitmapByWidth(srcBitmap, Utils.getScreenWidth(FrameDetailActivity.this));
            m_imgBehind.setImageBitmap(bitmap);
            // Clears the finished animation from the background view.
            m_imgBehind.clearAnimation();
        }
    };

    /**
     * Created on the UI thread; it drives the slideshow runnable below.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // m_bBannerLoaded is checked on every tick, so ticks before loading only reschedule
            // themselves.
            if (m_bBannerLoaded)
                slideShow();

            handler.postDelayed(this, 5000);
        }
    };

    /* ----- method ----- */

    private void saveToCart() {
        // Builds the option string by joining each spinner's chosen value with "|"; for example,
        // "Red" and "L" give "Red|L", and no spinners give "". If any spinner is still at -1, it
        // toasts and returns without sending a request.
        m_strSelectedOption = "";
        // Copying the map values keeps index i aligned with spinner i, because showInfo built both
        // from the same LinkedHashMap order.
        List<ArrayList<String>> values = new ArrayList<ArrayList<String>>(m_hashAccOptionList.values());
        for (int i = 0; i < m_OptionSpinnerArray.size(); i++) {
            // The separator goes before every value except the first.
            if (i != 0)
                m_strSelectedOption += "|";

            OptionSpinner spinner = m_OptionSpinnerArray.get(i);
            ArrayList<String> array = values.get(i);

            int pos = spinner.getSelectedItemPosition();
            if (pos == -1) {
                Toast.makeText(FrameDetailActivity.this, "옵션을 선택해주십시오.", Toast.LENGTH_SHORT).show();
                return;
            }

            m_strSelectedOption += array.get(pos);
        }
        new TaskAccessoryToCart().execute();
    }

    /* ----- other tasks ----- */

    private class TaskGetFrameDetail extends AsyncTask<Void, Void, Void> {

        /**
         * Shown from onPreExecute until onPostExecute. It is cancelable, so the user can dismiss
         * it while the request keeps running.
         */
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        String m_strRep;
        /**
         * Set by any exception in doInBackground; onPostExecute then shows a toast and closes the
         * screen.
         */
        boolean m_bIsFailed = false;

        public TaskGetFrameDetail() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(FrameDetailActivity.this, 3);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(true);
            m_dlgWait.show();

            // Kept false during loading, so slideshow ticks do nothing and GalleryAdapter reports
            // a single item.
            m_bBannerLoaded = false;

            m_paramList = new ArrayList<NameValuePair>();
            // PIdx is always sent. The version and session-key parameters are added inside a try,
            // so a failure there leaves out the remaining parameters but the request still runs.
            m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FrameDetailActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FrameDetailActivity.this))));

                GlobalStat appData = (GlobalStat)getApplication();
                m_paramList.add(new BasicNameValuePair("PrivateKey", appData.getSessionKey()));
            } catch(Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Frames post to URL_FRAME_DETAIL; every other source uses URL_SHOP_DETAIL.
                String url  = GlobalConst.URL_SHOP_DETAIL;
                if(m_nFromWhere==GlobalConst.WHERE_FRAME){           //액세서리는 ShopDetail을 썼다.
                    url = GlobalConst.URL_FRAME_DETAIL;
                }
                m_strRep = Utils.postHttpSSL_euckr(FrameDetailActivity.this, url, m_paramList);
                DecimalFormat formatter = new DecimalFormat("#,##0");
                // A parse error or a missing field jumps to the catch and marks the task failed.
                // An rt other than "success" does not set the flag: fields keep their defaults, no
                // banner is added, and onPostExecute ends with the initialization toast and
                // finish().
                JSONObject jResult = new JSONObject(m_strRep).getJSONObject("paramset");
                if (jResult.getString("rt").equals("success")) {
                    m_strPrdName = jResult.getString("prdname");

                    // In the time-sale case, prices come from the sale info rather than the
                    // response, and the strings carry no separators.
                    if(m_nTidx!=0){
                        price = mTimeSaleInfo.getPrice();
                        discountPrice = mTimeSaleInfo.getDiscountprice();
                        m_strPrice = String.valueOf(price)+"원";
                        m_strDiscountPrice = String.valueOf(discountPrice)+"원~";
                    }else{
                        price = jResult.getInt("price");
                        // Both fields are read from "price", so no discount is shown and the rate
                        // is "0%".
                        discountPrice = jResult.getInt("price");
                        m_strPrice = formatter.format(price);
                        m_strDiscountPrice = formatter.format(discountPrice);
                        m_strDiscountRate = "0%";
                    }

                    m_strPrdDetailImg = jResult.getString("prddetailimg");

                    JSONArray prdimginfoArray = jResult.getJSONArray("prdimginfo");
                    int nCount = jResult.getInt("prdimgcnt");
                    // Loops prdimgcnt times. If that count is larger than the prdimginfo array,
                    // getJSONObject throws and the whole task is marked failed.
                    for (int x = 0; x < nCount; x++) {
                        String strImgPath = prdimginfoArray.getJSONObject(x).getString("img");

                        // The local path is keyed by product index and x. An existing file is
                        // reused without downloading, so images persist across visits.
                        String filePath = UtilsMe.getBannerImgLocalPath(m_nPidx, x);
                        boolean bResult = false;
                        if (new File(filePath).exists()) {
                            bResult = true;
                        } else {
                            // After a successful download, the image is rescaled to the screen
                            // width and written back as JPEG to the same path, so later decodes
                            // read the smaller file.
                            bResult = Utils.downloadImage_with_Get(strImgPath, filePath);

                            if (bResult) {
                                Bitmap srcBitmap = Utils.getSafeDecodeBitmap(filePath, 1024);
                                Bitmap bitmap = Utils.zoomBitmapByWidth(srcBitmap, Utils.getScreenWidth(FrameDetailActivity.this));
                                Utils.saveBitmap2File(bitmap, filePath, Bitmap.CompressFormat.JPEG);

                                // The scaled bitmap is freed once it is saved, because only the
                                // file is used afterwards.
                                bitmap.recycle();
                            }
                        }

                        if (bResult) {
                            // Only images that are present are kept, so gallery positions map to
                            // the stored x values. If image 1 fails, the list is [0, 2].
                            m_vtBannerImageIdxs.add(x);
                            // This fires once, when the first banner is ready; onProgressUpdate
                            // adds nothing beyond super.
                            if (m_vtBannerImageIdxs.size() == 1)
                                 publishProgress();
                        }
                    }

                    JSONArray detailInfoArray = jResult.getJSONArray("detailinfo");
                    // The local variable shadows the field, so the field is assigned explicitly
                    // through the outer instance.
                    FrameDetailActivity.this.detailInfoArray = detailInfoArray;

                    JSONArray optionInfoArray= jResult.getJSONArray("optinfo");
                    SMLog.e("DEBUG",String.format("optionInfoArray:%s",optionInfoArray.toString()));
                    if(m_nFromWhere==GlobalConst.WHERE_FRAME) {
                        // The raw option array is stored in globalStat as a string, and the typed
                        // list is read back from it.
                        globalStat.setFrameOptions(optionInfoArray.toString());
                        ArrayList<GlobalStat.FrameOptionInfo> valueList = globalStat.getFrameOptions();

                        m_bRequireImages=true;
                        SMLog.e("DEBUG",String.format("valueList:%s",new Gson().toJson(valueList)));
                        m_hashFrameOptionList.put("옵션 선택", valueList);
                    }  else {
                        // Accessory options are built only when optgb is "Y". The first optcnt
                        // entries' "opt" values form one group keyed by optname.
                        if(jResult.getString("optgb").equals("Y")) {
                            String optionName = jResult.getString("optname");
                            ArrayList<String> valueList = new ArrayList<String>();
                            for (int i = 0; i < jResult.getInt("optcnt"); i++) {
                                valueList.add(optionInfoArray.getJSONObject(i).getString("opt"));
                            }
                            m_hashAccOptionList.put(optionName, valueList);
                        }
                    }
                }
            } catch (Exception e) {
                SMLog.e("DEBUG",e);
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Nothing is done on progress beyond the default.
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // Any request or parse failure closes the screen.
            if (m_bIsFailed) {
                Toast.makeText(FrameDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                // Set before showInfo so the adapter count and the slideshow use the loaded banner
                // list.
                m_bBannerLoaded = true;
                if(detailInfoArray != null){
                    setDetailLayout(detailInfoArray);
                }
                showInfo(false);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(FrameDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Checked after showInfo: with no cached banner, the screen closes.
            if (m_vtBannerImageIdxs.size() == 0) {
                Toast.makeText(FrameDetailActivity.this, "초기화에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
    }

    /**
     * Turns a cart number into an order. On an rt of "success", it opens InputCarryInfoActivity
     * with ordno; otherwise it toasts rtmsg. The context passed in is used for preferences, the
     * request and toasts.
     */
    public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void> {

        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;
        String m_strCartNo;
        Context context;
        public TaskCartToOrderDirectly(Context context, String strCartNo) {
            m_strCartNo = strCartNo;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            GlobalStat globalStat = (GlobalStat)getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));

            // The UserId parameter is sent only for login type 1.
            if(UtilsMe.getUserLoginType(context) == 1){
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(context)));
            }

            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FrameDetailActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FrameDetailActivity.this))));
            } catch(Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(context, GlobalConst.URL_CART_TO_ORDER, m_paramList);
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

            // A request failure only toasts here; unlike the other tasks, this screen stays open.
            if (m_bIsFailed) {
                Toast.makeText(context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jResult = new JSONObject(m_strRep).getJSONObject("paramset");

                if (jResult.getString("rt").equals("success")) {
                    String strOrderNo = jResult.getString("ordno");

                    Intent intent = new Intent(context, InputCarryInfoActivity.class);
                    intent.putExtra("key_order_no", strOrderNo);
                    FrameDetailActivity.this.overridePendingTransition(0, 0);
                    startActivity(intent);
                } else {
                    String strMsg = jResult.getString("rtmsg");
                    Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class TaskAccessoryToCart extends AsyncTask<Void, Void, Void> {

        /**
         * Shown while the cart request runs.
         */
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(FrameDetailActivity.this, 3);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            // Not cancelable, so the dialog stays up until the cart request returns.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat globalStat = (GlobalStat)getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));

            if(UtilsMe.getUserLoginType(FrameDetailActivity.this) == 1){
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(FrameDetailActivity.this)));
            }
            // Tidx is sent only for a time sale.
            if(m_nTidx!=0){
                m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
            }
            // OrderGB is "Y" for a direct order and "N" for a cart save, based on the flag set
            // just before saveToCart.
            if (m_bDirectlyOrder) {
                m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));
            } else {
                m_paramList.add(new BasicNameValuePair("OrderGB", "N"));
            }
            m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
            m_paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nOrderCount)));
            m_paramList.add(new BasicNameValuePair("Option", String.valueOf(m_strSelectedOption)));

            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FrameDetailActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FrameDetailActivity.this))));
            } catch(Exception e) {
                SMLog.e("DEBUG", e);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(FrameDetailActivity.this, GlobalConst.URL_SHOP_TO_CART, m_paramList);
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

            // A failed request closes the screen after the toast.
            if (m_bIsFailed) {
                Toast.makeText(FrameDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                JSONObject jResult = new JSONObject(m_strRep).getJSONObject("paramset");

                // If rt is not "success", nothing further happens after the dialog closes. A
                // direct order passes cartno on to TaskCartToOrderDirectly and keeps this screen
                // open. A cart save toasts rtmsg, opens CartListNewActivity and closes this
                // screen.
                if (jResult.getString("rt").equals("success")) {
                    if (m_bDirectlyOrder) {
                        String strCartNo = jResult.getString("cartno");
                        new TaskCartToOrderDirectly(FrameDetailActivity.this, strCartNo).execute();
                    } else {
                        String strMsg = jResult.getString("rtmsg");
                        Toast.makeText(FrameDetailActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(FrameDetailActivity.this, CartListNewActivity.class);
                        FrameDetailActivity.this.overridePendingTransition(0, 0);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(FrameDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /* ----- gallery data ----- */

    private GalleryAdapter mAdapter;

    /**
     * Serves one ImageView per cached banner, each decoded from its local file. It keeps weak
     * references to the views it hands out so their bitmaps can be freed in onDestroy or when
     * memory runs low.
     */
    private class GalleryAdapter extends BaseAdapter {
        /**
         * Weak references let views the gallery has dropped be collected; recycle frees the ones
         * still reachable.
         */
        private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

        @Override
        public int getCount() {
            // Before loading, the count is 1; after loading, it is the number of cached banners.
            if (m_bBannerLoaded)
                return m_vtBannerImageIdxs.size();
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void recycle() {
            RecycleUtils.recursiveRecycle(mRecycleList);
        }

        /**
         * Frees and forgets the older half of the tracked views; for example, with 9 tracked, the
         * first 4 are recycled and removed and 5 are kept.
         */
        public void recycleHalf() {
            int n = mRecycleList.size() / 2;
            RecycleUtils.recursiveRecycle(mRecycleList.subList(0, n));
            for (int i = 0; i < n; i++) {
                mRecycleList.remove(0);
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView v;
            if (convertView == null) {
                v = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
            }
            else {
                v = (ImageView) convertView;
            }

            try {
                // Each call decodes from the local file again; no bitmap is cached in memory.
                v.setImageBitmap(Utils.getSafeDecodeBitmap(UtilsMe.getBannerImgLocalPath(m_nPidx, m_vtBannerImageIdxs.elementAt(position)), 0));
            } catch (OutOfMemoryError e) {
                // If no more views are tracked than the gallery has on screen, there is nothing
                // off-screen to free, so the error is rethrown. Otherwise half the list is freed
                // and the call retries, and since each retry shrinks the list, the recursion ends.
                if (mRecycleList.size() <= parent.getChildCount())
                    throw e;

                Log.w("" + this, e.toString());
                recycleHalf();
                System.gc();

                return getView(position, convertView, parent);
            }

            // Every returned view is added, including reused convertViews, so the same view can
            // appear more than once in the list.
            mRecycleList.add(new WeakReference<View>(v));

            return v;


        }
    }


    /* ----- fields ----- */

    OneFlingGallery m_gallery;
    ImageView m_imgBehind;

    /**
     * Read from the intent in onCreate and initialized to -1.
     */
    int m_nSizeId = -1;
    int m_nPidx;

    int m_nTidx;
    int m_nFromWhere;

    Vector<Integer> m_vtBannerImageIdxs;
    /**
     * The gallery position last reported by its selection listener; animListener reads it.
     */
    int m_nCurPageIndex = 0;

    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    Fragment mCurrentFragment = null;

    String m_strAccCateUrl = "";
    String m_strPrdImageUrl = "";
    String m_strPrdName = "";

    String m_strDiscountRate = "";
    String m_strPrdDetailImg = "";
    String m_strSelectedOption = "";

    /**
     * Gates the gallery count and the slideshow ticks; it is false until onPostExecute.
     */
    boolean m_bBannerLoaded = false;
    /**
     * Starts at 1; the minus button never lets it go below 1.
     */
    int m_nOrderCount = 1;
    boolean m_bOptionSelected = false;
    boolean m_bRequireImages = false;

    boolean m_bDirectlyOrder = false;

    GlobalStat globalStat;
    GlobalStat.TimeSaleInfo mTimeSaleInfo = null;


    /**
     * On the frame path, this is the single spinner showInfo builds; btnSelect and the selection
     * listener read it.
     */
    OptionSpinner spinnerType;
    LinkedHashMap<String, ArrayList<String>> m_OptionList;
    ArrayList<OptionSpinner> m_OptionSpinnerArray;
    LinkedHashMap<String, ArrayList<GlobalStat.FrameOptionInfo>> m_hashFrameOptionList;
    LinkedHashMap<String, ArrayList<String>> m_hashAccOptionList;


    /**
     * Base prices as plain ints. refreshPriceInfo reassigns them only in the time-sale case.
     */
    int price;
    int discountPrice;
    String m_strPrice = "";
    String m_strDiscountPrice = "";
    FlipClock flipClock;

    /**
     * A spinner that starts with no item selected and shows its prompt in place of a selection. It
     * is sized to fill the width, 40 dp high, with the option_spinner background.
     */
    public class OptionSpinner extends Spinner {
        public OptionSpinner(Context context) {
            super(context);

            setBackgroundResource(R.drawable.option_spinner);

            LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            lp.height = CommonUtils.convertDipToPixels(FrameDetailActivity.this, 40.0f);
            setLayoutParams(lp);
        }

        @Override
        public void setAdapter(SpinnerAdapter adapter) {
            // Wrapping the adapter lets the proxy answer getView for position -1.
            super.setAdapter(newProxy(adapter));
            // 처음에는 아무 항목도 선택되지 않은 상태로 둔다
            try {
                // Sets both the next and the current selected position of AdapterView to -1
                // through its private setters. As a result, getSelectedItemPosition returns -1
                // until the user picks an item, which is what saveToCart and btnSelect check. If
                // either method is missing, a RuntimeException is thrown.
                Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
                m.setAccessible(true);
                m.invoke(this, -1);
                m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
                m.setAccessible(true);
                m.invoke(this, -1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The dynamic proxy implements only SpinnerAdapter, so the spinner sees just that
         * interface, not the concrete adapter class.
         */
        protected SpinnerAdapter newProxy(SpinnerAdapter adapter) {
            return (SpinnerAdapter) Proxy.newProxyInstance(
                    adapter.getClass().getClassLoader(),
                    new Class[]{SpinnerAdapter.class},
                    new SpinnerAdapterProxy(adapter));
        }

        // 선택이 없을 때(position < 0) 프롬프트를 보여 주는 어댑터 프록시
        protected class SpinnerAdapterProxy implements InvocationHandler {
            protected SpinnerAdapter adapter;
            /**
             * Kept so invoke can tell getView calls apart by Method equality.
             */
            protected Method getView;

            protected SpinnerAdapterProxy(SpinnerAdapter adapter) {
                this.adapter = adapter;
                try {
                    this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return method.equals(this.getView) && (Integer) (args[0]) < 0 ?
                            getView((Integer) args[0], (View) args[1], (ViewGroup) args[2]) :
                            (args != null ? method.invoke(adapter, args) : method.invoke(adapter));
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so callers see the adapter's own exception.
                    throw e.getTargetException();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            protected View getView(int position, View convertView, ViewGroup parent)
                    throws IllegalAccessException {
                // A negative position inflates option_spinner_item and shows the spinner's prompt;
                // any other position goes to the real adapter.
                if (position < 0) {
                    TextView tv = (TextView) ((LayoutInflater) OptionSpinner.this
                            .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.option_spinner_item, parent, false);
                    tv.setText(OptionSpinner.this.getPrompt());
                    return tv;
                }
                return adapter.getView(position, convertView, parent);
            }
        }
    }
    /**
     * Labels each frame option as its name, followed by the option price when that price is
     * positive. For example, opt "A4" with optprice 3000 gives "A4 (+3,000원)". Resource 0 is
     * passed because both the view and the drop-down row are inflated here.
     */
    public class FrameOptionAdapter extends ArrayAdapter<GlobalStat.FrameOptionInfo> implements SpinnerAdapter {

        public FrameOptionAdapter(Context context, ArrayList<GlobalStat.FrameOptionInfo> values) {
            super(context, 0, values);
        }

        /**
         * Builds the drop-down rows, reusing the passed view when one is given, and writes the
         * label into the android text1 CheckedTextView.
         */
        private View initView(int position, View view) {
            GlobalStat.FrameOptionInfo item = getItem(position);
            if (view == null) {
                view = View.inflate(FrameDetailActivity.this, R.layout.item_frame_spinner_dropdown_item, null);
            }

            CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
            DecimalFormat formatter = new DecimalFormat("#,##0");
            String s = item.getOptprice()>0?String.format("%s (+%s원)",item.getOpt(),formatter.format(item.getOptprice())): item.getOpt();
            checkedTextView.setText(s);

            return view;
        }




        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds the closed-spinner view from option_spinner_item and writes the same label
            // into text_title.
            GlobalStat.FrameOptionInfo item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.option_spinner_item,
                        parent,
                        false
                );
            }
            TextView title = (TextView) convertView.findViewById(R.id.text_title);
            DecimalFormat formatter = new DecimalFormat("#,##0");
            String s = item.getOptprice()>0?String.format("%s (+%s원)",item.getOpt(),formatter.format(item.getOptprice())): item.getOpt();
            title.setText(s);

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView);
        }


    }

}
