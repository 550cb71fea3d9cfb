/*
 * Lets the user choose device photos to fill the photo slots of a photobook or, in one-select
 * mode, pick a single photo that is returned as the activity result. The flat slot list
 * AlbumContents.arrBunHalFiles and the page list albumPageItemList shown in the horizontal strip
 * are kept in step: loadData builds pages from slots with getImageArray, and getPageByListIndex
 * and getPositionByListIndex map a slot index to a page and a position inside it. The overridden
 * gallery callbacks addPhoto, addPhotoToListAnimation, removeOneSelect and checkAddAvailable fill
 * the first empty slot. They grow the book by two inner pages through MainAdapter.addPage and
 * shrink it through deleteLatest3Pages and MainAdapter.removeEmptyPage. Tabs swap the fragment in
 * frameContainer, and mScreenNo records which one is shown so back navigation can step up one
 * level. The next button refuses while any slot is empty, then SaveAndGoAlbum opens an editor, and
 * an upload-finished broadcast closes the screen.
 */
package com.cyrinix.lguplusprint.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseGalleryActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.GlobalStat.BunhalPhotobookTemplate;
import com.cyrinix.lguplusprint.GlobalStat.SelectPhotoBookInfo;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.AlbumContents.BookPageImageInfo;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.gallery.GalleryAllFrament;
import com.cyrinix.lguplusprint.gallery.GalleryDaysFrament;
import com.cyrinix.lguplusprint.gallery.GalleryFolderFrament;
import com.cyrinix.lguplusprint.gallery.GalleryFolderImageFrament;
import com.cyrinix.lguplusprint.gallery.GalleryMonthImageFrament;
import com.cyrinix.lguplusprint.gallery.GalleryMonthsFrament;
import com.cyrinix.lguplusprint.gallery.utils.GalleryFolderData;
import com.cyrinix.lguplusprint.gallery.utils.GalleryGlobalData;
import com.cyrinix.lguplusprint.gallery.utils.GallerySelectData;
import com.cyrinix.lguplusprint.flipbook.image.MyPaint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AlbumGalleryActivity extends BaseGalleryActivity implements View.OnClickListener {

	public final static int SUBFRAME_WIDTH = 160;
	/**
	 * TYPE_IMG_PREVIEW equals 3, the page type that getImageArray and changePageNum treat as an
	 * inner page, so slots created by addPage join inner pages and removeEmptyPage finds them by
	 * this value.
	 */
	public final static int TYPE_IMG_SUB = 1;
	public final static int TYPE_IMG_MAIN = 2;
	public final static int TYPE_IMG_PREVIEW = 3;

	RecyclerView mListView;
	RelativeLayout mLayoutBack;
	FrameLayout mFrameContainer;

	/**
	 * In one-select mode the values 1, 2 and 3 make onBackPressed ignore the press on top-level
	 * screens instead of finishing.
	 */
	int mNextMethod;
	int mKind;
	MainAdapter mSelAdapter;

	/**
	 * When true, the bottom strip is hidden, loadData is skipped, and a picked photo finishes the
	 * screen with key_thumbid, key_folderid and select_one_image_path as the result.
	 */
	boolean mOneSelect = false;
	Fragment mCurrentView = null;
	/**
	 * Slot index in arrBunHalFiles that addPhoto filled last; refreshList highlights that slot and
	 * scrolls the strip to its page. It starts from the "current" extra, default -1.
	 */
	public int mSelPosition = -1;
	/**
	 * The values 100 and 200 make onCreate reset the shared slot state; the value is also copied
	 * to AlbumContents.m_nSelType.
	 */
	private int m_nSelType = 0;
	private int m_nAlbumTemplateIndex = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SelectPhotoBookInfo curBookInfo = null;
	private DisplayImageOptions options;
	private int m_nPaddingSelect_sub =2;
	int m_nSalerate;
	int m_nTidx;
	private String m_strAlbumName;

	/**
	 * Thumbnail sizes in pixels set by setSize; they stay 0 unless initData runs, and MainAdapter
	 * copies them when it is constructed.
	 */
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;

	/**
	 * Pages shown in the strip, built by loadData. The index helpers rely on the pages' image
	 * lists, read in order and joined, lining up one-to-one with arrBunHalFiles, so the two lists
	 * must always be changed together.
	 */
	private ArrayList<AlbumPageItem> albumPageItemList = new ArrayList<AlbumPageItem>();
	/**
	 * checkPageDelete never allows a shrink while the strip holds this many pages or fewer.
	 */
	private int m_nMinPageCount = 28;

	private GlobalStat globalStat;

	TextView mTvAll;
	public CheckBox mSelectAll;
	LinearLayout mLayoutTabBanner;
	private int m_nFromWhere;

	int m_nSizeId = -1;
	int m_nPidx = -1;

	/**
	 * Strip page indices removed by removeEmptyPage; each index is added only once.
	 */
	private ArrayList<Integer> removePageNumList = new ArrayList<Integer>();
	/**
	 * Filled by _combinArray with every page, including the first and last pages that loadData
	 * leaves out.
	 */
	private ArrayList<AlbumPageItem> _albumPageItemList = new ArrayList<AlbumPageItem>();

	// Closes the gallery once the photobook upload has finished
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if ("com.cyrinix.lguplusprint.photobook_upload_finished".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album_gallery);
		SMLog.e("DEBUG", "AlbumGalleryActivity");
		// Runs before any fragment or the strip is built, since it fills SCREEN_WIDTH and the cell
		// and margin sizes in pixels.
		getDisplaySize();
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.txtBtnRight).setOnClickListener(this);


		mListView = (RecyclerView)findViewById(R.id.listSelectImages);
		mLayoutBack = (RelativeLayout)findViewById(R.id.layoutBack);
		mFrameContainer = (FrameLayout)findViewById(R.id.frameContainer);
		mLayoutTabBanner = (LinearLayout)findViewById(R.id.layoutTabBanner);

		mSelectAll = (CheckBox)findViewById(R.id.chkAll);
		mTvAll = (TextView)findViewById(R.id.tvAll);
		mOneSelect = getIntent().getBooleanExtra("key_one_select", false);
		mNextMethod = getIntent().getIntExtra("nextmethod", 0);
		mKind = getIntent().getIntExtra("kind", 0);
		mSelPosition = getIntent().getIntExtra("current", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nSalerate = getIntent().getIntExtra("key_salerate", 0);
		m_nSelType = getIntent().getIntExtra("key_which_type", 0);
		// The default WHERE_ALBUM holds while showFolders creates the first fragment. The later read uses
		// -1 as default.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
		globalStat = (GlobalStat)getApplication();
		// curBookInfo must be read before initData and loadData: setSize divides by its height,
		// loadData reads its added-page count, and the MainAdapter constructor divides by its
		// width.
		curBookInfo = globalStat.getBunhalSelectBookInfo();
		// Images loaded through ImageLoader with these options are cached in memory and on disk;
		// loadImageView and onBindViewHolder pass them on every call.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// Publishes the mode on the static AlbumContents, so code reading it there sees the same
		// value as this screen.
		AlbumContents.m_nSelType = m_nSelType;

		// In one-select mode loadData is skipped, so the strip has no pages and mSelAdapter is not
		// created here.
		if(mOneSelect){
			findViewById(R.id.layoutBottomBanner).setVisibility(View.GONE);
		}else{
			findViewById(R.id.layoutBottomBanner).setVisibility(View.VISIBLE);

			// Only these two types clear the shared lists and compute thumbnail sizes. initData
			// leaves arrBunHalFiles untouched, so the slots already in it become the strip pages
			// in loadData.
			if (m_nSelType == 100 || m_nSelType == 200) {
				m_nAlbumTemplateIndex = getIntent().getIntExtra("ALBUM_TEMPLATE_INDEX", 0);
				m_strAlbumName = getIntent().getStringExtra("ALBUM_NAME");
				initData(m_nSelType);
			}
			setSelectData();
		}

		// Registered from onCreate and unregistered in onDestroy, so the receiver lives as long as
		// the activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrinix.lguplusprint.photobook_upload_finished");
		registerReceiver(myReceiver, intentFilter);
		setTabButtons();
		// These two values are read before showFolders because each fragment copies them when it
		// is created.
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		showFolders();
		mSelectAll.setOnClickListener(this);

		// This value also decides which editor SaveAndGoAlbum opens, which layouts MainAdapter
		// inflates and whether checkAddAvailable applies its full check.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
	}

	private void setSize(){
		// The page thumbnail and the cover thumbnail both keep the book's aspect ratio at a fixed
		// 135dp height. For example, at 405 pixels high (135dp at density 3) and a 2000x1000 book,
		// the width is 405 / 1000 * 2000 = 810. The float cast keeps the division from truncating
		// to an integer.
		int nImageThumbnailHeight = Utils.convertDipToPixels(this, 135.0f);
		m_nMainItemWidth = (int)((float)nImageThumbnailHeight / curBookInfo.getHeight() * curBookInfo.getWidth());
		m_nMainItemHeight = nImageThumbnailHeight;

		m_nMainCoverWidth = (int)((float)nImageThumbnailHeight / curBookInfo.getHeight() * curBookInfo.getWidth());
		m_nMainCoverHeight = nImageThumbnailHeight;
	}

	/**
	 * Resets the shared selection state for a fresh pick: 81 remaining photos for type 100 or the
	 * bunhal maximum for type 200, then computes the thumbnail sizes.
	 */
	private void initData(int nSelType) {
		AlbumContents.albumFiles.clear();
		AlbumContents.albumDirs.clear();
		AlbumContents.selectedFiles.clear();
		AlbumContents.m_nSelectedPhotoCnt = 0;
		if (nSelType == 100) {
			AlbumContents.m_nRemainPhotoCnt = 81;
		} else if (nSelType == 200) {
			AlbumContents.m_nRemainPhotoCnt = AlbumContents.m_nMaxImageCount_bunhal;
		}
		setSize();
	}

	private void setTabButtons(){

		findViewById(R.id.tabFolder).setOnClickListener(this);
		findViewById(R.id.tabAll).setOnClickListener(this);
		findViewById(R.id.tabMonth).setOnClickListener(this);
		findViewById(R.id.tabDay).setOnClickListener(this);
	}

	private void setTab(int nType){
		// Index order matches the tab ids: 0 folders, 1 all, 2 months, 3 days. A value from 0 to 3
		// selects exactly one tab; any other value clears all four.
		int idList[] = { R.id.tabFolder, R.id.tabAll, R.id.tabMonth, R.id.tabDay };
		for(int i=0 ; i<4; i++){
			if(i == nType)
				findViewById(idList[i]).setSelected(true);
			else
				findViewById(idList[i]).setSelected(false);
		}
	}

	@Override
	public void onBackPressed(){
		// From folder images (1) it returns to the folder list, and from month images (21) to the
		// month list. Other screens finish, except in one-select mode with mNextMethod 1, 2 or 3,
		// where the press is ignored.
		if(mScreenNo == 1){
			showFolders();
		}
		else if(mScreenNo == 21){
			showMonths();
		}
		else{
			if(mOneSelect){
				if(mNextMethod != 1 && mNextMethod != 2 && mNextMethod != 3){
					finish();
				}
			}else{
				finish();
			}
		}
	}

	public void showAllImages(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}

		setTab(1);

		GalleryAllFrament frame = new GalleryAllFrament();
		// The fragment gets the mode, size id, pidx and book info as plain fields before the
		// transaction, so they are in place before its lifecycle starts.
		frame.m_nFromWhere = m_nFromWhere;
		frame.m_nSizeId = m_nSizeId;
		frame.m_nPidx = m_nPidx;
		frame.curBookInfo = curBookInfo;
		// replace swaps out whatever fragment frameContainer holds, and executePendingTransactions
		// runs it at once, so the transaction has run by the time mCurrentView is set and later
		// cast in removeOneSelect or onClick.
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frame).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frame;

		mScreenNo = 10;

		// The select-all box is shown only on the all-images and folder-images screens, the two
		// fragment types that the chkAll branch of onClick handles.
		mSelectAll.setVisibility(View.VISIBLE);
		mTvAll.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txtFolderName)).setText("");
	}

	public void showFolders(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}

		
		setTab(0);
		GalleryFolderFrament frame = new GalleryFolderFrament();
		frame.m_nFromWhere = m_nFromWhere;
		frame.m_nSizeId = m_nSizeId;
		frame.m_nPidx = m_nPidx;
		frame.curBookInfo = curBookInfo;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frame).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frame;

		// Screen 0 is the top level, where onBackPressed finishes the activity.
		mScreenNo = 0;

		mSelectAll.setVisibility(View.INVISIBLE);
		mTvAll.setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.txtFolderName)).setText("");
	}

	public void showImagesOfFolder(String folderid, String foldername){

		// The folder id and name go into fields inherited from BaseGalleryActivity.
		mSelFolder = folderid;
		mSelFolderName = foldername;

		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}

		setTab(0);

		GalleryFolderImageFrament frame = new GalleryFolderImageFrament();
		frame.m_nFromWhere = m_nFromWhere;
		frame.m_nSizeId = m_nSizeId;
		frame.m_nPidx = m_nPidx;
		frame.curBookInfo = curBookInfo;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frame).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frame;

		// Screen 1 makes onBackPressed return to the folder list.
		mScreenNo = 1;

		mSelectAll.setVisibility(View.VISIBLE);
		mTvAll.setVisibility(View.VISIBLE);

		String str = getResources().getString(R.string.select_folder);
		String label = String.format(str, mSelFolderName);

		// Long names are cut to six characters before formatting, so "Summer Trip" becomes
		// "Summer..." inside select_folder; the result is then parsed as HTML.
		if(mSelFolderName.length() > 6){
			label = String.format(str, mSelFolderName.substring(0, 6) + "...");
		}

		((TextView)findViewById(R.id.txtFolderName)).setText(
				Html.fromHtml(label));
	}

	public void showDays(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}

		setTab(3);

		GalleryDaysFrament frame = new GalleryDaysFrament();
		frame.m_nFromWhere = m_nFromWhere;
		frame.m_nSizeId = m_nSizeId;
		frame.m_nPidx = m_nPidx;
		frame.curBookInfo = curBookInfo;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frame).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frame;

		mScreenNo = 30;

		mSelectAll.setVisibility(View.INVISIBLE);
		mTvAll.setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.txtFolderName)).setText("");
	}

	public void showImagesOfMonth(int year, int month, int dayofmonth){

		// Stores the chosen date in fields inherited from BaseGalleryActivity.
		mSelYear = year;
		mSelMonth = month; 
		mSelDay = dayofmonth;

		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}

		// The months tab stays selected, and screen 21 makes onBackPressed return to the month
		// list.
		setTab(2);

		GalleryMonthImageFrament frame = new GalleryMonthImageFrament();
		frame.m_nFromWhere = m_nFromWhere;
		frame.m_nSizeId = m_nSizeId;
		frame.m_nPidx = m_nPidx;
		frame.curBookInfo = curBookInfo;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frame).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frame;

		mScreenNo = 21;

		mSelectAll.setVisibility(View.INVISIBLE);
		mTvAll.setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.txtFolderName)).setText("");
	}

	public void showMonths(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}

		setTab(2);

		GalleryMonthsFrament frame = new GalleryMonthsFrament();
		frame.m_nFromWhere = m_nFromWhere;
		frame.m_nSizeId = m_nSizeId;
		frame.m_nPidx = m_nPidx;
		frame.curBookInfo = curBookInfo;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frame).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frame;

		mScreenNo = 20;

		mSelectAll.setVisibility(View.INVISIBLE);
		mTvAll.setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.txtFolderName)).setText("");
	}

	/**
	 * Screen codes set by the show methods: 0 folders, 1 folder images, 10 all images, 20 months,
	 * 21 month images, 30 days.
	 */
	int mScreenNo = 0;
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;
	/**
	 * These defaults are replaced by dp-converted pixel values in getDisplaySize.
	 */
	int SELECT_CELL_IMAGE_MARGINSIZE = 11;
	int SELECT_CELL_IMAGE_SIZE = 11;

	private void getDisplaySize()
	{
		Point outSize = CommonUtils.getDisplaySize(AlbumGalleryActivity.this);
		SCREEN_WIDTH = outSize.x;

		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// Four cells share the screen width with three gaps between them. For example, a
		// 1080-pixel screen with 3dp = 9 pixels gives (1080 - 27) / 4 = 263 after integer
		// division.
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * 3) / 4;

		SELECT_CELL_IMAGE_MARGINSIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
		SELECT_CELL_IMAGE_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 83, getResources().getDisplayMetrics());
	}

	private void setSelectData(){
		loadData();
	}

	private void setAdapter() {
		// The first call creates the adapter and a horizontal layout manager. MainAdapter copies
		// the thumbnail sizes when constructed, so setSize must have run first. Later calls only
		// refresh all items.
		if (mSelAdapter == null){
			mSelAdapter = new MainAdapter();
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			linearLayoutManager.setItemPrefetchEnabled(true);
			mListView.setLayoutManager(linearLayoutManager);
			mListView.setAdapter(mSelAdapter);
		}else{
			mSelAdapter.notifyDataSetChanged();
		}
	}

	private void moveToSelectItem(int position){

		int nPos = getPageByListIndex(position)*m_nMainItemWidth;

		if(nPos == 0) {
		}
	}

	public void setSelectItem(int position){
		// Clears the flag on every entry of stSelectedFiles, then marks the entry at position when
		// it is below the list size; a position at or past the end leaves nothing marked.
		for(int i=0;i<GalleryGlobalData.stSelectedFiles.size();i++){
			GalleryGlobalData.stSelectedFiles.get(i).isSelected = false;
		}

		if(GalleryGlobalData.stSelectedFiles.size() > position)
			GalleryGlobalData.stSelectedFiles.get(position).isSelected = true;
	}

	/**
	 * Walks the pages, subtracting each page's image count until the index falls inside one. With
	 * page image counts 1, 0, 2, 3 and index 4: 4 is not below 1 (now 3), not below 0 (still 3),
	 * not below 2 (now 1), and 1 is below 3, so the result is page 3. An index past the last image
	 * returns the page count.
	 */
	private int getPageByListIndex(int nSelectedIndex){
		int nSelPage = 0;
		int nSelPosition = nSelectedIndex;
		for(int i=0; i<albumPageItemList.size() ; i++) {
			AlbumPageItem albumPageItem = albumPageItemList.get(i);
			if(nSelPosition < albumPageItem.getPageImageList().size())
				break;
			nSelPage++;
			nSelPosition -= albumPageItem.getPageImageList().size();
		}
		return nSelPage;
	}

	/**
	 * Same walk, but returns what is left of the index, the position inside the page; for counts
	 * 1, 0, 2, 3 and index 4 it returns 1.
	 */
	private int getPositionByListIndex(int nSelectedIndex){

		int nSelPosition_sub = nSelectedIndex;

		for(int i=0; i<albumPageItemList.size() ; i++){
			AlbumPageItem albumPageItem = albumPageItemList.get(i);
			if(nSelPosition_sub < albumPageItem.getPageImageList().size())
				break;
			nSelPosition_sub -= albumPageItem.getPageImageList().size();
		}

		return nSelPosition_sub;
	}

	@Override
	public void addPhotoToListAnimation(Rect startRect, Bitmap bmp, long thumbid, String localpath, String folderid) {
		// Outside one-select mode the photo goes into the first empty slot; when none is empty the
		// book grows by two pages and the search repeats. This variant shows no page-added notice,
		// leaves mSelPosition unchanged and refreshes only the affected strip page.
		if(!mOneSelect){
			int index = -1;

			for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++){
				BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
				if(item.haveImage() == false){
					index = i;
					break;
				}
			}

			// At the slot maximum nothing is added. addPage can also refuse at the book's maximum
			// page count and leave no empty slot, which the second -1 check catches.
			if(index == -1){
				if(AlbumContents.arrBunHalFiles.size()>= AlbumContents.m_nMaxImageCount_bunhal)
					return;

				mSelAdapter.addPage();
				for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++) {
					BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
					if(item.haveImage() == false){
						index = i;
						break;
					}
				}
			}

			if(index == -1)
				return;

			AlbumContents.arrBunHalFiles.get(index).setHaveImage(true);
			AlbumContents.arrBunHalFiles.get(index).m_lLocalThumbId = thumbid;
			AlbumContents.arrBunHalFiles.get(index).m_strLocalPath = localpath;
			AlbumContents.arrBunHalFiles.get(index).m_strFullPath = localpath;
			AlbumContents.arrBunHalFiles.get(index).m_strFolderId = folderid;

			int nSelPage = getPageByListIndex(index);
			int nSelPos = getPositionByListIndex(index);
			albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setHaveImage(true);
			albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setLocalPath(localpath);
			albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).m_strFullPath = localpath;
			// The old crop is dropped before setRectToAllImageInPage computes crops for the page;
			// that method leaves entries whose isTrimming() is true as they are.
			albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).deleteTrimInfo();

			setRectToAllImageInPage(nSelPage);

			// Highlights the slot, redraws only its page, scrolls there, then updates the count
			// text.
			setSelectItem(index);
			mSelAdapter.notifyItemChanged(nSelPage);
			mListView.scrollToPosition(nSelPage);

			setTextState();
		}else{
			Intent intent = new Intent();
			intent.putExtra("key_thumbid", thumbid);
			intent.putExtra("key_folderid", folderid);
			intent.putExtra("select_one_image_path", localpath);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}
	
	public boolean isNextPageAddPage(Rect startRect, Bitmap bmp, long thumbid, String localpath, String folderid) {

		// Returns true only when more photos fit and every slot is already full, so the next pick
		// would make addPhoto add two pages.
		if(mOneSelect)
			return false;

		for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++)
		{
			BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
			if(item.haveImage() == false){
				return false;
			}
		}

		return AlbumContents.arrBunHalFiles.size() < AlbumContents.m_nMaxImageCount_bunhal;
	}

	public boolean isAddPage(int newImgCnt){

		// nEmptyImgCnt counts slots that hold an image. With 30 slots and 28 filled, 3 new photos
		// give 31 > 30 and the method returns true; 2 new photos give 30 and it returns false.
		int nEmptyImgCnt = 0;
		for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++)
		{
			BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
			if(item.haveImage()){
				nEmptyImgCnt++;
			}
		}
		if(nEmptyImgCnt + newImgCnt > AlbumContents.arrBunHalFiles.size()){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void addPhoto(long thumbid, String localpath, String folderid) {
		// Uses the same slot search as addPhotoToListAnimation, but also records mSelPosition for
		// refreshList and ends with setAdapter, which refreshes the whole strip.
		if(!mOneSelect){
			int index = -1;
			for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++)
			{
				BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
				if(item.haveImage() == false){
					index = i;
					break;
				}
			}

			if(index == -1){
				if(AlbumContents.arrBunHalFiles.size()>= AlbumContents.m_nMaxImageCount_bunhal)
					return;
				// The page-added notice appears only while the slot count is at most
				// m_nMinImageCount_bunhal.
				if(AlbumContents.arrBunHalFiles.size() <= AlbumContents.m_nMinImageCount_bunhal)
					Toast.makeText(this, R.string.added_photobookpage, Toast.LENGTH_LONG).show();
				mSelAdapter.addPage();
				for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++)
				{
					BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
					if(item.haveImage() == false){
						index = i;
						break;
					}
				}
			}

			if(index == -1)
				return;

			AlbumContents.arrBunHalFiles.get(index).setHaveImage(true);
			AlbumContents.arrBunHalFiles.get(index).m_lLocalThumbId = thumbid;
			AlbumContents.arrBunHalFiles.get(index).m_strLocalPath = localpath;
			AlbumContents.arrBunHalFiles.get(index).m_strFullPath = localpath;
			AlbumContents.arrBunHalFiles.get(index).m_strFolderId = folderid;

			// refreshList later uses this index to highlight the slot and scroll to its page.
			mSelPosition = index;

			int nSelPage = getPageByListIndex(index);
			int nSelPos = getPositionByListIndex(index);
			albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setHaveImage(true);
			albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setLocalPath(localpath);
			albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).m_strFullPath = localpath;
			albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).deleteTrimInfo();

			setRectToAllImageInPage(nSelPage);
		}else{

			Intent intent = new Intent();
			intent.putExtra("key_thumbid", thumbid);
			intent.putExtra("key_folderid", folderid);
			intent.putExtra("select_one_image_path", localpath);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		// Runs after both branches, so one-select mode also reaches it after finish().
		setAdapter();
	}

	@Override
	public void refreshList() {
		// Depends on mSelPosition from addPhoto; the strip scrolls to the page holding that slot.
		setSelectItem(mSelPosition);
		mSelAdapter.notifyDataSetChanged();
		mListView.scrollToPosition(getPageByListIndex(mSelPosition));
		setTextState();
	}

	@Override
	synchronized public void removeOneSelect(long thumbid, String filepath) {
		// Only the first slot whose thumb id matches is cleared, and only for a positive thumbid;
		// filepath is passed only to the folder fragment. Empty-page trimming and fragment
		// deselection run even when nothing matched.
		boolean isNeedRemovePage = false;

		int nSelPage = 0;

		for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++)
		{
			BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
			if(thumbid > 0 && thumbid == item.m_lLocalThumbId){
				item.m_lLocalThumbId = -1;
				item.m_strLocalPath = "";
				item.m_strFullPath = "";
				item.setHaveImage(false);

				// nSelPage is kept for checkPageDelete and for the scroll at the end.
				nSelPage = getPageByListIndex(i);
				int nSelPos = getPositionByListIndex(i);
				albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setHaveImage(false);
				albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setLocalPath("");
				albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).m_strFullPath = "";
				albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).deleteTrimInfo();

				setSelectItem(i);

				isNeedRemovePage = checkPageDelete(nSelPage);
				break;
			}
		}

		// When the tail pages are dropped, deleteLatest3Pages scrolls the strip itself, so the
		// scroll below is skipped.
		if(isNeedRemovePage){
			deleteLatest3Pages();
		}

		// Runs after every removal and may drop whole empty page pairs.
		mSelAdapter.removeEmptyPage();

		// The current fragment is told to clear its own mark for the photo; the method name
		// differs by fragment type.
		if(mCurrentView != null){
			if(mCurrentView instanceof GalleryFolderFrament){
				((GalleryFolderFrament)mCurrentView).removeSelectedOneFile(filepath);
			}else if(mCurrentView instanceof GalleryFolderImageFrament){
				((GalleryFolderImageFrament)mCurrentView).deselectOne(thumbid);
			}else if(mCurrentView instanceof GalleryAllFrament){
				((GalleryAllFrament)mCurrentView).deselectOne(thumbid);
			}else if(mCurrentView instanceof GalleryMonthImageFrament){
				((GalleryMonthImageFrament)mCurrentView).deselectOne(thumbid);
			}else if(mCurrentView instanceof GalleryDaysFrament){
				((GalleryDaysFrament)mCurrentView).deselectOne(thumbid);
			}
		}

		setTextState();

		// Scrolls to the page before the changed one, or to page 0 when the change was on the
		// first page.
		if (!isNeedRemovePage) {
			if (nSelPage != 0) {
				mListView.scrollToPosition(nSelPage - 1);
			} else {
				mListView.scrollToPosition(nSelPage);
			}
		}
	}

	/**
	 * Allows dropping the tail only when the strip has more than m_nMinPageCount pages, the change
	 * was on one of the last five pages, the pages three and four from the end hold no image, and
	 * the page five from the end holds at most one. With 32 pages, the changed page must be 27 or
	 * later, pages 29 and 28 must be empty, and page 27 may hold at most one photo.
	 */
	private boolean checkPageDelete(int nRemovedPage){
		if(albumPageItemList.size() <= m_nMinPageCount)
			return false;

		if(nRemovedPage < albumPageItemList.size()-5)
			return false;

		// In the prolog/epilog layout built by loadData, the last three pages are the epilog, a
		// type 9 page and the back cover, so page size-3 is the epilog page.
		for(int i=0; i<albumPageItemList.get(albumPageItemList.size()-3).getPageImageList().size(); i++){
			if(albumPageItemList.get(albumPageItemList.size()-3).getPageImageList().get(i).haveImage())
				return false;
		}
		for(int i=0; i<albumPageItemList.get(albumPageItemList.size()-4).getPageImageList().size(); i++){
			if(albumPageItemList.get(albumPageItemList.size()-4).getPageImageList().get(i).haveImage())
				return false;
		}
		int nHaveImageCount = 0;
		for(int i=0; i<albumPageItemList.get(albumPageItemList.size()-5).getPageImageList().size(); i++){
			if(albumPageItemList.get(albumPageItemList.size()-5).getPageImageList().get(i).haveImage())
				nHaveImageCount++;
		}
		if(nHaveImageCount>1)
			return false;

		return true;
	}

	private void deleteLatest3Pages() {

		// Under checkPageDelete's conditions at most one photo sits in pages size-5 to size-3;
		// temp ends up holding that photo's data, and bFound records whether one existed.
		AlbumImageItem temp = new AlbumImageItem();
		boolean bFound = false;

		for(int i=albumPageItemList.size()-5; i<=albumPageItemList.size()-3; i++){
			for(int j=0; j<albumPageItemList.get(i).getPageImageList().size(); j++){
				if(!albumPageItemList.get(i).getPageImageList().get(j).haveImage())
					continue;

				temp.m_lLocalThumbId = albumPageItemList.get(i).getPageImageList().get(j).m_lLocalThumbId;
				temp.m_strExternalId = albumPageItemList.get(i).getPageImageList().get(j).m_strExternalId;
				temp.m_nPageIndex = albumPageItemList.get(i).getPageImageList().get(j).m_nPageIndex;
				temp.m_strLocalPath = albumPageItemList.get(i).getPageImageList().get(j).m_strLocalPath;
				temp.m_strFullPath = albumPageItemList.get(i).getPageImageList().get(j).m_strFullPath;
				temp.pageType = albumPageItemList.get(i).getPageImageList().get(j).pageType;
				temp.pageNum = albumPageItemList.get(i).getPageImageList().get(j).pageNum;
				temp.pageNumTemp = albumPageItemList.get(i).getPageImageList().get(j).pageNumTemp;
				temp.posType = albumPageItemList.get(i).getPageImageList().get(j).posType;
				temp.haveImage = albumPageItemList.get(i).getPageImageList().get(j).haveImage;
				temp.haveEdge = albumPageItemList.get(i).getPageImageList().get(j).haveEdge;
				temp.imageNum = albumPageItemList.get(i).getPageImageList().get(j).imageNum;
				temp.x = albumPageItemList.get(i).getPageImageList().get(j).x;
				temp.y = albumPageItemList.get(i).getPageImageList().get(j).y;
				temp.w = albumPageItemList.get(i).getPageImageList().get(j).w;
				temp.h = albumPageItemList.get(i).getPageImageList().get(j).h;
				temp.setTrimX(albumPageItemList.get(i).getPageImageList().get(j).getTrimX());
				temp.setTrimY(albumPageItemList.get(i).getPageImageList().get(j).getTrimY());
				temp.setTrimWidth(albumPageItemList.get(i).getPageImageList().get(j).getTrimWidth());
				temp.setTrimHeight(albumPageItemList.get(i).getPageImageList().get(j).getTrimHeight());
				temp.isTrimming = albumPageItemList.get(i).getPageImageList().get(j).isTrimming;
				temp.rotation = albumPageItemList.get(i).getPageImageList().get(j).rotation;
				temp.isSelect = albumPageItemList.get(i).getPageImageList().get(j).isSelect;
				temp.m_bOk = albumPageItemList.get(i).getPageImageList().get(j).m_bOk;
				bFound = true;
				break;
			}
		}

		// Drops every empty slot whose index maps to one of the last five strip pages while the
		// strip list is still unchanged; i-- keeps the loop on the element that moved into the
		// removed place.
		for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
			if(!AlbumContents.arrBunHalFiles.get(i).haveImage()){
				if( getPageByListIndex(i) >= albumPageItemList.size()-5 ) {
					AlbumContents.arrBunHalFiles.remove(i);
					i--;
				}
			}
		}

		// The kept photo's slot is retyped as an epilog slot (4) so getImageArray(4, ...) picks it
		// up; index is used for the highlight.
		int index=0;
		for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
			BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
			if(bFound && temp.m_strLocalPath.equals(item.m_strLocalPath)){
				AlbumContents.arrBunHalFiles.get(i).setPageType(4);
				index = i;
				break;
			}
		}

		// The second remove runs on the shortened list, so it removes the former page size-4. With
		// 32 pages, pages 27 and 28 go, and nSwpaPage becomes 27, the former page 29.
		albumPageItemList.remove(albumPageItemList.size()-5);
		albumPageItemList.remove(albumPageItemList.size()-4);
		int nSwpaPage = albumPageItemList.size()-3;

		// The kept photo becomes the first image of that page, whose first entry is typed 4
		// whether or not a photo was found.
		if (bFound) {
			albumPageItemList.get(nSwpaPage).getPageImageList().get(0).setHaveImage(true);
			albumPageItemList.get(nSwpaPage).getPageImageList().get(0).setLocalPath(temp.m_strLocalPath);
			albumPageItemList.get(nSwpaPage).getPageImageList().get(0).m_strFullPath = temp.m_strFullPath;
		}
		albumPageItemList.get(nSwpaPage).getPageImageList().get(0).setPageType(4);
		albumPageItemList.get(nSwpaPage).getPageImageList().get(0).deleteTrimInfo();

		// Two pages fewer. The same reset-then-set of the book info is used in addPage and
		// removeEmptyPage.
		AlbumContents.m_nAddPages_bunhal -=2;
		curBookInfo.setAddPage(AlbumContents.m_nAddPages_bunhal);
		globalStat.m_strBunhalSelectPhotoBookInfo = null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		setRectToAllImageInPage(nSwpaPage);
		setSelectItem(index);

		mSelAdapter.notifyItemChanged(nSwpaPage);

		mListView.scrollToPosition(nSwpaPage);
	}

	@Override
	public int getPosForItem(long thumbid, String filepath) {
		// Returns a 1-based slot position, for example 3 for the third slot, or -1 when there is
		// no match. A positive thumbid is matched by thumb id; otherwise filepath is compared with
		// the local path.
		for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++)
		{
			BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
			if(thumbid > 0 ? thumbid == item.m_lLocalThumbId : filepath.equals(item.m_strLocalPath))
			{
				return i+1;
			}
		}
		return -1;
	}

	/**
	 * Returns 2 for a photo already listed (0 in one-select mode). When every slot is full at the
	 * maximum, it returns 1 in one-select mode, otherwise shows a notice and returns 0. All other
	 * cases return 1. The full check applies only for WHERE_ALBUM or WHERE_SIMPLE_BOOK.
	 */
	@Override
	public int checkAddAvailable(long thumbid) {


		for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++)
		{
			BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
			if(item.m_lLocalThumbId == thumbid){
				if(mOneSelect)
					return 0;
				else
					return 2;
			}
		}

		int index = -1;

		// index stays -1 only when every slot holds a photo; that together with the slot maximum
		// means the book is full.
		for(int i=0 ; i<AlbumContents.arrBunHalFiles.size(); i ++)
		{
			BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
			if(item.haveImage() == false){
				index = i;
				break;
			}
		}

		if(m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			if(index == -1 && AlbumContents.arrBunHalFiles.size() >= AlbumContents.m_nMaxImageCount_bunhal) {
				if(mOneSelect)
					return 1;
				Toast.makeText(this, getString(R.string.finish_selection), Toast.LENGTH_SHORT).show();
				return 0;
			}
		} else if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
			if(index == -1 && AlbumContents.arrBunHalFiles.size() >= AlbumContents.m_nMaxImageCount_bunhal) {
				if(mOneSelect)
					return 1;
				Toast.makeText(this, getString(R.string.finish_selection), Toast.LENGTH_SHORT).show();
				return 0;
			}
		}

		return 1;
	}

	public void setTextState()
	{
		// Formats select_comment_atleast with the filled count and the slot count, such as 12 and
		// 30, and shows the result as HTML.
		String str = getResources().getString(R.string.select_comment_atleast);
		int nSelectedCount = 0;
		for (int i=0; i < AlbumContents.arrBunHalFiles.size(); i++)
		{
			if(AlbumContents.arrBunHalFiles.get(i).haveImage())
				nSelectedCount++;
		}
		String label = String.format(str, nSelectedCount, AlbumContents.arrBunHalFiles.size());

		((TextView)findViewById(R.id.txtGallerySelect)).setText(
				Html.fromHtml(label));
	}

	private void loadData(){
		// Mirrors the print list into stSelectedFiles, where each entry's pos is its index in that
		// list.
		GalleryGlobalData.stSelectedFiles.clear();

		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile item = PrintContents.lstPrintFiles.get(i);
			GallerySelectData data = new GallerySelectData();
			data.filepath = item.m_strFullPath;
			data.thumbid = item.m_lThumbnailId;
			data.pos = i;
			GalleryGlobalData.stSelectedFiles.add(data);
		}

		if(GalleryGlobalData.stSelectedFiles.size() > 0){
			moveToSelectItem(GalleryGlobalData.stSelectedFiles.size()-1);
		}

		albumPageItemList.clear();

		// With min page 20 and 4 added pages, the epilog layout gives 32 pages. Indexes 0 and 31
		// are skipped, 1 is the cover, 2 and 3 the prolog, 4 to 27 the 24 inner pages, 28 and 29
		// the epilog and 30 the back cover. Without the epilog layout, 20 + 4 + 4 = 28 gives the
		// cover at 1, inner pages 2 to 25 and the back cover at 26.
		int nMinPage = globalStat.getBunhalSelectBookInfo().getMinPage();
		int nTotalPage = 0;
		if(globalStat.getDesignTemplateHaveP_Epilog())
			nTotalPage = nMinPage + curBookInfo.getAddPage()+8;
		else
			nTotalPage = nMinPage + curBookInfo.getAddPage()+4;

		int nTemplateCount = globalStat.getBunhalTemplatePageList().size();
		// An odd template count drops its last template so inner pages cycle through whole
		// left/right pairs; with 7 templates, inner page k uses template k % 6.
		if(nTemplateCount%2 == 1){
			nTemplateCount--;
		}

		for(int i=0; i<nTotalPage; i++){
			AlbumPageItem albumPageItem = new AlbumPageItem();

			if(globalStat.getDesignTemplateHaveP_Epilog()){
				// the first and last pages are not shown in the list
				if(i == 0 || i == nTotalPage+0-1){
					continue;
				}else if(i == 1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					albumPageItem.setPageImageInfo(getImageArray(1,1000));
					albumPageItem.setPageType(1);
				}else if(i == 2){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					albumPageItem.getPageImageList().clear();
					albumPageItem.setPageType(8);
				}else if(i == 3){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					albumPageItem.setPageImageInfo(getImageArray(2,1100));
					albumPageItem.setPageType(2);
				}else if(i == nTotalPage-3-1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					albumPageItem.setPageImageInfo(getImageArray(4,1200));
					albumPageItem.setPageType(4);
				}else if(i == nTotalPage-2-1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					albumPageItem.removePageImageArray();
					albumPageItem.setPageType(9);
				}else if(i == nTotalPage-1-1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					albumPageItem.getPageImageList().clear();
					albumPageItem.setPageType(5);
				}else{
					// Inner page k takes the slots whose page number is k, counting from 0 at the
					// first inner page.
					int nTemplateIndex = i-4;
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nTemplateIndex%nTemplateCount));
					albumPageItem.setPageImageInfo(getImageArray(3,nTemplateIndex));
					albumPageItem.setPageType(3);
				}
			}else{
				if(i == 0 || i == nTotalPage+0-1){
					continue;
				}else if(i == 1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					albumPageItem.setPageImageInfo(getImageArray(1,1000));
					albumPageItem.setPageType(1);
				}else if(i == nTotalPage-1-1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					albumPageItem.getPageImageList().clear();
					albumPageItem.setPageType(5);
				}else{
					int nTemplateIndex = i-2;
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nTemplateIndex%nTemplateCount));
					albumPageItem.setPageImageInfo(getImageArray(3,nTemplateIndex));
					albumPageItem.setPageType(3);
				}
			}

			albumPageItemList.add(albumPageItem);
		}

		// Crops are set before the adapter is created or refreshed, so the first bind already
		// draws cropped photos.
		setRectToAllImage();
		setAdapter();


		setTextState();
	}

	public ArrayList<BookPageImageInfo> getImageArray(int nSelType, int nPageIndex){
		// Picks slots by page type: 1 cover, 2 prolog, 4 epilog, and any other value inner slots
		// (type 3) on page nPageIndex. The index has no effect for the first three types, so the
		// 1000, 1100 and 1200 passed by callers do not matter. The new list holds the same slot
		// objects in slot order.
		ArrayList<BookPageImageInfo> arrImagefiles = new ArrayList<BookPageImageInfo>();
		if(nSelType==1){
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() != 1)
					continue;
				arrImagefiles.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}else if(nSelType==2){
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() != 2)
					continue;
				arrImagefiles.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}else if(nSelType==4){
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() != 4)
					continue;
				arrImagefiles.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}else{
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() != 3)
					continue;
				if(AlbumContents.arrBunHalFiles.get(i).getPageNum() == nPageIndex)
					arrImagefiles.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}
		return arrImagefiles;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(myReceiver);
		Log.e("Gallery", "onDestroy");
	}

	private void SaveAndGoAlbum()
	{
		// WHERE_ALBUM opens the bunhal editor and WHERE_SIMPLE_BOOK the simple editor; other values open nothing.
		if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
			Intent intent = new Intent(this, AlbumBunHalEditActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_salerate", m_nSalerate);
			// Both editors receive type 1, whatever m_nSelType was.
			intent.putExtra("key_which_type", 1);
			intent.putExtra("key_from_where",m_nFromWhere);
			startActivity(intent);
		} else if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			Intent intent = new Intent(this, AlbumSimpleEditActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_salerate", m_nSalerate);
			intent.putExtra("key_which_type", 1);
			intent.putExtra("key_from_where",m_nFromWhere);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		int nViewID = v.getId();
		if(nViewID == R.id.imgBtnBack){
			onBackPressed();
		}else if(nViewID == R.id.txtBtnRight){
			// In one-select mode the right button cancels with an empty result.
			if(mOneSelect){
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}else{
				// Counts empty slots; if any remain, a toast shows that count and the editor is
				// not opened.
				int nCount = 0;
				for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
					if (!AlbumContents.arrBunHalFiles.get(i).haveImage()) {
						nCount++;
					}
				}

				if (nCount > 0) {
					Toast.makeText(this, "사진을 " + String.valueOf(nCount) + "장 선택해주세요", Toast.LENGTH_LONG).show();
					return;
				}

				SaveAndGoAlbum();
			}
		}
		else if(nViewID == R.id.tabFolder){
			showFolders();
		}else if(nViewID == R.id.tabAll){
			showAllImages();
		}else if(nViewID == R.id.tabMonth){
			showMonths();
		}else if(nViewID == R.id.tabDay){
			showDays();
		}
		else if(nViewID == R.id.imgThumb){
			// Folder thumbnails carry their GalleryFolderData as the view tag; a folder with a
			// count of 0 does nothing.
			GalleryFolderData item = (GalleryFolderData)v.getTag();
			if(item.count > 0){
				showImagesOfFolder(item.folderid, item.name);
			}
		}
		else if(nViewID == R.id.chkAll){

			// If selectAll returns false, the box stays checked only when the slot count plus one
			// has reached the maximum.
			if(mSelectAll.isChecked()){
				if(mCurrentView != null){
					if(mCurrentView instanceof GalleryFolderImageFrament){
						if(!((GalleryFolderImageFrament)mCurrentView).selectAll()){
							if(AlbumContents.arrBunHalFiles.size()+1 < AlbumContents.m_nMaxImageCount_bunhal)
								mSelectAll.setChecked(false);
						}
					}else if(mCurrentView instanceof GalleryAllFrament){
						if(!((GalleryAllFrament)mCurrentView).selectAll()){
							if(AlbumContents.arrBunHalFiles.size()+1 < AlbumContents.m_nMaxImageCount_bunhal)
								mSelectAll.setChecked(false);
						}
					}
				}

			}else{
				// Unchecking asks the same two fragment types to clear their selection.
				if(mCurrentView != null){
					if(mCurrentView instanceof GalleryFolderImageFrament){
						((GalleryFolderImageFrament)mCurrentView).removeAll();
					}else if(mCurrentView instanceof GalleryAllFrament){
						((GalleryAllFrament)mCurrentView).removeAll();
					}
				}
			}
		}
	}

	/**
	 * Returns a new ARGB_8888 copy in which every pixel whose value is not 0 (fully transparent
	 * black) takes color, and recycles bt, so callers must not use bt afterwards. A 100x50 bitmap
	 * uses a 5000-entry pixel array; null input returns null.
	 */
	public Bitmap setColorOnBmp(Bitmap bt, int color){ 
		if(bt == null) 
			return null; 

		int[] allpixels = new int[bt.getHeight()*bt.getWidth()];    
		bt.getPixels(allpixels, 0, bt.getWidth(), 0, 0, bt.getWidth(), bt.getHeight());    	    
		for(int i = 0; i < (bt.getHeight()*bt.getWidth()); i++){ 
			if(allpixels[i] != 0) 
				allpixels[i] = color;
		}

		Bitmap newBmp = Bitmap.createBitmap(bt.getWidth(), bt.getHeight(), Bitmap.Config.ARGB_8888);
		newBmp.setPixels(allpixels, 0, newBmp.getWidth(), 0, 0, newBmp.getWidth(), newBmp.getHeight());

		bt.recycle();    
		return newBmp; 
	}

	@Override
	public void setAllCheckbox(final boolean bFlag) {
		// setChecked does not trigger the click listener, so the chkAll branch of onClick does not
		// run here.
		mSelectAll.setChecked(bFlag);
	}


	/**
	 * Returns the image centre, for example (2000, 1500) for 4000x3000. The extension after the
	 * last dot is read, and a path without a dot gives an empty extension.
	 */
	private Point getTrimRectCenterPoint(String localPath, int nImgWidth, int nImgHeight){
		Point p;
		String strExtension="";
		int lastIndex = localPath.lastIndexOf('.');
		if(lastIndex>-1){
			strExtension = localPath.substring(lastIndex+1);
		}
		if(strExtension.equalsIgnoreCase("jpg") || strExtension.equalsIgnoreCase("jpeg")){
			p = new Point(nImgWidth/2, nImgHeight/2);
		}else{
			p = new Point(nImgWidth/2, nImgHeight/2);
		}

		return p;
	}
	private void setRectToAllImage(){
		// Gives every filled strip entry a centred crop with its slot's aspect ratio. Sizes come
		// from inJustDecodeBounds, which reads the file header without decoding pixels.
		for(int j=0; j<albumPageItemList.size(); j++){
			AlbumPageItem albumPageItem = albumPageItemList.get(j);
			for(int i=0 ; i<albumPageItem.getPageImageList().size(); i++) {
				AlbumImageItem item = albumPageItem.getPageImageList().get(i);
				if (item.haveImage()) {
					// An entry without a path gets an empty path and no crop.
					if(item.getPath() == null){
						item.setLocalPath("");
						continue;
					}

					String localPath = item.getPath();
					int nImgWidth;
					int nImgHeight;

					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(localPath, bitmapOptions);

					nImgHeight = bitmapOptions.outHeight;
					nImgWidth = bitmapOptions.outWidth;

					// For entries not already trimming, the EXIF rotation is stored and a 90 or
					// 270 rotation swaps the dimensions. Unlike setRectToAllImageInPage, trimming
					// entries still get a new centred crop here.
					if (!item.isTrimming()) {
						item.setRotation(Utils.GetExifOrientation(localPath));

						if (item.getRotation() == 90 || item.getRotation() == 270) {
							int nIntmedia = nImgWidth;
							nImgWidth = nImgHeight;
							nImgHeight = nIntmedia;
						}
					}

					Point pt = getTrimRectCenterPoint(localPath, nImgWidth, nImgHeight);
					int nX = pt.x;
					int nY = pt.y;

					int nTrimWidth;
					int nTrimHeight;

					int nItemWidth = item.getWidth();
					float nItemHeight = item.getHeight();

					// A slot proportionally taller than the image keeps the full image height and
					// cuts the sides. A 300x400 slot on a 4000x3000 image: 400/300 > 3000/4000, so
					// the height is 3000 and the width 300/400*3000 = 2250; the centre 2000 gives
					// x = 875 and the crop (875, 0, 2250, 3000).
					if (nItemHeight / (float)nItemWidth > (float)nImgHeight / (float)nImgWidth) {
						nTrimHeight = nImgHeight;
						nTrimWidth = (int) ((float) nItemWidth / nItemHeight * (float) nTrimHeight);

						// These clamps keep the crop inside the image.
						if (nX < nTrimWidth / 2) {
							nX = nTrimWidth / 2;
						} else if (nX > nImgWidth - nTrimWidth / 2) {
							nX = nImgWidth - nTrimWidth / 2;
						}

						int nRealTrimX = nX - nTrimWidth / 2;
						int nRealTrimY = 0;

						item.setTrimInfo(nRealTrimX, nRealTrimY, nTrimWidth, nTrimHeight);
					} else {
						// Otherwise the crop keeps the full width and cuts top and bottom. A
						// 400x300 slot on a 3000x4000 image gives width 3000, height 300/400*3000
						// = 2250 and y = 2000 - 1125 = 875.
						nTrimWidth = nImgWidth;
						nTrimHeight = (int) (nItemHeight / (float) nItemWidth * (float) nTrimWidth);

						if (nY < nTrimHeight / 2) {
							nY = nTrimHeight / 2;
						} else if (nY > nImgHeight - nTrimHeight / 2) {
							nY = nImgHeight - nTrimHeight / 2;
						}

						int nRealTrimX = 0;
						int nRealTrimY = nY - nTrimHeight / 2;

						item.setTrimInfo(nRealTrimX, nRealTrimY, nTrimWidth, nTrimHeight);
					}
				}
			}
		}
	}
	private void setRectToAllImageInPage(int nPageIndex){
		// Uses the same crop rule as setRectToAllImage for one page, but entries whose
		// isTrimming() is true are left untouched.
		for(int i=0 ; i<albumPageItemList.get(nPageIndex).getPageImageList().size(); i ++){
			AlbumImageItem item = albumPageItemList.get(nPageIndex).getPageImageList().get(i);
			if(item.haveImage()){
				if(!item.isTrimming()) {
					String localPath = item.getPath();
					int nImgWidth;
					int nImgHeight;

					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(localPath, bitmapOptions);

					nImgHeight = bitmapOptions.outHeight;
					nImgWidth = bitmapOptions.outWidth;

					// A null path skips the EXIF read, so the stored rotation decides the swap.
					if (localPath != null) {
						item.setRotation(Utils.GetExifOrientation(localPath));
					}

					if (item.getRotation() == 90 || item.getRotation() == 270) {
						int nIntmedia = nImgWidth;
						nImgWidth = nImgHeight;
						nImgHeight = nIntmedia;
					}

					Point pt = getTrimRectCenterPoint(localPath, nImgWidth, nImgHeight);
					int nX = pt.x;
					int nY = pt.y;

					int nTrimWidth;
					int nTrimHeight;

					int nItemWidth = item.getWidth();
					float nItemHeight = item.getHeight();

					if (nItemHeight / (float)nItemWidth > (float)nImgHeight / (float)nImgWidth) {
						nTrimHeight = nImgHeight;
						nTrimWidth = (int) ((float) nItemWidth / nItemHeight * (float) nTrimHeight);

						if (nX < nTrimWidth / 2) {
							nX = nTrimWidth / 2;
						} else if (nX > nImgWidth - nTrimWidth / 2) {
							nX = nImgWidth - nTrimWidth / 2;
						}

						int nRealTrimX = nX - nTrimWidth / 2;
						int nRealTrimY = 0;

						item.setTrimInfo(nRealTrimX, nRealTrimY, nTrimWidth, nTrimHeight);
					} else {
						nTrimWidth = nImgWidth;
						nTrimHeight = (int) (nItemHeight / (float) nItemWidth * (float) nTrimWidth);

						if (nY < nTrimHeight / 2) {
							nY = nTrimHeight / 2;
						} else if (nY > nImgHeight - nTrimHeight / 2) {
							nY = nImgHeight - nTrimHeight / 2;
						}

						int nRealTrimX = 0;
						int nRealTrimY = nY - nTrimHeight / 2;

						item.setTrimInfo(nRealTrimX, nRealTrimY, nTrimWidth, nTrimHeight);
					}
				}
			}
		}
	}

	private ImageView createImageView(AlbumImageItem itemData, float scale, int eachItemId) {
		// Scales the slot's template position and size to the thumbnail and clamps negative values
		// to 0. For example, x 100 and width 600 at scale 0.2 give a 20-pixel left margin and a
		// 120-pixel width.
		int pos_x = (int) ((float) itemData.getX() * scale);
		int pos_y = (int) ((float) itemData.getY() * scale);
		int size_width = (int) ((float) itemData.getW() * scale);
		int size_height = (int) ((float) itemData.getH() * scale);

		if (pos_x < 0) {
			pos_x = 0;
		}
		if (pos_y < 0) {
			pos_y = 0;
		}
		if (size_width < 0) {
			size_width = 0;
		}
		if (size_height < 0) {
			size_height = 0;
		}

		ImageView ivSub = new ImageView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = size_width;
		lp.height = size_height;

		lp.setMargins(pos_x, pos_y, 0, 0);
		ivSub.setLayoutParams(lp);
		ivSub.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ivSub.setImageBitmap(null);
		// A filled slot shows its cropped and rotated bitmap, decoded on the calling thread; an
		// empty slot shows bg_black_opt.
		if (itemData.haveImage()) {
			ivSub.setImageBitmap(Utils.getBitmapWithRectWithRotation(itemData.getPath(),
			                itemData.getTrimX(), itemData.getTrimY(), itemData.getTrimWidth(), itemData.getTrimHeight(), itemData.getRotation(), 256));
		}
		else {
			ivSub.setBackgroundResource(R.drawable.bg_black_opt);
		}

		return ivSub;
	}

	private ImageView loadImageView(AlbumImageItem itemData, float scale, int eachItemId, ImageView ivSub) {
		// Places the view the same way as createImageView, but a filled slot loads the whole file
		// through ImageLoader asynchronously, with no crop or rotation applied here.
		int pos_x = (int) ((float) itemData.getX() * scale);
		int pos_y = (int) ((float) itemData.getY() * scale);
		int size_width = (int) ((float) itemData.getW() * scale);
		int size_height = (int) ((float) itemData.getH() * scale);

		if (pos_x < 0) {
			pos_x = 0;
		}
		if (pos_y < 0) {
			pos_y = 0;
		}
		if (size_width < 0) {
			size_width = 0;
		}
		if (size_height < 0) {
			size_height = 0;
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = size_width;
		lp.height = size_height;

		lp.setMargins(pos_x, pos_y, 0, 0);
		ivSub.setLayoutParams(lp);
		ivSub.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ivSub.setImageBitmap(null);
		if (itemData.haveImage()) {
			imageLoader.displayImage("file://" + itemData.getPath(), ivSub, options, null);
		} else {
			ivSub.setBackgroundResource(R.drawable.bg_black_opt);
		}

		return ivSub;
	}

	// Renumbers the inner pages so that page numbers are consecutive again
	private void changePageNum() {
		// Walks the slots in order, maps inner page numbers to a run without gaps and keeps other
		// slots unchanged. Page numbers 0, 0, 2, 2, 3 become 0, 0, 1, 1, 2: the first 2 differs
		// from nPrevPage, so nCurPage rises to 1; the second 2 equals nPrevPage and reuses 1; and
		// 3 raises nCurPage to 2.
		ArrayList<BookPageImageInfo> arrTemp = new ArrayList<BookPageImageInfo>();
		arrTemp.clear();
		int nCurPage = 0;
		int nPrevPage = 0;
		for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
			BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
			if(item.getPageType() == 3){
				if(nCurPage == item.getPageNum()){
					arrTemp.add(item);
				}else if(nCurPage < item.getPageNum()){
					if(nPrevPage == item.getPageNum()){
						item.setPageNum(nCurPage);
						arrTemp.add(item);
					}else{
						nPrevPage = item.getPageNum();
						nCurPage++;
						item.setPageNum(nCurPage);
						arrTemp.add(item);
						nCurPage = item.getPageNum();
					}
				}else{
					item.setPageNum(nCurPage+1);
					arrTemp.add(item);
				}
			}else{
				arrTemp.add(item);
			}
		}

		// Refills the shared list in the same order; only the page numbers have changed.
		AlbumContents.arrBunHalFiles.clear();
		for(int i=0; i<arrTemp.size(); i++){
			BookPageImageInfo item = arrTemp.get(i);
			AlbumContents.arrBunHalFiles.add(item);
		}
	}

	/**
	 * Renders one page thumbnail at cover or page size. Types 6 and 7 stay blank, and 8 and 9
	 * stretch a background. Types 2 and 4 draw a background and then the photo inset by 40 pixels,
	 * with 2 losing the right edge and 4 the left. Type 5 draws the back-cover image with 13
	 * pixels cut from the top and sides and 26 from the bottom.
	 */
	private Bitmap getImageBitmap(AlbumPageItem item, int nType){
		Bitmap drawBmp = null;

		int nWidth;
		int nHeight;
		if(item.getPageType() == 1 || item.getPageType() == 5){
			nWidth = m_nMainCoverWidth;
			nHeight = m_nMainCoverHeight;
		}else{
			nWidth = m_nMainItemWidth;
			nHeight = m_nMainItemHeight;
		}

		try{

			drawBmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(drawBmp);
			MyPaint paint = new MyPaint();

			if(item.getPageType() == 6){
			}else if(item.getPageType() == 8){
				Bitmap tmpBmp = Utils.getSafeDecodeBitmap(item.getImgBack(), 256);
				if(tmpBmp != null){
					canvas.drawBitmap(tmpBmp, new Rect(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight()), new Rect(0, 0, nWidth, nHeight),paint);
					tmpBmp.recycle();
				}
			}else if(item.getPageType() == 2){
				Bitmap tmpBmp2 = Utils.getSafeDecodeBitmap(item.getImgBackPath(), 256);
				if(tmpBmp2 != null){
					canvas.drawBitmap(tmpBmp2, new Rect(0, 0, tmpBmp2.getWidth(), tmpBmp2.getHeight()), new Rect(0, 0, nWidth-1, nHeight),paint);
					tmpBmp2.recycle();
				}

				tmpBmp2 = Utils.getSafeDecodeBitmap(item.getImgPath(), 256);
				if(tmpBmp2 != null){
					canvas.drawBitmap(tmpBmp2, new Rect(0, 0, tmpBmp2.getWidth(), tmpBmp2.getHeight()), new Rect(0, 40, nWidth-40, nHeight-40),paint);
					tmpBmp2.recycle();
				}
			}else if(item.getPageType() == 9){
				Bitmap tmpBmp2 = Utils.getSafeDecodeBitmap(item.getImgBackPath(), 256);
				if(tmpBmp2 != null){
					canvas.drawBitmap(tmpBmp2, new Rect(0, 0, tmpBmp2.getWidth(), tmpBmp2.getHeight()), new Rect(0, 0, nWidth, nHeight),paint);
					tmpBmp2.recycle();
				}
			}else if(item.getPageType() == 4){
				Bitmap tmpBmp2 = Utils.getSafeDecodeBitmap(item.getImgBack(), 256);
				if(tmpBmp2 != null){
					canvas.drawBitmap(tmpBmp2, new Rect(0, 0, tmpBmp2.getWidth(), tmpBmp2.getHeight()), new Rect(0, 0, nWidth, nHeight),paint);
					tmpBmp2.recycle();
				}

				tmpBmp2 = Utils.getSafeDecodeBitmap(item.getImgPath(), 256);
				if(tmpBmp2 != null){
					canvas.drawBitmap(tmpBmp2, new Rect(0, 0, tmpBmp2.getWidth(), tmpBmp2.getHeight()), new Rect(40, 40, nWidth, nHeight-40),paint);
					tmpBmp2.recycle();
				}
			}else if(item.getPageType() == 5){
				Bitmap tmpBmp = Utils.getSafeDecodeBitmap(item.getImgBackPath(), 256);
				if(tmpBmp != null){
					canvas.drawBitmap(tmpBmp, new Rect(13, 13, (tmpBmp.getWidth() - 13), (tmpBmp.getHeight()-26)), new Rect(0, 0, nWidth, nHeight),paint);
					tmpBmp.recycle();
				}
			}else if(item.getPageType() == 7){
			}else{
				// The front cover photo is drawn only for WHERE_ALBUM.
				if(m_nFromWhere == GlobalConst.WHERE_ALBUM || item.getPageType() != 1){
					Bitmap tmpOriginBmp = Utils.getSafeDecodeBitmap(item.getImgPath(), 256);
					if(tmpOriginBmp != null) {
						canvas.drawBitmap(tmpOriginBmp, new Rect(0, 0, tmpOriginBmp.getWidth(), tmpOriginBmp.getHeight()), new Rect(0, 0, nWidth, nHeight), paint);
						tmpOriginBmp.recycle();
					}
				}
			}

		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		return drawBmp;
	}


	private void _checkValue() {
		// Any exception while building the full page list is logged instead of thrown.
		try{
			_combinArray();
		} catch (Exception e) {
			SMLog.e("DEBUG", e);
		}
	}

	private void _combinArray() {

		_albumPageItemList.clear();
		int nMinPage = globalStat.getBunhalSelectBookInfo().getMinPage();
		int nTotalPage = 0;
		if(globalStat.getDesignTemplateHaveP_Epilog())
			nTotalPage = nMinPage + curBookInfo.getAddPage() + 8;
		else
			nTotalPage = nMinPage + curBookInfo.getAddPage() + 4;

		int nTemplateCount = globalStat.getBunhalTemplatePageList().size();
		if(nTemplateCount%2 == 1){

			nTemplateCount--;
		}

		for(int i=0; i<nTotalPage; i++){
			AlbumPageItem albumPageItem = new AlbumPageItem();

			if(globalStat.getDesignTemplateHaveP_Epilog()){

				if(i == 0){
					albumPageItem.setPageType(6);
				}else if(i == 1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					albumPageItem.setPageImageInfo(getImageArray(1,1000));
					albumPageItem.setPageType(1);
				}else if(i == 2){
					albumPageItem.setPageType(8);
				}else if(i == 3){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					albumPageItem.setPageImageInfo(getImageArray(2,1100));
					albumPageItem.setPageType(2);
				}else if(i == nTotalPage-3-1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					albumPageItem.setPageImageInfo(getImageArray(4,1200));
					albumPageItem.setPageType(4);
				}else if(i == nTotalPage-2-1){
					albumPageItem.setPageType(9);
				}else if(i == nTotalPage-1-1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					albumPageItem.getPageImageList().clear();
					albumPageItem.setPageType(5);
				}else if(i == nTotalPage+0-1){
					albumPageItem.setPageType(7);
				}else{
					int nTemplateIndex = i-4;
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nTemplateIndex%nTemplateCount));
					albumPageItem.setPageImageInfo(getImageArray(3,nTemplateIndex));
					albumPageItem.setPageType(3);
				}
			}else{

				if(i == 0){
					albumPageItem.setPageType(6);
				}else if(i == 1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					albumPageItem.setPageImageInfo(getImageArray(1,1000));
					albumPageItem.setPageType(1);
				}else if(i == nTotalPage-1-1){
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					albumPageItem.getPageImageList().clear();
					albumPageItem.setPageType(5);
				}else if(i == nTotalPage+0-1){
					albumPageItem.setPageType(7);
				}else{
					int nTemplateIndex = i-2;
					albumPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nTemplateIndex%nTemplateCount));
					albumPageItem.setPageImageInfo(getImageArray(3,nTemplateIndex));
					albumPageItem.setPageType(3);
				}
			}

			_albumPageItemList.add(albumPageItem);
		}
	}

	private void _print_ArrBunHalFiles(){

		for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
			BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
		}

	}

	private void _print_AlbumPageItemList(){
		for (int i=0; i<albumPageItemList.size(); i++){
			AlbumPageItem albumPageItem = albumPageItemList.get(i);

			for(int j=0 ; j<albumPageItem.getPageImageList().size(); j++){
				AlbumImageItem item = albumPageItem.getPageImageList().get(j);
			}
		}
	}

	private class TaskSaveOnePageToFile extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		int pageNum;

		public TaskSaveOnePageToFile(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(final Void arg0) {
			// onPostExecute runs on the UI thread, where setAdapter may touch the strip.
			super.onPostExecute(arg0);
			setAdapter();
		}
		@Override
		protected Void doInBackground(Void... arg0) {

			return null;
		}
	}

	private class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainHolder> {
		/**
		 * Draws one strip item per entry of albumPageItemList, filling its content after a delay.
		 */
		private float scale = 1f;
		private float scale_cover = 1f;

		private LayoutInflater mInflater = (LayoutInflater) AlbumGalleryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Item sizes are copied from the activity when the adapter is created, with 25dp added
		 * below the thumbnail for the page label.
		 */
		private int width = m_nMainItemWidth;
		private int height = m_nMainItemHeight + Utils.convertDipToPixels(AlbumGalleryActivity.this, 25f);
		private int width_cover = m_nMainCoverWidth;
		private int height_cover = m_nMainCoverHeight + Utils.convertDipToPixels(AlbumGalleryActivity.this, 25f);

		public MainAdapter() {
			// scale converts book coordinates to thumbnail pixels, for example 810 / 2000 = 0.405.
			// setSize gives the cover the same width, so both scales are equal.
			scale = (float) m_nMainItemWidth / curBookInfo.getWidth();
			scale_cover = (float) m_nMainCoverWidth/ curBookInfo.getWidth();
		}

		public class MainHolder extends RecyclerView.ViewHolder {
			RelativeLayout reFrame, liImageFrame_re, reFrameLayout, progressLayout;
			TextView tvPageName;
			RelativeLayout reImageFrame;
			ImageView ivBg, ivBg1, ivEffect;

			public MainHolder(View itemView) {
				super(itemView);

				reFrame = (RelativeLayout) itemView.findViewById(R.id.reFrame);
				liImageFrame_re = (RelativeLayout) itemView.findViewById(R.id.liImageFrame);
				reFrameLayout = (RelativeLayout) itemView.findViewById(R.id.reFrameLayout);
				tvPageName = (TextView) itemView.findViewById(R.id.tvPagename);
				reImageFrame = (RelativeLayout) itemView.findViewById(R.id.reImageFrame);
				ivBg = (ImageView) itemView.findViewById(R.id.ivBg);
				ivBg1 = (ImageView) itemView.findViewById(R.id.ivBg1);
				ivEffect = (ImageView) itemView.findViewById(R.id.ivEffect);
				progressLayout = (RelativeLayout) itemView.findViewById(R.id.progressLayout);

				handleLoading = null;
			}

			public Handler handleLoading;
		}

		@Override
		public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v;
			// WHERE_ALBUM uses the double-sided layout for every page. Other modes use it only for the
			// covers.
			if (m_nFromWhere == GlobalConst.WHERE_ALBUM)
				v = mInflater.inflate(R.layout.item_album_bunhal_gallery_dsbook, null);
			else if (viewType == 1 || viewType == 5)
				v = mInflater.inflate(R.layout.item_album_bunhal_gallery_dsbook, null);
			else {
				v = mInflater.inflate(R.layout.item_album_bunhal_gallery_smbook, null);
			}

			MainHolder retHolder = new MainHolder(v);

			// In WHERE_ALBUM every item is 7dp wider and 5dp taller than the base size; in other
			// modes covers and pages take their base sizes.
			if (viewType == 1 || viewType == 5) {
				if (m_nFromWhere == GlobalConst.WHERE_ALBUM)
					retHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(width + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f), height + Utils.convertDipToPixels(AlbumGalleryActivity.this, 5f)));
				else
					retHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(width_cover, height_cover));
			} else {
				if (m_nFromWhere == GlobalConst.WHERE_ALBUM)
					retHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(width + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f), height + Utils.convertDipToPixels(AlbumGalleryActivity.this, 5f)));
				else
					retHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			}

			RelativeLayout.LayoutParams frame_re = (RelativeLayout.LayoutParams)retHolder.reFrame.getLayoutParams();
			// In WHERE_ALBUM the inner frame grows by 7dp by 5dp for covers and 7dp by 13dp for
			// pages; the front cover also gets a 5dp left margin.
			if (viewType == 1 || viewType == 5) {
				frame_re.width = width_cover;
				frame_re.height = height_cover;
				if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
					frame_re.width = width_cover + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f);
					frame_re.height = height_cover + Utils.convertDipToPixels(AlbumGalleryActivity.this, 5f);
				}
			} else {
				frame_re.width = width;
				frame_re.height = height;
				if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
					frame_re.width = width + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f);
					frame_re.height = height + Utils.convertDipToPixels(AlbumGalleryActivity.this, 13f);
				}
			}

			if (viewType == 1) {
				frame_re.setMargins(Utils.convertDipToPixels(AlbumGalleryActivity.this, 5f), 0, 0, 0);
			}
			retHolder.reFrame.setLayoutParams(frame_re);

			// In WHERE_ALBUM the photo frame is the thumbnail size, offset 3dp from the top, with
			// a 7dp gap on the left of left pages (101) and on the right of right pages (102). In
			// other modes it is the thumbnail size with no margins.
			if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
				RelativeLayout.LayoutParams liImageFrame_re = new RelativeLayout.LayoutParams(-1, -1);
				liImageFrame_re.width = m_nMainItemWidth;
				liImageFrame_re.height = m_nMainItemHeight;
				if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
					if (viewType == 1 || viewType == 5){
						liImageFrame_re.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3f), 0, 0);
					}
					else if(viewType == 101) {
						liImageFrame_re.setMargins(Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f), Utils.convertDipToPixels(AlbumGalleryActivity.this, 3f), 0, 0);
					}else{
						liImageFrame_re.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3f), Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f), 0);
					}
				}
				retHolder.reFrameLayout.setLayoutParams(liImageFrame_re);

			}else {
				RelativeLayout.LayoutParams liImageFrame_re = new RelativeLayout.LayoutParams(-1, -1);
				liImageFrame_re.width = m_nMainItemWidth;
				liImageFrame_re.height = m_nMainItemHeight;
				if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
					if (viewType == 1 || viewType == 5){
						liImageFrame_re.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3f), 0, 0);
					}
					else if(viewType == 101) {
						liImageFrame_re.setMargins(Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f), Utils.convertDipToPixels(AlbumGalleryActivity.this, 3f), 0, 0);
					}else{
						liImageFrame_re.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3f), Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f), 0);
					}
				}
				retHolder.reFrameLayout.setLayoutParams(liImageFrame_re);

			}

			if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
				RelativeLayout.LayoutParams ivEffect = new RelativeLayout.LayoutParams(-1, -1);
				if (viewType == 1 || viewType == 5) {
					ivEffect.width = m_nMainItemWidth;
					ivEffect.height = m_nMainItemHeight;
					ivEffect.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3f), 0, 0);
				} else if (viewType == 101) {

					ivEffect.width = m_nMainItemWidth + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f);
					ivEffect.height = m_nMainItemHeight + Utils.convertDipToPixels(AlbumGalleryActivity.this, 13f);
				} else {

					ivEffect.width = m_nMainItemWidth + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7f);
					ivEffect.height = m_nMainItemHeight + Utils.convertDipToPixels(AlbumGalleryActivity.this, 13f);
				}

				retHolder.ivEffect.setLayoutParams(ivEffect);
			} else {
				// In other modes inner pages get the small-book shadow when the view is created;
				// covers keep full-size parameters and get no shadow resource here.
				RelativeLayout.LayoutParams ivEffect = new RelativeLayout.LayoutParams(-1, -1);
				if (viewType != 1 && viewType != 5) {
					if (viewType == 101) {
						retHolder.ivEffect.setBackgroundResource(R.drawable.bg_left_page_shadow_sb);

						ivEffect.width = m_nMainItemWidth;
						ivEffect.height = m_nMainItemHeight;
					} else {
						retHolder.ivEffect.setBackgroundResource(R.drawable.bg_right_page_shadow_sb);

						ivEffect.width = m_nMainItemWidth;
						ivEffect.height = m_nMainItemHeight;
					}
				}

				retHolder.ivEffect.setLayoutParams(ivEffect);
			}

			RelativeLayout.LayoutParams reImageFrame = new RelativeLayout.LayoutParams(-1, -1);

			retHolder.reImageFrame.setLayoutParams(reImageFrame);

			RelativeLayout.LayoutParams ivBg = new RelativeLayout.LayoutParams(-1, -1);

			retHolder.ivBg.setLayoutParams(ivBg);

			RelativeLayout.LayoutParams ivBg1 = new RelativeLayout.LayoutParams(-1, -1);

			retHolder.ivBg1.setLayoutParams(ivBg1);

			return retHolder;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is the front cover (1), the last position the back cover (5), other odd
			// positions left pages (101) and even positions right pages (102). With 30 pages, 29
			// gives 5, 1 gives 101 and 2 gives 102.
			if (position == 0) {
				return 1;
			} else if (position == getItemCount() - 1) {
				return 5;
			}else if(position % 2 ==1 ){
				return 101;
			}else{
				return 102;
			}
		}

		@Override
		public void onBindViewHolder(final MainHolder holder, final int position) {
			// The spinner stays visible until the delayed drawing finishes.
			holder.progressLayout.setVisibility(View.VISIBLE);

			// A recycled holder may still have a pending draw for its old position; removing that
			// message stops the old page from being drawn into this holder.
			if (holder.handleLoading != null) {
				holder.handleLoading.removeMessages(0);
			}
			// Page content is drawn a moment later so that scrolling stays smooth
			holder.handleLoading = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK)
						holder.reFrameLayout.setBackgroundResource(R.color.white);

					// An out-of-range position, possible when pages were removed during the delay,
					// drops the draw and leaves the spinner visible.
					if (position >= albumPageItemList.size())
						return;



					AlbumPageItem albumPageItem = albumPageItemList.get(position);


					String strImgBackPath = "";

					// Clearing both backgrounds first keeps a recycled holder from showing the
					// previous page's images.
					holder.ivBg.setImageBitmap(null);
					holder.ivBg1.setImageBitmap(null);
					holder.ivBg.setBackgroundResource(R.color.transparent);
					holder.ivBg1.setBackgroundResource(R.color.transparent);

					// On the prolog page, WHERE_ALBUM shows the photo as background. Other modes
					// show the frame background and draw the photo into a bitmap inset by 25 *
					// scale at the top and right and 26 * scale at the bottom, about 10 pixels at
					// scale 0.405. Labels count from position 1, so the prolog at position 2 reads
					// "1P".
					if (albumPageItem.getPageType() == 2) {

						if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
							strImgBackPath = albumPageItem.getImgPath();
						} else {
							strImgBackPath = albumPageItem.getImgBackPath();
							Bitmap frameBmp = Bitmap.createBitmap(m_nMainItemWidth, m_nMainItemHeight, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(frameBmp);
							MyPaint paint = new MyPaint();
							Bitmap tmpOriginBmp = Utils.getSafeDecodeBitmap(albumPageItem.getImgPath(), 256);
							if (tmpOriginBmp != null) {
								canvas.drawBitmap(tmpOriginBmp,
										new Rect(0, 0, tmpOriginBmp.getWidth(), tmpOriginBmp.getHeight()),
										new Rect(0, (int) ((float) 25 * scale), (int) ((float) m_nMainItemWidth - (float) 25 * scale), (int) ((float) m_nMainItemHeight - (float) 26 * scale)),
										paint);
								tmpOriginBmp.recycle();
							}
							holder.ivBg1.setImageBitmap(frameBmp);
						}

						holder.tvPageName.setText(String.valueOf(position - 1) + "P");
					} else if (albumPageItem.getPageType() == 8) {

						if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
							strImgBackPath = "";
							holder.ivBg.setBackgroundColor(Color.WHITE);
							holder.ivBg1.setBackgroundColor(Color.WHITE);
						} else {
							strImgBackPath = albumPageItem.getImgBack();
						}

						holder.tvPageName.setText("");
					} else if (albumPageItem.getPageType() == 4) {

						if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
							strImgBackPath = albumPageItem.getImgPath();
						} else {
							strImgBackPath = albumPageItem.getImgBack();
							Bitmap frameBmp = Bitmap.createBitmap(m_nMainItemWidth, m_nMainItemHeight, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(frameBmp);
							MyPaint paint = new MyPaint();
							Bitmap tmpOriginBmp = Utils.getSafeDecodeBitmap(albumPageItem.getImgPath(), 256);
							if (tmpOriginBmp != null) {
								canvas.drawBitmap(tmpOriginBmp,
										new Rect(0, 0, tmpOriginBmp.getWidth(), tmpOriginBmp.getHeight()),
										new Rect((int) ((float) 25 * scale), (int) ((float) 25 * scale), m_nMainItemWidth, (int) ((float) m_nMainItemHeight - (float) 25 * scale)),
										paint);
								tmpOriginBmp.recycle();
							}
							holder.ivBg1.setImageBitmap(frameBmp);
						}

						holder.tvPageName.setText(String.valueOf(position - 1) + "P");
					} else if (albumPageItem.getPageType() == 5) {
						strImgBackPath = albumPageItem.getImgBackPath();
					} else if (albumPageItem.getPageType() == 9) {
						if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
							strImgBackPath = "";
							holder.ivBg.setBackgroundColor(Color.WHITE);
							holder.ivBg1.setBackgroundColor(Color.WHITE);
						} else {
							strImgBackPath = albumPageItem.getImgBackPath();
						}

						holder.tvPageName.setText("");
					} else {
						// In other modes the cover has no background image, though its photo still
						// loads into ivBg1 under the fixed cover label.
						if (albumPageItem.getPageType() == 1 && m_nFromWhere != GlobalConst.WHERE_ALBUM) {
							strImgBackPath = "";
						} else {
							strImgBackPath = albumPageItem.getImgPath();
						}
						if(albumPageItem.getPageType() == 1){
							holder.tvPageName.setText("커버");
							String imgCoverBackPath = albumPageItem.getImgPath();
							imageLoader.displayImage("file://" + imgCoverBackPath , holder.ivBg1, options, null);
						} else {
							holder.tvPageName.setText(String.valueOf(position - 1) + "P");
						}
					}

					if (!(strImgBackPath.equals(""))) {
						imageLoader.displayImage("file://" + strImgBackPath, holder.ivBg, options, null);
					}
					// WHERE_ALBUM gets cover, left and right shadows. Other modes get no shadow on the
					// covers.
					if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
						if (position == 0 || position == getItemCount() - 1) {
							holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small_gallery);
						} else {
							if (position % 2 == 1) {
								holder.ivEffect.setBackgroundResource(R.drawable.bg_left_page_shadow);
							} else {
								holder.ivEffect.setBackgroundResource(R.drawable.bg_right_page_shadow);
							}
						}
					} else {
						if (position == 0 || position == getItemCount() - 1) {
							holder.ivEffect.setBackgroundColor(Color.TRANSPARENT);
						} else {
							if (position % 2 == 1) {
								holder.ivEffect.setBackgroundResource(R.drawable.bg_left_page_shadow_sb);
							} else {
								holder.ivEffect.setBackgroundResource(R.drawable.bg_right_page_shadow_sb);
							}
						}
					}
					// Slot views are rebuilt on every bind; the front cover uses scale_cover.
					holder.reImageFrame.removeAllViews();
					for (int i = 0; i < albumPageItem.getPageImageList().size(); i++) {
						AlbumImageItem item = albumPageItem.getPageImageList().get(i);
						float newScale = scale;
						if (albumPageItem.getPageType() == 1) {
							newScale = scale_cover;
						}
						ImageView ivSub = createImageView(item, newScale, position * 2);
						holder.reImageFrame.addView(ivSub);
					}

					holder.progressLayout.setVisibility(View.GONE);
				}
			};
			// Page content is drawn 1000 ms after the bind.
			holder.handleLoading.sendEmptyMessageDelayed(0, 1000);
		}

		@Override
		public int getItemCount() {
			return albumPageItemList.size();
		}

		@Override
		public long getItemId(int i) {
			// The id is just the position.
			return i;
		}

		// Inserts two inner pages before the epilog and moves the epilog photos onto them
		private void addPage() {

			// nMargin and nTemplateOffset, 3dp and 42dp, feed the running m_nPos of new and epilog
			// slots.
			int nMargin = Utils.convertDipToPixels(AlbumGalleryActivity.this, 3);
			int nTemplateOffset = Utils.convertDipToPixels(AlbumGalleryActivity.this, 42f);

			GlobalStat global = (GlobalStat) getApplicationContext();
			SelectPhotoBookInfo curBookInfo = global.getBunhalSelectBookInfo();
			int nPageIndex = 0;

			int nEpilogCount = global.getBunhalTemplateInfo("epil").getPagePosList().size();
			// The slot just before the epilog slots is the last inner slot; its position, page
			// number, unique number and template number seed the new slots.
			int nNewPosition = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).m_nPos;
			nPageIndex = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).getPageNum();
			int nImageNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).getImageUniqueNum();
			int nTemplateNum = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).getTemplateNum();

			// At the book's maximum page count, a toast with that maximum is shown and nothing
			// changes.
			if(nPageIndex+1 >= curBookInfo.getMaxPage()){
				String strMsg = String.format("최대 %s페이지 이상 추가하실 수 없습니다.", String.valueOf(curBookInfo.getMaxPage()));
				Toast.makeText(AlbumGalleryActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				return;
			}

			ArrayList<BunhalPhotobookTemplate> arrTemplate = global.getBunhalTemplatePageList();
			// Picks the template pair after the last one used, wrapping over an even template
			// count. With 6 templates and last template 3, the new pages use 4 and 5; with last
			// template 5, 5 + 2 >= 6 wraps to templates 0 and 1.
			if(nTemplateNum+2 >= (arrTemplate.size()%2==1?arrTemplate.size()-1:arrTemplate.size()))
				nTemplateNum = 0;
			else
				nTemplateNum++;

			int nPosInPageCount = 0;
			for(int j=nTemplateNum; j<nTemplateNum+2; j++){
				int nPosType = 0;
				nPageIndex++;
				BunhalPhotobookTemplate selTemplate = arrTemplate.get(j);
				for(int i=0; i<selTemplate.getPagePosList().size(); i++){
					// Even templates are left pages: the first slot is type 1 and the others are
					// type 2. Odd templates are right pages: the last slot is type 3 and the
					// others are type 2.
					if( j%2==0){
						if(i==0){
							nPosType = 1;
						}else{
							nPosType = 2;
						}
					}else{
						if(i==selTemplate.getPagePosList().size()-1){
							nPosType = 3;
						}else{
							nPosType = 2;
						}
					}

					nPosInPageCount++;
					nImageNum++;
					BookPageImageInfo item = new BookPageImageInfo();
					item.setPageType(TYPE_IMG_PREVIEW);
					item.setPageNum(nPageIndex);
					item.setPosType(nPosType);
					item.setImageUniqueNum(nImageNum);
					item.setNumInPage(i);
					item.setTemplateNum(j);
					item.setPosInfo(selTemplate.getPagePosList().get(i));
					item.setHaveImage(false);
					// Each slot moves m_nPos forward. At 3dp = 9 pixels and 42dp = 126, types 1
					// and 3 add 18 + 9 + 4 + 126 = 157 and type 2 adds 4 + 4 + 126 = 134, since 9
					// / 2 is 4 in integer division.
					if (nPosType == 1) {
						nNewPosition += nMargin * 2 + nMargin + nMargin / 2 + nTemplateOffset;
						item.m_nPos = nNewPosition;
					} else if (nPosType == 3) {
						nNewPosition += nMargin * 2 + nMargin / 2 + nMargin + nTemplateOffset;
						item.m_nPos = nNewPosition;
					} else if (nPosType == 2) {
						nNewPosition += nMargin / 2 + nMargin / 2 + nTemplateOffset;
						item.m_nPos = nNewPosition;
					}

					// Inserting at the size minus the epilog count keeps the epilog slots at the
					// end and the new slots in order.
					AlbumContents.arrBunHalFiles.add(AlbumContents.arrBunHalFiles.size()-nEpilogCount, item);
				}

				AlbumPageItem albumPageItem = new AlbumPageItem();
				albumPageItem.setTemplateInfo(global.getBunhalTemplatePageInfo(j));
				albumPageItem.setPageImageInfo(getImageArray(3,nPageIndex));
				albumPageItem.setPageType(3);
				// The page goes in before the last three strip pages; getImageArray picks up the
				// slots just created for it.
				albumPageItemList.add(albumPageItemList.size()-3, albumPageItem);

				// This per-page count is overwritten at the end by m_nAddPages_bunhal after it
				// rises by 2.
				curBookInfo.setAddPage(curBookInfo.getAddPage()+1);
				global.m_strBunhalSelectPhotoBookInfo = null;
				global.setBunhalSelectBookInfo(curBookInfo);

				setAdapter();
			}

			// Moves each epilog photo to the matching new slot and empties the epilog slot. With
			// 40 slots after insertion, 3 epilog slots and 5 new ones, the new slots sit at 32 to
			// 36 and the epilog slots at 37 to 39, so slot 37 moves to 32. Emptied epilog slots
			// get thumb id 0.
			for(int i=0 ; i<nEpilogCount; i ++){
				if(AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).haveImage) {
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nPosInPageCount-nEpilogCount+i).m_lLocalThumbId = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_lLocalThumbId;
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nPosInPageCount-nEpilogCount+i).m_strFolderId = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_strFolderId;
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nPosInPageCount-nEpilogCount+i).m_strLocalPath = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_strLocalPath;
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nPosInPageCount-nEpilogCount+i).m_strFullPath = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_strFullPath;
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nPosInPageCount-nEpilogCount+i).setHaveImage(true);

					int nSelPage = getPageByListIndex(AlbumContents.arrBunHalFiles.size()-nPosInPageCount-nEpilogCount+i);
					int nSelPos = getPositionByListIndex(AlbumContents.arrBunHalFiles.size()-nPosInPageCount-nEpilogCount+i);

					albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setHaveImage(true);
					albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setLocalPath(AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_strLocalPath);
					albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).m_strFullPath = AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_strFullPath;
					albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).deleteTrimInfo();

					setRectToAllImageInPage(nSelPage);

					nSelPage = getPageByListIndex(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i));
					nSelPos = getPositionByListIndex(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i));

					albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setHaveImage(false);
					albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).setLocalPath("");
					albumPageItemList.get(nSelPage).getPageImageList().get(nSelPos).deleteTrimInfo();

					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_lLocalThumbId = 0;
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_strFolderId = "";
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_strLocalPath = "";
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_strFullPath = "";
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).setHaveImage(false);
				}

				// Epilog slots then get a new m_nPos. At 9 and 126 pixels, the first adds 36 + 18
				// + 126 = 180 and each other adds 135.
				if(i == 0){
					nNewPosition += nMargin*2*2 + nMargin*2 + nTemplateOffset;
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_nPos = nNewPosition;
				}else{
					nNewPosition += nMargin + nTemplateOffset;
					AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-(nEpilogCount-i)).m_nPos = nNewPosition;
				}
			}



			AlbumContents.m_nAddPages_bunhal += 2;
			curBookInfo.setAddPage(AlbumContents.m_nAddPages_bunhal);
			global.m_strBunhalSelectPhotoBookInfo = null;
			global.setBunhalSelectBookInfo(curBookInfo);
		}

		// Removes fully empty page spreads in blocks of five once the book has more than its minimum pages
		public void removeEmptyPage() {
			GlobalStat global = (GlobalStat) getApplicationContext();
			SelectPhotoBookInfo curBookInfo = global.getBunhalSelectBookInfo();

			ArrayList<BunhalPhotobookTemplate> arrTemplate = global.getBunhalTemplatePageList();
			int nTemplateSize = arrTemplate.size()-(arrTemplate.size()%2);
			int nEpilogCount = global.getBunhalTemplateInfo("epil").getPagePosList().size();
			// Runs only when the last inner slot's page number is above the book's minimum page.
			if(AlbumContents.arrBunHalFiles.get(AlbumContents.arrBunHalFiles.size()-nEpilogCount-1).getPageNum() > curBookInfo.getMinPage()) {

				int nResultTemplateNum = 0;
				int nLastPageIndex_ = -1;
				int nLastPageIndex = -1;
				// Starting at -1 means the first right page reached cannot match a non-negative
				// template image count.
				int nImageCnt_ = -1;
				int nImageCnt = -1;
				int nEmptyImageCnt = 0;
				// Scans slots from the end. Left pages (even template) count their empty slots in
				// nImageCnt_ and right pages (odd template) in nImageCnt. When a new right page
				// starts, the pair just passed, whose right template is two past the current one
				// with wrapping, counts as empty when both counts equal its templates' image
				// counts.
				for(int i=AlbumContents.arrBunHalFiles.size()-1; i>=0; i--){
					BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(i);
					if(item.getPageType()==TYPE_IMG_PREVIEW){
						nResultTemplateNum = item.getTemplateNum();

						if( nResultTemplateNum%2 == 0){
							if(nLastPageIndex_ != item.getPageNum()){
								nLastPageIndex_ = item.getPageNum();
								nImageCnt_ = 0;
							}
							if(!item.haveImage()){
								nImageCnt_++;
							}
						}else{
							if(nLastPageIndex != item.getPageNum()){
								int nPrevTempNum = 0;
								nPrevTempNum = nResultTemplateNum + 2;

								if(nPrevTempNum >= nTemplateSize){
									nPrevTempNum = nResultTemplateNum+2-nTemplateSize;
								}

								int nPrevTempNum_ = 0;
								if(nPrevTempNum == 0){
									nPrevTempNum_ = nTemplateSize - 1;
								}else{
									nPrevTempNum_ = nPrevTempNum - 1;
								}
								if(nImageCnt == arrTemplate.get(nPrevTempNum).getImgCnt() && nImageCnt_ == arrTemplate.get(nPrevTempNum_).getImgCnt()){
									nEmptyImageCnt++;
								}
								nLastPageIndex = item.getPageNum();
								nImageCnt = 0;
							}
							if(!item.haveImage()){
								nImageCnt++;
							}
						}
					}
				}
				// Only whole blocks of five empty pairs are removed: 7 empty pairs remove 5, and
				// 12 remove 10.
				if(nEmptyImageCnt >= 5) {
					int nRemovePageCount = nEmptyImageCnt-nEmptyImageCnt%5;
					// The second pass starts from the same initial page and count values as the
					// first pass.
					nLastPageIndex_ = -1;
					nLastPageIndex = -1;
					nImageCnt_ = -1;
					nImageCnt = -1;
					for(int j=AlbumContents.arrBunHalFiles.size()-1; j>=0; j--) {
						BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(j);
						if(item.getPageType()==TYPE_IMG_PREVIEW){
							nResultTemplateNum = item.getTemplateNum();

							if( nResultTemplateNum%2 == 0){
								if(nLastPageIndex_ != item.getPageNum()){
									nLastPageIndex_ = item.getPageNum();
									nImageCnt_ = 0;
								}
								if(!item.haveImage()){
									nImageCnt_++;
								}
							}else{
								if(nLastPageIndex != item.getPageNum()){
									int nPrevTempNum = 0;
									nPrevTempNum = nResultTemplateNum + 2;

									if(nPrevTempNum >= nTemplateSize){
										nPrevTempNum = nResultTemplateNum+2-nTemplateSize;
									}

									int nPrevTempNum_ = 0;
									if(nPrevTempNum == 0){
										nPrevTempNum_ = nTemplateSize - 1;
									}else{
										nPrevTempNum_ = nPrevTempNum - 1;
									}
									if(nImageCnt == arrTemplate.get(nPrevTempNum).getImgCnt() && nImageCnt_ == arrTemplate.get(nPrevTempNum_).getImgCnt() && nRemovePageCount > 0){
										nRemovePageCount--;
										// Because the scan runs backwards, the empty pair's slots
										// sit just after j, so repeated removal at j+1 drops them
										// all. Two strip pages then go at the page of index j+1,
										// and the added-page count falls by 2.
										for(int i=0; i<nImageCnt+nImageCnt_; i++){
											AlbumContents.arrBunHalFiles.remove(j+1);
										}
										for(int i=0; i<2; i++){
											int nSelPage = getPageByListIndex(j+1);
											albumPageItemList.remove(nSelPage);
											if(!removePageNumList.contains(nSelPage))
												removePageNumList.add(nSelPage);
										}

										AlbumContents.m_nAddPages_bunhal -= 2;
										curBookInfo.setAddPage(AlbumContents.m_nAddPages_bunhal);
										global.m_strBunhalSelectPhotoBookInfo = null;
										global.setBunhalSelectBookInfo(curBookInfo);
									}

									nLastPageIndex = item.getPageNum();
									nImageCnt = 0;
								}
								if(!item.haveImage()){
									nImageCnt++;
								}
							}
						}
					}
				}
			}
			// Refreshes the whole strip even when nothing was removed.
			notifyDataSetChanged();
		}
	}
}
