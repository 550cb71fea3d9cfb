/*
 * Shows one stored photobook as two-page spreads: a large cover-flow strip for the current spread
 * and a grid of spread thumbnails, kept in step with each other. onCreate sizes every frame from
 * the screen width and the book's page size, loads the pages from shared-preference JSON into one
 * flat list, then builds the views; spread i shows pages 2i and 2i+1. Selection changes and the
 * delayed creation of the thumbnail adapter all pass through one main-thread Handler. Touches on
 * photo slots record which slot was hit, and the item click then marks it selected, or hands two
 * slots to switchImages, which animates the exchange and recomputes their crop rectangles.
 */
package com.cyrinix.lguplusprint.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailAlbumActivity extends BaseActivity {

	/**
	 * Application object cast in onCreate; it supplies the selected book info (album id, name,
	 * page size, category) that loadAlbum and setSize read.
	 */
	private GlobalStat globalStat;

	/**
	 * Message codes for mHandler; codes that carry a position pass it in obj as a decimal String,
	 * which the handler turns back into an int with Integer.parseInt.
	 */
	private final int HANDLE_MAIN_SELECTED_CHANGED = 1;
	private final int HANDLE_COVER_VISIBLE_CHANGED = 3;
	private final int HANDLE_SUB_ADAPTER_NOTIFY = 4;
	private final int HANDLE_LOADING_START = 5;
	private final int HANDLE_LOADING_END = 6;
	private final int HANDLE_SLEEP = 7;

	/**
	 * Process-wide loader singleton used by both adapters; its memory cache is cleared in
	 * onDestroy.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate with memory and disc caching; it must exist before either adapter asks for
	 * an image.
	 */
	private DisplayImageOptions options;

	private MainAdapter adapterMain = null;
	private SubAdapter adapterSub = null;
	private FancyCoverFlow fancyCoverFlowMain;
	private GridView lstFrames;
	/**
	 * Read from the launching intent; InitView uses it only to choose the title text.
	 */
	private int m_nFromWhere;
	/**
	 * Its width and height define the coordinate space of every image slot, and every scale and
	 * frame height here divides by getWidth(), so it must be set before setSize runs.
	 */
	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;

	/**
	 * Width in dp reserved for the thumbnail strip; setSize takes it off the screen width for the
	 * main strip and builds each thumbnail from half of it.
	 */
	public static final int SUBFRAME_WIDTH = 170;

	/**
	 * Flat page list; the two adapters and setPageText read it in pairs, so an odd last page is
	 * never shown.
	 */
	private ArrayList<AlbumPageItem> arrayBook = new ArrayList<AlbumPageItem>();

	/**
	 * Main-strip paddings; the _cover variants are used for the first and last spreads, the plain
	 * ones for inner spreads.
	 */
	private int m_nPaddingLeftRight_main;
	private int m_nPaddingTop_main;
	private int m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_main_cover;
	private int m_nPaddingTop_main_cover;
	private int m_nPaddingBottom_main_cover;

	private int m_nPaddingLeftRight_sub;
	private int m_nPaddingTop_sub;
	private int m_nPaddingBottom_sub;
	private int m_nPaddingLeftRight_sub_cover;
	private int m_nPaddingTop_sub_cover;
	private int m_nPaddingBottom_sub_cover;
	/**
	 * Overwritten in setSize with 1dp in pixels; it is the border kept around each thumbnail for
	 * the selection highlight.
	 */
	private int m_nPaddingSelect_sub = 2;

	private int m_nTextHeight_sub;

	/**
	 * Pixel sizes of a single page image area (without padding), filled by setSize and read by the
	 * adapters and switchImages.
	 */
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nSubItemWidth;
	private int m_nSubItemHeight;
	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;
	private int m_nSubCoverWidth;
	private int m_nSubCoverHeight;

	/**
	 * Not the full screen: the screen width minus the thumbnail strip, so it is the width left for
	 * the main strip.
	 */
	private int SCREEN_WIDTH;

	/**
	 * selectedMainPos is a spread index, not a page index; onCreate sets it from the intent before
	 * the main adapter applies it as the initial selection.
	 */
	private int selectedMainPos = 0;
	private int selectedSubPos = 0;

	private int curPageCount = 0;

	/**
	 * Page index into arrayBook and image number of the touched slot, read from the view tags; -1
	 * means nothing touched.
	 */
	private int m_nTouchedPagePos = -1;
	private int m_nTouchedImgPos = -1;
	private int m_nTouchedMovePagePos = -1;
	private int m_nTouchedMoveImgPos = -1;
	/**
	 * vTouched is set by onTouchEdit on touch-down and consumed by the cover-flow item click;
	 * vTouchedMove keeps the previous click's view as the source for switchImages.
	 */
	private View vTouchedMove;
	private View vTouched;
	/**
	 * Chooses between the swap path and the plain select path in the item click, and the dark or
	 * red background of a selected slot in createImageView.
	 */
	private boolean m_bMove = false;
	/**
	 * Set by selectedSubList and cleared by the next main-strip selection after the first one.
	 */
	private boolean m_bSelectedSubList = false;
	/**
	 * True until the first main-strip selection callback; onCreate clears it early when the intent
	 * asks for a non-zero start spread.
	 */
	private boolean m_bFirst = true;

	private int m_nMainItemSpacing;
	private int m_nSubItemSpacing;

	/**
	 * Container that the swap animation adds its temporary image views to; switchImages uses its
	 * height to place them vertically.
	 */
	private RelativeLayout rePageFrame;
	/**
	 * Created on HANDLE_LOADING_START and only dismissed by HANDLE_LOADING_END, since it cannot be
	 * cancelled by the user.
	 */
	private ProgressDialog m_dlgLoading;

	/**
	 * Created while the activity is constructed, so it runs on the main thread; the background
	 * thread in setAdapter posts here to touch views safely.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any exception or OutOfMemoryError inside a case is caught and dropped, so a failing
			// message just has no effect, for example selectedMainList running before adapterSub
			// exists.
			try
			{
				switch(msg.what)
				{
				case HANDLE_MAIN_SELECTED_CHANGED:
				{
					int nPos = Integer.parseInt((String)msg.obj);

					selectedMainList(nPos);
				}
					break;
				case HANDLE_COVER_VISIBLE_CHANGED:
				{
					int nPos = Integer.parseInt((String)msg.obj);
				}
					break;
				case HANDLE_SUB_ADAPTER_NOTIFY:
				{
					// The first notify creates the thumbnail adapter and then reapplies the
					// current main selection so the grid highlight and page labels match it; later
					// notifies only refresh.
					if(adapterSub == null)
					{
						adapterSub = new SubAdapter();
						lstFrames.setAdapter(adapterSub);
						selectedMainList(selectedMainPos);
					}
					else
					{
						adapterSub.notifyDataSetChanged();
					}
				}
					break;
				case HANDLE_LOADING_START:
				{
					// Shows a fixed loading message; with cancel disabled only HANDLE_LOADING_END
					// can close it.
					m_dlgLoading = new ProgressDialog(OrderDetailAlbumActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
					m_dlgLoading.setTitle("");
					m_dlgLoading.setMessage("포토북 로딩중입니다…");
					m_dlgLoading.setCancelable(false);
					m_dlgLoading.show();
				}
					break;
				case HANDLE_LOADING_END:
				{
					// Guards an end message that arrives with no dialog ever shown.
					if(m_dlgLoading != null)
					{
						m_dlgLoading.dismiss();
					}
				}
					break;
				case HANDLE_SLEEP:
				{
					// Reapplies the current spread to the thumbnail grid and page labels.
					selectedMainList(selectedMainPos);
				}
					break;
				}
			}
			catch(OutOfMemoryError e)
			{
				
			}
			catch(Exception e)
			{
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before InitView looks up its views.
		setContentView(R.layout.activity_bunhal_album_edit);

		SMLog.e("DEBUG", "OrderDetailAlbumActivity");
		
		// The book info is taken once here; setSize and the adapters use this reference, while
		// InitView and loadAlbum read it from globalStat again.
		globalStat = (GlobalStat) this.getApplication();
		curBookInfo = globalStat.getBunhalSelectBookInfo();

		Intent intent = getIntent();
		intent.getIntExtra("key_which_type", 1);
		// Falls back to GlobalConst.WHERE_ALBUM when the caller passes no origin.
		m_nFromWhere = intent.getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);

		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)         
		.cacheOnDisc(true)           
		.build();

		// setSize must run before InitView, because both adapters copy its sizes in their
		// constructors.
		setSize();

		// On failure loadAlbum leaves the list empty or partly filled, and the size check below
		// decides whether the screen can be shown.
		loadAlbum();

		// Read after loadAlbum but before InitView, because setAdapter applies it as the first
		// cover-flow selection; a non-zero start spread counts as already past the first
		// selection.
		selectedMainPos = intent.getIntExtra("key_sel_index", 0);
		if (selectedMainPos != 0)
			m_bFirst = false;

		// An empty page list means the album was not found or could not be parsed; a toast is
		// shown and the activity finishes without building any views.
		if (arrayBook != null && arrayBook.size() > 0) {
			InitView();
			setGoogleAnalytics("편집 포토북");
		} else {
			Toast.makeText(this,"잘못된 포토북 정보입니다.",Toast.LENGTH_SHORT).show();
			goBack();
		}
	}

	private void goBack()
	{
		finish();
	}

	private void setSize()
	{
		// Example: with a 1080 px screen and convertDipToPixels(170) returning 340, SCREEN_WIDTH
		// is 740.
		SCREEN_WIDTH = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, SUBFRAME_WIDTH);
		// Half the main width is used as the cover-flow item spacing, 370 px in the example above.
		m_nMainItemSpacing = SCREEN_WIDTH / 2;

		//main. itemWidth = (전체 스크린 width * 0.8 / 2) - 약간의 여백(가이드 짧은쪽 공통분모)
		int nMainItemWidth = ((SCREEN_WIDTH * 8 / 10) / 2) - (SCREEN_WIDTH / 48);
		//main. 여백 = (약 어느정도) 비율
		m_nPaddingLeftRight_main = (int)(nMainItemWidth / 458.0f * 21);
		//main. width = (itemWidth - 좌우여백) 값
		nMainItemWidth = nMainItemWidth - m_nPaddingLeftRight_main;
		//main. height = (itemWidth / 커버 원본이미지 width) * 커버 원본이미지 height
		int nMainItemHeight = (int)((nMainItemWidth / (float)curBookInfo.getWidth()) * (float)curBookInfo.getHeight());
		//main. 여백 = (약 어느정도) 비율
		m_nPaddingTop_main = (int)(nMainItemHeight / 592.0f * 16);
		// Worked example for a 1000 x 1200 book and SCREEN_WIDTH 740: item width 592/2 - 15 = 281,
		// side padding (int)(281/458*21) = 12, page width 269, height (int)(0.269*1200) = 322, top
		// (int)(322/592*16) = 8, bottom (int)(322/592*47) = 25.
		m_nPaddingBottom_main = (int)(nMainItemHeight / 592.0f * 47);
		//값 치환
		m_nMainItemWidth = nMainItemWidth;
		m_nMainItemHeight = nMainItemHeight;

		//maincover. itemWidth = (전체 스크린 width * 0.8 / 2)
		int nMainCoverWidth = (SCREEN_WIDTH * 8 / 10) / 2;
		//maincover. 여백 = (약 어느정도) 비율
		m_nPaddingLeftRight_main_cover = (int)(nMainCoverWidth / 685.0f * 22);
		//maincover. width = (itemWidth - 좌우여백) 값
		nMainCoverWidth = nMainCoverWidth - (m_nPaddingLeftRight_main_cover * 2);
		//maincover. height = (itemWidth / 커버 원본이미지 width) * 커버 원본이미지 height
		int nMainCoverHeight = (int)((nMainCoverWidth / (float)curBookInfo.getWidth()) * (float)curBookInfo.getHeight());
		//maincover. 여백 = (약 어느정도) 비율
		m_nPaddingTop_main_cover = (int)(nMainCoverHeight / 610.0f * 8);
		// Same example for the cover: 592/2 = 296, side padding (int)(296/685*22) = 9, width 296 -
		// 18 = 278, height 333, top 4, bottom 20; cover padding is taken from both sides, unlike
		// the page width above.
		m_nPaddingBottom_main_cover = (int)(nMainCoverHeight / 610.0f * 37);
		//값 치환
		m_nMainCoverWidth = nMainCoverWidth;
		m_nMainCoverHeight = nMainCoverHeight;

		// Zero spacing means each thumbnail starts from exactly half the strip width.
		m_nSubItemSpacing = 0;

		//sub. itemWidth = (서브프레임 width / 2) - 아이템 간격
		int nSubItemWidth = (Utils.convertDipToPixels(this, SUBFRAME_WIDTH) / 2) - m_nSubItemSpacing;
		//sub. 이미지 테두리 여백 패딩값 반영
		m_nPaddingSelect_sub = Utils.convertDipToPixels(this, 1);
		//sub. 여백 = (약 어느정도) 비율
		m_nPaddingLeftRight_sub = (int)(nSubItemWidth / 458.0f * 21);
		//sub. width = (itemWidth - 좌우여백) 값
		nSubItemWidth = nSubItemWidth - m_nPaddingLeftRight_sub;
		//sub. 이미지 테두리 여백 패딩값 반영
		nSubItemWidth = nSubItemWidth - m_nPaddingSelect_sub;
		//sub. height = (itemWidth / 커버 원본이미지 width) * 커버 원본이미지 height
		int nSubItemHeight = (int)((nSubItemWidth / (float)curBookInfo.getWidth()) * (float)curBookInfo.getHeight());
		//sub. 여백 = (약 어느정도) 비율
		m_nPaddingTop_sub = (int)((nSubItemHeight - (m_nPaddingSelect_sub * 2)) / 592.0f * 16);
		// Example with a 340 px strip and a 2 px select border: 170, side padding 7, width 170 - 7
		// - 2 = 161, height 193, then top and bottom from 193 - 4 = 189 give 5 and 15.
		m_nPaddingBottom_sub = (int)((nSubItemHeight - (m_nPaddingSelect_sub * 2)) / 592.0f * 47);
		//값 치환
		m_nSubItemWidth = nSubItemWidth;
		m_nSubItemHeight = nSubItemHeight;

		//subcover. itemWidth = (서브프레임 width / 2)
		int nSubCoverWidth = (Utils.convertDipToPixels(this, SUBFRAME_WIDTH) / 2);
		//subcover. 여백 = (약 어느정도) 비율
		m_nPaddingLeftRight_sub_cover = (int)(nSubCoverWidth / 685.0f * 22);
		//subcover. width = (itemWidth - 좌우여백) 값
		nSubCoverWidth = nSubCoverWidth - (m_nPaddingLeftRight_sub_cover * 2);
		//subcover. 이미지 테두리 여백 패딩값 반영
		nSubCoverWidth = nSubCoverWidth - (m_nPaddingSelect_sub * 2);
		//subcover. height = (itemWidth / 커버 원본이미지 width) * 커버 원본이미지 height
		int nSubCoverHeight = (int)((nSubCoverWidth / (float)curBookInfo.getWidth()) * (float)curBookInfo.getHeight());
		//subcover. 여백 = (약 어느정도) 비율
		m_nPaddingTop_sub_cover = (int)((nSubCoverHeight - (m_nPaddingSelect_sub * 2))/ 610.0f * 8);
		// Same example for the thumbnail cover: 170, side padding 5, width 170 - 10 - 4 = 156,
		// height 187, top (int)(183/610*8) = 2, bottom (int)(183/610*37) = 11.
		m_nPaddingBottom_sub_cover = (int)((nSubCoverHeight - (m_nPaddingSelect_sub * 2)) / 610.0f * 37);
		//값 치환
		m_nSubCoverWidth = nSubCoverWidth;
		m_nSubCoverHeight = nSubCoverHeight;

		m_nTextHeight_sub = Utils.convertDipToPixels(this, 24) + Utils.convertDipToPixels(this, 10);
	}

	/**
	 * Builds the screen once the pages are loaded: title and album name, the two selection-linked
	 * lists, then the adapters; it needs at least two pages because setPageText(0) reads pages 0
	 * and 1.
	 */
	private void InitView()
	{
		TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);

		// Only WHERE_SIMPLE_BOOK gets the simple title; every other origin shows the design title.
		if(m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK)
		{
			txtTitle.setText(getString(R.string.title_album_simple));
		}
		else
		{
			txtTitle.setText(getResources().getString(R.string.title_album_design));
		}

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);

		TextView btnTopRight = (TextView)findViewById(R.id.btnTopRight);
		btnTopRight.setVisibility(View.GONE);

		rePageFrame = (RelativeLayout)findViewById(R.id.rePageFrame);

		TextView tvAlbumName = (TextView)findViewById(R.id.tv_albumName);
		tvAlbumName.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

		// Calls haveImage on every slot before any view is built.
		setPagePriceInfo();

		fancyCoverFlowMain = (FancyCoverFlow)findViewById(R.id.fancyCoverFlowMain);
		fancyCoverFlowMain.setCallbackDuringFling(false);

		// Each main-strip selection records the spread, drops any touch state from the previous
		// spread and then syncs the grid through the handler rather than directly.
		fancyCoverFlowMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedMainPos = position;

				// The first callback, fired by the initial setSelection, only clears m_bFirst;
				// later ones clear the thumbnail-origin flag.
				if(m_bFirst == true)
				{
					m_bFirst = false;
				}
				else
				{
					if(m_bSelectedSubList == true)
					{				
						m_bSelectedSubList = false;
					}
				}
				initTouchedValue();
				// The position travels as a String because the HANDLE_MAIN_SELECTED_CHANGED case
				// parses obj with Integer.parseInt.
				mHandler.sendMessage(mHandler.obtainMessage(HANDLE_MAIN_SELECTED_CHANGED, String.valueOf(position)));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});

		fancyCoverFlowMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click counts only when onTouchEdit recorded a slot view just before it; clicks
				// on the page background, or touches it rejected, end here.
				if(vTouched == null)
					return;
				
				// Only slot views made by the main adapter carry both tags, so other views are
				// ignored.
				if ((vTouched.getTag(R.string.TAG_POSITION) == null) || (vTouched.getTag(R.string.TAG_IMGNUM) == null)) {
        			return;
        		}

				// TAG_POSITION is the page index in arrayBook (2i or 2i+1) and TAG_IMGNUM the
				// slot's image number, later used directly as an index into that page's image
				// list.
				m_nTouchedPagePos = Integer.parseInt((String)vTouched.getTag(R.string.TAG_POSITION));
        		m_nTouchedImgPos = Integer.parseInt((String)vTouched.getTag(R.string.TAG_IMGNUM));

        		// A missing TAG_HAVEIMAGE tag parses as false, so such a slot is not selected.
        		boolean bHaveImage = Boolean.parseBoolean((String)vTouched.getTag(R.string.TAG_HAVEIMAGE));

        		// Move path: marks the touched slot, checks that both slot indices fit their
        		// pages, then exchanges the earlier slot's image with this one.
        		if(m_bMove == true)
        		{
        			m_bMove = false;
        			onImageSelect();

        			if(m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size()) return;
        			if(m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size()) return;
        			if(m_nTouchedMoveImgPos < 0 || m_nTouchedMoveImgPos >= arrayBook.get(m_nTouchedMovePagePos).getPageImageList().size()) return;

        			AlbumImageItem item_old = arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);
        			AlbumImageItem item_new = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);

        			switchImages(item_old, item_new);
        		}
        		else
        		{
        			// Plain path: only slots that hold a photo become selected; empty slots do
        			// nothing.
        			if (bHaveImage)
        			{
        				onImageSelect();
        				showSubMenu();
        			}
        		}

        		// The clicked view becomes the source of the next swap, and clearing vTouched
        		// makes a later click without a new touch-down return early.
        		vTouchedMove = vTouched;
        		vTouched = null;
        		return;
			}
		});

		fancyCoverFlowMain.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {			
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}			
			@Override
			public void onChildViewAdded(View parent, View child) {
				
			}
		});

		lstFrames = (GridView)findViewById(R.id.lstFrames);

		lstFrames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedSubPos = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});

		// A thumbnail tap drives the main strip through selectedSubList, which in turn triggers
		// the main selection listener.
		lstFrames.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				selectedSubList(position, true);
			}
		});

		// true also schedules creation of the thumbnail adapter about 500 ms later.
		setAdapter(true);

		// Labels for spread 0 are shown right away, before the grid exists.
		setPageText(0);
	}

	/**
	 * Leaves at most one slot selected in the whole book: all flags are cleared first, then the
	 * touched slot is set and the main strip redrawn so createImageView shows the highlight.
	 */
	public void onImageSelect()
	{
		for (int i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem item = arrayBook.get(i);

			for (int j = 0; j < item.getPageImageList().size(); j++) {
				AlbumImageItem itemChild = item.getPageImageList().get(j);

				itemChild.setSelected(false);
			}
		}

		// With an out-of-range touch the book stays fully deselected and the views are not
		// refreshed.
		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size())
			return;

		if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size())
			return;

		AlbumImageItem itemChild = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		itemChild.setSelected(true);

		setAdapter(false);
	}

	/**
	 * Clears the touch and move state and every slot's selected flag, so a slot touched on one
	 * spread cannot carry over to the next.
	 */
	private void initTouchedValue()
	{
		m_bMove = false;

		vTouched = null;

		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;
		m_nTouchedMovePagePos = -1;
		m_nTouchedMoveImgPos = -1;

		for (int i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem item = arrayBook.get(i);

			for (int j = 0; j < item.getPageImageList().size(); j++) {
				AlbumImageItem itemChild = item.getPageImageList().get(j);

				itemChild.setSelected(false);
			}
		}
	}

	// 삭제된 페이지 이미지 검사
	private boolean isCheckDeletedPage()
	{
		// Walks the pages in pairs and returns true as soon as a page image file is missing or its
		// check throws; an odd last page is not checked.
		for(int j = 0; j < arrayBook.size()/2; j++)
		{
			AlbumPageItem itemLeft = arrayBook.get(j*2);
			AlbumPageItem itemRight = arrayBook.get(j*2 + 1);
			boolean flag = false;
			boolean flag2 = false;
			try
			{
				File file1 = new File(itemLeft.getPageImgMPath());
				flag = file1.exists();
				if (!flag)
				{
					return true;
				}
				file1 = new File(itemRight.getPageImgMPath());
				flag2 = file1.exists();
				if (!flag2)
				{
					return true;
				}
			}
			catch (Exception e)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears each slot whose local photo file is gone or cannot be checked; the return value is
	 * false in every case.
	 */
	private boolean isCheckImage()
	{
		for (int j = 0; j < arrayBook.size(); j++) {
			AlbumPageItem item = arrayBook.get(j);

			for (int k = 0; k < item.getPageImageList().size(); k++) {
				AlbumImageItem itemChild = item.getPageImageList().get(k);

				try {
					File file = new File(itemChild.m_strLocalPath);
					if (!file.exists()) {
						itemChild.deleteImage();
					}
				} catch (Exception e) {
					itemChild.deleteImage();
				}
			}
		}
		return false;
	}

	/**
	 * Calls haveImage on every slot of every page; the results are not stored here.
	 */
	private void setPagePriceInfo()
	{
		for (int j = 0; j < arrayBook.size(); j++) {
			AlbumPageItem item = arrayBook.get(j);

			for (int k = 0; k < item.getPageImageList().size(); k++) {
				AlbumImageItem itemChild = item.getPageImageList().get(k);

				itemChild.haveImage();
			}	
		}
	}

	/**
	 * Syncs the thumbnail grid to a main-strip spread; adapterSub must already exist, so it is
	 * reached from the handler only after HANDLE_SUB_ADAPTER_NOTIFY has created it.
	 */
	private void selectedMainList(int nIndex)
	{
		lstFrames.setSelection(nIndex);
		adapterSub.setSelected(nIndex);
		adapterSub.notifyDataSetChanged();

		setPageText(nIndex);
	}

	/**
	 * flag is stored in m_bSelectedSubList before setSelection, so the main-strip listener that
	 * setSelection triggers sees it.
	 */
	private void selectedSubList(int nIndex, boolean flag)
	{
		m_bSelectedSubList = flag;

		fancyCoverFlowMain.setSelection(nIndex);
		adapterSub.setSelected(nIndex);
		adapterSub.notifyDataSetChanged();

		setPageText(nIndex);
	}

	/**
	 * Sets the labels under the main spread from the two page types; position is a spread index,
	 * so it needs arrayBook to hold at least 2*position+2 pages.
	 */
	private void setPageText(int position)
	{
		TextView tvLeft = (TextView)findViewById(R.id.lefttext);
		TextView tvRight = (TextView)findViewById(R.id.righttext);
		AlbumPageItem bookInfoLeft = arrayBook.get(position * 2);
		AlbumPageItem bookInfoRight = arrayBook.get(position * 2 + 1);

		tvLeft.setVisibility(View.VISIBLE);
		// Each type picks a fixed label, hides the text or keeps the previous text; only types
		// outside the listed set get a number.
		if (bookInfoLeft.getPageType() == 6)
		{
			tvLeft.setVisibility(View.INVISIBLE);
		}
		else if (bookInfoLeft.getPageType() == 1)
		{
		}
		else if (bookInfoLeft.getPageType() == 8)
		{
			tvLeft.setText("");
			tvLeft.setVisibility(View.INVISIBLE);
		}
		else if (bookInfoLeft.getPageType() == 2)
		{
		}
		else if (bookInfoLeft.getPageType() == 4)
		{
			tvLeft.setText("에필로그");
		}
		else if (bookInfoLeft.getPageType() == 9)
		{
		}
		else if (bookInfoLeft.getPageType() == 5)
		{
			tvLeft.setText("뒷커버");
		}
		else if (bookInfoLeft.getPageType() == 7)
		{
		}
		else
		{
			// Example: spread 3 shows page 3 on the left, from 3*2 - 3.
			tvLeft.setText(String.valueOf((position * 2) -3) + "p"); 
		}

		// Visibility is reset first, so a label hidden for one spread comes back for the next.
		tvRight.setVisibility(View.VISIBLE);
		if (bookInfoRight.getPageType() == 6)
		{
		}
		else if (bookInfoRight.getPageType() == 1)
		{
			tvRight.setText("커버");
		}
		else if (bookInfoRight.getPageType() == 8)
		{
		}
		else if (bookInfoRight.getPageType() == 2)
		{
			tvRight.setText("프롤로그");
		}
		else if (bookInfoRight.getPageType() == 4)
		{
		}
		else if (bookInfoRight.getPageType() == 9)
		{				
			tvRight.setVisibility(View.INVISIBLE);
		}
		else if (bookInfoRight.getPageType() == 5)
		{
		}
		else if (bookInfoRight.getPageType() == 7)
		{
			tvRight.setVisibility(View.INVISIBLE);
		}
		else{
			// Example: spread 3 shows page 4 on the right, from 3*2 - 2.
			tvRight.setText(String.valueOf((position * 2) -2) + "p"); 
		}
	}

	/**
	 * First call creates the main adapter with the spacing and start spread; later calls only
	 * redraw it.
	 */
	private void setAdapter(boolean bNotifi)
	{
		if (adapterMain == null)
		{
			adapterMain = new MainAdapter();
			fancyCoverFlowMain.setAdapter(adapterMain);
			fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
			// The start spread is applied here, so selectedMainPos must be read from the intent
			// before InitView.
			fancyCoverFlowMain.setSelection(selectedMainPos);
		}
		else
		{
			adapterMain.notifyDataSetChanged();
		}
		// The worker thread only waits and posts; the thumbnail adapter itself is created on the
		// main thread in the handler.
		if (bNotifi)
		{
			new Thread() {
				@Override
				public void run()
				{
					try
					{
						sleep(500);
						mHandler.sendEmptyMessage(HANDLE_SUB_ADAPTER_NOTIFY);                    
					}
					catch (InterruptedException e)
					{                    
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Only forwards to the base class; no request code is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	////////////////////////// view inflater /////////////////////////

	////////////////////////MAIN///////////////////////////////////

	class MainHolder 
	{
		/**
		 * View holder for one main-strip spread, kept in the view tag so recycled views skip the
		 * lookups.
		 */
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		RelativeLayout reLeft, reRight;
		ImageView ivLeftBg, ivRightBg;
		RelativeLayout reLeftImageFrame;
		RelativeLayout reRightImageFrame;
		ImageView ivEffect;
	}

	/**
	 * Main-strip adapter: one item per spread, with the photo slots of both pages laid over the
	 * page images at scaled positions.
	 */
	private class MainAdapter extends FancyCoverFlowAdapter 
	{
		private float scale = 1.0f;
		private float scale_cover = 1.0f;
		private LayoutInflater mInflater;
		private int height = 0, height_cover = 0;
		private int width = 0, width_cover = 0;
		public MainAdapter()
		{
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Example from setSize: 2*269 + 2*12 = 562 by 322 + 8 + 25 = 355 for an inner spread.
			width = (m_nMainItemWidth * 2) + (m_nPaddingLeftRight_main * 2);
			height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;

			// Example: 278 + 2*9 = 296 by 333 + 4 + 20 = 357 for the first and last spreads.
			width_cover = m_nMainCoverWidth + (m_nPaddingLeftRight_main_cover * 2);
			height_cover = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;

			// Factors from book coordinates to screen pixels, e.g. 269/1000 = 0.269 for pages and
			// 0.278 for covers.
			this.scale = m_nMainItemWidth/(float)curBookInfo.getWidth();	
			this.scale_cover = m_nMainCoverWidth/(float)curBookInfo.getWidth();
		}

		@Override
		public int getCount()
		{
			// Integer division, so seven pages give three spreads.
			return arrayBook.size() / 2;
		}

		@Override
		public Object getItem(int position)
		{
			return arrayBook.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Inflates and sizes a spread view, then fills both pages from their types; slot views are
		 * rebuilt on every call.
		 */
		@Override
		public View getCoverFlowItem(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			MainHolder holder = null;
			if (v == null)
			{
				v = mInflater.inflate(R.layout.item_album_bunhal_edit_main, null);

				// Sizes and paddings are applied only when a view is inflated, using the position
				// it was first inflated for.
				if(position == 0  || position == getCount() - 1)
				{
					v.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
				}
				else
				{
					v.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
				}

				holder = new MainHolder();
				holder.reFrame = (RelativeLayout)v.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout)v.findViewById(R.id.liImageFrame);
				holder.reLeft = (RelativeLayout)v.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout)v.findViewById(R.id.reRightFrame);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.reFrame.getLayoutParams();

				if(position == 0  || position == getCount() - 1)
				{
					lp.width = width_cover;
					lp.height = height_cover;
				}
				else
				{
					lp.width = width;
					lp.height = height;
				}
				holder.reFrame.setLayoutParams(lp);

				// The first spread gives the left page zero width and the cover width to the right
				// page.
				if(position == 0)
				{
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover
							, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);		

					LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					lpChild.weight = 0;
					lpChild.width = 0;						
					lpChild.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(lpChild);

					lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					lpChild.width = m_nMainCoverWidth;
					lpChild.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(lpChild);						
				}
				else if(position == getCount() - 1)
				{
					// The last spread mirrors the first: the cover is on the left and the right
					// page gets zero width.
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover
							, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);	

					LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					lpChild.weight = 0;
					lpChild.width = m_nMainCoverWidth;					
					lpChild.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(lpChild);

					lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					lpChild.width = 0;
					lpChild.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(lpChild);						
				}
				else
				{
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, m_nPaddingTop_main
							, m_nPaddingLeftRight_main, m_nPaddingBottom_main);

					LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					lpChild.width = m_nMainItemWidth;
					lpChild.height = m_nMainItemHeight;
					holder.reLeft.setLayoutParams(lpChild);

					lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					lpChild.width = m_nMainItemWidth;
					lpChild.height = m_nMainItemHeight;
					holder.reRight.setLayoutParams(lpChild);
				}

				holder.reLeftImageFrame = (RelativeLayout)v.findViewById(R.id.reLeftImageFrame);
				holder.reRightImageFrame = (RelativeLayout)v.findViewById(R.id.reRightImageFrame);

				holder.ivLeftBg = (ImageView)v.findViewById(R.id.ivLeftBg);
				holder.ivRightBg = (ImageView)v.findViewById(R.id.ivRightBg);
				holder.ivEffect = (ImageView)v.findViewById(R.id.ivEffect);				

				v.setTag(holder);
			}
			else
			{
				holder = (MainHolder) v.getTag(); 
			}

			AlbumPageItem bookInfoLeft = arrayBook.get(position * 2);
			AlbumPageItem bookInfoRight = arrayBook.get(position * 2 + 1);
			// Recycled views still hold slot views from their last spread, so both page frames are
			// emptied before new slots are added.
			holder.reLeftImageFrame.removeAllViews();
			holder.reRightImageFrame.removeAllViews();

			// Type 6, 7 and 9 left pages get no slots and no image, type 8 only a white
			// background, and type 5 the back image; any other type gets slots plus the page
			// image.
			if (bookInfoLeft.getPageType() == 6)
			{

			}
			else if (bookInfoLeft.getPageType() == 8)
			{
				holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
			}
			else if (bookInfoLeft.getPageType() == 9)
			{

			}
			else if (bookInfoLeft.getPageType() == 5)
			{
				imageLoader.displayImage("file://" +  bookInfoLeft.getImgBackPath(), holder.ivLeftBg, options, null);
			}
			else if (bookInfoLeft.getPageType() == 7)
			{

			}
			else
			{
				// One tappable view per image slot; type 1 pages use the cover factor, the rest
				// the page factor.
				for (int i = 0; i < bookInfoLeft.getPageImageList().size(); i++) {
					AlbumImageItem albumImageItem = bookInfoLeft.getPageImageList().get(i);

					float scale = 0;
					if(bookInfoLeft.getPageType() == 1)
					{
						scale = this.scale_cover;
					}
					else
					{
						scale = this.scale;
					}

					ImageView child = createImageView(albumImageItem, scale, position * 2);
					// Tags are Strings because the item click parses them back with
					// Integer.parseInt and Boolean.parseBoolean.
					child.setTag(R.string.TAG_POSITION, String.valueOf(position * 2));
					child.setTag(R.string.TAG_IMGNUM, String.valueOf(albumImageItem.getImageNum()));

					if (albumImageItem.haveImage()) {
						child.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					} else {
						child.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
					}

					// The touch listener records this slot so the following item click knows which
					// slot was hit.
					child.setOnTouchListener(onTouchEdit);

					holder.reLeftImageFrame.addView(child);
				}

				// The page image loads behind the slot views through the shared loader.
				imageLoader.displayImage("file://" +  bookInfoLeft.getPageImgMPath(), holder.ivLeftBg, options, null);
			}

			if (bookInfoRight.getPageType() == 6)
			{

			}
			else if (bookInfoRight.getPageType() == 8)
			{
			}
			else if (bookInfoRight.getPageType() == 9)
			{
				holder.ivRightBg.setBackgroundColor(getResources().getColor(R.color.white));
			}
			else if (bookInfoRight.getPageType() == 5)
			{

			}
			else if (bookInfoRight.getPageType() == 7)
			{				
			}
			else
			{
				for (int j = 0; j < bookInfoRight.getPageImageList().size(); j++) {
					AlbumImageItem albumImageItem = bookInfoRight.getPageImageList().get(j);

					float scale = 0;
					if(bookInfoRight.getPageType() == 1)
					{
						scale = this.scale_cover;
					}
					else
					{
						scale = this.scale;
					}

					ImageView child = createImageView(albumImageItem, scale, position * 2 + 1);
					child.setTag(R.string.TAG_POSITION, String.valueOf(position * 2 + 1));							
					child.setTag(R.string.TAG_IMGNUM, String.valueOf(albumImageItem.getImageNum()));
					if (albumImageItem.haveImage()) {
						child.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					} else {
						child.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
					}

					child.setOnTouchListener(onTouchEdit);

					holder.reRightImageFrame.addView(child);
				}
				imageLoader.displayImage("file://" +  bookInfoRight.getPageImgMPath(), holder.ivRightBg, options, null);					
			}

			// The first and last spreads get the small cover shadow, inner spreads the page
			// shadow.
			if(position == 0)
			{
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			}
			else if(position == getCount() - 1)
			{
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			}
			else
			{
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			}
			return v;		
		}			
	}


	///////////////////////SUB//////////////////////////////////
	class SubHolder 
	{
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		RelativeLayout reLeft, reRight;
		ImageView ivLeft, ivRight;
		ImageView ivEffect;
		TextView tvLeft, tvRight;
	}

	/**
	 * Thumbnail adapter: one item per spread, showing the two page images and labels, with the
	 * selected spread outlined.
	 */
	private class SubAdapter extends BaseAdapter 
	{
		private float scale = 1.0f;
		private float scale_cover = 1.0f;
		/**
		 * Spread index that gets the red outline; set by setSelected and applied on the next
		 * getView.
		 */
		private int selectedId = 0;

		private LayoutInflater mInflater;
		private int height = 0, height_cover = 0;
		private int width = 0, width_cover = 0;
		public SubAdapter()
		{
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Example from setSize: 2*161 + 2*7 + 2*2 = 340, which fills the whole strip width.
			width = (m_nSubItemWidth * 2) + (m_nPaddingLeftRight_sub * 2) + (m_nPaddingSelect_sub * 2);
			height =  m_nSubItemHeight + m_nPaddingTop_sub + m_nPaddingBottom_sub + (m_nPaddingSelect_sub * 2);

			width_cover = m_nSubCoverWidth + (m_nPaddingLeftRight_sub_cover * 2) + (m_nPaddingSelect_sub * 2);
			height_cover = m_nSubCoverHeight + m_nPaddingTop_sub_cover + m_nPaddingBottom_sub_cover + (m_nPaddingSelect_sub * 2);

			this.scale = m_nSubItemWidth/(float)curBookInfo.getWidth();
			this.scale_cover = m_nSubCoverWidth/(float)curBookInfo.getWidth();
		}

		@Override
		public int getCount()
		{
			// Same spread count as the main adapter, so positions line up between the two lists.
			return arrayBook.size()/2;
		}

		@Override
		public Object getItem(int position)
		{
			return arrayBook.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Only stores the index; callers must call notifyDataSetChanged to redraw the outline.
		 */
		public void setSelected(int nPos)
		{
			selectedId = nPos;

		}

		/**
		 * Unlike the main adapter, sizes and paddings are applied on every call, so a recycled
		 * view fits whichever spread it now shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			SubHolder holder = null;
			if (v == null)
			{
				v = mInflater.inflate(R.layout.item_album_bunhal_edit_sub, null);

				holder = new SubHolder();
				holder.reFrame = (RelativeLayout)v.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout)v.findViewById(R.id.liImageFrame);
				// Alpha 0, so the frame background is fully transparent.
				holder.liImageFrame.setBackgroundColor(0x00C9C9C9);
				holder.reLeft = (RelativeLayout)v.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout)v.findViewById(R.id.reRightFrame);
				holder.ivLeft = (ImageView)v.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView)v.findViewById(R.id.ivRight);
				holder.ivEffect = (ImageView)v.findViewById(R.id.ivEffect);
				holder.tvLeft = (TextView)v.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView)v.findViewById(R.id.tvRight);

				v.setTag(holder);
			}
			else
			{
				holder = (SubHolder) v.getTag(); 
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.reFrame.getLayoutParams();

			if(position == 0  || position == getCount() - 1)
			{
				lp.width = width_cover;
				lp.height = height_cover;
			}
			else
			{
				lp.width = width;
				lp.height = height;
			}
			holder.reFrame.setLayoutParams(lp);

			// Every spread keeps the select-border padding on the outer frame, so the outline
			// drawn as its background shows around the pages.
			if(position == 0)
			{
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub
						, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover
						, m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);

				LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lpChild.weight = 0;
				lpChild.width = 0;						
				lpChild.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(lpChild);

				lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lpChild.width = m_nSubCoverWidth;
				lpChild.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(lpChild);						
			}
			else if(position == getCount() - 1)
			{
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub
						, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover
						, m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);

				LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lpChild.weight = 0;
				lpChild.width = m_nSubCoverWidth;					
				lpChild.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(lpChild);

				lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lpChild.width = 0;
				lpChild.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(lpChild);						
			}
			else
			{
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub
						, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub, m_nPaddingTop_sub
						, m_nPaddingLeftRight_sub, m_nPaddingBottom_sub);

				LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lpChild.width = m_nSubItemWidth;
				lpChild.height = m_nSubItemHeight;
				holder.reLeft.setLayoutParams(lpChild);

				lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lpChild.width = m_nSubItemWidth;
				lpChild.height = m_nSubItemHeight;
				holder.reRight.setLayoutParams(lpChild);
			}

			// Recycled views carry the old background, so the transparent branch is needed too.
			if (position == selectedId)
				holder.reFrame.setBackgroundResource(R.drawable.img_red_select_h);
			else
				holder.reFrame.setBackgroundColor(getResources().getColor(R.color.transparent));

			AlbumPageItem itemLeft = arrayBook.get(position * 2);
			AlbumPageItem itemRight = arrayBook.get(position * 2 + 1);

			// Type 5 left pages use the back image; all other left pages and every right page use
			// the page image.
			if (itemLeft.getPageType() != 5) {
				imageLoader.displayImage("file://" + itemLeft.getPageImgMPath(),
						holder.ivLeft, options, null);
			} else {
				imageLoader.displayImage("file://" + itemLeft.getImgBackPath(),
						holder.ivLeft, options, null);
			}

			imageLoader.displayImage("file://" + itemRight.getPageImgMPath(),
					holder.ivRight, options, null);
			if (position == 0) {
				holder.tvLeft.setVisibility(View.GONE);

				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else if (position == getCount() - 1) {
				holder.tvLeft.setVisibility(View.VISIBLE);

				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else {
				holder.tvLeft.setVisibility(View.VISIBLE);

				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			}

			// Visibility is reset before the type checks, so the page type alone decides the final
			// label state.
			holder.tvLeft.setVisibility(View.VISIBLE);
			if (itemLeft.getPageType() == 6)
			{
				holder.tvLeft.setVisibility(View.GONE);
			}
			else if (itemLeft.getPageType() == 1)
			{
			}
			else if (itemLeft.getPageType() == 8)
			{
				holder.tvLeft.setText("");
				holder.tvLeft.setVisibility(View.GONE);
			}
			else if (itemLeft.getPageType() == 2)
			{
			}
			else if (itemLeft.getPageType() == 4)
			{
				holder.tvLeft.setText("에필로그");
			}
			else if (itemLeft.getPageType() == 9)
			{
			}
			else if (itemLeft.getPageType() == 5)
			{
				holder.tvLeft.setText("뒷커버");
			}
			else if (itemLeft.getPageType() == 7)
			{
			}
			else
			{
				// Same numbering as setPageText: spread 3 is labelled 3p on the left and 4p on the
				// right.
				holder.tvLeft.setText(String.valueOf((position * 2) -3) + "p"); 
			}

			holder.tvRight.setVisibility(View.VISIBLE);
			if (itemRight.getPageType() == 6)
			{
			}
			else if (itemRight.getPageType() == 1)
			{
				holder.tvRight.setText("커버");
			}
			else if (itemRight.getPageType() == 8)
			{
			}
			else if (itemRight.getPageType() == 2)
			{
				holder.tvRight.setText("프롤로그");
			}
			else if (itemRight.getPageType() == 4)
			{
			}
			else if (itemRight.getPageType() == 9)
			{				
				holder.tvRight.setVisibility(View.GONE);
			}
			else if (itemRight.getPageType() == 5)
			{
			}
			else if (itemRight.getPageType() == 7)
			{
				holder.tvRight.setVisibility(View.GONE);
			}
			else{
				holder.tvRight.setText(String.valueOf((position * 2) -2) + "p"); 
			}

			return v;
		}		
	}


	//////////////////////////////////////////////////////

	private ImageView createImageView(AlbumImageItem albumImageItem, float scale, int page)
	{
		// Scales the slot from book to screen coordinates; e.g. x = 200 with factor 0.269 gives
		// (int)53.8 = 53.
		int x = (int)(albumImageItem.getX() * scale);
		int y = (int)(albumImageItem.getY() * scale);
		int w = (int)(albumImageItem.getW() * scale);
		int h = (int)(albumImageItem.getH() * scale);

		// Negative results are clamped to 0, so a slot never starts left of or above its page
		// frame.
		if (x < 0)
		{
			x = 0;
		}
		if (y < 0)
		{
			y = 0;
		}
		if (w < 0) {
			w = 0;
		}
		if (h < 0) {
			h = 0;
		}

		ImageView iv = new ImageView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = w;
		lp.height = h;
		// Top and left margins place the slot inside the RelativeLayout page frame.
		lp.setMargins(x, y, 0, 0);

		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Slots with a photo show only a background that reflects their selection state: dark in
		// move mode, red when selected, otherwise the no-image drawable.
		if (albumImageItem.haveImage()) {
			iv.setImageBitmap(null);

			if (albumImageItem.isSelected()) {
				if(m_bMove)
				{
					iv.setBackgroundResource(R.drawable.bg_black_opt);
				}
				else
				{
					iv.setBackgroundResource(R.drawable.img_red_select_h);
				}
			} else {
				iv.setBackgroundResource(R.drawable.no_image);
			}
		} else {
			// Empty slots show the add button centred with 5 px padding.
			iv.setImageBitmap(null);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setPadding(5, 5, 5, 5);
			iv.setImageResource(R.drawable.btn_page_add);
		}

		return iv;
	}

	/**
	 * Returns the image centre as the crop centre; the extension is parsed, but both branches give
	 * width/2, height/2.
	 */
	private Point getTrimRectCenterPoint(String localPath, int OriImgWidth, int OriImgHeight)
	{
		int cX, cY;
		String fileType = "";
		// A path without a dot leaves the type empty, which falls through to the else branch.
		int tempInd = localPath.lastIndexOf('.');

		if(tempInd > -1)
		{
			fileType = localPath.substring(tempInd + 1);
		}

		if(fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg"))
		{
			cX = OriImgWidth / 2;
			cY = OriImgHeight / 2;
		}
		else
		{
			cX = OriImgWidth / 2;
			cY = OriImgHeight / 2;
		}

		return new Point(cX, cY);
	}

	/**
	 * For every slot with a photo, computes the largest crop of the image that has the slot's
	 * aspect ratio, centred, and stores it with setTrimInfo.
	 */
	private void setRectToAllImage()
	{
		for (int j = 0; j < arrayBook.size(); j++) {
			AlbumPageItem item = arrayBook.get(j);

			for (int k = 0; k < item.getPageImageList().size(); k++) {
				AlbumImageItem itemChild = item.getPageImageList().get(k);

				if (itemChild.haveImage()) {
					// A photo slot without a path only gets an empty local path and no crop.
					if (itemChild.getPath() == null) {
						itemChild.setLocalPath("");
					} else {
						String m_strLocalPath = itemChild.getPath();
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						// Decodes only the image bounds, so no pixel memory is allocated.
						bitmapOptions.inJustDecodeBounds = true;

						BitmapFactory.decodeFile(m_strLocalPath, bitmapOptions);

						int width = bitmapOptions.outWidth;
						int height = bitmapOptions.outHeight;

						// The EXIF rotation is read only for untrimmed slots; for 90 or 270
						// degrees width and height swap so the crop matches the image as
						// displayed.
						if (!itemChild.isTrimming()) {
							itemChild.setRotation(Utils.GetExifOrientation(m_strLocalPath));

							if (itemChild.getRotation() == 90
									|| itemChild.getRotation() == 270) {
								int tempImgSize = width;
								width = height;
								height = tempImgSize;
							}
						}

						Point ptCenter = getTrimRectCenterPoint(m_strLocalPath, width, height);

						int cX = ptCenter.x;
						int cY = ptCenter.y;

						int x = 0;
						int y = 0;
						int nImageWidth = width;
						int nImageHeight = height;

						int regionWidth = itemChild.getWidth();
						int regionHeight = itemChild.getHeight();

						// Example: a 4000x3000 image in a 300x300 slot gives region ratio 1.0 and
						// image ratio 0.75, so the width is cut.
						float fRatioRegion = (float) regionHeight / (float) regionWidth;
						float fRatioImage = (float) height / (float) width;

						// Taller slot than image: full height, width (300/300)*3000 = 3000, centre
						// 2000 stays in [1500, 2500], so x = 500 and y = 0.
						if (fRatioRegion > fRatioImage) {
							int tempWidth = (int) (((float) regionWidth / (float) regionHeight) * (float) height);

							int tempHalf = tempWidth / 2;

							if (cX < tempHalf) {
								cX = tempHalf;
							} else if (cX > (width - tempHalf)) {
								cX = width - tempHalf;
							}

							nImageWidth = tempWidth;

							x = cX - tempHalf;
							y = 0;
						} else {
							// Wider slot than image: full width, height cut to ratio times width,
							// and the centre clamped so the crop stays inside the image.
							int tempHeight = (int) (fRatioRegion * (float) width);

							int tempHalf = tempHeight / 2;

							if (cY < tempHalf) {
								cY = tempHalf;
							} else if (cY > (height - tempHalf)) {
								cY = height - tempHalf;
							}

							nImageHeight = tempHeight;
							x = 0;
							y = cY - tempHalf;
						}

						// x and y are the crop's top-left corner, and the last two values its
						// size.
						itemChild.setTrimInfo(x, y, nImageWidth, nImageHeight);
					}
				}
			}
		}
	}

	/**
	 * Same crop computation as setRectToAllImage, limited to one page and to slots that are not
	 * yet trimmed; switchImages calls it after exchanging photos.
	 */
	private void setRectToAllImageInPage(int pagePos)
	{
		AlbumPageItem item = arrayBook.get(pagePos);

		for (int k = 0; k < item.getPageImageList().size(); k++) {
			AlbumImageItem itemChild = item.getPageImageList().get(k);

			if (itemChild.haveImage()) {

				if (!itemChild.isTrimming()) {
					String m_strLocalPath = itemChild.getPath();
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(m_strLocalPath, bitmapOptions);

					int width = bitmapOptions.outWidth;
					int height = bitmapOptions.outHeight;

					// The rotation is read only when the path is known; otherwise the slot keeps
					// its stored rotation.
					if (m_strLocalPath != null) {
						itemChild.setRotation(Utils.GetExifOrientation(m_strLocalPath));
					}

					if (itemChild.getRotation() == 90
							|| itemChild.getRotation() == 270) {
						int tempImgSize = width;
						width = height;
						height = tempImgSize;
					}

					Point ptCenter = getTrimRectCenterPoint(m_strLocalPath, width, height);

					int cX = ptCenter.x;
					int cY = ptCenter.y;

					int x = 0;
					int y = 0;
					int nImageWidth = width;
					int nImageHeight = height;

					int regionWidth = itemChild.getWidth();
					int regionHeight = itemChild.getHeight();

					float fRatioRegion = (float) regionHeight / (float) regionWidth;
					float fRatioImage = (float) height / (float) width;

					if (fRatioRegion > fRatioImage) {
						int tempWidth = (int) (((float) regionWidth / (float) regionHeight) * (float) height);

						int tempHalf = tempWidth / 2;

						if (cX < tempHalf) {
							cX = tempHalf;
						} else if (cX > (width - tempHalf)) {
							cX = width - tempHalf;
						}

						nImageWidth = tempWidth;

						x = cX - tempHalf;
						y = 0;
					} else {
						int tempHeight = (int) (fRatioRegion * (float) width);

						int tempHalf = tempHeight / 2;

						if (cY < tempHalf) {
							cY = tempHalf;
						} else if (cY > (height - tempHalf)) {
							cY = height - tempHalf;
						}

						nImageHeight = tempHeight;
						x = 0;
						y = cY - tempHalf;
					}

					itemChild.setTrimInfo(x, y, nImageWidth, nImageHeight);
				}
			}
		}
	}

	/**
	 * Refills arrayBook with the pages of the album whose id matches the selected book, taken from
	 * the JSON list kept in shared preferences.
	 */
	private void loadAlbum()
	{
		// Cleared first so a reload never appends to old pages.
		arrayBook.clear();

		SharedPreferences pref = getSharedPreferences("imory", MODE_PRIVATE);

		try {
			// Category 200 reads one stored list and every other category the other.
			String key = curBookInfo.getCategory() == 200 ? "key_album_bunhal" : "key_album_advance";

			// The default "{}" has no Albums array, so getJSONArray throws and the list stays
			// empty.
			String jsonText = pref.getString(key, "{}");

			JSONObject json = new JSONObject(jsonText);
			JSONArray bookList = json.getJSONArray("Albums");

			for (int i = 0; i < bookList.length(); i++) {
				JSONObject book = bookList.getJSONObject(i);

				// Entries without an id are skipped.
				if (!(book.isNull("albumId"))) {
					long albumID = book.getLong("albumId");

					// Only the first matching album is loaded, in stored page order.
					if (albumID == globalStat.getBunhalSelectBookInfo().getAlbumId()) {
						JSONArray arrBook = (JSONArray) book.get("arrBook");

						for (int j = 0; j < arrBook.length(); j++) {
							JSONObject page = (JSONObject) arrBook.get(j);

							AlbumPageItem pageItem = new AlbumPageItem(page);

							arrayBook.add(pageItem);
						}
						break;
					}
				}
			}

		} catch (Exception e) {
			// Any parse error is logged; pages added before it stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * Records the touched slot on touch-down and ignores a touch that comes within 100 ms of the
	 * last accepted one; returning false lets the cover flow still handle the event and fire its
	 * click.
	 */
	View.OnTouchListener onTouchEdit = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				// Example: touches at 1000, 1050 and 1200 ms; the first is stored and accepted,
				// the second is rejected (50 < 100), the third is accepted (200) and becomes the
				// new reference time.
				if (m_nFirstTime == 0 && m_nSecondTime == 0) {
					m_nFirstTime = (int) System.currentTimeMillis();

				} else {
					m_nSecondTime = (int) System.currentTimeMillis();

				}

				if (m_nFirstTime != 0 && m_nSecondTime != 0) {
					 if (m_nSecondTime - m_nFirstTime < 100) {
						return false;
					}
					 else
					 {
				    	m_nFirstTime = m_nSecondTime;
						m_nSecondTime = 0;
						vTouched = v;
					 }
				} else {
					vTouched = v;
				}
			}
			}
			// The event is never consumed here.
			return false;
		}
	};
	
	/**
	 * Times of the last accepted touch and of the latest one; both start at 0, which marks "no
	 * touch yet".
	 */
	int m_nFirstTime = 0;
	int m_nSecondTime = 0;

	/**
	 * Animates two slots trading places on rePageFrame, then exchanges their image data and
	 * recomputes crops for the affected pages.
	 */
	public void switchImages(AlbumImageItem albumMoveImgItem, AlbumImageItem albumTouchImgItem) 
	{
		int imgWidth = m_nMainItemWidth * 2 + m_nPaddingLeftRight_main * 2;
		int imgHeight = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;

		int coverWidth = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover * 2;
		int coverHeight = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;

		int margin_y = 0;
		int margin_xLeftTouch = 0, margin_xRightTouch = 0;		

		// Pages 0 and 1 belong to the first spread, so the cover frame sizes are used there and
		// page sizes elsewhere.
		if(this.m_nTouchedPagePos < 2)
		{
			margin_y = (rePageFrame.getHeight() - coverHeight)/2 + m_nPaddingTop_main_cover;

			margin_xRightTouch = (SCREEN_WIDTH - coverWidth)/2 + m_nPaddingLeftRight_main_cover;

			// Even pages are the left half of the spread; odd ones start half a spread width
			// further right.
			if (m_nTouchedMovePagePos % 2 == 0) 
			{
				margin_xLeftTouch = margin_xRightTouch;
			}
			else
			{
				margin_xLeftTouch = margin_xRightTouch + coverWidth / 2;
			}

			// Example with the setSize numbers on an inner spread: (740 - 562)/2 + 12 = 101 for a
			// left page, and 101 + 281 = 382 for a right page.
			if(this.m_nTouchedPagePos % 2 != 0 )
			{
				margin_xRightTouch = margin_xRightTouch + coverWidth / 2;
			}

		}
		else
		{
			// Vertical offset centres the spread in rePageFrame and adds the top padding.
			margin_y = (rePageFrame.getHeight() - imgHeight)/2 + m_nPaddingTop_main;

			margin_xRightTouch = (SCREEN_WIDTH - imgWidth)/2 + m_nPaddingLeftRight_main;

			if (m_nTouchedMovePagePos % 2 == 0) 
			{
				margin_xLeftTouch = margin_xRightTouch;
			}
			else
			{
				margin_xLeftTouch = margin_xRightTouch + imgWidth / 2;
			}

			if(this.m_nTouchedPagePos % 2 != 0 )
			{
				margin_xRightTouch = margin_xRightTouch + imgWidth / 2;
			}

		}		

		// Without a source from a previous click there is nothing to animate or exchange.
		if (vTouchedMove == null) {
			return;
		}

		// Slot positions are relative to their page frame, so the page offsets above turn them
		// into rePageFrame coordinates.
		float px_srcBegin = vTouchedMove.getLeft() + margin_xLeftTouch;
		float py_srcBegin = vTouchedMove.getTop();
		float src_width = vTouchedMove.getWidth();
		float src_height = vTouchedMove.getHeight();

		float px_srcEnd = px_srcBegin + src_width / 2;
		float py_srcEnd = py_srcBegin + src_height / 2;

		float px_dstBegin = vTouched.getLeft() + margin_xRightTouch;
		float py_dstBegin = vTouched.getTop();
		float dst_width = vTouched.getWidth();
		float dst_height = vTouched.getHeight();		

		float px_dstEnd = px_dstBegin + dst_width / 2;
		float py_dstEnd = py_dstBegin + dst_height / 2;

		ImageView srcSwap = new ImageView(this);
		srcSwap.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Each copy is scaled to the other slot's size, e.g. a 100 px source moving onto a 150 px
		// target scales by 1.5.
		float fImgWRatioSrc = dst_width / src_width;
		float fImgHRatioSrc = dst_height / src_height;

		RelativeLayout.LayoutParams laSrc = new  RelativeLayout.LayoutParams((int)src_width,(int)src_height);
		laSrc.leftMargin = (int)px_srcBegin;
		laSrc.topMargin = (int)py_srcBegin + margin_y;

		// Each copy shows the slot's photo cut to its stored crop and rotation.
		srcSwap.setImageBitmap(Utils.getBitmapWithRectWithRotation(albumMoveImgItem.getPath()
				, albumMoveImgItem.getTrimX()
				, albumMoveImgItem.getTrimY()
				, albumMoveImgItem.getTrimWidth()
				, albumMoveImgItem.getTrimHeight()
				, albumMoveImgItem.getRotation()
				, 256));
		srcSwap.setLayoutParams(laSrc);

		ImageView dstSwap = new ImageView(this);
		dstSwap.setScaleType(ImageView.ScaleType.CENTER_CROP);

		float fImgWRatioDst = src_width / dst_width;
		float fImgHRatioDst = src_height / dst_height;

		RelativeLayout.LayoutParams laDst = new  RelativeLayout.LayoutParams((int)dst_width,(int)dst_height);
		laDst.leftMargin = (int)px_dstBegin;
		laDst.topMargin = (int)py_dstBegin + margin_y;

		dstSwap.setImageBitmap(Utils.getBitmapWithRectWithRotation(albumTouchImgItem.getPath()
				, albumTouchImgItem.getTrimX()
				, albumTouchImgItem.getTrimY()
				, albumTouchImgItem.getTrimWidth()
				, albumTouchImgItem.getTrimHeight()
				, albumTouchImgItem.getRotation()
				, 256));
		dstSwap.setLayoutParams(laDst);

		// Both copies are added on top of the page frame before their animations start.
		rePageFrame.addView(srcSwap);
		rePageFrame.addView(dstSwap);

		// Translation moves centre to centre: the distance between the two slot centres.
		ViewScaleTranslateAnimation scaleTobold = new ViewScaleTranslateAnimation(
				srcSwap, fImgWRatioSrc, fImgHRatioSrc,
				px_dstEnd - px_srcEnd, py_dstEnd - py_srcEnd);

		scaleTobold.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {

			}            	    	 
		});

		ViewScaleTranslateAnimation scaleTobold2 = new ViewScaleTranslateAnimation(
				dstSwap, fImgWRatioDst, fImgHRatioDst,
				px_srcEnd - px_dstEnd, py_srcEnd - py_dstEnd);

		scaleTobold2.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}            	    	 
		});

		scaleTobold.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
				android.R.anim.decelerate_interpolator));

		// Both animations run for 1000 ms with deceleration, so the copies arrive together.
		scaleTobold.setDuration(1000);
		srcSwap.startAnimation(scaleTobold);

		scaleTobold2.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
				android.R.anim.decelerate_interpolator));

		scaleTobold2.setDuration(1000);
		dstSwap.startAnimation(scaleTobold2);

		// Three-way exchange through a temporary item: the source's data goes to temp, the
		// target's to the source, then temp to the target.
		AlbumImageItem tempItem = new AlbumImageItem();
		AlbumImageItem dstItem = arrayBook.get(this.m_nTouchedMovePagePos).getPageImageList().get(this.m_nTouchedMoveImgPos);
		tempItem.switchImage(dstItem);

		AlbumImageItem selectedItem = arrayBook.get(this.m_nTouchedPagePos).getPageImageList().get(this.m_nTouchedImgPos);
		dstItem.switchImage(selectedItem);
		selectedItem.switchImage(tempItem);

		// A swap within one page recomputes that page once; otherwise both pages are recomputed.
		if(this.m_nTouchedPagePos == this.m_nTouchedMovePagePos)
		{
			setRectToAllImageInPage(this.m_nTouchedPagePos);
		}
		else
		{
			setRectToAllImageInPage(this.m_nTouchedPagePos);		
			setRectToAllImageInPage(this.m_nTouchedMovePagePos);
		}
	}

	/**
	 * Frees the shared loader's memory cache when the screen closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
		imageLoader.clearMemoryCache();
	}


	private void showSubMenu() {
	}

	/**
	 * The back button closes the screen; other view ids do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnBack:
			finish();
			break;
		}
	}
}
