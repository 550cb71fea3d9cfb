/*
 * Lets the user dress each photo of a print pack as a polaroid card: every entry of the static
 * PrintContents.lstPrintFiles is drawn into a frame template, decorated with stickers and text,
 * and rendered to a JPEG under PRINT_POLARIOD_PACK_DIR. onCreate loads the template list, either
 * cached or fetched by TaskGetPolaroidFrames. initFrameList then runs TaskInitPolaroidPack to give
 * every photo a card with the default frame, and loadImage(0) opens the first photo. mFrameNo is
 * the shared index into the list: loadImage sets it, and mHandler, posted afterwards, lays out and
 * shows that photo once the container is measured. Edits are rendered by saveCurrentFrame, and the
 * upload button hands over to SquarePackUploadActivity.
 */
package com.cyrinix.lguplusprint.print.polariodpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.google.gson.Gson;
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
import com.cyrinix.lguplusprint.edit.utils.EditStickerImageView;
import com.cyrinix.lguplusprint.edit.utils.EditStickerTextImageView;
import com.cyrinix.lguplusprint.edit.utils.PackImageAdapter;
import com.cyrinix.lguplusprint.edit.utils.TextStickerInfo;
import com.cyrinix.lguplusprint.collage.utils.VerticalSeekBar;
import com.cyrinix.lguplusprint.print.ActivityInputText;
import com.cyrinix.lguplusprint.print.polariodpack.utils.PortfolioFrameAdapter;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackUploadActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PolariodPackActivity extends BaseStickerActivity implements View.OnClickListener, BaseInputTextInterface{

    /**
     * Request codes that onActivityResult switches on: GALLERY_REQUEST replaces the current photo,
     * EDIT_REQUEST reloads its filtered or cropped copy, and the two text codes add a new text
     * sticker or update the one being edited.
     */
    final static public int GALLERY_REQUEST = 7;
    final static public int EDIT_REQUEST = 4;
    final static public int INPUTTEXT_REQUEST = 5;
    final static public int TEXTFRAGMENT_REQUEST = 6;
    /**
     * Values of the key_size_id extra. 20 is also the default when the extra is absent. 24
     * additionally desaturates the preview and every saved card. The value also chooses the
     * template cache, the server category and the today-update key.
     */
    final static public int SIZEID_POLARIOD_PACK = 20;
    final static public int SIZEID_GRAY_POLARIOD_PACK = 24;

    /**
     * Outer area whose measured size mHandler waits for before it computes the card size.
     */
    RelativeLayout mLayoutContainer;
    /**
     * Card-sized layer that holds the frame; mHandler sets it, like mLayoutSticker, to
     * LAYOUT_WIDTH x LAYOUT_HEIGHT.
     */
    RelativeLayout mLayoutMain;
    RelativeLayout mLayoutFrame;
    /**
     * Photo window inside the card, positioned by resetImageSize from mFrameRect.
     */
    RelativeLayout mLayoutMainWork;
    /**
     * Shows m_currentBitmap, the cropped photo being edited.
     */
    ImageView mImgThumb;
    ImageView mImgPrev;
    ImageView mImgNext;
    /**
     * Shown by loadImage and by the template grid, and dismissed only by mHandler once the photo
     * is on screen.
     */
    ProgressDialog m_dlgLoading;
    /**
     * Read from key_tidx and only forwarded to the upload screen.
     */
    int m_nTidx;
    TextView mTextIndexImage;

    /**
     * Created in TaskInitPolaroidPack.onPostExecute, so it is null until the whole pack has been
     * rendered; every notifyDataSetChanged call depends on that order.
     */
    PackImageAdapter mPackImageAdapter;
    HListView mListImage;

    /**
     * Templates offered in the frame grid. A photo's m_nIndexFrame indexes this list, and -1 means
     * the built-in pf_frame_1 drawable.
     */
    List<GlobalStat.PackInfo> mListFrameData = new ArrayList<GlobalStat.PackInfo>();

    GlobalStat globalStat;

    /**
     * Copied from CommonUtils in onCreate; CARD_WIDTH is the divisor that turns LAYOUT_WIDTH into
     * RULE.
     */
    int CARD_WIDTH = 0; //!< polaroid card width real size
    int CARD_HEIGHT = 0; //!< polaroid card height real size

    /**
     * Overwritten in onCreate with 8 dp in pixels (24 px at density 3). For most frames the card
     * is inset by this amount on each side, which leaves room for the shadow image.
     */
    int SHADOW_MARGIN = 1;
    /**
     * SCREEN_* is the space left in the container, and LAYOUT_* is the largest card with a 0.7
     * width/height ratio that fits it. mHandler sets all four, and LAYOUT_* also sizes new
     * stickers.
     */
    int SCREEN_WIDTH = 0;
    int SCREEN_HEIGHT = 0;
    int LAYOUT_WIDTH = 0; // screen width - border size
    int LAYOUT_HEIGHT = 0; // screen height - border size
    /**
     * Screen pixels per card unit, LAYOUT_WIDTH / CARD_WIDTH; it stays 1 until mHandler first
     * runs.
     */
    float RULE = 1.f;

    LinearLayout mLayoutEdit;

    /**
     * Template picker opened by the theme button; picking an item assigns that template to the
     * current photo.
     */
    GridView mGridFrame;
    PortfolioFrameAdapter mFrameAdapter;
    ImageView mFrameBackground;
    /**
     * Shadow drawn behind the card, sized SHADOW_MARGIN larger on each side.
     */
    ImageView mImgFrameShadow;

    /**
     * Index of the photo being edited in PrintContents.lstPrintFiles. It is -1 until the first
     * loadImage; onClick ignores everything but upload while it is -1, and loadImage saves
     * nothing.
     */
    int mFrameNo = -1;
    /**
     * Photo window inside a template, in template pixels: (72, 69) to (1467, 1686), which is 1395
     * x 1617. Photos are center-cropped to this 1395:1617 aspect before they are drawn into it.
     */
    RectF mFrameRect = new RectF(72, 69, 1533 - 66, 2187 - 501);
    /**
     * Full template canvas of 1533 x 2187 pixels. Every saved card has this size, and the frame
     * and sticker layers are stretched over it.
     */
    Rect mFullFrameRect = new Rect(0, 0, 1533, 2187);
    /**
     * Divisor applied after RULE in resetImageSize to turn mFrameRect coordinates into on-screen
     * margins and size.
     */
    int mMultiplier = 3;
    Boolean mBoolInitedFrame = Boolean.valueOf(false);

    /**
     * -1 only until onCreate reads key_size_id.
     */
    int m_nSizeId = -1;

    private ProgressBar pb_loading;
    /**
     * Cropped bitmap currently in mImgThumb. It is recycled before every replacement and on
     * upload, so no other code may keep a reference to it.
     */
    Bitmap m_currentBitmap = null;

    /**
     * Runs after each photo switch or template pick. It polls every 100 ms until the container has
     * a width, then sizes the card, places the photo window, decodes and crops the photo, restores
     * its stickers, sets up the sticker tools and dismisses the loading dialog. The message
     * content is ignored; mFrameNo selects the photo.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLayoutContainer.getWidth() > 0) {
                // frames from index 2 (except 5) are drawn without the shadow margin
                if (PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame >= 2 && PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame != 5) {
                    SCREEN_WIDTH = mLayoutContainer.getWidth();
                    SCREEN_HEIGHT = mLayoutContainer.getHeight();
                } else {
                    SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
                    SCREEN_HEIGHT  = mLayoutContainer.getHeight() - SHADOW_MARGIN * 2;
                }

                // Fits a card with a 0.7 width/height ratio into the available space. A 1032 x
                // 1752 area has a ratio of 0.589, below 0.7, so the width is kept and the height
                // becomes (int)(1032 / 0.7) = 1474. A 1200 x 1500 area (0.8) keeps the height of
                // 1500 and gets a width of 1050.
                float nRatio = 0.7f;
                // check width and height ratio
                if (nRatio > (float)SCREEN_WIDTH / SCREEN_HEIGHT) {
                    LAYOUT_WIDTH = SCREEN_WIDTH;

                    LAYOUT_HEIGHT = (int)(SCREEN_WIDTH / nRatio);
                }
                else {
                    LAYOUT_HEIGHT = SCREEN_HEIGHT;
                    LAYOUT_WIDTH = (int)(SCREEN_HEIGHT * nRatio);
                }
                // Scale from card units to screen pixels, used by resetImageSize.
                RULE = (float)LAYOUT_WIDTH / CARD_WIDTH;

                // The shadow image is larger than the card by the margin on every side, so it
                // shows around the card's edges.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mImgFrameShadow.getLayoutParams();
                param.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
                param.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;

                mImgFrameShadow.setLayoutParams(param);

                // The shadow is shown for exactly the frames that reserve the margin above.
                if (PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame >= 2 && PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame != 5) {
                    mImgFrameShadow.setVisibility(View.GONE);
                } else {
                    mImgFrameShadow.setVisibility(View.VISIBLE);
                }

                param = (RelativeLayout.LayoutParams)mLayoutMain.getLayoutParams();
                param.width = LAYOUT_WIDTH;
                param.height = LAYOUT_HEIGHT;

                mLayoutMain.setLayoutParams(param);

                param = (RelativeLayout.LayoutParams)mLayoutSticker.getLayoutParams();
                param.width = LAYOUT_WIDTH;
                param.height = LAYOUT_HEIGHT;

                mLayoutSticker.setLayoutParams(param);


                // Must follow the RULE update, because resetImageSize scales the photo window by
                // RULE.
                resetImageSize(mFrameNo);

                // init
                if (m_currentBitmap != null) {
                    // The previous photo is freed before the next one is decoded, so only one
                    // full-size bitmap stays alive.
                    m_currentBitmap.recycle();
                    m_currentBitmap = null;
                }

                PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
                // A photo edited by the filter or the crop/rotate screen is read from its edited
                // copy; otherwise the original file is read.
                if (printFile.m_bChanged) {
                    m_currentBitmap = CommonUtils.getBitmap(
                            Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)),
                            PolariodPackActivity.this);
                }
                else {
                    m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + printFile.m_strFullPath), PolariodPackActivity.this);
                }
                // getCropImage may recycle the decoded bitmap, so only its result is kept.
                m_currentBitmap = getCropImage(printFile, m_currentBitmap);
                mImgThumb.setImageBitmap(m_currentBitmap);
                // These stickers are the views that loadImage moved off the layer when this photo
                // was last left; re-adding them restores its edits. The list is then emptied, so a
                // later pass (a template pick) adds none twice.
                if(printFile.m_listStickers != null) {
                    for (int i = 0; i < printFile.m_listStickers.size(); i++) {
                        mLayoutSticker.addView(printFile.m_listStickers.get(i));
                    }
                    printFile.m_listStickers.clear();
                }

                // stickers
                initSticker();

                // Tab 1 only deactivates stickers and hides the sticker panels.
                selectTab(1);
                if (m_dlgLoading.isShowing())
                    m_dlgLoading.dismiss();
            }
            else {
                // The container is not measured yet (its width is 0), so this tries again in 100
                // ms.
                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    /**
     * Reads the pack type from the intent, binds views and listeners, and starts template loading
     * through initFrameData; the photos are rendered later by the task chain that this starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to run before setContentView, which is why the title bar is
        // removed first.
        setContentView(R.layout.activity_polariod_pack);

        SMLog.e("DEBUG", "PolariodPackActivity");

        // Not cancelable, so the user cannot act on a half-loaded photo.
        m_dlgLoading = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        m_dlgLoading.setTitle("");
        m_dlgLoading.setMessage(getResources().getString(R.string.loading));
        m_dlgLoading.setCancelable(false);

        globalStat = (GlobalStat)this.getApplication();

        // Without the extra, the color pack (20) is assumed.
        m_nSizeId = getIntent().getIntExtra("key_size_id", SIZEID_POLARIOD_PACK);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);

        TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
        // Any id other than 20 gets the gray title and sets bGray, while the saturation filter
        // here and in the renderers applies only to exactly 24.
        if (m_nSizeId == SIZEID_POLARIOD_PACK) {
            txtTitle.setText(R.string.title_photo_print_polariod_pack);
            bGray = false;
        }
        else {
            txtTitle.setText(R.string.title_photo_print_gray_polariod_pack);
            bGray = true;
        }

        View imgBack = findViewById(R.id.imgBtnBack);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_upload);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

        // 8 dp converted to pixels for the current screen density.
        SHADOW_MARGIN = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        mLayoutContainer = (RelativeLayout)findViewById(R.id.layoutContainer);
        mLayoutMain = (RelativeLayout)findViewById(R.id.layoutMain);
        mLayoutMainWork = (RelativeLayout)findViewById(R.id.layoutMainWork);
        mLayoutSticker = (RelativeLayout)findViewById(R.id.layoutSticker);
        mGridFrame = (GridView)findViewById(R.id.gridViewFrame);
        mFrameBackground = (ImageView)findViewById(R.id.frameBackground);
        mLayoutFrame = (RelativeLayout)findViewById(R.id.layoutFrame);
        mLayoutEdit = (LinearLayout)findViewById(R.id.layoutEdit);

        mImgThumb = (ImageView)findViewById(R.id.imgThumb);
        mImgFrameShadow = (ImageView)findViewById(R.id.imgFrameShadow);

        mImgPrev = (ImageView)findViewById(R.id.imgBtnPrevPhoto);
        mImgNext = (ImageView)findViewById(R.id.imgBtnNextPhoto);
        mTextIndexImage = (TextView)findViewById(R.id.index_image);

        mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
        mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);
        mListImage = (HListView) findViewById(R.id.lv_imagelist);
        mListStickerSet = (HListView)findViewById(R.id.lv_stickerset);
        mGridStickers = (GridView)findViewById(R.id.gridView);
        mSeekAlpha = (SeekBar)findViewById(R.id.seekbarRange);
        pb_loading = (ProgressBar)findViewById(R.id.pb);

        // A saturation of 0 turns colors to gray. Here it affects only the on-screen preview;
        // saveCurrentFrame and initImages apply the same filter to the saved card.
        if (m_nSizeId == SIZEID_GRAY_POLARIOD_PACK) {
            ColorMatrix matrixA = new ColorMatrix();
            matrixA.setSaturation(0);
            final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixA);
            mImgThumb.setColorFilter(filter);
        }

        // Touching the photo shows the edit bar and restarts its 5-second hide timer. Returning
        // false lets the touch continue to other listeners.
        mImgThumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mLayoutEdit.setVisibility(View.VISIBLE);
                setTimeForHideEdit();
                return false;
            }
        });

        // Scrolling the sticker set list restarts its 5-second auto-hide, so the list does not
        // vanish while in use.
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
        findViewById(R.id.btn_frame).setOnClickListener(this);
        findViewById(R.id.btn_theme).setOnClickListener(this);
        findViewById(R.id.btn_effect).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
        findViewById(R.id.btn_crop).setOnClickListener(this);

        findViewById(R.id.btnTopRight).setOnClickListener(this);

        // mHandler needs the card size to compute RULE.
        CARD_WIDTH = CommonUtils.POLAROID_WIDTH;
        CARD_HEIGHT = CommonUtils.POLAROID_HEIGHT;

        // Prev and next move by one photo. The arrows are hidden at the ends by loadImage, so
        // these indexes stay in range.
        mImgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage(mFrameNo - 1, false);
            }
        });
        mImgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage(mFrameNo + 1, true);
            }
        });
        // Everything after this, including the first photo, waits for the template list.
        initFrameData();
    }

    /**
     * Binds the template grid, then starts TaskInitPolaroidPack. It runs only once templates are
     * in mListFrameData, because grid positions are stored as indexes into that list.
     */
    private void initFrameList() {
        // init frame
        mFrameAdapter = new PortfolioFrameAdapter(PolariodPackActivity.this, mListFrameData);
        mGridFrame.setAdapter(mFrameAdapter);
        mGridFrame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A pick stores the template index in the current photo and re-renders its card
                // with saveCurrentFrame on the UI thread. It then refreshes the photo strip and
                // lets mHandler redraw the frame and dismiss the dialog.
                m_dlgLoading.show();
                pb_loading.setVisibility(View.VISIBLE);
                PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame = i;
                mGridFrame.setVisibility(View.GONE);

                saveCurrentFrame();
                pb_loading.setVisibility(View.INVISIBLE);

                mPackImageAdapter.notifyDataSetChanged();

                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        });
        TaskInitPolaroidPack taskInitPolaroidPack = new TaskInitPolaroidPack();
        taskInitPolaroidPack.execute();
    }

    /**
     * Uses the templates cached in GlobalStat only when the today-update flag for this pack type
     * is set. Otherwise, or when the cache is empty, it downloads them with a wait dialog. Both
     * paths end in initFrameList.
     */
    private void initFrameData() {
        mListFrameData.clear();

        if (m_nSizeId == SIZEID_POLARIOD_PACK) {
            if(Utils.isTodayUpdateInMainPage(this, "POLAROID_UPDATE"))
                mListFrameData.addAll(globalStat.getPolaroidTemplates());
        } else {
            if(Utils.isTodayUpdateInMainPage(this, "GRAY_POLAROID_UPDATE"))
                mListFrameData.addAll(globalStat.getGrayPolaroidTemplates());
        }

        if (mListFrameData.size() == 0) {
            TaskGetPolaroidFrames taskGetPolaroidFrames = new TaskGetPolaroidFrames(true);
            taskGetPolaroidFrames.execute();
        } else {
            initFrameList();
        }
    }

    private class TaskGetPolaroidFrames extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> m_paramList;
        ProgressDialog m_dlgWait;
        String m_strRep;

        boolean m_bIsFailed = false;
        boolean isForeground = true;
        GlobalStat globalStat;

        public TaskGetPolaroidFrames(boolean isForeground) {
            this.isForeground = isForeground;
            globalStat = (GlobalStat)getApplication();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }

            if (isForeground) {
                m_dlgWait = new ProgressDialog(PolariodPackActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("\uc7a0\uc2dc\ub9cc \uae30\ub2e4\ub824\uc8fc\uc138\uc694..");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }

            // Request parameters are CoverGB N, Category C for the color pack or M for any other,
            // SizeId, and the app version name and code. If the version cannot be read, only those
            // fields are left out.
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("CoverGB", "N"));

            if (m_nSizeId == SIZEID_POLARIOD_PACK)
                m_paramList.add(new BasicNameValuePair("Category", "C"));
            else
                m_paramList.add(new BasicNameValuePair("Category", "M"));
            m_paramList.add(new BasicNameValuePair("SizeId", String.valueOf(m_nSizeId)));
            try {
                m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(PolariodPackActivity.this)));
                m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(PolariodPackActivity.this))));
            } catch (Exception err) {
                SMLog.e("DEBUG", err);
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // An exception from the network or the JSON parse marks the task failed. A reply
                // whose paramset.rt is not success leaves the caches untouched and still counts as
                // success.
                m_strRep = Utils.postHttpSSL_euckr(PolariodPackActivity.this, GlobalConst.URL_PRINT_POLARIOD_COVERS, m_paramList);
                JSONObject jsonRoot = new JSONObject(m_strRep);
                JSONObject jsonData = jsonRoot.getJSONObject("paramset");

                if (jsonData.getString("rt").equals("success")) {
                    JSONArray jPolaroidpackinfo = jsonData.getJSONArray("polaroidpackinfo");

                    List<GlobalStat.PackInfo> listFrames;

                    if (m_nSizeId == SIZEID_POLARIOD_PACK) {
                        // The raw JSON is stored first so GlobalStat can parse it into PackInfo
                        // objects. These are rewritten to local paths and stored again below.
                        globalStat.setPolaroidTemplates(jPolaroidpackinfo.toString());
                        listFrames = globalStat.getPolaroidTemplates();
                    } else  {
                        globalStat.setGrayPolaroidTemplates(jPolaroidpackinfo.toString());
                        listFrames = globalStat.getGrayPolaroidTemplates();
                    }

                    for (int i=0; i<listFrames.size(); i++) {
                        GlobalStat.PackInfo packInfo = listFrames.get(i);
                        // Each image is kept at a local path named by the hashCode of its URL, so
                        // a file already downloaded is reused. A failed list image is replaced by
                        // the no_image_camera drawable, so the grid still has something to show.
                        String descLstimg = UtilsMe.getPolaroidImgLocalPath("" + packInfo.getLstimg().hashCode());
                        if (!(new File(descLstimg).exists()) ) {
                            boolean isOK = Utils.downloadImage_with_Get(packInfo.getLstimg(), descLstimg);
                            if (!isOK) {
                                Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(img, descLstimg, Bitmap.CompressFormat.PNG);
                                img.recycle();
                            }
                        }
                        packInfo.setLstimg("file://" + descLstimg);

                        String orgImg = UtilsMe.getPolaroidImgLocalPath("" + packInfo.getOrgimg().hashCode());
                        if (!(new File(orgImg).exists()) ) {
                            Log.d("PJSLOG", "packInfo.getOrgimg() = " + packInfo.getOrgimg());
                            // A template whose frame failed to download is left out and nothing is
                            // stored under its name, so a later fetch tries it again.
                            if (!Utils.downloadImage_with_Get(packInfo.getOrgimg(), orgImg)) {
                                // remove(i--) steps back so that the element shifted into position
                                // i is not skipped by the loop.
                                listFrames.remove(i--);
                                continue;
                            }
                        }
                        packInfo.setOrgimg("file://" + orgImg);

                        String thumbImg = UtilsMe.getPolaroidImgLocalPath("" + packInfo.getThimg().hashCode());
                        if (!(new File(thumbImg).exists()) ) {
                            boolean isOK = Utils.downloadImage_with_Get(packInfo.getThimg(), thumbImg);
                            if (!isOK) {
                                Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
                                Utils.saveBitmap2File(img, thumbImg, Bitmap.CompressFormat.PNG);
                                img.recycle();
                            }
                        }
                        packInfo.setThimg("file://" + thumbImg);
                    }

                    // The list, now with local paths and without the dropped templates, replaces
                    // the cached JSON.
                    if (m_nSizeId == SIZEID_POLARIOD_PACK) {
                        String jsonString = new Gson().toJson(listFrames);
                        globalStat.setPolaroidTemplates(jsonString);
                    } else  {
                        String jsonString = new Gson().toJson(listFrames);
                        globalStat.setGrayPolaroidTemplates(jsonString);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            // A foreground failure shows a toast and stops here, so the frame grid and the photo
            // rendering never start.
            if (m_bIsFailed == true && isForeground) {
                Toast.makeText(PolariodPackActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            // The today-update flag is set so the next visit reads the cache, and the list is
            // reloaded from GlobalStat in its final form.
            try {
                mListFrameData.clear();

                if (m_nSizeId == SIZEID_POLARIOD_PACK) {
                    Utils.setTodayUpdateInMainPage(PolariodPackActivity.this, "POLAROID_UPDATE");
                    mListFrameData.addAll(globalStat.getPolaroidTemplates());
                } else {
                    Utils.setTodayUpdateInMainPage(PolariodPackActivity.this, "GRAY_POLAROID_UPDATE");
                     mListFrameData.addAll(globalStat.getGrayPolaroidTemplates());
                }

                if (isForeground) {
                    initFrameList();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (isForeground) {
                    Toast.makeText(PolariodPackActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Renders a card for every photo of the pack on a background thread while a progress dialog
     * shows. It then builds the photo strip and opens the first photo.
     */
    private class TaskInitPolaroidPack extends AsyncTask<Void, Void, Void> {
        private ProgressDialog m_dlgWait;
        public TaskInitPolaroidPack() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null && m_dlgWait.isShowing())
                m_dlgWait.dismiss();
            m_dlgWait = new CustomProgressDialog(PolariodPackActivity.this);
            m_dlgWait.setTitle("");
            if (m_nSizeId == SIZEID_POLARIOD_PACK) {
                m_dlgWait.setMessage(getResources().getString(R.string.making_polaroid_pack));
            }
            else {
                m_dlgWait.setMessage(getResources().getString(R.string.making_gray_polaroid_pack));
            }
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // initImages posts its progress back to the UI thread itself.
            initImages(m_dlgWait);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The adapter exists only from here, so loadImage and the result handlers that call
            // notifyDataSetChanged must not run earlier.
            mPackImageAdapter = new PackImageAdapter(PolariodPackActivity.this, R.layout.item_pack_image);
            mListImage.setAdapter(mPackImageAdapter);
            mListImage.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> adapterView, View view, int i, long l) {
                    loadImage(i, false);
                }
            });

            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            // mFrameNo is still -1, so loadImage neither returns early nor saves a previous photo.
            // Passing true also scrolls the strip to position 0.
            loadImage(0, true);
        }
    }

    /**
     * Saves the current photo with its stickers and shows the photo at the given index.
     */
    private void loadImage(int nIndex, boolean bByManual) {
        // Re-selecting the current photo does nothing, and the loading dialog is not shown.
        if (mFrameNo == nIndex) return;

        m_dlgLoading.show();
        pb_loading.setVisibility(View.VISIBLE);

        // Once a photo is loaded, the frame button gives way to the theme button, which opens the
        // template grid.
        findViewById(R.id.btn_frame).setVisibility(View.GONE);
        findViewById(R.id.btn_theme).setVisibility(View.VISIBLE);

        findViewById(R.id.index_image).setVisibility(View.VISIBLE);

        // The arrows hide at the ends: with 5 photos, index 0 hides prev and index 4 hides next.
        if (nIndex == 0) {
            mImgPrev.setVisibility(View.INVISIBLE);
        }
        else {
            mImgPrev.setVisibility(View.VISIBLE);
        }
        if (nIndex >= PrintContents.lstPrintFiles.size() - 1) {
            mImgNext.setVisibility(View.INVISIBLE);
        }
        else {
            mImgNext.setVisibility(View.VISIBLE);
        }

        // Skipped on the first load, when there is no previous photo to keep.
        if (mFrameNo != -1) {
            resetAllStickerActive();
            mLayoutAlpha.setVisibility(View.GONE);
            mLayoutGridViews.setVisibility(View.GONE);
            // The card is rendered while the stickers are still on the layer, because
            // saveCurrentFrame snapshots mLayoutSticker. Only then are the sticker views moved
            // into the photo's m_listStickers and removed, and mHandler re-adds them when the
            // photo is shown again.
            saveCurrentFrame();
            mPackImageAdapter.notifyDataSetChanged();

            // keep the stickers of the current photo
            PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
            // Any views left in the list are dropped before it is refilled, so the list mirrors
            // the layer exactly.
            if (printFile.m_listStickers != null) {
                printFile.m_listStickers.clear();
            }

            for (int i=0; i<mLayoutSticker.getChildCount(); i++) {
                View view = mLayoutSticker.getChildAt(i);
                if (printFile.m_listStickers == null)
                    printFile.m_listStickers = new ArrayList<View>();
                printFile.m_listStickers.add(view);
            }
            mLayoutSticker.removeAllViews();
        }

        // Shown 1-based: index 2 of 5 reads 3/5.
        mTextIndexImage.setText(String.valueOf(nIndex + 1) + "/" + String.valueOf(PrintContents.lstPrintFiles.size()));

        // mFrameNo must be updated before the message is posted, because mHandler reads it to pick
        // the photo and its frame.
        mFrameNo = nIndex;
        if (bByManual)
            mListImage.setSelection(nIndex);

        pb_loading.setVisibility(View.INVISIBLE);

        // The loading dialog shown above is dismissed by mHandler.
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Renders the current photo's finished card at full template size and writes it as a JPEG
     * named after the thumbnail id. It draws the cropped photo into mFrameRect, then the frame
     * template over the whole canvas, then the sticker layer stretched from its on-screen size to
     * 1533 x 2187. It runs on the calling thread.
     */
    private void saveCurrentFrame() {
        PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
        Bitmap bmpStickers = getViewBitmap(mLayoutSticker);
        Bitmap bmpFrameFile = null;
        // Index -1 means the built-in frame; otherwise the template's frame image is read from its
        // stored URL.
        if (printFile.m_nIndexFrame == -1) bmpFrameFile = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);
        else {
            bmpFrameFile = Utils.getBitmapFromURL(mListFrameData.get(PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame).getOrgimg());
        }
        Bitmap bmpImageFile = null;
        // The edited copy is used when the photo was changed, matching what mHandler shows.
        if (printFile.m_bChanged) {
            bmpImageFile = CommonUtils.getBitmap(
                    Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)),
                    this);
        }
        else {
            bmpImageFile = CommonUtils.getBitmap(Uri.parse("file://" + printFile.m_strFullPath), this);
        }
        bmpImageFile = getCropImage(printFile, bmpImageFile);
        Bitmap bmpComplete = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);
        Canvas cvsComplete = new Canvas(bmpComplete);
        Paint paint = new Paint();
        if (m_nSizeId == SIZEID_GRAY_POLARIOD_PACK) {
            ColorMatrix matrixA = new ColorMatrix();
            matrixA.setSaturation(0);
            final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixA);
            paint.setColorFilter(filter);
        }
        // The photo is drawn first, so the frame drawn over it shows the photo only through its
        // window. For the gray pack the shared paint desaturates all three layers.
        cvsComplete.drawBitmap(bmpImageFile, new Rect(0, 0, bmpImageFile.getWidth() - 1, bmpImageFile.getHeight() - 1), mFrameRect, paint);
        cvsComplete.drawBitmap(bmpFrameFile, new Rect(0, 0, bmpFrameFile.getWidth() - 1, bmpFrameFile.getHeight() - 1), mFullFrameRect, paint);
        cvsComplete.drawBitmap(bmpStickers, new Rect(0, 0, bmpStickers.getWidth() - 1, bmpStickers.getHeight() - 1), mFullFrameRect, paint);
        // The path depends only on the thumbnail id, so each save overwrites the photo's previous
        // card.
        printFile.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_POLARIOD_PACK_DIR, printFile.m_lThumbnailId);
        Utils.saveBitmap2FileWith72Dpi(bmpComplete, printFile.m_strCompletePath, Bitmap.CompressFormat.JPEG);

        // All four bitmaps are recycled once the file is written.
        bmpStickers.recycle();
        bmpComplete.recycle();
        bmpImageFile.recycle();
        bmpFrameFile.recycle();
    }

    /**
     * Runs on TaskInitPolaroidPack's worker thread. It gives every photo an initial card with the
     * built-in frame and no stickers, made from its original file, and sets m_strCompletePath. A
     * photo that cannot be decoded gets a card with only the frame. The frame bitmap is decoded
     * once and shared by all iterations.
     */
    private void initImages(final ProgressDialog dlgWait) {
        List<PrintContents.PrintFile> lstPrintFiles = PrintContents.lstPrintFiles;

        Bitmap bmpFrameFile = null;
        bmpFrameFile = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);

        for (int i=0; i<lstPrintFiles.size(); i++) {
            Bitmap bmpImageFile = null;

            PrintContents.PrintFile printFile = lstPrintFiles.get(i);

            bmpImageFile = CommonUtils.getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath), this);

            bmpImageFile = getCropImage(printFile, bmpImageFile);
            Bitmap bmpComplete = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);
            Canvas cvsComplete = new Canvas(bmpComplete);
            Paint paint = new Paint();

            if (m_nSizeId == SIZEID_GRAY_POLARIOD_PACK) {
                ColorMatrix matrixA = new ColorMatrix();
                matrixA.setSaturation(0);
                final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixA);
                paint.setColorFilter(filter);
            }

            if (bmpImageFile != null)
                cvsComplete.drawBitmap(bmpImageFile, new Rect(0, 0, bmpImageFile.getWidth() - 1, bmpImageFile.getHeight() - 1), mFrameRect, paint);
            cvsComplete.drawBitmap(bmpFrameFile, new Rect(0, 0, bmpFrameFile.getWidth() - 1, bmpFrameFile.getHeight() - 1), mFullFrameRect, paint);
            PrintContents.lstPrintFiles.get(i).m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_POLARIOD_PACK_DIR, PrintContents.lstPrintFiles.get(i).m_lThumbnailId);
            Utils.saveBitmap2FileWith72Dpi(bmpComplete, printFile.m_strCompletePath, Bitmap.CompressFormat.JPEG);
            bmpComplete.recycle();
            if (bmpImageFile != null)
                bmpImageFile.recycle();

            // Percent of photos done: with 3 photos the dialog steps through 33, 66 and 100.
            final int progress = ((i+1) * 100) / lstPrintFiles.size();

            // The dialog belongs to the UI thread, so the progress is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dlgWait.setProgress(progress);
                }
            });
        }

        bmpFrameFile.recycle();
    }

    /**
     * Center-crops the image to the aspect of mFrameRect (1395:1617, about 0.8627). It returns the
     * input untouched when the photo is already marked as cropped or the image is null.
     */
    private Bitmap getCropImage(PrintContents.PrintFile spFile, Bitmap image) {
        if (!spFile.m_bCroped && image != null) {
            int w = image.getWidth();
            int h = image.getHeight();

            float wr = mFrameRect.width();
            float hr = mFrameRect.height();

            float nRatio = wr / hr;

            float curRatio = (float) w / (float) h;

            int x, y;
            // A photo taller than the window keeps its full width and is trimmed at the top and
            // bottom; a wider one keeps its full height and is trimmed at the sides. A 3000 x 4000
            // photo (0.75) gets h = (int)(3000 / 0.8627) = 3477 at y = 261. A 4000 x 3000 photo
            // (1.333) gets w = (int)(3000 * 0.8627) = 2588 at x = 706.
            if (curRatio < nRatio) {
                h = (int) (w / nRatio);
                y = (image.getHeight() - h) / 2;
                x = 0;
            }
            else {
                w = (int) (h * nRatio);
                x = (image.getWidth() - w) / 2;
                y = 0;
            }

            // The source bitmap is recycled once a separate cropped copy exists, so callers must use
            // only the returned bitmap.
            Bitmap newImg = Bitmap.createBitmap(image, x, y, w, h);
            if (newImg != image)
                image.recycle();
            image = null;
            return newImg;
        }

        return image;
    }

    /**
     * Applies the EXIF orientation of the file at path to target (90, 180 or 270 degrees), then
     * mirrors it when the intent carries isFront true. If the EXIF cannot be read, orientation
     * stays 0 and only the mirroring can apply. The input may be recycled, so callers use the
     * returned bitmap.
     */
    private Bitmap modifyImage(String path, Bitmap target) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            target = rotate(target, 90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            target = rotate(target, 180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            target = rotate(target, 270);
        }

        boolean isFront = getIntent().getBooleanExtra("isFront", false);
        if (isFront) {
            target = flip(target);
        }

        return target;
    }

    /**
     * Mirrors horizontally by scaling x by -1. On OutOfMemoryError the input is returned
     * unchanged; otherwise the input is recycled whenever a new bitmap was made.
     */
    private Bitmap flip(Bitmap target) {
        if (target == null) {
            return target;
        }
        Bitmap retBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.setScale(-1, 1);
            retBitmap = Bitmap.createBitmap(target, 0, 0, target.getWidth(),
                    target.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return target;
        }
        if (target == retBitmap) {
            return retBitmap;
        }
        target.recycle();
        target = null;
        return retBitmap;
    }

    /**
     * Rotates by degree, with the same recycle and out-of-memory rules as flip. An angle of 0 or a
     * null bitmap returns the input.
     */
    private Bitmap rotate(Bitmap target, int degree) {
        if (degree == 0 || target == null)
            return target;

        Matrix matrix = new Matrix();
        matrix.setRotate(degree, target.getWidth(), target.getHeight());
        Bitmap retBitmap = null;
        try {
            retBitmap = Bitmap.createBitmap(target, 0, 0, target.getWidth(),
                    target.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return target;
        }
        if (target == retBitmap) {
            return retBitmap;
        }
        target.recycle();
        target = null;
        return retBitmap;
    }

    /**
     * Sets up the sticker touch handling, the alpha seek bar and the sticker lists.
     */
    private void initSticker() {

        // Sticker cell size is a quarter of the display width, e.g. 270 px on a 1080 px screen.
        int size = (int)(CommonUtils.getDisplaySize(this).x / 4.0f);

        // Consuming every touch on the alpha panel keeps it from reaching the parent listener
        // below, which would deactivate the sticker being adjusted.
        mLayoutAlpha.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });

        View parentView = findViewById(R.id.parent);
        // A press anywhere else deactivates all stickers and hides the alpha panel. Returning
        // false lets the touch reach the views under it.
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    resetAllStickerActive();
                    mLayoutAlpha.setVisibility(View.GONE);
                }
                return false;
            }
        });

        mSeekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only changes flagged as coming from the user are applied, as i / 100: a position
                // of 40 gives an alpha of 0.4.
                if (b && currentStickerImageView != null) {
                    currentStickerImageView.setMyAlpha((float) i / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // mHandler calls initSticker only after it has set LAYOUT_WIDTH and LAYOUT_HEIGHT, so
        // stickers are laid out against the current card size.
        initStickerGrid(size, LAYOUT_WIDTH, LAYOUT_HEIGHT);
        initStickerSetList();
    }

    /**
     * Shows the current photo's frame template as the background and places the photo window by
     * scaling mFrameRect with RULE / mMultiplier. With RULE 2, the left margin is (int)(2 * 72 /
     * 3) = 48, the top margin 46, the width (int)(2 * 1395 / 3) = 930 and the height 1078. The
     * photo is taken from mFrameNo.
     */
    private void resetImageSize(int nPos) {
        if (PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame == -1)
            mFrameBackground.setImageResource(R.drawable.pf_frame_1);
        else {
            // ImageLoader loads the template image into the background view asynchronously from
            // its stored URL.
            ImageLoader.getInstance().displayImage(mListFrameData.get(PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame).getOrgimg(), mFrameBackground);
        }
        // set image size
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mLayoutMainWork.getLayoutParams();
        param.leftMargin = (int)(RULE * mFrameRect.left / mMultiplier);
        param.topMargin = (int)(RULE * mFrameRect.top / mMultiplier);
        param.width = (int)(RULE * (mFrameRect.right - mFrameRect.left) / mMultiplier);
        param.height = (int)(RULE * (mFrameRect.bottom - mFrameRect.top) / mMultiplier);

        mLayoutMainWork.setLayoutParams(param);
        mLayoutMainWork.setVisibility(View.VISIBLE);
    }

    /**
     * -1 hides the alpha panel; any other alpha moves the seek bar to 100 * alpha, e.g. 0.75 gives
     * 75.
     */
    @Override
    public void showAlphaSeek(float Alpha) {
        if (Alpha != -1) {
            ((VerticalSeekBar) mSeekAlpha).setProgressAndThumb((int) (100 * Alpha));
        } else
            mLayoutAlpha.setVisibility(View.GONE);
    }

    /**
     * Deactivates all stickers, then hides the sticker panels. Every index except 3 hides all
     * three panels; 3 toggles the sticker set list and starts its 5-second auto-hide when the list
     * opens.
     */
    private void selectTab(int nPos) {
        resetAllStickerActive();

        if (nPos == 0) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        }
        else if (nPos == 1) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        }
        else if (nPos == 2) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        }
        else if (nPos == 3) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            if(mListStickerSet.getVisibility() == View.VISIBLE) {
                mListStickerSet.setVisibility(View.GONE);
            } else {
                mListStickerSet.setVisibility(View.VISIBLE);
                setTimeForHideMenu();
            }
        }
        else if (nPos == 4) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a loaded photo (mFrameNo -1) only the upload button is handled.
        PrintContents.PrintFile printFile = mFrameNo != -1 ? PrintContents.lstPrintFiles.get(mFrameNo) : null;
        if (printFile == null && view.getId() != R.id.btnTopRight) return;
        if (view.getId() == R.id.btn_gallery) {
            // The picker is limited to one photo, and its result replaces the current photo in
            // onActivityResult.
            Intent intent = new Intent(PolariodPackActivity.this, FolderGalleryWithUboxActivity.class);
            intent.putExtra("key_one_select", true);
            startActivityForResult(intent, GALLERY_REQUEST);
        }
        else if (view.getId() == R.id.btn_frame) {
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
        }
        else if (view.getId() == R.id.btn_theme) {
            // Opens the template grid; the grid listener in initFrameList handles a pick.
            mLayoutGridViews.setVisibility(View.GONE);
            mLayoutAlpha.setVisibility(View.GONE);
            mListStickerSet.setVisibility(View.INVISIBLE);
            mGridFrame.setVisibility(View.VISIBLE);
        }
        else if (view.getId() == R.id.btn_effect) {
            // The filter reads the edited copy when one exists, so effects build on earlier edits,
            // and it always writes to the edited path. The EDIT_REQUEST result then marks the
            // photo as changed.
            selectTab(2);
            Intent intent = new Intent(PolariodPackActivity.this, FilterActivity.class);
            if (printFile.m_bChanged)
                intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
            else
                intent.putExtra("key_src_path", "file://" + printFile.m_strFullPath);
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
            intent.putExtra("type", 2);
            startActivityForResult(intent, EDIT_REQUEST);
        }
        else if (view.getId() == R.id.btn_rotate) {
            // Crop and rotate always start from the original file, with the stored crop rectangle
            // and rotation. They request the frame window's 1395:1617 aspect and write to the
            // edited path.
            Intent intent = new Intent(PolariodPackActivity.this, CropRotateNewActivity.class);
            intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));

            intent.putExtra("ratioX", (int)mFrameRect.width());
            intent.putExtra("ratioY", (int)mFrameRect.height());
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
        }
        else if (view.getId() == R.id.btn_crop) {
            // Same request as the rotate button.
            Intent intent = new Intent(PolariodPackActivity.this, CropRotateNewActivity.class);
            intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
            intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));

            intent.putExtra("ratioX", (int)mFrameRect.width());
            intent.putExtra("ratioY", (int)mFrameRect.height());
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
        }
        else if (view.getId() == R.id.btn_sticker) {
            selectTab(3);
        }
        else if (view.getId() == R.id.btn_text) {
            // When ActivityInputText returns under INPUTTEXT_REQUEST, a new text sticker is added.
            selectTab(4);

            Intent intent = new Intent(this, ActivityInputText.class);
            startActivityForResult(intent, INPUTTEXT_REQUEST);
        }
        else if (view.getId() == R.id.btnTopRight) {
            // The current photo's card is saved with its stickers before leaving; every other
            // photo already has a card from initImages or from its last save.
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
            // Passes the pack source, tidx and size id on, and finishes this activity so it is not
            // returned to.
            Intent intent = new Intent(PolariodPackActivity.this, SquarePackUploadActivity.class);
            intent.putExtra("key_from_where", GlobalConst.WHERE_POLARIOD_PACK);
            intent.putExtra("key_tidx", m_nTidx);
            intent.putExtra("key_size_id", m_nSizeId);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Copies what v draws into a new bitmap of its size on a transparent background, so unpainted
     * parts of the sticker layer stay see-through over the frame. The view's cache flag and
     * background color are restored afterwards. Returns null when no drawing cache can be built.
     */
    public static final Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with another background color is dropped so that it is rebuilt
        // transparent.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e("Get Edit bitmap",
                    "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        // A copy is needed because the cache bitmap is destroyed just below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap,0,0,cacheBitmap.getWidth(), cacheBitmap.getHeight(),new Matrix(), true);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Each handled result updates the current photo (mFrameNo), re-renders its card with
     * saveCurrentFrame and refreshes the photo strip. A result other than RESULT_OK changes
     * nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        switch (requestCode) {
            case GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {
                    String strImagePath = intent.getStringExtra("key_dst_path");
                    // A path that yields no bitmap leaves the photo unchanged.
                    Bitmap pickedBitmap = getPickedBitmap(strImagePath);
                    if (pickedBitmap == null)
                        break;
                    PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
                    // The new photo counts as uncropped and unedited, so later reads use
                    // m_strFullPath and center-crop it again.
                    printFile.m_bCroped = false;
                    printFile.m_bChanged = false;
                    printFile.m_strFullPath = strImagePath;

                    if (m_currentBitmap != null) {
                        m_currentBitmap.recycle();
                        m_currentBitmap = null;
                    }

                    m_currentBitmap = pickedBitmap;
                    m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
                    mImgThumb.setImageBitmap(m_currentBitmap);

                    long lThumbID = intent.getLongExtra("key_thumbid", -1);
                    String strFolderId = intent.getStringExtra("key_folderid");
                    // The new thumbnail id also changes the file name that saveCurrentFrame writes
                    // the card to.
                    printFile.m_lThumbnailId = lThumbID;
                    printFile.folderid = strFolderId;

                    File file = new File(printFile.m_strFullPath);
                    printFile.m_lSize = file.length();
                    printFile.m_strFomartedSize = Utils.formatSize(printFile.m_lSize);
                    printFile.setImagePathInfo(printFile.m_strFullPath);
                    PrintContents.lstPrintFiles.set(mFrameNo, printFile);

                    saveCurrentFrame();
                    mPackImageAdapter.notifyDataSetChanged();
                }
                break;
            case EDIT_REQUEST:
                if (resultCode == RESULT_OK) {
                    PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
                    printFile.m_bCroped = false;
                    // With m_bChanged set, every later read uses the edited copy. Crop and
                    // rotation values are taken only when the editor returned them.
                    printFile.m_bChanged = true;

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
                    m_currentBitmap = CommonUtils.getBitmap(
                            Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)),
                            PolariodPackActivity.this);
                    m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
                    mImgThumb.setImageBitmap(m_currentBitmap);

                    saveCurrentFrame();

                    mPackImageAdapter.notifyDataSetChanged();
                }

                break;
            case INPUTTEXT_REQUEST:
                if(resultCode == RESULT_OK) {
                    TextStickerInfo textInfo = (TextStickerInfo)intent.getSerializableExtra("data");

                    // The text sticker is sized to the current card layout, added active to the
                    // sticker layer, and baked into the card right away.
                    EditStickerTextImageView textView = new EditStickerTextImageView(PolariodPackActivity.this, textInfo.text, textInfo.backPos, LAYOUT_WIDTH, LAYOUT_HEIGHT);
                    mLayoutSticker.addView(textView);

                    textView.setIsResponse(true);
                    textView.setActivated(true);
                    textView.setIsEditing(false);
                    textView.setTextInfo(textInfo);
                    saveCurrentFrame();
                    mPackImageAdapter.notifyDataSetChanged();
                }
                break;
            case TEXTFRAGMENT_REQUEST:
                if (resultCode == RESULT_OK) {
                    TextStickerInfo textInfo = (TextStickerInfo) intent.getSerializableExtra("data");

                    // mCurrentTextSticker is the sticker whose text openTextFragment sent out for
                    // editing.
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
                // Other request codes go to the base sticker activity.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Each press closes one layer. An active sticker is deactivated first; then the template grid,
     * the sticker grid and the sticker set list are closed in that order. The leave confirmation
     * is shown only when none of these is open.
     */
    @Override
    public void onBackPressed() {
        for (int i=0; i<mLayoutSticker.getChildCount(); i++) {
            View v = mLayoutSticker.getChildAt(i);
            if (v instanceof EditStickerImageView) {
                EditStickerImageView stickerView = (EditStickerImageView)v;
                if (stickerView.isActive()) {
                    stickerView.setActive(false);
                    mLayoutAlpha.setVisibility(View.GONE);
                    return;
                }
            }
            else if(v instanceof EditStickerTextImageView) {
                EditStickerTextImageView stickerView = (EditStickerTextImageView)v;
                if (stickerView.isActive()) {
                    stickerView.setActive(false);
                    return;
                }
            }
        }

        if(mGridFrame.getVisibility() == View.VISIBLE) {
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

        confirmFinish();
    }

    /**
     * Asks before leaving: yes finishes the activity, and no only closes the dialog.
     */
    public void confirmFinish() {
        new AlertDialog.Builder(
                this,
                ProgressDialog.THEME_HOLO_LIGHT)
                .setMessage("\ud3b8\uc9d1\ud558\uc2e0 \ub0b4\uc6a9\uc744 \ucde8\uc18c \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
                        .setPositiveButton(R.string.string_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        PolariodPackActivity.this.finish();
                                    }
                                })
                        .setNegativeButton(R.string.string_no,
                                null).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending sticker-list auto-hide, so it does not run after the activity is gone.
        mTabHideHandler.removeMessages(0);
    }

    /**
     * Set by the sticker views through setCurrentStickerImage; openTextFragment and the
     * TEXTFRAGMENT_REQUEST result both need it to be non-null.
     */
    EditStickerTextImageView mCurrentTextSticker = null;
    @Override
    public void setCurrentStickerImage(EditStickerTextImageView stickerImage) {
        mCurrentTextSticker = stickerImage;
    }

    @Override
    public EditStickerTextImageView getCurrentStickerImage() {
        return mCurrentTextSticker;
    }

    @Override
    public void openTextFragment() {
        // Opens the text editor prefilled with this sticker's info, and the result updates the
        // same sticker.
        TextStickerInfo textInfo = mCurrentTextSticker.getTextInfo();
        Intent intent = new Intent(this, ActivityInputText.class);
        intent.putExtra("isdata", true);
        intent.putExtra("data", textInfo);
        startActivityForResult(intent, TEXTFRAGMENT_REQUEST);
    }

    @Override
    public RelativeLayout getParentLayout() {
        return mLayoutSticker;
    }

    /**
     * Auto-hide for the sticker set list. While the sticker grid is open it re-arms itself every 5
     * seconds; otherwise it fades the list out.
     */
    Handler mTabHideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mLayoutGridViews.getVisibility() == View.VISIBLE) {
                mTabHideHandler.removeMessages(0);
                mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
            } else {
                if(mListStickerSet.getVisibility() == View.VISIBLE) {
                    mListStickerSet.setAnimation(AnimationUtils.loadAnimation(PolariodPackActivity.this, R.anim.alpha_disappear));
                    mListStickerSet.setVisibility(View.GONE);
                }
            }
        }
    };
    @Override
    public void setTimeForHideMenu() {
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Auto-hide for the edit bar. It fades the bar out if the bar is visible; otherwise it checks
     * again in 5 seconds. setTimeForHideEdit restarts the countdown on each touch of the photo.
     */
    Handler mMenuHideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mLayoutEdit.getVisibility() == View.VISIBLE) {
                mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(PolariodPackActivity.this, R.anim.alpha_disappear));
                mLayoutEdit.setVisibility(View.GONE);
            } else {
                mMenuHideHandler.removeMessages(0);
                mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };
    public void setTimeForHideEdit() {
        mMenuHideHandler.removeMessages(0);
        mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void setCursorPosition(int index) {

    }
}
