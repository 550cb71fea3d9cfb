/*
 * Builds a pack of square print images from the shared PrintContents.lstPrintFiles list and lets
 * the user edit each entry before upload. On creation a background task center-crops every photo
 * and draws it inside the sq_frame_1 frame on a 1728-pixel square canvas, grayscale for the gray
 * pack, then saves one JPEG per entry and shows the first entry. loadImage switches entries: it
 * re-saves the current composite, parks that entry's sticker views on its PrintFile and posts to
 * mHandler, which waits for layout, scales the preview to the container and restores the new
 * entry's stickers. The gallery, filter, crop/rotate and text screens return through
 * onActivityResult, which refreshes the preview and re-saves the composite. The top-right button
 * saves once more and hands off to SquarePackUploadActivity.
 */
package com.cyrinix.lguplusprint.print.squarepack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * mLayoutSticker, mLayoutGridViews, mLayoutAlpha, mListStickerSet, mGridStickers, mSeekAlpha and
 * currentStickerImageView are not declared here; they are assigned or read as inherited members
 * from BaseStickerActivity's side of the hierarchy.
 */
public class SquarePackActivity extends BaseStickerActivity implements View.OnClickListener, BaseInputTextInterface {

    /**
     * Request codes for startActivityForResult; each one is matched by a case in onActivityResult,
     * and any other code falls through to the superclass.
     */
    public static final int EDIT_REQUEST = 4;
    public static final int INPUTTEXT_REQUEST = 5;
    public static final int TEXTFRAGMENT_REQUEST = 6;
    /**
     * Values of the key_size_id extra. A title check treats 22 as the color pack and every other
     * value, including the default -1, as gray. The grayscale paint and view filters are applied
     * only when the value is exactly 25.
     */
    public static final int SIZEID_SQUAREPACK = 22;
    public static final int SIZEID_GRAY_SQUAREPACK = 25;
    ImageView mImgThumb;
    ImageView mImgPrev;
    ImageView mImgNext;
    TextView mTextIndexImage;
    RelativeLayout mLayoutMainWork;
    RelativeLayout mLayoutMain, mLayoutFrame, mLayoutContainer;
    LinearLayout mLayoutEdit;
    ImageView mFrameBackground, mImgFrameShadow;
    GridView mGridFrame;
    /**
     * Preview bitmap shown in mImgThumb. It is recycled before every replacement and before
     * leaving for the upload screen, so at most one preview bitmap is held at a time.
     */
    Bitmap m_currentBitmap = null;
    GlobalStat globalStat;
    List<GlobalStat.PackInfo> mListCardData = new ArrayList<GlobalStat.PackInfo>();
    /**
     * Card size in card units, set from CommonUtils in onCreate. Its aspect ratio drives the
     * preview fit computed in mHandler.
     */
    int CARD_WIDTH = 0, CARD_HEIGHT = 0;
    /**
     * Replaced in onCreate by 8dp converted to pixels; it is the space kept around the preview for
     * the shadow image on each side.
     */
    int SHADOW_MARGIN = 1;
    /**
     * SCREEN_* is the container size minus the shadow margins, and LAYOUT_* is the largest
     * card-shaped rectangle that fits inside it; mHandler computes both.
     */
    int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0, LAYOUT_WIDTH = 0, LAYOUT_HEIGHT = 0;
    /**
     * Preview pixels per card unit, LAYOUT_WIDTH / CARD_WIDTH. resetImageSize uses it to map
     * mFrameRect onto the screen.
     */
    float RULE = 1;
    /**
     * Index into PrintContents.lstPrintFiles of the entry being edited. The value -1 means nothing
     * has been shown yet, so loadImage then skips saving and sticker parking.
     */
    int mFrameNo = -1;
    /**
     * Photo window inside the frame artwork in 576-unit frame coordinates. It is 536 units wide
     * and high, so the crop screen receives a 536:536 (square) ratio, and the composites hard-code
     * the same 23 and 559 edges.
     */
    RectF mFrameRect = new RectF(23, 23, 559, 559);
    ProgressDialog m_dlgLoading;
    /**
     * Scale of the saved composites: the frame side is 576*3 = 1728 px and the photo window
     * becomes 69..1677 px.
     */
    int imgMultipler = 3;
    /**
     * onBackPressed closes the frame grid only while this flag is true.
     */
    Boolean mBoolInitedFrame = false;
    private ProgressBar pb_loading;
    int m_nSizeId = -1; //22: square pack, 25:square pack gray
    int m_nTidx = 0;

    HListView mListImage;
    PackImageAdapter mPackImageAdapter;
    /**
     * Runs after loadImage has set mFrameNo. It sizes the preview to the container, rebuilds the
     * thumbnail and reattaches the entry's stickers, and it must run after layout because it needs
     * the container's measured size.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Before the first layout pass the container width is 0, so the message re-posts
            // itself every 100 ms (see the else branch) until a size is known.
            if (mLayoutContainer.getWidth() > 0) {

                SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
                SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN * 2;

                // Fits the card ratio into the available area. Example: card ratio 1.0 and a
                // 1000x800 area gives 1.0 > 1.25 false, so LAYOUT_HEIGHT=800 and LAYOUT_WIDTH=800;
                // for 800x1000 the ratio 1.0 > 0.8 holds, giving LAYOUT_WIDTH=800 and
                // LAYOUT_HEIGHT=800.
                float fLayoutRate = (float) CARD_WIDTH / (float) CARD_HEIGHT;
                if (fLayoutRate > (float) SCREEN_WIDTH / (float) SCREEN_HEIGHT) {
                    LAYOUT_WIDTH = SCREEN_WIDTH;
                    LAYOUT_HEIGHT = (int) ((float) SCREEN_WIDTH / fLayoutRate);
                } else {
                    LAYOUT_HEIGHT = SCREEN_HEIGHT;
                    LAYOUT_WIDTH = (int) ((float) SCREEN_HEIGHT * fLayoutRate);
                }
                // Example: LAYOUT_WIDTH 800 with a 600-unit card gives RULE ≈ 1.333, so each frame
                // unit takes about 1.33 preview pixels.
                RULE = (float) LAYOUT_WIDTH / (float) CARD_WIDTH;

                // The shadow view is larger than the card by SHADOW_MARGIN on every side, so it
                // frames the card preview.
                RelativeLayout.LayoutParams shadowLp = (RelativeLayout.LayoutParams) mImgFrameShadow.getLayoutParams();
                shadowLp.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
                shadowLp.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;
                mImgFrameShadow.setLayoutParams(shadowLp);
                mImgFrameShadow.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mLayoutMain.getLayoutParams();
                rl.width = LAYOUT_WIDTH;
                rl.height = LAYOUT_HEIGHT;
                mLayoutMain.setLayoutParams(rl);

                // The sticker layer gets exactly the card preview size, so sticker coordinates and
                // the later sticker snapshot line up with the frame when they are scaled into the
                // composite.
                rl = (RelativeLayout.LayoutParams) mLayoutSticker.getLayoutParams();
                rl.width = LAYOUT_WIDTH;
                rl.height = LAYOUT_HEIGHT;
                mLayoutSticker.setLayoutParams(rl);

                // Positions the photo area inside the frame before the bitmap is set into it.
                resetImageSize(mFrameNo);


                // Releases the previous entry's preview before decoding the new one.
                if (m_currentBitmap != null) {
                    m_currentBitmap.recycle();
                    m_currentBitmap = null;
                }
                PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
                // After a filter or crop edit, m_bChanged is true and the edited copy at the
                // UtilsMe path is shown instead of the original file.
                if (pf.m_bChanged) {
                    m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId)), SquarePackActivity.this);
                } else {
                    m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + pf.m_strFullPath), SquarePackActivity.this);
                }
                // Uncropped photos are center-cropped to a square so the preview matches what the
                // composites draw.
                m_currentBitmap = getCropImage(pf, m_currentBitmap);
                mImgThumb.setImageBitmap(m_currentBitmap);

                // Restores the sticker views that loadImage moved off the layer when this entry
                // was last left.
                if (pf.m_listStickers != null) {
                    for (int s = 0; s < pf.m_listStickers.size(); s++) {
                        mLayoutSticker.addView(pf.m_listStickers.get(s));
                    }
                }

                // Runs on every entry load, so the sticker listeners and grids are set up again
                // each time.
                initSticker();
                selectTab(1);
                // Dismisses the dialog that loadImage showed before posting this message.
                if (m_dlgLoading.isShowing()) {
                    m_dlgLoading.dismiss();
                }
            } else {
                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    public final static int GALLERY_REQUEST = 7;
    /**
     * Reads the pack type and template index from the intent, binds views and click handlers, then
     * starts TaskInitSquarePack. The first entry is displayed only after that task finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_square_pack);
        SMLog.e("DEBUG", "SquarePackActivity");

        m_dlgLoading = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        m_dlgLoading.setTitle("");
        m_dlgLoading.setMessage(getResources().getString(R.string.loading));
        m_dlgLoading.setCancelable(false);
        globalStat = (GlobalStat) getApplication();
        // key_size_id picks the title and the grayscale filter; key_tidx is only passed on to the
        // upload screen.
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        TextView txt = (TextView) findViewById(R.id.txtTopTitle);
        if (m_nSizeId == SIZEID_SQUAREPACK) {
            txt.setText(R.string.title_photo_print_square_pack);
        } else {
            txt.setText(R.string.title_photo_print_gray_square_pack);
        }
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        txt = (TextView) findViewById(R.id.btnTopRight);

        txt.setText(R.string.btn_upload);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

        // Example: at a display density of 3.0, 8dp becomes 24 px of shadow margin per side.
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
        // A zero-saturation color matrix turns the preview gray. This filter affects only the
        // ImageView, so the saved composites apply their own matching Paint filter.
        if (m_nSizeId == SIZEID_GRAY_SQUAREPACK) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            mImgThumb.setColorFilter(colorFilter);

        }
        // Any touch on the photo shows the edit bar and restarts its 5-second hide timer. The
        // listener returns false so the touch is not consumed.
        mImgThumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                mLayoutEdit.setVisibility(View.VISIBLE);
                setTimeForHideEdit();
                return false;
            }
        });


        // Scrolling the sticker-set list pushes its automatic hide back by 5 seconds.
        mListStickerSet.setOnScrollListener(new HListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsHListView absHListView, int i) {
                mTabHideHandler.removeMessages(0);
                mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onScroll(AbsHListView absHListView, int i, int i1, int i2) {

            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_frame).setOnClickListener(this);
        findViewById(R.id.btn_effect).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_crop).setOnClickListener(this);
        findViewById(R.id.btnTopRight).setOnClickListener(this); //goes to upload activity

        // Must be set before mHandler first runs, because the fit divides by CARD_HEIGHT and
        // CARD_WIDTH.
        CARD_WIDTH = CommonUtils.SQUARE_WIDTH;
        CARD_HEIGHT = CommonUtils.SQUARE_HEIGHT;

        // Prev and next need no bounds check here because loadImage hides them at the first and
        // last entry.
        mImgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage(mFrameNo - 1, true);
            }
        });

        mImgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage(mFrameNo + 1, true);
            }
        });

        // Builds all composites off the UI thread while a progress dialog is shown.
        new TaskInitSquarePack().execute();
    }

    /**
     * Creates the initial composite file for every entry and then, on success, fills the thumbnail
     * strip and opens entry 0.
     */
    private class TaskInitSquarePack extends AsyncTask<Void, Void, Void> {
        private ProgressDialog m_dlgWait;
        /**
         * Index of the first entry whose image could not be read, or -1 when every entry was
         * processed.
         */
        private int errorNo = -1;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null && m_dlgWait.isShowing()) m_dlgWait.dismiss();

            m_dlgWait = new CustomProgressDialog(SquarePackActivity.this);
            m_dlgWait.setTitle("");
            if (m_nSizeId == SIZEID_SQUAREPACK) {
                m_dlgWait.setMessage(getResources().getString(R.string.making_square_pack));
            } else {
                m_dlgWait.setMessage(getResources().getString(R.string.making_gray_square_pack));
            }
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // initImages runs on the background thread and reports progress through runOnUiThread.
            errorNo = initImages(m_dlgWait);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (m_dlgWait != null && m_dlgWait.isShowing()) m_dlgWait.dismiss();
            m_dlgWait = null;

            // On failure the screen cannot continue, so the dialog's only button finishes the
            // activity.
            if (errorNo >= 0) {
                androidx.appcompat.app.AlertDialog.Builder dlg = new androidx.appcompat.app.AlertDialog.Builder(SquarePackActivity.this);
                // The index is shown 1-based: a failure at errorNo 2 reports the third image.
                dlg.setMessage(String.format("%d번째 이미지를 읽어 오는데 실패 하였습니다.", errorNo + 1));
                dlg.setNeutralButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                dlg.setCancelable(false);
                dlg.show();
                return;
            }
            // The adapter is created only after every composite exists, so the strip can show
            // them.
            mPackImageAdapter = new PackImageAdapter(SquarePackActivity.this, R.layout.item_pack_square_image);
            mListImage.setAdapter(mPackImageAdapter);
            mListImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    loadImage(position, false);
                }
            });

            // Passing true also scrolls the strip to entry 0.
            loadImage(0, true);
        }
    }

    /**
     * Switches editing to entry request. If an entry is already open, it first re-saves that
     * entry's composite and moves its sticker views into its PrintFile, then updates the
     * navigation state and lets mHandler rebuild the preview once layout is ready. isSetList
     * scrolls the thumbnail strip when the switch did not come from a strip tap.
     */
    private void loadImage(int request, boolean isSetList) {

        // Selecting the entry already shown does nothing, so the loading dialog is not shown
        // without a handler to dismiss it.
        if (mFrameNo == request) return;
        m_dlgLoading.show();
        findViewById(R.id.btn_frame).setVisibility(View.INVISIBLE);
        findViewById(R.id.index_image_layout).setVisibility(View.VISIBLE);
        // Prev is hidden on the first entry and next on the last one, so the index never leaves
        // the list through these buttons.
        if (request == 0) {
            mImgPrev.setVisibility(View.INVISIBLE);
        } else {
            mImgPrev.setVisibility(View.VISIBLE);
        }
        if (request >= PrintContents.lstPrintFiles.size() - 1) {
            mImgNext.setVisibility(View.INVISIBLE);
        } else {
            mImgNext.setVisibility(View.VISIBLE);
        }

        // Sticker selection is cleared before saving so the edit handles of an active sticker are
        // not captured in the snapshot.
        if (mFrameNo != -1) {
            resetAllStickerActive();
            mLayoutAlpha.setVisibility(View.GONE);
            mLayoutGridViews.setVisibility(View.GONE);
            // Saving must come before the sticker views are removed, because saveCurrentFrame
            // snapshots mLayoutSticker.
            saveCurrentFrame();

            mPackImageAdapter.notifyDataSetChanged();

            PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
            // The old list is cleared and refilled with the layer's current children, so stickers
            // deleted on screen are not restored later.
            if (pf.m_listStickers != null) {
                pf.m_listStickers.clear();
            }
            for (int s = 0; s < mLayoutSticker.getChildCount(); s++) {
                View v = mLayoutSticker.getChildAt(s);
                if (pf.m_listStickers == null) {
                    pf.m_listStickers = new ArrayList<View>();
                }
                pf.m_listStickers.add(v);
            }
            // Empties the layer so the next entry starts without stickers until mHandler adds its
            // own.
            mLayoutSticker.removeAllViews();
        }
        // Example: request 1 in a list of 5 shows "2/5".
        mTextIndexImage.setText(String.valueOf(request + 1) + "/" + String.valueOf(PrintContents.lstPrintFiles.size()));
        mFrameNo = request;
        if (isSetList) {
            mListImage.setSelection(mFrameNo);
        }
        // The 100 ms delay gives the dialog and layout changes a chance to take effect before the
        // handler measures the container.
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Re-renders the composite JPEG for the entry at mFrameNo from its current source image, the
     * frame artwork and a snapshot of the sticker layer, overwriting the file that initImages
     * wrote.
     */
    private void saveCurrentFrame() {

        PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);


        // Snapshot of the sticker layer at preview size. It is later stretched to the full 1728 px
        // canvas, so sticker positions scale with the card.
        Bitmap bitmapSticker = getViewBitmap(mLayoutSticker);
        // The frame artwork is decoded again on each save and recycled at the end.
        Bitmap bitmapFrame = BitmapFactory.decodeResource(getResources(), R.drawable.sq_frame_1);
        Bitmap bitmapImage;
        if (pf.m_bChanged) {
            bitmapImage = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId)), SquarePackActivity.this);
        } else {
            bitmapImage = CommonUtils.getBitmap(Uri.parse("file://" + pf.m_strFullPath), SquarePackActivity.this);
        }
        bitmapImage = getCropImage(pf, bitmapImage);


        // Example: 576 * 3 = 1728, so the output is 1728x1728 px.
        Bitmap bitmapBuffer = Bitmap.createBitmap(576 * imgMultipler, 576 * imgMultipler, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapBuffer);
        Paint paint = new Paint();
        // The same zero-saturation Paint is used for all three draws, so the photo, frame and
        // stickers all come out gray in the gray pack.
        if (m_nSizeId == SIZEID_GRAY_SQUAREPACK) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(colorFilter);

        }
        // Drawing order matters: the photo goes first into the window (69..1677 px), the frame is
        // then drawn over it, and the stickers are drawn on top.
        canvas.drawBitmap(bitmapImage, new Rect(0, 0, bitmapImage.getWidth() - 1, bitmapImage.getHeight() - 1), new Rect(23 * imgMultipler, 23 * imgMultipler, 559 * imgMultipler, 559 * imgMultipler), paint);
        canvas.drawBitmap(bitmapFrame, new Rect(0, 0, bitmapFrame.getWidth() - 1, bitmapFrame.getHeight() - 1), new Rect(0, 0, (576 * imgMultipler), (576 * imgMultipler)), paint);
        canvas.drawBitmap(bitmapSticker, new Rect(0, 0, bitmapSticker.getWidth() - 1, bitmapSticker.getHeight() - 1), new Rect(0, 0, (576 * imgMultipler), (576 * imgMultipler)), paint);

        // The file name is the entry's thumbnail id, so each entry has one composite that every
        // later save overwrites.
        pf.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_SQUARE_PACK_DIR, pf.m_lThumbnailId);
        Utils.saveBitmap2FileWith72Dpi(bitmapBuffer, pf.m_strCompletePath, Bitmap.CompressFormat.JPEG);

        // All four bitmaps are recycled here; the preview shown on screen is m_currentBitmap,
        // which is a separate bitmap.
        bitmapSticker.recycle();
        bitmapBuffer.recycle();
        bitmapImage.recycle();
        bitmapFrame.recycle();
    }

    /**
     * Writes the first composite for every entry in list order, without stickers. It returns the
     * index of the first photo that fails to decode, or -1 when all succeed. It must run on a
     * worker thread; progress is sent to dlgWait on the UI thread.
     */
    private int initImages(final ProgressDialog dlgWait) {
        ArrayList<PrintFile> cards = (ArrayList<PrintFile>) PrintContents.lstPrintFiles;

        Bitmap bitmapFrame = BitmapFactory.decodeResource(getResources(), R.drawable.sq_frame_1);
        for (int i = 0; i < cards.size(); i++) {
            PrintFile pf = cards.get(i);
            // The original m_strFullPath is always read here, even for entries marked m_bChanged.
            Bitmap bitmapImage = CommonUtils.getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath), SquarePackActivity.this);
            bitmapImage = getCropImage(pf, bitmapImage);
            // Stops at the first unreadable image. Example: a failure at index 0 returns 0 and the
            // dialog reports the first image.
            if (bitmapImage == null) return i;
            // Same canvas size, gray filter and draw order as saveCurrentFrame, but the sticker
            // layer is left out.
            Bitmap bitmapBuffer = Bitmap.createBitmap(576 * imgMultipler, 576 * imgMultipler, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapBuffer);
            Paint paint = new Paint();
            if (m_nSizeId == SIZEID_GRAY_SQUAREPACK) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                paint.setColorFilter(colorFilter);

            }
            canvas.drawBitmap(bitmapImage, new Rect(0, 0, bitmapImage.getWidth() - 1, bitmapImage.getHeight() - 1), new Rect(23 * imgMultipler, 23 * imgMultipler, 559 * imgMultipler, 559 * imgMultipler), paint);
            canvas.drawBitmap(bitmapFrame, new Rect(0, 0, bitmapFrame.getWidth() - 1, bitmapFrame.getHeight() - 1), new Rect(0, 0, (576 * imgMultipler), (576 * imgMultipler)), paint);

            pf.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_SQUARE_PACK_DIR, pf.m_lThumbnailId);
            Utils.saveBitmap2FileWith72Dpi(bitmapBuffer, pf.m_strCompletePath, Bitmap.CompressFormat.JPEG);
            bitmapBuffer.recycle();
            bitmapImage.recycle();
            // Example: after entry 3 of 4, (3 * 100) / 4 = 75 percent.
            final int progress = (i + 1) * 100 / cards.size();
            // Dialog progress must be set on the UI thread, so it is posted from this worker
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dlgWait.setProgress(progress);
                }
            });
        }

        bitmapFrame.recycle();
        // The value -1 signals that every entry was written.
        return -1;
    }



    /**
     * Center-crops to a square unless the entry is already marked as cropped; a null bitmap is
     * returned unchanged. When it crops, the returned bitmap is a new one created from the input
     * bitmap.
     */
    private Bitmap getCropImage(PrintFile pf, Bitmap bitmapImage) {
        if (!pf.m_bCroped && bitmapImage != null) {
            // The local width holds the bitmap's height and the local height holds its width; the
            // branches below are written with that swap.
            int width = bitmapImage.getHeight();
            int height = bitmapImage.getWidth();

            // center square crop
            if (height < width) {
                // Example, portrait 3000x4000: width=4000 and height=3000, so this branch takes
                // rows from (4000-3000)/2 = 500, giving a 3000x3000 center square. A landscape
                // 4000x3000 image takes the else branch: columns from 500, 3000x3000.
                bitmapImage = Bitmap.createBitmap(bitmapImage, 0, (width - height) / 2, height, height);
            } else {
                bitmapImage = Bitmap.createBitmap(bitmapImage, (height - width) / 2, 0, width, width);
            }
        }
        return bitmapImage;
    }

    /**
     * Returns the bitmap turned upright according to the file's EXIF orientation, then mirrored
     * when the isFront extra is true. If EXIF cannot be read the angle stays 0 and no rotation is
     * applied.
     */
    private Bitmap modifyImage(String imgPath, Bitmap bitmapImage) {
        int rotationAngle = 0;
        try {
            ExifInterface ei = new ExifInterface(imgPath);
            rotationAngle = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the three pure rotations are handled; mirrored EXIF orientations and undefined
        // values leave the bitmap as it is.
        if (rotationAngle == ExifInterface.ORIENTATION_ROTATE_90) {
            bitmapImage = rotate(bitmapImage, 90);
        } else if (rotationAngle == ExifInterface.ORIENTATION_ROTATE_180) {
            bitmapImage = rotate(bitmapImage, 180);
        } else if (rotationAngle == ExifInterface.ORIENTATION_ROTATE_270) {
            bitmapImage = rotate(bitmapImage, 270);
        }

        boolean isFront = getIntent().getBooleanExtra("isFront", false);
        if (isFront) {
            bitmapImage = flip(bitmapImage);
        }
        return bitmapImage;
    }

    /**
     * Mirrors horizontally with a -1 x-scale. The source is recycled once a distinct copy exists,
     * and if memory runs out the unflipped source is returned.
     */
    private Bitmap flip(Bitmap src) {
        if (src == null) return src;
        Bitmap bitmap;
        try {
            Matrix matrix = new Matrix();
            matrix.setScale(-1, 1);
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return src;
        }
        // createBitmap may hand back the same object; recycling it in that case would destroy the
        // result.
        if (src == bitmap)
            return bitmap;
        src.recycle();
        return bitmap;
    }

    /**
     * Rotates by angle degrees, with the same ownership rule as flip: the source is recycled only
     * when a new bitmap is produced. An angle of 0 or a null source returns the input unchanged.
     */
    private Bitmap rotate(Bitmap src, int angle) {
        if (angle == 0 || src == null)
            return src;

        Matrix matrix = new Matrix();
        matrix.setRotate(angle, src.getWidth(), src.getHeight());

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return src;
        }
        if (src == bitmap)
            return bitmap;
        src.recycle();
        return bitmap;
    }

    /**
     * Wires the alpha slider, the deselect-on-touch behavior and the sticker grid and set list for
     * the preview size. It is called from mHandler after LAYOUT_WIDTH and LAYOUT_HEIGHT are known.
     */
    private void initSticker() {


        // Four sticker cells per screen width; for example, a 1080 px display gives 270 px cells.
        int itemSize = (int) (CommonUtils.getDisplaySize(this).x / 4f);









        // Consuming every touch on the alpha panel keeps those touches from reaching the parent
        // listener below, which would deselect the sticker being adjusted.
        mLayoutAlpha.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A press anywhere on the root view deselects all stickers and hides the alpha panel.
        // Returning false leaves the touch unconsumed.
        findViewById(R.id.parent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetAllStickerActive();
                    mLayoutAlpha.setVisibility(View.GONE);
                }
                return false;
            }
        });

        mSeekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the sticker; programmatic updates from showAlphaSeek do
                // not write back. Example: progress 40 sets alpha 0.4.
                if (fromUser) {
                    if (currentStickerImageView != null) {
                        currentStickerImageView.setMyAlpha(progress / 100f);
                    }
                }
            }
        });

        // Sticker views are created against the preview size, matching the size given to the
        // sticker layer.
        initStickerGrid(itemSize, LAYOUT_WIDTH, LAYOUT_HEIGHT);
        initStickerSetList();

    }

    /**
     * Shows the frame artwork and places the photo area at mFrameRect scaled by RULE. Example:
     * with RULE 1.5, the left and top margins are (int)34.5 = 34 and the width and height are
     * 536*1.5 = 804 px.
     */
    private void resetImageSize(int position) {
        mFrameBackground.setImageResource(R.drawable.sq_frame_1);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mLayoutMainWork.getLayoutParams();
        rl.leftMargin = (int) (RULE * mFrameRect.left);
        rl.topMargin = (int) (RULE * mFrameRect.top);
        rl.width = (int) (RULE * (mFrameRect.right - mFrameRect.left));
        rl.height = (int) (RULE * (mFrameRect.bottom - mFrameRect.top));
        mLayoutMainWork.setLayoutParams(rl);
        mLayoutMainWork.setVisibility(View.VISIBLE);
    }

    /**
     * An alpha of -1 means no adjustable sticker, so the panel is hidden. Any other value moves
     * the slider, for example 0.25 to 25. This relies on mSeekAlpha being a VerticalSeekBar.
     */
    @Override
    public void showAlphaSeek(float alpha) {
        if (alpha != -1) {
            ((VerticalSeekBar) mSeekAlpha).setProgressAndThumb((int) (alpha * 100f));
        } else mLayoutAlpha.setVisibility(View.GONE);
    }

    /**
     * Tab ids 0, 1, 2 and 4 close the sticker grid, the alpha panel and the sticker-set list. Id 3
     * closes the first two and toggles the list, starting the 5-second auto-hide only when the
     * list is opened.
     */
    private void selectTab(int id) {

        resetAllStickerActive();
        if (id == 0) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        } else if (id == 1) {

            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);

        } else if (id == 2) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        } else if (id == 3) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            if (mListStickerSet.getVisibility() == View.VISIBLE) {
                mListStickerSet.setVisibility(View.GONE);
            } else {
                mListStickerSet.setVisibility(View.VISIBLE);
                setTimeForHideMenu();
            }
        } else if (id == 4) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * pf is read from mFrameNo for every button. The request codes EDIT_REQUEST and
     * INPUTTEXT_REQUEST used here are handled by onActivityResult.
     */
    @Override
    public void onClick(View view) {
        PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
        if (view.getId() == R.id.btn_gallery) {
            Intent intent = new Intent(this, FolderGalleryWithUboxActivity.class);
            intent.putExtra("key_one_select", true); //one selection mode
            startActivityForResult(intent, GALLERY_REQUEST);
        } else if (view.getId() == R.id.btn_frame) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
            mGridFrame.setVisibility(View.VISIBLE);

        } else if (view.getId() == R.id.btn_effect) {
            // The filter screen reads the current image, the edited copy when there is one, and
            // writes its result to the per-entry path that m_bChanged points later loads at.
            selectTab(2);

            final Intent intent = new Intent(this, FilterActivity.class);
            if (pf.m_bChanged) {
                intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
            } else {
                intent.putExtra("key_src_path", "file://" + pf.m_strFullPath);
            }
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
            intent.putExtra("type", 2);
            startActivityForResult(intent, EDIT_REQUEST);
        } else if (view.getId() == R.id.btn_rotate) {
            // Rotate and crop open the same screen with the same extras. The source is always the
            // original file, and the stored rotation and crop rectangle let the editor restore the
            // previous edit.
            Intent intent = new Intent(this, CropRotateNewActivity.class);
            intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
            // Passes 536 and 536, so the crop is constrained to a square matching the frame
            // window.
            intent.putExtra("ratioX", (int) mFrameRect.width());
            intent.putExtra("ratioY", (int) mFrameRect.height());
            intent.putExtra("rotation", pf.m_nRotation);
            intent.putExtra("raw_width", pf.getWidth());
            intent.putExtra("raw_height", pf.getHeight());
            intent.putExtra("left", pf.m_nCropLeft);
            intent.putExtra("top", pf.m_nCropTop);
            intent.putExtra("right", pf.m_nCropRight);
            intent.putExtra("bottom", pf.m_nCropBottom);
            intent.putExtra("isChanged", pf.m_bChanged);
            intent.putExtra("rotation", pf.m_nRotation);
            startActivityForResult(intent, EDIT_REQUEST);
        } else if (view.getId() == R.id.btn_crop) {
            Intent intent = new Intent(this, CropRotateNewActivity.class);
            intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
            intent.putExtra("ratioX", (int) mFrameRect.width());
            intent.putExtra("ratioY", (int) mFrameRect.height());
            intent.putExtra("rotation", pf.m_nRotation);
            intent.putExtra("raw_width", pf.getWidth());
            intent.putExtra("raw_height", pf.getHeight());
            intent.putExtra("left", pf.m_nCropLeft);
            intent.putExtra("top", pf.m_nCropTop);
            intent.putExtra("right", pf.m_nCropRight);
            intent.putExtra("bottom", pf.m_nCropBottom);
            intent.putExtra("isChanged", pf.m_bChanged);
            intent.putExtra("rotation", pf.m_nRotation);
            startActivityForResult(intent, EDIT_REQUEST);
        } else if (view.getId() == R.id.btn_sticker) {

            // Only toggles the sticker-set list; placing a sticker is handled by the inherited
            // sticker grid.
            selectTab(3);
        } else if (view.getId() == R.id.btn_text) {
            // A new text sticker is created when ActivityInputText returns with INPUTTEXT_REQUEST.
            selectTab(4);
            startActivityForResult(new Intent(this, ActivityInputText.class), INPUTTEXT_REQUEST);
        } else if (view.getId() == R.id.btnTopRight) { //next button > upload screen
            // Saves the open entry's composite with its stickers so the upload screen receives the
            // latest files, then clears the layer.
            if (mFrameNo != -1) {
                resetAllStickerActive();
                mLayoutAlpha.setVisibility(View.GONE);
                mLayoutGridViews.setVisibility(View.GONE);
                saveCurrentFrame();

                mLayoutSticker.removeAllViews();
                mLayoutSticker.setBackgroundColor(Color.TRANSPARENT);
            }
            if(m_currentBitmap != null) {
                m_currentBitmap.recycle();
                m_currentBitmap = null;
            }
            // The size id and template index are passed on, and this screen finishes so returning
            // does not reopen the editor.
            Intent intent = new Intent(this, SquarePackUploadActivity.class);
            intent.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
            intent.putExtra("key_size_id",m_nSizeId);
            intent.putExtra("key_tidx", m_nTidx);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns a copy of the view's drawing cache with a transparent background, or null if no
     * cache could be built. The copy is required because the cache is destroyed right after, and
     * the view's cache settings are restored before returning.
     */
    public static final Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        // Caching is enabled temporarily even for views that opt out; the original setting is put
        // back at the end.
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        // A zero background color keeps the sticker snapshot transparent, so it does not cover the
        // photo and frame when it is drawn over them.
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            v.destroyDrawingCache();
        }
        // A cache built earlier with a non-zero background was destroyed above, so this build uses
        // the transparent color.
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e("Get Edit bitmap", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        // Independent copy of the cached pixels, which the destroyDrawingCache call below
        // releases.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), new Matrix(), true);

// Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Applies results from the four editor screens to the entry at mFrameNo. Each successful
     * result refreshes what is on screen, re-saves the composite and refreshes the thumbnail
     * strip. Unknown request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int request, int result, final Intent data) {
        switch (request) {
            case GALLERY_REQUEST:
                if (result == RESULT_OK) {
                    // A new photo from the gallery replaces the entry's source. Its crop and edit
                    // flags are reset so that later loads read the new file and center-crop it.
                    String path = data.getStringExtra("key_dst_path");
                    PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
                    pf.m_bCroped = false;
                    pf.m_bChanged = false;
                    pf.m_strFullPath = path;

                    if(m_currentBitmap != null) {
                        m_currentBitmap.recycle();
                        m_currentBitmap = null;
                    }
                    m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + path), SquarePackActivity.this);
                    // The preview is rebuilt at once, since mHandler runs only when the entry
                    // changes.
                    m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
                    mImgThumb.setImageBitmap(m_currentBitmap);
                    // Identity and size fields are refreshed from the new file; the thumbnail id
                    // also names the composite file written by saveCurrentFrame.
                    long thumbnailIdNew = data.getLongExtra("key_thumbid", -1);
                    String folderIdNew = data.getStringExtra("key_folderid");
                    pf.m_lThumbnailId = thumbnailIdNew;
                    pf.folderid = folderIdNew;
                    pf.m_lSize = new File(pf.m_strFullPath).length();
                    pf.m_strFomartedSize = Utils.formatSize(pf.m_lSize);
                    pf.setImagePathInfo(pf.m_strFullPath);
                    PrintContents.lstPrintFiles.set(mFrameNo, pf);
                    saveCurrentFrame();
                    mPackImageAdapter.notifyDataSetChanged();
                }
                break;
            case EDIT_REQUEST:
                if (result == RESULT_OK) {
                    // After a filter or crop/rotate edit the entry reads the edited copy from now
                    // on (m_bChanged), and m_bCroped false makes getCropImage center-crop that
                    // copy again.
                    PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
                    pf.m_bCroped = false;
                    pf.m_bChanged = true;
                    // Each crop value is copied only when the editor returned it, so the filter
                    // screen leaves the stored crop rectangle as it was.
                    if (data.hasExtra("rotation")) {
                        pf.m_nRotation = data.getIntExtra("rotation", 0);
                    }
                    if (data.hasExtra("left")) {
                        pf.m_nCropLeft = data.getIntExtra("left", 0);
                    }
                    if (data.hasExtra("top")) {
                        pf.m_nCropTop = data.getIntExtra("top", 0);
                    }
                    if (data.hasExtra("right")) {
                        pf.m_nCropRight = data.getIntExtra("right", 0);
                    }
                    if (data.hasExtra("bottom")) {
                        pf.m_nCropBottom = data.getIntExtra("bottom", 0);
                    }
                    if(m_currentBitmap != null) {
                        m_currentBitmap.recycle();
                        m_currentBitmap = null;
                    }
                    m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId)), SquarePackActivity.this);
                    m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
                    mImgThumb.setImageBitmap(m_currentBitmap);
                    saveCurrentFrame();
                    mPackImageAdapter.notifyDataSetChanged();
                }
                break;
            case INPUTTEXT_REQUEST:
                if (result == RESULT_OK) { //new text input
                    // A new text sticker is sized to the preview and added as active and not
                    // editing, then baked into the composite straight away.
                    TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");
                    EditStickerTextImageView textSticker = new EditStickerTextImageView(this,  info.text, info.backPos, LAYOUT_WIDTH, LAYOUT_HEIGHT);
                    mLayoutSticker.addView(textSticker);
                    textSticker.setIsResponse(true);
                    textSticker.setActivated(true);
                    textSticker.setIsEditing(false);
                    textSticker.setTextInfo(info);
                    saveCurrentFrame();
                    mPackImageAdapter.notifyDataSetChanged();
                }
                break;
            case TEXTFRAGMENT_REQUEST:
                if (result == RESULT_OK) { //here for editing
                    // Updates the sticker that openTextFragment sent for editing, which was
                    // recorded through setCurrentStickerImage.
                    TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");
                    mCurrentTextSticker.setIsResponse(true);
                    mCurrentTextSticker.setActivated(true);
                    mCurrentTextSticker.setIsEditing(false);
                    mCurrentTextSticker.setTextInfo(info);
                    mCurrentTextSticker.setText(info.text);
                    saveCurrentFrame();
                    mPackImageAdapter.notifyDataSetChanged();
                }
                break;
            default:
                super.onActivityResult(request, result, data);
        }
    }

    /**
     * Back closes one thing at a time, in this order: an active image sticker (also hiding the
     * alpha panel), an active text sticker, the frame grid, the sticker grid, the sticker-set
     * list. Only when none of these is open does it ask whether to leave.
     */
    @Override
    public void onBackPressed() {
        // The first active sticker found is deselected and the method returns, so one press never
        // closes more than one item.
        for (int i = 0; i < mLayoutSticker.getChildCount(); i++) {
            View v = mLayoutSticker.getChildAt(i);
            if (v instanceof EditStickerImageView) {
                EditStickerImageView stickerView = (EditStickerImageView) v;
                if (stickerView.isActive()) {
                    stickerView.setActive(false);
                    mLayoutAlpha.setVisibility(View.GONE);
                    return;
                }
            } else if (v instanceof EditStickerTextImageView) {
                EditStickerTextImageView stickerView = (EditStickerTextImageView) v;
                if (stickerView.isActive()) {
                    stickerView.setActive(false);
                    return;
                }
            }
        }
        if (mGridFrame.getVisibility() == View.VISIBLE && mBoolInitedFrame) {
            mGridFrame.setVisibility(View.GONE);
            return;
        }
        if (mLayoutGridViews.getVisibility() == View.VISIBLE) {
            mLayoutGridViews.setVisibility(View.GONE);
            return;
        }
        if (mListStickerSet.getVisibility() == View.VISIBLE) {
            mListStickerSet.setVisibility(View.GONE);
            return;
        }
        // With nothing left to close, leaving needs confirmation because unsaved edits are
        // discarded.
        confirmFinish();
    }

    /**
     * A yes finishes the activity without saving; a no only closes the dialog.
     */
    public void confirmFinish() {
        new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT).setMessage("편집하신 내용을 취소 하시겠습니까?")
                .setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.string_no, null).show();
    }

    /**
     * Cancels the pending sticker-set auto-hide so it does not fire after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mTabHideHandler.removeMessages(0);
    }

    /**
     * Text sticker chosen for editing; set through setCurrentStickerImage and read by
     * openTextFragment and the TEXTFRAGMENT_REQUEST result.
     */
    EditStickerTextImageView mCurrentTextSticker = null;

    @Override
    public void setCurrentStickerImage(EditStickerTextImageView item) {
        mCurrentTextSticker = item;
    }

    @Override
    public EditStickerTextImageView getCurrentStickerImage() {
        return mCurrentTextSticker;
    }

    /**
     * Opens the text editor pre-filled with the current sticker's info; isdata marks it as an
     * edit. The result returns as TEXTFRAGMENT_REQUEST.
     */
    @Override
    public void openTextFragment() {
        TextStickerInfo info = mCurrentTextSticker.getTextInfo();
        Intent intent = new Intent(this, ActivityInputText.class);
        intent.putExtra("isdata", true);
        intent.putExtra("data", info);
        startActivityForResult(intent, TEXTFRAGMENT_REQUEST);
    }

    /**
     * Sticker views are placed in the sticker layer, which is the same layer that is snapshotted
     * into the composite.
     */
    @Override
    public RelativeLayout getParentLayout() {
        return mLayoutSticker;
    }

    @Override
    public void setCursorPosition(int position) {

    }

    /**
     * Restarts the 5-second countdown for hiding the sticker-set list; removing pending messages
     * first keeps only one timer active.
     */
    @Override
    public void setTimeForHideMenu() {
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * When the timer fires, the sticker-set list fades out unless the sticker grid is open. While
     * the grid is open, the check is repeated every 5 seconds.
     */
    Handler mTabHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLayoutGridViews.getVisibility() != View.VISIBLE) {
                if (mListStickerSet.getVisibility() == View.VISIBLE) {
                    mListStickerSet.setAnimation(AnimationUtils.loadAnimation(SquarePackActivity.this, R.anim.alpha_disappear));
                    mListStickerSet.setVisibility(View.GONE);
                }
            } else {
                mTabHideHandler.removeMessages(0);
                mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };


    /**
     * Restarts the 5-second countdown for hiding the edit bar; called on each photo touch.
     */
    public void setTimeForHideEdit() {
        mMenuHideHandler.removeMessages(0);
        mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Fades the edit bar out when it is visible. If it is already hidden, the handler re-posts
     * itself every 5 seconds.
     */
    Handler mMenuHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLayoutEdit.getVisibility() == View.VISIBLE) {
                mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(SquarePackActivity.this, R.anim.alpha_disappear));
                mLayoutEdit.setVisibility(View.GONE);
            } else {
                mMenuHideHandler.removeMessages(0);
                mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };
}
