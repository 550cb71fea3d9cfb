/*
 * Builds a gift pack of framed photo prints from the shared static list
 * PrintContents.lstPrintFiles and lets the user edit each print in turn before upload. A
 * background task first composes every print, center-cropped into the frame window with the frame
 * drawn over it, into a JPEG and records its path. loadImage then shows one print at a time: it
 * saves the print being left, with its stickers, and moves its live sticker views into that
 * PrintFile. A delayed handler then sizes the screen layout and restores the new print's photo and
 * stickers. Edits return through onActivityResult, and each result recomposes the current print's
 * file. The upload button saves once more, then hands over to the upload screen.
 */
package com.cyrinix.lguplusprint.print.giftpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.cyrinix.lguplusprint.edit.utils.PackImageAdapter;
import com.cyrinix.lguplusprint.edit.utils.TextStickerInfo;
import com.cyrinix.lguplusprint.collage.utils.VerticalSeekBar;
import com.cyrinix.lguplusprint.print.ActivityInputText;
import com.cyrinix.lguplusprint.print.polariodpack.BaseInputTextInterface;
import com.cyrinix.lguplusprint.print.polariodpack.utils.PortfolioFrameAdapter;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackUploadActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen for a gift pack; mFrameNo is the index of the print on screen and mLayoutSticker
 * holds that print's live sticker views.
 */
public class GiftPackActivity extends BaseStickerActivity implements OnClickListener, BaseInputTextInterface {

    GlobalStat globalStat;

    /**
     * Frame choices indexed by a print's m_nIndexFrame in resetImageSize; nothing in this class
     * adds to the list.
     */
    List<GlobalStat.PackInfo> mListFrameData = new ArrayList<GlobalStat.PackInfo>();

    /**
     * Card size in pixels from CommonUtils; only CARD_WIDTH is used, as the denominator of RULE.
     */
    int CARD_WIDTH = 0;
    int CARD_HEIGHT = 0;

    /**
     * Replaced in onCreate by 8dp in pixels; kept free on each side of the card for the shadow
     * image.
     */
    int SHADOW_MARGIN = 1;
    int SCREEN_WIDTH = 0;
    int SCREEN_HEIGHT = 0;
    /**
     * On-screen card size, worked out in mHandler at an aspect of 0.7 and passed to sticker views
     * so they match the card area.
     */
    int LAYOUT_WIDTH = 0;
    int LAYOUT_HEIGHT = 0;

    /**
     * Screen pixels per card pixel, set in mHandler as LAYOUT_WIDTH / CARD_WIDTH; stays 1.0 until
     * the first layout pass.
     */
    float RULE = 1.0f;

    ImageView mFrameBackground;
    RelativeLayout mLayoutMainWork;
    RelativeLayout mLayoutFrame;
    RelativeLayout mLayoutMain;
    RelativeLayout mLayoutContainer;

    ImageView mImgThumb;

    ImageView mImgFrameShadow;

    TextView mTextIndexImage;

    HListView mListImage;

    private ProgressBar pb_loading;

    /**
     * Index into PrintContents.lstPrintFiles of the print on screen; -1 means none has been loaded
     * yet, which tells loadImage there is nothing to save.
     */
    int mFrameNo = -1;
    /**
     * Photo window inside the frame image, in output pixels: 1395 wide by 1617 tall, starting at
     * (72, 69).
     */
    RectF mFrameRect = new RectF(72, 69, 1467, 1686);
    /**
     * Size of each composed output JPEG; the frame and the sticker snapshot are both stretched to
     * fill it.
     */
    Rect mFullFrameRect = new Rect(0, 0, 1533, 2187);

    /**
     * Divisor applied to mFrameRect, together with RULE, when placing the photo area on screen in
     * resetImageSize.
     */
    int mMultiplier = 3;

    Boolean mBoolInitedFrame = false;

    ProgressDialog m_dlgLoading;

    ImageView mImgNext;
    ImageView mImgPrev;
    GridView mGridFrame;
    PortfolioFrameAdapter mFrameAdapter;
    LinearLayout mLayoutEdit;

    /**
     * Size id and tidx are read from the launching intent only so they can be passed on to the
     * upload screen.
     */
    int m_nSizeId = -1;

    public static final int INPUTTEXT_REQUEST = 5;
    public static final int GALLERY_REQUEST = 7;
    public static final int EDIT_REQUEST = 4;
    public static final int TEXTFRAGMENT_REQUEST = 6;

    /**
     * Cropped photo shown in mImgThumb; each path that replaces it recycles the old one first.
     */
    Bitmap m_currentBitmap = null;

    int m_nTidx;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_polariod_pack);
        SMLog.e("DEBUG", "GiftPackActivity");

        m_dlgLoading = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        m_dlgLoading.setTitle("");
        m_dlgLoading.setMessage(getResources().getString(R.string.loading));
        m_dlgLoading.setCancelable(false);

        globalStat = (GlobalStat) getApplication();

        // Defaults to 17 and 0 when the caller supplies no extras.
        m_nSizeId = getIntent().getIntExtra("key_size_id", 17);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);

        TextView textView = (TextView) findViewById(R.id.txtTopTitle);
        textView.setText(R.string.title_photo_print_gift_pack);

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textRight = (TextView) findViewById(R.id.btnTopRight);
        textRight.setText(R.string.btn_upload);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

        // Converts 8dp to pixels; at a density of 3.0 this gives 24.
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

        mTextIndexImage = (TextView) findViewById(R.id.index_image);

        mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
        mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);
        mListImage = (HListView) findViewById(R.id.lv_imagelist);
        mListStickerSet = (HListView) findViewById(R.id.lv_stickerset);
        mGridStickers = (GridView) findViewById(R.id.gridView);
        mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
        pb_loading = (ProgressBar) findViewById(R.id.pb);

        // Touching the photo shows the edit menu and restarts its 5-second hide timer; returning
        // false lets the touch carry on to other handlers.
        mImgThumb.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                mLayoutEdit.setVisibility(View.VISIBLE);
                setTimeForHideEdit();
                return false;
            }
        });

        // Any change in scroll state restarts the 5-second timer, so the sticker-set list is not
        // hidden while the user is still scrolling it.
        mListStickerSet.setOnScrollListener(new it.sephiroth.android.library.widget.AbsHListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsHListView arg0, int arg1) {
                mTabHideHandler.removeMessages(0);
                mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onScroll(AbsHListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_frame).setOnClickListener(this);
        findViewById(R.id.btn_theme).setVisibility(View.GONE);
        findViewById(R.id.btn_effect).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_crop).setOnClickListener(this);
        findViewById(R.id.btnTopRight).setOnClickListener(this);

        CARD_WIDTH = CommonUtils.POLAROID_WIDTH;
        CARD_HEIGHT = CommonUtils.POLAROID_HEIGHT;

        // Prev and next step one print; loadImage hides each of them at its end of the list, so
        // the index stays in range.
        mImgPrev.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadImage(mFrameNo - 1, true);
            }
        });

        mImgNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadImage(mFrameNo + 1, true);
            }
        });

        // Composition runs in the background; the first print is shown only after it finishes.
        initFrameList();

    }

    PackImageAdapter mPackImageAdapter;

    /**
     * Starts TaskInitGift, which composes every print and then loads print 0.
     */
    private void initFrameList() {

        new TaskInitGift().execute();
    }

    /**
     * Composes every print off the UI thread behind a non-cancelable progress dialog, then wires
     * the image strip and shows the first print.
     */
    private class TaskInitGift extends AsyncTask<Void, Void, Void> {

        private ProgressDialog m_dlgWait;

        public TaskInitGift() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            m_dlgWait = new CustomProgressDialog(GiftPackActivity.this);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage(getResources().getString(R.string.making_gift));
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // initImages posts progress back to the dialog through runOnUiThread, because this
            // method runs off the UI thread.
            initImages(m_dlgWait);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The strip adapter is created only after initImages has set m_strCompletePath and
            // written the file for each print.
            mPackImageAdapter = new PackImageAdapter(GiftPackActivity.this, R.layout.item_pack_image);
            mListImage.setAdapter(mPackImageAdapter);
            mListImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    loadImage(position, false);
                }
            });

            if (m_dlgWait != null && m_dlgWait.isShowing())
                m_dlgWait.dismiss();
            m_dlgWait = null;
            // Passing true also scrolls the strip to the first item.
            loadImage(0, true);
        }
    }

    /**
     * Switches the editor to print index: it saves the print being left, moves its sticker views
     * into its PrintFile, and updates the counter and arrows. The actual loading is left to
     * mHandler, which waits for layout. bIsClicked scrolls the strip to match; strip taps pass
     * false because the strip is already there.
     */
    private void loadImage(final int index, boolean bIsClicked) {
        m_dlgLoading.show();
        findViewById(R.id.btn_frame).setVisibility(View.GONE);
        findViewById(R.id.index_image).setVisibility(View.VISIBLE);

        // Arrows are hidden at the ends; with a single print both are hidden, because index 0 is
        // also size-1.
        if (index == 0)
            mImgPrev.setVisibility(View.INVISIBLE);
        else
            mImgPrev.setVisibility(View.VISIBLE);

        if (index >= PrintContents.lstPrintFiles.size() - 1)
            mImgNext.setVisibility(View.INVISIBLE);
        else
            mImgNext.setVisibility(View.VISIBLE);

        // Skipped on the first call, when mFrameNo is still -1 and no print is on screen yet.
        if (mFrameNo != -1) {
            resetAllStickerActive();
            mLayoutAlpha.setVisibility(View.GONE);
            mLayoutGridViews.setVisibility(View.GONE);

            // Must run before the sticker views are moved, because saveCurrentFrame takes its
            // snapshot from mLayoutSticker.
            saveCurrentFrame();

            mPackImageAdapter.notifyDataSetChanged();

            // The old print's sticker list is rebuilt from the views now on screen, so deleted
            // stickers drop out and new ones are kept.
            PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
            // update print contents sticker;
            if (printFile.m_listStickers != null)
                printFile.m_listStickers.clear();
            for (int i = 0; i < mLayoutSticker.getChildCount(); i++) {
                View v = mLayoutSticker.getChildAt(i);
                if (printFile.m_listStickers == null)
                    printFile.m_listStickers = new ArrayList<View>();
                printFile.m_listStickers.add(v);
            }
            // Views must be detached here, because mHandler later re-adds a print's stored views
            // with addView, which fails for a view that still has a parent.
            mLayoutSticker.removeAllViews();
        }
        // Shown 1-based, for example "2/5" for index 1 of five prints.
        mTextIndexImage.setText(String.valueOf(index + 1) + "/" + String.valueOf(PrintContents.lstPrintFiles.size()));

        mFrameNo = index;

        if (bIsClicked)
            mListImage.setSelection(index);
        // mHandler reads mFrameNo, so the index is set before the message is posted.
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Recomposes the current print into its output JPEG. The photo goes into the frame window, the
     * frame is drawn over the whole card, and the snapshot of the sticker layer is drawn on top.
     */
    private void saveCurrentFrame() {

        // mLayoutSticker에 있는 모든 sticker들을 현재 stickerBitmap에 그린다.
        final Bitmap stickerBitmap = getViewBitmap(mLayoutSticker);

        final Bitmap frameBg = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);
        Bitmap thumbnailImage = null;
        // Reads the edited file when m_bChanged is set and the original m_strFullPath otherwise,
        // then center-crops it to the frame window.
        thumbnailImage = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo),
                PrintContents.lstPrintFiles.get(mFrameNo).m_bChanged ? CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(
                        PrintContents.lstPrintFiles.get(mFrameNo).m_lThumbnailId, PrintContents.lstPrintFiles.get(mFrameNo).m_strExtId)), this)
                        : CommonUtils.getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath), this));

        final Canvas canvas;
        // Output is always 1533x2187 ARGB, whatever the size of the source images.
        Bitmap compBitmap = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);

        canvas = new Canvas(compBitmap);
        Paint paint = new Paint();

        // Drawing order matters: photo first, then the frame so it covers the photo's edges, then
        // the stickers last so they sit above the frame.
        Rect src = new Rect(0, 0, thumbnailImage.getWidth() - 1, thumbnailImage.getHeight() - 1);
        canvas.drawBitmap(thumbnailImage, src, mFrameRect, paint);

        src = new Rect(0, 0, frameBg.getWidth() - 1, frameBg.getHeight() - 1);
        canvas.drawBitmap(frameBg, src, mFullFrameRect, paint);

        src = new Rect(0, 0, stickerBitmap.getWidth() - 1, stickerBitmap.getHeight() - 1);
        // The sticker snapshot has the on-screen layout size and is scaled up to fill the full
        // output rect.
        canvas.drawBitmap(stickerBitmap, src, mFullFrameRect, paint);

        // The output name comes from m_lThumbnailId, so two prints with the same id would write to
        // the same file.
        PrintContents.lstPrintFiles.get(mFrameNo).m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_GIFT_PACK_DIR,
                PrintContents.lstPrintFiles.get(mFrameNo).m_lThumbnailId);
        String path = PrintContents.lstPrintFiles.get(mFrameNo).m_strCompletePath;

        // The composed bitmaps are large, so all four are recycled right after the JPEG is
        // written.
        Utils.saveBitmap2FileWith72Dpi(compBitmap, path, Bitmap.CompressFormat.JPEG);

        stickerBitmap.recycle();
        compBitmap.recycle();
        thumbnailImage.recycle();
        frameBg.recycle();
    }

    /**
     * Background pass that composes every print with no stickers, writes each JPEG, and reports
     * progress as a percentage. The frame bitmap is decoded once and shared by all prints.
     */
    private void initImages(final ProgressDialog dlgWait) {

        // The cast requires the shared list to be an ArrayList at runtime.
        final ArrayList<PrintFile> listImagefiles = (ArrayList<PrintFile>) PrintContents.lstPrintFiles;
        final Bitmap frameBg = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);

        for (int i = 0; i < listImagefiles.size(); i++) {
            PrintFile printFile = listImagefiles.get(i);
            // Always reads the original file, so any earlier edit is not reflected in the first
            // composition.
            Bitmap thumbnailImage = getCropImage(
                    printFile,
                    CommonUtils.getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath), this));
            final Canvas canvas;
            final Bitmap compBitmap = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);

            canvas = new Canvas(compBitmap);
            Paint paint = new Paint();

            Rect src = null;
            // If the photo cannot be decoded, the print is written as the frame alone over a
            // transparent window.
            if (thumbnailImage != null) {
                src = new Rect(0, 0, thumbnailImage.getWidth() - 1, thumbnailImage.getHeight() - 1);
                canvas.drawBitmap(thumbnailImage, src, mFrameRect, paint);
            }

            // The frame goes over the photo so its opaque parts hide the photo's overflow.
            src = new Rect(0, 0, frameBg.getWidth() - 1, frameBg.getHeight() - 1);
            canvas.drawBitmap(frameBg, src, mFullFrameRect, paint);

            PrintContents.lstPrintFiles.get(i).m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_GIFT_PACK_DIR,
                    PrintContents.lstPrintFiles.get(i).m_lThumbnailId);
            String path = PrintContents.lstPrintFiles.get(i).m_strCompletePath;

            Utils.saveBitmap2FileWith72Dpi(compBitmap, path, Bitmap.CompressFormat.JPEG);

            compBitmap.recycle();
            if (thumbnailImage != null)
                thumbnailImage.recycle();

            // Integer percentage; with three prints this gives 33, 66 and 100.
            final int progress = (i + 1) * 100 / listImagefiles.size();
            runOnUiThread(new Runnable() {
                public void run() {
                    dlgWait.setProgress(progress);
                }
            });
        }

        frameBg.recycle();
    }

    /**
     * Center-crops the bitmap to the aspect of mFrameRect unless the print is marked m_bCroped;
     * null input is returned as is. The input is recycled whenever a new bitmap replaces it, so
     * callers must not use their old reference afterwards.
     */
    private Bitmap getCropImage(PrintFile printFile, Bitmap thumbnailImage) {
        if (!printFile.m_bCroped) {
            if (thumbnailImage != null) {
                // 섬네일 이미지가 있을때
                int minusLength = 0;
                int currentW = thumbnailImage.getWidth();
                int currentH = thumbnailImage.getHeight();
                Bitmap newImage;

                float curRatio = currentW / (float) currentH;
                // Aspect is 1395 / 1617, about 0.863.
                float frameRatio = mFrameRect.width() / mFrameRect.height();

                // Portrait 3000x4000 (0.75 < 0.863): height becomes (int)(3000 / 0.863) = 3477 and
                // the top offset is (4000 - 3477) / 2 = 261. Landscape 4000x3000: width becomes
                // (int)(3000 * 0.863) = 2588 and the left offset is 706.
                if (curRatio < frameRatio) {
                    // 상하로 crop
                    minusLength = (int) (currentW / frameRatio);
                    newImage = Bitmap.createBitmap(thumbnailImage, 0, (currentH - minusLength) / 2, currentW, minusLength);

                } else {
                    // 좌우로 crop
                    minusLength = (int) (currentH * frameRatio);

                    newImage = Bitmap.createBitmap(thumbnailImage, (currentW - minusLength) / 2, 0, minusLength, currentH);
                }

                // Bitmap.createBitmap may return the same object when the crop covers the whole
                // image; recycling it then would destroy the result.
                if (newImage != thumbnailImage)
                    thumbnailImage.recycle();
                thumbnailImage = newImage;
            }
        }
        return thumbnailImage;
    }

    /**
     * Turns the bitmap upright according to the EXIF orientation of fullPath and mirrors it when
     * the intent extra isFront is true. Each step may replace and recycle the input.
     */
    private Bitmap modifyImage(String fullPath, Bitmap bitmap) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(fullPath);
            // A missing tag or an IOException leaves orientation at 0, which matches no case, so
            // no rotation is applied.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            bitmap = rotate(bitmap, 90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            bitmap = rotate(bitmap, 180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            bitmap = rotate(bitmap, 270);
        }
        if (getIntent().getBooleanExtra("isFront", false)) {
            bitmap = flip(bitmap);
        }

        return bitmap;
    }

    /**
     * Mirrors the bitmap left to right with a scale of -1 on x. On OutOfMemoryError the original
     * is returned untouched; otherwise the original is recycled.
     */
    private Bitmap flip(Bitmap src) {
        if (src == null)
            return src;
        Bitmap result = null;
        try {
            Matrix m = new Matrix();
            m.setScale(-1, 1);
            result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return src;
        }
        // createBitmap can return its input unchanged, and that object must not be recycled.
        if (src == result)
            return result;

        src.recycle();
        src = null;
        return result;
    }

    /**
     * Returns a copy rotated by degree; 0 or null input is returned unchanged. On OutOfMemoryError
     * the original is kept; otherwise it is recycled.
     */
    private Bitmap rotate(Bitmap src, int degree) {
        if (degree == 0 || src == null)
            return src;
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, src.getWidth(), src.getHeight());
        Bitmap result = null;

        try {
            result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return src;
        }

        if (src == result)
            return result;

        src.recycle();
        src = null;
        return result;
    }

    /**
     * Sets up the touch rules, the alpha slider and the sticker pickers. It runs on every mHandler
     * pass so the pickers get the current LAYOUT_WIDTH and LAYOUT_HEIGHT.
     */
    @SuppressWarnings("deprecation")
    private void initSticker() {
        // Sticker grid cells are a quarter of the display width; on a 1080-pixel display that is
        // 270.
        final int widthPx = (int) (CommonUtils.getDisplaySize(this).x / 4.f);

        // The alpha panel consumes its touches so they do not reach the parent listener, which
        // would deactivate the sticker being adjusted.
        mLayoutAlpha.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        // A touch-down anywhere deselects all stickers and hides the alpha panel; returning false
        // lets the touch still reach the view under it.
        findViewById(R.id.parent).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied, so setting the slider from code in showAlphaSeek
                // does not feed back into the sticker; progress 50 gives alpha 0.5.
                if (fromUser && currentStickerImageView != null) {
                    currentStickerImageView.setMyAlpha(progress / 100.0f);
                }
            }
        });

        initStickerGrid(widthPx, LAYOUT_WIDTH, LAYOUT_HEIGHT);
        initStickerSetList();
    }

    /**
     * Sets the frame image for the current print and places the photo area mLayoutMainWork over
     * its window. The position argument is ignored and mFrameNo is used instead. With RULE at 1.0,
     * the left margin is 72 / 3 = 24 and the width is 1395 / 3 = 465.
     */
    private void resetImageSize(int position) {
        // -1 means no frame has been chosen, so the built-in frame drawable is shown; other values
        // index mListFrameData.
        if (PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame == -1) {
            mFrameBackground.setImageResource(R.drawable.pf_frame_1);
        } else {
            ImageLoader.getInstance().displayImage(mListFrameData.get(PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame).getOrgimg(), mFrameBackground);
        }

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mLayoutMainWork.getLayoutParams();
        param.leftMargin = (int) (RULE * mFrameRect.left / mMultiplier);
        param.topMargin = (int) (RULE * mFrameRect.top / mMultiplier);
        param.width = (int) (RULE * (mFrameRect.right - mFrameRect.left) / mMultiplier);
        param.height = (int) (RULE * (mFrameRect.bottom - mFrameRect.top) / mMultiplier);
        mLayoutMainWork.setLayoutParams(param);
        mLayoutMainWork.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAlphaSeek(float alpha) {
        if (alpha != -1) {
            ((VerticalSeekBar) mSeekAlpha).setProgressAndThumb((int) (alpha * 100));
        } else {
            mLayoutAlpha.setVisibility(View.GONE);
        }
    }

    /**
     * Deselects all stickers and hides the pickers for the chosen tab; only tab 3 differs, and it
     * toggles the sticker-set list.
     */
    private void selectTab(int nTabIndex) {
        resetAllStickerActive();

        if (nTabIndex == 0) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the list's space in the layout, so other views do
            // not shift.
            mListStickerSet.setVisibility(View.INVISIBLE);
        } else if (nTabIndex == 1) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        } else if (nTabIndex == 2) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        } else if (nTabIndex == 3) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            // Showing the list arms the 5-second auto-hide; hiding it by a second tap needs no
            // timer.
            if (mListStickerSet.getVisibility() == View.VISIBLE) {
                mListStickerSet.setVisibility(View.GONE);
            } else {
                mListStickerSet.setVisibility(View.VISIBLE);
                setTimeForHideMenu();
            }
        } else if (nTabIndex == 4) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
        if (v.getId() == R.id.btn_gallery) {
            Intent intentGallery = new Intent(this, FolderGalleryWithUboxActivity.class);
            // Asks the gallery for a single image; the result replaces this print's photo in the
            // GALLERY_REQUEST branch.
            intentGallery.putExtra("key_one_select", true);
            startActivityForResult(intentGallery, GALLERY_REQUEST);
        } else if (v.getId() == R.id.btn_frame) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.btn_theme) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);

            mGridFrame.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btn_effect) {
            selectTab(2);

            Intent intent = new Intent(this, FilterActivity.class);
            // The filter starts from the last edited file once the print has been edited,
            // otherwise from the original; its output always goes to the edited-file path.
            if (printFile.m_bChanged)
                intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
            else
                intent.putExtra("key_src_path", "file://" + printFile.m_strFullPath);
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
            intent.putExtra("type", 2);

            startActivityForResult(intent, EDIT_REQUEST);
        } else if (v.getId() == R.id.btn_rotate) {
            Intent intent = new Intent(this, CropRotateNewActivity.class);
            intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
            // Crop and rotate get the frame window size as the aspect ratio to lock, so the result
            // fits mFrameRect without further cropping.
            intent.putExtra("ratioX", (int) mFrameRect.width());
            intent.putExtra("ratioY", (int) mFrameRect.height());

            // The saved rotation and crop rectangle are passed in so the editor can restore the
            // previous edit, and it always starts from the original file.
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
            Intent intentCrop = new Intent(this, CropRotateNewActivity.class);
            intentCrop.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
            intentCrop.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
            intentCrop.putExtra("ratioX", (int) mFrameRect.width());
            intentCrop.putExtra("ratioY", (int) mFrameRect.height());

            intentCrop.putExtra("rotation", printFile.m_nRotation);
            intentCrop.putExtra("raw_width", printFile.getWidth());
            intentCrop.putExtra("raw_height", printFile.getHeight());
            intentCrop.putExtra("left", printFile.m_nCropLeft);
            intentCrop.putExtra("top", printFile.m_nCropTop);
            intentCrop.putExtra("right", printFile.m_nCropRight);
            intentCrop.putExtra("bottom", printFile.m_nCropBottom);
            intentCrop.putExtra("isChanged", printFile.m_bChanged);
            intentCrop.putExtra("rotation", printFile.m_nRotation);

            startActivityForResult(intentCrop, EDIT_REQUEST);
        } else if (v.getId() == R.id.btn_sticker) {
            selectTab(3);
        } else if (v.getId() == R.id.btn_text) {
            selectTab(4);

            Intent intentText = new Intent(this, ActivityInputText.class);
            startActivityForResult(intentText, INPUTTEXT_REQUEST);
        } else if (v.getId() == R.id.btnTopRight) {

            // Stickers are deselected first so selection outlines are not captured in the final
            // snapshot.
            if (mFrameNo != -1) {
                resetAllStickerActive();
                mLayoutAlpha.setVisibility(View.GONE);
                mLayoutGridViews.setVisibility(View.GONE);
                saveCurrentFrame();
                mLayoutSticker.removeAllViews();
            }

            if (m_currentBitmap != null) {
                m_currentBitmap.recycle();
                m_currentBitmap = null;
            }

            // Hands over to the upload screen, which is told the source is the gift pack; this
            // screen then finishes so back does not return to it.
            Intent intent = new Intent(GiftPackActivity.this, SquarePackUploadActivity.class);
            intent.putExtra("key_from_where", GlobalConst.WHERE_GIFT_PACK);
            intent.putExtra("key_tidx", m_nTidx);
            intent.putExtra("key_size_id", m_nSizeId);
            overridePendingTransition(0, 0);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Copies a view's current drawing into a new bitmap through its drawing cache, and returns
     * null if the cache cannot be built. The view's cache settings are restored before returning.
     */
    public static final Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background before taking the snapshot.
        int color = v.getDrawingCacheBackgroundColor();
        // A zero cache background keeps the snapshot transparent, so only the stickers cover the
        // frame when it is drawn over the composition.
        v.setDrawingCacheBackgroundColor(0);

        // A cache built earlier with a non-zero background is discarded so it is rebuilt with the
        // transparent one.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e("Get Edit bitmap", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        // The cache is copied because it is destroyed just below, which would invalidate the
        // cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), new Matrix(), true);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SMLog.e("DEBUG", String.format("requestCode:%s resultCode:%s", requestCode, resultCode));
        switch (requestCode) {
            case INPUTTEXT_REQUEST:
                if (resultCode == RESULT_OK) {
                    TextStickerInfo textInfo = (TextStickerInfo) intent.getSerializableExtra("data");
                    // New text stickers get the on-screen card size so they can position
                    // themselves within it.
                    EditStickerTextImageView editStickerTextView = new EditStickerTextImageView(this, textInfo.text, textInfo.backPos, LAYOUT_WIDTH,
                            LAYOUT_HEIGHT);
                    mLayoutSticker.addView(editStickerTextView);
                    editStickerTextView.setIsResponse(true);
                    editStickerTextView.setActivated(true);
                    editStickerTextView.setIsEditing(false);
                    editStickerTextView.setTextInfo(textInfo);

                    saveCurrentFrame();
                    mPackImageAdapter.notifyDataSetChanged();
                }
                break;
            case GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {
                        String path = intent.getStringExtra("key_dst_path");

                        // If the picked image cannot be decoded, the print is left exactly as it
                        // was.
                        Bitmap pickedBitmap = getPickedBitmap(path);
                        if (pickedBitmap == null)
                            break;

                        PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);

                        // A newly picked photo resets the edit flags, so later loads read the new
                        // original instead of an earlier edited file.
                        printFile.m_bCroped = false;
                        printFile.m_bChanged = false;
                        printFile.m_strFullPath = path;

                        if (m_currentBitmap != null) {
                            m_currentBitmap.recycle();
                            m_currentBitmap = null;
                        }
                        m_currentBitmap = pickedBitmap;
                        m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
                        mImgThumb.setImageBitmap(m_currentBitmap);

                        // The thumbnail id defaults to -1 when the gallery sends none; it also
                        // names the output JPEG written just below.
                        long thumbid = intent.getLongExtra("key_thumbid", -1);
                        String folderid = intent.getStringExtra("key_folderid");
                        printFile.m_lThumbnailId = thumbid;
                        printFile.folderid = folderid;

                        printFile.m_lSize = new File(printFile.m_strFullPath).length();
                        printFile.m_strFomartedSize = Utils.formatSize(printFile.m_lSize);
                        printFile.setImagePathInfo(printFile.m_strFullPath);

                        PrintContents.lstPrintFiles.set(mFrameNo, printFile);

                        saveCurrentFrame();
                        mPackImageAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        SMLog.e("DEBUG", e);
                    }
                }
                break;

            case EDIT_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {
                        PrintFile printFile = null;

                        printFile = PrintContents.lstPrintFiles.get(mFrameNo);

                        printFile.m_bCroped = false;
                        // Marks the print as edited, so mHandler, saveCurrentFrame and the filter
                        // now read the edited file.
                        printFile.m_bChanged = true;

                        // Only the crop and rotation values the editor actually returned are
                        // stored; the others keep their earlier values.
                        if (intent.hasExtra("rotation"))
                            printFile.m_nRotation = intent.getIntExtra("rotation", 0);
                        if (intent.hasExtra("left"))
                            printFile.m_nCropLeft = intent.getIntExtra("left", 0);
                        if (intent.hasExtra("top"))
                            printFile.m_nCropTop = intent.getIntExtra("top", 0);
                        if (intent.hasExtra("right"))
                            printFile.m_nCropRight = intent.getIntExtra("right", 0);
                        if (intent.hasExtra("bottom"))
                            printFile.m_nCropBottom = intent.getIntExtra("bottom", 0);
                        if (m_currentBitmap != null) {
                            m_currentBitmap.recycle();
                            m_currentBitmap = null;
                        }
                        m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId,
                                printFile.m_strExtId)), this);
                        m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
                        mImgThumb.setImageBitmap(m_currentBitmap);

                        saveCurrentFrame();

                        mPackImageAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        SMLog.e("DEBUG", e);
                    }
                }
                break;
            case TEXTFRAGMENT_REQUEST:
                if (resultCode == RESULT_OK) {
                    TextStickerInfo textInfo = (TextStickerInfo) intent.getSerializableExtra("data");
                    // Updates the text sticker chosen earlier through setCurrentStickerImage,
                    // whose openTextFragment started this request.
                    mCurrentTextSticker.setIsResponse(true);
                    mCurrentTextSticker.setActivated(true);
                    mCurrentTextSticker.setIsEditing(false);
                    mCurrentTextSticker.setTextInfo(textInfo);
                    mCurrentTextSticker.setText(textInfo.text);

                    saveCurrentFrame();
                    mPackImageAdapter.notifyDataSetChanged();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 자식중 선택되있는 자식이 있으면 해제만.
        for (int i = 0; i < mLayoutSticker.getChildCount(); i++) {
            View v = mLayoutSticker.getChildAt(i);
            if (v instanceof EditStickerImageView) {
                EditStickerImageView esv = (EditStickerImageView) v;
                if (esv.isActive()) {
                    esv.setActive(false);
                    mLayoutAlpha.setVisibility(View.GONE);
                    return;
                }
            } else if (v instanceof EditStickerTextImageView) {
                EditStickerTextImageView tsv = (EditStickerTextImageView) v;
                if (tsv.isActive()) {
                    tsv.setActive(false);
                    return;
                }
            }
        }

        // Only one panel is closed per press, in this order of priority.
        if (mGridFrame.getVisibility() == View.VISIBLE) {
            mGridFrame.setVisibility(View.GONE);
            return;
        } else if (mLayoutGridViews.getVisibility() == View.VISIBLE) {
            mLayoutGridViews.setVisibility(View.GONE);
            return;
        } else if (mListStickerSet.getVisibility() == View.VISIBLE) {
            mListStickerSet.setVisibility(View.GONE);
            return;
        }

        confirmFinish();
    }

    /**
     * Asks whether to discard the edits; yes finishes the activity, and no only closes the dialog.
     */
    public void confirmFinish() {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage("편집하신 내용을 취소 하시겠습니까?")
                .setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setNegativeButton(R.string.string_no, null).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending auto-hide message so it cannot run against views after the activity is
        // destroyed.
        mTabHideHandler.removeMessages(0);
    }

    /**
     * Completes loadImage once the container has a size: it fits the card to the screen, places
     * the layers, loads the current photo and restores that print's stickers. Until the layout is
     * ready it re-posts itself every 100 ms.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Wait until the container has been laid out before sizing the frame.
            if (mLayoutContainer.getWidth() > 0) {
                // The shadow margin is taken off both sides; for a 1080x1600 container at 24
                // pixels this leaves 1032x1552.
                SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
                SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN * 2;

                float screenRatio = ((float) SCREEN_WIDTH) / ((float) SCREEN_HEIGHT);

                // For 1032x1552 the ratio is about 0.665, below 0.7, so the width sets the size:
                // 1032 by (int)(1032 / 0.7) = 1474. A wider area is limited by its height instead.
                if (0.7f > screenRatio) {
                    // 세로가 길다.
                    LAYOUT_WIDTH = SCREEN_WIDTH;
                    LAYOUT_HEIGHT = (int) (SCREEN_WIDTH / 0.7f);
                } else {
                    // 가로가 길다.
                    LAYOUT_HEIGHT = SCREEN_HEIGHT;
                    LAYOUT_WIDTH = (int) (SCREEN_HEIGHT * 0.7f);
                }

                // Must be set before resetImageSize, which scales mFrameRect by RULE.
                RULE = ((float) (LAYOUT_WIDTH)) / (float) (CARD_WIDTH);

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImgFrameShadow.getLayoutParams();
                // The shadow is the card size plus the margin on every side, so it shows around
                // the card.
                param.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
                param.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;

                mImgFrameShadow.setLayoutParams(param);

                mImgFrameShadow.setVisibility(View.VISIBLE);

                param = (RelativeLayout.LayoutParams) mLayoutMain.getLayoutParams();
                param.width = LAYOUT_WIDTH;
                param.height = LAYOUT_HEIGHT;
                mLayoutMain.setLayoutParams(param);

                param = (RelativeLayout.LayoutParams) mLayoutSticker.getLayoutParams();
                param.width = LAYOUT_WIDTH;
                param.height = LAYOUT_HEIGHT;
                mLayoutSticker.setLayoutParams(param);

                // resetImageSize reads the print at mFrameNo and ignores its argument.
                resetImageSize(mFrameNo);
                if (m_currentBitmap != null) {
                    m_currentBitmap.recycle();
                    m_currentBitmap = null;
                }
                // Uses the edited file once the print has been edited, and otherwise the original.
                PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
                if (printFile.m_bChanged)
                    m_currentBitmap = CommonUtils.getBitmap(
                            Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)), GiftPackActivity.this);
                else
                    m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + printFile.m_strFullPath), GiftPackActivity.this);
                m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
                mImgThumb.setImageBitmap(m_currentBitmap);

                // Re-adds the sticker views that loadImage stored for this print, in their
                // original order so their stacking is unchanged.
                if (printFile.m_listStickers != null) {
                    for (int i = 0; i < printFile.m_listStickers.size(); i++) {
                        mLayoutSticker.addView(printFile.m_listStickers.get(i));
                    }
                }
                // Runs after LAYOUT_WIDTH and LAYOUT_HEIGHT are known, because the sticker grid is
                // built with them.
                initSticker();
                selectTab(1);

                // Closes the dialog that loadImage opened.
                if (m_dlgLoading.isShowing())
                    m_dlgLoading.dismiss();
            } else {
                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    /**
     * Text sticker the user last chose to edit; openTextFragment and the TEXTFRAGMENT_REQUEST
     * result both need it to be set.
     */
    EditStickerTextImageView mCurrentTextSticker = null;

    @Override
    public void setCurrentStickerImage(EditStickerTextImageView sticker) {
        mCurrentTextSticker = sticker;
    }

    @Override
    public EditStickerTextImageView getCurrentStickerImage() {
        return mCurrentTextSticker;
    }

    @Override
    public void openTextFragment() {
        TextStickerInfo mTextInfo = mCurrentTextSticker.getTextInfo();
        Intent intentText = new Intent(this, ActivityInputText.class);
        intentText.putExtra("isdata", true);
        intentText.putExtra("data", mTextInfo);
        startActivityForResult(intentText, TEXTFRAGMENT_REQUEST);
    }

    @Override
    public RelativeLayout getParentLayout() {
        return mLayoutSticker;
    }

    @Override
    public void setCursorPosition(int i) {
    }

    /**
     * Auto-hide for the sticker-set list: while the sticker grid is open it only re-arms for
     * another 5 seconds, and otherwise it fades the list out.
     */
    Handler mTabHideHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mLayoutGridViews.getVisibility() == View.VISIBLE) {
                mTabHideHandler.removeMessages(0);
                mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
            } else {
                if (mListStickerSet.getVisibility() == View.VISIBLE) {
                    mListStickerSet.setAnimation(AnimationUtils.loadAnimation(GiftPackActivity.this, R.anim.alpha_disappear));
                    mListStickerSet.setVisibility(View.GONE);
                }
            }
        };
    };

    /**
     * Auto-hide for the edit menu: a visible menu fades out. While it is hidden the handler
     * re-arms itself every 5 seconds, so once started it keeps running.
     */
    Handler mMenuHideHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mLayoutEdit.getVisibility() == View.VISIBLE) {
                mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(GiftPackActivity.this, R.anim.alpha_disappear));
                mLayoutEdit.setVisibility(View.GONE);
            } else {
                mMenuHideHandler.removeMessages(0);
                mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
            }
        };
    };

    @Override
    public void setTimeForHideMenu() {
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @SuppressWarnings("deprecation")
    public void setTimeForHideEdit() {
        mMenuHideHandler.removeMessages(0);
        mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
    }
}
