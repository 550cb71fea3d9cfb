package com.cyrinix.lguplusprint.album;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity to edit photobook in Designer mode or Simple mode.
 *
 */
public class AlbumSimpleEditActivity extends BaseActivity implements View.OnClickListener {

	// Variables start with prefix "m_n" is size of different views to draw frame of photobook and frame of images 
	private int m_nMainItemSpacing;
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nSubItemSpacing;
	private int m_nSubItemWidth;
	private int m_nSubItemHeight;
	private int m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingBottom_main_cover;
	private int m_nMainCoverWidth, m_nMainCoverHeight; // main cover item width, height
	private int m_nPaddingLeftRight_sub, m_nPaddingTop_sub, m_nPaddingBottom_sub;
	private int m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover, m_nPaddingBottom_sub_cover;
	private int m_nSubCoverWidth, m_nSubCoverHeight; // sub cover item width, height
	private int m_nTextHeight_sub;

	private FancyCoverFlow fancyCoverFlowMain;
	private GridView lstFrames;

	private int selectedMainPos = 0;
	private int selectedSubPos = 0;

	private View vTouched;
	private View vTouchedMove;
	private boolean m_bMove = false;
	private boolean m_bSelectedSubList = false;
	private boolean m_bFirst = true;

	/** display options image loader uses to display image in curview. */
	private DisplayImageOptions options;

	int m_nSizeId,m_nPidx;

	private GlobalStat globalStat;
	/** Book information: this info only be in book, to show photobook in main rect of screen. */
	private GlobalStat.SelectPhotoBookInfo curBookInfo;
	/** Pages of the photobook. */
	private ArrayList<AlbumPageItem> arrayBook;

	/** position of image frame that be touched. */
	private int m_nTouchedPagePos;
	/** position of image that be touched. */
	private int m_nTouchedImgPos;
	/** position of frame that be moved to. */
	private int m_nTouchedMovePagePos;
	/** position of image that be moved to. */
	private int m_nTouchedMoveImgPos;

	private RelativeLayout rePageFrame;
	// button Add Page, Delete Page in header
	private TextView tvAddPage, tvDelPage;

	private int m_nFromWhere;
	int m_nFromType;
	private long mDatabaseId;

	private int SCREEN_WIDTH;
	private int m_nPaddingSelect_sub;

	private void procView() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		setSize();

		// A database id other than -1 takes priority over m_nFromType when loading. The save or
		// adapter step after it still depends on m_nFromType alone.
		if (mDatabaseId != -1) {
			loadAlbumFromDatabase();
			isCheckImage();
		} else if (m_nFromType == 1) {
			combinArray();
			isCheckImage();
			setRectToAllImage();
		} else if (m_nFromType == 2) {
			loadAlbum();

			// Only a non-zero start page clears m_bFirst. Starting at page 0, the first selection
			// callback counts as the initial one and starts no timer.
			selectedMainPos = getIntent().getIntExtra("key_sel_index", 0);

			if (selectedMainPos != 0) {
				m_bFirst = false;
			}

		}

		// An empty or missing book closes the screen before any view is bound to it.
		if (arrayBook == null || arrayBook.size() <= 0) {
			Toast.makeText(this, "잘못된 포토북 정보입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		InitView();
		initPopUpView();

		if (m_nFromType == 1) {
			// From Honeycomb, execute() runs tasks one at a time, so the thread pool is asked for
			// explicitly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new TaskSavePageToFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new TaskSavePageToFile().execute();
			}
		} else if (m_nFromType == 2) {
			// Pages are saved to file again only when a saved page image is missing. Otherwise the
			// adapter is set straight away.
			if (isCheckDeletedPage() == true) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new TaskSavePageToFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new TaskSavePageToFile().execute();
				}

			} else {
				setAdapter(true);
			}
		}
	}

	private void goBack() {
		finish();
	}

	private void setSize() {
		// Takes 160dp off the screen width, the same 160dp the sub list items are sized from
		// below. Example: a 1280px screen at density 2 gives 1280 - 320 = 960px.
		SCREEN_WIDTH = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 160);
		//Calculate size of frame in main list. This is a fancyCoverFlow
		m_nMainItemSpacing = SCREEN_WIDTH / 10;
		// With 960px: 480 - 20 = 460, then the padding is (int)(460 / 458.0 * 21) = 21, so the
		// main item is 439px wide. The height keeps the book's width/height ratio, so curBookInfo
		// must be set and have a non-zero width before this runs.
		m_nMainItemWidth = SCREEN_WIDTH / 2 - SCREEN_WIDTH / 48;
		m_nPaddingLeftRight_main = (int) (m_nMainItemWidth / 458.0f * 21);
		m_nMainItemWidth -= m_nPaddingLeftRight_main;
		m_nMainItemHeight = (int) ((float) m_nMainItemWidth / curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_main = (int) (m_nMainItemHeight / 623.0f * 16);
		m_nPaddingBottom_main = (int) (m_nMainItemHeight / 623.0f * 16);
		// SCREEN_WIDTH / 2 is integer division before the float scale. With 960px: (int)(480 /
		// 685.0 * 22) = 15, so the cover is 480 - 30 = 450px wide.
		m_nMainCoverWidth = SCREEN_WIDTH / 2 - (m_nPaddingLeftRight_main_cover = (int) (SCREEN_WIDTH / 2 / 685.0f * 22)) * 2;
		m_nMainCoverHeight = (int) ((float) m_nMainCoverWidth / curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_main_cover = (int) (m_nMainCoverHeight / 623.0f * 16);
		m_nPaddingBottom_main_cover = (int) (m_nMainCoverHeight / 623.0f * 16);

		//Calculate size of frame in sub list
		m_nSubItemSpacing = 0;
		m_nPaddingSelect_sub = Utils.convertDipToPixels(this, 1);
		// Each sub item gets half of 160dp. At density 2: 160px, padding (int)(160 / 458.0 * 21) =
		// 7, less the 2px select border, gives 151px.
		m_nSubItemWidth = Utils.convertDipToPixels(this, 160) / 2 - m_nSubItemSpacing - (m_nPaddingLeftRight_sub = (int) ((Utils.convertDipToPixels(this, 160) / 2 - m_nSubItemSpacing) / 458.0f * 21)) - m_nPaddingSelect_sub;
		m_nSubItemHeight = (int) ((float) m_nSubItemWidth / curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_sub = (int) ((m_nSubItemHeight - m_nPaddingSelect_sub * 2) / 623.0f * 16);
		m_nPaddingBottom_sub = (int) ((m_nSubItemHeight - m_nPaddingSelect_sub * 2) / 623.0f * 16);
		// At density 2: padding (int)(160 / 685.0 * 22) = 5, so the cover is 160 - 10 - 4 = 146px.
		// The select border is taken off both sides.
		m_nSubCoverWidth = Utils.convertDipToPixels(this, 160) / 2 - (m_nPaddingLeftRight_sub_cover = (int) (Utils.convertDipToPixels(this, 160) / 2 / 685.0f * 22)) * 2 - m_nPaddingSelect_sub * 2;
		m_nSubCoverHeight = (int) ((float) m_nSubCoverWidth / curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_sub_cover = (int) ((m_nSubCoverHeight - m_nPaddingSelect_sub * 2) / 623.0f * 16);
		m_nPaddingBottom_sub_cover = (int) ((m_nSubCoverHeight - m_nPaddingSelect_sub * 2) / 623.0f * 16);
		m_nTextHeight_sub = Utils.convertDipToPixels(this, 24) + Utils.convertDipToPixels(this, 10);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.li_subFrame)).getLayoutParams();
	}

	private void InitView() {
		
		TextView tvTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		// 22 selects simple mode. Any other value shows the designer title.
		if (m_nFromWhere == 22) {
			tvTopTitle.setText(getString(R.string.title_album_simple));
		} else {
			tvTopTitle.setText(getResources().getString(R.string.title_album_design));
		}
		//set visible of btn back
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);			

		findViewById(R.id.tvChangeLayout).setVisibility(View.GONE);
		//set handler for btn add page
		findViewById(R.id.tvAddPage).setOnClickListener(this);
		//set handler for btn delet page
		findViewById(R.id.tvDelPage).setOnClickListener(this);
		findViewById(R.id.btn_switch).setVisibility(View.GONE);
		findViewById(R.id.btnSavebox).setOnClickListener(this);
		((TextView) findViewById(R.id.btnSavebox)).setText(R.string.save_photobook);

		rePageFrame = (RelativeLayout) findViewById(R.id.rePageFrame);
		((RelativeLayout) findViewById(R.id.li_PhotoName)).setOnClickListener(this);
		findViewById(R.id.tvBtnChangeName).setOnClickListener(this);
		//find text view for hold album name and set it with value of album name get from globalstat
		((TextView) findViewById(R.id.tv_albumName)).setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

		tvAddPage = (TextView) findViewById(R.id.tvAddPage);
		tvDelPage = (TextView) findViewById(R.id.tvDelPage);

		fancyCoverFlowMain = (FancyCoverFlow) findViewById(R.id.fancyCoverFlowMain);
		fancyCoverFlowMain.setCallbackDuringFling(false);
		fancyCoverFlowMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
				//set selected pos for main image view 
				selectedMainPos = pos;
				// Any running timer is stopped first, so at most one runs at a time.
				stopTimer();

				if (m_bFirst) {
					m_bFirst = false;
				} else {
					// A selection caused by a sub list tap consumes the flag and starts no timer.
					if (m_bSelectedSubList) {
						m_bSelectedSubList = false;
					} else {
						startTimer();
					}
				}

				onShowAddDeleteView();
				initTouchedValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		//Swap images, pick an image from gallery or show the edit menu when a frame is clicked
		fancyCoverFlowMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// Position tags are stored as Strings. A missing TAG_HAVEIMAGE parses as false, so
				// the frame is treated as empty and opens the gallery.
				if (vTouched != null && vTouched.getTag(R.string.TAG_POSITION) != null && vTouched.getTag(R.string.TAG_IMGNUM) != null) {
					m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_POSITION));
					m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_IMGNUM));
					boolean bIsExist = Boolean.parseBoolean((String) vTouched.getTag(R.string.TAG_HAVEIMAGE));

					if (m_bMove) {
						m_bMove = false;

						// Selection is reset to the touched image before the swap, even when the
						// range checks below return early.
						onImageSelect();

						if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size() || m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size()) {
							return;
						}

						if (m_nTouchedMoveImgPos < 0 || m_nTouchedMoveImgPos >= arrayBook.get(m_nTouchedMovePagePos).getPageImageList().size()) {
							return;
						}

						((AlbumImageItem) arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos)).deleteTrimInfo();
						((AlbumImageItem) arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos)).setRotation(0);
						((AlbumImageItem) arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos)).setLocalPath(((AlbumImageItem) arrayBook.get(m_nTouchedMovePagePos).getPageImageList()
								.get(m_nTouchedMoveImgPos)).m_strFullPath);

						((AlbumImageItem) arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).deleteTrimInfo();
						((AlbumImageItem) arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setRotation(0);
						((AlbumImageItem) arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setLocalPath(((AlbumImageItem) arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).m_strFullPath);

						AlbumImageItem first = (AlbumImageItem) arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);   //get the first
						AlbumImageItem second = (AlbumImageItem) arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);//get next
						switchImages(first, second);

					} else if (bIsExist == false) {
						onSelectOneImageFromGallery();
					} else {
						onImageSelect();
						// Show submenu
						showSubMenu();
					}

					// Clearing vTouched means a later click with no new touch fails the null check
					// and does nothing. The early returns above skip this step and leave vTouched
					// set.
					vTouchedMove = vTouched;
					vTouched = null;
				}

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

		//set properties for list frames in bottom screen 
		lstFrames = (GridView) findViewById(R.id.lstFrames);
		//add listener to handle select item event
		lstFrames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
				selectedSubPos = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				//does nothing

			}
		});

		//add listener to handle selected evemt
		lstFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				selectedSubList(pos, true);
			}
		});

		setPagePriceInfo();
		setPageText(0);
	}

	/**
	 * Refresh the page text for the currently selected page.
	 */
	private void onShowAddDeleteView() {
		setPageText(fancyCoverFlowMain.getSelectedItemPosition());
	}

	/**
	 * Create an gallery activity for choose a single image from gallery and set image into frame.
	 */
	private void onSelectOneImageFromGallery() {
		// -1 is the reset value set by initTouchedValue, meaning no frame is touched.
		if (m_nTouchedImgPos == -1) {
			return;
		}
		
		Intent intent = new Intent(this, AlbumGalleryActivity.class);
		intent.putExtra("key_one_select", true);
		intent.putExtra("key_which_type", 200);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_size_id", m_nSizeId);
		intent.putExtra("key_pidx", m_nPidx);
		// Request code 23 identifies this single-image pick when the result comes back.
		startActivityForResult(intent, 23);
	}

	private LinearLayout layoutEdit;

	/**
	 * Listener for the buttons of the edit menu.
	 */
	View.OnClickListener onClickEdit;

	/**
	 * show popup edit
	 */
	private void showSubMenu() {
		layoutEdit.setVisibility(View.VISIBLE);

		// Set time for hiding edit button.
		setTimeForHideEdit();
	}

	/**
	 * Marks only the touched image as selected and refreshes the adapter.
	 */
	public void onImageSelect() {
		// Reset all image
		for (int i = 0; i < this.arrayBook.size(); i++) {
			// Every image is deselected first, so at most one is ever selected. When the touched
			// position is out of range, the method returns with none selected and no adapter
			// refresh.
			for (int j = 0; j < this.arrayBook.get(i).getPageImageList().size(); j++) {
				((AlbumImageItem) this.arrayBook.get(i).getPageImageList().get(j)).setSelected(false);
			}
		}

		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= this.arrayBook.size()) {
			return;
		}

		if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= this.arrayBook.get(m_nTouchedPagePos).getPageImageList().size()) {
			return;
		}

		((AlbumImageItem) this.arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setSelected(true);
		setAdapter(false);
	}

	/**
	 * Function to reset "touched" value of page when we received this event (touch, move, up, click):
	 * Reseting means setting value = -1.
	 */
	private void initTouchedValue() {
		m_bMove = false;
		vTouched = null;
		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;
		m_nTouchedMovePagePos = -1;
		m_nTouchedMoveImgPos = -1;

		for (int p = 0; p < this.arrayBook.size(); p++) {
			AlbumPageItem pageItem = arrayBook.get(p);
			for (int i = 0; i < pageItem.getPageImageList().size(); i++) {
				((AlbumImageItem) pageItem.getPageImageList().get(i)).setSelected(false);
			}
		}
	}

	/**
	 * Returns true if the saved image file of any page pair is missing.
	 */
	private boolean isCheckDeletedPage() {
		AlbumPageItem front, back;

		// Pages are checked in front/back pairs. With an odd page count, the last page is not
		// checked.
		for (int i = 0; i < arrayBook.size() / 2; i++) {
			front = (AlbumPageItem) arrayBook.get(i * 2);
			back = (AlbumPageItem) arrayBook.get(i * 2 + 1);

			try {
				if (new File(front.getPageImgMPath()).exists() == false) {
					return true;
				}

				if (new File(back.getPageImgMPath()).exists() == false) {
					return true;
				}
			} catch (Exception e) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check for existing and recheck image and delete image via image load
	 */
	private boolean isCheckImage() {
		// Removes every image whose local file is gone or whose path cannot be checked. Always
		// returns false.
		for (int i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem pageItem = arrayBook.get(i);
			for (int j = 0; j < pageItem.getPageImageList().size(); j++) {
				AlbumImageItem imageItem = (AlbumImageItem) pageItem.getPageImageList().get(j);

				try {
					if (new File(imageItem.m_strLocalPath).exists() == false) {
						imageItem.deleteImage();
					}
				} catch (Exception e) {
					imageItem.deleteImage();
				}
			}
		}

		return false;
	}

	private Timer timer;

	class timerTask extends TimerTask {

		@Override
		public void run() {
			// run() executes on the Timer thread, so it only posts message 7 to the handler. The
			// first post comes after 1 second, then one every second.
			mHandler.sendEmptyMessage(7);
		}
	}

	private void startTimer() {
		timer = new Timer();
		timer.schedule(new timerTask(), 1000, 1000);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		new timerTask().cancel();
	}

	/**
	 * Initialize the correct popup view.
	 */
	private void initPopUpView() {
		LayoutInflater layoutInflater = (LayoutInflater) AlbumSimpleEditActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		findViewById(R.id.btn_gallery).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_rotate).setOnClickListener(onClickEdit);
		// The fill button is shown and wired only when m_nFromWhere is 22.
		switch (m_nFromWhere) {
			case 22:
				findViewById(R.id.btn_fill).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_fill).setOnClickListener(onClickEdit);
				break;

			default:
				findViewById(R.id.btn_fill).setVisibility(View.GONE);
				break;
		}
		findViewById(R.id.btn_effect).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_crop).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_delete).setOnClickListener(onClickEdit);

	}
}
