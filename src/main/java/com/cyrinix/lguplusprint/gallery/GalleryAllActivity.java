/*
 * Hosts a tabbed photo picker that swaps folder, all-photos, month and day fragments into one
 * container and collects picks in the shared list GalleryGlobalData.stSelectedFiles. The fragments
 * call back through the overridden methods checkAddAvailable, addPhotoToListAnimation, addPhoto,
 * removeOneSelect and setAllCheckbox, which enforce the count limit, update the horizontal strip
 * of picked photos and keep the active fragment's checks in step. On create, the shared list is
 * cleared and refilled from PrintContents.lstPrintFiles, so the picker starts from the current
 * print list. In one-select mode a single pick is returned at once as result extras. Otherwise the
 * confirm button checks the count, and SavePhotoAsync writes the selection back into
 * PrintContents.lstPrintFiles before the screen closes.
 */
package com.cyrinix.lguplusprint.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseGalleryActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.gallery.utils.GalleryFolderData;
import com.cyrinix.lguplusprint.gallery.utils.GalleryGlobalData;
import com.cyrinix.lguplusprint.gallery.utils.GalleryListSelectAdapter;
import com.cyrinix.lguplusprint.gallery.utils.GallerySelectData;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.io.File;
import java.util.ArrayList;

public class GalleryAllActivity extends BaseGalleryActivity implements View.OnClickListener {
	HorizontalListView mListView;
	RelativeLayout mLayoutBack;
	LinearLayout mLayoutTabBanner;
	boolean mOneSelect = false; // 한 장 선택모드
	FrameLayout mFrameContainer;
	Fragment mCurrentView = null;
	GalleryListSelectAdapter mSelAdapter;
	/**
	 * Index in the selected strip that is highlighted; after an add it is set to the list size,
	 * which is the next empty slot.
	 */
	public int mSelPosition = 0;
	public boolean mIsCollage = false;
	/**
	 * Required or allowed number of photos; its meaning depends on mLimitType (exact count, upper
	 * bound or lower bound). It also sizes the frame rect array in setSelectData.
	 */
	public int mLimitCount;
	private int mLimitType;
	/**
	 * Upper bound used only with LIMIT_TYPE_ATLEAST; -1, the default when the extra is absent,
	 * means no upper bound.
	 */
	private int m_nMaxCount;
	CheckBox mSelectAll;
	TextView mTvSelectAll;
	long mDabaseId;

	// 연동에 필요한 변수들.
	int m_nFromWhere = -1;
	int m_nSizeId = -1;
	int m_nPidx = -1;
	public GlobalStat.SelectPhotoBookInfo curBookInfo = null;

	/**
	 * Closes this picker when the upload-finished broadcast arrives; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1 == null)
				return;
			if ("com.cyrinix.lguplusprint.photobook_upload_finished".equals(arg1.getAction())) {
				// 업로드가 끝나면 이 화면을 닫는다.
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery);

        SMLog.e("DEBUG","GalleryAllActivity");

		// Must run before setSelectData, because the adapter is built with CELL_SIZE.
		getDisplaySize();

		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.txtBtnRight).setOnClickListener(this);
		mListView = (HorizontalListView) findViewById(R.id.listSelectImages);
		mLayoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
		mFrameContainer = (FrameLayout) findViewById(R.id.frameContainer);
		mLayoutTabBanner = (LinearLayout) findViewById(R.id.layoutTabBanner);

		mSelectAll = (CheckBox) findViewById(R.id.chkAll);
		mTvSelectAll = (TextView) findViewById(R.id.tvAll);

		mOneSelect = getIntent().getBooleanExtra("key_one_select", false);
		mIsCollage = getIntent().getBooleanExtra("key_is_collage", false);
		mLimitType = getIntent().getIntExtra("limit_type", GlobalConst.LIMIT_TYPE_NO);
		mLimitCount = getIntent().getIntExtra("key_count", 0);
		mSelPosition = getIntent().getIntExtra("key_selposition", 0);
		m_nMaxCount = getIntent().getIntExtra("key_max_count", -1);
		mDabaseId = getIntent().getLongExtra("key_databse_id", -1);

		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);

		// The selection list is static and shared, so it is emptied here; otherwise picks from an
		// earlier opening of the picker would leak in before loadData refills it from the print
		// list.
		GalleryGlobalData.stSelectedFiles.clear();
		// mSelAdapter is created only on the multi-select path. In one-select mode it stays null,
		// and loadData, refreshList and removeOneSelect skip the adapter calls for that reason.
		if (mOneSelect) {
			findViewById(R.id.layoutBottomBanner).setVisibility(View.GONE);
			loadData();
		} else
			setSelectData();

		setTabButtons();
		// The folder tab is always the first screen shown; this has to come after the strip setup
		// so removeOneSelect and similar callbacks find both the adapter and a current fragment.
		showFolders();
		mSelectAll.setOnClickListener(this);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.cyrinix.lguplusprint.photobook_upload_finished");
		registerReceiver(myReceiver, mFilter);

	}

	private void setTabButtons() {
		this.findViewById(R.id.tabFolder).setOnClickListener(this);
		this.findViewById(R.id.tabAll).setOnClickListener(this);
		this.findViewById(R.id.tabMonth).setOnClickListener(this);
		this.findViewById(R.id.tabDay).setOnClickListener(this);
	}

	/**
	 * Marks exactly one tab as selected by index into the array below. For example n=2 selects
	 * tabMonth and clears the other three; a value outside 0..3 clears all four.
	 */
	private void setTab(int n) {
		int[] nTabid = new int[]{R.id.tabFolder, R.id.tabAll, R.id.tabMonth, R.id.tabDay};
		for(int i=0; i<nTabid.length; i++) {
			if(i==n) {
				findViewById(nTabid[i]).setSelected(true);
			} else {
				findViewById(nTabid[i]).setSelected(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// mScreenNo 1 (images of one folder) goes back to the folder list and 21 (images of one
		// month) goes back to the month list; every other screen closes the activity, in both
		// selection modes.
		if (mScreenNo == 1)
			showFolders();
		else if (mScreenNo == 21)
			showMonths();
		else {
			if (mOneSelect) {
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * Each show method follows the same sequence: drop the old fragment reference, highlight the
	 * tab, hand the fragment the three linkage values, replace the container and set mScreenNo.
	 * executePendingTransactions makes the replace take effect now, so mCurrentView is already
	 * attached when callbacks such as removeOneSelect cast and call into it.
	 */
	public void showAllImages() {
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
        setTab(1);
		GalleryAllFrament newView = new GalleryAllFrament();
		newView.m_nFromWhere = m_nFromWhere;
		newView.m_nSizeId = m_nSizeId;
		newView.m_nPidx = m_nPidx;
		newView.curBookInfo = null;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, newView).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = newView;
		mScreenNo = 10;

		// Select-all is offered only on screens that list individual photos (all photos and one
		// folder); the folder, month and day lists hide it.
		mSelectAll.setVisibility(View.VISIBLE);
		mTvSelectAll.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	/*
	 * GalleryFolderFrament
	 */
	public void showFolders() {
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(0);
		GalleryFolderFrament newView = new GalleryFolderFrament();
		newView.m_nFromWhere = m_nFromWhere;
		newView.m_nSizeId = m_nSizeId;
		newView.m_nPidx = m_nPidx;
		newView.curBookInfo = null;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, newView).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = newView;
		mScreenNo = 0;

		mSelectAll.setVisibility(View.INVISIBLE);
		mTvSelectAll.setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	/**
	 * Screen code read by onBackPressed: 0 folders, 1 images of one folder, 10 all photos, 20
	 * months, 21 images of one month, 30 days.
	 */
	int mScreenNo = 0;

	/**
	 * Stores the chosen folder id and name before swapping fragments; the name is also used for
	 * the header label built at the end.
	 */
	public void showImagesOfFolder(String folderid, String foldername) {
		mSelFolder = folderid;
		mSelFolderName = foldername;

		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(0);
		GalleryFolderImageFrament newView = new GalleryFolderImageFrament();
		newView.m_nFromWhere = m_nFromWhere;
		newView.m_nSizeId = m_nSizeId;
		newView.m_nPidx = m_nPidx;
		newView.curBookInfo = null;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, newView).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = newView;
		mScreenNo = 1;

		mSelectAll.setVisibility(View.VISIBLE);
		mTvSelectAll.setVisibility(View.VISIBLE);

		String strStyleFont = getResources().getString(R.string.select_folder);
		String Text = String.format(strStyleFont, mSelFolderName);
		// Names longer than six characters are cut and given an ellipsis. For example "Summer
		// Vacation" becomes "Summer...", which is then placed into the select_folder format string
		// and rendered as HTML.
		if (mSelFolderName.length() > 6) {
			Text = String.format(strStyleFont, mSelFolderName.substring(0, 6) + "...");
		}

		((TextView) findViewById(R.id.txtFolderName)).setText(Html.fromHtml(Text));
	}

	public void showDays() {
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(3);
		GalleryDaysFrament newView = new GalleryDaysFrament();
		newView.m_nFromWhere = m_nFromWhere;
		newView.m_nSizeId = m_nSizeId;
		newView.m_nPidx = m_nPidx;
		newView.curBookInfo = null;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, newView).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = newView;
		mScreenNo = 30;

		mSelectAll.setVisibility(View.INVISIBLE);
		mTvSelectAll.setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	/**
	 * Stores the chosen year, month and day, then shows that month's images with the month tab
	 * highlighted; back from here returns to the month list.
	 */
	public void showImagesOfMonth(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;

		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(2);
		GalleryMonthImageFrament newView = new GalleryMonthImageFrament();
		newView.m_nFromWhere = m_nFromWhere;
		newView.m_nSizeId = m_nSizeId;
		newView.m_nPidx = m_nPidx;
		newView.curBookInfo = null;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, newView).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = newView;
		mScreenNo = 21;

		mSelectAll.setVisibility(View.INVISIBLE);
		mTvSelectAll.setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	public void showMonths() { // month fragment
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(2);
		GalleryMonthsFrament newView = new GalleryMonthsFrament();
		newView.m_nFromWhere = m_nFromWhere;
		newView.m_nSizeId = m_nSizeId;
		newView.m_nPidx = m_nPidx;
		newView.curBookInfo = null;
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, newView).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = newView;
		mScreenNo = 20;

		mSelectAll.setVisibility(View.INVISIBLE);
		mTvSelectAll.setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;
	/**
	 * Converts density-independent sizes to pixels. CELL_SIZE fits four cells and three margins
	 * across the screen: at width 1080 px and density 3, MARGIN_SIZE is 9 and CELL_SIZE is (1080 -
	 * 27) / 4 = 263 after integer division.
	 */
	private void getDisplaySize() {
		SCREEN_WIDTH = CommonUtils.getDisplaySize(this).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * 3) / 4;

		SELECT_CELL_IMAGE_MARGINSIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		SELECT_CELL_IMAGE_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 81, getResources().getDisplayMetrics());
	}

	/**
	 * Defaults only; getDisplaySize overwrites both with the pixel values of 4 dp and 81 dp.
	 */
	int SELECT_CELL_IMAGE_MARGINSIZE = 11;
	int SELECT_CELL_IMAGE_SIZE = 11;

	/**
	 * Builds the strip of selected photos for multi-select mode. The adapter gets one empty RectF
	 * per required photo (none when mLimitCount is 0) and shares the static selection list, so it
	 * must be notified after every change to that list.
	 */
	private void setSelectData() {
		RectF[] mRc = new RectF[mLimitCount];
		for (int i = 0; i < mLimitCount; i++) {
			mRc[i] = new RectF(0, 0, 0, 0);
		}
		mSelAdapter = new GalleryListSelectAdapter(this, GalleryGlobalData.stSelectedFiles, CELL_SIZE,
				R.drawable.img_frame, mRc);
		mSelAdapter.m_nFromWhere = m_nFromWhere;
		mSelAdapter.m_nSizeId = m_nSizeId;
		mSelAdapter.m_nPidx = m_nPidx;
		mSelAdapter.curBookInfo = null;
		mListView.setAdapter(mSelAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a strip item highlights it and redraws the strip; mSelPosition follows
				// the tap.
				setSelectItem(position);
				mSelPosition = position;
				mSelAdapter.notifyDataSetChanged();
			}
		});
		loadData();
	}

	/**
	 * Scrolls the strip only when the item's left edge is outside the visible window, using a 104
	 * dp cell width. At density 3 a cell is 312 px; item 5 starts at 1560, beyond 0..1080 when the
	 * strip is unscrolled, so the strip scrolls to 1560.
	 */
	private void moveToSelectItem(int i) {
		float CELL_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
		float curStartPos = mListView.mCurrentX;
		float curEndPos = curStartPos + SCREEN_WIDTH;
		float curShowCellPos = CELL_SIZE * (i);
		if (curShowCellPos < curStartPos || curShowCellPos > curEndPos) {
			mListView.scrollTo((int) curShowCellPos);
		}
	}

	/**
	 * Clears every isSelected flag, then sets the one at position if it exists. A position equal
	 * to the list size marks nothing but still scrolls toward that slot.
	 */
	public void setSelectItem(int position) {
		for (int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++) {
			GalleryGlobalData.stSelectedFiles.get(i).isSelected = false;
		}
		if (GalleryGlobalData.stSelectedFiles.size() > position)
			GalleryGlobalData.stSelectedFiles.get(position).isSelected = true;
		moveToSelectItem(position);
	}

	@Override
	public void addPhotoToListAnimation(Rect rc, Bitmap bm, long thumbid, String path, String parentid) {
		// One-select mode returns the pick at once as result extras and closes, without adding it
		// to the selection list.
		if (mOneSelect) {
			Intent intent = new Intent();
			intent.putExtra("key_thumbid", thumbid);
			intent.putExtra("key_folderid", parentid);
			intent.putExtra("key_dst_path", path);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// The flying thumbnail is laid out inside mLayoutBack at the same on-screen spot as
			// the tapped cell, by subtracting the parent's global origin from the cell rect.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rc.width(), rc.height());

			/**
			 * 애니메이션 시작
			 */
			Rect rcSrcParent = new Rect();
			mLayoutBack.getGlobalVisibleRect(rcSrcParent);
			float dlt_v = rcSrcParent.height();

			lp.leftMargin = rc.left - rcSrcParent.left;
			lp.topMargin = rc.top - rcSrcParent.top;
			ImageView imgSrc = new ImageView(this);
			imgSrc.setLayoutParams(lp);

			String strImgPath = "file://" + path;
			MyImageLoader.loadImageWithPicasso(this, imgSrc, strImgPath, R.drawable.no_image, R.drawable.no_image, true, CELL_SIZE, CELL_SIZE);
			imgSrc.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mLayoutBack.addView(imgSrc);

			// 목록 영역은 넘겨받은 Rect에 다시 받아 쓴다.
			Rect rcDstParent = rc;
			mListView.getGlobalVisibleRect(rcDstParent);
			float CELL_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 94, getResources().getDisplayMetrics());
			float IMAGE_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			float NONE_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());

			// Target x is the next empty slot of the strip: the selection size is read before the
			// new item is added below, minus the strip's scroll offset. At density 3 with two
			// items already picked, an unscrolled strip and a parent at x 0, dx is 2 * 282 + 2 =
			// 566 px.
			final float dx = GalleryGlobalData.stSelectedFiles.size() * CELL_SIZE - rcSrcParent.left - mListView.mCurrentX
					+ 2;

			final float dy = rcDstParent.top + NONE_SIZE - rcSrcParent.top;
			// Scales the thumbnail to the 90 dp image size relative to the strip height.
			final float fZoomRate = IMAGE_SIZE / (float) rcDstParent.height();
			// Duration grows with vertical travel, at 500 ms for a full parent height: moving 900
			// px in an 1800 px parent gives 250 ms.
			final long animation_duration = (long) (Math.abs((dy - lp.topMargin) / dlt_v) * 500);

			final ImageView dragView = imgSrc;
			// The translation is passed relative to the view's starting margins, so the view ends
			// at (dx, dy) within the parent.
			final ViewScaleTranslateAnimation va = new ViewScaleTranslateAnimation(dragView, fZoomRate, fZoomRate,
					dx - lp.leftMargin, dy - lp.topMargin);
			va.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// By the time this runs, the new item has already been added below, so the
					// size already counts it. mSelPosition therefore points at the following empty
					// slot, and the strip and count label are refreshed.
					mLayoutBack.removeView(dragView);
					/** 끝남. */
					mSelPosition = GalleryGlobalData.stSelectedFiles.size();
					setSelectItem(mSelPosition);
					mSelAdapter.notifyDataSetChanged();
					mListView.setSelection(GalleryGlobalData.stSelectedFiles.size());

					setTextState();
				}
			});
			va.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
					android.R.anim.decelerate_interpolator));
			va.setDuration(animation_duration);
			dragView.startAnimation(va);
			/**
			 * 애니메이션 끝
			 */

			GallerySelectData st = new GallerySelectData();
			st.thumbid = thumbid;
			st.filepath = path;
			st.folderid = parentid;
			GalleryGlobalData.stSelectedFiles.add(st);
		}
	}

	@Override
	public void addPhoto(long mSelid, String path, String folderid) {
		if (mOneSelect) {
			Intent intent = new Intent();
			intent.putExtra("key_thumbid", mSelid);
			intent.putExtra("key_folderid", folderid);
			intent.putExtra("key_dst_path", path);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			GallerySelectData st = new GallerySelectData();
			st.thumbid = mSelid;
			st.filepath = path;
			st.folderid = folderid;
			GalleryGlobalData.stSelectedFiles.add(st);
		}
	}

	@Override
	public void refreshList() {
		// Points the highlight at the next empty slot; the adapter is guarded because it is null
		// in one-select mode.
		mSelPosition = GalleryGlobalData.stSelectedFiles.size();

		setSelectItem(mSelPosition);
		if (mSelAdapter != null) mSelAdapter.notifyDataSetChanged();
		mListView.setSelection(GalleryGlobalData.stSelectedFiles.size());

		setTextState();
	}

	@Override
	public void removeOneSelect(long mSelid, String mSelpath) {
		for (int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++) {
			GallerySelectData st = GalleryGlobalData.stSelectedFiles.get(i);
			// Positive ids match by id, others by id and folder (every caller passes the folder id
			// second). The loop stops at the first match because the list was just modified.
			if (mSelid == st.thumbid && (mSelid > 0 || TextUtils.equals(mSelpath, st.folderid))) {
				st.thumbid = -1;
				st.filepath = "";
                GalleryGlobalData.stSelectedFiles.remove(st);
				break;
			}
		}
		if (mSelAdapter != null) mSelAdapter.notifyDataSetChanged();
		// The matching fragment must clear its own check. The folder list gets the second argument
		// (a folder id) and the image lists get the photo id. The month and day lists are not
		// notified.
		if (this.mCurrentView != null) {
			if (mCurrentView instanceof GalleryFolderFrament) {
				((GalleryFolderFrament) mCurrentView).removeSelectedOneFile(mSelpath);
			} else if (mCurrentView instanceof GalleryFolderImageFrament) {
				((GalleryFolderImageFrament) mCurrentView).deselectOne(mSelid);
			} else if (mCurrentView instanceof GalleryAllFrament) {
				((GalleryAllFrament) mCurrentView).deselectOne(mSelid);
			} else if (mCurrentView instanceof GalleryMonthImageFrament) {
				((GalleryMonthImageFrament) mCurrentView).deselectOne(mSelid);
			}
		}
		// Any removal means the current view can no longer be fully selected, so select-all is
		// unchecked.
		mSelectAll.setChecked(false);
		setTextState();
	}

	@Override
	public int getPosForItem(long mSelid, String filepath) {
		for (int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++) {
			GallerySelectData st = GalleryGlobalData.stSelectedFiles.get(i);
			// id가 있으면 id로, 없으면 경로로 비교한다.
			if (mSelid > 0 ? mSelid == st.thumbid : filepath.equals(st.filepath))
				return i + 1;
		}
		return -1;
	}

	public void setTextState() {
		// Chooses the label format by limit type. The format arguments are the selected count,
		// then the limit, then the maximum: with ATLEAST, limit 10, max 20 and 4 picked,
		// select_comment_atleast_less receives (4, 10, 20).
		String ds = "";
		switch (mLimitType) {
			case GlobalConst.LIMIT_TYPE_ATLEAST: {
				if (m_nMaxCount != -1)
					ds = String.format(getResources().getString(R.string.select_comment_atleast_less),
							GalleryGlobalData.stSelectedFiles.size(), mLimitCount, m_nMaxCount);
				else
					ds = String.format(getResources().getString(R.string.select_comment_atleast),
							GalleryGlobalData.stSelectedFiles.size(), mLimitCount);
			}
			break;
			case GlobalConst.LIMIT_TYPE_LESS:
				ds = String.format(getResources().getString(R.string.select_comment_less),
						GalleryGlobalData.stSelectedFiles.size(), mLimitCount);
				break;
			case GlobalConst.LIMIT_TYPE_EQUAL:
				ds = String.format(getResources().getString(R.string.select_comment_equal),
						GalleryGlobalData.stSelectedFiles.size(), mLimitCount);
				break;
			default:
				ds = String.format(getResources().getString(R.string.select_comment_no),
						GalleryGlobalData.stSelectedFiles.size());
				break;
		}
		((TextView) findViewById(R.id.txtGallerySelect)).setText(Html.fromHtml(ds));
	}

	/**
	 * Copies every existing print file into the selection, keeping its index in pos, so the picker
	 * opens with the current print list already picked. Three print files give three picks, and
	 * the strip scrolls to index 2.
	 */
	private void loadData() {
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			PrintContents.PrintFile file = PrintContents.lstPrintFiles.get(i);
			GallerySelectData st = new GallerySelectData();
			st.filepath = file.m_strFullPath;
			st.thumbid = file.m_lThumbnailId;
			st.folderid = file.folderid;
			st.pos = i;
			GalleryGlobalData.stSelectedFiles.add(st);
		}
		// The strip and label exist only in multi-select mode; mSelAdapter is null otherwise.
		if (mOneSelect == false) {
			if (GalleryGlobalData.stSelectedFiles.size() > 0) {
				moveToSelectItem(GalleryGlobalData.stSelectedFiles.size() - 1);
			}
			mSelAdapter.notifyDataSetChanged();
			setTextState();
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();

		Log.e("Gallery", "onDestroy");
	}

	/**
	 * 추가가능:1, 이미선택:2, 추가불가:0
	 */
	@Override
	public int checkAddAvailable(long ids) {
		// Returns 2 for a photo already picked in multi-select mode, and 0 for the same in
		// one-select mode. At the limit, multi-select shows a toast and returns 0, while
		// one-select still returns 1 because a single pick replaces nothing and closes at once.
		// For example, LESS with limit 10 and 10 picked gives 0.
		if (GalleryGlobalData.isSelectedFile(ids)) {
			// 이미 선택되었습니다.
			if (mOneSelect) {
				return 0;
			} else {
				return 2;
			}
		} else if (((mLimitType == GlobalConst.LIMIT_TYPE_EQUAL) && (GalleryGlobalData.stSelectedFiles.size() >= mLimitCount))
				|| ((mLimitType == GlobalConst.LIMIT_TYPE_LESS) && (GalleryGlobalData.stSelectedFiles.size() >= mLimitCount))
				|| ((mLimitType==GlobalConst.LIMIT_TYPE_ATLEAST) && (m_nMaxCount != -1) && (GalleryGlobalData.stSelectedFiles.size() >= m_nMaxCount)) // 자유 선택이지만 최대 개수가 지정된 경우
				) {
			if (mOneSelect) {
				return 1;
			} else {
				Toast.makeText(this, getString(R.string.finish_selection), Toast.LENGTH_SHORT).show();
				return 0;
			}
		} else {
			return 1;
		}
	}

    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgBtnBack) {
			onBackPressed();
		} else if (v.getId() == R.id.txtBtnRight) {
			// Checks the count against the limit type before accepting: EQUAL needs exactly
			// mLimitCount, LESS at most and ATLEAST at least. For example EQUAL with 3 of 5 picked
			// shows a toast and stays open.
			if (mLimitType == GlobalConst.LIMIT_TYPE_EQUAL && GalleryGlobalData.stSelectedFiles.size() < mLimitCount) {
				Toast.makeText(this, "사진을 " + String.valueOf(mLimitCount) + "장 선택해주세요", Toast.LENGTH_LONG).show();
			} else if (mLimitType == GlobalConst.LIMIT_TYPE_LESS && GalleryGlobalData.stSelectedFiles.size() > mLimitCount) {
				Toast.makeText(this, "사진을 " + String.valueOf(mLimitCount) + "장 선택해주세요", Toast.LENGTH_LONG).show();
			} else if (mLimitType == GlobalConst.LIMIT_TYPE_ATLEAST && GalleryGlobalData.stSelectedFiles.size() < mLimitCount) {
				Toast.makeText(this, "사진을 최소 " + String.valueOf(mLimitCount) + "장 선택해주세요", Toast.LENGTH_LONG).show();
			} else {
				// Even when the limit check passes, for example with no limit type, an empty
				// selection is refused.
				if (GalleryGlobalData.stSelectedFiles.size() == 0) {
					Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
					return;
				}
				// In one-select mode picks already closed the screen through addPhoto, so reaching
				// here returns RESULT_CANCELED with no extras.
				if (mOneSelect) {
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				} else {
					new SavePhotoAsync().execute();
				}
			}
		} else if (v.getId() == R.id.tabFolder) {
			showFolders();
		} else if (v.getId() == R.id.tabAll) {
			showAllImages();
		} else if (v.getId() == R.id.tabMonth) {
			showMonths();
		} else if (v.getId() == R.id.tabDay) {
			showDays();
		} else if (v.getId() == R.id.imgThumb) {
			// 폴더 선택시에
			GalleryFolderData folder = (GalleryFolderData) v.getTag();
			// Empty folders are not opened.
			if (folder.count > 0)
				showImagesOfFolder(folder.folderid, folder.name);
		} else if (v.getId() == R.id.chkAll) {
			if (mSelectAll.isChecked()) {
				// 폴더에 있는 모든 사진을 선택해주세요.
				if (mCurrentView != null) {
					if (mCurrentView instanceof GalleryFolderImageFrament) {
						// When the fragment reports that not everything could be selected, the box
						// stays checked only if the limit has just been reached; otherwise it is
						// unchecked. EQUAL and LESS test for exactly the limit here, and ATLEAST
						// tests for at least the maximum.
						if (((GalleryFolderImageFrament) mCurrentView).selectAll() == false) {
							if (((mLimitType == GlobalConst.LIMIT_TYPE_EQUAL) && (GalleryGlobalData.stSelectedFiles.size() == mLimitCount))
									|| ((mLimitType == GlobalConst.LIMIT_TYPE_LESS) && (GalleryGlobalData.stSelectedFiles.size() == mLimitCount))
									|| ((mLimitType==GlobalConst.LIMIT_TYPE_ATLEAST) && (m_nMaxCount != -1) && (GalleryGlobalData.stSelectedFiles.size() >= m_nMaxCount))
									) {
							} else {
								mSelectAll.setChecked(false);
							}
						}
					} else if (mCurrentView instanceof GalleryAllFrament) {
						if (((GalleryAllFrament) mCurrentView).selectAll() == false) {
							if (((mLimitType == GlobalConst.LIMIT_TYPE_EQUAL) && (GalleryGlobalData.stSelectedFiles.size() == mLimitCount))
									|| ((mLimitType == GlobalConst.LIMIT_TYPE_LESS) && (GalleryGlobalData.stSelectedFiles.size() == mLimitCount))
									|| ((mLimitType==GlobalConst.LIMIT_TYPE_ATLEAST) && (m_nMaxCount != -1) && (GalleryGlobalData.stSelectedFiles.size() >= m_nMaxCount))
									) {
							} else {
								mSelectAll.setChecked(false);
							}
						}
					}
				}
			} else {
				// Unchecking select-all removes every pick shown by the current fragment; other
				// screens ignore it.
				if (mCurrentView != null) {
					if (mCurrentView instanceof GalleryFolderImageFrament) {
						((GalleryFolderImageFrament) mCurrentView).removeAll();
					} else if (mCurrentView instanceof GalleryAllFrament) {
						((GalleryAllFrament) mCurrentView).removeAll();
					}
				}
			}
		}
	}

	/**
	 * 투명하지 않은 픽셀을 지정한 색으로 칠한 새 비트맵을 돌려준다.
	 */
	public Bitmap setColorOnBmp(Bitmap bitmap, int color) {
		if (bitmap == null)
			return null;
		// Every pixel whose packed ARGB value is nonzero becomes color, so only fully zero pixels
		// stay transparent. The input bitmap is recycled, and callers must use only the returned
		// copy.
		int ww = bitmap.getWidth();
		int wh = bitmap.getHeight();
		int[] mpix = new int[ww * wh];
		bitmap.getPixels(mpix, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < wh * ww; i++) {
			if (mpix[i] != 0)
				mpix[i] = color;
		}
		Bitmap pixbm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		pixbm.setPixels(mpix, 0, pixbm.getWidth(), 0, 0, pixbm.getWidth(), pixbm.getHeight());
		bitmap.recycle();
		return pixbm;
	}

	@Override
	public void setAllCheckbox(boolean flag) {
		// Fragments report whether all their photos are picked. Once the selection reaches the
		// limit, the box is shown checked whatever flag says, matching the condition used for
		// select-all in onClick.
		if (((mLimitType == GlobalConst.LIMIT_TYPE_EQUAL) && (GalleryGlobalData.stSelectedFiles.size() >= mLimitCount))
				|| ((mLimitType == GlobalConst.LIMIT_TYPE_LESS) && (GalleryGlobalData.stSelectedFiles.size() >= mLimitCount))
				|| ((mLimitType==GlobalConst.LIMIT_TYPE_ATLEAST) && (m_nMaxCount != -1) && (GalleryGlobalData.stSelectedFiles.size() >= m_nMaxCount))
				) {
			mSelectAll.setChecked(true);
		} else {
			mSelectAll.setChecked(flag);
		}
	}

	/**
	 * Writes the confirmed selection back into PrintContents.lstPrintFiles off the main thread,
	 * then reports RESULT_OK and closes.
	 */
	class SavePhotoAsync extends AsyncTask<Void, Void, Void> {
		private final ArrayList<GallerySelectData> mFiles = new ArrayList<GallerySelectData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the confirm button and shows progress; neither is restored because the screen
			// finishes when the task is done.
			findViewById(R.id.txtBtnRight).setVisibility(View.GONE);
			findViewById(R.id.progressWait).setVisibility(View.VISIBLE);
			// Snapshots id, path and folder on the main thread so the background loop works on a
			// fixed copy and not on the shared list.
			for (GallerySelectData s : GalleryGlobalData.stSelectedFiles) {
				GallerySelectData c = new GallerySelectData();
				c.thumbid = s.thumbid;
				c.filepath = s.filepath;
				c.folderid = s.folderid;
				mFiles.add(c);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Existing PrintFile entries are overwritten by index and the remainder appended.
			// Entries beyond the selection count are removed.
			for (int i = 0; i < mFiles.size(); i++) {
				GallerySelectData st = mFiles.get(i);
				// Example: with five print files and three picks, entries 0 to 2 are overwritten
				// and the loop below trims the list to three. With seven picks, all five are
				// overwritten and two are appended.
				if (PrintContents.lstPrintFiles.size() > i) {
					PrintContents.PrintFile file = PrintContents.lstPrintFiles.get(i);
					file.m_lThumbnailId = st.thumbid;
					file.folderid = st.folderid;
					// File.length gives 0 for a path that does not exist, so the stored size is 0
					// in that case.
					file.m_lSize = new File(st.filepath).length();
                    String szSizeInfo = Utils.formatSize(file.m_lSize);
                    file.m_strFomartedSize = szSizeInfo;

					file.setImagePathInfo(st.filepath);
				} else {
					PrintContents.PrintFile file = new PrintContents.PrintFile();
					file.m_lThumbnailId = st.thumbid;
					file.folderid = st.folderid;
					file.m_lSize = new File(st.filepath).length();
                    String szSizeInfo = Utils.formatSize(file.m_lSize);
                    file.m_strFomartedSize = szSizeInfo;

					file.setImagePathInfo(st.filepath);
					PrintContents.lstPrintFiles.add(file);
				}
			}
			while (PrintContents.lstPrintFiles.size() > mFiles.size()) {
				PrintContents.lstPrintFiles.remove(PrintContents.lstPrintFiles.size() - 1);
			}

			// Results are set only after the list is rebuilt, so the caller sees the final print
			// list.
			setResult(RESULT_OK);
			finish();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
