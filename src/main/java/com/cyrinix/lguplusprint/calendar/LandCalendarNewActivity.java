/*
 * Builds a landscape calendar from the page data held by the application. The user can change the
 * photo and stickers on each page, and every page is rendered to a frame PNG and a composite JPEG
 * for upload. makeCalendarDraw turns the calendar data into CalendarDraw page records and pairs
 * each page that has a photo area with the next PrintContents.lstPrintFiles entry.
 * TaskInitCalendar then renders every page in the background before loadImage shows page 0.
 * loadImage saves the page being left and moves its sticker views onto its photo or page record,
 * then posts to mHandler, which sizes the layouts to the frame ratio and puts the photo and
 * stickers back. Results from the gallery, filter, crop and text screens update the current page
 * and re-save it through TaskSaveCurrentFrame, which in finishing mode checks every print file and
 * opens the upload screen.
 */
package com.cyrinix.lguplusprint.calendar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseStickerActivity;
import com.cyrinix.lguplusprint.CropRotateNewActivity;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.FilterActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.contents.PrintContents.PrintFile;
import com.cyrinix.lguplusprint.edit.utils.EditStickerImageView;
import com.cyrinix.lguplusprint.edit.utils.EditStickerTextImageView;
import com.cyrinix.lguplusprint.edit.utils.TextStickerInfo;
import com.cyrinix.lguplusprint.collage.utils.VerticalSeekBar;
import com.cyrinix.lguplusprint.print.ActivityInputText;
import com.cyrinix.lguplusprint.print.polariodpack.BaseInputTextInterface;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackUploadActivity;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements BaseInputTextInterface so text stickers on the sticker layer can register themselves
 * as current, reset the hide timer and ask for their text to be edited through openTextFragment.
 */
public class LandCalendarNewActivity extends BaseStickerActivity implements OnClickListener, BaseInputTextInterface {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and
     * EDIT_REQUEST is shared by the filter, rotate and crop screens because all three return the
     * same kind of result.
     */
    public final static int EDIT_REQUEST = 0x04;
    public final static int INPUTTEXT_REQUEST = 0x05;
    public final static int TEXTFRAGMENT_REQUEST = 0x06;
    public final static int GALLERY_REQUEST = 0x07;

    /**
     * One entry per calendar page in display order: optional cover, optional total page, one per
     * month, optional memo. _mFrameNo indexes into this list, and TaskSaveCurrentFrame keeps its
     * own index into it.
     */
    public ArrayList<CalendarDraw> arrayDrawList = new ArrayList<CalendarDraw>();

    GlobalStat globalStat;

    RelativeLayout mLayoutContainer;
    RelativeLayout mLayoutMain;
    RelativeLayout mLayoutMainWork;
    ImageView mFrameBackground;
    GridView mGridFrame;

    ImageView mImgThumb;
    ImageView mImgFrameShadow;
    /**
     * Starts at 1 but onCreate replaces it with 8dp in pixels; mHandler subtracts it twice from
     * the container size and adds it back twice for the shadow view.
     */
    int SHADOW_MARGIN = 1;

    LinearLayout mLayoutEdit;
    RelativeLayout mLayoutFrame;

    ImageView mImgPrev;
    ImageView mImgNext;
    ProgressDialog m_dlgLoading;
    private ProgressBar pb_loading;

    GlobalStat.LandCalendarDataNew mCalendarDataNew;

    /**
     * Container size less the shadow margin on each side, filled in by mHandler only once the
     * container has a width.
     */
    int SCREEN_WIDTH = 0;
    int SCREEN_HEIGHT = 0;

    /**
     * Size of the on-screen page after fitting the frame ratio into the screen area; also handed
     * to the sticker grid and to new text stickers, so stickers are laid out in these screen
     * pixels.
     */
    int LAYOUT_WIDTH = 0;
    int LAYOUT_HEIGHT = 0;

    /**
     * Screen pixels per frame-image pixel; resetImageSize multiplies the page's photo rectangle by
     * it to place mLayoutMainWork over the photo area.
     */
    float RULE = 1.0f;

    /**
     * Stays -1 until the first loadImage; loadImage reads -1 as "no previous page to save", and
     * the upload button ignores taps while it is -1.
     */
    int _mFrameNo = -1;
    /**
     * Bounds of a frame image at its own pixel size. initImages overwrites it for each page, so
     * afterwards it holds the size of the last page rendered, and mHandler and
     * TaskSaveCurrentFrame use that one size for every page.
     */
    Rect mFullFrameRect = new Rect(0, 0, 0, 0);
    int mCidx = -1;
    Bitmap m_currentBitmap = null;
    Bitmap m_bitmapFrame = null;

    /**
     * Set from the current time in onCreate and put in front of every composite JPEG name, so this
     * session's file names differ from those of an earlier session in the same directory.
     */
    String mStrCompletePathPrefix = "";

    /**
     * Pixel-count limit handed to CommonUtils.getBitmap: 1280 * 720 = 921600. Only some of the
     * loads in this file pass it; the others load without a limit.
     */
    public int IMAGE_MAX_SIZE = 1280 * 720;

    /**
     * Deferred page display. It re-posts itself every 100 ms until the container has been laid
     * out, then fits the page, positions the photo area, loads the current page's photo and
     * reattaches its stickers.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLayoutContainer.getWidth() <= 0) {
                mHandler.sendEmptyMessageDelayed(0, 100);
                return;
            }
            SCREEN_WIDTH = mLayoutContainer.getWidth() - (SHADOW_MARGIN * 2);
            SCREEN_HEIGHT = mLayoutContainer.getHeight() - (SHADOW_MARGIN * 2);

            // Example: a 3000x2000 frame gives ratio 1.5; in a 1000x800 area 1000/800 = 1.25 is
            // not above 1.5, so width is the limit: LAYOUT_WIDTH 1000, LAYOUT_HEIGHT 666, RULE
            // 1000/3000 ≈ 0.333.
            float ratio = mFullFrameRect.right / (float) mFullFrameRect.bottom;

            if ((float) SCREEN_WIDTH / (float) SCREEN_HEIGHT > ratio) {
                LAYOUT_HEIGHT = SCREEN_HEIGHT;
                LAYOUT_WIDTH = (int) (SCREEN_HEIGHT * ratio);
            } else {
                LAYOUT_WIDTH = SCREEN_WIDTH;
                LAYOUT_HEIGHT = (int) (SCREEN_WIDTH / ratio);
            }

            RULE = (float) LAYOUT_WIDTH / (float) mFullFrameRect.right;

            // The shadow view is the page size plus the margin on each side, so it sits as a
            // border around mLayoutMain.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgFrameShadow.getLayoutParams();
            params.width = LAYOUT_WIDTH + (SHADOW_MARGIN * 2);
            params.height = LAYOUT_HEIGHT + (SHADOW_MARGIN * 2);
            mImgFrameShadow.setLayoutParams(params);
            mImgFrameShadow.setVisibility(View.VISIBLE);

            params = (RelativeLayout.LayoutParams) mLayoutMain.getLayoutParams();
            params.width = LAYOUT_WIDTH;
            params.height = LAYOUT_HEIGHT;
            mLayoutMain.setLayoutParams(params);


            // The sticker layer covers the whole page, not just the photo area, which is why its
            // capture is later stretched over the full frame in TaskSaveCurrentFrame.
            params = (RelativeLayout.LayoutParams) mLayoutSticker.getLayoutParams();
            params.width = LAYOUT_WIDTH;
            params.height = LAYOUT_HEIGHT;
            mLayoutSticker.setLayoutParams(params);

            // Needs RULE for placing the photo area, so it has to run after RULE is computed
            // above.
            resetImageSize(_mFrameNo);

            // The previous page's photo bitmap is released before the new one replaces it in
            // mImgThumb.
            if (m_currentBitmap != null) {
                m_currentBitmap.recycle();
                m_currentBitmap = null;
            }

            CalendarDraw calendarDraw = arrayDrawList.get(_mFrameNo);

            PrintFile printFile = calendarDraw.getPrintFile();
            if (printFile != null) {
                // m_bChanged means an edit screen wrote a result file for this photo; that file,
                // found by thumbnail id and extension id, is shown instead of the original.
                if (printFile.m_bChanged) {
                    m_currentBitmap = CommonUtils.
                            getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)), LandCalendarNewActivity.this, IMAGE_MAX_SIZE);
                } else {
                    m_currentBitmap = CommonUtils.
                            getBitmap(Uri.parse("file://" + printFile.m_strFullPath), LandCalendarNewActivity.this, IMAGE_MAX_SIZE);
                }
                // Center-crops the photo to the ratio of the page's photo rectangle unless
                // m_bCroped is set; getCropImage recycles the loaded bitmap when it returns a new
                // one.
                m_currentBitmap = getCropImage(printFile, m_currentBitmap, arrayDrawList.get(_mFrameNo));

                mImgThumb.setImageBitmap(m_currentBitmap);

                // 사진이미지에 붙은 스티커 넣기
                if (printFile.m_listStickers != null) {
                    for (int i = 0; i < printFile.m_listStickers.size(); i++) {
                        mLayoutSticker.addView(printFile.m_listStickers.get(i));
                    }
                }
            } else {
                // A page without a photo shows its frame image in mImgThumb, and its stickers come
                // from the page record instead of a PrintFile.
                m_currentBitmap = CommonUtils.
                        getBitmap(Uri.parse("file://" + calendarDraw.getFrameUrl()), LandCalendarNewActivity.this);

                mImgThumb.setImageBitmap(m_currentBitmap);

                for (int i = 0; i < calendarDraw.m_listStickers.size(); i++) {
                    mLayoutSticker.addView(calendarDraw.m_listStickers.get(i));
                }
            }

            // Rebuilds the sticker grid with the layout size just computed, so it runs each time a
            // page is shown.
            initSticker();
            // Tab 1 closes the sticker grid, alpha bar and sticker set list, so no panel stays
            // open across pages.
            selectTab(1);

            // Closes the dialog loadImage opened; it stays up for the whole 100 ms-or-more wait.
            if (m_dlgLoading.isShowing()) m_dlgLoading.dismiss();
        }
    };

    /**
     * Set by text stickers through setCurrentStickerImage; openTextFragment and the
     * TEXTFRAGMENT_REQUEST result both act on whatever view this holds.
     */
    EditStickerTextImageView mCurrentTextSticker = null;

    /**
     * One calendar page: its name, its frame image on disk, the rectangle inside the frame where
     * the photo goes (empty for pages without a photo), the photo if any, the paths of its
     * rendered files and stickers kept for pages without a photo.
     */
    class CalendarDraw {
        /**
         * Used as the file key for pages without a photo, e.g. "memo" gives memo_frame.png.
         */
        String nm = "";
        PrintFile printFile = null;
        String frameUrl = "";

        /**
         * In frame-image pixels; width and height both above zero mark a page that takes a photo.
         */
        Rect frameRect = new Rect(0, 0, 0, 0);

        /**
         * Frame image re-drawn at mFullFrameRect size and saved as PNG by initImages;
         * resetImageSize and TaskSaveCurrentFrame read it back.
         */
        public String m_strFramePath = "";
        public String m_strCompletePath = "";
        /**
         * Only used for pages without a PrintFile; pages with a photo keep their stickers on
         * PrintFile.m_listStickers.
         */
        public ArrayList<View> m_listStickers = new ArrayList<View>();

        public String getNm() {
            return nm;
        }

        public void setNm(String nm) {
            this.nm = nm;
        }

        public PrintFile getPrintFile() {
            return printFile;
        }

        public void setPrintFile(PrintFile printFile) {
            this.printFile = printFile;
        }

        public String getFrameUrl() {
            return frameUrl;
        }

        public void setFrameUrl(String frameUrl) {
            // Stores the path Utils.getCalendarSDCardFullPath builds from the given value, not the
            // value itself, so getFrameUrl returns that built path.
            this.frameUrl = Utils.getCalendarSDCardFullPath(frameUrl); // where CalendarDetailNewActivity downloaded it
        }

        public Rect getFrameRect() {
            return frameRect;
        }

        public void setFrameRect(Rect frameRect) {
            this.frameRect = frameRect;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_land_calendar_new);

        SMLog.e("DEBUG", "LandCalendarNewActivity");

        // Non-cancelable loading dialog shown by loadImage and by the upload save, and dismissed
        // by mHandler or TaskSaveCurrentFrame.
        m_dlgLoading = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        m_dlgLoading.setTitle("");
        m_dlgLoading.setMessage(getResources().getString(R.string.loading));
        m_dlgLoading.setCancelable(false);

        globalStat = (GlobalStat) getApplication();
        // Defaults to 0 when absent; it is only passed on to the upload screen.
        mCidx = getIntent().getIntExtra("key_cidx", 0);
        mStrCompletePathPrefix = String.valueOf(System.currentTimeMillis());

        TextView txtTitle = (TextView) findViewById(R.id.txtTopTitle);
        txtTitle.setText(R.string.title_photo_print_calender);

        mCalendarDataNew = globalStat.getLandCalendarDataNew();
        // Without calendar data nothing below can run, so the activity shows a toast, finishes and
        // returns before any view is wired.
        if (mCalendarDataNew == null) {
            Toast.makeText(this, "달력정보가 정확치 않습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        findViewById(R.id.layoutMain).setOnClickListener(this);

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_upload);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

        // Converts 8dp to pixels, e.g. 24 px on a density-3 display.
        SHADOW_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mLayoutContainer = (RelativeLayout) findViewById(R.id.layoutContainer);

        mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

        mLayoutMainWork = (RelativeLayout) findViewById(R.id.layoutMainWork);
        mLayoutSticker = (RelativeLayout) findViewById(R.id.layoutSticker);

        mGridFrame = (GridView) findViewById(R.id.gridViewFrame);

        mFrameBackground = (ImageView) findViewById(R.id.frameBackground);

        mLayoutFrame = (RelativeLayout) findViewById(R.id.layoutFrame);

        mLayoutEdit = (LinearLayout) findViewById(R.id.layoutEdit);

        mImgThumb = (ImageView) findViewById(R.id.imgThumb);

        mImgFrameShadow = (ImageView) findViewById(R.id.imgFrameShadow);
        mImgPrev = (ImageView) findViewById(R.id.imgBtnPrevPhoto);
        mImgNext = (ImageView) findViewById(R.id.imgBtnNextPhoto);


        mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
        mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);

        mListStickerSet = (HListView) findViewById(R.id.lv_stickerset);
        mGridStickers = (GridView) findViewById(R.id.gridView);
        mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
        pb_loading = ((ProgressBar) findViewById(R.id.pb));

        // The edit toolbar appears only on pages with a non-empty photo rectangle and starts its 5
        // s hide timer; other pages show a toast. Returning false leaves the touch unconsumed.
        mImgThumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (arrayDrawList.get(_mFrameNo).getFrameRect().width() != 0 &&
                        arrayDrawList.get(_mFrameNo).getFrameRect().height() != 0) {
                    mLayoutEdit.setVisibility(View.VISIBLE);
                    setTimeForHideEdit();
                } else {
                    Toast.makeText(LandCalendarNewActivity.this, "사진이 필요하지 않은 페이지입니다.", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        // Scrolling the sticker set list restarts its 5 s hide timer so it does not vanish while
        // in use.
        mListStickerSet.setOnScrollListener(new AbsHListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsHListView view, int scrollState) {
                mTabHideHandler.removeMessages(0);
                mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_effect).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_crop).setOnClickListener(this);
        findViewById(R.id.btnTopRight).setOnClickListener(this);

        mImgPrev.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // loadImage hides prev on the first page and next on the last, which is what keeps
                // these indexes inside the list.
                loadImage(_mFrameNo - 1, true);
            }
        });

        mImgNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadImage(_mFrameNo + 1, true);
            }
        });

        mLayoutContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background closes the sticker set list and deactivates stickers,
                // but only while the sticker grid itself is closed.
                if (!(mLayoutGridViews.getVisibility() == View.VISIBLE)) {
                    if (mListStickerSet.getVisibility() == View.VISIBLE) {
                        mListStickerSet.setAnimation(AnimationUtils.loadAnimation(LandCalendarNewActivity.this, R.anim.alpha_disappear));
                        mListStickerSet.setVisibility(View.GONE);

                        resetAllStickerActive();
                    }
                }
            }
        });
        // The page list must exist before the rendering task starts, because the task walks
        // arrayDrawList.
        makeCalendarDraw();
        initFrameList();
    }


    /**
     * Builds pages in a fixed order: cover, total, months, memo. imgIndex steps through
     * PrintContents.lstPrintFiles only for pages with a photo area, so the Nth such page gets the
     * Nth print file. Example: cover with a photo area, total, then three months where the second
     * has an empty rect: cover gets file 0, month 1 file 1, month 2 none, month 3 file 2. The
     * print file list needs at least as many entries as there are photo pages.
     */
    public void makeCalendarDraw(){
        SMLog.e("DEBUG", "LandCalendarNewActivity.makeCalendarDraw");
        arrayDrawList.clear();
        int imgIndex = 0;
        // The cover is included only when its flag is "Y" in any case and its image path is not
        // empty.
        if(mCalendarDataNew.getCover_yn().equalsIgnoreCase("Y") && !mCalendarDataNew.getCoverImg().equalsIgnoreCase("")){
            CalendarDraw calendarDraw = new CalendarDraw();

            calendarDraw.setNm("cover");
            calendarDraw.setFrameUrl(mCalendarDataNew.getCoverImg());
            calendarDraw.setFrameRect(mCalendarDataNew.getCoverRect());

            // Only a rectangle with positive width and height counts as a photo area and consumes
            // a print file.
            if(mCalendarDataNew.getCoverRect().width()>0 && mCalendarDataNew.getCoverRect().height()>0){
                calendarDraw.setPrintFile(PrintContents.lstPrintFiles.get(imgIndex));
                imgIndex++;
            }else{
                calendarDraw.setPrintFile(null);
            }
            arrayDrawList.add(calendarDraw);
        }

        // The total page never takes a photo: its rectangle is empty and its PrintFile is null.
        if(mCalendarDataNew.getTotalmonth_yn().equalsIgnoreCase("Y")  && !mCalendarDataNew.getTotalMonthImg().equalsIgnoreCase("")){
            CalendarDraw calendarDraw = new CalendarDraw();
            calendarDraw.setNm("total");
            calendarDraw.setFrameUrl(mCalendarDataNew.getTotalMonthImg());
            calendarDraw.setFrameRect(new Rect(0, 0, 0, 0));

            calendarDraw.setPrintFile(null);
            arrayDrawList.add(calendarDraw);
        }

        for(GlobalStat.LandCalendarInfoNew landCalendarInfoNew : mCalendarDataNew.getMcInfoList()) {
            CalendarDraw calendarDraw = new CalendarDraw();

            calendarDraw.setNm(landCalendarInfoNew.monthName);
            calendarDraw.setFrameUrl(landCalendarInfoNew.getmImg());
            calendarDraw.setFrameRect(landCalendarInfoNew.getPageRect());

            if(landCalendarInfoNew.getPageRect().width()>0 && landCalendarInfoNew.getPageRect().height()>0){
                calendarDraw.setPrintFile(PrintContents.lstPrintFiles.get(imgIndex));
                imgIndex++;
            }else{
                calendarDraw.setPrintFile(null);
            }
            arrayDrawList.add(calendarDraw);
        }

        // The memo page follows the same rules as the total page and always comes last.
        if(mCalendarDataNew.getMemo_yn().equalsIgnoreCase("Y")  && !mCalendarDataNew.getMemoImg().equalsIgnoreCase("")){
            CalendarDraw calendarDraw = new CalendarDraw();
            calendarDraw.setNm("memo");
            calendarDraw.setFrameUrl(mCalendarDataNew.getMemoImg());
            calendarDraw.setFrameRect(new Rect(0, 0, 0, 0));

            calendarDraw.setPrintFile(null);
            arrayDrawList.add(calendarDraw);
        }
    }

    private void initFrameList() {
        TaskInitCalendar taskInit = new TaskInitCalendar();
        taskInit.execute();
    }

    /**
     * Renders every page once off the UI thread behind a progress dialog, then shows page 0 from
     * onPostExecute on the UI thread.
     */
    private class TaskInitCalendar extends AsyncTask<Void, Void, Void> {
        private ProgressDialog m_dlgWait;

        public TaskInitCalendar() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null && m_dlgWait.isShowing())
                m_dlgWait.dismiss();

            m_dlgWait = new CustomProgressDialog(LandCalendarNewActivity.this);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage(LandCalendarNewActivity.this.getResources().getString(R.string.making_calendar));
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The dialog is passed in so the loop can post progress to it from the background
            // thread.
            initImages(m_dlgWait);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null && m_dlgWait.isShowing())
                m_dlgWait.dismiss();

            m_dlgWait = null;

            // _mFrameNo is still -1 here, so loadImage only displays page 0 and saves nothing.
            loadImage(0, true);
        }

        /**
         * For each page, draws the frame and the cropped photo, or a transparent bitmap when there
         * is no photo, and writes two files: the frame PNG and a composite JPEG with the photo
         * under the frame. Bitmaps are recycled at the end of each page, and progress goes to the
         * dialog on the UI thread.
         */
        private void initImages(ProgressDialog dlgWaitOuter) {
            final ProgressDialog dlgWait = dlgWaitOuter;

            // Each page has its own catch, so one failing page does not stop the pages after it.
            for (int i = 0; i < arrayDrawList.size(); i++) {
                try {
                    CalendarDraw calendarDraw = arrayDrawList.get(i);
                    Bitmap bitmap = CommonUtils.getBitmap(Uri.parse("file://" + calendarDraw.getFrameUrl()), LandCalendarNewActivity.this);

                    Bitmap bitmapCrop = null;

                    PrintFile printFile = calendarDraw.getPrintFile();
                    if (printFile != null) {
                        // Initial rendering always reads the original m_strFullPath, not an edited
                        // result file.
                        Bitmap bitmapRaw = CommonUtils.getBitmap(Uri.parse("file://" + printFile.m_strFullPath), LandCalendarNewActivity.this, IMAGE_MAX_SIZE);
                        bitmapCrop = getCropImage(printFile, bitmapRaw, calendarDraw);
                    } else {
                        // A transparent bitmap of the frame's size stands in for the photo, so the
                        // drawing below is the same for both kinds of page.
                        bitmapCrop = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
                    }

                    // Reset for every page; the value left after the loop is what mHandler and
                    // TaskSaveCurrentFrame use.
                    mFullFrameRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // Copies the frame into a fresh ARGB bitmap of the same size; this copy is
                    // what gets saved as the frame PNG.
                    Bitmap bitmapFrame = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapFrame);
                    Paint paint = new Paint();

                    Rect srcRect = new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
                    canvas.drawBitmap(bitmap, srcRect, mFullFrameRect, paint);

                    // The composite draws the photo into its rectangle first and the frame over
                    // the whole page second, so the photo only shows where the frame image lets it
                    // through.
                    Bitmap bitmapDst = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(bitmapDst);
                    Paint paint2 = new Paint();
                    Rect frameRect = calendarDraw.getFrameRect();


                    if(bitmapCrop!=null){
                        srcRect = new Rect(0, 0, bitmapCrop.getWidth() - 1, bitmapCrop.getHeight() - 1);
                        canvas2.drawBitmap(bitmapCrop, srcRect, frameRect, paint2);
                    }

                    srcRect = new Rect(0, 0, bitmapFrame.getWidth() - 1, bitmapFrame.getHeight() - 1);
                    canvas2.drawBitmap(bitmapFrame, srcRect, mFullFrameRect, paint2);

                    if (calendarDraw.getPrintFile() != null) {
                        // Photo pages are keyed by page number and thumbnail id, and the paths are also
                        // copied onto the PrintFile. TaskSaveCurrentFrame and the upload read them there.
                        calendarDraw.m_strFramePath = String.format("%s/%s_frame.png", GlobalConst.PRINT_CALENDAR_DIR, i + "_" + calendarDraw.getPrintFile().m_lThumbnailId);
                        calendarDraw.getPrintFile().m_strFramePath = calendarDraw.m_strFramePath;
                        Utils.saveBitmap2File(bitmapFrame, calendarDraw.m_strFramePath, Bitmap.CompressFormat.PNG);

                        // With page index 2 and thumbnail id 55 the names are 2_55_frame.png and
                        // <prefix>_2_55.jpg; the index keeps two pages with the same photo apart.
                        calendarDraw.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR, mStrCompletePathPrefix + "_" + i + "_" + calendarDraw.getPrintFile().m_lThumbnailId);
                        calendarDraw.getPrintFile().m_strCompletePath = calendarDraw.m_strCompletePath;
                        Utils.saveBitmap2FileWith72Dpi(bitmapDst, calendarDraw.m_strCompletePath, CompressFormat.JPEG);
                    } else {
                        // Pages without a photo are keyed by page name, e.g. memo_frame.png and
                        // <prefix>_memo.jpg.
                        calendarDraw.m_strFramePath = String.format("%s/%s_frame.png", GlobalConst.PRINT_CALENDAR_DIR, calendarDraw.getNm());
                        Utils.saveBitmap2File(bitmapFrame, calendarDraw.m_strFramePath, CompressFormat.PNG);

                        Utils.saveBitmap2FileWith72Dpi(bitmapDst, String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR, mStrCompletePathPrefix + "_" + calendarDraw.getNm()), CompressFormat.JPEG);

                    }

                    if (bitmapFrame != null)
                        bitmapFrame.recycle();

                    if (bitmapDst != null)
                        bitmapDst.recycle();

                    if (bitmapCrop != null)
                        bitmapCrop.recycle();

                    // Integer math, multiplied before dividing: page 3 of 14 gives 3*100/14 = 21.
                    final int progress = (i+1) * 100 / arrayDrawList.size();

                    // ProgressDialog is a view, so its progress is set on the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dlgWait.setProgress(progress);
                        }
                    });

                    if (bitmap != null)
                        bitmap.recycle();
                } catch (Exception e) {
                    SMLog.e("DEBUG", e);
                }
            }
        }
    }

    /**
     * Switches to page newIndex. It opens the loading dialog and sets prev/next visibility. If a
     * page is already shown, it saves that page and moves its sticker views off the layer. The new
     * page is drawn 100 ms later by mHandler.
     */
    private void loadImage(int newIndex, boolean flush) {
        m_dlgLoading.show();
        try {

            if (newIndex == 0)
                mImgPrev.setVisibility(View.INVISIBLE);
            else
                mImgPrev.setVisibility(View.VISIBLE);

            // Uses >= size - 1 so the last page hides next.
            if (newIndex >= arrayDrawList.size() - 1)
                mImgNext.setVisibility(View.INVISIBLE);
            else
                mImgNext.setVisibility(View.VISIBLE);

            CalendarDraw calendarDraw = null;
            PrintFile oldPrintFile = null;

            // -1 only on the first call, when there is no page to save or detach.
            if (_mFrameNo != -1) {

                resetAllStickerActive();
                mLayoutAlpha.setVisibility(View.GONE);
                mLayoutGridViews.setVisibility(View.GONE);

                // Has to run before _mFrameNo changes: the task copies _mFrameNo when it is built,
                // and the sticker layer is captured here before its views are removed below.
                saveCurrentFrame();

                calendarDraw = arrayDrawList.get(_mFrameNo);
                oldPrintFile = calendarDraw.getPrintFile();
                // Stickers are stored on the photo, or on the page when it has no photo. The list
                // is rebuilt from the current children each time.
                if (oldPrintFile != null) {
                    if (oldPrintFile.m_listStickers != null) {
                        oldPrintFile.m_listStickers.clear();
                    }
                    for (int i = 0; i < mLayoutSticker.getChildCount(); i++) {
                        View stickerImageView = mLayoutSticker.getChildAt(i);

                        // The list is created on first use because a PrintFile may arrive without
                        // one.
                        if (oldPrintFile.m_listStickers == null) {
                            oldPrintFile.m_listStickers = new ArrayList<View>();
                        }
                        oldPrintFile.m_listStickers.add(stickerImageView);

                    }

                    // Removing the views frees them from their parent so mHandler can add them
                    // again when this page is shown later.
                    mLayoutSticker.removeAllViews();
                } else {
                    calendarDraw.m_listStickers.clear();
                    for (int i = 0; i < mLayoutSticker.getChildCount(); i++) {
                        calendarDraw.m_listStickers.add(mLayoutSticker.getChildAt(i));
                    }
                    mLayoutSticker.removeAllViews();
                }
            }

            _mFrameNo = newIndex;

            // The short delay lets mHandler run after the current touch and layout pass; it
            // re-posts itself until the container has a width.
            mHandler.sendEmptyMessageDelayed(0, 100);
        } catch (Exception e) {
            SMLog.e("DEBUG", e);
        }
    }

    /**
     * Captures the sticker layer now, on the UI thread, and hands the bitmap to a background task
     * that re-renders the current page's composite JPEG.
     */
    private void saveCurrentFrame() {
        Bitmap bitmapSticker = getViewBitmap(mLayoutSticker);
        TaskSaveCurrentFrame task = new TaskSaveCurrentFrame(bitmapSticker);
        task.execute((Void) null);
    }

    /**
     * Center-crops the photo to the aspect ratio of the page's photo rectangle. It returns the
     * input unchanged when m_bCroped is set, the bitmap is null, the rectangle is empty or an
     * exception occurs. Example: a 4000x3000 photo (1.333) into a 1200x600 rect (2.0): ratioRaw <
     * ratio, so the height becomes 4000/2 = 2000 and topY = (3000-2000)/2 = 500.
     */
    private Bitmap getCropImage(PrintFile printFile, Bitmap srcBitmap, CalendarDraw calendarDraw) {
        try {
            if (printFile.m_bCroped == false && srcBitmap != null) {
                int width = srcBitmap.getWidth();
                int height = srcBitmap.getHeight();
                float ratioRaw = (float) width / (float) height;
                float ratio = 0;

                Rect frameRect = calendarDraw.getFrameRect();
                if (frameRect.width() > 0 && frameRect.height() > 0) {
                    ratio = (float) frameRect.width() / (float) frameRect.height();
                } else
                    return srcBitmap;

                // center crop to the frame ratio
                Bitmap bitmapCropRow = null;
                if (ratioRaw < ratio) {
                    int rectHeight = (int) (width / ratio);
                    int topY = (height - rectHeight) / 2;
                    bitmapCropRow = Bitmap.createBitmap(srcBitmap, 0, topY, width, rectHeight);
                } else {
                    int rectWidth = (int) (height * ratio);
                    int leftX = (width - rectWidth) / 2;
                    bitmapCropRow = Bitmap.createBitmap(srcBitmap, leftX, 0, rectWidth, height);
                }
                // Bitmap.createBitmap can return the source itself when the region is the whole
                // bitmap, so the input is recycled only when a new bitmap came back. Callers must
                // use the returned bitmap and not the one they passed.
                if (bitmapCropRow != srcBitmap)
                    srcBitmap.recycle();

                return bitmapCropRow;
            }
        } catch (Exception e) {
            SMLog.e("DEBUG", e);
        }
        return srcBitmap;
    }

    private Bitmap modifyImage(String path, Bitmap src_bitmap) {
        int exifOrientation = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            exifOrientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifOrientation == 6) {
            src_bitmap = rotate(src_bitmap, 90);
        } else if (exifOrientation == 3) {
            src_bitmap = rotate(src_bitmap, 180);
        } else if (exifOrientation == 8) {
            src_bitmap = rotate(src_bitmap, 270);
        }
        boolean isFrontCam = getIntent().getBooleanExtra("isFront", false);
        if (isFrontCam)
            return flip(src_bitmap);
        else
            return src_bitmap;
    }

    private Bitmap flip(Bitmap d) {
        if (d == null)
            return d;
        Bitmap bmp = null;
        try {
            Matrix m = new Matrix();
            m.setScale(-1f, 1f);
            bmp = Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), m, true);
        } catch (OutOfMemoryError ooe) {
            ooe.printStackTrace();
            return d;
        }
        if (d == bmp) {
            return bmp;
        }

        d.recycle();
        return bmp;
    }

    private Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, b.getWidth(), b.getHeight());
            Bitmap bmp = null;
            try {
                bmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            } catch (OutOfMemoryError ooe) {
                ooe.printStackTrace();
                return b;
            }
            if (b == bmp) {
                return bmp;
            }
            b.recycle();
            return bmp;
        }
        return b;
    }

    /**
     * Wires the alpha bar and outside-tap listeners and rebuilds the sticker grid with cells a
     * quarter of the display width, e.g. 1080/4 = 270 px; it runs each time a page is shown.
     */
    private void initSticker() {
        Point size = CommonUtils.getDisplaySize(LandCalendarNewActivity.this);
        int row_width = (int) (size.x / 4f);

        // Touches on the alpha bar are consumed so they do not reach the parent listener below,
        // which would hide the bar.
        mLayoutAlpha.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.parent).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A touch going down anywhere on the screen deactivates every sticker and hides
                // the alpha bar; returning false lets the touch carry on to other views.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetAllStickerActive();
                    mLayoutAlpha.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mSeekAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are applied, as progress / 100, e.g. 40 becomes
                // 0.4 on the active sticker.
                if (fromUser && currentStickerImageView != null) {
                    currentStickerImageView.setMyAlpha(progress / 100f);
                }
            }
        });
        initStickerGrid(row_width, LAYOUT_WIDTH, LAYOUT_HEIGHT);
        initStickerSetList();
    }

    /**
     * Shows the page's saved frame PNG as the background and places mLayoutMainWork over the photo
     * rectangle scaled by RULE. Example: rect (300,200)-(1500,1000) with RULE 0.5 gives margins
     * 150 and 100 and a size of 600x400.
     */
    private void resetImageSize(int newIndex) {
        // The previous frame bitmap is released before the new one is loaded and set on the view.
        if (m_bitmapFrame != null) {
            m_bitmapFrame.recycle();
            m_bitmapFrame = null;
        }
        m_bitmapFrame = Utils.getBitmapFromURL("file://" + arrayDrawList.get(newIndex).m_strFramePath);
        mFrameBackground.setImageBitmap(m_bitmapFrame);

        RelativeLayout.LayoutParams l_param_frame_sub = (RelativeLayout.LayoutParams) mLayoutMainWork.getLayoutParams();
        Rect frameRect = arrayDrawList.get(newIndex).getFrameRect();

        l_param_frame_sub.leftMargin = (int) (frameRect.left * RULE);
        l_param_frame_sub.topMargin = (int) (frameRect.top * RULE);
        l_param_frame_sub.width = (int) ((frameRect.right - frameRect.left) * RULE);
        l_param_frame_sub.height = (int) ((frameRect.bottom - frameRect.top) * RULE);
        mLayoutMainWork.setLayoutParams(l_param_frame_sub);

        mLayoutMainWork.setVisibility(View.VISIBLE);
    }

    /**
     * -1 means hide the alpha bar; any other alpha from 0 to 1 is shown on the vertical seek bar
     * as a whole percent, e.g. 0.75 becomes 75.
     */
    @Override
    public void showAlphaSeek(float alpha) {
        if (alpha != -1) {
            ((VerticalSeekBar) mSeekAlpha).setProgressAndThumb((int) (alpha * 100f));
        } else {
            mLayoutAlpha.setVisibility(View.GONE);
        }
    }

    /**
     * Every index deactivates stickers. Indexes 0 to 4 also close the sticker grid and alpha bar.
     * 3 toggles the sticker set list and starts its 5 s hide timer; 0, 1, 2 and 4 make the list
     * INVISIBLE, which unlike GONE keeps its layout space.
     */
    private void selectTab(int selectIndex) {
        resetAllStickerActive();

        if (selectIndex == 0) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);

            mListStickerSet.setVisibility(View.INVISIBLE);
        } else if (selectIndex == 1) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);

            mListStickerSet.setVisibility(View.INVISIBLE);
        } else if (selectIndex == 2) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);

            mListStickerSet.setVisibility(View.INVISIBLE);
        } else if (selectIndex == 3) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);

            if (mListStickerSet.getVisibility() == View.VISIBLE) {
                mListStickerSet.setVisibility(View.GONE);
            } else {
                mListStickerSet.setVisibility(View.VISIBLE);
                setTimeForHideMenu();
            }
        } else if (selectIndex == 4) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);

            mListStickerSet.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fires 5 s after the last reset. While the sticker grid is open it re-arms itself instead of
     * hiding, so the set list only fades once the grid is closed.
     */
    Handler mTabHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mLayoutGridViews.getVisibility() == View.VISIBLE) {
                mTabHideHandler.removeMessages(0);
                mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
            } else {
                if (mListStickerSet.getVisibility() == View.VISIBLE) {
                    mListStickerSet.setAnimation(AnimationUtils.loadAnimation(LandCalendarNewActivity.this, R.anim.alpha_disappear));
                    mListStickerSet.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Fades out the edit toolbar when it fires. If the toolbar is already hidden it re-arms for
     * another 5 s, so the timer keeps posting while the toolbar stays hidden.
     */
    Handler mMenuHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLayoutEdit.getVisibility() == View.VISIBLE) {
                mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(LandCalendarNewActivity.this, R.anim.alpha_disappear));
                mLayoutEdit.setVisibility(View.GONE);
            } else {
                mMenuHideHandler.removeMessages(0);
                mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    /**
     * Handles the bottom edit buttons and the upload button. The current page's PrintFile is read
     * once before branching, and the effect, rotate and crop branches build their extras from it.
     */
    @Override
    public void onClick(View v) {
        PrintFile printFile = arrayDrawList.get(_mFrameNo).getPrintFile();

        if (v.getId() == R.id.btn_gallery) {
            Intent intent = new Intent(LandCalendarNewActivity.this, FolderGalleryWithUboxActivity.class);
            // Single-picture selection; the chosen file path, thumbnail id and folder id come back
            // under GALLERY_REQUEST.
            intent.putExtra("key_one_select", true);
            startActivityForResult(intent, GALLERY_REQUEST);
        } else if (v.getId() == R.id.btn_effect) {
            selectTab(2);
            Intent intent = new Intent(LandCalendarNewActivity.this, FilterActivity.class);
            // If an earlier edit left a result file, filtering starts from it so edits build on
            // each other. The output goes back to that same per-photo path, which mHandler and
            // TaskSaveCurrentFrame read while m_bChanged is set.
            if (printFile.m_bChanged) {
                intent.putExtra("key_src_path", "file://" +
                        UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
            } else {
                intent.putExtra("key_src_path", "file://" + printFile.m_strFullPath);
            }
            // 캘린더는 같은 파일에 저장한다.
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
            intent.putExtra("type", 2); // 2 == 캘린더포토 필터
            startActivityForResult(intent, EDIT_REQUEST);
        } else if (v.getId() == R.id.btn_rotate) {
            // Rotate and crop open the same screen with the same extras. The source is always the
            // original m_strFullPath, the photo rectangle's width and height give the target
            // ratio, and the stored rotation and crop box are passed along with the image size.
            Intent intent = new Intent(LandCalendarNewActivity.this, CropRotateNewActivity.class);
            intent.putExtra("key_src_path", "file://" + arrayDrawList.get(_mFrameNo).getPrintFile().m_strFullPath);
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
            Rect frameRect = arrayDrawList.get(_mFrameNo).getFrameRect();
            intent.putExtra("ratioX", frameRect.width());
            intent.putExtra("ratioY", frameRect.height());

            intent.putExtra("rotation", printFile.m_nRotation);
            intent.putExtra("raw_width", printFile.getWidth());
            intent.putExtra("raw_height", printFile.getHeight());
            intent.putExtra("left", printFile.m_nCropLeft);
            intent.putExtra("top", printFile.m_nCropTop);
            intent.putExtra("right", printFile.m_nCropRight);
            intent.putExtra("bottom", printFile.m_nCropBottom);
            intent.putExtra("isChanged", printFile.m_bChanged);
            intent.putExtra("rotation", printFile.m_nRotation);

            startActivityForResult(intent, EDIT_REQUEST);
        } else if (v.getId() == R.id.btn_crop) {
            // The result comes back as EDIT_REQUEST, where any returned rotation and crop values
            // are copied onto the PrintFile.
            Intent intent = new Intent(LandCalendarNewActivity.this, CropRotateNewActivity.class);
            intent.putExtra("key_src_path", "file://" + arrayDrawList.get(_mFrameNo).getPrintFile().m_strFullPath);
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));

            Rect frameRect = arrayDrawList.get(_mFrameNo).getFrameRect();
            intent.putExtra("ratioX", frameRect.width());
            intent.putExtra("ratioY", frameRect.height());

            intent.putExtra("rotation", printFile.m_nRotation);
            intent.putExtra("raw_width", printFile.getWidth());
            intent.putExtra("raw_height", printFile.getHeight());
            intent.putExtra("left", printFile.m_nCropLeft);
            intent.putExtra("top", printFile.m_nCropTop);
            intent.putExtra("right", printFile.m_nCropRight);
            intent.putExtra("bottom", printFile.m_nCropBottom);
            intent.putExtra("isChanged", printFile.m_bChanged);
            intent.putExtra("rotation", printFile.m_nRotation);

            startActivityForResult(intent, EDIT_REQUEST);

        } else if (v.getId() == R.id.btn_sticker) {
            // Tab 3 toggles the sticker set list.
            selectTab(3);
        } else if (v.getId() == R.id.btn_text) {
            selectTab(4);
            // A new text sticker is made only when ActivityInputText returns OK under
            // INPUTTEXT_REQUEST.
            Intent intent = new Intent(LandCalendarNewActivity.this, ActivityInputText.class);
            startActivityForResult(intent, INPUTTEXT_REQUEST);
        } else if (v.getId() == R.id.btnTopRight) {
            // Ignored until a page has been shown.
            if (_mFrameNo == -1) return;
            resetAllStickerActive();
            mLayoutAlpha.setVisibility(View.GONE);
            mLayoutGridViews.setVisibility(View.GONE);

            // Same capture as saveCurrentFrame, but the task runs in finishing mode: after writing
            // the current page it checks every print file and opens the upload screen.
            Bitmap bitmapSticker = getViewBitmap(mLayoutSticker);
            TaskSaveCurrentFrame task = new TaskSaveCurrentFrame(bitmapSticker, true);
            task.execute((Void) null);
        }
    }

    /**
     * Copies a view's drawing cache into a new bitmap and restores the view's caching flag and
     * cache background color; after logging it returns null if no cache could be built. A cache
     * background of 0 is transparent, so only the stickers show when the capture is drawn over a
     * page.
     */
    public static final Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with another background color is thrown away so the rebuild uses the
        // transparent one.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e("Get Edit bitmap",
                    "failed getViewBitmap(" + v + ")",
                    new RuntimeException());
            return null;
        }

        // The cache bitmap belongs to the view and is freed by destroyDrawingCache just below, so
        // a separate copy is returned.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0
                , cacheBitmap.getWidth(), cacheBitmap.getHeight()
                , new Matrix(), true);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Applies results from the edit, text and gallery screens to the current page and re-renders
     * it; unknown request codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SMLog.e("DEBUG", String.format("LandCalendarNewActivity.onActivityResult requestCode:%s resultCode:%s", requestCode, resultCode));
        switch (requestCode) {
            case EDIT_REQUEST: {
                // An edited file now replaces the photo. m_bCroped is cleared so getCropImage
                // center-crops the new image again, and m_bChanged makes later loads read the
                // edited file.
                if (resultCode == RESULT_OK) {
                    PrintFile printFile = arrayDrawList.get(_mFrameNo).getPrintFile();
                    printFile.m_bCroped = false;
                    printFile.m_bChanged = true;
                    // Only the extras that came back overwrite the stored rotation and crop
                    // values; missing ones keep their old values.
                    if (data.hasExtra("rotation"))
                        printFile.m_nRotation = data.getIntExtra("rotation", 0);
                    if (data.hasExtra("left"))
                        printFile.m_nCropLeft = data.getIntExtra("left", 0);
                    if (data.hasExtra("top"))
                        printFile.m_nCropTop = data.getIntExtra("top", 0);
                    if (data.hasExtra("right"))
                        printFile.m_nCropRight = data.getIntExtra("right", 0);
                    if (data.hasExtra("bottom"))
                        printFile.m_nCropBottom = data.getIntExtra("bottom", 0);

                    // The old bitmap is released before the edited file is loaded, here without
                    // the IMAGE_MAX_SIZE limit.
                    if (m_currentBitmap != null) {
                        m_currentBitmap.recycle();
                        m_currentBitmap = null;
                    }

                    m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)), LandCalendarNewActivity.this);
                    m_currentBitmap = getCropImage(printFile, m_currentBitmap, arrayDrawList.get(_mFrameNo));

                    mImgThumb.setImageBitmap(m_currentBitmap);

                    // Re-renders this page's composite so the saved JPEG matches what is now on
                    // screen.
                    saveCurrentFrame();

                } else if (resultCode == -2) {
                    // Result code -2 clears the photo. With m_strFullPath empty,
                    // TaskSaveCurrentFrame writes nothing for this page, and the upload check
                    // finds the empty path and stays on this screen.
                    PrintFile printFile = arrayDrawList.get(_mFrameNo).getPrintFile();
                    printFile.m_bCroped = false;
                    printFile.m_bChanged = false;
                    printFile.m_strFullPath = "";
                    printFile.m_strFramePath = "";
                    printFile.m_strCompletePath = "";

                    if (m_currentBitmap != null) {
                        m_currentBitmap.recycle();
                        m_currentBitmap = null;
                    }
                    mImgThumb.setImageBitmap(null);
                    saveCurrentFrame();
                }
                break;
            }
            case INPUTTEXT_REQUEST: {
                if (resultCode == RESULT_OK) {
                    // The new text sticker is sized to the on-screen page and added to the sticker
                    // layer already active, so it shows straight away and is part of the next
                    // capture.
                    TextStickerInfo data2 = (TextStickerInfo) data.getSerializableExtra("data");
                    EditStickerTextImageView stickerTextImageView = new EditStickerTextImageView(this,
                            data2.text, data2.backPos, LAYOUT_WIDTH, LAYOUT_HEIGHT);

                    mLayoutSticker.addView(stickerTextImageView);
                    stickerTextImageView.setIsResponse(true);
                    stickerTextImageView.setActivated(true);
                    stickerTextImageView.setIsEditing(false);

                    stickerTextImageView.setTextInfo(data2);

                    saveCurrentFrame();
                }
                break;
            }
            case TEXTFRAGMENT_REQUEST: {
                if (resultCode == RESULT_OK) {
                    // Updates the sticker that asked for editing through openTextFragment, i.e.
                    // whatever setCurrentStickerImage last stored.
                    TextStickerInfo data2 = (TextStickerInfo) data.getSerializableExtra("data");
                    mCurrentTextSticker.setIsResponse(true);
                    mCurrentTextSticker.setActivated(true);
                    mCurrentTextSticker.setIsEditing(false);

                    mCurrentTextSticker.setTextInfo(data2);
                    mCurrentTextSticker.setText(data2.text);

                    saveCurrentFrame();
                }
                break;
            }
            case GALLERY_REQUEST: {
                if (resultCode == RESULT_OK) {
                    // Replaces the page's photo with the picked file. Clearing m_bCroped and
                    // m_bChanged makes the original file load and be center-cropped. The page's
                    // frame path is copied onto the PrintFile because TaskSaveCurrentFrame reads
                    // the frame from there.
                    String imagePath = data.getStringExtra("key_dst_path");

                    PrintFile printFile = arrayDrawList.get(_mFrameNo).getPrintFile();
                    printFile.m_bCroped = false;
                    printFile.m_bChanged = false;
                    printFile.m_strFullPath = imagePath;
                    printFile.m_strFramePath = arrayDrawList.get(_mFrameNo).m_strFramePath;
                    if (m_currentBitmap != null) {
                        m_currentBitmap.recycle();
                        m_currentBitmap = null;
                    }

                    m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + imagePath), LandCalendarNewActivity.this);
                    m_currentBitmap = getCropImage(printFile, m_currentBitmap, arrayDrawList.get(_mFrameNo));
                    mImgThumb.setImageBitmap(m_currentBitmap);

                    // Defaults to -1 when the extra is missing, and that value then appears in
                    // this photo's file names.
                    long thumbnailId = data.getLongExtra("key_thumbid", -1);
                    String folderId = data.getStringExtra("key_folderid");

                    printFile.m_lThumbnailId = thumbnailId;
                    printFile.folderid = folderId;
                    // The size comes from the file on disk, so it is 0 when the path does not
                    // exist.
                    printFile.m_lSize = new File(printFile.m_strFullPath).length();
                    printFile.m_strFomartedSize = Utils.formatSize(printFile.m_lSize);
                    printFile.setImagePathInfo(printFile.m_strFullPath);

                    arrayDrawList.get(_mFrameNo).setPrintFile(printFile);
                    saveCurrentFrame();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }


    /**
     * Back steps out one layer at a time. An active sticker is deactivated first, then an open
     * sticker grid or set list is closed. Only when none of those applies does it ask whether to
     * discard the edits. A visible frame grid is hidden and the dialog still appears.
     */
    @Override
    public void onBackPressed() {
        for (int i = 0; i < mLayoutSticker.getChildCount(); i++) {
            View v = mLayoutSticker.getChildAt(i);
            if (v instanceof EditStickerImageView) {
                EditStickerImageView stickerImageView = (EditStickerImageView) v;
                if (stickerImageView.isActive()) {
                    stickerImageView.setActive(false);
                    mLayoutAlpha.setVisibility(View.GONE);
                    return;
                }
            } else if (v instanceof EditStickerTextImageView) {
                EditStickerTextImageView stickerImageView = (EditStickerTextImageView) v;
                if (stickerImageView.isActive()) {
                    stickerImageView.setActive(false);
                    return;
                }
            }
        }

        if (mGridFrame.getVisibility() == View.VISIBLE) {
            mGridFrame.setVisibility(View.GONE);
        } else {
            if (mLayoutGridViews.getVisibility() == View.VISIBLE) {
                mLayoutGridViews.setVisibility(View.GONE);
                return;
            } else if (mListStickerSet.getVisibility() == View.VISIBLE) {
                mListStickerSet.setVisibility(View.GONE);
                return;
            }
        }
        confirmFinish();
    }

    /**
     * Yes finishes the activity; No just closes the dialog.
     */
    public void confirmFinish() {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage("편집하신 내용을 취소 하시겠습니까?")
                .setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.string_no, null)
                .show();
    }

    /**
     * Re-renders one page's composite JPEG: the cropped photo in its rectangle, the frame over it,
     * then the captured sticker layer stretched over the whole page. In finishing mode it also
     * checks the print files and starts the upload.
     */
    private class TaskSaveCurrentFrame extends AsyncTask<Void, Void, Void> {
        private ProgressDialog m_dlgWait;
        Bitmap bitmapSticker;
        boolean isFinish = false;
        /**
         * A field initializer, so it copies _mFrameNo when the task is constructed, before
         * loadImage moves the index on.
         */
        int frameNo = _mFrameNo;
        /**
         * Read only in finishing mode, where it stops the upload and shows a toast.
         */
        boolean failed = false;

        public TaskSaveCurrentFrame(Bitmap bitmapSticker) {
            setInitFrame(bitmapSticker, false);
        }

        public TaskSaveCurrentFrame(Bitmap bitmapSticker, boolean isFinish) {
            setInitFrame(bitmapSticker, isFinish);
        }

        private void setInitFrame(Bitmap bitmapSticker, boolean isFinish) {
            this.bitmapSticker = bitmapSticker;
            this.isFinish = isFinish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the upload path shows the loading dialog; ordinary saves run without one.
            if (isFinish) {
                if (m_dlgLoading != null && m_dlgLoading.isShowing())
                    m_dlgLoading.dismiss();
                m_dlgLoading.show();
            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                Rect srcRect;
                Rect frameRect = new Rect(0, 0, 0, 0);
                // The page the task was made on: loadImage moves _mFrameNo on before this runs.
                CalendarDraw calendarDraw = arrayDrawList.get(frameNo);
                frameRect = arrayDrawList.get(frameNo).getFrameRect();

                // The output is the frame's full pixel size. The screen-sized sticker capture is
                // scaled up to it, e.g. a 1000x666 capture drawn into 3000x2000.
                Bitmap bitmapDst = Bitmap.createBitmap(mFullFrameRect.right, mFullFrameRect.bottom, Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmapDst);
                Paint paint2 = new Paint();

                PrintFile printFile = calendarDraw.getPrintFile();

                Bitmap bitmapFrame;
                Bitmap bitmapCrop;

                if (printFile != null) {
                    // A photo page with no file writes nothing and is not counted as a failure;
                    // the upload check catches the empty path later.
                    if (TextUtils.isEmpty(printFile.m_strFullPath))
                        return null;

                    Bitmap bitmapRaw = null;
                    // Reads the edited result file when one exists, otherwise the original, as
                    // mHandler does.
                    if (printFile.m_bChanged)
                        bitmapRaw = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)), LandCalendarNewActivity.this);
                    else
                        bitmapRaw = CommonUtils.getBitmap(Uri.parse("file://" + printFile.m_strFullPath), LandCalendarNewActivity.this);


                    // The frame comes from the PrintFile's frame path, which initImages and the
                    // gallery result fill in.
                    bitmapFrame = Utils.getBitmapFromURL("file://" + printFile.m_strFramePath);

                    bitmapCrop = getCropImage(printFile, bitmapRaw, calendarDraw);

                    srcRect = new Rect(0, 0, bitmapCrop.getWidth() - 1, bitmapCrop.getHeight() - 1);
                    canvas2.drawBitmap(bitmapCrop, srcRect, frameRect, paint2);

                    srcRect = new Rect(0, 0, bitmapFrame.getWidth() - 1, bitmapFrame.getHeight() - 1);
                    canvas2.drawBitmap(bitmapFrame, srcRect, mFullFrameRect, paint2);

                    //draw sticker
                    srcRect = new Rect(0, 0, bitmapSticker.getWidth() - 1, bitmapSticker.getHeight() - 1);
                    canvas2.drawBitmap(bitmapSticker, srcRect, mFullFrameRect, paint2);

                    // Same name as initImages uses for this page, so the earlier composite is
                    // overwritten in place.
                    printFile.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR, mStrCompletePathPrefix + "_" + frameNo + "_" + printFile.m_lThumbnailId);
                    calendarDraw.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR, mStrCompletePathPrefix + "_" + frameNo + "_" + printFile.m_lThumbnailId);
                    Utils.saveBitmap2FileWith72Dpi(bitmapDst, printFile.m_strCompletePath, Bitmap.CompressFormat.JPEG);

                } else {
                    // A page without a photo: a transparent bitmap stands in for the photo, then
                    // the frame and the stickers are drawn over it.
                    bitmapFrame = Utils.getBitmapFromURL("file://" + calendarDraw.m_strFramePath);

                    bitmapCrop = Bitmap.createBitmap(bitmapFrame.getWidth(), bitmapFrame.getHeight(), Config.ARGB_8888);
                    srcRect = new Rect(0, 0, bitmapCrop.getWidth() - 1, bitmapCrop.getHeight() - 1);
                    canvas2.drawBitmap(bitmapCrop, srcRect, frameRect, paint2);

                    srcRect = new Rect(0, 0, bitmapFrame.getWidth() - 1, bitmapFrame.getHeight() - 1);
                    canvas2.drawBitmap(bitmapFrame, srcRect, mFullFrameRect, paint2);

                    //draw sticker
                    srcRect = new Rect(0, 0, bitmapSticker.getWidth() - 1, bitmapSticker.getHeight() - 1);
                    canvas2.drawBitmap(bitmapSticker, srcRect, mFullFrameRect, paint2);

                    // Same name as initImages wrote for this page, e.g. <prefix>_memo.jpg, now
                    // also stored on the page record.
                    calendarDraw.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR, mStrCompletePathPrefix + "_" + calendarDraw.getNm());
                    Utils.saveBitmap2FileWith72Dpi(bitmapDst, calendarDraw.m_strCompletePath, Bitmap.CompressFormat.JPEG);
                }

                // The sticker capture belongs to this task, so it is recycled here along with the
                // bitmaps it drew.
                if (bitmapSticker != null)
                    bitmapSticker.recycle();
                bitmapSticker = null;

                if (bitmapDst != null)
                    bitmapDst.recycle();

                if (bitmapCrop != null)
                    bitmapCrop.recycle();

                if (bitmapFrame != null)
                    bitmapFrame.recycle();

            } catch (Exception e) {
                SMLog.e("DEBUG", e);
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only the upload path continues; ordinary saves end here.
            if (isFinish) {
                if (m_dlgLoading.isShowing())
                    m_dlgLoading.dismiss();

                if (failed) {
                    Toast.makeText(LandCalendarNewActivity.this, "달력 이미지를 저장하지 못했습니다.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Every print file needs a photo. The first empty m_strFullPath shows an alert and
                // keeps the user on this screen, e.g. after an edit result of -2 cleared one.
                for (PrintFile printFile : PrintContents.lstPrintFiles) {
                    if (TextUtils.isEmpty(printFile.m_strFullPath)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(LandCalendarNewActivity.this);
                        alert.setMessage("달력에 사진이 비어 있습니다.");

                        alert.setNeutralButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                        alert.setCancelable(false);
                        alert.show();
                        return;
                    }
                }

                // Sticker views are removed before leaving for the upload screen.
                mLayoutSticker.removeAllViews();
                Intent intent = new Intent(LandCalendarNewActivity.this, SquarePackUploadActivity.class);
                // WHERE_CALENDAR tells the upload screen where it was opened from. cidx is passed through
                // unchanged.
                intent.putExtra("key_from_where", GlobalConst.WHERE_CALENDAR);
                // The calendar index received in onCreate goes to the upload screen with the
                // origin marker.
                intent.putExtra("key_cidx", mCidx);

                LandCalendarNewActivity.this.overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops pending hide messages for the sticker set list so none fire after the activity is
        // gone.
        mTabHideHandler.removeMessages(0);
    }

    @Override
    public void setCurrentStickerImage(
            EditStickerTextImageView currentImageView) {
        // Called by a text sticker; openTextFragment and the TEXTFRAGMENT_REQUEST result use this
        // view.
        mCurrentTextSticker = currentImageView;
    }

    @Override
    public EditStickerTextImageView getCurrentStickerImage() {
        return mCurrentTextSticker;
    }

    @Override
    public void openTextFragment() {
        // Opens the text screen pre-filled with the current sticker's text info; the edited info
        // returns under TEXTFRAGMENT_REQUEST.
        TextStickerInfo textVI = mCurrentTextSticker.getTextInfo();
        Intent intent = new Intent(LandCalendarNewActivity.this, ActivityInputText.class);
        intent.putExtra("isdata", true);
        intent.putExtra("data", textVI);
        startActivityForResult(intent, TEXTFRAGMENT_REQUEST);
    }

    @Override
    public RelativeLayout getParentLayout() {
        // Stickers add themselves to this layer, the same one captured by getViewBitmap when a
        // page is saved.
        return mLayoutSticker;
    }

    @Override
    public void setTimeForHideMenu() {
        // Removing first restarts the 5 s wait instead of stacking a second message.
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Restarts the 5 s timer that fades out the edit toolbar.
     */
    public void setTimeForHideEdit() {
        mMenuHideHandler.removeMessages(0);
        mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void setCursorPosition(int pos) {

    }
}
