/*
 * Runs the photobook preview and editing screen, showing the album as a cover flow in which
 * position 0 is the cover, positions 1 to n-1 are inner spreads, and one extra last position shows
 * the back cover. The page list arrives in the intent; each page is rendered to a PNG in the
 * background, and the adapter shows that file under a layer of tappable photo-slot views and text
 * stickers. A slot touch stores the view in vTouched, and the cover flow's item click reads that
 * view's tags to select, replace or swap photos or to open the gallery, editor and crop screens;
 * their results update the AlbumImageItem and start a re-render. Re-rendering goes through
 * TaskFaceDetatingForOnePage, then setRectToAllImageInPage, then TaskSaveOnePageToFile, then
 * setAdapter, in that order. Saving writes a cover image, a JSON copy in SharedPreferences and a
 * serialized copy in SQLite, then offers a next step.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.dialog.SaveboxDlgChoice;
import com.cyrinix.lguplusprint.flipbook.adapter.TextBackAdapter;
import com.cyrinix.lguplusprint.flipbook.adapter.TextFontAdapter;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.cyrinix.lguplusprint.flipbook.common.Utils;
import com.cyrinix.lguplusprint.flipbook.image.MyPaint;
import com.cyrinix.lguplusprint.flipbook.item.AlbumImageItem;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;
import com.cyrinix.lguplusprint.flipbook.item.PremiumPhotobook;
import com.cyrinix.lguplusprint.flipbook.item.TemplateConfPageInfoItem;
import com.cyrinix.lguplusprint.flipbook.item.TemplateConfPageItem;
import com.cyrinix.lguplusprint.flipbook.item.TextFontInfo;
import com.cyrinix.lguplusprint.flipbook.item.TextStickerInfo;
import com.cyrinix.lguplusprint.flipbook.ui.EditStickerTextImageView;
import com.cyrinix.lguplusprint.edit.utils.TempEditText;
import com.cyrinix.lguplusprint.collage.utils.VerticalSeekBar;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlowAdapter;
import com.cyrinix.lguplusprint.gallery.utils.GallerySelectData;
import com.cyrinix.lguplusprint.info.SaveboxActivity;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumPreviewActivity extends Activity implements View.OnClickListener, BaseInputTextInterface {

    private int SCREEN_WIDTH;
    /**
     * Full screen height minus the status bar; SCREEN_HEIGHT_CONTENT below takes off another 100
     * dp, and every page and cover size in setSize is derived from that content height.
     */
    private int SCREEN_HEIGHT;
    private int SCREEN_HEIGHT_CONTENT;
    /**
     * Cover flow whose positions match indexes in arrPageList, plus one trailing position
     * (arrPageList.size()) for the back cover.
     */
    private FancyCoverFlow fancyList;
    /**
     * Size of one page frame on screen, scaled from the "page" template so the frame height equals
     * m_nItemViewHeight and the width keeps the template's aspect ratio.
     */
    private int m_nItemViewWidth;
    private int m_nItemViewHeight;
    private int m_nItemSpacing;
    /**
     * Insets between the page frame and its photo area, scaled from the template's sx, sy, ex and
     * ey with the same rate as the frame; they are applied as padding of rePageFrame for inner
     * pages.
     */
    private int m_nBorderLeft;
    private int m_nBorderTop;
    private int m_nBorderRight;
    private int m_nBorderBottom;
    /**
     * Photo drawing area of an inner page in pixels: frame size minus the scaled borders; page
     * PNGs are rendered at exactly this size.
     */
    private int m_nItemWidth;
    private int m_nItemHeight;
    /**
     * Pixels per template unit for inner pages, set to m_nItemHeight / 432; slot coordinates from
     * AlbumImageItem are multiplied by it before drawing.
     */
    private float m_fRate;
    /**
     * Same scale as m_fRate but derived from the cover's drawing height, used for position 0 in
     * rendering and in the adapter.
     */
    private float m_fCoverRate;
    /**
     * Album key used to build page file paths, the cover image path and to find this album in the
     * saved JSON list.
     */
    private long m_nAlbumId;
    /**
     * Kept equal to arrPageList.size() after pages are added or deleted; showPageView treats
     * m_nSelPos == m_nPageCount as the back-cover position and movePage accepts 0 to m_nPageCount.
     */
    private int m_nPageCount;
    private RelativeLayout mTextItemLayout;
    private String m_strAlbumName = "";
    /**
     * Page and slot index of the last tapped photo slot, parsed from the view tags; -1 means
     * nothing is touched, and the gallery, editor, crop and delete actions return early in that
     * case.
     */
    private int m_nTouchedPagePos = -1;
    private int m_nTouchedImgPos = -1;
    /**
     * Slot index chosen as the source of a swap when the move button is tapped; the next slot tap
     * on the same page swaps with it.
     */
    private int m_nTouchedMoveImgPos;
    /**
     * True between tapping the move button and tapping the target slot; createImageView also uses
     * it to draw the selected slot with the dark background instead of the red frame.
     */
    private boolean m_bMove = false;
    /**
     * Position currently selected in the cover flow; the page layout, delete, add and all text
     * sticker callbacks act on arrPageList at this index.
     */
    private int m_nSelPos = -1;
    /**
     * Theme index that picks the background image drawn behind inner pages; replaced by the theme
     * screen result and passed on when saving or uploading.
     */
    private int m_nThemeIdx;
    private int m_nSizeId;
    private int m_nCoverItemViewWidth;
    private int m_nCoverItemViewHeight;
    private int m_nCoverBorderLeft;
    private int m_nCoverBorderTop;
    private int m_nCoverBorderRight;
    private int m_nCoverBorderBottom;
    /**
     * Horizontal limits of the cover's real content area, from the template's contentSX and
     * contentEX; used as left and right margins of the cover's text layer.
     */
    private int m_nCoverBorderRealLeft;
    private int m_nCoverBorderRealRight;
    private int m_nCoverItemRealWidth;
    private int m_nCoverItemHeight;
    private int m_nCoverItemWidth;
    /**
     * Value taken from the intent and passed through unchanged to the upload screen and the
     * database row.
     */
    int m_nTidx;
    private PageAdapter adtpage;
    private GlobalStat globalStat;
    /**
     * Origin of the page list; only TYPE_FROM_NORMAL makes onCreate render all pages to files.
     */
    private int m_nFromType;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them and applies each
     * result to the slot or page recorded in m_nTouchedPagePos, m_nTouchedImgPos or m_nSelPos.
     */
    public static final int REQUEST_SELECT_ONE_IMAGE = 1;
    public static final int REQUEST_EDIT_IMAGE = 2;
    public static final int REQUEST_SELECT_PAGE_IMAGE = 3;
    public static final int REQUEST_CHANGE_THEME = 4;
    public static final int REQUEST_PAGE_ARRANGE = 5;
    public static final int REQUEST_CROP_IMAGE = 6;
    /**
     * Local broadcast action; MyBroadcastReceiver finishes this activity when it arrives.
     */
    public static final String BROADCAST_PREVIEW_FINISH = "finish_preview";
    MyBroadcastReceiver myReceiver = new MyBroadcastReceiver();
    public static final int TYPE_FROM_NORMAL = 0;
    public static final int TYPE_FROM_UPLOAD = 1;
    /**
     * Kinds of single-page re-render passed to TaskSaveOnePageToFile; ADD_PAGE picks a different
     * wait message and makes the cover flow jump to the page when done.
     */
    public final int TYPE_MAKEONEPAGE_NORMAL = 0;
    public final int TYPE_MAKEONEPAGE_MOVE = 1;
    public final int TYPE_MAKEONEPAGE_ADD_PAGE = 2;
    public final int TYPE_MAKEONEPAGE_ADD_ONE_IMG = 3;
    /**
     * Marks the two halves of the initial render; only the first half shows and dismisses the wait
     * dialog.
     */
    public static final int TYPE_TASK_FIRST = 0;
    public static final int TYPE_TASK_SECOND = 1;
    private RelativeLayout mMainText;
    private TempEditText mEditText;
    private RelativeLayout mLayoutKeypad;
    private RelativeLayout mLayoutTabContent;
    private SeekBar mSeekTextColor;
    private SeekBar mSeekTextBorderColor;
    private SeekBar mSeekTextShadowColor;
    private SeekBar mSeekTextSpaceWidth;
    private SeekBar mSeekTextAlpha;
    private SeekBar mSeekTextShadowSize;
    private VerticalSeekBar mSeekTextBackAlpha;
    private ImageView mImgTextBorder;
    private ImageView mImgTextAlignLeft;
    private ImageView mImgTextAlignCenter;
    private ImageView mImgTextAlignRight;
    private ImageView mImgTextBold;
    private ImageView mImgTextItalic;
    private GridView mGridBackColors;
    private GridView mListFonts;
    /**
     * Pixel size of one cell in the text background color grid, computed in initDisplaySize.
     */
    int GRIDITEM_SIZE;
    TextFontAdapter mAdapterFont;

    /**
     * Created on first use and reused on later saves.
     */
    private SaveboxDlgChoice mSaveboxDlgChoice;
    /**
     * Database main row id; -1 until the first save inserts a row, after which saveDatabase stores
     * the new id here so later saves update instead of insert.
     */
    private long mDatabaseId = -1;

    /**
     * True when the text pad creates a new sticker, false after openTextFragment starts editing an
     * existing one; OK, cancel and back use it to choose between adding and changing.
     */
    private boolean isNew=true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setSize runs before initView because initView's initDisplaySize builds a sticker view
        // from m_nItemWidth and SCREEN_HEIGHT_CONTENT, and setAdapter needs those sizes and the
        // initialized view fields.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album_preview);
        SMLog.e("DEBUG", "AlbumPreviewActivity");
        globalStat = (GlobalStat) getApplicationContext();
        mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
        m_nThemeIdx = getIntent().getIntExtra("key_param1", 0);
        m_strAlbumName = getIntent().getStringExtra("key_param2");
        m_nAlbumId = getIntent().getLongExtra("key_param3", 0);
        m_nFromType = getIntent().getIntExtra("key_param4", TYPE_FROM_NORMAL);
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        // The whole page list comes from the intent as a serializable ArrayList; onCreate reads
        // its size right away, so the extra must be present.
        arrPageList = (ArrayList<AlbumPageItem>) getIntent().getSerializableExtra("key_param_array");
        m_nPageCount = arrPageList.size();

        // Template configurations indexed by page kind minus one: kind k is at index k-1, which is
        // how the layout change and add-page code look up templateCount.
        arrConfCoverList = globalStat.getTemplateConfPageListByType(this, "cover");
        arrConfPageList = globalStat.getTemplateConfPageListByType(this, "page");

        setSize();
        initView();
        setAdapter();
        // The initial render is split in two ranges at the middle; with 9 pages, pos is 4, so one
        // task renders pages 0 to 3 and the other pages 4 to 8.
        if (m_nFromType == TYPE_FROM_NORMAL) {
            int pos = arrPageList.size() / 2;
            // From Honeycomb on, plain execute runs AsyncTasks one after another, so the thread
            // pool executor is used to render both halves at the same time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new TaskSavePageToFile(TYPE_TASK_FIRST, 0, pos).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                new TaskSavePageToFile(TYPE_TASK_SECOND, pos, arrPageList.size()).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                new TaskSavePageToFile(TYPE_TASK_FIRST, 0, pos).execute((Void[]) null);
                new TaskSavePageToFile(TYPE_TASK_SECOND, pos, arrPageList.size()).execute((Void[]) null);
            }
        }
        // Registered with LocalBroadcastManager here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_PREVIEW_FINISH);
        /* 로컬 브로드케스트 리시버를 등록한다. */
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        TextView txt = (TextView) findViewById(R.id.txtTopTitle);
        txt.setText(R.string.title_preview_flipbook);
        TextView btnTopLeft = (TextView) findViewById(R.id.btnTopLeft);
        btnTopLeft.setVisibility(View.VISIBLE);
        btnTopLeft.setOnClickListener(this);
        btnTopLeft.setText(getString(R.string.lbl_sort_page));
        TextView btnTopRight = (TextView) findViewById(R.id.btnTopRight);
        btnTopRight.setVisibility(View.VISIBLE);
        btnTopRight.setText(R.string.save_photobook);
        btnTopRight.setOnClickListener(this);
        fancyList = (FancyCoverFlow) findViewById(R.id.fancyList);
        fancyList.setSelected(true);
        // On selection, the toolbar is adjusted for the new position and every touch and selection
        // flag is cleared; the adapter is not rebound here.
        fancyList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                m_nSelPos = pos;
                showPageView();
                initTouchedValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A slot's OnTouchListener returns false, so the cover flow still delivers this click
        // after onTouchEdit has stored the slot view in vTouched; clicks are ignored while a text
        // sticker is active or when no slot view was touched.
        fancyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int pos, long id) {
                if (m_nStickerActId >= 0) {
                    return;
                }
                if (vTouched == null || vTouched.getTag(R.string.key_param1) == null
                        || vTouched.getTag(R.string.key_param2) == null) {
                    return;
                }
                // The tags were set in getCoverFlowItem as strings: page position, slot index, and
                // whether the slot holds a photo.
                m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.key_param1));
                m_nTouchedImgPos = Integer.parseInt((String)vTouched.getTag(R.string.key_param2));
                boolean isUsed = Boolean.parseBoolean((String) vTouched.getTag(R.string.key_param3));
                // Second tap of a move: the tapped slot is the target and m_nTouchedMoveImgPos the
                // source; both lose their trim and rotation so setRectToAllImageInPage recomputes
                // crops for the swapped photos.
                if (m_bMove) {
                    m_bMove = false;
                    onImageSelect();
                    // The range check runs after onImageSelect, so the tapped slot is already
                    // marked selected even when the swap is skipped.
                    if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrPageList.size() ||
                            m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrPageList.get(m_nTouchedPagePos).getArrImageSize() ||
                            m_nTouchedMoveImgPos < 0 || m_nTouchedMoveImgPos >= arrPageList.get(m_nTouchedPagePos).getArrImageSize()) {
                        return;
                    }
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos).deleteTrimInfo();
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos).setRotation(0);
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).deleteTrimInfo();
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setRotation(0);
                    String movePath = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos).getPath();
                    String touchedPath = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).getPath();
                    switchImages(movePath, touchedPath);
                } else if (!isUsed) {
                    onSelectOneImageFromGallery();
                } else {
                    onImageSelect();
                    showLeftMenu();
                }
                // The tapped view becomes vTouchedMove, so if the next action is a move,
                // switchImages can start its animation from this slot's position and size.
                vTouchedMove = vTouched;
                vTouched = null;
            }
        });
        ImageView ivLeftArrow = (ImageView) findViewById(R.id.ivLeftArrow);
        ivLeftArrow.setOnClickListener(this);
        ImageView ivRightArrow = (ImageView) findViewById(R.id.ivRightArrow);
        ivRightArrow.setOnClickListener(this);
        ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
        ivMenu.setOnClickListener(this);
        ImageView ivText = (ImageView) findViewById(R.id.ivText);
        ivText.setOnClickListener(this);
        ImageView ivUndo = (ImageView) findViewById(R.id.ivUndo);
        ivUndo.setOnClickListener(this);
        TextView tvChange = (TextView) findViewById(R.id.tvChange);
        tvChange.setOnClickListener(this);
        ImageView ivPreview = (ImageView) findViewById(R.id.ivPreview);
        ivPreview.setOnClickListener(this);
        ImageView ivNext = (ImageView) findViewById(R.id.ivNext);
        ivNext.setOnClickListener(this);
        TextView tvChangeTheme = (TextView) findViewById(R.id.tvChangeTheme);
        tvChangeTheme.setOnClickListener(this);
        TextView tvAddPage = (TextView) findViewById(R.id.tvAddPage);
        tvAddPage.setOnClickListener(this);
        TextView tvDeletePage = (TextView) findViewById(R.id.tvDeletePage);
        tvDeletePage.setOnClickListener(this);

        findViewById(R.id.ivGallery).setOnClickListener(this);
        findViewById(R.id.ivRotate).setOnClickListener(this);
        findViewById(R.id.ivMove).setOnClickListener(this);
        findViewById(R.id.ivFilter).setOnClickListener(this);
        findViewById(R.id.ivTrimming).setOnClickListener(this);
        findViewById(R.id.ivDelete).setOnClickListener(this);
        
        mMainText = (RelativeLayout) findViewById(R.id.relativeLayoutMainText);
        mLayoutKeypad = (RelativeLayout) findViewById(R.id.layout_txt_pad);
        mLayoutKeypad.setVisibility(View.GONE);

        mLayoutTabContent = (RelativeLayout) findViewById(R.id.layoutTabContent);

        findViewById(R.id.imgTextOk).setOnClickListener(this);
        findViewById(R.id.imgTextCancel).setOnClickListener(this);

        findViewById(R.id.imgTextPadTab1).setOnClickListener(this);
        findViewById(R.id.imgTextPadTab2).setOnClickListener(this);
        findViewById(R.id.imgTextPadTab3).setOnClickListener(this);
        findViewById(R.id.imgTextPadTab4).setOnClickListener(this);
        findViewById(R.id.imgTextPadTab5).setOnClickListener(this);

        mSeekTextColor = (SeekBar) findViewById(R.id.seekBarFontColor);
        mSeekTextBorderColor = (SeekBar) findViewById(R.id.seekBarBorderColor);
        mSeekTextShadowColor = (SeekBar) findViewById(R.id.seekBarShadowColor);
        mSeekTextSpaceWidth = (SeekBar) findViewById(R.id.seekbarTextSpace);
        mSeekTextAlpha = (SeekBar) findViewById(R.id.seekbarTextAlpha);
        mSeekTextShadowSize = (SeekBar) findViewById(R.id.seekBarShadowSize);
        mSeekTextBackAlpha = (VerticalSeekBar) findViewById(R.id.seekbarBackAlpha);

        mImgTextBorder = (ImageView) findViewById(R.id.imgFontBorder);
        mImgTextBold = (ImageView) findViewById(R.id.imgFontBold);
        mImgTextItalic = (ImageView) findViewById(R.id.imgFontItalic);
        mImgTextAlignLeft = (ImageView) findViewById(R.id.imgAlignLeft);
        mImgTextAlignCenter = (ImageView) findViewById(R.id.imgAlignCenter);
        mImgTextAlignRight = (ImageView) findViewById(R.id.imgAlignRight);

        findViewById(R.id.imgFontUpdate).setOnClickListener(this);

        // The edit text only collects typed text; initDisplaySize makes it fully transparent, and
        // initController's TextWatcher copies each change into sampleView.
        mEditText = (TempEditText) findViewById(R.id.edittextText);
        mEditText.setClickable(false);
        mEditText.setTouchDelegate(null);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action switches the pad to tab 2 (fonts) instead of closing the
        // editor.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setPadTab(2);
                    return true;
                }
                return false;
            }
        });
        // A key intercepted before the IME reaches onBackPressed, which closes the text pad when
        // it is visible.
        mEditText.setOnKeyPreImeListener(new TempEditText.EditTextKeyDelegate() {
            @Override
            public void onKeyPreImeListener(int keyCode, KeyEvent event) {
                onBackPressed();
            }
        });

        mListFonts = (GridView) findViewById(R.id.listFonts);
        mGridBackColors = (GridView) findViewById(R.id.gridBackColor);

        initDisplaySize();
    }

    private void setSize() {
        // Worked example: a 1800 px screen minus the status bar, at density 3, gives a 1500 px
        // content height after the 100 dp cut and a 1590 px item height after adding 30 dp.
        SCREEN_WIDTH = Utils.getScreenWidth(this);
        SCREEN_HEIGHT = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this);
        SCREEN_HEIGHT_CONTENT = SCREEN_HEIGHT - Utils.convertDipToPixels(this, 100.0F);
        m_nItemViewHeight = SCREEN_HEIGHT_CONTENT + Utils.convertDipToPixels(this, 30.0F);
        m_nItemSpacing = SCREEN_WIDTH / 12;
        // When the page template info for index 0 is missing, the activity is finished and this
        // method returns before setting any sizes.
        TemplateConfPageInfoItem pageItem = globalStat.getTemplateConfPageInfo(this, 0, "page");
        if (pageItem == null) {
            goBack();
            return;
        }
        // Example: a template 1060 high and 1500 wide with an item height of 1590 gives a rate of
        // 1.5, a frame 2250 wide, and a template sx of 30 becomes a 45 px left border.
        float rate = (float) m_nItemViewHeight / pageItem.height;
        m_nItemViewWidth = (int) (pageItem.width * rate);
        m_nBorderLeft = (int) (pageItem.sx * rate);
        m_nBorderTop = (int) (pageItem.sy * rate);
        m_nBorderRight = (int) ((pageItem.width - pageItem.ex) * rate);
        m_nBorderBottom = (int) ((pageItem.height - pageItem.ey) * rate);
        m_nItemHeight = m_nItemViewHeight - m_nBorderTop - m_nBorderBottom;
        m_nItemWidth = m_nItemViewWidth - m_nBorderLeft - m_nBorderRight;
        // Example: a drawing area 1440 px high gives m_fRate = 1440 / 432 = 3.33, so a slot at
        // template x 100 is drawn at pixel 333.
        m_fRate = m_nItemHeight / 432.0F;

        TemplateConfPageInfoItem coverItem = globalStat.getTemplateConfPageInfo(this, 0, "cover");
        if(coverItem == null){
            goBack();
            return;
        }
        // The cover frame has the same height as a page frame; only its width and borders follow
        // the cover template.
        m_nCoverItemViewHeight = m_nItemViewHeight;
        rate = (float)m_nCoverItemViewHeight / coverItem.height;
        m_nCoverItemViewWidth = (int)(coverItem.width * rate);
        m_nCoverBorderLeft = (int)(coverItem.sx * rate);
        m_nCoverBorderTop = (int)(coverItem.sy * rate);
        m_nCoverBorderRight = (int)((coverItem.width - coverItem.ex) * rate);
        m_nCoverBorderBottom = (int)((coverItem.height - coverItem.ey) * rate);
        m_nCoverItemHeight = m_nCoverItemViewHeight - m_nCoverBorderTop - m_nCoverBorderBottom;
        m_nCoverItemWidth = m_nCoverItemViewWidth - m_nCoverBorderLeft - m_nCoverBorderRight;
        m_fCoverRate = m_nCoverItemHeight / 432.0F;

        // The cover's horizontal content limits are scaled by width / 432. Example: a cover
        // drawing width of 864 gives a rate of 2, so contentSX 20 and contentEX 400 give a real
        // left of 40, a full width of 800, a real right of 64 and a real width of 760.
        float coverWidthRate = m_nCoverItemWidth / 432.0F;
        int fullWidth = (int)(coverItem.contentEX * coverWidthRate);
        m_nCoverBorderRealLeft = (int)(coverItem.contentSX * coverWidthRate);
        UtilsMe.setCoverStartX(this, coverItem.contentSX);
        m_nCoverBorderRealRight = m_nCoverItemWidth - fullWidth;
        m_nCoverItemRealWidth = fullWidth-m_nCoverBorderRealLeft;
        
        // Default centers of the text area for pages and for the cover, half of each drawing area.
        m_nTextCenterX = m_nItemWidth / 2;
        m_nTextCenterY = m_nItemHeight / 2;
        m_nTextCoverCenterX = m_nCoverItemWidth / 2;
        m_nTextCoverCenterY = m_nCoverItemHeight / 2;
    }

    /**
     * The first call creates the adapter and sets spacing; later calls only notify, which makes
     * the cover flow rebind visible pages so that new page files, selections and stickers appear.
     */
    private void setAdapter() {
        if (adtpage == null) {
            adtpage = new PageAdapter();
            fancyList.setAdapter(adtpage);
            fancyList.setSpacing(m_nItemSpacing);
        } else {
            adtpage.notifyDataSetChanged();
        }

    }

    /**
     * Builds one tappable slot view at the slot's template rectangle scaled by rate, clamping
     * negative values to 0; the view has no image bitmap of its own, because the photo is already
     * in the page PNG, and its background shows the state.
     */
    private ImageView createImageView(AlbumImageItem img_item, float rate, int pos) {
        int x = (int) (img_item.getX() * rate);
        int y = (int) (img_item.getY() * rate);
        int width = (int) (img_item.getWidth() * rate);
        int height = (int) (img_item.getHeight() * rate);
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (width < 0) {
            width = 0;
        }
        if (height < 0) {
            height = 0;
        }
        ImageView v = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        params.setMargins(x, y, 0, 0);
        v.setLayoutParams(params);
        // Filled slots show the red frame when selected (or the dark overlay during a move) and
        // the no_image background otherwise; empty slots show a centered add icon inside the red
        // frame.
        if (img_item.haveImage()) {
            v.setImageBitmap(null);
            if (img_item.isSelected()) {
                if (m_bMove) {
                    v.setBackgroundResource(R.drawable.bg_black_opt);
                } else {
                    v.setBackgroundResource(R.drawable.img_red_select_h);
                }
            } else {
                v.setBackgroundResource(R.drawable.no_image);
            }
        } else {
            v.setImageBitmap(null);
            v.setScaleType(ImageView.ScaleType.CENTER);
            v.setPadding(5, 5, 5, 5);
            v.setImageResource(R.drawable.btn_page_add);
            v.setBackgroundResource(R.drawable.img_red_select_h);
        }
        return v;
    }

    /**
     * Renders one page's photos at the given size, using each photo's trim and rotation, and the
     * filtered file when one exists. Each photo is stretched into its slot rectangle. On an error
     * the bitmap is released and the error thrown on, so the caller marks the render as failed.
     */
    private Bitmap getPageBitmap(AlbumPageItem page, int width, int height, float rate, int nMax) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            MyPaint paint = new MyPaint();
            // The white border stroke is 6 template units scaled by m_fRate, also when a cover is
            // rendered.
            float border_width = m_fRate * 6.0F;

            MyPaint border_paint = new MyPaint();
            border_paint.setAntiAlias(true);
            border_paint.setColor(Color.WHITE);
            border_paint.setStrokeWidth(border_width);
            border_paint.setStyle(Paint.Style.STROKE);

            for (AlbumImageItem img_item : page.getArrImage()) {
                // Slot rectangle in output pixels; each decoded photo is stretched into it with
                // drawBitmap's source and destination rectangles.
                int img_width = (int) (img_item.getWidth() * rate);
                int img_height = (int) (img_item.getHeight() * rate);
                int x1 = (int) (img_item.getX() * rate);
                int y1 = (int) (img_item.getY() * rate);
                int x2 = x1 + img_width;
                int y2 = y1 + img_height;
                // snap images that end within a few pixels of the edge to the edge
                if (width - x2 <= 3) {
                    x2 = width;
                }
                if(height - y2 <= 3){
                    y2 = height;
                }

                // Slots with an empty path are skipped and stay transparent in the output.
                if (!img_item.getPath().equals("")) {
                    Bitmap img_bitmap = null;
                    try {
                        // The filtered file is used instead of the original path when present; the
                        // trim rectangle, rotation and the nMax limit go to the Utils decoder.
                        if (img_item.isFilter()) {
                            img_bitmap = Utils.getBitmapWithRectWithRotation(img_item.getFilterPath(), img_item.getTrimX(), img_item.getTrimY(), img_item.getTrimWidth(), img_item.getTrimHeight(), img_item.getRotation(), nMax);
                        } else {
                            img_bitmap = Utils.getBitmapWithRectWithRotation(img_item.getPath(), img_item.getTrimX(), img_item.getTrimY(), img_item.getTrimWidth(), img_item.getTrimHeight(), img_item.getRotation(), nMax);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (img_bitmap != null) {
                        canvas.drawBitmap(img_bitmap, new Rect(0, 0, img_bitmap.getWidth(), img_bitmap.getHeight()), new Rect(x1, y1, x2, y2), paint);
                        if (img_item.isBorder()) {
                            canvas.drawRect(new RectF(x1, y1, x2, y2), border_paint);
                        }
                        // Each decoded photo is recycled right after drawing, so only one source
                        // photo is held beside the page bitmap.
                        img_bitmap.recycle();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (bmp != null) {
                bmp.recycle();
            }
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            SMLog.e("DEBUG", e);
            if (bmp != null) {
                bmp.recycle();
            }
            throw new RuntimeException(e);
        }
        return bmp;
    }

    /**
     * Renders the whole cover frame for the saved cover image: the cover background resource
     * stretched over width by height, then each photo offset by the cover's left and top borders.
     * Unlike getPageBitmap, it draws no border strokes, does not snap edges, and swallows errors,
     * returning whatever bitmap exists, which is null if it could not be allocated.
     */
    private Bitmap getCoverBitmapWithBG(AlbumPageItem page, int width, int height, float rate, int nMax) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            MyPaint paint = new MyPaint();

            Bitmap bmpCoverBG = BitmapFactory.decodeResource(getResources(), R.drawable.bg_album_cover_new);
            if (bmpCoverBG != null) {
                canvas.drawBitmap(bmpCoverBG, new Rect(0, 0, bmpCoverBG.getWidth(), bmpCoverBG.getHeight()), new Rect(0, 0, width, height), paint);
                bmpCoverBG.recycle();
            }

            for (AlbumImageItem img_item : page.getArrImage()) {
                int img_width = (int) (img_item.getWidth() * rate);
                int img_height = (int) (img_item.getHeight() * rate);
                int x1 = (int) (img_item.getX() * rate) + m_nCoverBorderLeft;
                int y1 = (int) (img_item.getY() * rate) + m_nCoverBorderTop;
                int x2 = x1 + img_width;
                int y2 = y1 + img_height;
                if (!img_item.getPath().equals("")) {
                    Bitmap img_bitmap = null;
                    try {
                        if (img_item.isFilter()) {
                            img_bitmap = Utils.getBitmapWithRectWithRotation(img_item.getFilterPath(), img_item.getTrimX(), img_item.getTrimY(), img_item.getTrimWidth(), img_item.getTrimHeight(), img_item.getRotation(), nMax);
                        } else {
                            img_bitmap = Utils.getBitmapWithRectWithRotation(img_item.getPath(), img_item.getTrimX(), img_item.getTrimY(), img_item.getTrimWidth(), img_item.getTrimHeight(), img_item.getRotation(), nMax);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (img_bitmap != null) {
                        canvas.drawBitmap(img_bitmap, new Rect(0, 0, img_bitmap.getWidth(), img_bitmap.getHeight()), new Rect(x1, y1, x2, y2), paint);
                        img_bitmap.recycle();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Computes a crop rectangle for each filled slot so the photo fills the slot's aspect ratio,
     * skipping slots the user has trimmed. Only image bounds are read (inJustDecodeBounds), and
     * the rotation is reset from EXIF, so the crop is computed on the displayed orientation.
     */
    private void setRectToAllImageInPage(int pagePos) {
        for (int i = 0; i < arrPageList.get(pagePos).getArrImageSize(); i++) {
            AlbumImageItem img_item = arrPageList.get(pagePos).getArrImage().get(i);
            if (!img_item.haveImage() || img_item.isTrimming()) {
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (img_item.isFilter()) {
                BitmapFactory.decodeFile(img_item.getFilterPath(), options);
            } else {
                BitmapFactory.decodeFile(img_item.getPath(), options);
            }
            int nBitmpaW = options.outWidth;
            int nBitmapH = options.outHeight;
            if (!img_item.isTrimming()) {
                if (img_item.isFilter()) {
                    img_item.setRotation(Utils.GetExifOrientation(img_item.getFilterPath()));
                } else {
                    img_item.setRotation(Utils.GetExifOrientation(img_item.getPath()));
                }
            }
            // For 90 and 270 degrees, width and height are swapped so the aspect ratio matches the
            // rotated photo.
            if(img_item.getRotation() == 90 || img_item.getRotation() == 270){
                int up=nBitmapH;
                nBitmapH=nBitmpaW;
                nBitmpaW=up;
            }
            
            int nWidth = nBitmpaW / 2;
            int nHeight = nBitmapH / 2;
            int nItemWidth = img_item.getWidth();
            int nItemHeight = img_item.getHeight();
            // fItemRate and fImgRate are height over width; when the slot is relatively taller
            // than the photo, the crop uses the full photo height and a narrower width, otherwise
            // the full width and a shorter height.
            float fItemRate = (float) nItemHeight / nItemWidth;
            float fImgRate = (float) nBitmapH / nBitmpaW;
            int nLeft = 0;
            int nTop = 0;
            int nRight = 0;
            int nBottom = 0;
            // face found: center the crop on the face, otherwise center it on the image
            if (img_item.isFaceDetect() == 1) {
                PointF faceMid = new PointF();
                faceMid.x = img_item.getFaceX();
                faceMid.y = img_item.getFaceY();
                // Face case, narrower crop. Example: photo 4000 by 3000, slot 300 by 400: crop
                // width 2250; face at x 3000 gives nTempX 1000, nLeft 4125 clamped to 4000, minus
                // 2250 is 1750, so the crop spans 1750 to 4000; face at x 1000 gives nStartX 875
                // minus 1000, clamped to 0.
                if (fItemRate > fImgRate) {
                    nBottom = nBitmapH;
                    nRight = (int) (nItemWidth / (float) nItemHeight * (float) nBottom);
                    int nTempX = (int) faceMid.x - nWidth;
                    if (nTempX > 0) {
                        nLeft = nTempX + nWidth + nRight / 2;
                        if(nLeft>nBitmpaW){
                            nLeft = nBitmpaW;
                        }
                        nLeft -= nRight;
                    } else {
                        int nStartX = nWidth - nRight / 2;
                        nTop = 0;
                        nLeft = Math.abs(nTempX);
                        nLeft = nStartX - nLeft;
                        if (nLeft < 0) {
                            nLeft = 0;
                        }
                    }
                    nBottom -= nTop;
                } else {
                    // Face case, shorter crop: same logic on the vertical axis, with the crop top
                    // pushed toward the face's y and clamped to the photo's height, or to 0 above
                    // it.
                    nRight = nBitmpaW;
                    nBottom = (int) (fItemRate * nRight);
                    int nTempY = (int) faceMid.y - nHeight;
                    if (nTempY > 0) {
                        nTop = nTempY + nHeight + nBottom / 2;
                        if(nTop>nBitmapH){
                            nTop = nBitmapH;
                        }
                        nTop -= nBottom;
                    } else {
                        nTop = 0;
                        int nStartY = nHeight - nBottom / 2;
                        nTop = Math.abs(nTempY);
                        nTop = nStartY - nTop;
                        if (nTop < 0) {
                            nTop = 0;
                        }
                    }
                    nRight -= nLeft;
                }
                // The third and fourth values act as the crop's width and height, not right and
                // bottom edges, as the face branch shows by subtracting the width from nLeft.
                img_item.setTrimInfo(nLeft, nTop, nRight, nBottom);
            } else {
                // No face: a centered crop. Example: photo 4000 by 3000, slot 300 by 400: crop
                // width 300 / 400 * 3000 = 2250, left 2000 - 1125 = 875, full height 3000.
                if (fItemRate > fImgRate) {
                    nRight = (int) (nItemWidth / (float) nItemHeight * (float) nBitmapH);
                    nLeft = nWidth - nRight / 2;
                    nBottom = nBitmapH;
                } else {
                    nBottom = (int) (fItemRate * nBitmpaW);
                    nTop = nHeight - nBottom / 2;
                    nRight = nBitmpaW;
                }
                img_item.setTrimInfo(nLeft, nTop, nRight, nBottom);
            }
        }
    }

    /**
     * Turns each page's text stickers into a PNG for upload: an off-screen layout sized to the
     * cover area for page 0 or to the page area otherwise is filled with sticker views built from
     * the stored TextStickerInfo, drawn by Utils.getBitmapFromViewByCanvas, saved, and the path
     * stored with setTextFilePath. Pages without text are skipped; any exception or
     * OutOfMemoryError returns false.
     */
    private boolean convertTextToImage() {
        int secondW = m_nCoverItemWidth;
        int secondH = m_nCoverItemHeight;

        int thirdW = m_nItemWidth;
        int thirdH = m_nItemHeight;

        float rate = (float)thirdW / (float)thirdW;
        
        try {
            for (int i = 0; i < arrPageList.size(); i++) {
                RelativeLayout layoutView = new RelativeLayout(this);
                AlbumPageItem item = arrPageList.get(i);
                if (!item.haveText()) {
                    continue;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    params.width = secondW;
                    params.height = secondH;
                } else {
                    params.width = thirdW;
                    params.height = thirdH;
                }
                layoutView.setLayoutParams(params);
                // Each sticker is rebuilt inactive, not responding to touch and not in edit mode,
                // then placed and scaled from its stored position, scale and rotation.
                for (int j = 0; j < item.getArrText().size(); j++) {
                    TextStickerInfo textInfo = item.getArrText().get(j);
                    EditStickerTextImageView textView;
                    if (i == 0) {
                        textView = new EditStickerTextImageView(this, j, textInfo.text, 0, m_nCoverItemWidth, SCREEN_HEIGHT_TEXT);
                    } else {
                        textView = new EditStickerTextImageView(this, j, textInfo.text, 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
                    }
                    textView.setTextInfo(textInfo);
                    layoutView.addView(textView);
                    textView.setText(textInfo.text);
                    textView.setIsResponse(false);
                    textView.setActive(false);
                    textView.setIsEditing(false);
                    textView.moveToXY(textInfo.mFirstX*rate, textInfo.mFirstY*rate);
                    textView.scaleAndRotateByValue(textInfo.mScale*rate, textInfo.mRotate);
                }
                // Pauses 50 ms on the calling thread before drawing; both callers run this on the
                // UI thread.
                try {
                    Thread.sleep(50);
                } catch(Exception ignored){
                    
                }
                String filePath = UtilsMe.getAlbumTextImagePath();
                Rect rect = new Rect(0, 0, layoutView.getLayoutParams().width, layoutView.getLayoutParams().height);
                Bitmap bitmap = Utils.getBitmapFromViewByCanvas(layoutView, rect);
                if (bitmap != null) {
                    String strFilePath = Utils.saveBitmap2File(bitmap, filePath, Bitmap.CompressFormat.PNG);
                    item.setTextFilePath(strFilePath);
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }
        return true;
    }

    /**
     * Toggles the page menu popup; onClick hides it on any other button through hideMenuPopup.
     */
    private void showMenuPopup() {
        RelativeLayout popupFrame = (RelativeLayout) findViewById(R.id.rePopupMenuFrame);
        if (popupFrame.getVisibility() == View.VISIBLE) {
            popupFrame.setVisibility(View.GONE);
        } else {
            popupFrame.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenuPopup() {
        RelativeLayout popupFrame = (RelativeLayout) findViewById(R.id.rePopupMenuFrame);
        if (popupFrame.getVisibility() == View.VISIBLE) {
            popupFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the toolbar for three cases: the cover at position 0, the back cover at m_nPageCount,
     * and inner spreads in between.
     */
    private void showPageView() {
        ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
        ImageView ivUndo = (ImageView) findViewById(R.id.ivUndo);
        ImageView ivText = (ImageView) findViewById(R.id.ivText);
        TextView tvPageNumber = (TextView) findViewById(R.id.tvPageNumber);
        TextView tvChange = (TextView) findViewById(R.id.tvChange);
        ImageView ivLeftArrow = (ImageView) findViewById(R.id.ivLeftArrow);
        ImageView ivRightArrow = (ImageView) findViewById(R.id.ivRightArrow);
        ImageView ivPreview = (ImageView) findViewById(R.id.ivPreview);
        ImageView ivNext = (ImageView) findViewById(R.id.ivNext);
        if (m_nSelPos == 0) {
            ivMenu.setVisibility(View.VISIBLE);
            ivText.setVisibility(View.VISIBLE);
            ivUndo.setVisibility(View.INVISIBLE);
            tvPageNumber.setVisibility(View.GONE);
            tvChange.setVisibility(View.VISIBLE);
            ivLeftArrow.setVisibility(View.GONE);
            ivRightArrow.setVisibility(View.VISIBLE);
            ivNext.setImageResource(R.drawable.btn_page_next);
            ivNext.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.INVISIBLE);
        } else if (m_nSelPos == m_nPageCount) {
            ivMenu.setVisibility(View.GONE);
            ivText.setVisibility(View.GONE);
            ivUndo.setVisibility(View.VISIBLE);
            tvChange.setVisibility(View.INVISIBLE);
            tvPageNumber.setVisibility(View.GONE);
            ivRightArrow.setVisibility(View.GONE);
            ivNext.setVisibility(View.INVISIBLE);
            tvPageNumber.setVisibility(View.GONE);
        } else {
            ivMenu.setVisibility(View.VISIBLE);
            ivText.setVisibility(View.VISIBLE);
            ivUndo.setVisibility(View.VISIBLE);
            tvChange.setVisibility(View.VISIBLE);
            tvPageNumber.setVisibility(View.VISIBLE);
            // Each inner position is a spread of two printed pages. Example: position 3 in an
            // 11-entry list shows pages 5 and 6 of (11 - 1) * 2 = 20.
            tvPageNumber.setText(String.format(getResources().getString(R.string.page_number), m_nSelPos * 2 - 1, m_nSelPos * 2, (m_nPageCount - 1) * 2));
            ivLeftArrow.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.VISIBLE);
            ivRightArrow.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears every touch, move and selection flag; the flags of all images in all pages are reset,
     * not just the current page.
     */
    private void initTouchedValue() {
        m_bMove = false;
        vTouched = null;
        m_nTouchedPagePos = -1;
        m_nTouchedImgPos = -1;
        m_nTouchedMoveImgPos = -1;
        for (int i = 0; i < arrPageList.size(); i++) {
            AlbumPageItem page = arrPageList.get(i);
            for (int j = 0; j < page.getArrImage().size(); j++) {
                page.getArrImage().get(j).setSelected(false);
            }
        }
    }

    /**
     * Accepts positions 0 through m_nPageCount (the back cover) and ignores others, so the left
     * arrow on the cover (asking for -1) does nothing.
     */
    private void movePage(int nPos) {
        if (nPos >= 0 && nPos < m_nPageCount + 1) {
            fancyList.setSelection(nPos);
        }
    }

    /**
     * Message 100 hides the left edit menu; setTimeForHideEdit schedules it.
     */
    private Handler mMenuHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLeftMenu();
        }
    };

    /**
     * Shows the slot edit menu once; while it is already visible the hide timer is not restarted
     * here.
     */
    public void showLeftMenu() {
        if(findViewById(R.id.liImageEdit).getVisibility()== View.VISIBLE){
            return;
        }
        findViewById(R.id.liImageEdit).setVisibility(View.VISIBLE);
        setTimeForHideEdit();
    }

    /**
     * Removing pending message 100 before sending a new one restarts the 5 second auto-hide
     * instead of stacking timers.
     */
    public void setTimeForHideEdit(){
        mMenuHideHandler.removeMessages(100);
        mMenuHideHandler.sendEmptyMessageDelayed(100,5000);
    }

    public void hideLeftMenu(){
        if(findViewById(R.id.liImageEdit).getVisibility()==View.GONE){
            return;
        }
        // Fades the menu out with the alpha animation while setting it GONE.
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.alpha_disappear);
        findViewById(R.id.liImageEdit).setAnimation(animation);
        findViewById(R.id.liImageEdit).setVisibility(View.GONE);
    }

    /**
     * The picked image is applied in onActivityResult to m_nTouchedPagePos and m_nTouchedImgPos,
     * so those must still hold the tapped slot when the result returns.
     */
    public void onSelectOneImageFromGallery() {
        if (m_nTouchedImgPos == -1) {
            return;
        }
        Intent _intent = new Intent(this, FolderGalleryWithUboxActivity.class);
        _intent.putExtra("key_one_select", true);
        startActivityForResult(_intent, REQUEST_SELECT_ONE_IMAGE);
    }

    /**
     * Marks only the touched slot as selected, deactivates stickers, rebinds the pages, and clears
     * the active sticker id so slot taps are no longer ignored; it expects valid touched
     * positions.
     */
    public void onImageSelect() {
        for (int i = 0; i < arrPageList.size(); i++) {
            for (int j = 0; j < arrPageList.get(i).getArrImageSize(); j++) {
                arrPageList.get(i).getArrImage().get(j).setSelected(false);
            }
        }
        arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setSelected(true);
        resetAllStickerActive();
        setAdapter();
        m_nStickerActId = -1;
    }

    public void onAllImageUnSelect() {
        for (int i = 0; i < arrPageList.size(); i++) {
            for (int j = 0; j < arrPageList.get(i).getArrImageSize(); j++) {
                arrPageList.get(i).getArrImage().get(j).setSelected(false);
            }
        }
        setAdapter();
    }

    /**
     * Clears selection only on the page at m_nSelPos; used before a layout change on that page.
     */
    private void onAllImageInPageUnSelect() {
        for (int j = 0; j < arrPageList.get(m_nSelPos).getArrImageSize(); j++) {
            arrPageList.get(m_nSelPos).getArrImage().get(j).setSelected(false);
        }
    }

    /**
     * Animates two photos trading places and then swaps their data. Two temporary image views are
     * placed over the old and new slot positions in screen coordinates; each scales and moves to
     * the other's center over 1000 ms and removes itself when done.
     */
    public void switchImages(String strMoveImage, String strTouchedImage) {
        final RelativeLayout rePageFrame = (RelativeLayout) findViewById(R.id.rePageFrame);
        int left = 0;
        // The frame is centered in a SCREEN_WIDTH-wide item. Example: screen 1080, frame 900, left
        // border 30 gives an x offset of 90 + 30 = 120 added to each slot view's left.
        if(m_nTouchedPagePos == 0){
            left = (SCREEN_WIDTH - m_nCoverItemViewWidth) / 2 + m_nCoverBorderLeft;
        } else {
            left = (SCREEN_WIDTH - m_nItemViewWidth) / 2 + m_nBorderLeft;
        }
        // vTouchedMove is the source slot view saved at the earlier tap; without it there is no
        // start point, and the swap itself is skipped as well.
        if (vTouchedMove == null) {
            return;
        }
        float moveX = vTouchedMove.getLeft() + left;
        float moveY = vTouchedMove.getTop();
        float moveW = vTouchedMove.getWidth();
        float moveH = vTouchedMove.getHeight();
        float moveCX = moveX + moveW / 2;
        float moveCY = moveY + moveH / 2;
        float touchX = vTouched.getLeft() + left;
        float touchY = vTouched.getTop();
        float touchW = vTouched.getWidth();
        float touchH = vTouched.getHeight();
        float touchCX = touchX + touchW / 2;
        float touchCY = touchY + touchH / 2;

        ImageView img1 = new ImageView(this);
        img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams((int) moveW, (int) moveH);
        p1.leftMargin = (int) moveX;
        p1.topMargin = ((int) moveY) + m_nBorderTop;
        MyImageLoader.loadImageWithPicasso(this, img1, "file://" + strMoveImage, R.drawable.no_image, R.drawable.no_image, true, (int) moveW, (int) moveH);
        img1.setLayoutParams(p1);

        ImageView img2 = new ImageView(this);
        img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams((int) touchW, (int) touchH);
        p2.leftMargin = (int) touchX;
        p2.topMargin = ((int) touchY)+ m_nBorderTop;
        MyImageLoader.loadImageWithPicasso(this, img2, "file://" + strTouchedImage, R.drawable.no_image, R.drawable.no_image, true, (int) touchW, (int) touchH);
        img2.setLayoutParams(p2);

        rePageFrame.addView(img1);
        rePageFrame.addView(img2);

        final ImageView fimg1 = img1;
        final ImageView fimg2 = img2;

        // Scale factors are target over source sizes and the translation is the difference of
        // centers, so each clone ends exactly over the other slot.
        ViewScaleTranslateAnimation anim1 = new ViewScaleTranslateAnimation(fimg1, touchW / moveW, touchH / moveH, touchCX - moveCX, touchCY - moveCY);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rePageFrame.removeView(fimg1);
            }
        });
        ViewScaleTranslateAnimation anim2 = new ViewScaleTranslateAnimation(fimg2, moveW / touchW, moveH / touchH, moveCX - touchCX, moveCY - touchCY);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rePageFrame.removeView(fimg2);
            }
        });

        anim1.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        anim1.setDuration(1000);
        fimg1.startAnimation(anim1);

        anim2.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        anim2.setDuration(1000);
        fimg2.startAnimation(anim2);

        // Three-way swap through a temporary item: the source's image data is copied aside, the
        // target's copied into the source, then the saved copy into the target.
        AlbumImageItem tempImg = new AlbumImageItem();
        AlbumImageItem img_item = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos);
        tempImg.switchImage(img_item);
        img_item = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos);
        arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos).switchImage(img_item);
        arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).switchImage(tempImg);

        // Crops are recomputed for the page and the page is re-rendered; the MOVE kind shows the
        // generic wait message.
        setRectToAllImageInPage(m_nTouchedPagePos);
        new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_MOVE, m_nTouchedPagePos).execute((Void[]) null);
    }

    /**
     * Removes the touched photo and rebuilds the page with the template for one fewer photo
     * (template 0 of kind pageKind-1), copying the remaining photos into its slots in order;
     * example: deleting slot 1 of a kind-4 page moves slots 0, 2 and 3 into the three slots of
     * kind 3.
     */
    private void onImageDeleteAndChangeLayout() {
        if (m_nTouchedPagePos < 0 || m_nTouchedImgPos < 0) {
            return;
        }

        AlbumPageItem page = arrPageList.get(m_nTouchedPagePos);
        if (m_nTouchedImgPos >= page.getArrImageSize()) {
            return;
        }
        int pageKind = page.getPageKindId();
        Log.d("premium", "pagekind "+pageKind+", touchpos : "+m_nTouchedPagePos+", TouchedImgPos"+m_nTouchedImgPos);
        // Kind 1 pages cannot lose a photo, and the smaller kind must exist in the cover or page
        // configuration list.
        if(pageKind-1<1){
            return;
        }

        if (m_nTouchedPagePos == 0 && pageKind - 1 > arrConfCoverList.size()) {
            return;
        }
        if (m_nTouchedPagePos != 0 && pageKind-1 > arrConfPageList.size()) {
            return;
        }

        String filename = "";
        if (m_nTouchedPagePos == 0) {
            filename = globalStat.getAlbumCoverTemplateXmlName(1, pageKind-1);
        } else {
            filename = globalStat.getAlbumPageTemplateXmlName(1, pageKind-1);
        }
        
        ArrayList<AlbumImageItem> arrTemplate = globalStat.getAlbumTemplateList(this, filename, 0);
        ArrayList<AlbumImageItem> arrImg = page.getArrImage();
        arrImg.remove(m_nTouchedImgPos);
        AlbumPageItem newItem = new AlbumPageItem();
        newItem.setPageKindId(pageKind-1);
        newItem.setTemplateId(0);
        for (int i = 0; i < arrTemplate.size(); i++) {
            if (arrImg.size() > i) {
                arrTemplate.get(i).switchImage(arrImg.get(i));
            }
            newItem.addImageClass(arrTemplate.get(i));
        }

        // The matching print list entry is removed too, found by counting photos on the pages
        // before the touched page; it is skipped when the index is past the end.
        if (PrintContents.lstPrintFiles.size() > 0 && getAlbumContentIndexBy(m_nTouchedPagePos,
                m_nTouchedImgPos) < PrintContents.lstPrintFiles.size()) {
            PrintContents.lstPrintFiles.remove(getAlbumContentIndexBy(m_nTouchedPagePos,
                    m_nTouchedImgPos));
        }
        // The page object is replaced, not edited, so the new item has no render file until
        // TaskSaveOnePageToFile sets one.
        arrPageList.remove(m_nTouchedPagePos);
        arrPageList.add(m_nTouchedPagePos, newItem);
        setRectToAllImageInPage(m_nTouchedPagePos);
        new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute((Void[]) null);
    }

    /**
     * Cycles the cover to its next template of the same kind, wrapping after templateCount; with
     * three templates, ids go 0, 1, 2, 0.
     */
    private void onChangeLayoutCover() {
        if (m_nSelPos != 0) {
            return;
        }
        onAllImageInPageUnSelect();
        AlbumPageItem page = arrPageList.get(m_nSelPos);
        int pageKind = page.getPageKindId();
        int nextTemplateId = page.getTemplateId() + 1;
        if(nextTemplateId >= arrConfCoverList.get(pageKind-1).templateCount){
            nextTemplateId = 0;
        }
        
        page.setTemplateId(nextTemplateId);
        
        // The XML name takes the kind itself, while the configuration list above is indexed by
        // kind minus one.
        String filename = globalStat.getAlbumCoverTemplateXmlName(1, pageKind);
        ArrayList<AlbumImageItem> arrTemplate = globalStat.getAlbumTemplateList(this, filename, nextTemplateId);
        ArrayList<AlbumImageItem> arrImg = page.getArrImage();
        // Photos move into the new template only when the slot counts match; crops are then
        // cleared and recomputed.
        if (arrImg.size() != arrTemplate.size()) {
            return;
        }

        for (int i = 0; i < arrImg.size(); i++) {
            arrImg.get(i).deleteTrimInfo();
            arrImg.get(i).switchTemplate(arrTemplate.get(i));
        }
        setRectToAllImageInPage(m_nSelPos);
        new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nSelPos).execute((Void[]) null);
    }

    /**
     * Same cycle as onChangeLayoutCover for inner pages, using the page configuration list and
     * page template names.
     */
    private void onChangeLayout() {
        if (m_nSelPos == 0) {
            return;
        }
        onAllImageInPageUnSelect();
        AlbumPageItem page = arrPageList.get(m_nSelPos);
        int pageKind = page.getPageKindId();
        int nextTemplateId = page.getTemplateId() + 1;
        if(nextTemplateId >= arrConfPageList.get(pageKind-1).templateCount){
            nextTemplateId = 0;
        }
        page.setTemplateId(nextTemplateId);
        String filename = globalStat.getAlbumPageTemplateXmlName(1, pageKind);
        ArrayList<AlbumImageItem> arrTemplate = globalStat.getAlbumTemplateList(this, filename, nextTemplateId);
        ArrayList<AlbumImageItem> arrImg = page.getArrImage();
        if (arrImg.size() != arrTemplate.size()) {
            return;
        }

        for (int i = 0; i < arrImg.size(); i++) {
            arrImg.get(i).deleteTrimInfo();
            arrImg.get(i).switchTemplate(arrTemplate.get(i));
        }
        setRectToAllImageInPage(m_nSelPos);
        new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nSelPos).execute((Void[]) null);
    }

    /**
     * Splits the picked photos into new pages after the current one, consuming them from the front
     * of the list. Each page kind is random between 1 and the smaller of the kind count and the
     * photos left, so a kind never exceeds the remaining photos. Example with 7 photos and 4
     * kinds: kinds 4, 2, 1 use 4, 2 and 1 photos.
     */
    private void onAddPage(ArrayList<GallerySelectData> arr_select_image) {
        if (arr_select_image == null) {
            return;
        }
        if (arr_select_image.size() < 1) {
            return;
        }
        ArrayList<AlbumPageItem> arrAddPage = new ArrayList<>();
        while (arr_select_image.size() >= 1) {
            int pageKindId;
            if (arr_select_image.size() >= arrConfPageList.size()) {
                pageKindId = randBetween(1, arrConfPageList.size());
            } else {
                pageKindId = randBetween(1, arr_select_image.size());
            }
            int templateId = randBetween(0, arrConfPageList.get(pageKindId-1).templateCount - 1);
            String filename = globalStat.getAlbumPageTemplateXmlName(1, pageKindId);
            ArrayList<AlbumImageItem> arrTemplate = globalStat.getAlbumTemplateList(this, filename, templateId);
            AlbumPageItem page = new AlbumPageItem();
            page.setPageKindId(pageKindId);
            page.setTemplateId(templateId);
            // When photos run out the loop stops, so the page may hold fewer slot items than its
            // template.
            for (int j = 0; j < arrTemplate.size(); j++) {
                if (arr_select_image.size() < 1) {
                    break;
                }
                arrTemplate.get(j).setPath(arr_select_image.get(0).filepath);
                arr_select_image.remove(0);
                page.addImageClass(arrTemplate.get(j));
            }
            arrAddPage.add(page);
        }
        int pos = m_nSelPos;
        // Pages are inserted in order right after m_nSelPos; each gets its own face detection
        // task, which renders the page and, being ADD_PAGE, moves the cover flow to it.
        for (int i = 0; i < arrAddPage.size(); i++) {
            arrPageList.add(pos + 1, arrAddPage.get(i));
            pos++;
            new TaskFaceDetatingForOnePage(TYPE_MAKEONEPAGE_ADD_PAGE, pos).execute((Void[]) null);
            m_nPageCount = arrPageList.size();
            showPageView();
        }
    }

    /**
     * Returns an integer in [start, end], both ends included. Because of rounding, the end values
     * are half as likely as inner ones: for 1 to 4, 1 and 4 each come up 1/6 of the time, 2 and 3
     * each 1/3.
     */
    public static int randBetween(int start, int end) {
        return start + (int) Math.round(Math.random() * (end - start));
    }

    /**
     * The cover cannot be deleted; after confirmation the page's render file is deleted, the page
     * removed, the count updated and the view rebound.
     */
    private void onDeletePage() {
        if (m_nSelPos == 0) {
            Toast.makeText(this, getResources().getString(R.string.tst_cannot_delete_cover), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        ad.setMessage(getResources().getString(R.string.notice_page_delete)).setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deleteCachFolderFile(arrPageList.get(m_nSelPos).getFilePath());
                arrPageList.remove(m_nSelPos);
                m_nPageCount = arrPageList.size();
                showPageView();
                setAdapter();
            }

        }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog a = ad.create();
        a.show();
    }
    
    /**
     * Opens the image editor for the touched slot, passing the filtered file when there is one,
     * plus the rotation and the edit type; the result comes back as REQUEST_EDIT_IMAGE.
     */
    public void gotoEditor(int nType) {
        if (m_nTouchedPagePos == -1 || m_nTouchedImgPos == -1) {
            return;
        }

        Intent _intent = new Intent(this, AlbumImageEditActivity.class);
        AlbumImageItem img = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos);
        if(img.isFilter()) {
            _intent.putExtra("data", img.getFilterPath());
        } else {
            _intent.putExtra("data", img.getPath());
        }
        _intent.putExtra("rotation", img.getRotation());
        _intent.putExtra("type", nType);
        startActivityForResult(_intent, REQUEST_EDIT_IMAGE);
    }

    /**
     * Opens the crop screen with the slot's size, so the crop keeps the slot's aspect ratio, and
     * with the current trim rectangle and rotation as the start state.
     */
    public void gotoCrop() {
        if (m_nTouchedImgPos == -1) {
            return;
        }
        Intent _intent;
        _intent = new Intent(this, AlbumImageCrop.class);
        AlbumImageItem item = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos);
        if (item.isFilter()) {
            _intent.putExtra("key_param1", item.getFilterPath());
        } else {
            _intent.putExtra("key_param1", item.getPath());
        }
        _intent.putExtra("key_param2", item.getWidth());
        _intent.putExtra("key_param3", item.getHeight());
        _intent.putExtra("left", item.getTrimX());
        _intent.putExtra("top", item.getTrimY());
        _intent.putExtra("width", item.getTrimWidth());
        _intent.putExtra("height", item.getTrimHeight());
        _intent.putExtra("rotation", item.getRotation());
        startActivityForResult(_intent, REQUEST_CROP_IMAGE);
    }

    /**
     * Maps a slot to its index in PrintContents.lstPrintFiles by adding the photo counts of the
     * pages before it to the slot index. Example: pages 1 and 2 hold 4 and 2 photos, so slot 1 of
     * page 3 maps to 7. The loop bound is the m_nTouchedPagePos field, which every call in this
     * class passes as pagePos.
     */
    private int getAlbumContentIndexBy(int pagePos, int itemPos) {
        int result = 0;
        // The cover reuses the first photos of the list, so only the pages after it are counted.
        for (int i = 1; i < m_nTouchedPagePos; i++) {
            result += arrPageList.get(i).getArrImage().size();
        }
        result += itemPos;
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, and each branch applies its result to the slot or page
        // recorded before the other screen opened.
        if (resultCode == RESULT_OK) {
            // A new photo replaces the slot's path, and the matching print entry gets the new
            // folder, thumbnail id and path; face detection then recomputes the crop and
            // re-renders.
            if (requestCode == REQUEST_SELECT_ONE_IMAGE) {
                String strImg = data.getStringExtra("key_dst_path");
                String strFolder = data.getStringExtra("key_folderid");
                long nThumbId = data.getLongExtra("key_thumbid", 0);
                arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setPath(strImg);
                PrintContents.PrintFile img = PrintContents.lstPrintFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));
                img.folderid = strFolder;
                img.m_lThumbnailId = nThumbId;
                img.m_strFullPath = strImg;
                new TaskFaceDetatingForOnePage(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute((Void[]) null);
            } else if (requestCode == REQUEST_EDIT_IMAGE) {
                int type = data.getIntExtra("type", 0);
                // The rotated image is a new file, already rotated, so it becomes both the path
                // and the filtered path, with trim and rotation cleared before detection and
                // re-render.
                if (type == AlbumImageEditActivity.TYPE_ROTATE) {
                    String strImage = data.getStringExtra("data");
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).deleteTrimInfo();
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setRotation(0);
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setFilterPath(strImage);
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setPath(strImage);
                    new TaskFaceDetatingForOnePage(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute((Void[]) null);
                } else if (type == AlbumImageEditActivity.TYPE_FILTER) {
                    String strImage = data.getStringExtra("data");
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setRotation(0);
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setFilterPath(strImage);
                    new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute((Void[]) null);
                }
            } else if (requestCode == REQUEST_CROP_IMAGE) {
                Rect cropRect = null;
                // The crop comes as four ints in the order Rect expects: left, top, right, bottom.
                // The page is re-rendered even if no array came back.
                int[] arrCrop = data.getIntArrayExtra("data");
                if (arrCrop != null) {
                    cropRect = new Rect(arrCrop[0], arrCrop[1], arrCrop[2], arrCrop[3]);
                }
                if (cropRect != null) {
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setCropRect(cropRect);
                }
                new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute((Void[])null);
            } else if (requestCode == REQUEST_SELECT_PAGE_IMAGE) {
                ArrayList<GallerySelectData> arr_select_image = (ArrayList<GallerySelectData>) data.getSerializableExtra("key_param_array");
                onAddPage(arr_select_image);
            } else if (requestCode == REQUEST_CHANGE_THEME) {
                m_nThemeIdx = data.getIntExtra("key_param1", 0);
                setAdapter();
            } else if (requestCode == REQUEST_PAGE_ARRANGE) {
                // The arranged list replaces the contents of the same arrPageList object, so the
                // tasks and adapter keep using the same reference.
                arrPageList.clear();
                arrPageList.addAll((ArrayList<AlbumPageItem>) data.getSerializableExtra("key_param_array"));
                setAdapter();
            }
        }
    }

    /**
     * Returns the index of the first page with an empty slot, or -1 when every slot holds a photo;
     * the save button uses it to jump to that page.
     */
    private int checkIsEmptyImage() {
        for (int i = 0; i < arrPageList.size(); i++) {
            AlbumPageItem page = arrPageList.get(i);
            for (int j = 0; j < page.getArrImage().size(); j++) {
                if (!page.getArrImage().get(j).haveImage()) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Hands the full page list and album settings to the count screen; key_param4 carries the page
     * drawing height.
     */
    private void goToUpload() {
        Intent _intent = new Intent(this, AlbumCountActivity.class);
        _intent.putExtra("key_tidx", m_nTidx);
        _intent.putExtra("key_param_array", arrPageList);
        _intent.putExtra("key_param1", m_nThemeIdx);
        _intent.putExtra("key_param2", m_strAlbumName);
        _intent.putExtra("key_param3", m_nAlbumId);
        _intent.putExtra("key_param4", m_nItemHeight);
        _intent.putExtra("key_size_id", m_nSizeId);
        _intent.putExtra("key_databse_id", mDatabaseId);
        startActivity(_intent);
    }

    /**
     * Finishes the activity on BROADCAST_PREVIEW_FINISH; intents without an action are ignored.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(BROADCAST_PREVIEW_FINISH)) {
                goBack();
            }
        }
    }

    /**
     * View references of one item_page layout, stored as the view tag so reused views are not
     * searched again.
     */
    class MainHolder {
        RelativeLayout reFrame;
        RelativeLayout rePageFrame;
        RelativeLayout reSelImage;
        ImageView ivImage;
        ImageView ivBgTheme;
        ImageView ivBg;
        ImageView ivEffect;
    }

    /**
     * Cover-flow adapter that binds each position to its rendered page file, the slot views and
     * the text stickers.
     */
    private class PageAdapter extends FancyCoverFlowAdapter {
        private LayoutInflater mInflater;
        private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
        private float m_fItemRate;
        private DisplayImageOptions options;

        /**
         * Configures the shared Universal Image Loader with memory and disk caching, a
         * weak-reference memory cache and a 100 MB disk cache; the page PNGs are loaded through
         * it.
         */
        public PageAdapter() {
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false)
                    .build();
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(100 * 1024 * 1024).build();
            imageLoader.init(config);
        }

        @Override
        public int getCount() {
            // One more than the page count, for the back cover at the end.
            return arrPageList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The trailing back-cover position returns the cover page item, since it has no entry
            // of its own.
            if (position == getCount() - 1) {
                return arrPageList.get(0);
            } else {
                return arrPageList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
            View v;
            MainHolder holder = null;
            if (convertView == null) {
                v = mInflater.inflate(R.layout.item_page, null);
                if (position == 0 || position == getCount() - 1) {
                    v.setLayoutParams(new FancyCoverFlow.LayoutParams(SCREEN_WIDTH, m_nItemViewHeight));
                } else {
                    v.setLayoutParams(new FancyCoverFlow.LayoutParams(SCREEN_WIDTH, m_nItemViewHeight));
                }
                holder = new MainHolder();
                holder.reFrame = (RelativeLayout) v.findViewById(R.id.reFrame);
                holder.rePageFrame = (RelativeLayout) v.findViewById(R.id.rePageFrame);
                holder.reSelImage = (RelativeLayout) v.findViewById(R.id.reSelImage);
                holder.ivImage = (ImageView) v.findViewById(R.id.ivImage);
                holder.ivBgTheme = (ImageView) v.findViewById(R.id.ivBgTheme);
                holder.ivBg = (ImageView) v.findViewById(R.id.ivBg);
                holder.ivEffect = (ImageView) v.findViewById(R.id.ivEffect);
                // mTextItemLayout always points at the text layer of the view bound last, which is
                // the layer resetAllStickerActive and getParentLayout work on.
                mTextItemLayout = (RelativeLayout) v.findViewById(R.id.reText);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
                if (position == 0 || position == getCount() - 1) {
                    params.width = m_nCoverItemViewWidth;
                } else {
                    params.width = m_nItemViewWidth;
                }
                params.height = m_nItemViewHeight;
                holder.reFrame.setLayoutParams(params);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (MainHolder) v.getTag();
                mTextItemLayout = (RelativeLayout) v.findViewById(R.id.reText);
            }
            // Slot views and sticker views are rebuilt on every bind, so a reused view never keeps
            // another page's slots.
            holder.reSelImage.removeAllViews();
            mTextItemLayout.removeAllViews();
            if (position == getCount() - 1) { // END PAGE
                holder.ivBg.setImageBitmap(null);
                holder.ivBg.setImageResource(R.drawable.bg_album_backcover_new);
                holder.ivEffect.setVisibility(View.GONE);
            } else {
                AlbumPageItem item = arrPageList.get(position);
                if (item != null) {
                    // Cover: cover borders as padding, cover rate for slot placement, and the
                    // rendered cover PNG when a file path is set.
                    if (position == 0) { // COVER PAGE
                        holder.rePageFrame.setPadding(m_nCoverBorderLeft, m_nCoverBorderTop, m_nCoverBorderRight, m_nCoverBorderBottom);
                        holder.ivBgTheme.setImageBitmap(null);
                        holder.ivBg.setImageResource(R.drawable.bg_album_cover_new);
                        m_fItemRate = m_fCoverRate;
                        SMLog.e("DEBUG",
                                String.format("item.getFilePath()1:%s", item.getFilePath()));
                        if (!item.getFilePath().equalsIgnoreCase("")) {
                            imageLoader.displayImage("file://" + item.getFilePath(), holder.ivImage, options);
                        }
                        holder.ivEffect.setVisibility(View.GONE);
                    } else { // PAGE
                        // Inner page: page borders as padding, and the theme image loaded at the
                        // drawing area size behind the rendered PNG.
                        holder.rePageFrame.setPadding(m_nBorderLeft, m_nBorderTop, m_nBorderRight, m_nBorderBottom);
                        holder.ivBg.setImageResource(R.drawable.bg_album_page_new);
                        MyImageLoader.loadImageWithPicasso(AlbumPreviewActivity.this, holder.ivBgTheme, "file://" + UtilsMe.getBookThemeImgLocalPath(m_nThemeIdx), R.drawable.no_image, R.drawable.no_image, true, m_nItemWidth, m_nItemHeight);
                        m_fItemRate = m_fRate;
                        SMLog.e("DEBUG",
                                String.format("item.getFilePath()2:%s", item.getFilePath()));
                        if (!item.getFilePath().equalsIgnoreCase("")) {
                            imageLoader.displayImage("file://" + item.getFilePath(), holder.ivImage, options);
                        }
                        holder.ivEffect.setVisibility(View.VISIBLE);
                    }
                    // Each slot view carries its page position, slot index and filled state as
                    // string tags; the item click parses them back to find the slot.
                    for (int i = 0; i < item.getArrImage().size(); i++) {
                        AlbumImageItem img_item = item.getArrImage().get(i);
                        ImageView ivItem = createImageView(img_item, m_fItemRate, position);
                        ivItem.setTag(R.string.key_param1, String.valueOf(position));
                        ivItem.setTag(R.string.key_param2, String.valueOf(i));
                        ivItem.setTag(R.string.key_param3, Boolean.toString(img_item.haveImage()));
                        ivItem.setOnTouchListener(onTouchEdit);
                        holder.reSelImage.addView(ivItem);
                    }
                    // On the cover the text layer is narrowed to the real content area with the
                    // real left and right margins; on pages it uses no margins.
                    if (item.haveText()) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextItemLayout.getLayoutParams();
                        if (position == 0) {
                            params.setMargins(m_nCoverBorderRealLeft, 0, m_nCoverBorderRealRight, 0);
                        } else {
                            params.setMargins(0, 0, 0, 0);
                        }
                        mTextItemLayout.setLayoutParams(params);
                        mTextItemLayout.removeAllViews();
                        for (int i = 0; i < item.getArrText().size(); i++) {
                            TextStickerInfo textInfo = item.getArrText().get(i);
                            // mViewId is reset to the list index on each bind, so the sticker
                            // callbacks can use their id directly as an index into getArrText().
                            textInfo.mViewId = i;
                            EditStickerTextImageView textView;
                            if (position == 0) {
                                textView = new EditStickerTextImageView(AlbumPreviewActivity.this, i, textInfo.text, 0, m_nCoverItemWidth, SCREEN_HEIGHT_TEXT);
                            } else {
                                textView = new EditStickerTextImageView(AlbumPreviewActivity.this, i, textInfo.text, 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
                            }
                            textView.setTextInfo(textInfo);
                            mTextItemLayout.addView(textView);
                            textView.setText(textInfo.text);
                            textView.setIsResponse(textInfo.isResponse);
                            textView.setActive(textInfo.isActivate);
                            textView.setIsEditing(textInfo.isEditing);
                            textView.moveToXY(textInfo.mFirstX, textInfo.mFirstY);
                            textView.scaleAndRotateByValue(textInfo.mScale, textInfo.mRotate);
                        }
                    }
                }
            }
            return v;
        }
    }

    /**
     * Renders pages [start, end) to PNG files in the background. The constructor copies that slice
     * into a new list, but the entries are the same page objects, and i stays the absolute page
     * index, so page 0 is rendered at cover size.
     */
    private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {
        private int m_nType;
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        private int m_nFirstId;
        private int m_nLastId;
        Bitmap bitmap;
        File file;

        ArrayList<AlbumPageItem> m_arrPages;

        public TaskSavePageToFile(int type, int start, int end) {
            m_nType = type;
            m_nFirstId = start;
            m_nLastId = end;
            m_arrPages = new ArrayList<AlbumPageItem>(arrPageList.subList(start, end));

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first-half task shows the wait dialog, and only it dismisses it, so the
            // dialog can close while the second half is still rendering.
            if (m_nType == TYPE_TASK_FIRST) {
                if (m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }
                m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("포토북 레이아웃 구성중입니다.\n잠시만 기다려 주세요…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = m_nFirstId; i < m_nLastId; i++) {
                    AlbumPageItem page = m_arrPages.get(i - m_nFirstId);
                    String pagePath = UtilsMe.getAlbumPagePath(m_nAlbumId, i);
                    // The page's old render file is deleted before the new one is written to
                    // pagePath.
                    if(Utils.isFileExist(page.getFilePath())) {
                        deleteCachFolderFile(page.getFilePath());
                    }
                    if (i == 0)
                        bitmap = getPageBitmap(page, m_nCoverItemWidth, m_nCoverItemHeight, m_fCoverRate, 1024);
                    else
                        bitmap = getPageBitmap(page, m_nItemWidth, m_nItemHeight, m_fRate, 1024);
                    if (bitmap != null) {
                        Utils.saveBitmap2File(bitmap, pagePath, Bitmap.CompressFormat.PNG);
                        bitmap.recycle();
                        bitmap = null;
                    }
                    // The path is set even if no bitmap was made; a failure on any page stops the
                    // loop and leaves later pages as they were.
                    page.setFilePath(pagePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
                return null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_nType == TYPE_TASK_FIRST) {
                if (m_dlgWait != null && m_dlgWait.isShowing()) {
                    m_dlgWait.dismiss();
                }
                m_dlgWait = null;
            }
            // On failure a toast is shown and the adapter is not rebound; on success the rebinding
            // shows the new files.
            if (m_bIsFailed) {
                Toast.makeText(AlbumPreviewActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                System.gc();
                return;
            }
            setAdapter();
        }
    }

    /**
     * Re-renders a single page after an edit; the type picks the wait message and, for ADD_PAGE,
     * whether the cover flow moves to the page when done.
     */
    private class TaskSaveOnePageToFile extends AsyncTask<Void, Void, Void> {
        int type;
        int pageNum;
        boolean m_bIsFailed = false;
        ProgressDialog m_dlgWait;
        Bitmap bitmap;
        File file;

        public TaskSaveOnePageToFile(int type, int page) {
            this.type = type;
            this.pageNum = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            if (type == TYPE_MAKEONEPAGE_NORMAL) {
                m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려 주세요…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            } else if(type == TYPE_MAKEONEPAGE_ADD_PAGE){
                m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("페이지 추가중입니다…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            } else {
                m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려 주세요…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The new file is written first, then the file at the page's previous path is
                // deleted if it exists, and the page is finally pointed at pagePath.
                String pagePath = UtilsMe.getAlbumPagePath(m_nAlbumId, pageNum);

                if (pageNum == 0)
                    bitmap = getPageBitmap(arrPageList.get(pageNum), m_nCoverItemWidth, m_nCoverItemHeight, m_fCoverRate, 1024);
                else
                    bitmap = getPageBitmap(arrPageList.get(pageNum), m_nItemWidth, m_nItemHeight, m_fRate, 1024);

                if (bitmap != null) {
                    Utils.saveBitmap2File(bitmap, pagePath, Bitmap.CompressFormat.PNG);
                    bitmap.recycle();
                    bitmap = null;
                }

                if(Utils.isFileExist(arrPageList.get(pageNum).getFilePath())) {
                    File file = new File(arrPageList.get(pageNum).getFilePath());
                    file.delete();
                }

                AlbumPageItem item = arrPageList.get(pageNum);
                item.setFilePath(pagePath);

            } catch (Exception e) {
                e.printStackTrace();
                SMLog.e("DEBUG", e);
                m_bIsFailed = true;
                return null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(AlbumPreviewActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                System.gc();
                return;
            }
            // For added pages the cover flow jumps to the new page before rebinding.
            if (type == TYPE_MAKEONEPAGE_ADD_PAGE) {
                movePage(pageNum);
            }
            setAdapter();
        }
    }

    /**
     * Finds faces in each page photo whose face state is 0 and stores their average midpoint in
     * original image pixels, so setRectToAllImageInPage can center the crop on them. The task
     * always ends by computing crops and starting TaskSaveOnePageToFile with the same type and
     * page.
     */
    private class TaskFaceDetatingForOnePage extends AsyncTask<Void, Void, Void>{
        private boolean m_bIsFailed = false;
        private ProgressDialog m_dlgWait;
        private int m_nPageNum;
        private FaceDetector myFaceDetect;
        private FaceDetector.Face [] myFace;
        /**
         * At most 5 faces are collected per photo.
         */
        private int numberOfFace = 5;
        private PointF faceMidPoint;
        private int numberOfFaceDetected;
        private int m_nBitmapW;
        private int m_nBitmapH;
        private int m_nType;
        public TaskFaceDetatingForOnePage(int type, int pageNum){
            m_nType = type;
            m_nPageNum = pageNum;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage(getResources().getString(R.string.msg_detecting_face));
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = 0; i < arrPageList.get(m_nPageNum).getArrImageSize(); i++) {
                    AlbumImageItem img_item = arrPageList.get(m_nPageNum).getArrImage().get(i);
                    if (img_item.isFaceDetect() != 0) {
                        continue;
                    }
                    // The original size is read from the unfiltered path for scaling the result
                    // back; detection runs on a copy decoded to RGB_565 with a 1024 limit, since
                    // FaceDetector only accepts RGB_565 bitmaps.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(img_item.getPath(), options);
                    int nSrcW = options.outWidth;
                    int nSrcH = options.outHeight;
                    Bitmap bitmap;
                    if (img_item.isFilter()) {
                        bitmap = Utils.getSafeDecodeBitmapWithRGB_565(img_item.getFilterPath(), 1024);
                    } else {
                        bitmap = Utils.getSafeDecodeBitmapWithRGB_565(img_item.getPath(), 1024);
                    }
                    m_nBitmapW = bitmap.getWidth();
                    m_nBitmapH = bitmap.getHeight();
                    // Scale back to original pixels. Example: a 4000 by 3000 photo decoded to 1024
                    // by 768 gives 3000 / 768 = 3.9, so a midpoint at (512, 384) is stored as
                    // (2000, 1500).
                    float fRateW = (float)nSrcH/(float)m_nBitmapH;
                    faceMidPoint = new PointF();
                    faceMidPoint.x = 0.0f;
                    faceMidPoint.y = 0.0f;
                    myFace = new FaceDetector.Face[numberOfFace];
                    myFaceDetect = new FaceDetector(m_nBitmapW, m_nBitmapH, numberOfFace);
                    numberOfFaceDetected = myFaceDetect.findFaces(bitmap, myFace);
                    if(bitmap!=null){
                        bitmap.recycle();
                    }
                    if(numberOfFaceDetected>0){
                        float fTempPosX = 0.0f;
                        float fTempPosY = 0.0f;
                        int nKeptFace = 0;
                        PointF pointF;
                        for (int j = 0; j < numberOfFaceDetected; j++) {
                            // skip faces too small relative to the image
                            if(myFace[j].eyesDistance()<m_nBitmapW/20){
                                continue;
                            }
                            pointF = new PointF();
                            myFace[j].getMidPoint(pointF);
                            fTempPosX += pointF.x;
                            fTempPosY += pointF.y;
                            nKeptFace++;
                        }
                        if (nKeptFace > 0) {
                            faceMidPoint.x = fTempPosX/nKeptFace;
                            faceMidPoint.y = fTempPosY/nKeptFace;
                        }
                    }
                    // A midpoint with x or y at 0, including when no face is kept, marks the photo
                    // as having no face, so it is not detected again.
                    if (faceMidPoint.x > 0 && faceMidPoint.y > 0) {
                        img_item.setFaceInfo((int) (faceMidPoint.x * fRateW), (int) (faceMidPoint.y * fRateW));
                    } else {
                        img_item.setFaceNoDetect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
                return null;
            } catch (OutOfMemoryError e) {
                m_bIsFailed = true;
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;
            // Crops and re-rendering run even when detection failed, so the page is still updated
            // with centered crops.
            setRectToAllImageInPage(m_nPageNum);
            new TaskSaveOnePageToFile(m_nType, m_nPageNum).execute((Void[]) null);
        }
    }

    /*
    Text Editor
     */
    private int m_nStickerActId = -1;
    private boolean isTempCache = false;
    private String tempUri = "";
    /**
     * The album's pages: index 0 is the cover, the rest are inner spreads; the adapter, tasks,
     * editors and save all read and change this one list.
     */
    private ArrayList<AlbumPageItem> arrPageList = new ArrayList<>();
    ArrayList<TemplateConfPageItem> arrConfCoverList = new ArrayList<>();
    ArrayList<TemplateConfPageItem> arrConfPageList = new ArrayList<>();

    @Override
    public void setCurrentStickerImage(EditStickerTextImageView view) {
        this.currentStickerImageView = view;
    }

    @Override
    public EditStickerTextImageView getCurrentStickerImage() {
        return this.currentStickerImageView;
    }

    /**
     * Sticker view last reported through setCurrentStickerImage; openTextFragment, changeSticker
     * and the cancel and back paths act on it.
     */
    public EditStickerTextImageView currentStickerImageView;

    @Override
    public void openTextFragment() {
        // Starts editing an existing sticker: opens the pad with a fresh sampleView, copies the
        // sticker's settings into it and the controls, and hides the original sticker until OK
        // (which applies and hides it) or cancel (which shows it again).
        resetAllStickerActive();
        showNewText();
        setCurrentStickerData();
        setPadTab(1);
        isNew = false;
        currentStickerImageView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void setCursorPosition(int cursorPos) {
        mEditText.setSelection(cursorPos);
    }

    /**
     * Deactivates stickers in two places: the sticker views in the current text layer and the
     * stored TextStickerInfo of the selected page, which are also made touch-responsive again.
     */
    @Override
    public void resetAllStickerActive() {
        for (int i = 0; i < mTextItemLayout.getChildCount(); i++) {
            View v = mTextItemLayout.getChildAt(i);
            if (v instanceof EditStickerTextImageView) {
                EditStickerTextImageView sticker = (EditStickerTextImageView) v;
                sticker.setActive(false);
            }
        }
        if (m_nSelPos < 0 || m_nSelPos >= arrPageList.size()) {
            return;
        }
        for(int i=0; i<arrPageList.get(m_nSelPos).getArrTextSize(); i++){
            TextStickerInfo textInfo = arrPageList.get(m_nSelPos).getArrText().get(i);
            textInfo.isActivate = false;
            textInfo.isResponse = true;
            textInfo.isEditing = false;
        }
    }

    @Override
    public void deleteSticker(int id) {
        // Removing shifts later stickers down by one; their ids are renumbered when the page is
        // bound again.
        if (id < 0 || id >= arrPageList.get(m_nSelPos).getArrTextSize()) {
            return;
        }
        arrPageList.get(m_nSelPos).getArrText().remove(id);
    }

    @Override
    public RelativeLayout getParentLayout() {
        return mTextItemLayout;
    }

    @Override
    public void setMovedTextInfo(int id, float firstX, float firstY) {
        // Positions, scales and rotations from sticker gestures are written back into the selected
        // page's TextStickerInfo; ids past the end are ignored.
        if(id>= arrPageList.get(m_nSelPos).getArrText().size()){
            return;
        }
        arrPageList.get(m_nSelPos).getArrText().get(id).mFirstX = firstX;
        arrPageList.get(m_nSelPos).getArrText().get(id).mFirstY = firstY;
    }

    @Override
    public void setRotatedScaleValueInfo(int id, float scale, float rotate) {
        if(id>=arrPageList.get(m_nSelPos).getArrText().size()){
            return;
        }
        arrPageList.get(m_nSelPos).getArrText().get(id).mScale = scale;
        arrPageList.get(m_nSelPos).getArrText().get(id).mRotate = rotate;
    }

    @Override
    public void setActivited(int id) {
        // Repeating the same id does nothing; otherwise the sticker's info is marked active and
        // all photo selections are cleared and rebound.
        if(id ==m_nStickerActId){
            return;
        }
        m_nStickerActId = id;
        resetAllStickerActive();
        ArrayList<TextStickerInfo> tempTexts = arrPageList.get(m_nSelPos).getArrText();
        if(id>=tempTexts.size()){
            return;
        }
        tempTexts.get(id).setActive();
        onAllImageUnSelect();
    }

    @Override
    public void showAlphaSeek(float alpha) {

    }

    int mTxtAreaWidth ;
    int mTxtAreaHeight ;

    /**
     * Height passed to every sticker view, set in initDisplaySize from the content height.
     */
    int SCREEN_HEIGHT_TEXT = 0;
    private TextWatcher mTextWatcher;
    /**
     * 0 until initDisplaySize sets it; showNewText only rebuilds sampleView when it is above 0.
     */
    int KEYBOARD_HEIGHT = 0;
    float m_nTextCenterX = 0.0F;
    float m_nTextCenterY = 0.0F;
    float m_nTextCoverCenterX = 0.0F;
    float m_nTextCoverCenterY = 0.0F;

    /**
     * Sets up the text pad. Example for the grid cell size: a 1080 px screen at density 3 minus
     * 142 dp (426 px) and five 15 dp gaps (225 px), divided by 3, gives 143 px.
     */
    private void initDisplaySize() {
        int themeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
                .getDisplayMetrics());
        GRIDITEM_SIZE = (int) ((Utils.getScreenWidth(AlbumPreviewActivity.this) - Utils.convertDipToPixels(
                AlbumPreviewActivity.this, 142.0F) - themeSize*5)/3.0F);

        // Touching the page background deactivates all stickers, and the touch is still passed on.
        findViewById(R.id.layoutBack).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetAllStickerActive();
                }
                return false;
            }
        });
        // Example: a content height of 1500 gives a 300 px tab area and a text area 1200 high; a
        // content height of 350 gives a tab area of 250 and a text area of 100.
        if(KEYBOARD_HEIGHT==0){
            int keyboardHeight = 300;
            int size = 100;
            if (SCREEN_HEIGHT_CONTENT-400 < 0) {
                keyboardHeight = SCREEN_HEIGHT_CONTENT - 100;
            } else {
                size = SCREEN_HEIGHT_CONTENT - 300;
            }
            KEYBOARD_HEIGHT = keyboardHeight;
            SCREEN_HEIGHT_TEXT = size;

            relayoutControls();
            mEditText.setAlpha(0);
            // The first sampleView is created at page width and receives typed text through
            // initController.
            sampleView = new EditStickerTextImageView(this, getTextIdInSelPage(), "", 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
            mMainText.addView(sampleView);
            sampleView.setIsResponse(false);
            sampleView.setActivated(false);
            sampleView.setIsEditing(true);
            sampleView.setText("");
            initController();
            sampleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPadTab(1);
                }
            });
        }
        // Repeats the same setup on a later layout pass only while KEYBOARD_HEIGHT is still 0, and
        // skips it when the computed height is under a quarter of the display height.
        mLayoutKeypad.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (KEYBOARD_HEIGHT == 0) {
                    int keyboardHeight = 300;
                    int size = 100;
                    if (SCREEN_HEIGHT_CONTENT-400 < 0) {
                        keyboardHeight = SCREEN_HEIGHT_CONTENT - 100;
                    } else {
                        size = SCREEN_HEIGHT_CONTENT - 300;
                    }
                    if(keyboardHeight < getResources().getDisplayMetrics().heightPixels/4){
                        return;
                    }
                    KEYBOARD_HEIGHT = keyboardHeight;
                    SCREEN_HEIGHT_TEXT = size;

                    relayoutControls();
                    mEditText.setAlpha(0);
                    sampleView = new EditStickerTextImageView(AlbumPreviewActivity.this, getTextIdInSelPage(), "", 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
                    mMainText.addView(sampleView);
                    sampleView.setIsResponse(false);
                    sampleView.setActivated(false);
                    sampleView.setIsEditing(true);
                    sampleView.setText("");
                    initController();
                    sampleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPadTab(1);
                        }
                    });
                }
            }
        });

        // Text background colors
        TextBackAdapter mTextBackAdapter = new TextBackAdapter(AlbumPreviewActivity.this,GRIDITEM_SIZE);
        mGridBackColors.setAdapter(mTextBackAdapter);
        mGridBackColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's position is passed to the sticker as its background index.
                sampleView.setTextBackground(position);
            }
        });


        // Font list
        mAdapterFont = new TextFontAdapter(AlbumPreviewActivity.this, mListFontData);
        mListFonts.setAdapter(mAdapterFont);
        mListFonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one font is marked selected, and its list position becomes the sticker's
                // font index, which setCurrentStickerData later matches against
                // textInfo.fontIndex.
                for (int i = 0; i < mListFontData.size(); i++) {
                    mListFontData.get(i).isSelect = false;
                }
                mListFontData.get(position).isSelect = true;
                TextFontInfo fontInfo = mListFontData.get(position);
                mAdapterFont.notifyDataSetChanged();
                sampleView.setFont(position,fontInfo.type,fontInfo.path);
            }
        });

        {
            // Entry 0 is the default font with type 0; entries from WorkSpace.fontNames start at
            // its index 1 and have type 1, so list positions line up with those indexes.
            TextFontInfo mtext = new TextFontInfo();
            mtext.name = "Default";
            mtext.path = "";
            mtext.isSelect = true;
            mtext.type = 0;
            mListFontData.add(mtext);
        }
        for (int i = 1; i < WorkSpace.fontNames.length; i++) {
            TextFontInfo mText = new TextFontInfo();
            mText.name = "";
            mText.path = WorkSpace.fontNames[i];
            mText.isSelect = false;
            mText.type = 1;
            mListFontData.add(mText);
        }
        mAdapterFont.notifyDataSetChanged();
    }

    /**
     * The tab content area takes KEYBOARD_HEIGHT as its height, and the edit text is centered.
     */
    private void relayoutControls(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutTabContent.getLayoutParams();
        params.height = KEYBOARD_HEIGHT;
        mLayoutTabContent.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams)mEditText.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mEditText.setLayoutParams(params);
    }

    List<TextFontInfo> mListFontData = new ArrayList<TextFontInfo>();

    /**
     * Called for each new sampleView; the previous watcher is removed first so typing updates only
     * the current sampleView once.
     */
    private void initController() {
        if (mTextWatcher != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sampleView != null) {
                    sampleView.setText(String.valueOf(s.toString()));
                    sampleView.setCursorPos(mEditText.getSelectionEnd());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        };
        mEditText.addTextChangedListener(mTextWatcher);
        // Color bars index WorkSpace.selColors, so their maximum is length minus 1 to keep every
        // progress a valid index.
        mSeekTextColor.setMax(WorkSpace.selColors.length - 1);
        mSeekTextColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (sampleView != null) sampleView.setTextColor(WorkSpace.selColors[progress]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSeekTextShadowColor.setMax(WorkSpace.selColors.length - 1);
        mSeekTextShadowColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (sampleView != null) sampleView.setShadowColor(WorkSpace.selColors[progress]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSeekTextShadowSize.setProgress(mSeekTextShadowSize.getMax()/2);
        mSeekTextShadowSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shadow size is 1 - 2 * progress / max: progress 0 gives 1, the middle gives 0,
                // the maximum gives -1; the slider starts in the middle.
                if (sampleView != null)
                    sampleView.setShadowSize(-1*(progress/(float)mSeekTextShadowSize.getMax()*2-1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mSeekTextAlpha.setProgress(mSeekTextAlpha.getMax());
        mSeekTextAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Text and background alpha are progress over max, from 0 to 1; both bars start at
                // maximum.
                if (sampleView != null) sampleView.setTextAlpha(progress / (float) mSeekTextAlpha.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSeekTextBackAlpha.setProgress(mSeekTextBackAlpha.getMax());
        mSeekTextBackAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (sampleView != null) sampleView.setBackAlpha(progress / (float) mSeekTextBackAlpha.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekTextBorderColor.setMax(WorkSpace.selColors.length - 1);
        mSeekTextBorderColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (sampleView != null) sampleView.setBorderColor(WorkSpace.selColors[progress]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mImgTextBorder.setOnClickListener(this);
        mImgTextBold.setOnClickListener(this);
        mImgTextItalic.setOnClickListener(this);
        mImgTextAlignLeft.setOnClickListener(this);
        mImgTextAlignCenter.setOnClickListener(this);
        mImgTextAlignRight.setOnClickListener(this);

        // Toggles reset to off with center alignment selected, matching align value 0.
        mImgTextBorder.setSelected(false);
        mImgTextBold.setSelected(false);
        mImgTextItalic.setSelected(false);
        mImgTextAlignLeft.setSelected(false);
        mImgTextAlignCenter.setSelected(true);
        mImgTextAlignRight.setSelected(false);
    }

    /**
     * Hides the text pad and the soft keyboard without changing any sticker.
     */
    private void showStickerMain() {
        mLayoutKeypad.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * The sampleView's settings become a new sticker on the selected page, already active; the
     * sampleView is removed and cleared, so showNewText creates a new one next time.
     */
    private void addSticker() {
        if (sampleView != null) {
            resetAllStickerActive();
            TextStickerInfo textInfo= sampleView.getTextInfo();
            textInfo.isActivate = true;
            textInfo.isResponse = true;
            textInfo.isEditing = false;
            arrPageList.get(m_nSelPos).addText(textInfo);
            setAdapter();
            mMainText.removeView(sampleView);
            sampleView = null;
        }
    }

    /**
     * Same as addSticker but passes the info to the page's changeText.
     */
    private void changeSticker() {
        currentStickerImageView.setIsEditing(false);
        if (sampleView != null) {
            resetAllStickerActive();
            TextStickerInfo textInfo = sampleView.getTextInfo();
            textInfo.isActivate = true;
            textInfo.isResponse = true;
            textInfo.isEditing = false;
            arrPageList.get(m_nSelPos).changeText(textInfo);
            setAdapter();
            mMainText.removeView(sampleView);
            sampleView = null;
        }
    }

    /**
     * Loads the edited sticker into the sampleView and the controls; setProgress calls the bar
     * listeners, which also apply those values to the sampleView.
     */
    private void setCurrentStickerData() {
        TextStickerInfo textInfo = currentStickerImageView.getTextInfo();
        sampleView.setTextInfo(textInfo);
        sampleView.setText(textInfo.text);
        mEditText.setText(textInfo.text);
        for (int i = 0; i < mListFontData.size(); i++) {
            if (textInfo.fontIndex == i) {
                mListFontData.get(i).isSelect = true;
            } else {
                mListFontData.get(i).isSelect = false;
            }
        }
        mAdapterFont.notifyDataSetChanged();
        mSeekTextShadowSize.setProgress((int)((-1.0f*textInfo.shadowSize+1)*mSeekTextShadowSize.getMax()/2.0f));
        mImgTextBold.setSelected(textInfo.isBold);
        mImgTextBorder.setSelected(textInfo.isBorder);
        mImgTextItalic.setSelected(textInfo.isItalic);
        mImgTextAlignLeft.setSelected(false);
        mImgTextAlignCenter.setSelected(false);
        mImgTextAlignRight.setSelected(false);
        // Alignment codes: 1 is left, 0 center, 2 right, the same values onClick passes to
        // setAlign.
        if (textInfo.align == 1) {
            mImgTextAlignLeft.setSelected(true);
        } else if (textInfo.align == 0) {
            mImgTextAlignCenter.setSelected(true);
        } else if (textInfo.align == 2) {
            mImgTextAlignRight.setSelected(true);
        }
        mSeekTextAlpha.setProgress((int) (textInfo.alpha * mSeekTextAlpha.getMax()));
        mSeekTextBackAlpha.setProgress((int)(textInfo.backAlpha * mSeekTextBackAlpha.getMax()));
    }

    int prevPos=0;
    /**
     * Shows one of five pad tabs; only tab 1 shows the keyboard. The font and background grids are
     * hidden unless their tab is chosen, and are shown 200 ms later through mShowHandler only when
     * the tab changes, so choosing the tab that is already open does not show them again.
     */
    private void setPadTab(int tag) {
        findViewById(R.id.imgTextPadTab1).setSelected(false);
        findViewById(R.id.imgTextPadTab2).setSelected(false);
        findViewById(R.id.imgTextPadTab3).setSelected(false);
        findViewById(R.id.imgTextPadTab4).setSelected(false);
        findViewById(R.id.imgTextPadTab5).setSelected(false);

        findViewById(R.id.layoutTab1).setVisibility(View.GONE);
        findViewById(R.id.layoutTab2).setVisibility(View.GONE);
        findViewById(R.id.layoutTab3).setVisibility(View.GONE);
        findViewById(R.id.layoutTab4).setVisibility(View.GONE);
        findViewById(R.id.layoutTab5).setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (tag == 1) {
            mEditText.requestFocus();
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        if (tag != 2) {
            mListFonts.setVisibility(View.INVISIBLE);
        }
        if (tag != 5) {
            mGridBackColors.setVisibility(View.INVISIBLE);
        }
        if (tag == 1) {
            findViewById(R.id.imgTextPadTab1).setSelected(true);
            findViewById(R.id.layoutTab1).setVisibility(View.VISIBLE);
        } else if (tag == 2) {
            findViewById(R.id.imgTextPadTab2).setSelected(true);
            findViewById(R.id.layoutTab2).setVisibility(View.VISIBLE);
        } else if (tag == 3) {
            findViewById(R.id.imgTextPadTab3).setSelected(true);
            findViewById(R.id.layoutTab3).setVisibility(View.VISIBLE);
        } else if (tag == 4) {
            findViewById(R.id.imgTextPadTab4).setSelected(true);
            findViewById(R.id.layoutTab4).setVisibility(View.VISIBLE);
        } else if (tag == 5) {
            findViewById(R.id.imgTextPadTab5).setSelected(true);
            findViewById(R.id.layoutTab5).setVisibility(View.VISIBLE);
        }

        if(prevPos!= tag){
            if(tag==2){
                mShowHandler.sendEmptyMessageDelayed(1, 200);
            } else if(tag==5){
                mShowHandler.sendEmptyMessageDelayed(2, 200);
            }
        }
        prevPos = tag;
    }

    /**
     * Message 1 shows the font grid, 2 the background grid, and 3 refreshes the font list.
     */
    Handler mShowHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                mListFonts.setVisibility(View.VISIBLE);
            }else if(msg.what ==2 ){
                mGridBackColors.setVisibility(View.VISIBLE);
            }else if(msg.what ==3){
                if(mAdapterFont!=null){
                    mAdapterFont.notifyDataSetChanged();
                }
            }
        }
    };

    EditStickerTextImageView sampleView;

    /**
     * Opens the text pad with an empty edit text, and once KEYBOARD_HEIGHT is known replaces
     * mMainText's second child with a new sampleView sized for the cover or a page; the font
     * choice goes back to the default entry.
     */
    private void showNewText() {
        mLayoutKeypad.setVisibility(View.VISIBLE);
        mEditText.setText("");
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);

        if(KEYBOARD_HEIGHT>0){
            if (mMainText.getChildCount() > 1) {
                mMainText.removeViewAt(1);
            }
            if (m_nSelPos == 0)
                sampleView = new EditStickerTextImageView(AlbumPreviewActivity.this, getTextIdInSelPage(), "", 0, m_nCoverItemWidth, SCREEN_HEIGHT_TEXT);
            else
                sampleView = new EditStickerTextImageView(AlbumPreviewActivity.this, getTextIdInSelPage(), "", 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
            mMainText.addView(sampleView);
            sampleView.setIsResponse(false);
            sampleView.setActivated(false);
            sampleView.setIsEditing(true);
            sampleView.setText("");
            initController();
            sampleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPadTab(1);
                }
            });
        }
        for (int i = 0; i < mListFontData.size(); i++) {
            mListFontData.get(i).isSelect = false;
        }
        mListFontData.get(0).isSelect = true;
    }

    /**
     * Returns the number of pages, or 0 for an empty list; new sampleViews take this as their id.
     */
    private int getTextIdInSelPage(){
        if(arrPageList==null||arrPageList.size()==0){
            return 0;
        }
        return arrPageList.size();
    }

    /**
     * Deletes the file only when it exists.
     */
    private void deleteCachFolderFile(String path) {
        if (Utils.isFileExist(path)) {
            path.contains(GlobalConst.ALBUM_FLIP);
            new File(path).delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // local broadcast receiver 해제
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        System.gc();
    }

    /**
     * With the text pad open, back closes it and shows the sticker hidden for editing again;
     * otherwise it asks before finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.layout_txt_pad).getVisibility() == View.VISIBLE) {
            showStickerMain();
            if(!isNew)currentStickerImageView.setVisibility(View.VISIBLE);
        } else {
            AlertDialog.Builder ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            ad.setMessage("포토북 만들기를 취소 하시겠습니까 ?").setCancelable(false)
                    .setPositiveButton("네", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            goBack();
                        }
                    }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog a = ad.create();
            a.show();
            return;
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Every button except the menu button closes the menu popup first.
        if (v.getId() != R.id.ivMenu) {
            hideMenuPopup();
        }
        switch (v.getId()) {
            case R.id.btnTopLeft: { // PAGE ARRANGE
                Intent _intent = new Intent(this, AlbumArrangeActivity.class);
                _intent.putExtra("key_param_array", arrPageList);
                _intent.putExtra("key_param1", m_nThemeIdx);
                _intent.putExtra("key_param2", m_nAlbumId);
                startActivityForResult(_intent, REQUEST_PAGE_ARRANGE);
            }
            break;
            case R.id.btnTopRight: { // 저장
                // Saving stops at the first page with an empty slot; the max check counts spreads.
                // Example: a limit of 40 pages allows 20 spreads, so a list of 22 entries (cover
                // plus 21) is refused.
                int resource_pos = checkIsEmptyImage();
                if (resource_pos >= 0) {
                    Toast.makeText(AlbumPreviewActivity.this, getResources().getString(R.string.notice_photobook_have_empty_page), Toast.LENGTH_SHORT).show();
                    movePage(resource_pos);
                } else {
                    int useAbleMaxPage = globalStat.getBookMaxPage();
                    if(useAbleMaxPage/2<arrPageList.size()-1){
                        Toast.makeText(this,String.valueOf(globalStat.getBookMaxPage())+"개 페이지 이상 추가하실수 없습니다.",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    new TaskSaveBook(TaskSaveBook.NEXT_SAVE).execute();
                }
            }
            break;
            case R.id.ivLeftArrow: {
                movePage(m_nSelPos - 1);
            }
            break;
            case R.id.ivRightArrow: {
                movePage(m_nSelPos + 1);
            }
            break;
            case R.id.ivMenu: {
                showMenuPopup();
            }
            break;
            case R.id.ivText: {
                /***Text******/
                isNew = true;
                showNewText();
                setPadTab(1);
            }
            break;
            case R.id.ivUndo: {
                movePage(0);
            }
            break;
            case R.id.ivPreview: {
                movePage(m_nSelPos - 1);
            }
            break;
            case R.id.ivNext: {
                movePage(m_nSelPos + 1);
            }
            break;
            case R.id.tvChange: {
                if (m_nSelPos == 0) {
                    onChangeLayoutCover();
                } else {
                    onChangeLayout();
                }
            }
            break;
            case R.id.tvChangeTheme: { // 테마변경
                Intent _intent = new Intent(this, AlbumThemeActivity.class);
                _intent.putExtra("key_param_array", arrPageList);
                _intent.putExtra("key_param1", m_nThemeIdx);
                _intent.putExtra("key_param2", m_nAlbumId);
                _intent.putExtra("key_next_mode", AlbumThemeActivity.NEXT_MODE_CHANGE_THEME);
                startActivityForResult(_intent, REQUEST_CHANGE_THEME);
            }
            break;
            case R.id.tvDeletePage: {
                // On the back cover there is no page to delete; the minimum counts spreads.
                // Example: a basic count of 20 allows no delete with 11 entries, because the 10
                // inner spreads are not above 20 / 2.
                if (m_nSelPos >= m_nPageCount) {
                    return;
                }
                int useAbleMinPage = globalStat.getBookBasicPage();
                if(useAbleMinPage/2>=arrPageList.size()-1){
                    Toast.makeText(this,String.valueOf(globalStat.getBookBasicPage())+"개 페이지 이하 삭제하실수 없습니다.",Toast.LENGTH_SHORT).show();
                    return;
                }
                onDeletePage();
            }
            break;
            case R.id.tvAddPage: {
                if (m_nSelPos >= m_nPageCount) {
                    return;
                }
                // Photos on inner pages are counted against a limit of 100, and the gallery is
                // allowed to pick only the remaining 100 minus that count.
                int imgcount =0;
                for(int i=1;i<arrPageList.size();i++){
                    imgcount+=arrPageList.get(i).getArrImageSize();
                }
                if (imgcount >= 100) {
                    Toast.makeText(AlbumPreviewActivity.this, "사진선택이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                int useAbleMaxPage = globalStat.getBookMaxPage();
                // Uses <=, so adding is refused once the spread count has reached the limit, while
                // the save check above only refuses when it is over.
                if(useAbleMaxPage/2<=arrPageList.size()-1){
                    Toast.makeText(this,String.valueOf(globalStat.getBookMaxPage())+"개 페이지 이상 추가하실수 없습니다.",Toast.LENGTH_SHORT).show();
                    return;
                }
                
                Intent _intent = new Intent(AlbumPreviewActivity.this, FolderGalleryWithUboxActivity.class);
                _intent.putExtra("key_from_where", GlobalConst.WHERE_FLIP_BOOK_ADD_PAGE);
                _intent.putExtra("key_count", (100 - imgcount));
                _intent.putExtra("limit_type", 3);
                startActivityForResult(_intent, REQUEST_SELECT_PAGE_IMAGE);
            }
            break;
            case R.id.ivGallery: // 갤러리
                onSelectOneImageFromGallery();
                break;
            case R.id.ivTrimming:
                gotoCrop();
                break;
            case R.id.ivFilter:
                gotoEditor(AlbumImageEditActivity.TYPE_FILTER);
                break;
            case R.id.ivRotate:
                gotoEditor(AlbumImageEditActivity.TYPE_ROTATE);
                break;
            case R.id.ivDelete:
                onImageDeleteAndChangeLayout();
                break;
            case R.id.ivMove: {
                // Records the touched slot as the move source and selects it; the next slot tap
                // goes to the move branch of the item click.
                m_bMove = true;
                m_nTouchedMoveImgPos = m_nTouchedImgPos;
                if (m_nTouchedMoveImgPos == -1 || m_nTouchedPagePos == -1) {
                    return;
                }
                Toast.makeText(AlbumPreviewActivity.this, getResources().getString(R.string.tst_select_image_move),Toast.LENGTH_SHORT).show();
                onImageSelect();
            }
            break;
            //Text **************************
            case R.id.imgTextOk: {
                // OK closes the pad, then either adds the sampleView as a new sticker or applies
                // it to the edited one, which stays hidden because the rebound page shows the
                // changed copy.
                showStickerMain();
                if(isNew){
                    addSticker();
                }else{
                    changeSticker();
                    currentStickerImageView.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.imgTextCancel: {
                showStickerMain();
                if(!isNew)currentStickerImageView.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.imgTextPadTab1:
                setPadTab(1);
                break;
            case R.id.imgTextPadTab2:
                setPadTab(2);
                break;
            case R.id.imgTextPadTab3:
                setPadTab(3);
                break;
            case R.id.imgTextPadTab4:
                setPadTab(4);
                break;
            case R.id.imgTextPadTab5:
                setPadTab(5);
                break;
            case R.id.imgFontUpdate:
                break;
            // Border, bold and italic buttons toggle their own selected state and apply the same
            // value to the sampleView.
            case R.id.imgFontBorder:
                if (v.isSelected()) {
                    v.setSelected(false);
                    sampleView.setBorderAvailable(false);
                } else {
                    v.setSelected(true);
                    sampleView.setBorderAvailable(true);
                }
                break;
            case R.id.imgFontBold:
                if (v.isSelected()) {
                    v.setSelected(false);
                    sampleView.setBold(false);
                } else {
                    v.setSelected(true);
                    sampleView.setBold(true);
                }
                break;
            case R.id.imgFontItalic:
                if (v.isSelected()) {
                    v.setSelected(false);
                    sampleView.setItalic(false);
                } else {
                    v.setSelected(true);
                    sampleView.setItalic(true);
                }
                break;
            case R.id.imgAlignLeft:
                sampleView.setAlign(1);
                mImgTextAlignLeft.setSelected(true);
                mImgTextAlignCenter.setSelected(false);
                mImgTextAlignRight.setSelected(false);
                break;
            case R.id.imgAlignCenter:
                sampleView.setAlign(0);
                mImgTextAlignLeft.setSelected(false);
                mImgTextAlignCenter.setSelected(true);
                mImgTextAlignRight.setSelected(false);
                break;
            case R.id.imgAlignRight:
                sampleView.setAlign(2);
                mImgTextAlignLeft.setSelected(false);
                mImgTextAlignCenter.setSelected(false);
                mImgTextAlignRight.setSelected(true);
                break;
        }
    }

    /**
     * vTouched is the slot view from the latest accepted touch-down; vTouchedMove is the slot view
     * of the tap before it, kept for the move animation.
     */
    private View vTouched;
    private View vTouchedMove;
    // remembers the touched image view; touches closer than 100 ms to the previous one are ignored
    View.OnTouchListener onTouchEdit = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Example: a touch 60 ms after the stored first time is ignored and vTouched keeps
                // the older view; a touch 300 ms after is accepted and its time becomes the new
                // first time.
                if (m_nFirstTime == 0 && m_nSecondTime == 0) {
                    m_nFirstTime = (int) System.currentTimeMillis();
                } else {
                    m_nSecondTime = (int) System.currentTimeMillis();
                }
                if ((m_nFirstTime != 0) && (m_nSecondTime != 0)) {
                    if ((m_nSecondTime - m_nFirstTime) < 100)
                        return false;
                    else {
                        m_nFirstTime = m_nSecondTime;
                        m_nSecondTime = 0;
                    }
                }
                vTouched = v;
                m_nStickerActId = -1;
            }
            // Always returns false so the cover flow still receives the event and fires its item
            // click.
            return false;
        }
    };

    int m_nFirstTime = 0;
    int m_nSecondTime = 0;

    /**
     * Saves the album in the background and then, depending on the mode, offers the save choices
     * or goes straight to upload.
     */
    private class TaskSaveBook extends AsyncTask<Void, Void, Void>{
        public static final int NEXT_SAVE = 0;
        public static final int NEXT_UPLOAD = 1;
        int nextMode = 0;
        boolean m_bIsFailed = false;
        ProgressDialog m_dlgWait;
        public TaskSaveBook(int mode){
            nextMode = mode;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n 잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The cover is saved as a separate image named by album id, rendered at full frame
                // size with its background.
                String path = String.format("%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN, String.valueOf(m_nAlbumId));
                if (Utils.isFileExist(path)) {
                    File file = new File(path);
                    file.delete();
                }
                Bitmap bitmap = getCoverBitmapWithBG(arrPageList.get(0), m_nCoverItemViewWidth, m_nCoverItemViewHeight, m_fCoverRate, 1024);
                if (bitmap != null) {
                    Utils.saveBitmap2File(bitmap, path, Bitmap.CompressFormat.PNG);
                    bitmap.recycle();
                    bitmap = null;
                }
                // The album is stored as JSON with one object per page, holding its layout ids,
                // render file, text sticker settings and every slot's path, face, trim and
                // rotation.
                JSONObject albumObj = new JSONObject();
                albumObj.put("albumName", m_strAlbumName);
                albumObj.put("albumId", m_nAlbumId);
                albumObj.put("themeIdx", m_nThemeIdx);

                JSONArray BookArray = new JSONArray();
                JSONObject pageObj;
                for (int i = 0; i < arrPageList.size(); i++) {
                    AlbumPageItem item = arrPageList.get(i);
                    pageObj = new JSONObject();
                    pageObj.put("pageKindId", item.getPageKindId());
                    pageObj.put("templateId", item.getTemplateId());
                    pageObj.put("strFilePath", item.getFilePath());
                    pageObj.put("haveText", item.haveText());
                    ArrayList<TextStickerInfo> texts = arrPageList.get(i).getArrText();
                    JSONArray textArray = new JSONArray();
                    for(int j = 0; j< texts.size(); j++){
                        TextStickerInfo textInfo = texts.get(j);
                        JSONObject textObj = new JSONObject();
                        textObj.put("text",textInfo.text);
                        textObj.put("fontIndex",textInfo.fontIndex);
                        textObj.put("fontType",textInfo.fontType);
                        textObj.put("fontName", textInfo.fontName);
                        textObj.put("fontColor", textInfo.fontColor);
                        textObj.put("borderColor",textInfo.borderColor);
                        textObj.put("shadowColor",textInfo.shadowColor);
                        textObj.put("shadowSize", textInfo.shadowSize);
                        textObj.put("isBorder",textInfo.isBorder);
                        textObj.put("isBold",textInfo.isBold);
                        textObj.put("isItalic",textInfo.isItalic);
                        textObj.put("align",textInfo.align);
                        textObj.put("alpha",textInfo.alpha);
                        textObj.put("backPos",textInfo.backPos);
                        textObj.put("backAlpha",textInfo.backAlpha);
                        textObj.put("rule",textInfo.rule);
                        textObj.put("mViewId",textInfo.mViewId);
                        textObj.put("myWidth",textInfo.myWidth);
                        textObj.put("myHeight",textInfo.myHeight);
                        textObj.put("mFirstX",textInfo.mFirstX);
                        textObj.put("mFirstY",textInfo.mFirstY);
                        textObj.put("mScale",textInfo.mScale);
                        textObj.put("rule",textInfo.rule);
                        textObj.put("mRotate",textInfo.mRotate);

                        textArray.put(textObj);
                    }
                    pageObj.put("pageTextArray", textArray);
                    JSONArray imgArray = new JSONArray();
                    for (int j = 0; j < item.getArrImageSize(); j++) {
                        AlbumImageItem img_item = item.getArrImage().get(j);
                        final JSONObject imgObj = new JSONObject();
                        imgObj.put("id", img_item.getId());
                        imgObj.put("x", img_item.getX());
                        imgObj.put("y", img_item.getY());
                        imgObj.put("width", img_item.getWidth());
                        imgObj.put("height", img_item.getHeight());
                        imgObj.put("m_strLocalPath", img_item.getPath());
                        imgObj.put("haveImage", img_item.haveImage());
                        imgObj.put("border", img_item.isBorder());
                        imgObj.put("isFilter", img_item.isFilter());
                        imgObj.put("m_strFilterPath", img_item.getFilterPath());
                        imgObj.put("faceX", img_item.getFaceX());
                        imgObj.put("faceY", img_item.getFaceY());
                        imgObj.put("faceType", img_item.isFaceDetect());
                        imgObj.put("trimX", img_item.getTrimX());
                        imgObj.put("trimY", img_item.getTrimY());
                        imgObj.put("trimWidth", img_item.getTrimWidth());
                        imgObj.put("trimHeight", img_item.getTrimHeight());
                        imgObj.put("isTrimming", img_item.isTrimming());
                        imgObj.put("rotation", img_item.getRotation());
                        imgArray.put(imgObj);
                    }
                    pageObj.put("arrImg", imgArray);

                    BookArray.put(pageObj);
                }
                albumObj.put("arrBook", BookArray);
                // The preference value is an object holding an "Albums" array. An album with the
                // same id only gets its page array replaced; a new album is appended; when the
                // array is missing it is created with this album.
                SharedPreferences shared = getSharedPreferences("imory", Context.MODE_PRIVATE);
                JSONObject saveboxObj = new JSONObject(shared.getString("Albums", "{}"));
                if (!saveboxObj.isNull("Albums")) {
                    JSONArray albums = saveboxObj.getJSONArray("Albums");
                    JSONObject cacheAlbum = null;
                    boolean isExist = false;
                    for(int i=0;i<albums.length();i++){
                        cacheAlbum = albums.getJSONObject(i);
                        if (!cacheAlbum.isNull("albumId") && cacheAlbum.getLong("albumId") == m_nAlbumId) {
                            isExist = true;
                            break;
                        }
                    }
                    if(isExist){

                        cacheAlbum.put("arrBook", BookArray);
                    }
                    else{
                        albums.put(albumObj);
                    }
                } else {
                    JSONArray albums = new JSONArray();
                    albums.put(albumObj);
                    saveboxObj.put("Albums", albums);
                }
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("Albums", saveboxObj.toString());
                editor.commit();

                // The save counts as failed when the database write fails, even though the
                // preferences were already committed.
                m_bIsFailed = !saveDatabase();
            } catch (Exception e) {
                SMLog.e("DEBUG", e);
                m_bIsFailed = true;
            } catch (OutOfMemoryError e){
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // In upload mode the text images are made first, on the UI thread, and a failure there
            // stops before the save result is checked.
            if(nextMode==NEXT_UPLOAD) {
                boolean bResult = convertTextToImage();
                if (!bResult) {
                    if (m_dlgWait != null) {
                        m_dlgWait.dismiss();
                    }
                    m_dlgWait = null;
                    Toast.makeText(AlbumPreviewActivity.this, "텍스트 저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(AlbumPreviewActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                System.gc();
                return;
            }
            
            if (nextMode == NEXT_SAVE) {
                showSaveboxDialogChoice();
            } else if (nextMode == NEXT_UPLOAD) {
                goToUpload();
            }
        }
        
        /**
         * Inserts a main row of type 13 and a photobook row on the first save, storing the new
         * main id in mDatabaseId; later saves update the photobook row found from that id. Any -1
         * result or serialization error returns false.
         */
        private boolean saveDatabase() {
            DatabaseHelper mHelper = new DatabaseHelper(AlbumPreviewActivity.this, "fdiplus_database", null,
                    3);
            SQLiteDatabase sqlDB = mHelper.getWritableDatabase();

            Date date = new Date(System.currentTimeMillis());
            // The date is formatted as year, month and day separated by dots and spaces.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd");

            String strDate = sdf.format(date);
            if (mDatabaseId == -1) {
                PremiumPhotobook photobook = new PremiumPhotobook();
                photobook.mainId = mHelper.insertMain(sqlDB, 13, m_strAlbumName, strDate);
                if (photobook.mainId == -1)
                    return false;
                photobook.albumId = m_nAlbumId;
                photobook.themeIdx = m_nThemeIdx;
                photobook.tidx = m_nTidx;
                photobook.albumName = m_strAlbumName;
                photobook.sizeId = m_nSizeId;
                photobook.fromType = m_nFromType;
                try {
                    photobook.pageList = getBlob();
                } catch (IOException e) {
                    SMLog.e("DEBUG", e);
                    return false;
                }
                if (mHelper.insertPremiumPhotobook(sqlDB, photobook) == -1)
                    return false;
                mDatabaseId = photobook.mainId;

            } else {
                PremiumPhotobook photobook = new PremiumPhotobook();
                photobook.id = mHelper.getPremiumPhotobookId(sqlDB, mDatabaseId);
                photobook.mainId = mDatabaseId;
                photobook.albumId = m_nAlbumId;
                photobook.themeIdx = m_nThemeIdx;
                photobook.tidx = m_nTidx;
                photobook.albumName = m_strAlbumName;
                photobook.sizeId = m_nSizeId;
                photobook.fromType = m_nFromType;
                try {
                    photobook.pageList = getBlob();
                } catch (IOException e) {
                    SMLog.e("DEBUG", e);
                    return false;
                }
                if (mHelper.updatePremiumPhotobook(sqlDB, photobook) == -1)
                    return false;
            }
            return true;
        }

        /**
         * Serializes the whole page list with Java serialization into the photobook row's blob.
         */
        private byte[] getBlob() throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(arrPageList);
            os.close();
            return bos.toByteArray();
        }
    }

    /**
     * Shows the save choice dialog and acts on the chosen option.
     */
    private void showSaveboxDialogChoice() {
        // The dismiss listener is set again on each show and reads the dialog's type when it
        // closes.
        if (mSaveboxDlgChoice == null) {
            mSaveboxDlgChoice = new SaveboxDlgChoice(AlbumPreviewActivity.this);
        }
        mSaveboxDlgChoice.show();
        mSaveboxDlgChoice.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (mSaveboxDlgChoice.type) {
                    // Type 1 opens the savebox and closes this screen; type 3 makes the text
                    // images and goes to upload; other types do nothing.
                    case 1: {
                        Intent intent = new Intent(AlbumPreviewActivity.this, SaveboxActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                    case 3:
                        if (convertTextToImage())
                            goToUpload();
                        else
                            Toast.makeText(AlbumPreviewActivity.this, "텍스트 저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }
}
