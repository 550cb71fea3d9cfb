/*
 * Shows a photo album as a swipeable strip of cover, inner pages and back cover, and lets the user
 * change photo slots, page layouts and text stickers before saving the album and going on to the
 * order step. The album is held in arrPageList. setSize turns the template frame info into pixel
 * sizes. PageAdapter draws each page from its rendered PNG, with one slot view per photo and the
 * page's text stickers on top. Editing a photo usually runs TaskFaceDetatingForOnePage, then
 * setRectToAllImageInPage, then TaskSaveOnePageToFile, and ends with setAdapter to redraw.
 * m_nSelPos, the m_nTouched* indices and sampleView are shared by the UI handlers, the background
 * tasks and the sticker callbacks.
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
import com.cyrinix.lguplusprint.flipbook.adapter.TextBackAdapter;
import com.cyrinix.lguplusprint.flipbook.adapter.TextFontAdapter;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.cyrinix.lguplusprint.flipbook.common.Utils;
import com.cyrinix.lguplusprint.flipbook.image.MyPaint;
import com.cyrinix.lguplusprint.flipbook.item.AlbumImageItem;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;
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
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The overrides at the end are the callbacks that text sticker views use to report activation,
 * moves, scale and rotation, deletion and edit requests back into the selected page's model.
 */
public class AlbumPreviewActivityOld extends Activity implements View.OnClickListener, BaseInputTextInterface{

	/**
	 * Request codes passed to startActivityForResult. onActivityResult matches on them to decide
	 * how to apply each returned result to the touched slot or to the album.
	 */
	public static final int REQUEST_SELECT_ONE_IMAGE = 1;
	public static final int REQUEST_EDIT_IMAGE = 2;
	public static final int REQUEST_SELECT_PAGE_IMAGE = 3;
	public static final int REQUEST_CHANGE_THEME = 4;
	public static final int REQUEST_PAGE_ARRANGE = 5;
	public static final int REQUEST_CROP_IMAGE = 6;
	/**
	 * Local broadcast action. MyBroadcastReceiver finishes this screen when it receives it.
	 */
	public static final String BROADCAST_PREVIEW_FINISH = "finish_preview";
	
	/**
	 * Pixels per template unit on an inner page, set in setSize as the inner height divided by
	 * 432. For example, an inner height of 864 px gives 2.0, so a slot at template x 100 is drawn
	 * at 200 px.
	 */
	private float m_fRate = 0.0f;
	private float m_fCoverRate = 0.0f;
	
	/**
	 * Cover frame borders in view pixels, scaled from the cover template by the same factor as the
	 * cover view.
	 */
	private int m_nCoverBorderLeft = 0;
	private int m_nCoverBorderTop = 0;
	private int m_nCoverBorderRight = 0;
	private int m_nCoverBorderBottom = 0;	
	/**
	 * Left and right margins of the cover's content area inside its inner rectangle. The text
	 * layer on the cover is inset by them.
	 */
	private int m_nCoverBorderRealLeft = 0;
	private int m_nCoverBorderRealRight = 0;
	
	private int m_nBorderLeft = 0;
	private int m_nBorderTop = 0;
	private int m_nBorderRight = 0;
	private int m_nBorderBottom = 0;
	
	/**
	 * Inner page geometry. The view size includes the frame, while the item size is the drawable
	 * area inside the borders.
	 */
	private int m_nItemViewWidth = 0;
	private int m_nItemViewHeight = 0;
	private int m_nItemWidth = 0;
	private int m_nItemHeight = 0;
	private int m_nItemSpacing = 0;

	private int m_nCoverItemViewWidth = 0;
	private int m_nCoverItemViewHeight = 0;	
	private int m_nCoverItemWidth = 0;
	private int m_nCoverItemHeight = 0;
	private int m_nCoverItemRealWidth = 0;
	/**
	 * Page and slot of the last slot tap that was accepted; -1 means none. gotoEditor, gotoCrop
	 * and the result handlers index arrPageList with them.
	 */
	private int m_nTouchedPagePos = -1;
	private int m_nTouchedImgPos = -1;
	/**
	 * Source slot of a move. It is copied from m_nTouchedImgPos when the move button is pressed
	 * and used as the "from" side of switchImages.
	 */
	private int m_nTouchedMoveImgPos;
	/**
	 * Index of the active text sticker on the selected page, or -1. While it is 0 or more, taps on
	 * the page are not treated as slot taps.
	 */
	private int m_nStickerActId = -1;
	
	private int SCREEN_WIDTH = 0;
	private int SCREEN_HEIGHT = 0;
	/**
	 * Screen height minus the status bar and 100 dp. It sets the page view height and the default
	 * keyboard and text areas.
	 */
	private int SCREEN_HEIGHT_CONTENT = 0;
	
	/**
	 * Position in the cover flow: 0 is the cover, m_nPageCount is the back cover, and anything
	 * between is an inner page.
	 */
	private int m_nSelPos = -1;
	private int m_nThemeIdx;
	private long m_nAlbumId;
	private String m_strAlbumName = "";
	public final static int TYPE_FROM_NORMAL = 0;	
	public final static int TYPE_FROM_UPLOAD = 1;
	/**
	 * Number of entries in arrPageList, which is also the adapter position of the back cover. The
	 * code refreshes it after adding or deleting pages.
	 */
	private int m_nPageCount;
	private int m_nSizeId;
	/**
	 * True between pressing the move button and tapping the target slot. While set,
	 * createImageView draws the selected slot with a dark background.
	 */
	private boolean m_bMove = false;
	private FancyCoverFlow fancyList;
	private PageAdapter adtpage;
	/**
	 * vTouched is set by onTouchEdit on ACTION_DOWN and consumed by the following item click.
	 * vTouchedMove keeps the last consumed view so switchImages can animate from it.
	 */
	private View vTouched;
	private View vTouchedMove;
	private GlobalStat globalStat;
	private RelativeLayout mTextItemLayout;
	MyBroadcastReceiver myReceiver = new MyBroadcastReceiver();
	TextFontAdapter mAdapterFont ;
	
	private TempEditText mEditText;
	private RelativeLayout mMainText;
	private RelativeLayout mLayoutTabContent;
	private RelativeLayout mLayoutKeypad;
	private SeekBar mSeekTextColor;
	private SeekBar mSeekTextBorderColor;
	private SeekBar mSeekTextShadowColor;
	private SeekBar mSeekTextSpaceWidth;
	private SeekBar mSeekTextAlpha;
	private SeekBar mSeekTextShadowSize;
	private VerticalSeekBar mSeekTextBackAlpha;

	private ImageView mImgTextBorder;
	private ImageView mImgTextBold;
	private ImageView mImgTextItalic;
	private ImageView mImgTextAlignLeft;
	private ImageView mImgTextAlignCenter;
	private ImageView mImgTextAlignRight;
	
	private GridView mListFonts;
	private GridView mGridBackColors;
	
	/**
	 * Font choices for the text pad. Entry 0 is the default font and the rest come from
	 * WorkSpace.fontNames starting at index 1, so a list index matches a sticker's fontIndex.
	 */
	List<TextFontInfo> mListFontData = new ArrayList<TextFontInfo>();
	int mTxtAreaHeight;
	int mTxtAreaWidth;
	/**
	 * Modes for TaskSaveOnePageToFile. ADD_PAGE shows a different progress message and, once
	 * saved, scrolls to the new page.
	 */
	public final int TYPE_MAKEONEPAGE_NORMAL = 0;
	public final int TYPE_MAKEONEPAGE_MOVE = 1;
	public final int TYPE_MAKEONEPAGE_ADD_PAGE = 2;
	public final int TYPE_MAKEONEPAGE_ADD_ONE_IMG = 3;
	
	/**
	 * The first of the two startup render tasks shows the progress dialog. The second runs without
	 * one.
	 */
	public final static int TYPE_TASK_FIRST = 0;
	public final static int TYPE_TASK_SECOND = 1;
	
	/**
	 * Width of one cell in the text background color grid, computed in initDisplaySize.
	 */
	int GRIDITEM_SIZE;
	
	
	
	/**
	 * Sticker view whose edit was last requested, set through setCurrentStickerImage.
	 * openTextFragment hides it while the pad edits a copy.
	 */
	public EditStickerTextImageView currentStickerImageView;
	
	/**
	 * Height given to every EditStickerTextImageView. It is the content height left above the
	 * keyboard area.
	 */
	int SCREEN_HEIGHT_TEXT = 0;
	EditStickerTextImageView sampleView;
	private TextWatcher mTextWatcher;
	/**
	 * Height used for the text pad's tab area. It is 0 until initDisplaySize computes it, and
	 * showNewText only rebuilds the sample view once it is above 0.
	 */
	int KEYBOARD_HEIGHT = 0;
	
	float m_nTextCenterX = 0;
	float m_nTextCenterY = 0;
	
	float m_nTextCoverCenterX = 0;
	float m_nTextCoverCenterY = 0;
	
	/**
	 * True when the text pad creates a new sticker, false when it edits currentStickerImageView.
	 * It decides between addSticker and changeSticker on OK.
	 */
	private boolean isNew = true;
	
	/**
	 * Album pages: index 0 is the cover and the rest are inner pages. The background tasks read
	 * and update these same objects.
	 */
	private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();
	ArrayList<TemplateConfPageItem> arrConfCoverList = new ArrayList<TemplateConfPageItem>();
	ArrayList<TemplateConfPageItem> arrConfPageList = new ArrayList<TemplateConfPageItem>();
	
	private boolean isTempCache = false;
	private String tempUri = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album_preview);
		SMLog.e("DEBUG", "AlbumPreviewActivity");
		globalStat = (GlobalStat) this.getApplicationContext();
		// Theme, album name, album id, entry type, size id and the order-step index all come from
		// the launching intent and are passed on in goToUpload.
		m_nThemeIdx = getIntent().getIntExtra("key_param1", 0);
		m_strAlbumName = getIntent().getStringExtra("key_param2");
		m_nAlbumId = getIntent().getLongExtra("key_param3", 0);
		int nType = getIntent().getIntExtra("key_param4", 0);
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		// The page list extra replaces the default list. It is required, because size() is called
		// on it right away.
		ArrayList<AlbumPageItem> arrTemp = (ArrayList<AlbumPageItem>) getIntent().getSerializableExtra("key_param_array");
		arrPageList = arrTemp;
		m_nPageCount = arrPageList.size();
		arrConfCoverList = globalStat.getTemplateConfPageListByType(this, "cover");
		arrConfPageList = globalStat.getTemplateConfPageListByType(this, "page");
		// setSize must run first, because initView (through initDisplaySize) and the adapter both
		// use the pixel sizes it computes.
		setSize();
		initView();
		setAdapter();
		
		// On a normal entry, every page is rendered to a PNG in two halves. For example, 11 pages
		// give nTemp 5, so one task renders pages 0–4 and the other renders 5–10.
		if (nType == TYPE_FROM_NORMAL) {
			int nTemp = arrPageList.size() / 2;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The thread pool executor lets both halves render in parallel. The plain execute
				// branch is used on releases before Honeycomb.
				new TaskSavePageToFile(TYPE_TASK_FIRST, 0, nTemp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new TaskSavePageToFile(TYPE_TASK_SECOND, nTemp, arrPageList.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new TaskSavePageToFile(TYPE_TASK_FIRST, 0, nTemp).execute();
				new TaskSavePageToFile(TYPE_TASK_SECOND, nTemp, arrPageList.size()).execute();
			}
		} 
		
		// Registered here and unregistered in onDestroy, so a finish broadcast can close this
		// screen while it exists.
		IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_PREVIEW_FINISH);
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		TextView tvTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		tvTopTitle.setText(R.string.title_preview_flipbook);
		TextView tvTopLeft = (TextView) this.findViewById(R.id.btnTopLeft);
		tvTopLeft.setVisibility(View.VISIBLE);
		tvTopLeft.setOnClickListener(this);
		tvTopLeft.setText(getString(R.string.lbl_sort_page));
		TextView tvTopRight = (TextView) this.findViewById(R.id.btnTopRight);
		tvTopRight.setVisibility(View.VISIBLE);
		tvTopRight.setText(getString(R.string.title_cart));
		tvTopRight.setOnClickListener(this);

		fancyList = (FancyCoverFlow) findViewById(R.id.fancyList);
		fancyList.setSelected(true);
		fancyList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
				// Selecting a page updates the toolbar for cover, inner page or back cover, and
				// drops any touched or selected slot from the previous page.
				m_nSelPos = position;
				showPageView();
				initTouchedValue();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
		});
		
		fancyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
				// An active sticker swallows page taps, so that tapping text does not also select
				// the photo under it.
				if(m_nStickerActId >= 0)
				{
					return;
				}
				if( vTouched != null ) {
					// Slot views carry page index, slot index and has-image flag as string tags
					// set in getCoverFlowItem. A touch on any other view has no tags and is
					// ignored.
					if ((vTouched.getTag(R.string.key_param1) == null) 
							|| (vTouched.getTag(R.string.key_param2) == null)) {
						return;
					}
					m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.key_param1));
					m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.key_param2));
					boolean bHaveImg = Boolean.parseBoolean((String) vTouched.getTag(R.string.key_param3));					
					// Second tap of a move. Both slots lose their crop and rotation so that
					// setRectToAllImageInPage recomputes them after the paths are swapped.
					if (m_bMove) {	// 스위칭 하기.	// 이동하기.
						m_bMove = false;						
						onImageSelect();
						// The move is dropped if either slot index no longer fits the page, for
						// example after the layout changed between the two taps.
						if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrPageList.size()) {
							return;
						}
						
						if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrPageList.get(m_nTouchedPagePos).getArrImageSize()) {
							return;
						}
						
						if (m_nTouchedMoveImgPos < 0 || m_nTouchedMoveImgPos >= arrPageList.get(m_nTouchedPagePos).getArrImageSize()) {
							return;
						}
						
						arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos).deleteTrimInfo();						
						arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos).setRotation(0);
						arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).deleteTrimInfo();						
						arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setRotation(0);
						
						String strPathFrom = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos).getPath();						
						String strPathTo = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).getPath();
						switchImages(strPathFrom, strPathTo);						
					} else {
						// An empty slot opens the gallery to fill it. A filled slot becomes the
						// only selected one and shows the photo edit menu.
						if (!bHaveImg) {
							onSelectOneImageFromGallery();
						} else {
							onImageSelect();
							showLeftMenu();
						}
					}					
					
					// The consumed view is kept as the move source, and vTouched is cleared so
					// that a click without a new touch does nothing.
					vTouchedMove = vTouched;
					vTouched = null;
				}				
			}
		});
		
		findViewById(R.id.ivLeftArrow).setOnClickListener(this);
		findViewById(R.id.ivRightArrow).setOnClickListener(this);
		findViewById(R.id.ivMenu).setOnClickListener(this);
		findViewById(R.id.ivText).setOnClickListener(this);
		findViewById(R.id.ivUndo).setOnClickListener(this);
		findViewById(R.id.tvChange).setOnClickListener(this);
		findViewById(R.id.ivPreview).setOnClickListener(this);
		findViewById(R.id.ivNext).setOnClickListener(this);
		findViewById(R.id.tvChangeTheme).setOnClickListener(this);
		findViewById(R.id.tvAddPage).setOnClickListener(this);
		findViewById(R.id.tvDeletePage).setOnClickListener(this);
		findViewById(R.id.ivGallery).setOnClickListener(this);

		findViewById(R.id.ivRotate).setOnClickListener(this);
		findViewById(R.id.ivMove).setOnClickListener(this);
		findViewById(R.id.ivFilter).setOnClickListener(this);	
		findViewById(R.id.ivTrimming).setOnClickListener(this);
		findViewById(R.id.ivDelete).setOnClickListener(this);		
		
		//text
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
		
		mEditText = (TempEditText) findViewById(R.id.edittextText);
		mEditText.setClickable(false);
		mEditText.setTouchDelegate(null);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The IME Done action closes the keyboard by switching to the font tab instead of
		// submitting.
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
		// Keys seen before the IME are routed to onBackPressed, which closes the text pad when it
		// is open.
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
		SCREEN_WIDTH = Utils.getScreenWidth(this);
		// The status bar height is subtracted so that the sizes describe only the window area.
		SCREEN_HEIGHT = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this);
		SCREEN_HEIGHT_CONTENT = SCREEN_HEIGHT - Utils.convertDipToPixels(this, 100);
		// Page views are 30 dp taller than the content height, and the gap between pages is a
		// twelfth of the screen width.
		m_nItemViewHeight = SCREEN_HEIGHT_CONTENT + Utils.convertDipToPixels(this, 30);
		m_nItemSpacing = SCREEN_WIDTH / 12;
		TemplateConfPageInfoItem tempPageInfo = globalStat.getTemplateConfPageInfo(this, 0, "page");
		// Without template info the screen is finished and the method returns early, so the
		// remaining sizes stay 0.
		if (tempPageInfo == null) {
			goBack();
			return;
		}
		// The template is scaled to the view height. For example, a view height of 900 over a
		// template height of 1200 gives 0.75, so a 1000-wide template becomes 750 px and a border
		// of 50 becomes 37 px.
		float fItemViewRate = (float)m_nItemViewHeight / (float) tempPageInfo.height;
		m_nItemViewWidth = (int) (tempPageInfo.width * fItemViewRate);
		m_nBorderLeft = (int) (tempPageInfo.sx * fItemViewRate);
		m_nBorderTop = (int) (tempPageInfo.sy * fItemViewRate);
		m_nBorderRight = (int) ((tempPageInfo.width - tempPageInfo.ex) * fItemViewRate);
		m_nBorderBottom = (int) ((tempPageInfo.height - tempPageInfo.ey) * fItemViewRate);
		m_nItemHeight = m_nItemViewHeight - m_nBorderTop - m_nBorderBottom;
		m_nItemWidth = m_nItemViewWidth - m_nBorderLeft - m_nBorderRight;
		// Slot coordinates in the templates are in a space 432 units high, so this factor maps
		// them to pixels of the inner page.
		m_fRate = (float) (m_nItemHeight ) / 432.0f;		
		
		TemplateConfPageInfoItem tempCoverPageInfo = globalStat.getTemplateConfPageInfo(this, 0, "cover");
		if (tempCoverPageInfo == null) {
			goBack();
			return;
		}
		// The cover uses the same view height as the pages, so it is scaled by its own template
		// height.
		float fCoverItemViewRate = (float)m_nItemViewHeight / (float) tempCoverPageInfo.height;
		m_nCoverItemViewHeight = m_nItemViewHeight;
		m_nCoverItemViewWidth = (int) (tempCoverPageInfo.width * fCoverItemViewRate);
		m_nCoverBorderLeft = (int) (tempCoverPageInfo.sx * fCoverItemViewRate);
		m_nCoverBorderTop = (int) (tempCoverPageInfo.sy * fCoverItemViewRate);
		m_nCoverBorderRight = (int) ((tempCoverPageInfo.width - tempCoverPageInfo.ex) * fCoverItemViewRate);
		m_nCoverBorderBottom = (int) ((tempCoverPageInfo.height - tempCoverPageInfo.ey) * fCoverItemViewRate);
		m_nCoverItemHeight = m_nCoverItemViewHeight - m_nCoverBorderTop - m_nCoverBorderBottom;
		m_nCoverItemWidth = m_nCoverItemViewWidth - m_nCoverBorderLeft - m_nCoverBorderRight;
		m_fCoverRate = (float) (m_nCoverItemHeight) / 432.0f;		
		// The cover content bounds are scaled by width over 432, not by height. For example, an
		// inner width of 648 gives 1.5, contentSX 20 gives a left margin of 30, contentEX 400
		// gives 600, the right margin is 48 and the content width is 570.
		float fCoverContentRate = (float) m_nCoverItemWidth / 432.0f;
		int nCoverBorderRight = (int) (tempCoverPageInfo.contentEX * fCoverContentRate);
		m_nCoverBorderRealLeft = (int) (tempCoverPageInfo.contentSX * fCoverContentRate);
		UtilsMe.setCoverStartX(this, tempCoverPageInfo.contentSX);
		m_nCoverBorderRealRight = m_nCoverItemWidth - nCoverBorderRight;
		m_nCoverItemRealWidth = nCoverBorderRight - m_nCoverBorderRealLeft;
		//text
		m_nTextCenterX = m_nItemWidth/2;
		m_nTextCenterY = m_nItemHeight/2;
		
		m_nTextCoverCenterX = m_nCoverItemWidth/2;
		m_nTextCoverCenterY = m_nCoverItemHeight/2;
		
	}

	private void setAdapter() {
		// The first call creates the adapter and spacing. Later calls rebind the visible page
		// views, which is how every model change gets redrawn.
		if (adtpage == null) {
			adtpage = new PageAdapter();
			fancyList.setAdapter(adtpage);			
			fancyList.setSpacing(m_nItemSpacing);
		} else
			adtpage.notifyDataSetChanged();
	}
	
	/**
	 * Child views of one page view, cached in the view's tag so that rebinding avoids repeated
	 * lookups.
	 */
	class MainHolder {
		RelativeLayout reFrame;
		RelativeLayout rePageFrame;
		ImageView ivImage;
		ImageView ivBgTheme;
		ImageView ivBg;
		ImageView ivEffect;
		RelativeLayout reSelImage;
	}
	
	private class PageAdapter extends FancyCoverFlowAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater mInflater = null;
		/**
		 * Images are cached on disk and in memory and scaled exactly. Views are not reset before
		 * loading, so the old page image stays until the new one arrives.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false).build();
		private float m_fItemRate;
		
		@SuppressWarnings("deprecation")
		public PageAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(options)
			.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build());
		}

		@Override
		public int getCount() {			
			// One extra position at the end for the back cover, which has no entry in arrPageList.
			return arrPageList.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			// The back cover position has no page item of its own, so it returns the cover item.
			if (i == getCount() - 1) {
				return arrPageList.get(0);
			} else {
				return arrPageList.get(i);
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getCoverFlowItem(int i, View reusableView, ViewGroup viewgroup) {
			View view;
			MainHolder holder;
			if (reusableView == null) {
				view = mInflater.inflate(R.layout.item_page, null);
				
				if (i == 0 || i == getCount() - 1) {
					view.setLayoutParams(new FancyCoverFlow.LayoutParams(SCREEN_WIDTH, m_nItemViewHeight));
				} else {
					view.setLayoutParams(new FancyCoverFlow.LayoutParams(SCREEN_WIDTH, m_nItemViewHeight));
				}
				
				holder = new MainHolder();
				holder.reFrame = (RelativeLayout) view.findViewById(R.id.reFrame);
				holder.rePageFrame = (RelativeLayout) view.findViewById(R.id.rePageFrame);
				holder.reSelImage = (RelativeLayout) view.findViewById(R.id.reSelImage);
				holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
				holder.ivBgTheme = (ImageView) view.findViewById(R.id.ivBgTheme);
				holder.ivBg = (ImageView) view.findViewById(R.id.ivBg);
				holder.ivEffect = (ImageView) view.findViewById(R.id.ivEffect);
				
				// It refers to the text layout of the page view bound last; each bind of a page
				// points it at that view's layout again below.
				mTextItemLayout = (RelativeLayout) view.findViewById(R.id.reText);

				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
				// The frame width is fixed when a view is inflated: cover width for the first and
				// last positions, page width otherwise. A reused view keeps the width it was
				// given.
				if (i == 0 || i == getCount() - 1) {
					param.width = m_nCoverItemViewWidth;
				} else {
					param.width = m_nItemViewWidth;	
				}
				param.height = m_nItemViewHeight;
				holder.reFrame.setLayoutParams(param);
				view.setTag(holder);
			} else {
				view = reusableView;
				holder = (MainHolder) view.getTag();
			}
			if (i != getCount() - 1) {
				AlbumPageItem item = arrPageList.get(i);
				if (item != null) {
					// Cover: cover borders and rate, fixed cover background, no theme image and no
					// effect overlay. ivImage shows the page's rendered PNG.
					if (i == 0) {
						holder.rePageFrame.setPadding(m_nCoverBorderLeft, m_nCoverBorderTop, m_nCoverBorderRight, m_nCoverBorderBottom);
						holder.ivBgTheme.setImageBitmap(null);
						holder.ivBg.setImageResource(R.drawable.bg_album_cover_new);
						m_fItemRate = m_fCoverRate;
						imageLoader.displayImage("file://" + item.getFilePath(), holder.ivImage, options);
						holder.ivEffect.setVisibility(View.GONE);
					} else {
						// Inner page: page borders and rate, page background, and the theme image
						// loaded at the inner size under the rendered page image.
						holder.rePageFrame.setPadding(m_nBorderLeft, m_nBorderTop, m_nBorderRight, m_nBorderBottom);
						holder.ivBg.setImageResource(R.drawable.bg_album_page_new);
						MyImageLoader.loadImageWithPicasso(AlbumPreviewActivityOld.this, holder.ivBgTheme, "file://" + UtilsMe.getBookThemeImgLocalPath(m_nThemeIdx), R.drawable.no_image, R.drawable.no_image, true, m_nItemWidth, m_nItemHeight);
						m_fItemRate = m_fRate;						
						imageLoader.displayImage("file://" + item.getFilePath(), holder.ivImage, options);
						holder.ivEffect.setVisibility(View.VISIBLE);
					}					
					
					// Slot overlays are rebuilt on every bind. Each one carries its page and slot
					// position for the item click handler and reports touches to onTouchEdit.
					holder.reSelImage.removeAllViews();
					for (int j = 0; j < item.getArrImage().size(); j++) {
						AlbumImageItem img = item.getArrImage().get(j);
						ImageView iv = createImageView(img, m_fItemRate, i);
						iv.setTag(R.string.key_param1, String.valueOf(i));
						iv.setTag(R.string.key_param2, String.valueOf(j));
						iv.setTag(R.string.key_param3, String.valueOf(Boolean.toString(img.haveImage())));
						iv.setOnTouchListener(onTouchEdit);
						holder.reSelImage.addView(iv);
					}
					
					// The text layer of this view becomes the one that sticker callbacks and
					// resetAllStickerActive work on.
					mTextItemLayout = (RelativeLayout) view.findViewById(R.id.reText);
					mTextItemLayout.removeAllViews();
					if (item.haveText()) {
						RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) mTextItemLayout.getLayoutParams();
						if(i == 0)
						{
							// On the cover the text layer is inset by the cover content margins,
							// so text stays inside the area left after contentSX and contentEX.
							param1.setMargins(m_nCoverBorderRealLeft, 0, m_nCoverBorderRealRight, 0);
						}
						else
						{
							param1.setMargins(0, 0, 0, 0);
						}
						mTextItemLayout.setLayoutParams(param1);
						mTextItemLayout.removeAllViews();
						for (int k = 0; k < item.getArrText().size(); k++) {
							TextStickerInfo text = item.getArrText().get(k);
							// View ids are reassigned from list order on each bind, so they stay
							// equal to list indices after a text is deleted.
							text.mViewId = k;
							EditStickerTextImageView sticker;
							if(i == 0)
							{
								sticker = new EditStickerTextImageView(AlbumPreviewActivityOld.this, k, text.text, 0, m_nCoverItemWidth, SCREEN_HEIGHT_TEXT);
							}
							else
							{
								sticker = new EditStickerTextImageView(AlbumPreviewActivityOld.this, k, text.text, 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
							}
							sticker.setTextInfo(text);
							mTextItemLayout.addView(sticker);
							sticker.setText(text.text);
							sticker.setIsResponse(text.isResponse);
							sticker.setActive(text.isActivate);
							sticker.setIsEditing(text.isEditing);
							// The sticker is placed first and then scaled and rotated from its
							// stored values, so it is restored exactly where the user left it.
							sticker.moveToXY(text.mFirstX, text.mFirstY);
							sticker.scaleAndRotateByValue(text.mScale, text.mRotate);
						}	
					}
				}
			} else {
				// The back cover shows only its background. It has no slots, no text and no effect
				// overlay.
				holder.ivBg.setImageBitmap(null);
				holder.ivBg.setImageResource(R.drawable.bg_album_backcover_new);
				holder.ivEffect.setVisibility(View.GONE);
			}
			return view;
		}
	}
	
	/**
	 * Converts a slot from template units to pixels with fRate and clamps negative results to 0.
	 * For example, x 100, y 40 at rate 2.0 gives margins of 200 and 80 inside the slot layer.
	 */
	private ImageView createImageView(AlbumImageItem item, float fRate, int type) {
		int x = (int) ((float) item.getX() * fRate);
		int y = (int) ((float) item.getY() * fRate);
		int w = (int) ((float) item.getWidth() * fRate);
		int h = (int) ((float) item.getHeight() * fRate);
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (w < 0)
			w = 0;
		if (h < 0)
			h = 0;
		ImageView iv = new ImageView(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.width = w;
		param.height = h;
		param.setMargins(x, y, 0, 0);	
		iv.setLayoutParams(param);
		// A filled slot shows no bitmap, because the photo is already in the rendered page image
		// underneath. Only the background shows its state: dark while selected in move mode, a red
		// frame while selected, otherwise the no_image drawable.
		if (item.haveImage()) {
			iv.setImageBitmap(null);
			if(item.isSelected()) {
				if (m_bMove) {
					iv.setBackgroundResource(R.drawable.bg_black_opt);
				} else {
					iv.setBackgroundResource(R.drawable.img_red_select_h);
				}				
			} else {
				iv.setBackgroundResource(R.drawable.no_image);
			}			
		} else {
			// An empty slot shows a centered add icon inside a red frame, so the user can see
			// where to tap to add a photo.
			iv.setImageBitmap(null);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setPadding(5, 5, 5, 5);
			iv.setImageResource(R.drawable.btn_page_add);
			iv.setBackgroundResource(R.drawable.img_red_select_h);
		}
		return iv;
	}
	
	/**
	 * Renders a page's images into a new w x h bitmap, at the inner size without the frame. Slot
	 * rectangles are scaled by rate. On OutOfMemoryError or another exception it releases the
	 * bitmap and rethrows, so the caller marks the render as failed.
	 */
	private Bitmap getPageBitmap(AlbumPageItem item, int w, int h, float rate, int type) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			
			Canvas	canvas = new Canvas(bitmap);	
			MyPaint MyPaint = new MyPaint();
			// The white border is 6 template units wide at the page rate, for example 12 px when
			// m_fRate is 2.0.
			float fStrokeWidth = 6.0f * m_fRate;
			MyPaint paintWhite = new MyPaint();
			paintWhite.setAntiAlias(true);
			paintWhite.setColor(Color.WHITE);
			paintWhite.setStrokeWidth(fStrokeWidth);
			paintWhite.setStyle(Paint.Style.STROKE);
			
			// draw files...
			int left,top,right,bottom,actW, actH;
			Bitmap img;
			for (int i = 0; i < item.getArrImage().size(); i++) {				
				AlbumImageItem albumImage = item.getArrImage().get(i);
				actW = (int)(albumImage.getWidth() * rate);
				actH = (int)(albumImage.getHeight() * rate);
				left = (int)(albumImage.getX() * rate);
				top = (int)(albumImage.getY() * rate);
				right = left + actW;
				bottom = top + actH;
				// A slot edge within 3 px of the bitmap edge is snapped to it, to absorb rounding.
				// For example, with w 864 and right 862, right becomes 864.
				if (w - right <= 3)
					right = w - 0;
				if (h - bottom <= 3)
					bottom = h - 0;
				// Slots without a photo are skipped, so they stay transparent in the rendered
				// page.
				if (albumImage.getPath().equals(""))
					continue;
				img = null;
				// The filtered copy is used when there is one. The stored crop and rotation are
				// applied by Utils, and a null pointer from decoding leaves img null so that slot
				// is skipped.
				try {
					if (albumImage.isFilter()) {						
						img = Utils.getBitmapWithRectWithRotation(albumImage.getFilterPath(), albumImage.getTrimX(), albumImage.getTrimY(), albumImage.getTrimWidth(), albumImage.getTrimHeight(), albumImage.getRotation(), type);
					} else {
						img = Utils.getBitmapWithRectWithRotation(albumImage.getPath(), albumImage.getTrimX(), albumImage.getTrimY(), albumImage.getTrimWidth(), albumImage.getTrimHeight(), albumImage.getRotation(), type);
					}									
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				if (img != null) {						
					// The whole cropped photo is stretched into the slot rectangle. Each decoded
					// photo is recycled right after drawing to keep memory use low.
					canvas.drawBitmap(img, new Rect(0, 0, img.getWidth(), img.getHeight()), new Rect(left, top, right, bottom), MyPaint);
					
					if (albumImage.isBorder()) {
						canvas.drawRect(new RectF(left, top, right, bottom), paintWhite);
					}							
					img.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (bitmap != null)
				bitmap.recycle();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			SMLog.e("DEBUG", e);
			if (bitmap != null)
				bitmap.recycle();
			throw new RuntimeException(e);
		}
		return bitmap;
	}
	
	/**
	 * Renders the cover at full view size, including the frame: the cover background is stretched
	 * to w×h and slots are offset by the cover borders. Errors are only logged, so the result may
	 * be partly drawn or null.
	 */
	private Bitmap getCoverBitmapWithBG(AlbumPageItem item, int w, int h, float rate, int type) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			MyPaint MyPaint = new MyPaint();
			Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_album_cover_new);
			if (backBitmap != null) {
				canvas.drawBitmap(backBitmap, new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight()), 
						new Rect(0, 0, w, h), MyPaint);	
				backBitmap.recycle();
			}
			
			// draw files...
			Bitmap img;
			for (int i = 0; i < item.getArrImage().size(); i++) {
				AlbumImageItem albumImage = item.getArrImage().get(i);
				int actW = (int)(albumImage.getWidth() * rate);
				int actH = (int)(albumImage.getHeight() * rate);
				int left = (int)(albumImage.getX() * rate); 
				left = left + m_nCoverBorderLeft;
				int top = (int)(albumImage.getY() * rate);
				top = top + m_nCoverBorderTop;
				int right = left + actW;
				int bottom = top + actH;
				if (albumImage.getPath().equals(""))
					continue;
				img = null;
				try {
					if (albumImage.isFilter()) {						
						img = Utils.getBitmapWithRectWithRotation(albumImage.getFilterPath(), albumImage.getTrimX(), albumImage.getTrimY(), albumImage.getTrimWidth(), albumImage.getTrimHeight(), albumImage.getRotation(), type);
					} else {						
						img = Utils.getBitmapWithRectWithRotation(albumImage.getPath(), albumImage.getTrimX(), albumImage.getTrimY(), albumImage.getTrimWidth(), albumImage.getTrimHeight(), albumImage.getRotation(), type);
					}									
				} catch (NullPointerException e) {
					e.printStackTrace();
				} 
				
				if (img != null) {						
					canvas.drawBitmap(img, new Rect(0, 0, img.getWidth(), img.getHeight()), new Rect(left, top, right, bottom), MyPaint);
					img.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * For each filled slot without a user crop, picks a crop of the photo with the slot's aspect
	 * ratio, centered or shifted toward a detected face, and stores it with setTrimInfo.
	 */
	private void setRectToAllImageInPage(int pos) {
		for(int i =0; i< arrPageList.get(pos).getArrImageSize(); i++) {
			AlbumImageItem item = arrPageList.get(pos).getArrImage().get(i);
			if (!item.haveImage()) {
				continue;
			}
			if (item.isTrimming()) {
				continue;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the image bounds are decoded, which is enough to size the crop without loading
			// pixels.
			opts.inJustDecodeBounds = true;			
			if (item.isFilter()) {
				BitmapFactory.decodeFile(item.getFilterPath(), opts);
			} else {
				BitmapFactory.decodeFile(item.getPath(), opts);
			}
			
			int W = opts.outWidth;
			int H = opts.outHeight;
			
			if (!item.isTrimming()) {
				if (item.isFilter()) {
					item.setRotation(Utils.GetExifOrientation(item.getFilterPath()));
				} else {
					item.setRotation(Utils.GetExifOrientation(item.getPath()));
				}
			}
			
			// For 90° or 270° EXIF rotation, width and height are swapped, so the crop is computed
			// on the image as it is displayed.
			if (item.getRotation() == 90 || item.getRotation() == 270) {
				int temp = W;
				W = H;
				H = temp;
			}
			
			int centerX = W / 2;
			int centerY = H / 2;
			
			int trimWidth = 0;
			int trimHeight = 0;
			int x = 0;
			int y = 0;
			int bgw = item.getWidth();
			int bgh = item.getHeight();
			float rateBgImage = (float)bgh / (float)bgw;
			float rateImage = (float)H/(float)W;
			if (item.isFaceDetect() == 1) {
				PointF midPos = new PointF();
				midPos.x = item.getFaceX();
				midPos.y = item.getFaceY();
				// A slot that is taller than the photo crops width and keeps full height. For
				// example, a 4000×3000 photo (ratio 0.75) in a 300×400 slot (1.33) gives trimWidth
				// 2250 and, when centered, x 875.
				if (rateBgImage > rateImage) {
					trimWidth = (int)((float)bgw / (float)bgh * H);
					// The crop is shifted by the face's offset from the center and clamped to the
					// image. In the same example, a face at x 3000 puts the right edge at 4125,
					// which is clamped to 4000, so x is 1750. A face at x 500 gives 875 − 1500 <
					// 0, so x is 0.
					int temp = (int)midPos.x - centerX;					
					if (temp > 0) {
						x = centerX + trimWidth / 2  + temp;
						if (x > W) {
							x = W;
						}
						x = x - trimWidth;
					} else {
						x = centerX - trimWidth / 2;						
						temp = x - Math.abs(temp);
						if (temp < 0) {
							x = 0;
						} else {
							x = temp;
						}						
					}
					
					y = 0;
					trimHeight = H;
				} else {
					// A slot that is wider than the photo keeps full width and crops height with
					// the slot's ratio, shifted toward the face and clamped in the same way
					// vertically.
					trimHeight = (int)(rateBgImage * W);
					int temp = (int)midPos.y - centerY;					
					if (temp > 0) {
						y = centerY + trimHeight / 2 + temp;
						if (y > H) {
							y = H;
						}
						y = y - trimHeight;
					} else {
						y = centerY - trimHeight / 2;
						temp = y - Math.abs(temp);
						if (temp < 0) {
							y = 0;
						} else {
							y = temp;
						}
					}
					
					x = 0;
					trimWidth = W;
				}				
			} else {
				// Without face information the crop is centered on the axis being cropped.
				if (rateBgImage > rateImage) {
					trimWidth = (int)((float)bgw / (float)bgh * H);
					x = centerX - trimWidth / 2;
					y = 0;
					trimHeight = H;
				} else {
					trimHeight = (int)(rateBgImage * W);
					y = centerY - trimHeight / 2;
					x = 0;
					trimWidth = W;
				}
			}
						
			item.setTrimInfo(x, y, trimWidth, trimHeight);
		}		
	}
	
	/**
	 * Renders each page's text stickers off screen into a layout of the cover or page inner size,
	 * saves it as a PNG and records its path on the page. It returns false at the first failure,
	 * and pages already processed keep their new files.
	 */
	private boolean convertTextToImage() {		 
        int viewW = m_nCoverItemWidth;
        int viewH = m_nCoverItemHeight;
        
        int itemW = m_nItemWidth;
        int itemH = m_nItemHeight;
        float fRateToItem = (float) m_nItemWidth / itemW;
        
        for (int i = 0; i < arrPageList.size(); i++) {
           
        	RelativeLayout itemView = null;
        	try {
	        	itemView = new RelativeLayout(this); 
	        	AlbumPageItem item = arrPageList.get(i);
	        	if (item.haveText()) {
	        		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
			        		RelativeLayout.LayoutParams.WRAP_CONTENT, 
			        		RelativeLayout.LayoutParams.WRAP_CONTENT);	        	
			        if( i == 0) {		        	
			        	pageParams.width = viewW;
			        	pageParams.height = viewH;	
			        } else {
			        	pageParams.width = itemW;
			        	pageParams.height = itemH;	
			        }	        	
			        itemView.setLayoutParams(pageParams);
			        EditStickerTextImageView sticker;
			        for (int j = 0; j < item.getArrText().size(); j++) {
						TextStickerInfo textInfo = item.getArrText().get(j);
						if( i == 0) {
							sticker = new EditStickerTextImageView(this, j, textInfo.text, 0,viewW, SCREEN_HEIGHT_TEXT);
						} else {
							sticker = new EditStickerTextImageView(this, j, textInfo.text, 0, itemW, SCREEN_HEIGHT_TEXT);
						}
						sticker.setTextInfo(textInfo);
		        		itemView.addView(sticker);
		        		sticker.setText(textInfo.text);
		        		// Stickers are drawn in a non-responsive, inactive, non-editing state for
		        		// the saved image.
		        		sticker.setIsResponse(false);
		        		sticker.setActive(false);
		        		sticker.setIsEditing(false);
		        		sticker.moveToXY(textInfo.mFirstX*fRateToItem, textInfo.mFirstY*fRateToItem);
		        		sticker.scaleAndRotateByValue(textInfo.mScale*fRateToItem, textInfo.mRotate);
					}
			        
					try {
						Thread.sleep(50);
					} catch(Exception e) {}
					
					// A new path is taken for each page that has text, and setTextFilePath is
					// given whatever saveBitmap2File returns.
					String path = UtilsMe.getAlbumTextImagePath();
					Bitmap imageBitmap = Utils.getBitmapFromViewByCanvas(itemView, new Rect(0, 0, itemView.getLayoutParams().width, itemView.getLayoutParams().height));
			        if (imageBitmap != null) {
			        	String temp = Utils.saveBitmap2File(imageBitmap, path, Bitmap.CompressFormat.PNG);
				        item.setTextFilePath(temp);
			        	imageBitmap.recycle();
			        }
	        	}        		        	
        	} catch (Exception e) {
        		e.printStackTrace();
        		return false;
        	} catch (OutOfMemoryError e) {
        		return false;
        	}
		}
        return true;      
	}
	
	// 팝업 메뉴 관리 - 시작.
	private void showMenuPopup() {
		RelativeLayout rePopupFrame = (RelativeLayout) findViewById(R.id.rePopupMenuFrame);
		if (rePopupFrame.getVisibility() == View.VISIBLE) {
			rePopupFrame.setVisibility(View.GONE);
		} else {
			rePopupFrame.setVisibility(View.VISIBLE);			
		}
	}
	
	private void hideMenuPopup() {
		RelativeLayout rePopupFrame = (RelativeLayout) findViewById(R.id.rePopupMenuFrame);
		if (rePopupFrame.getVisibility() == View.VISIBLE) {
			rePopupFrame.setVisibility(View.GONE);
		}
	}
	// 팝업 메뉴 관리 - 끝.
	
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
		
		// Cover: layout change and text are available, the page number and left arrow are hidden,
		// and only forward navigation is shown.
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
			// Each inner position shows two printed pages out of (m_nPageCount − 1) × 2. For
			// example, position 3 with 11 entries shows 5 and 6 of 20.
			tvPageNumber.setText(String.format(getResources().getString(R.string.page_number), (m_nSelPos * 2 -1), m_nSelPos * 2, (m_nPageCount -1) * 2 ));
			ivLeftArrow.setVisibility(View.VISIBLE);
			ivPreview.setVisibility(View.VISIBLE);
			ivRightArrow.setVisibility(View.VISIBLE);			
			ivNext.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Clears move mode, touched indices and slot selection across the whole album, without
	 * rebinding.
	 */
	private void initTouchedValue() {
		m_bMove = false;
		vTouched = null;
		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;
		m_nTouchedMoveImgPos = -1;
		
		for (int i = 0; i < arrPageList.size(); i++) {
			AlbumPageItem item = arrPageList.get(i);
			for (int j = 0; j < item.getArrImage().size(); j++) {
				item.getArrImage().get(j).setSelected(false);
			}
		}
	}
	
	private void movePage(int pos) {
		// Valid targets run from the cover (0) through the back cover (m_nPageCount).
		if (pos < 0 || pos >= (m_nPageCount + 1))
			return;
		fancyList.setSelection(pos);
	}
		
	public void showLeftMenu() {
		if (findViewById(R.id.liImageEdit).getVisibility() == View.VISIBLE)
			return;
		findViewById(R.id.liImageEdit).setVisibility(View.VISIBLE);
		// The edit menu hides itself 5 s after it is shown. setTimeForHideEdit removes any pending
		// message 100 first, so each call restarts the 5 s wait.
		setTimeForHideEdit();
	}
	
	public void setTimeForHideEdit() {
		mMenuHideHandler.removeMessages(100);
		mMenuHideHandler.sendEmptyMessageDelayed(100, 5000);
	}
	
	/**
	 * Created with the activity on the main thread, so hideLeftMenu runs there.
	 */
	private Handler mMenuHideHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			hideLeftMenu();
		}
	};
	
	public void hideLeftMenu() {
		if (findViewById(R.id.liImageEdit).getVisibility() == View.GONE)
			return;
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_disappear);
		findViewById(R.id.liImageEdit).setAnimation(anim);
		findViewById(R.id.liImageEdit).setVisibility(View.GONE);
	}	
	
	public void onSelectOneImageFromGallery() {
		// Needs a touched slot. The chosen photo comes back in onActivityResult under
		// REQUEST_SELECT_ONE_IMAGE.
		if (m_nTouchedImgPos == -1) 
			return;		
		Intent intent = new Intent(this, FolderGalleryWithUboxActivity.class);
		intent.putExtra("key_one_select", true);
		startActivityForResult(intent, REQUEST_SELECT_ONE_IMAGE);
	}
	
	/**
	 * Makes the touched slot the only selected one in the album, deactivates stickers and rebinds.
	 * m_nTouchedPagePos and m_nTouchedImgPos must be valid indices.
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
	 * Clears selection only on the current page and does not rebind. The caller re-renders the
	 * page afterwards.
	 */
	private void onAllImageInPageUnSelect() {		
		for (int j = 0; j < arrPageList.get(m_nSelPos).getArrImageSize(); j++) {
			arrPageList.get(m_nSelPos).getArrImage().get(j).setSelected(false);
		}		
	}
	
	View.OnTouchListener onTouchEdit = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records the touched slot for the following item click and always returns false, so
			// the cover flow still gets the click.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (m_nFirstTime == 0 && m_nSecondTime == 0) {
					m_nFirstTime = (int)System.currentTimeMillis();				
				} else {
					m_nSecondTime = (int)System.currentTimeMillis();
				}
								
				// A touch less than 100 ms after the last accepted one is ignored. For example,
				// touches at t, t+60 and t+150 keep the first view and accept the third, which
				// becomes the new reference time.
				if (m_nFirstTime != 0 && m_nSecondTime != 0) {
					int time = m_nSecondTime - m_nFirstTime;
					if (time < 100) {
						return false;
					}					
					m_nFirstTime = m_nSecondTime;
					m_nSecondTime = 0;
					vTouched = v;				
				} else {
					vTouched = v;
				}
				// A slot touch clears the active sticker id, so the item click that follows is not
				// blocked.
				m_nStickerActId = -1;
			} 
			return false;
		}
	};
	
	/**
	 * Animates two copies of the images crossing between their slots, then swaps the slot data,
	 * recomputes crops and re-renders the page.
	 */
	public void switchImages(final String strPathFrom, final String strPathTo) {
		final RelativeLayout rePageFrame = (RelativeLayout) findViewById(R.id.rePageFrame);
		
		int nLeft = 0;
		// Slot left positions are relative to the frame, so the centered frame's offset and the
		// page or cover border are added to get positions in rePageFrame.
		if (m_nTouchedPagePos == 0) {
			nLeft = (SCREEN_WIDTH - m_nCoverItemViewWidth) / 2 + m_nCoverBorderLeft;
		} else {
			nLeft = (SCREEN_WIDTH - m_nItemViewWidth) / 2 + m_nBorderLeft;
		}
		// Without a previous slot view nothing happens, including the data swap.
		if (vTouchedMove == null)
			return;
		float fromX = vTouchedMove.getLeft() + nLeft;
		float fromY = vTouchedMove.getTop();
		float fromWidth = vTouchedMove.getWidth();
		float fromHeight = vTouchedMove.getHeight();		
		float fromCenterX = fromX + fromWidth / 2;
		float fromCenterY = fromY + fromHeight / 2;
		
		float toX = vTouched.getLeft() + nLeft;
		float toY = vTouched.getTop();
		float toWidth = vTouched.getWidth();
		float toHeight = vTouched.getHeight();		
		float toCenterX = toX + toWidth / 2;
		float toCenterY = toY + toHeight / 2;
		
		final ImageView imgChangeFrom = new ImageView(this);
		imgChangeFrom.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) fromWidth, (int) fromHeight);
		params.leftMargin = (int) fromX;
		params.topMargin = (int) (fromY) + m_nBorderTop;
		MyImageLoader.loadImageWithPicasso(this, imgChangeFrom, "file://" + strPathFrom, R.drawable.no_image, R.drawable.no_image, true, (int) fromWidth, (int) fromHeight);
		imgChangeFrom.setLayoutParams(params);

		final ImageView imgChangeTo = new ImageView(this);
		imgChangeTo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params = new RelativeLayout.LayoutParams((int) toWidth, (int) toHeight);
		params.leftMargin = (int) toX;
		params.topMargin = (int) (toY) + m_nBorderTop;		
		MyImageLoader.loadImageWithPicasso(this, imgChangeTo, "file://" + strPathTo, R.drawable.no_image, R.drawable.no_image, true, (int) toWidth, (int) toHeight);
		imgChangeTo.setLayoutParams(params);
	
		rePageFrame.addView(imgChangeFrom);
		rePageFrame.addView(imgChangeTo);
		
		// Each copy scales to the other slot's size and moves to the other slot's center over 1 s
		// with deceleration. It removes itself from the frame when it ends.
		final ViewScaleTranslateAnimation fromAnim = new ViewScaleTranslateAnimation(imgChangeFrom, toWidth / fromWidth, toHeight / fromHeight, toCenterX - fromCenterX, toCenterY - fromCenterY);
		fromAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				rePageFrame.removeView(imgChangeFrom);
			}
		});
		
		final ViewScaleTranslateAnimation toAnim = new ViewScaleTranslateAnimation(imgChangeTo, fromWidth / toWidth, fromHeight / toHeight, fromCenterX - toCenterX, fromCenterY - toCenterY);
		toAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				rePageFrame.removeView(imgChangeTo);
			}
		});
		fromAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		fromAnim.setDuration(1000);
		imgChangeFrom.startAnimation(fromAnim);
		toAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		toAnim.setDuration(1000);
		imgChangeTo.startAnimation(toAnim);
		
		// The two slots are swapped through a new AlbumImageItem used like a temporary variable in
		// a swap.
		AlbumImageItem temp = new AlbumImageItem();
		temp.switchImage(arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos));		
		arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos).switchImage(
				arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos));		
		arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).switchImage(temp);
		
		setRectToAllImageInPage(m_nTouchedPagePos);

		TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_MOVE, m_nTouchedPagePos);
		task.execute();
	}
	
	/**
	 * Removing a photo changes the page to the template kind one below, at template 0, and moves
	 * the remaining photos in order into its slots.
	 */
	private void onImageDeleteAndChangeLayout() {
		if (m_nTouchedPagePos < 0 || m_nTouchedImgPos < 0)
			return;
		
		AlbumPageItem item = arrPageList.get(m_nTouchedPagePos);
		if (m_nTouchedImgPos >= item.getArrImageSize())
			return;
		int nPageKindId = item.getPageKindId();
		
		Log.d("premium", "pagekind " + nPageKindId + ", touchpos : " + m_nTouchedPagePos + ", TouchedImgPos" + m_nTouchedImgPos);
		nPageKindId = nPageKindId - 1;
		
		// A resulting kind below 1, or above the number of kinds in the cover or page list, leaves
		// the page unchanged.
		if (nPageKindId < 1)
			return;
		if (m_nTouchedPagePos == 0 && nPageKindId > arrConfCoverList.size())
			return;
		if (m_nTouchedPagePos != 0 && nPageKindId > arrConfPageList.size())
			return;
		
		String xmlName = "";
		if (m_nTouchedPagePos == 0) {
			xmlName = globalStat.getAlbumCoverTemplateXmlName(1, nPageKindId);
		} else {
			xmlName = globalStat.getAlbumPageTemplateXmlName(1, nPageKindId);
		}
		ArrayList<AlbumImageItem> arrAlbumImage = globalStat.getAlbumTemplateList(this, xmlName, 0);		
		ArrayList<AlbumImageItem> arrTemp = item.getArrImage();		
		arrTemp.remove(m_nTouchedImgPos);
		
		AlbumPageItem resItem = new AlbumPageItem();
		resItem.setPageKindId(nPageKindId);
		resItem.setTemplateId(0);
		for (int i = 0; i < arrAlbumImage.size(); i++) {			
			if (arrTemp.size() > i) {
				arrAlbumImage.get(i).switchImage(arrTemp.get(i));
			}
			resItem.addImageClass(arrAlbumImage.get(i));
		}
		
		// The matching print file entry is removed using the index before the page is replaced,
		// while the old slot counts are still there.
		PrintContents.lstPrintFiles.remove(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));
		arrPageList.remove(m_nTouchedPagePos);
		arrPageList.add(m_nTouchedPagePos, resItem);		
		setRectToAllImageInPage(m_nTouchedPagePos);
		TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos);
		task.execute();
	}
	
	/**
	 * Steps the cover to the next template of its kind, wrapping to 0. For example, with 4
	 * templates, id 3 becomes 0. The photos keep their paths, and their crops are dropped to be
	 * recomputed.
	 */
	private void onChangeLayoutCover() {
		if (m_nSelPos != 0) 
			return;
		
		onAllImageInPageUnSelect();
		AlbumPageItem item = arrPageList.get(m_nSelPos);
		int templateKind = item.getPageKindId();
		int templateId = item.getTemplateId();
		
		templateId ++;
		if (templateId >= arrConfCoverList.get(templateKind -1).templateCount)
			templateId = 0;
		item.setTemplateId(templateId);
		
		String xmlName = globalStat.getAlbumCoverTemplateXmlName(1, templateKind);
		ArrayList<AlbumImageItem> arrAlbumImage = globalStat.getAlbumTemplateList(this, xmlName, templateId);
		ArrayList<AlbumImageItem> arrImage = item.getArrImage();
		// The new template must have the same number of slots as the cover. Otherwise the slots
		// are not changed and nothing is rendered.
		if (arrImage.size() != arrAlbumImage.size()) {
			return;
		}
		for (int i = 0; i < arrImage.size(); i++) {
			arrImage.get(i).deleteTrimInfo();
			arrImage.get(i).switchTemplate(arrAlbumImage.get(i));
		}
		setRectToAllImageInPage(m_nSelPos);		
		TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nSelPos);
		task.execute();
	}

	/**
	 * Same template stepping as for the cover, but for an inner page and using the page template
	 * list.
	 */
	private void onChangeLayout() {
		if (m_nSelPos == 0)
			return;
		
		onAllImageInPageUnSelect();
		AlbumPageItem item = arrPageList.get(m_nSelPos);
		int templateKind = item.getPageKindId();
		int templateId = item.getTemplateId();
		
		templateId ++;
		if (templateId >= arrConfPageList.get(templateKind -1).templateCount)
			templateId = 0;
		item.setTemplateId(templateId);
		
		String xmlName = globalStat.getAlbumPageTemplateXmlName(1, templateKind);
		ArrayList<AlbumImageItem> arrAlbumImage = globalStat.getAlbumTemplateList(this, xmlName, templateId);
		ArrayList<AlbumImageItem> arrImage = item.getArrImage();
		if (arrImage.size() != arrAlbumImage.size()) {
			return;
		}
		for (int i = 0; i < arrImage.size(); i++) {
			arrImage.get(i).deleteTrimInfo();
			arrImage.get(i).switchTemplate(arrAlbumImage.get(i));
		}
		setRectToAllImageInPage(m_nSelPos);		
		TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nSelPos);
		task.execute();
	}
	
	/**
	 * Consumes the selected photos into new pages, each with a random kind and template, and
	 * inserts the pages after the selected one. lstData is empty afterwards.
	 */
	private void onAddPage(ArrayList<GallerySelectData> lstData) {
		if (lstData == null) 
			return;
		
		if (lstData.size() < 1) 
			return;
		
		ArrayList<AlbumPageItem> arrPage = new ArrayList<AlbumPageItem>();
		while (lstData.size() >= 1) {
			int templateKind;
			int templateId;
			
			// The kind is random between 1 and the smaller of the number of kinds and the number
			// of photos left. For example, with 7 photos and 4 kinds the range is 1–4; with 2
			// photos left it is 1–2.
			if (lstData.size() >= arrConfPageList.size())
				templateKind = randBetween(1, arrConfPageList.size());
			else 
				templateKind = randBetween(1, lstData.size());
			
			templateId = randBetween(0, arrConfPageList.get(templateKind - 1).templateCount - 1);
			
			String xmlName = globalStat.getAlbumPageTemplateXmlName(1, templateKind);
			ArrayList<AlbumImageItem> arrAlbumImage = globalStat.getAlbumTemplateList(this, xmlName, templateId);
			
			AlbumPageItem item = new AlbumPageItem();
			item.setPageKindId(templateKind);
			item.setTemplateId(templateId);
			for (int i = 0; i < arrAlbumImage.size(); i++) {
				if (lstData.size() < 1)
					break;
				arrAlbumImage.get(i).setPath(lstData.get(0).filepath);
				lstData.remove(0);
				item.addImageClass(arrAlbumImage.get(i));
			}
			arrPage.add(item);			
		}
		
		int nPos = m_nSelPos;
		// Each new page is inserted after the previous one, then gets face detection and a render
		// in ADD_PAGE mode, which scrolls to it when saved.
		for (int i = 0; i < arrPage.size(); i++) {
			nPos++;
			arrPageList.add(nPos, arrPage.get(i));
			TaskFaceDetatingForOnePage task = new TaskFaceDetatingForOnePage(TYPE_MAKEONEPAGE_ADD_PAGE, nPos);
			task.execute();
			m_nPageCount = arrPageList.size();
			showPageView();				
		}
	}
	
	/**
	 * Inclusive on both ends through rounding, so the two ends get half the weight. For example,
	 * 1..4 gives 1 and 4 each 1/6 and 2 and 3 each 1/3.
	 */
	public static int randBetween(int min, int max) {		
		return (min + (int)Math.round(Math.random() * (max - min)));
	}
	
	private void onDeletePage() {
		// The cover cannot be deleted. Any other page is removed, together with its rendered file,
		// only after the user confirms.
		if (m_nSelPos == 0) {
			Toast.makeText(this, getResources().getString(R.string.tst_cannot_delete_cover), Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(getResources().getString(R.string.notice_page_delete)).setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCachFolderFile(arrPageList.get(m_nSelPos).getFilePath());
						arrPageList.remove(m_nSelPos);
						m_nPageCount = arrPageList.size();
						showPageView();
						setAdapter();
					}
				}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sends the filtered copy when there is one, together with the slot's rotation. The edited
	 * file comes back under REQUEST_EDIT_IMAGE.
	 */
	public void gotoEditor(int type) {
		if (m_nTouchedPagePos == -1 || m_nTouchedImgPos == -1)
			return;
		
		Intent intent = new Intent(this, AlbumImageEditActivity.class);
		AlbumImageItem item = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos);
		String data = "";
		if (item.isFilter()) {
			data = item.getFilterPath();
		} else {
			data = item.getPath();
		}
		intent.putExtra("data", data);
		intent.putExtra("rotation", item.getRotation());
		intent.putExtra("type", type);
		startActivityForResult(intent, REQUEST_EDIT_IMAGE);
	}
	
	/**
	 * Passes the photo, the slot size as the target aspect ratio and the current crop and
	 * rotation. The new crop rectangle comes back under REQUEST_CROP_IMAGE.
	 */
	public void gotoCrop() {
		if (m_nTouchedImgPos == -1) 
			return;		
		Intent intent = new Intent(this, AlbumImageCrop.class);
		AlbumImageItem item = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos);		
		if (item.isFilter()) {
			intent.putExtra("key_param1", item.getFilterPath());
		} else {
			intent.putExtra("key_param1", item.getPath());
		}
		intent.putExtra("key_param2", item.getWidth());
		intent.putExtra("key_param3", item.getHeight());
		
		intent.putExtra("left", item.getTrimX());
		intent.putExtra("top", item.getTrimY());
		intent.putExtra("width", item.getTrimWidth());
		intent.putExtra("height", item.getTrimHeight());
		
		intent.putExtra("rotation", item.getRotation());
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}
	
	/**
	 * Read from the intent in onCreate and only passed on to the order step.
	 */
	int m_nTidx;
	
	private void goToUpload() {
		Intent intent = new Intent(this, AlbumCountActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_param_array", arrPageList);
		intent.putExtra("key_param1", m_nThemeIdx);
		intent.putExtra("key_param2", m_strAlbumName);
		intent.putExtra("key_param3", m_nAlbumId);
		// The inner page height in pixels is passed on together with the album data.
		intent.putExtra("key_param4", m_nItemHeight);
		intent.putExtra("key_size_id", m_nSizeId);
		startActivity(intent);
	}	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are applied. Every branch that changes a slot ends by
		// re-rendering the touched page.
		if (resultCode == Activity.RESULT_OK) {
			// A replaced photo also updates its print file entry. Face detection runs again,
			// because the picture is new.
			if (requestCode == REQUEST_SELECT_ONE_IMAGE) {
				String strDstPath = data.getStringExtra("key_dst_path");
				String folderid = data.getStringExtra("key_folderid");
				long thumbid = data.getLongExtra("key_thumbid",0);
				arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setPath(strDstPath);
				PrintContents.PrintFile file = PrintContents.lstPrintFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));
				file.folderid = folderid;
				file.m_lThumbnailId = thumbid;
				file.m_strFullPath = strDstPath;
				TaskFaceDetatingForOnePage task = new TaskFaceDetatingForOnePage(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos);
				task.execute();

			} else if (requestCode == REQUEST_EDIT_IMAGE) {
				int type = data.getIntExtra("type", 0);
				// Rotation result: the returned file becomes both the source and the filtered
				// path, with crop cleared and rotation reset to 0, and face detection runs again.
				if (type == AlbumImageEditActivity.TYPE_ROTATE) {
					String strDstPath = data.getStringExtra("data");
					arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).deleteTrimInfo();
					arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setRotation(0);					
					arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setFilterPath(strDstPath);
					arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setPath(strDstPath);
					TaskFaceDetatingForOnePage task = new TaskFaceDetatingForOnePage(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos);
					task.execute();
				} else if (type == AlbumImageEditActivity.TYPE_FILTER) {
					String strDstPath = data.getStringExtra("data");
					arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setRotation(0);
					arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setFilterPath(strDstPath);
					TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos);
					task.execute();
				}				
			}  else if (requestCode == REQUEST_CROP_IMAGE) {
				int[] temp = data.getIntArrayExtra("data");
				Rect rect = null;
				if (temp != null) {
					// The returned array is read as left, top, right, bottom. Without it the page
					// is still re-rendered with the old crop.
					rect = new Rect(temp[0], temp[1], temp[2], temp[3]);
				}
				if (rect != null) {
					arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setCropRect(rect);
				}
				TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos);
				task.execute();
			} else if (requestCode == REQUEST_SELECT_PAGE_IMAGE) {
				ArrayList<GallerySelectData> lstData = (ArrayList<GallerySelectData>) data.getSerializableExtra("key_param_array");
				onAddPage(lstData);			
			} else if (requestCode == REQUEST_CHANGE_THEME) {
				m_nThemeIdx = data.getIntExtra("key_param1", 0);
				setAdapter();
			} else if (requestCode == REQUEST_PAGE_ARRANGE) {
				// The arranged list is copied into the same list object, so other references to
				// arrPageList see the new order.
				arrPageList.clear();
				arrPageList.addAll((ArrayList<AlbumPageItem>) data.getSerializableExtra("key_param_array"));
				setAdapter();
			}			
		} 
	}	
	
	/**
	 * Index into PrintContents.lstPrintFiles: the slot counts of pages 1 to pagePosInBook − 1,
	 * plus the slot. For example, page 3 slot 1, where pages 1 and 2 hold 4 and 2 photos, gives 7.
	 */
	private int getAlbumContentIndexBy(int pagePosInBook, int pagePosInPage) {
		int result = 0;
		// The cover reuses the first photos of the list, so only the pages after it are counted.
		for (int i = 1; i < pagePosInBook; i++) {
			result += arrPageList.get(i).getArrImage().size();
		}
		return result + pagePosInPage;
	}

	/**
	 * Returns the first page with an empty slot, or -1 if every slot has a photo.
	 */
	private int checkIsEmptyImage() {
		for (int i = 0; i < arrPageList.size(); i++) {
			AlbumPageItem item = arrPageList.get(i);
			for (int j = 0; j < item.getArrImage().size(); j++) {
				if (!item.getArrImage().get(j).haveImage()) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction() != null) {
					if (intent.getAction().equals(BROADCAST_PREVIEW_FINISH)) {
						goBack();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the number of pages, or 0 for a null or empty list. It is used as the id of a new
	 * sample sticker.
	 */
	private int getTextIdInSelPage() {
		ArrayList<AlbumPageItem> itemSelPage = arrPageList;
		if(itemSelPage != null && itemSelPage.size() != 0) {
			return itemSelPage.size();
		}
		return 0;
	}
	
	/**
	 * Opens the text pad with an empty field and forces the keyboard. The sample view that
	 * previews the text is replaced only once KEYBOARD_HEIGHT is known.
	 */
	private void showNewText() {
		findViewById(R.id.layout_txt_pad).setVisibility(View.VISIBLE);
		mEditText.setText("");
		mEditText.requestFocus();
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		
		if(KEYBOARD_HEIGHT > 0)
		{			
			// The sample view is the second child of mMainText, so any earlier sample is removed
			// before the new one is added.
			if (mMainText.getChildCount() > 1) {
				mMainText.removeViewAt(1);
			}			
			if(m_nSelPos == 0)
			{
				sampleView = new EditStickerTextImageView(AlbumPreviewActivityOld.this, getTextIdInSelPage(), "", 0, m_nCoverItemWidth, SCREEN_HEIGHT_TEXT);
			}
			else
			{
				sampleView = new EditStickerTextImageView(AlbumPreviewActivityOld.this, getTextIdInSelPage(), "", 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
			}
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
		
		//select default font
		for (int i = 0; i < mListFontData.size(); i++) {
			mListFontData.get(i).isSelect = false;
		}
		// The default font is preselected. mListFontData must already be filled by
		// initDisplaySize.
		mListFontData.get(0).isSelect = true;
	}
	
	int prevPos = 0;
	/**
	 * Shows one of five pad tabs. Tab 1 keeps the keyboard up and the others hide it.
	 */
	private void setPadTab(int idx) {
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
		
		if(idx == 1) {
			mEditText.requestFocus();
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		} else {
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		// The font list (tab 2) and background color grid (tab 5) stay invisible and appear 200 ms
		// later through mShowHandler, but only when the tab actually changes.
		if (idx != 2)
			mListFonts.setVisibility(View.INVISIBLE);
		if (idx != 5)
			mGridBackColors.setVisibility(View.INVISIBLE);
		if(idx == 1){
			findViewById(R.id.imgTextPadTab1).setSelected(true);
			findViewById(R.id.layoutTab1).setVisibility(View.VISIBLE);
		}else if(idx == 2){
			findViewById(R.id.imgTextPadTab2).setSelected(true);
			findViewById(R.id.layoutTab2).setVisibility(View.VISIBLE);
		}else if(idx == 3){
			findViewById(R.id.imgTextPadTab3).setSelected(true);
			findViewById(R.id.layoutTab3).setVisibility(View.VISIBLE);
		}else if(idx == 4){
			findViewById(R.id.imgTextPadTab4).setSelected(true);
			findViewById(R.id.layoutTab4).setVisibility(View.VISIBLE);
		}else if(idx == 5){
			findViewById(R.id.imgTextPadTab5).setSelected(true);
			findViewById(R.id.layoutTab5).setVisibility(View.VISIBLE);
		}
		if (prevPos != idx) {
			if (idx == 2) {
				mShowHandler.sendEmptyMessageDelayed(1, 200);
			} else if (idx == 5) {
				mShowHandler.sendEmptyMessageDelayed(2, 200);
			}
		}
		prevPos = idx;
	}
	
	/**
	 * what 1 shows the font list, what 2 shows the background color grid, and what 3 refreshes the
	 * font adapter.
	 */
	Handler mShowHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mListFonts.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				mGridBackColors.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				if (mAdapterFont != null)
					mAdapterFont.notifyDataSetChanged();
			}
		}
	};
	
	private void initDisplaySize() {
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		
		// Three grid cells share what is left of the width after 142 dp and five 15 dp paddings.
		// For example, 1080 px at density 3 gives (1080 − 426 − 225) / 3 = 143.
		GRIDITEM_SIZE = (int)((Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 142) - padding * 5) / 3.0f);			
		
		// Touching the background deactivates every sticker. Returning false lets the touch go on.
		findViewById(R.id.layoutBack).setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resetAllStickerActive();					
				}
				return false;
			}
		});
		
		int keyboardHeight = 0;
		// The keyboard area is a fixed 300 px, and the text area gets the rest of the content
		// height. For example, 1500 gives 300 and 1200; 350 gives 350 − 400 < 0, so the keyboard
		// area is 250 and the text area stays 100.
		if (KEYBOARD_HEIGHT == 0) {
			keyboardHeight = 300;
			int textHeight = 100;
			if (SCREEN_HEIGHT_CONTENT - (keyboardHeight + 100) < 0) {
				keyboardHeight = SCREEN_HEIGHT_CONTENT - 100;
			} else {
				textHeight = SCREEN_HEIGHT_CONTENT - keyboardHeight;
			}
			KEYBOARD_HEIGHT = keyboardHeight;
			SCREEN_HEIGHT_TEXT = textHeight;
			relayoutControls();			
			mEditText.setAlpha(0.0f);			
			sampleView = new EditStickerTextImageView(AlbumPreviewActivityOld.this, getTextIdInSelPage(), "", 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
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
		// The same sizing is repeated on layout only while KEYBOARD_HEIGHT is still 0, and it is
		// skipped when the computed height is under a quarter of the screen height.
		mLayoutKeypad.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (KEYBOARD_HEIGHT == 0) {
					int keyboardHeight = 300;
					int textHeight = 100;
					if (SCREEN_HEIGHT_CONTENT - (keyboardHeight + 100) < 0) {
						keyboardHeight = SCREEN_HEIGHT_CONTENT - 100;
					} else {
						textHeight = SCREEN_HEIGHT_CONTENT - keyboardHeight;
					}
					if (keyboardHeight < getResources().getDisplayMetrics().heightPixels / 4) { //not keyboard case
						return;
					}
					KEYBOARD_HEIGHT = keyboardHeight;
					SCREEN_HEIGHT_TEXT = textHeight;
					relayoutControls();			
					mEditText.setAlpha(0.0f);			
					sampleView = new EditStickerTextImageView(AlbumPreviewActivityOld.this, getTextIdInSelPage(), "", 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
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
		TextBackAdapter mAdp = new TextBackAdapter(this, GRIDITEM_SIZE);
		mGridBackColors.setAdapter(mAdp);
		mGridBackColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position of the tapped color is passed straight to the sample view as its
				// background index.
				sampleView.setTextBackground(position);
			}
		});
		
		mAdapterFont = new TextFontAdapter(this, mListFontData);
		mListFonts.setAdapter(mAdapterFont);
		mListFonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only one font is marked selected at a time. Its list position becomes the
				// sample's font index.
				for (int i = 0; i < mListFontData.size(); i++) {
					mListFontData.get(i).isSelect = false;
				}
				mListFontData.get(position).isSelect = true;
				
				TextFontInfo info = mListFontData.get(position);
				mAdapterFont.notifyDataSetChanged();
				sampleView.setFont(position, info.type, info.path);				
			}			
		});
		
		// The default font has type 0 and no path. The fonts that follow have type 1 and a path
		// from WorkSpace.fontNames.
		TextFontInfo defaultFont = new TextFontInfo();
		defaultFont.name = "Default";
		defaultFont.path = "";
		defaultFont.isSelect = true;
		defaultFont.type = 0;
		mListFontData.add(defaultFont);
		
		for (int i = 1; i < WorkSpace.fontNames.length; i++) {
			TextFontInfo info = new TextFontInfo();
			info.name = "";
			info.path = WorkSpace.fontNames[i];
			info.isSelect = false;
			info.type = 1;
			mListFontData.add(info);
		}
		mAdapterFont.notifyDataSetChanged();
	}
	
	private void relayoutControls() {
		// The tab area takes the computed keyboard height, and the hidden edit text is centered.
		RelativeLayout.LayoutParams tabParams = (RelativeLayout.LayoutParams) mLayoutTabContent.getLayoutParams();
		tabParams.height = KEYBOARD_HEIGHT;
		mLayoutTabContent.setLayoutParams(tabParams);
		RelativeLayout.LayoutParams txtParams = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
		txtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mEditText.setLayoutParams(txtParams);
	}
	
	/**
	 * Wires the pad controls to sampleView and resets them. The previous text watcher is removed
	 * first, so only one watcher copies text and cursor position into the sample.
	 */
	private void initController() {
		if (mTextWatcher != null)
			mEditText.removeTextChangedListener(mTextWatcher);
		mTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(sampleView != null) {
					sampleView.setText(String.valueOf(s.toString()));
					sampleView.setCursorPos(mEditText.getSelectionEnd());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		mEditText.addTextChangedListener(mTextWatcher);
		// The color seek bars select entries of WorkSpace.selColors, so their maximum is the last
		// index.
		mSeekTextColor.setMax(WorkSpace.selColors.length-1);
		mSeekTextColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(sampleView != null) {
					sampleView.setTextColor(WorkSpace.selColors[progress]);
				}
			}
		});
		mSeekTextShadowColor.setMax(WorkSpace.selColors.length-1);
		mSeekTextShadowColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(sampleView != null) {
					sampleView.setShadowColor(WorkSpace.selColors[progress]);
				}
			}
		});
		// Starts at the middle, which maps to shadow size 0.
		mSeekTextShadowSize.setProgress(mSeekTextShadowSize.getMax() / 2);
		mSeekTextShadowSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(sampleView != null) {
					// Maps progress p of max M to −(2p/M − 1). For example, with M 100, 0 gives 1,
					// 50 gives 0 and 100 gives −1.
					sampleView.setShadowSize((((float)progress / (float)mSeekTextShadowSize.getMax()) * 2 - 1) * -1);
				}
			}
		});
		// Text and background alpha start fully opaque at maximum progress, which maps to 1.0.
		mSeekTextAlpha.setProgress(mSeekTextAlpha.getMax());
		mSeekTextAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(sampleView != null) {
					sampleView.setTextAlpha((float)progress / (float)mSeekTextAlpha.getMax());
				}
			}
		});
		mSeekTextBackAlpha.setProgress(mSeekTextBackAlpha.getMax());
		mSeekTextBackAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(sampleView != null) {
					sampleView.setBackAlpha((float)progress / (float)mSeekTextBackAlpha.getMax());
				}
			}
		});
		mSeekTextBorderColor.setMax(WorkSpace.selColors.length-1);
		mSeekTextBorderColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(sampleView != null) {
					sampleView.setBorderColor(WorkSpace.selColors[progress]);
				}
			}
		});
		mImgTextBorder.setOnClickListener(this);
		mImgTextBold.setOnClickListener(this);
		mImgTextItalic.setOnClickListener(this);
		
		mImgTextAlignLeft.setOnClickListener(this);
		mImgTextAlignCenter.setOnClickListener(this);
		mImgTextAlignRight.setOnClickListener(this);
		
		// New text starts without border, bold or italic, and centered. The alignment codes are 1
		// left, 0 center and 2 right.
		mImgTextBorder.setSelected(false);
		mImgTextBold.setSelected(false);
		mImgTextItalic.setSelected(false);
		mImgTextAlignLeft.setSelected(false);
		mImgTextAlignCenter.setSelected(true);
		mImgTextAlignRight.setSelected(false);
	}
	
	/**
	 * Closes the pad and the keyboard without committing anything.
	 */
	private void showStickerMain() {
		findViewById(R.id.layout_txt_pad).setVisibility(View.GONE);
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
		
	/**
	 * Commits the sample's text info to the selected page as active and responsive, rebinds to
	 * show it, and drops the sample view.
	 */
	private void addSticker() {
		if(sampleView != null) {
			resetAllStickerActive();
			TextStickerInfo info = sampleView.getTextInfo();			
			info.isActivate = true;
			info.isResponse = true;
			info.isEditing = false;
			arrPageList.get(m_nSelPos).addText(info);
			setAdapter();
			mMainText.removeView(sampleView);
			sampleView = null;
		}		
	}
	
	/**
	 * Same as addSticker, but it replaces the matching text on the page through changeText instead
	 * of adding one.
	 */
	private void changeSticker() {
		currentStickerImageView.setIsEditing(false);
		if(sampleView != null) {
			resetAllStickerActive();
			TextStickerInfo info = sampleView.getTextInfo();
			info.isActivate = true;
			info.isResponse = true;
			info.isEditing = false;
			arrPageList.get(m_nSelPos).changeText(info);
			setAdapter();
			mMainText.removeView(sampleView);
			sampleView = null;
		}
	}
	
	/**
	 * Loads the sticker being edited into the sample and the pad controls, so the pad opens with
	 * its current style.
	 */
	private void setCurrentStickerData() {
		TextStickerInfo info = currentStickerImageView.getTextInfo();
		sampleView.setTextInfo(info);
		sampleView.setText(info.text);
		
		mEditText.setText(info.text);
		
		for (int i = 0; i < mListFontData.size(); i++) {
			if(info.fontIndex == i) {
				mListFontData.get(i).isSelect = true;
			} else {
				mListFontData.get(i).isSelect = false;
			}
		}		
		mAdapterFont.notifyDataSetChanged();
		
		// Inverse of the shadow mapping: size s gives (1 − s) × M / 2. For example, s 0 gives M/2
		// and s 1 gives 0.
		mSeekTextShadowSize.setProgress((int)((((info.shadowSize * -1) + 1) * mSeekTextShadowSize.getMax()) / 2.0f));
		
		mImgTextBold.setSelected(info.isBold);
		mImgTextBorder.setSelected(info.isBorder);
		mImgTextItalic.setSelected(info.isItalic);
		
		mImgTextAlignLeft.setSelected(false);
		mImgTextAlignCenter.setSelected(false);
		mImgTextAlignRight.setSelected(false);
		if(info.align == 1) {
			mImgTextAlignLeft.setSelected(true);
		} else if (info.align == 0) {
			mImgTextAlignCenter.setSelected(true);
		} else if (info.align == 2) {
			mImgTextAlignRight.setSelected(true);
		}

		mSeekTextAlpha.setProgress((int)(info.alpha * mSeekTextAlpha.getMax()));
		mSeekTextBackAlpha.setProgress((int)(info.backAlpha * mSeekTextBackAlpha.getMax()));		
	}	

	/**
	 * Times of the last accepted and the pending slot touch, used by onTouchEdit to ignore touches
	 * under 100 ms apart.
	 */
	int m_nFirstTime = 0;
	int m_nSecondTime = 0;
	
	/**
	 * Saves the album: the cover image, then the page and text JSON into shared preferences. In
	 * upload mode it then renders text images and opens the order step.
	 */
	private class TaskSaveBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		public static final int NEXT_SAVE = 0;
		public static final int NEXT_UPLOAD = 1;
		
		int nextMode = NEXT_SAVE;
		
		public TaskSaveBook(int mode) {
			nextMode = mode;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumPreviewActivityOld.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n 잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			// Sleeps 100 ms on the main thread after showing the dialog.
			try {
				Thread.sleep(100);
			} catch (Exception e) {			
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				// cover image
				String strPath = String.format("%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN, String.valueOf(m_nAlbumId));
				if(Utils.isFileExist(strPath))
				{
					File f = new File(strPath);
					f.delete();
				}
				Bitmap bmCover = getCoverBitmapWithBG(arrPageList.get(0), m_nCoverItemViewWidth, m_nCoverItemViewHeight, m_fCoverRate, 1024);
				if (bmCover != null) {
					Utils.saveBitmap2File(bmCover, strPath, Bitmap.CompressFormat.PNG);
					bmCover.recycle();
				}
			
				jsonObject.put("albumName", m_strAlbumName);			
				jsonObject.put("albumId", m_nAlbumId);
				jsonObject.put("themeIdx", m_nThemeIdx);
					
				JSONArray arrBookListJson = new JSONArray();
					
				for (int i = 0; i < arrPageList.size(); i++) {
					AlbumPageItem pageItem = arrPageList.get(i);
					JSONObject pageJson = new JSONObject();
					pageJson.put("pageKindId", pageItem.getPageKindId());
					pageJson.put("templateId", pageItem.getTemplateId());				
					pageJson.put("strFilePath", pageItem.getFilePath());
					pageJson.put("haveText", pageItem.haveText());
					/* for text */								
					ArrayList<TextStickerInfo> arrText = arrPageList.get(i).getArrText();
					
					JSONArray textArrayJson = new JSONArray();
					for (int j = 0; j < arrText.size(); j++) {
						TextStickerInfo textInfo = arrText.get(j);
						JSONObject textJson = new JSONObject();
						textJson.put("text", textInfo.text);
						textJson.put("fontIndex", textInfo.fontIndex);
						textJson.put("fontType", textInfo.fontType);
						textJson.put("fontName", textInfo.fontName);
						textJson.put("fontColor", textInfo.fontColor);
						textJson.put("borderColor", textInfo.borderColor);
						textJson.put("shadowColor", textInfo.shadowColor);
						textJson.put("shadowSize", textInfo.shadowSize);					
						
						textJson.put("isBorder", textInfo.isBorder);
						textJson.put("isBold", textInfo.isBold);
						textJson.put("isItalic", textInfo.isItalic);
						
						textJson.put("align", textInfo.align);
						
						textJson.put("alpha", textInfo.alpha);
						textJson.put("backPos", textInfo.backPos);
						textJson.put("backAlpha", textInfo.backAlpha);
						textJson.put("rule", textInfo.rule);
						textJson.put("mViewId", textInfo.mViewId);
						textJson.put("myWidth", textInfo.myWidth);
						textJson.put("myHeight", textInfo.myHeight);
						textJson.put("mFirstX", textInfo.mFirstX);
						textJson.put("mFirstY", textInfo.mFirstY);
						textJson.put("mScale", textInfo.mScale);
						textJson.put("rule", textInfo.rule);
						textJson.put("mRotate", textInfo.mRotate);
						
						textArrayJson.put(textJson);
					}
					pageJson.put("pageTextArray", textArrayJson);
					/* image */
					JSONArray arrImageJson = new JSONArray();
					for (int k = 0; k < pageItem.getArrImageSize(); k++) {
						AlbumImageItem imageItem = pageItem.getArrImage().get(k);
						JSONObject imageJson = new JSONObject();
						imageJson.put("id", imageItem.getId());
						imageJson.put("x", imageItem.getX());
						imageJson.put("y", imageItem.getY());
						imageJson.put("width", imageItem.getWidth());
						imageJson.put("height", imageItem.getHeight());
						imageJson.put("m_strLocalPath", imageItem.getPath());
						imageJson.put("haveImage", imageItem.haveImage());
						imageJson.put("border", imageItem.isBorder());						
						imageJson.put("isFilter", imageItem.isFilter());
						imageJson.put("m_strFilterPath", imageItem.getFilterPath());
						imageJson.put("faceX", imageItem.getFaceX());
						imageJson.put("faceY", imageItem.getFaceY());		
						imageJson.put("faceType", imageItem.isFaceDetect());	
						
						imageJson.put("trimX", imageItem.getTrimX());
						imageJson.put("trimY", imageItem.getTrimY());		
						imageJson.put("trimWidth", imageItem.getTrimWidth());
						imageJson.put("trimHeight", imageItem.getTrimHeight());	
						imageJson.put("isTrimming", imageItem.isTrimming());
						imageJson.put("rotation", imageItem.getRotation());
						arrImageJson.put(imageJson);
					}					
					pageJson.put("arrImg", arrImageJson);
					arrBookListJson.put(pageJson);
				}
				jsonObject.put("arrBook", arrBookListJson);
					// The "Albums" preference holds an object with an "Albums" array. A new album
					// is appended. For an existing id only its "arrBook" is replaced, so the
					// stored name and theme stay as they were.
					SharedPreferences settings = AlbumPreviewActivityOld.this.getSharedPreferences("imory", Context.MODE_PRIVATE);
					boolean bIsExist = false;
					JSONObject parse = new JSONObject(settings.getString("Albums", "{}"));
					if (parse.isNull("Albums")) {
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(jsonObject);
						parse.put("Albums", jsonArray);
					} else {
						JSONArray dataArray = parse.getJSONArray("Albums");
						long nTemp = 0;
						JSONObject tempObject = null;
						for (int j = 0; j < dataArray.length(); j++) {
							if (dataArray.getJSONObject(j).isNull("albumId"))
								continue;
							tempObject = dataArray.getJSONObject(j);
							nTemp = tempObject.getLong("albumId");
							if (nTemp == m_nAlbumId) {
								bIsExist = true;
								break;
							}
						}						
						if (bIsExist) {
							tempObject.put("arrBook", arrBookListJson);
						} else {
							dataArray.put(jsonObject);
						}
					}
					
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("Albums", parse.toString());
					// commit writes synchronously on this background thread and its result is not
					// checked.
					editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// For upload, text stickers are rendered to images on the main thread first. If that
			// fails, the dialog is dismissed, a toast is shown and the method returns.
			if(nextMode == NEXT_UPLOAD) {
				boolean isSuccess = convertTextToImage();
				if(!isSuccess) {
					if (m_dlgWait != null)
						m_dlgWait.dismiss();
					m_dlgWait = null;
					Toast.makeText(AlbumPreviewActivityOld.this, "텍스트 저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
					return;
				}					
			}

			// On save failure the dialog closes and a toast is shown. Otherwise save mode shows a
			// confirmation and upload mode opens the order step.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(AlbumPreviewActivityOld.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
				return;
			}
			
			if(nextMode == NEXT_SAVE) {
				Toast.makeText(AlbumPreviewActivityOld.this, "저장이 완료되었습니다. \n포토북 보관함에서 확인하실 수 있습니다.", Toast.LENGTH_SHORT).show();
			} else if (nextMode == NEXT_UPLOAD ) {
				goToUpload();
			}
		}
	}
	
	/**
	 * Renders pages fromId to toId − 1 to PNG files named by album id and page index, and records
	 * each path on its page.
	 */
	private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		Bitmap bitmap;
		File file;
		boolean m_bIsFailed = false;
		int m_nFirstId = 0;
		int m_nLastId = 0;
		int m_nType = 0;
		ArrayList<AlbumPageItem> m_arrPages;
		public TaskSavePageToFile(int type, int fromId, int toId) {
			m_nType = type;
			m_nFirstId = fromId;
			m_nLastId = toId;
			// The page objects are captured at construction, so indices stay fixed even if the
			// list changes while the task runs.
			m_arrPages = new ArrayList<AlbumPageItem>(arrPageList.subList(fromId, toId));
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_nType == TYPE_TASK_FIRST) {
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = new ProgressDialog(AlbumPreviewActivityOld.this, AlertDialog.THEME_HOLO_LIGHT);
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
					String strPath = UtilsMe.getAlbumPagePath(m_nAlbumId, i);
					// The previous render is deleted before the new one is written.
					if (Utils.isFileExist(page.getFilePath())) {
						deleteCachFolderFile(page.getFilePath());
					}

					if (i == 0) {
						bitmap = getPageBitmap(page, m_nCoverItemWidth, m_nCoverItemHeight, m_fCoverRate, 1024);
					} else {
						bitmap = getPageBitmap(page, m_nItemWidth, m_nItemHeight, m_fRate, 1024);
					}
					if (bitmap != null) {
						Utils.saveBitmap2File(bitmap, strPath, Bitmap.CompressFormat.PNG);
						bitmap.recycle();
						bitmap = null;
					}
					page.setFilePath(strPath);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only the first task owns a dialog, so the dialog closes when the first half finishes
			// even if the second half is still rendering.
			if (m_nType == TYPE_TASK_FIRST) {
				if (m_dlgWait != null && m_dlgWait.isShowing())
					m_dlgWait.dismiss();
				m_dlgWait = null;
			}

			if (m_bIsFailed) {
				Toast.makeText(AlbumPreviewActivityOld.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
				return;
			}
			
			setAdapter();				
		}
	}
	
	/**
	 * Re-renders one page from arrPageList at pageNum to its index-based path and redraws.
	 * ADD_PAGE also scrolls to that page.
	 */
	private class TaskSaveOnePageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		Bitmap bitmap;
		File file;
		boolean m_bIsFailed = false;
		int type = 0;
		
		int pageNum = 0;
		
		public TaskSaveOnePageToFile(int type, int pageNum) {
			this.type = type;
			this.pageNum = pageNum;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			if (type == TYPE_MAKEONEPAGE_NORMAL) {
				m_dlgWait = new ProgressDialog(AlbumPreviewActivityOld.this, AlertDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려 주세요…");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			} else if (type == TYPE_MAKEONEPAGE_ADD_PAGE) {
				m_dlgWait = new ProgressDialog(AlbumPreviewActivityOld.this, AlertDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("페이지 추가중입니다…");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			} else {
				m_dlgWait = new ProgressDialog(AlbumPreviewActivityOld.this, AlertDialog.THEME_HOLO_LIGHT);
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
				// The page is read from arrPageList at run time, so pageNum must still point to
				// the same page when the task runs.
				String strPath = UtilsMe.getAlbumPagePath(m_nAlbumId, pageNum);
				if (pageNum == 0) {
					bitmap = getPageBitmap(arrPageList.get(pageNum), m_nCoverItemWidth, m_nCoverItemHeight, m_fCoverRate, 1024);
				} else {
					bitmap = getPageBitmap(arrPageList.get(pageNum), m_nItemWidth, m_nItemHeight, m_fRate, 1024);
				}
				if (bitmap != null) {
					Utils.saveBitmap2File(bitmap, strPath, Bitmap.CompressFormat.PNG);
					bitmap.recycle();
					bitmap = null;
				}
				if (Utils.isFileExist(arrPageList.get(pageNum).getFilePath())) {
					new File(arrPageList.get(pageNum).getFilePath()).delete();
				}	
				arrPageList.get(pageNum).setFilePath(strPath);
			} catch (Exception e) {
				e.printStackTrace();
				SMLog.e("DEBUG", e);
				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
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

			if (m_bIsFailed) {
				Toast.makeText(AlbumPreviewActivityOld.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
				return;
			}			

			// After adding a page, the view scrolls to it only when the render succeeded.
			if (type == TYPE_MAKEONEPAGE_ADD_PAGE) {
				movePage(pageNum);
			}
			setAdapter();
		}
	}
	
	private void deleteCachFolderFile(String path) {
		if (Utils.isFileExist(path)) {
			path.contains(GlobalConst.ALBUM_FLIP);
			File f = new File(path);
			f.delete();
		}
	}
	
	// 얼굴 인식 - 시작.
	private class TaskFaceDetatingForOnePage extends AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;
		private FaceDetector.Face[] myFace;
		private FaceDetector myFaceDetect;
		private PointF faceMidPoint;
		private int m_nBitmapW, m_nBitmapH, numberOfFaceDetected;
		private int numberOfFace = 5; // maximum number of faces to detect
		private boolean m_bIsFailed = false;
		int m_nType = 0;
		int m_nPageNum = 0;
		
		public TaskFaceDetatingForOnePage(int type, int pageNum) {
			m_nType = type;
			m_nPageNum = pageNum;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumPreviewActivityOld.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage(getResources().getString(R.string.msg_detecting_face));
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();			
		}

		@Override
		protected Void doInBackground(Void... params) {			
			try {
				for (int i = 0; i < arrPageList.get(m_nPageNum).getArrImageSize(); i++) {					
					AlbumImageItem img = arrPageList.get(m_nPageNum).getArrImage().get(i);
					// A non-zero face flag means detection already ran for this photo, so it is
					// not run again.
					if (img.isFaceDetect() != 0) {
						continue;
					}					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// Only the original size is decoded here. The scale back from the decoded copy
					// uses height.
					BitmapFactory.decodeFile(img.getPath(), opts);
					int originWidth = opts.outWidth;
					int originHeight = opts.outHeight;

					Bitmap bitmap = null;
					
					if (img.isFilter()) {
						// FaceDetector needs an RGB_565 bitmap. The copy is decoded with that
						// config at a reduced size.
						bitmap = Utils.getSafeDecodeBitmapWithRGB_565(img.getFilterPath(), 1024);
					} else {
						bitmap = Utils.getSafeDecodeBitmapWithRGB_565(img.getPath(), 1024);
					}
										
					m_nBitmapW = bitmap.getWidth();
					m_nBitmapH = bitmap.getHeight();
					// Factor from decoded pixels back to original pixels. For example, 4000 over
					// 1024 gives about 3.9, so a midpoint at (300, 400) is stored as (1171, 1562).
					float rate = (float)originHeight / (float)m_nBitmapH;

					faceMidPoint = new PointF();
					faceMidPoint.x = 0.0f;
					faceMidPoint.y = 0.0f;
					myFace = new FaceDetector.Face[numberOfFace];
					myFaceDetect = new FaceDetector(m_nBitmapW, m_nBitmapH, numberOfFace);
					numberOfFaceDetected = myFaceDetect.findFaces(bitmap, myFace);
					if (bitmap != null)
						bitmap.recycle();
					if (numberOfFaceDetected > 0) {
						float xPos = 0.0f, yPos = 0.0f;
						int nKeptFace = 0;
						for (int j = 0; j < numberOfFaceDetected; j++) {
							FaceDetector.Face face = myFace[j];
							// Faces whose eye distance is under a twentieth of the bitmap width
							// are ignored as too small. The rest are averaged.
							if (face.eyesDistance() < (m_nBitmapW / 20)) {
								continue;
							}
							PointF myMidPoint = new PointF();
							face.getMidPoint(myMidPoint);
							xPos += myMidPoint.x;
							yPos += myMidPoint.y;
							nKeptFace++;
						}
						if (nKeptFace > 0) {
							faceMidPoint.x = xPos / nKeptFace;
							faceMidPoint.y = yPos / nKeptFace;
						}
					}
					// A zero coordinate counts as no face, so setFaceNoDetect marks the photo and
					// the crop is centered.
					if (faceMidPoint.x > 0.0f && faceMidPoint.y > 0.0f) {
						img.setFaceInfo((int)(faceMidPoint.x * rate), (int)(faceMidPoint.y * rate));
					} else {
						img.setFaceNoDetect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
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
			// The crop and render run whether or not detection failed, using whatever face data
			// was stored.
			setRectToAllImageInPage(m_nPageNum);
			TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(m_nType, m_nPageNum);
			task.execute();					
		}
	}
	// 얼굴 인식 - 끝.
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		System.gc();
	}
	
	@Override
	public void onBackPressed() {
		// While the text pad is open, back closes it and shows the sticker that was being edited
		// again. Otherwise the user must confirm before leaving.
		if (findViewById(R.id.layout_txt_pad).getVisibility() == View.VISIBLE) {
			showStickerMain();
			if (!isNew)
			{
				currentStickerImageView.setVisibility(View.VISIBLE);
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("포토북 만들기를 취소 하시겠습니까 ?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							goBack();
						}
					}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
	}
	
	private void goBack() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Any click other than the menu button closes the popup menu first.
		if (v.getId() != R.id.ivMenu) {
			hideMenuPopup();
		}
		switch (v.getId()) {
		case R.id.btnTopLeft:			
			Intent intent = new Intent(this, AlbumArrangeActivity.class);
			intent.putExtra("key_param_array", arrPageList);
			intent.putExtra("key_param1", m_nThemeIdx);
			intent.putExtra("key_param2", m_nAlbumId);
			startActivityForResult(intent, REQUEST_PAGE_ARRANGE);
			break;
		case R.id.btnTopRight:
			// Ordering requires every slot to have a photo. The first page with an empty slot is
			// shown instead.
			int temp = checkIsEmptyImage();
			if (temp >= 0) {
				Toast.makeText(this, getResources().getString(R.string.notice_photobook_have_empty_page), Toast.LENGTH_SHORT).show();
				movePage(temp);
				return;
			}
			
			// Inner pages may not exceed half of getBookMaxPage. For example, a maximum of 40
			// allows 20 inner pages, and 21 is refused.
			if (globalStat.getBookMaxPage()/2 < arrPageList.size() -1) {
				Toast.makeText(this, String.valueOf(globalStat.getBookMaxPage())+ "개 페이지 이상 추가하실수 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			new TaskSaveBook(TaskSaveBook.NEXT_UPLOAD).execute();
			break;			
		case R.id.ivMenu:
			showMenuPopup();			
			break;			
		case R.id.ivText:
			isNew = true;
			showNewText();
			setPadTab(1);
			break;			
		case R.id.ivUndo:
			movePage(0);
			break;
		case R.id.ivPreview:
			movePage(m_nSelPos -1);
			break;
		case R.id.ivLeftArrow:
			movePage(m_nSelPos -1);
			break;			
		case R.id.ivRightArrow:
			movePage(m_nSelPos + 1);
			break;			
		case R.id.ivNext:
			movePage(m_nSelPos + 1);
			break;
		case R.id.tvChange:
			if (m_nSelPos == 0) {
				onChangeLayoutCover();
			} else {
				onChangeLayout();
			}			
			break;
		case R.id.tvChangeTheme:
			Intent intent1 = new Intent(this, AlbumThemeActivity.class);
			intent1.putExtra("key_param_array", arrPageList);
			intent1.putExtra("key_param1", m_nThemeIdx);
			intent1.putExtra("key_next_mode", AlbumThemeActivity.NEXT_MODE_CHANGE_THEME);
			startActivityForResult(intent1, REQUEST_CHANGE_THEME);
			break;
		case R.id.tvAddPage:
			if (m_nSelPos >= m_nPageCount) //마지막 페이지				
				return;
			// Photos on inner pages are capped at 100 in total. The gallery may return only the
			// remaining count, for example 20 more when 80 are in use.
			int nTempTotalImgCount = 0;
			for (int i = 1; i < arrPageList.size(); i++) {	// start at 1 to ignore cover page.
				nTempTotalImgCount += arrPageList.get(i).getArrImageSize();
			}
			
			if (nTempTotalImgCount >= 100) {
				Toast.makeText(AlbumPreviewActivityOld.this, "사진선택이 완료되었습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A page can be added only while the inner page count is below half the maximum.
			if (globalStat.getBookMaxPage()/2 <= arrPageList.size() -1) {
				Toast.makeText(this, String.valueOf(globalStat.getBookMaxPage())+ "개 페이지 이상 추가하실수 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent2 = new Intent(this, FolderGalleryWithUboxActivity.class);
			intent2.putExtra("key_from_where", GlobalConst.WHERE_FLIP_BOOK_ADD_PAGE);
			intent2.putExtra("key_count", 100 - nTempTotalImgCount);
			intent2.putExtra("limit_type", 3);
			startActivityForResult(intent2, REQUEST_SELECT_PAGE_IMAGE);
			break;
		case R.id.tvDeletePage:
			if (m_nSelPos >= m_nPageCount) //마지막 페이지				
				return;
			
			// Deletion is refused once the inner page count is at or below half of
			// getBookBasicPage. For example, a basic count of 20 needs more than 10 inner pages.
			if (globalStat.getBookBasicPage()/2 >= arrPageList.size() -1) {
				Toast.makeText(this, String.valueOf(globalStat.getBookBasicPage())+ "개 페이지 이하 삭제하실수 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			onDeletePage();
			break;
		case R.id.ivGallery:
			onSelectOneImageFromGallery();
			break;

		case R.id.ivRotate:
			gotoEditor(AlbumImageEditActivity.TYPE_ROTATE);
			break;
		case R.id.ivMove:
			// Move mode and the source slot are set before the touched-slot check. The selected
			// slot is then redrawn with the move background.
			m_bMove = true;
			m_nTouchedMoveImgPos = m_nTouchedImgPos;
			if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)
				return;
			Toast.makeText(this, getResources().getString(R.string.tst_select_image_move), Toast.LENGTH_SHORT).show();
			onImageSelect();
			break;
		case R.id.ivFilter:
			gotoEditor(AlbumImageEditActivity.TYPE_FILTER);
			break;
		case R.id.ivTrimming:
			gotoCrop();
			break;
		case R.id.ivDelete:
			onImageDeleteAndChangeLayout();
			break;
			/** Text */
		case R.id.imgTextOk:
			showStickerMain();
			// OK commits the pad: a new sticker is added, or the edited one replaces its text and
			// the original view stays hidden.
			if(isNew) {
				addSticker();
			} else {
				changeSticker();
				currentStickerImageView.setVisibility(View.GONE);
			}
			break;
		case R.id.imgTextCancel:	
			showStickerMain();
			if (!isNew)
			{
				currentStickerImageView.setVisibility(View.VISIBLE);
			}
			break;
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
		case R.id.imgFontItalic:
			// Each style button toggles its own selected state and passes the new value to the
			// sample view.
			if (v.isSelected()) {
				v.setSelected(false);
				sampleView.setItalic(false);
			} else {
				v.setSelected(true);
				sampleView.setItalic(true);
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
		case R.id.imgFontBorder:
			if (v.isSelected()) {
				v.setSelected(false);
				sampleView.setBorderAvailable(false);
			} else {
				v.setSelected(true);
				sampleView.setBorderAvailable(true);
			}
			break;
		case R.id.imgAlignLeft:
			// The alignment codes are 1 left, 0 center and 2 right, and only the matching button
			// stays selected.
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
		default:
			break;
		}
	}

	@Override
	public void setCurrentStickerImage(
			EditStickerTextImageView currentStickerImage) {
		this.currentStickerImageView = currentStickerImage;
	}
	
	@Override
	public EditStickerTextImageView getCurrentStickerImage() {
		return currentStickerImageView;
	}

	

	
	@Override
	public void showAlphaSeek(float alpha) {
	}
	
	
	/**
     * Resets all sticker views and the text infos of the selected page to the inactive state.
     */
    @Override
    public void resetAllStickerActive() {
        // Deactivates the sticker views in the current text layer, then marks every text on the
        // selected page as inactive, responsive and not editing.
        for (int index = 0; index < mTextItemLayout.getChildCount(); index++) {
        View childView = mTextItemLayout.getChildAt(index);
        if (childView instanceof EditStickerTextImageView){
        	((EditStickerTextImageView) childView).setActive(false);
        }
        }
        
        if (m_nSelPos >= 0 && m_nSelPos < arrPageList.size()) {
        	for (int i = 0; i < arrPageList.get(m_nSelPos).getArrTextSize(); i++) {
        		TextStickerInfo info = arrPageList.get(m_nSelPos).getArrText().get(i);
        		info.isActivate = false;
        		info.isResponse = true;
        		info.isEditing = false;
        	}
        }
    }
    
    /**
	 * Removes the text at the given index from the selected page.
	 */
    @Override
    public void deleteSticker(int nIndex) {
    	// An out-of-range index is ignored. Only the model is changed here, and no rebind is
    	// triggered.
    	if (nIndex < 0 || nIndex >= arrPageList.get(m_nSelPos).getArrTextSize()) {
    		return;
    	}
    	arrPageList.get(m_nSelPos).getArrText().remove(nIndex);
    }
    
    @Override
    public void openTextFragment() {
    	resetAllStickerActive();
    	showNewText();
    	setCurrentStickerData();
    	setPadTab(1);
    	isNew = false;
    	currentStickerImageView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Returns the layout holding the text stickers.
     */
    @Override
    public RelativeLayout getParentLayout() {
        return mTextItemLayout;
    }
    
    @Override
	public void setCursorPosition(int pos)
	{
		mEditText.setSelection(pos);
	}
    
    @Override
	public void setMovedTextInfo(int index, float sx, float sy)
	{
    	// An index past the end of the selected page's texts is ignored. Otherwise the position is
    	// stored so the next bind restores it.
    	if (index >= arrPageList.get(m_nSelPos).getArrText().size())
    	{
    		return;
    	}
		arrPageList.get(m_nSelPos).getArrText().get(index).mFirstX = sx;
		arrPageList.get(m_nSelPos).getArrText().get(index).mFirstY = sy;
	}
	
	/**
	 * Stores the scale and rotation of a text on the selected page.
	 * @param index
	 * @param scale
	 * @param rotate
	 */
	@Override
	public void setRotatedScaleValueInfo(int index, float scale, float rotate)
	{
		if (index >= arrPageList.get(m_nSelPos).getArrText().size())
    	{
    		return;
    	}
		arrPageList.get(m_nSelPos).getArrText().get(index).mScale = scale;
		arrPageList.get(m_nSelPos).getArrText().get(index).mRotate = rotate;
	}
	
	@Override
	public void setActivited(int receivedStickerId) {
		// A repeated activation of the same sticker is ignored. Otherwise the sticker becomes the
		// active one, the others are reset, its info is marked active and all slots are deselected
		// with a rebind.
		if (receivedStickerId== m_nStickerActId)
		{
			return;
		}
		m_nStickerActId = receivedStickerId;
		resetAllStickerActive();
		ArrayList<TextStickerInfo> itemSelPage = arrPageList.get(m_nSelPos).getArrText();
		if (receivedStickerId >= itemSelPage.size())
		{
			return;
		}
		TextStickerInfo selItem = itemSelPage.get(receivedStickerId);
		selItem.setActive();
		onAllImageUnSelect();
	}
}
