/*
 * Lets the user adjust every photo queued in the shared static list PrintContents.lstPrintFiles
 * before upload: print count, size within one size family (standard, polaroid or square), glossy
 * or matte finish, retouch flag, crop, filter and border option. The caller's key_from_where code
 * picks the family, and the switches throughout the activity use it to choose the size table, the
 * lookup by size id and the preview style. For polaroid and square photos a background task first
 * composites each photo into a framed JPEG, and the list previews then read those files; standard
 * prints are previewed straight from the photo. Edits are written directly into the shared list,
 * so the bulk-settings and upload screens see them without extras. The summary grid and total
 * price are recomputed after count, size and delete changes.
 */
package com.cyrinix.lguplusprint.print.print;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.CropRotateActivity;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.FilterActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.dialog.AlertWifiDlg;
import com.cyrinix.lguplusprint.print.print.polaroid.PrintPolaroidSizeListActivity;
import com.cyrinix.lguplusprint.print.print.square.PrintSquareSizeListActivity;
import com.cyrinix.lguplusprint.flipbook.image.MyPaint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Screen controller for the print settings list; it is also the click listener for the top-left,
 * top-right, delete-all and set-all buttons, which onClick tells apart by view id.
 */
public class PrintSizeSettingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code for the bulk settings screen; a RESULT_OK reply makes onActivityResult re-read
     * the first photo's finish, reapply it to all photos and rebuild the list.
     */
    public static final int REQ_CODE_SETTING_TOTAL = 30;
    /**
     * Request code shared by the crop, trimming and filter launches; the reply applies to the
     * photo at mSelPosition.
     */
    public static final int REQ_CODE_PRINT_EDIT = 31;

    /**
     * 1048576 bytes, that is 1024 × 1024.
     */
    public static final long MByte = 1048576;

    /**
     * Size id handed in by the caller; a negative or missing value closes the screen in onCreate.
     * It is forwarded unchanged to the bulk settings and upload screens.
     */
    int m_nSizeId;
    /**
     * Number of queued photos this screen works on. It is taken from the list size at start and
     * kept in step on single and bulk delete. The settings adapter uses it as its row count, and
     * the bulk finish and retouch loops stop at it, so it must never exceed the list size.
     */
    int m_nSelLocalFileCnt = 0;
    GlobalStat globalStat;
    /**
     * Caller code that selects the size family; -1 when the extra is absent, which falls into the
     * standard-print default branches of the switches.
     */
    int m_nFromWhere = -1;
    /**
     * The add-size button is shown only when this is 0; the value is also passed on to the upload
     * screen.
     */
    int m_nTidx;
    GridView m_grdTotalLst;
    GridView m_grdLstSettings;
    /**
     * Scale factor for all composite geometry: frame coordinates are written in base pixels and
     * multiplied by 3, so the square canvas is 576 × 3 = 1728 px on a side.
     */
    int m_nMultiplier = 3;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate with disc caching enabled.
     */
    DisplayImageOptions options;

    /**
     * Row whose crop or filter result is awaited; it is set just before each
     * startActivityForResult with REQ_CODE_PRINT_EDIT and read back in onActivityResult.
     */
    private int mSelPosition;

    /**
     * True means glossy (light index 0), false means matte (1); initView overwrites it from the
     * first photo.
     */
    private boolean m_bGlossy = true;
    /**
     * True means edited (retouch index 0), false means unedited (1); only the retouch radio
     * buttons change it.
     */
    private boolean m_bEdited = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_size_setting);

        SMLog.e("DEBUG", "PrintSizeSettingActivity");
        // key_tidx defaults to 0 and key_from_where to -1, so a caller that omits them gets the
        // add-size button and the standard family.
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
        // A missing or negative size id ends the screen before any view, adapter or task is
        // created.
        if(m_nSizeId < 0) {
            Toast.makeText(this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();

            finish();
            return;
        }

        // The application object holds the three size tables and their lookups by size id.
        globalStat = (GlobalStat)getApplication();
        options = new DisplayImageOptions.Builder()
        .cacheOnDisc(true).build();

        // Taken before initView, because initView ends by applying the finish to photos up to this
        // count.
        m_nSelLocalFileCnt = PrintContents.lstPrintFiles.size();

        initView();

        // m_nFromWhere: 4, 7 = standard print / 5, 8 = polaroid / 6, 9 = square
        if (m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING) {
            // Standard prints need no composition, so the list is built at once and TaskWaiting
            // only holds a modal wait dialog for 2.5 s.
            showList();
            new TaskWaiting().execute();
        } else {
            // Every other code, including the standard size code, goes through TaskInitPacks,
            // which builds the list only after compositing, so framed previews find their files.
            new TaskInitPacks().execute();
        }

        this.setGoogleAnalytics("사진인화 설정");
    }

    /**
     * Auto-hide for the summary grid, driven by message 0. When a check finds the summary hidden
     * it queues another check in 2000 ms; when it finds it visible it slides the data panel up and
     * then hides the summary, without queuing another check.
     */
    Handler mTotalListHideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (findViewById(R.id.total_list_container).getVisibility() == View.VISIBLE) {
                // 161 dp converted for the current display; at density 3, for example, this is 483
                // px.
                float dp = 161;
                float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
                // Type and value pairs with Animation.ABSOLUTE (0) throughout: X stays at 0 and Y
                // moves from 0 to -fpixels, so the panel slides up by the summary height over 2000
                // ms.
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, - fpixels);
                anim.setDuration(2000);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The container is set GONE only when the slide ends, and the arrow
                        // switches to the collapsed icon at the same time.
                        findViewById(R.id.total_list_container).setVisibility(View.GONE);
                        ((ImageButton)findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_down_red);
                    }
                });
                anim.setZAdjustment(-10);
                // The animation runs on liListData, the panel below the summary, not on the
                // summary container itself.
                findViewById(R.id.liListData).startAnimation(anim);
            } else {
                // Removing message 0 first keeps at most one check pending while the summary stays
                // hidden.
                mTotalListHideHandler.removeMessages(0);
                mTotalListHideHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    };

    /**
     * Restarts the 2000 ms countdown; clearing message 0 first means repeated calls do not stack
     * checks.
     */
    public void setTimeForHideTotalList() {
        mTotalListHideHandler.removeMessages(0);
        mTotalListHideHandler.sendEmptyMessageDelayed(0, 2000);
    }
    
    /**
     * Sets the title and top buttons, wires the finish, retouch and summary toggles, builds the
     * summary grid, shows the totals and then makes the finish uniform from the first photo.
     */
    private void initView() {
        ((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_setting_print);
        // The add-size button, which returns to the family's size list, is offered only when
        // key_tidx was 0.
        if(m_nTidx == 0) {
            TextView txtSizeChoice = ((TextView)findViewById(R.id.btnTopLeft));
            txtSizeChoice.setText(R.string.btn_add_size);
            txtSizeChoice.setVisibility(View.VISIBLE);
            txtSizeChoice.setOnClickListener(this);
        } else {
            findViewById(R.id.btnTopLeft).setVisibility(View.GONE);
        }
        
        TextView txtNext = (TextView)findViewById(R.id.btnTopRight);
        txtNext.setText(R.string.btn_next);
        txtNext.setVisibility(View.VISIBLE);
        txtNext.setOnClickListener(this);
        
        findViewById(R.id.btnDeleteAll).setOnClickListener(this);
        findViewById(R.id.btnSetAll).setOnClickListener(this);

        // The split line and save box are hidden on this screen.
        findViewById(R.id.imgSpiltLine2).setVisibility(View.GONE);
        findViewById(R.id.btnSaveBox).setVisibility(View.GONE);
        
        // Each finish and retouch handler returns early when its choice is already active, so
        // repeated taps do not rewrite every photo.
        findViewById(R.id.rb_glossy).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (m_bGlossy) return;
                
                m_bGlossy = true;
                setGlossy();
            }
        });
        
        findViewById(R.id.rb_matte).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!m_bGlossy) return;
                
                m_bGlossy = false;
                setGlossy();
            }
        });
        
        findViewById(R.id.rb_edited).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (m_bEdited) return;
                
                m_bEdited = true;
                setRetouch();
            }
        });
        
        findViewById(R.id.rb_unedited).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!m_bEdited) return;
                
                m_bEdited = false;
                setRetouch();
            }
        });
        
        // The expander area and the arrow button toggle the same container with the same icons;
        // neither one re-arms the auto-hide timer.
        findViewById(R.id.total_list_expander).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (findViewById(R.id.total_list_container).getVisibility() == View.GONE) {
                    ((ImageButton)findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_up);
                    findViewById(R.id.total_list_container).setVisibility(View.VISIBLE);
                } else {
                    ((ImageButton)findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_down_red);
                    findViewById(R.id.total_list_container).setVisibility(View.GONE);
                }
            }
        });
        
        findViewById(R.id.expand_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (findViewById(R.id.total_list_container).getVisibility() == View.GONE) {
                    ((ImageButton)findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_up);
                    findViewById(R.id.total_list_container).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.total_list_container).setVisibility(View.GONE);
                    ((ImageButton)findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_down_red);
                }
            }
        });
        
        // The summary adapter must exist before calc_total_price runs, because that method ends by
        // notifying it.
        m_grdTotalLst = (GridView)findViewById(R.id.total_gridview);
        init_total_lst();
        
        calc_total_price();

        // The first photo's light index decides the finish for all photos, so mixed finishes
        // become uniform; an empty list counts as glossy.
        m_bGlossy = (getPrintLightByFirst() == 0) ? true : false;
        setGlossy();
    }

    /**
     * Builds the summary grid with one header column plus one column per size in the family, then
     * arms the auto-hide timer.
     */
    private void init_total_lst() {
        ArrayList<GlobalStat.PrintSizeInfo> arrPrintSizeList;

        switch(m_nFromWhere) {
        case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
        case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
            arrPrintSizeList = globalStat.getPrintPolaroidSizeInfo();
            break;
            
        case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
        case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
            arrPrintSizeList = globalStat.getPrintSqaureSizeInfo();
            break;
            
        default:
            arrPrintSizeList = globalStat.getPrintSizeInfo();
            break;
        }

        // For example, a family of 4 sizes gives 5 columns; the adapter fills 3 rows of that
        // width.
        m_grdTotalLst.setNumColumns(arrPrintSizeList.size() + 1);
        m_grdTotalLst.setHorizontalSpacing(0);
        m_totalAdapter = new TotalItemAdapter();
        m_grdTotalLst.setAdapter(m_totalAdapter);
        
        setTimeForHideTotalList();
    }

    TotalItemAdapter m_totalAdapter;
    /**
     * Sums print count × price over every queued photo, looking each photo's size up in the
     * family's table, and shows the photo count, the print count and the formatted sum.
     */
    private void calc_total_price() {
        TextView tvTotalList = (TextView)findViewById(R.id.total_list);
        TextView tvTotalPrice = (TextView)findViewById(R.id.total_price);
        long lTotalPrice = 0;
        int nTotalPrintnum = 0;
        
        for (int i = 0; i < PrintContents.lstPrintFiles.size(); i ++) {
            PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
    
            GlobalStat.PrintSizeInfo printSizeInfo;
            switch(m_nFromWhere) {
            case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
            case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                printSizeInfo = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);
                break;

            case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
            case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                printSizeInfo = globalStat.getPrintSqaureSizeInfoBySizeId(printFile.m_nSizeId);
                break;
                
            default:
                printSizeInfo = globalStat.getPrintSizeInfoBySizeId(printFile.m_nSizeId);
                break;
            }
            // m_lPrice goes through Long.valueOf so the product is computed in long arithmetic.
            // Example: photos with counts 2 and 3 at a price of 300 give 600 + 900 = 1500, shown
            // as 1,500.
            lTotalPrice += (printFile.m_nPrintCount*Long.valueOf(printSizeInfo.m_lPrice));
            nTotalPrintnum += printFile.m_nPrintCount;
        }
    
        // Pattern #,##0 groups thousands with commas and keeps at least one digit, so an empty
        // list shows 0.
        DecimalFormat formatter = new DecimalFormat("#,##0");
        // The list line gets the photo count and sum; the price line below gets the total print
        // count and sum.
        tvTotalList.setText(Html.fromHtml(String.format(getResources().getString(R.string.total_print_list), m_nSelLocalFileCnt, formatter.format(lTotalPrice))));
        tvTotalPrice.setText(String.format(getResources().getString(R.string.total_print_price), nTotalPrintnum, formatter.format(lTotalPrice)));
        
        // The summary's quantity row is computed in getView, so the grid must be redrawn after any
        // count or size change.
        m_totalAdapter.notifyDataSetChanged();
    }

    /**
     * Creates a new adapter on each call, which also serves to rebuild the list after bulk changes
     * or after compositing.
     */
    private void showList() {
        m_grdLstSettings = (GridView)findViewById(R.id.gridList);
        // A cache color hint of 0 makes the list's scrolling cache transparent.
        m_grdLstSettings.setCacheColorHint(0);
        m_adapterSettings = new SettingItemAdapter();
        m_grdLstSettings.setAdapter(m_adapterSettings);
    }
    
    /**
     * Returns the first photo's light index, or 0 (glossy) when the list is null or empty.
     */
    private int getPrintLightByFirst() {
        if (PrintContents.lstPrintFiles == null || PrintContents.lstPrintFiles.size() < 1) {
            return 0;
        }
        
        PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(0);
        return printFile.m_nLightIndex;
    }
    
    /**
     * Writes the light index into the first m_nSelLocalFileCnt entries of the shared list.
     */
    private void setAllPrintLight(int nLightIndex) {
        for (int i = 0; i < m_nSelLocalFileCnt; i ++) {
            PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
            printFile.m_nLightIndex = nLightIndex;
        }
    }

    /**
     * Maps m_bGlossy to light index 0 or 1 on every counted photo.
     */
    private void setGlossy() {
        if (m_bGlossy) {
            // Glossy
            setAllPrintLight(0);
        } else {
            // Matte
            setAllPrintLight(1);
        }
    }
    
    /**
     * Writes the retouch index into the first m_nSelLocalFileCnt entries of the shared list.
     */
    private void setAllPrintRetouch(int nRetouchIndex) {
        for (int i = 0; i < m_nSelLocalFileCnt; i ++) {
            PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
            printFile.m_nRetouchIndex = nRetouchIndex;
        }
    }
    
    /**
     * Maps m_bEdited to retouch index 0 or 1 on every counted photo.
     */
    private void setRetouch() {
        if (m_bEdited) {
            // Edit
            setAllPrintRetouch(0);
        } else {
            // No Edit
            setAllPrintRetouch(1);
        }
    }

    /**
     * Handles the four screen buttons registered in initView; the photo rows use their own
     * listeners.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch(v.getId()) {
        case R.id.btnDeleteAll:
            // Bulk delete needs at least one photo; otherwise only a toast is shown.
            if(m_nSelLocalFileCnt < 1) {
                Toast.makeText(PrintSizeSettingActivity.this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(PrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("전체사진을 삭제하시겠습니까?")
            .setCancelable(false)
            .setPositiveButton("네", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Each photo's selection is reset before the shared list is emptied; the count
                    // is then zeroed, so the list shows no rows and the totals drop to 0.
                    for (int i = 0; i < m_nSelLocalFileCnt; i ++) {
                        PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
                        printFile.resetSelection();
                    }
                    
                    PrintContents.lstPrintFiles.clear();
                    m_nSelLocalFileCnt = 0;
                    m_adapterSettings.notifyDataSetChanged();

                    calc_total_price();
                }
            })
            .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            
            break;
                  
        case R.id.btnSetAll:
            // The bulk settings screen also needs at least one photo.
            if(m_nSelLocalFileCnt < 1) {
                Toast.makeText(PrintSizeSettingActivity.this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The bulk screen receives the family code and size id and edits the shared list
            // itself; its reply arrives as REQ_CODE_SETTING_TOTAL.
            intent = new Intent(PrintSizeSettingActivity.this, PrintSizeSettingTotalActivity.class);
            intent.putExtra("key_from_where", m_nFromWhere);
            intent.putExtra("key_size_id", m_nSizeId);
            overridePendingTransition(0, 0);
            startActivityForResult(intent, REQ_CODE_SETTING_TOTAL);
            break;
            
        case R.id.btnTopLeft:
            // Goes back to the size list of the same family and finishes this screen. The values
            // The setting codes fall in the same branches as the size codes in every switch here.
            switch(m_nFromWhere) {
            case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
            case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                intent = new Intent(this, PrintPolaroidSizeListActivity.class);
                intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_POLARIOD_SETTING);
                break;
                
            case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
            case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                intent = new Intent(this, PrintSquareSizeListActivity.class);
                intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SQUARE_SETTING);
                break;
                
            default:
                intent = new Intent(PrintSizeSettingActivity.this, PrintSizeListActivity.class);
                intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SETTING);
                break;
            }
            // The size list replaces this screen; the queued photos stay in the shared list.
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
            
            break;
            
        case R.id.btnTopRight:
            // Next does nothing when no photos remain.
            if(m_nSelLocalFileCnt < 1) return;
            
            SharedPreferences pref = getSharedPreferences("imory", MODE_PRIVATE);
            // A stored flag in the app's private preferences skips the Wi-Fi notice and goes
            // straight to upload.
            boolean bPassWifiNotice = pref.getBoolean("noshow_wifi_alert", false);
            
            if (bPassWifiNotice) {
                gotoUpload();
            } else {
                AlertWifiDlg alertWifi;
                
                // The notice text and the last constructor flag depend on whether Wi-Fi is
                // currently connected.
                boolean bWifiConnected = Utils.isConnectedOnWifi(this);
                if(bWifiConnected) {
                    // 와이파이 접속하고 확인 설정을 안했을 경우
                    alertWifi = new AlertWifiDlg(PrintSizeSettingActivity.this , R.string.notice_wifi_yes, true , false);
                } else {
                    // 와이파이 전환할 수 있도록 처리
                    alertWifi = new AlertWifiDlg(PrintSizeSettingActivity.this , R.string.notice_wifi_no, true , true);
                }
                
                alertWifi.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlg) {
                        // Upload continues only when the dialog reports a positive result; any
                        // other dismissal leaves the user on this screen.
                        if(((AlertWifiDlg)dlg).m_bResult == true) {
                            gotoUpload();
                        }
                    }
                });
                
                alertWifi.show();
            }
            
            break;
        }
    }

    /**
     * Passes the family code, tidx and size id to the upload screen and closes this one; the photo
     * settings travel through the shared list.
     */
    private void gotoUpload() {
        Intent intent;
        intent = new Intent(PrintSizeSettingActivity.this, PrintUploadActivity.class);
        intent.putExtra("key_from_where", m_nFromWhere);
        intent.putExtra("key_tidx", m_nTidx);
        intent.putExtra("key_size_id", m_nSizeId);
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }
    
    SettingItemAdapter m_adapterSettings;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Only RESULT_OK replies are acted on; cancelled crop, filter or bulk screens change
        // nothing here.
        super.onActivityResult(requestCode, resultCode, data);
        
        if(resultCode == RESULT_OK) {
            if(requestCode == REQ_CODE_SETTING_TOTAL) {
                // The bulk screen may have changed the finish, counts or sizes, so the first
                // photo's finish is reapplied to all, the list is rebuilt and the totals
                // recomputed.
                PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(0);
                if (printFile.m_nLightIndex == 0) {
                    m_bGlossy = true;
                } else {
                    m_bGlossy = false;
                }
                setGlossy();
                showList();

                calc_total_price();
            } else if (requestCode == REQ_CODE_PRINT_EDIT) {
                // Setting m_bChanged makes previews and composites read
                // printFile.getRealPrintFilePath() instead of the original path; the effect index
                // goes back to 0.
                PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(mSelPosition);
                printFile.m_nEffectIdx = 0;
                printFile.m_bChanged = true;
                // Framed families rebuild the composite file from the edited image before
                // notifyDataSetChanged reloads the previews from it.
                if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING ||
                        m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
                    updatePolaroidCompleted(printFile);
                } else if (m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING ||
                        m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE) {
                    updateSquareCompleted(printFile);
                }
                m_adapterSettings.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back asks for confirmation; only the positive button finishes, and setCancelable(false)
        // keeps the dialog from being dismissed by the back key.
        AlertDialog.Builder builder = new AlertDialog.Builder(PrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("사진인화를 취소하시겠습니까?")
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
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending auto-hide check so the handler no longer touches this activity's
        // views.
        mTotalListHideHandler.removeMessages(0);

    }

    /**
     * Preview loads still running; each task removes itself from this list when it completes or is
     * cancelled.
     */
    ArrayList<ShowImageProcess> mListImageProcess = new ArrayList<ShowImageProcess>();
    /**
     * Before starting a new preview load, any earlier task bound to the same ImageView is
     * cancelled and flagged isFinished, so a recycled row shows only the newest photo even if the
     * old task had already finished its background work.
     */
    private void AddNewImageProcess(ShowImageProcess process) {
        for (ShowImageProcess existed : mListImageProcess) {
            if (existed.curImageView.equals(process.curImageView)) {
                existed.isFinished = true;
                existed.cancel(true);
            }
        }

        process.execute();
        mListImageProcess.add(process);
    }

    /**
     * Runs on TaskInitPacks' worker thread. For polaroid and square families it writes the framed
     * file for each photo in turn; for every family it posts progress to the dialog on the UI
     * thread. With 3 photos, for example, the values are 33, 66 and 100.
     */
    private void initImages(final ProgressDialog dlgWaiting) {
        ArrayList<PrintContents.PrintFile> photos = (ArrayList<PrintContents.PrintFile>) PrintContents.lstPrintFiles;

        for (int index = 0; index < photos.size(); index ++) {
            PrintContents.PrintFile printFile = photos.get(index);

            if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING ||
                    m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
                updatePolaroidCompleted(printFile);
            } else if (m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING ||
                    m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE) {
                updateSquareCompleted(printFile);
            }
            
            // Integer division; the last photo always yields 100.
            final int progress = (index + 1)*100/photos.size();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dlgWaiting.setProgress(progress);
                }
            });
        }
    }
    
    /**
     * Builds a 1728 × 1728 JPEG: a centered square crop of the photo drawn into the window from 69
     * to 1677 px, the frame image stretched over the whole canvas, a 2 px dark border, then saved
     * at 72 dpi to the completed-image path of the photo's thumbnail id and extension id.
     */
    private void updateSquareCompleted(PrintContents.PrintFile printFile) {
        String srcPath = printFile.m_strFullPath;
        // An edited photo is composited from its edited file rather than the original.
        if (printFile.m_bChanged) {
            srcPath = printFile.getRealPrintFilePath();
        }
        
        Bitmap bmpFrame = BitmapFactory.decodeResource(getResources(), R.drawable.sq_frame_1);
        Bitmap bmpSrc = Utils.getSafeDecodeBitmap(srcPath, 0);
        Bitmap destBitmap = Bitmap.createBitmap(576*m_nMultiplier, 576*m_nMultiplier, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        Paint paint = new Paint();

        int orgWidth = bmpSrc.getWidth();
        int orgHeight = bmpSrc.getHeight();
        // Portrait photos keep the full width and take the middle square; 1000 × 1500, for
        // example, gives yOffset 250 and source rows 250 to 1250.
        if (orgWidth < orgHeight) {
            int yOffset = (orgHeight - orgWidth) / 2;
            canvas.drawBitmap(bmpSrc, new Rect(0, yOffset, orgWidth, (orgHeight + orgWidth) / 2), new Rect(23 * m_nMultiplier, 23 * m_nMultiplier, 559 * m_nMultiplier, 559 * m_nMultiplier), paint);
        } else {
            // Landscape and square photos keep the full height and take the middle columns; 1500 ×
            // 1000 gives xOffset 250 and columns 250 to 1250.
            int xOffset = (orgWidth - orgHeight) / 2;
            canvas.drawBitmap(bmpSrc, new Rect(xOffset, 0, (orgWidth + orgHeight) / 2, orgHeight - 1), new Rect(23 * m_nMultiplier, 23 * m_nMultiplier, 559 * m_nMultiplier, 559 * m_nMultiplier), paint);
        }
        
        // The frame is drawn after the photo so it covers the photo's edges.
        canvas.drawBitmap(bmpFrame, new Rect(0, 0, bmpFrame.getWidth() - 1, bmpFrame.getHeight() - 1), new Rect(0, 0, 576*m_nMultiplier, 576*m_nMultiplier), paint);
        
        MyPaint borderPaint = new MyPaint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setColor(0xFF222222);
        canvas.drawRect(new Rect(0, 0, 576 * m_nMultiplier, 576 * m_nMultiplier), borderPaint);
        Utils.saveBitmap2FileWith72Dpi(destBitmap, UtilsMe.getPrintCompletedImagePath(printFile.m_lThumbnailId, printFile.m_strExtId), Bitmap.CompressFormat.JPEG);

        // All three bitmaps are recycled once the file is written; only the saved file is used
        // afterwards.
        destBitmap.recycle();
        bmpSrc.recycle();
        bmpFrame.recycle();
    }

    /**
     * Composes the polaroid JPEG for the photo's current size: the size's aspect pair selects the
     * frame image, the canvas size and the photo window, and the photo is center-cropped to the
     * window's shape.
     */
    private void updatePolaroidCompleted(PrintContents.PrintFile printFile) {
        String srcPath = printFile.m_strFullPath;
        if (printFile.m_bChanged) {
            srcPath = printFile.getRealPrintFilePath();
        }
        
        GlobalStat.PrintSizeInfo sizeInfo = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);
        Rect rectDst = new Rect(0, 0, 511 * m_nMultiplier, 729 * m_nMultiplier);
        RectF rectPhoto = null;
        Bitmap bitmap = null;
        float[] sizeAspects = sizeInfo.getSizeAspects();
        // 3.5 × 5 uses a 1533 × 2187 canvas with the photo window from (72, 69) to (1467, 1686).
        if (sizeAspects[0] == 3.5F && sizeAspects[1] == 5.0F) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);
            rectPhoto = new RectF(24 * m_nMultiplier, 23 * m_nMultiplier, 489 * m_nMultiplier, 562 * m_nMultiplier);
        } else if (sizeAspects[0] == 4.0F && sizeAspects[1] == 6.0F) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_2);
            rectPhoto = new RectF(37 * m_nMultiplier, 37 * m_nMultiplier, 763 * m_nMultiplier, 900 * m_nMultiplier);
            rectDst = new Rect(0, 0, 800 * m_nMultiplier, 1200 * m_nMultiplier);
        }

        Bitmap bmpSrc = Utils.getSafeDecodeBitmap(srcPath, 0);
        Bitmap destBitmap = Bitmap.createBitmap(rectDst.width(), rectDst.height(), Bitmap.Config.ARGB_8888);
        int newWidth, newHeight, xOffset, yOffset;
        
        int centerX = (int) (bmpSrc.getWidth() / 2F);
        int centerY = (int) (bmpSrc.getHeight() / 2F);

        // Both ratios are height over width. If the window is taller than the photo, the full
        // height is kept and the width narrowed; otherwise the full width is kept and the height
        // shortened. Example: the 3.5 × 5 window is 1395 × 1617 (about 1.16); a 4000 × 3000 photo
        // (0.75) keeps height 3000, width about 2588 and xOffset 2000 − 1294 = 706.
        float ratioSource = (float) bmpSrc.getHeight() / (float) bmpSrc.getWidth();
        float ratioFrame = rectPhoto.height() / rectPhoto.width();
        if (ratioFrame > ratioSource) {
            newHeight = bmpSrc.getHeight();
            newWidth = (int) ((rectPhoto.width() / rectPhoto.height()) * newHeight);

            xOffset = centerX - (newWidth / 2);
            yOffset = 0;
        } else {
            newWidth = bmpSrc.getWidth();
            newHeight = (int) ((rectPhoto.height() / rectPhoto.width()) * newWidth);

            xOffset = 0;
            yOffset = centerY - (newHeight / 2);
        }

        Canvas canvas = new Canvas(destBitmap);
        MyPaint paint = new MyPaint();
        
        
        // The cropped photo fills the window first and the frame is then drawn over the whole
        // canvas, so the frame covers the window edges.
        canvas.drawBitmap(bmpSrc, new Rect(xOffset, yOffset, xOffset + newWidth, yOffset + newHeight), rectPhoto, paint);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight()- 1), rectDst, paint);

        MyPaint borderPaint = new MyPaint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setColor(0xFF222222);
        // A 2 px dark outline is stroked around the full canvas.
        canvas.drawRect(rectDst, borderPaint);

        Utils.saveBitmap2FileWith72Dpi(destBitmap, UtilsMe.getPrintCompletedImagePath(printFile.m_lThumbnailId, printFile.m_strExtId), Bitmap.CompressFormat.JPEG);

        // All three bitmaps are recycled after saving.
        destBitmap.recycle();
        bmpSrc.recycle();
        bitmap.recycle();
    }
    
    /**
     * Feeds the summary grid row by row: the first column holds the row labels and the next
     * columns one size each. Rows are size name, discount price and total quantity. Nothing is
     * cached; every cell is recomputed from the family table and the shared list.
     */
    class TotalItemAdapter extends BaseAdapter {
        class TotalViewHolder {
            public TextView text;
        }
        
        DecimalFormat commaFormatter = new DecimalFormat("#,##0");
        
        public TotalItemAdapter() {
        }

        @Override
        public int getCount() {
            ArrayList<GlobalStat.PrintSizeInfo> arrPrintSize;
            switch(m_nFromWhere) {
            case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
            case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                arrPrintSize = globalStat.getPrintPolaroidSizeInfo();
                break;
                
            case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
            case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                arrPrintSize = globalStat.getPrintSqaureSizeInfo();
                break;
                
            default:
                arrPrintSize = globalStat.getPrintSizeInfo();
                break;
            }
            
            // Three rows of (sizes + 1) cells; 4 sizes give 15 cells.
            return ((arrPrintSize.size() + 1) * 3);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TotalViewHolder viewHolder;
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_total, parent, false);
                viewHolder = new TotalViewHolder();
                viewHolder.text = (TextView) view.findViewById(R.id.simple_text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (TotalViewHolder) view.getTag();
            }
            
            ArrayList<GlobalStat.PrintSizeInfo> arrPrintSize;
            switch(m_nFromWhere) {
            case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
            case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                arrPrintSize = globalStat.getPrintPolaroidSizeInfo();
                break;
                
            case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
            case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                arrPrintSize = globalStat.getPrintSqaureSizeInfo();
                break;
                
            default:
                arrPrintSize = globalStat.getPrintSizeInfo();
                break;
            }
            
            // Row-major mapping; with 5 columns, position 7 is row 1, column 2, which shows the
            // price of the size at index 1.
            int nRow = position / (arrPrintSize.size() + 1);
            int nCol = position % (arrPrintSize.size() + 1);
            
            if(nCol == 0) {
                switch(nRow) {
                case 0:
                    viewHolder.text.setText("사이즈(인치)");
                    break;
                    
                case 1:
                    viewHolder.text.setText("할인가격");
                    break;
                    
                case 2:
                    viewHolder.text.setText("수량");
                    break;
                }
            } else {
                switch(nRow) {
                case 0:
                    GlobalStat.PrintSizeInfo sizeInfo = arrPrintSize.get(nCol - 1);
                    viewHolder.text.setText(sizeInfo.m_strSizeNm);
                    break;
                    
                case 1:
                    // The price row is drawn in red.
                    viewHolder.text.setTextColor(0xFFC32F07);
                    viewHolder.text.setText(arrPrintSize.get(nCol - 1).m_lPrice);
                    break;
                    
                case 2:
                    // The quantity sums the print counts of every photo whose size id matches this
                    // column's size; 2 photos of that size with counts 2 and 1 show 3.
                    int nCnt = 0;
                    for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
                        PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
                        if(printFile.m_nSizeId == arrPrintSize.get(nCol - 1).m_nSizeId) {
                            nCnt += printFile.m_nPrintCount;
                        }
                    }
                    viewHolder.text.setText(String.valueOf(nCnt));
                    break;            
                }
            }
            
            return view;
        }
    }
    
    /**
     * One row per counted photo: preview, size name, quality label, print count buttons, size
     * stepping, delete, crop, trimming, filter and border option. Listeners are rebound on every
     * getView and read the photo by position when clicked.
     */
    class SettingItemAdapter extends BaseAdapter {
        class ViewHolder {
            public ImageView imgPhoto;
            public ImageView imgFrame;
            public TextView txtPrintSize;
            public TextView txtPrintCnt;
            public TextView txtPhotoQuality;
            public ImageView imgBtnPrintCountUp;
            public ImageView imgBtnPrintCountDown;
            public ImageView imgBtnPrintSizeUp;
            public ImageView imgBtnPrintSizeDown;
            public TextView btnPrintDelete;
            public TextView btnEdit;
            public TextView btnBorder;
            public TextView btnTrimming;
        }
        
        DecimalFormat commaFormatter = new DecimalFormat("#,##0");
        
        public SettingItemAdapter() {
        }

        @Override
        public int getCount() {
            // Rows come from m_nSelLocalFileCnt rather than the list, so deletes must update both.
            return m_nSelLocalFileCnt;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final View view;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_size_print_setting, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
                viewHolder.imgFrame = (ImageView) view.findViewById(R.id.imgFrame);
                viewHolder.txtPrintSize = (TextView) view.findViewById(R.id.txtPrintSize);
                viewHolder.txtPrintCnt = (TextView) view.findViewById(R.id.txtPrintCount);
                viewHolder.txtPhotoQuality = (TextView) view.findViewById(R.id.txtPhotoQuality);
                viewHolder.imgBtnPrintCountUp = (ImageView) view.findViewById(R.id.imgBtnPrintCountUp);
                viewHolder.imgBtnPrintCountDown = (ImageView) view.findViewById(R.id.imgBtnPrintCountDown);
                viewHolder.imgBtnPrintSizeUp = (ImageView) view.findViewById(R.id.imgBtnPrintSizeUp);
                viewHolder.imgBtnPrintSizeDown = (ImageView) view.findViewById(R.id.imgBtnPrintSizeDown);
                viewHolder.btnPrintDelete = (TextView) view.findViewById(R.id.btnPrintDelete);
                viewHolder.btnEdit = (TextView) view.findViewById(R.id.btnEdit);
                viewHolder.btnBorder = (TextView) view.findViewById(R.id.btnBorder);
                viewHolder.btnTrimming = (TextView) view.findViewById(R.id.btnTrimming);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // For standard prints the preview shown in a reused row is a bitmap that
                // ShowImageProcess created for that row, so it is recycled before the row is bound
                // to another photo.
                if (m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE) {
                    Drawable currentDrawable = viewHolder.imgPhoto.getDrawable();
                    if (currentDrawable != null) {
                        if (currentDrawable instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) currentDrawable;
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            if (bitmap != null) bitmap.recycle();
                        }
                    }
                }
                view = convertView;
            }
            
            PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
            try {
                // The old image is cleared first, and the new background load replaces any load
                // still bound to this ImageView.
                viewHolder.imgPhoto.setImageBitmap(null);
                ShowImageProcess process = new ShowImageProcess();
                process.curImageView = viewHolder.imgPhoto;
                process.printFile = printFile;
                AddNewImageProcess(process);
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            // Pixel dimensions are read from the file once, when still 0; the quality label needs
            // them.
            if(printFile.m_nWidth == 0) {
                printFile.setImageSizeFromFile();
            }
            GlobalStat.PrintSizeInfo printSizeInfo = null;

            switch(m_nFromWhere) {
            case GlobalConst.WHERE_PRINT_SIZE:
            case GlobalConst.WHERE_PRINT_SETTING:
                printSizeInfo = globalStat.getPrintSizeInfoBySizeId(printFile.m_nSizeId);
                // The frame overlay view is hidden in all three families.
                viewHolder.imgFrame.setVisibility(View.GONE);
                break;

            case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
            case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                printSizeInfo = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);
                viewHolder.imgFrame.setVisibility(View.GONE);
                viewHolder.imgFrame.setImageResource(R.drawable.pf_frame_1);
                break;
                
            case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
            case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                printSizeInfo = globalStat.getPrintSqaureSizeInfoBySizeId(printFile.m_nSizeId);
                viewHolder.imgFrame.setVisibility(View.GONE);
                break;
                
            default:
                printSizeInfo = null;
                break;
            }

            // An unknown size id or family code closes the screen, and getView returns null.
            if(printSizeInfo == null) {
                Toast.makeText(PrintSizeSettingActivity.this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
                finish();
                return null;
            }
            
            viewHolder.txtPrintSize.setText(printSizeInfo.m_strSizeNm);
            // Quality text and color come from the size info and the photo's pixel dimensions.
            viewHolder.txtPhotoQuality.setText(printSizeInfo.getQualityString(printFile.m_nWidth, printFile.m_nHeight));
            viewHolder.txtPhotoQuality.setTextColor(printSizeInfo.getQualityColor(printFile.m_nWidth, printFile.m_nHeight));
            
            viewHolder.txtPrintCnt.setText(String.valueOf(printFile.m_nPrintCount));
            
            // Final copy of the holder so the listeners below can update this row's views.
            final ViewHolder holderRef = viewHolder;
            viewHolder.imgBtnPrintCountUp.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The photo is looked up again by position at click time rather than captured
                    // at bind time.
                    PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
                    printFile.m_nPrintCount ++;
                     
                    holderRef.txtPrintCnt.setText(String.valueOf(printFile.m_nPrintCount));
                    
                    calc_total_price();
                }
            });
            
            viewHolder.imgBtnPrintCountDown.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
                    // The count never drops below 1; deleting a photo goes through the delete
                    // button instead.
                    printFile.m_nPrintCount = printFile.m_nPrintCount > 1 ? printFile.m_nPrintCount -1 : 1;
                     
                    holderRef.txtPrintCnt.setText(String.valueOf(printFile.m_nPrintCount));
                    
                    calc_total_price();
                }
            });

            // Finds the photo's index in the family's size list (0 when its id is not found) and
            // moves one step toward the end, stopping at the last size; with 3 sizes, index 1
            // becomes 2 and index 2 stays.
            viewHolder.imgBtnPrintSizeUp.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
                    
                    ArrayList<GlobalStat.PrintSizeInfo> arrPrintSize;
                    switch(m_nFromWhere) {
                    case GlobalConst.WHERE_PRINT_SIZE:
                    case GlobalConst.WHERE_PRINT_SETTING:
                        arrPrintSize = globalStat.getPrintSizeInfo();
                        break;

                    case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                    case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                        arrPrintSize = globalStat.getPrintPolaroidSizeInfo();
                        break;
                        
                    case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                    case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                        arrPrintSize = globalStat.getPrintSqaureSizeInfo();
                        break;
                        
                    default:
                        arrPrintSize = null;
                        break;
                    }
                    
                    int nIdx = 0;
                    for(int i = 0; i < arrPrintSize.size(); i++) {
                        if(printFile.m_nSizeId == arrPrintSize.get(i).m_nSizeId) {
                            nIdx = i;
                            break;
                        }
                    }
                    
                    if(nIdx < arrPrintSize.size() - 1) {
                        nIdx ++;
                        printFile.m_nSizeId = arrPrintSize.get(nIdx).m_nSizeId;
                        holderRef.txtPrintSize.setText(arrPrintSize.get(nIdx).m_strSizeNm);
                        calc_total_price();
                        
                        // Polaroid frames depend on the size, so the composite is rebuilt on the
                        // UI thread before the list reloads its previews.
                        if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING ||
                                m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
                            updatePolaroidCompleted(printFile);
                        }
                        
                        notifyDataSetChanged();
                    }
                }
            });
            
            // Mirror of size up: moves one step toward index 0 and stops at the first size.
            viewHolder.imgBtnPrintSizeDown.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
                    ArrayList<GlobalStat.PrintSizeInfo> arrPrintSize;
                    switch(m_nFromWhere) {
                    case GlobalConst.WHERE_PRINT_SIZE:
                    case GlobalConst.WHERE_PRINT_SETTING:
                        arrPrintSize = globalStat.getPrintSizeInfo();
                        break;

                    case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                    case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                        arrPrintSize = globalStat.getPrintPolaroidSizeInfo();
                        break;
                        
                    case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                    case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                        arrPrintSize = globalStat.getPrintSqaureSizeInfo();
                        break;
                        
                    default:
                        arrPrintSize = null;
                        break;
                    }

                    int nIdx = 0;
                    for(int i = 0; i < arrPrintSize.size(); i++) {
                        if(printFile.m_nSizeId == arrPrintSize.get(i).m_nSizeId) {
                            nIdx = i;
                            break;
                        }
                    }
                    
                    if(nIdx != 0) {
                        nIdx --;
                        printFile.m_nSizeId = arrPrintSize.get(nIdx).m_nSizeId;
                        holderRef.txtPrintSize.setText(arrPrintSize.get(nIdx).m_strSizeNm);
                        calc_total_price();
                        
                        if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING ||
                                m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
                            updatePolaroidCompleted(printFile);
                        }
                        
                        notifyDataSetChanged();
                    }
                }
            });

            // After confirmation the entry at this row's position is removed from the shared list
            // and the count lowered by one, then both grids refresh; the later rows shift up one
            // position.
            viewHolder.btnPrintDelete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("사진을 삭제하시겠습니까?")
                    .setCancelable(false)
                    .setPositiveButton("네", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PrintContents.lstPrintFiles.remove(position);
                            m_nSelLocalFileCnt --;
                            notifyDataSetChanged();

                            calc_total_price();
                        }
                    })
                    .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();                    
                }
            });

            // Captured for the crop and trimming listeners; it is the size at bind time, and each
            // size step rebinds the rows through notifyDataSetChanged.
            final GlobalStat.PrintSizeInfo finalInfoPrintSize = printSizeInfo;

            // Opens the crop screen on the original photo with the print's aspect ratio, writing
            // to the real print path; the reply comes back as REQ_CODE_PRINT_EDIT.
            viewHolder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    try {
                        PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
                        
                        float[] sizeAspects = finalInfoPrintSize.getSizeAspects();
                        if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING ||
                                m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
                            // For polaroid sizes the aspect pair is overwritten in the returned
                            // array with the frame window's pixel size, e.g. 3.5 × 5 becomes 487 ×
                            // 560.
                            if (sizeAspects[0] == 3.5F && sizeAspects[1] == 5.0F) {
                                sizeAspects[0] = 487F;
                                sizeAspects[1] = 560F;
                            } else if (sizeAspects[0] == 4.0F && sizeAspects[1] == 6.0F) {
                                sizeAspects[0] = 724F;
                                sizeAspects[1] = 860F;
                            }
                        }
                        
                        if(sizeAspects == null) {
                            Toast.makeText(PrintSizeSettingActivity.this, "사이즈를 알수 없습니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        Intent intent = new Intent(PrintSizeSettingActivity.this, CropRotateActivity.class);
                        intent.putExtra("key_src_path", "file://" + printFile.m_strFullPath);
                        intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
                        // Ratios are doubled and truncated to int so half-inch sizes stay whole:
                        // 3.5 × 5 gives 7:10. Landscape photos outside the polaroid family get the
                        // pair swapped, so 4 × 6 becomes 12:8.
                        if((printFile.getRWidth() > printFile.getRHeight()) &&
                                (m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING) &&
                                (m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE)) {
                            intent.putExtra("ratioX", (int)(sizeAspects[1]*2));
                            intent.putExtra("ratioY", (int)(sizeAspects[0]*2));
                        } else {
                            intent.putExtra("ratioX", (int)(sizeAspects[0]*2));
                            intent.putExtra("ratioY", (int)(sizeAspects[1]*2));
                        }
                        // The photo's stored rotation is passed so the crop screen starts from it.
                        intent.putExtra("rotation", printFile.m_nRotation);
                        mSelPosition = position;
                        overridePendingTransition(0, 0);
                        startActivityForResult(intent, REQ_CODE_PRINT_EDIT);
                    } catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PrintSizeSettingActivity.this, "잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
                    }
                    
                }
            });

            // Opens the filter screen on the edited image when the photo has one, else on the
            // original; its output goes to the real print path and returns as REQ_CODE_PRINT_EDIT.
            viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    try {
                        PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
                        
                        Intent intent = new Intent(PrintSizeSettingActivity.this, FilterActivity.class);
                        if (printFile.m_bChanged) {
                            intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
                        } else {
                            intent.putExtra("key_src_path", "file://" + printFile.m_strFullPath);
                        }
                        intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
                        intent.putExtra("type", 2);
                        mSelPosition = position;
                        overridePendingTransition(0, 0);
                        startActivityForResult(intent, REQ_CODE_PRINT_EDIT);
                    } catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PrintSizeSettingActivity.this, "잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            // Same crop launch as the photo tap, but with the polaroid window values 489 × 562 or
            // 763 × 900 and without the rotation extra.
            viewHolder.btnTrimming.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    try {
                        PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
                        
                        float[] sizeAspects = finalInfoPrintSize.getSizeAspects();
                        if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING ||
                                m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
                            if (sizeAspects[0] == 3.5F && sizeAspects[1] == 5.0F) {
                                sizeAspects[0] = 489F;
                                sizeAspects[1] = 562F;
                            } else if (sizeAspects[0] == 4.0F && sizeAspects[1] == 6.0F) {
                                sizeAspects[0] = 763F;
                                sizeAspects[1] = 900F;
                            }
                        }
                        
                        if(sizeAspects == null) {
                            Toast.makeText(PrintSizeSettingActivity.this, "사이즈를 알수 없습니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        Intent intent = new Intent(PrintSizeSettingActivity.this, CropRotateActivity.class);
                        intent.putExtra("key_src_path", "file://" + printFile.m_strFullPath);
                        intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
                        if((printFile.getRWidth() > printFile.getRHeight()) &&
                                (m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING) &&
                                (m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE)) {
                            intent.putExtra("ratioX", (int)(sizeAspects[1]*2));
                            intent.putExtra("ratioY", (int)(sizeAspects[0]*2));
                        } else {
                            intent.putExtra("ratioX", (int)(sizeAspects[0]*2));
                            intent.putExtra("ratioY", (int)(sizeAspects[1]*2));
                        }
                        mSelPosition = position;
                        overridePendingTransition(0, 0);
                        startActivityForResult(intent, REQ_CODE_PRINT_EDIT);
                    } catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PrintSizeSettingActivity.this, "잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Standard family: the label shows the PRINT_OPTIONS entry at m_nPrintOption, and
            // choosing an option stores its index and reloads the preview, because options 1, 2
            // and 3 render differently. Polaroid and square families show a fixed label and set no
            // listener.
            switch(m_nFromWhere) {
            case GlobalConst.WHERE_PRINT_SIZE:
            case GlobalConst.WHERE_PRINT_SETTING:
                viewHolder.btnBorder.setText(GlobalConst.PRINT_OPTIONS[printFile.m_nPrintOption] + " > ");
                viewHolder.btnBorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("옵션 선택");
                        builder.setItems(GlobalConst.PRINT_OPTIONS, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position);
                                printFile.m_nPrintOption = which;
                                holderRef.btnBorder.setText(GlobalConst.PRINT_OPTIONS[printFile.m_nPrintOption]);
                                if (m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING ||
                                        m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE) {
                                    ShowImageProcess process = new ShowImageProcess();
                                    process.curImageView = holderRef.imgPhoto;
                                    process.printFile = printFile;
                                    AddNewImageProcess(process);
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                break;

            case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
            case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                viewHolder.btnBorder.setText("폴라로이드");
                break;
                
            case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
            case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                viewHolder.btnBorder.setText("스퀘어사진");
                break;
                
            default:
                break;
            }

            return view;
        }
    }
    
    /**
     * Background preview for one row: decodes the photo or its composite with the 256 setting,
     * renders a preview matching the print shape and option, then onPostExecute shows it in
     * curImageView unless the task was cancelled or superseded.
     */
    private class ShowImageProcess extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        public ImageView curImageView;
        public PrintContents.PrintFile printFile;
        /**
         * Set by AddNewImageProcess when a newer load targets the same ImageView.
         */
        public Boolean isFinished = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An edited photo is previewed from its edited file.
                String srcImagePath = printFile.m_bChanged ? printFile.getRealPrintFilePath() : printFile.m_strFullPath;
                
                GlobalStat.PrintSizeInfo finalInfoPrintSize;
                switch(m_nFromWhere) {
                case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                    finalInfoPrintSize = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);
                    break;
    
                case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                    finalInfoPrintSize = globalStat.getPrintSqaureSizeInfoBySizeId(printFile.m_nSizeId);
                    break;
                    
                default:
                    finalInfoPrintSize = globalStat.getPrintSizeInfoBySizeId(printFile.m_nSizeId);
                    break;
                }

                // An unknown size shows a toast and closes the screen on the UI thread; no bitmap
                // is produced.
                if(finalInfoPrintSize == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PrintSizeSettingActivity.this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    return null;
                }

                
                float[] sizeAspects = finalInfoPrintSize.getSizeAspects();
                float fSizeWidth = sizeAspects[0];
                float fSizeHeight = sizeAspects[1];
                // Landscape photos use the print size turned sideways, so the aspect follows the
                // photo's orientation.
                if(printFile.getRWidth() > printFile.getRHeight()) {
                    fSizeWidth= sizeAspects[1];
                    fSizeHeight = sizeAspects[0];
                }

                // fAspect is print height over width, the same form as orgAspect below.
                float fAspect = fSizeHeight/ fSizeWidth;
                if (m_nFromWhere != GlobalConst.WHERE_PRINT_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_SIZE) {
                    // polaroid / square: show the already composed image
                    bitmap = Utils.getSafeDecodeBitmap(UtilsMe.getPrintCompletedImagePath(printFile.m_lThumbnailId, printFile.m_strExtId), 256);
                } else if (printFile.m_nPrintOption != 3 && printFile.m_nPrintOption != 2) {
                    // Options other than 2 and 3 pad the photo with white to the print aspect, so
                    // nothing is cut. Example: 4 × 6 portrait (fAspect 1.5) and a 200 × 256 decode
                    // (1.28): width stays 200, height becomes 300, offsety is 22, and the photo
                    // sits in rows 22 to 278.
                    Bitmap bitmapNew = Utils.getSafeDecodeBitmap(srcImagePath, 256);
                    int orgWidth = bitmapNew.getWidth();
                    int orgHeight = bitmapNew.getHeight();
                    float orgAspect = (float)orgHeight/ (float)orgWidth;
                    
                    float newWidth;
                    float newHeight;
                    float offsetx = 0;
                    float offsety = 0;

                    // A photo taller than the print keeps its height, and white bars go to the
                    // left and right.
                    if(orgAspect >= fAspect) {
                        newHeight = orgHeight;
                        newWidth = fSizeWidth * (newHeight / fSizeHeight);
                        offsetx = (newWidth - orgWidth)/2F;
                    } else {
                        newWidth = orgWidth;
                        newHeight = fSizeHeight * (newWidth / fSizeWidth);
                        offsety = (newHeight - orgHeight)/2F;
                    }
                    int nWidth = (int) newWidth;
                    int nHeight = (int) newHeight;

                    bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new MyPaint();
                    
                    paint.setARGB(255, 255, 255, 255);
                    // The whole canvas is filled white first, so the padding bars show white.
                    canvas.drawRect(new Rect(0, 0, nWidth, nHeight), paint);

                    Rect r1 = new Rect(0, 0, orgWidth, orgHeight);
                    // The photo is drawn at its own size, centered by the offsets.
                    Rect r2 = new Rect((int)offsetx, (int)offsety, (int)(newWidth-offsetx), (int)(newHeight-offsety));
                    canvas.drawBitmap(bitmapNew, r1, r2, paint);
                    bitmapNew.recycle();
                    
                    // 테두리 만들기
                    Paint p = new Paint();
                    p.setStyle(Paint.Style.STROKE);
                    p.setAntiAlias(true);
                    
                    // The stroke is 1/32 of the width, 6.25 px at width 200, and the rectangle is
                    // inset by half the stroke plus 2 px so the stroke stays inside the bitmap.
                    float fStroke = newWidth/32F;
                    int offsetPx = (int)(fStroke/2F);
                    int inset = 2;
                    Rect rect;
                    
                    int colorWhite2 = Color.rgb(255,  255, 255);
                    int colorRed = Color.rgb(255,  0, 0);
                    
                    // Option 1 adds a thick white border just inside the edge.
                    if(printFile.m_nPrintOption == 1) {  
                        rect = new Rect(offsetPx + inset, offsetPx + inset, nWidth - offsetPx - inset, nHeight - offsetPx - inset);
                        p.setStrokeWidth(fStroke);
                        p.setColor(colorWhite2);
                        canvas.drawRect(rect, p);
                    }

                    // Every padded preview gets a 2 px red outline at the edge.
                    rect = new Rect(1, 1, nWidth-1, nHeight-1);
                    p.setStrokeWidth(2f);
                    p.setColor(colorRed);
                    canvas.drawRect(rect, p);
                } else {
                    // Options 2 and 3 show the whole photo and shade the parts the print would cut
                    // off.
                    Bitmap bitmapNew = Utils.getSafeDecodeBitmap(srcImagePath, 256);
                    bitmap = Bitmap.createBitmap(bitmapNew.getWidth(), bitmapNew.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    MyPaint paint = new MyPaint();
                    Rect r1 = new Rect(0, 0, bitmapNew.getWidth(), bitmapNew.getHeight());
                    Rect r2 = new Rect(0, 0, bitmapNew.getWidth(), bitmapNew.getHeight());
                    canvas.drawBitmap(bitmapNew, r1, r2, paint);
                    bitmapNew.recycle();

                    // 가이드 선 drawing
                    int newWidth, newHeight, xOffset, yOffset;
                    
                    int centerX = (int) (bitmap.getWidth() / 2F);
                    int centerY = (int) (bitmap.getHeight() / 2F);

                    float ratioSource = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                    // The crop window is found as in the polaroid composite: full height with
                    // narrowed width when the print is taller than the photo, else full width with
                    // shortened height, centered either way.
                    if (fAspect > ratioSource) {
                        newHeight = bitmap.getHeight();
                        newWidth = (int) (((fSizeWidth / fSizeHeight) * newHeight));
    
                        xOffset = centerX - (newWidth / 2);
                        yOffset = 0;
                    } else {
                        newWidth = bitmap.getWidth();
                        newHeight = (int) (fAspect * newWidth);
    
                        xOffset = 0;
                        yOffset = centerY - (newHeight / 2);
                    }
                    
                    // Four translucent light gray bands (alpha 180 of 255) cover the areas left,
                    // above, below and right of the crop window.
                    paint.setARGB(180, 242, 242, 242);
                    canvas.drawRect(0, 0, (float)xOffset, (float) bitmap.getHeight(), paint);
                    canvas.drawRect((float)xOffset, 0, (float)(xOffset + newWidth), yOffset, paint);
                    canvas.drawRect((float)xOffset, (float)(yOffset + newHeight), (float)(xOffset + newWidth), (float)bitmap.getHeight(), paint);
                    canvas.drawRect((float)(xOffset + newWidth), 0, (float)bitmap.getWidth(), (float)(bitmap.getHeight()), paint); 
                    
                    
                    // 테두리 만들기
                    Paint p = new Paint();
                    p.setStyle(Paint.Style.STROKE);
                    p.setAntiAlias(true);
                    
                    float fStroke = newWidth/32F;
                    int offsetPx = (int)(fStroke/2F);
                    int inset = 2;
                    Rect rect;
                    
                    int colorWhite2 = Color.rgb(255,  255, 255);
                    int colorRed = Color.rgb(255,  0, 0);
                    
                    // Option 2 draws only the red outline around the crop window; option 3 adds a
                    // thick white border inside it as well.
                    if(printFile.m_nPrintOption == 2) {
                        rect = new Rect(xOffset + 1, yOffset + 1, xOffset + newWidth - 1, yOffset + newHeight - 1);
                        p.setStrokeWidth(2f);
                        p.setColor(colorRed);
                        canvas.drawRect(rect, p);
                    } else {
                        rect = new Rect(xOffset + offsetPx + inset, yOffset + offsetPx + inset, xOffset + newWidth - offsetPx - inset, yOffset + newHeight - offsetPx - inset);
                        p.setStrokeWidth(fStroke);
                        p.setColor(colorWhite2);
                        canvas.drawRect(rect, p);
    
                        rect = new Rect(xOffset + 1, yOffset + 1, xOffset + newWidth - 1, yOffset + newHeight - 1);
                        p.setStrokeWidth(2f);
                        p.setColor(colorRed);
                        canvas.drawRect(rect, p);
                    }
                }
            } catch(Exception e) {
                // A failure leaves bitmap null, so onPostExecute sets an empty image.
                e.printStackTrace();
            }
            
            return null;
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task leaves the tracking list here, because onPostExecute is not called
            // for it.
            mListImageProcess.remove(this);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A cancelled task never sets its bitmap, and isFinished also blocks a superseded
            // task. A completed task leaves mListImageProcess here; a cancelled one in onCancelled.
            if(isCancelled() == true) return;
            
            try {
                if(isFinished == false) {
                    curImageView.setImageBitmap(bitmap);
                }
                mListImageProcess.remove(this);
            } catch(Exception e) {
                
            }
        }
    }
    
    /**
     * Shows a non-cancelable wait dialog for 2.5 s on the standard-setting path; the task does no
     * other work.
     */
    private class TaskWaiting extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }

            m_dlgWait = new ProgressDialog(PrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                // The fixed 2500 ms pause is all the background work.
                Thread.sleep(2500);
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            return null;
        }
        
        @Override 
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            // Dismisses the dialog and drops the reference once the pause ends.
            if(m_dlgWait != null)
                m_dlgWait.dismiss();
            
            m_dlgWait = null;
        }
    }

    /**
     * Compositing pass for every entry except the standard-setting code: shows a non-cancelable
     * progress dialog, runs initImages on the worker thread, then builds the list.
     */
    private class TaskInitPacks extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        
        public TaskInitPacks() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            if(m_dlgWait != null && m_dlgWait.isShowing() == true) {
                m_dlgWait.dismiss();
            }

            m_dlgWait = new CustomProgressDialog(PrintSizeSettingActivity.this);
            m_dlgWait.setTitle("");
            if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING ||
                    m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE) {
                // The message names the family being prepared; other families leave it unset.
                m_dlgWait.setMessage(getResources().getString(R.string.making_polaroid));
            } else if (m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING ||
                    m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE) {
                m_dlgWait.setMessage(getResources().getString(R.string.making_square));
            }
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The dialog is passed so initImages can post progress to it from the worker thread.
            initImages(m_dlgWait);

            return null;
        }
        
        @Override 
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if(m_dlgWait != null)
                m_dlgWait.dismiss();
            
            m_dlgWait = null;
            
            // The list is created only now, so the first previews read composites that have
            // already been written.
            showList();
        }
    }
}
