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
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Photo-book page editor: a main cover flow of pages, a thumbnail grid of frames, and a pop-up
 * edit bar for the selected image.
 */
public class AlbumBunHalEditActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rePageFrame;
	private LinearLayout layoutEdit;

	private FancyCoverFlow fancyCoverFlowMain;
	private GridView lstFrames;

	private int m_nFromWhere;

	private boolean m_bFirst;
	private boolean m_bSelectedSubList;

	private int m_nMainItemWidth, m_nMainItemHeight;
	private int m_nMainCoverWidth;
	private int m_nSubItemWidth, m_nSubItemHeight;
	private int m_nSubCoverWidth;
	private int m_nMainItemSpacing, m_nSubItemSpacing;
	private int m_nTextHeight_sub, m_nSubCoverHeight, m_nMainCoverHeight;

	private int m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingBottom_main_cover;
	private int m_nPaddingLeftRight_sub, m_nPaddingTop_sub, m_nPaddingBottom_sub;
	private int m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover, m_nPaddingBottom_sub_cover;
	private int m_nPaddingSelect_sub;

	int m_nSizeId, m_nPidx;

	private GlobalStat globalStat;
	private GlobalStat.SelectPhotoBookInfo curBookInfo;

	private int SCREEN_WIDTH;

	private boolean m_bMove;

	private View vTouched;
	private View vTouchedMove;
	private int m_nTouchedPagePos, m_nTouchedImgPos;
	private int m_nTouchedMovePagePos, m_nTouchedMoveImgPos;
	private TextView tvAddPage, tvDelPage;
	private ArrayList<AlbumPageItem> albumPageItemList;

	private Timer timer;
	private int selectedMainPos;
	private int selectedSubPos;

	View.OnClickListener onClickEdit;

	/**
	 * Requires curBookInfo to be set; a zero book width turns the float divisions into Infinity or
	 * NaN before the int casts.
	 */
	private void setSize() {
		// Layout is computed from the screen width less 170dp. At 1080px and density 2, this gives
		// 1080 - 340 = 740.
		SCREEN_WIDTH = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 170);

		// Main
		m_nMainItemSpacing = SCREEN_WIDTH / 10;
		// Multiply before dividing to keep integer precision. 740 * 17 / 20 = 629, and nTempLR =
		// 314 - 15 = 299.
		int width = SCREEN_WIDTH * 17 / 20;
		int nTempLR = width / 2 - SCREEN_WIDTH / 48;
		// Side padding scales with item width (299 / 458 * 21 truncates to 13), so the item width
		// becomes 286. Only one side is removed here, unlike the cover below.
		m_nPaddingLeftRight_main = (int) ((nTempLR) / 458.0f * 21.0f);
		nTempLR -= m_nPaddingLeftRight_main;

		// Item height follows the book's aspect ratio, not the screen.
		int nTempH = (int) (nTempLR / (float) curBookInfo.getWidth() * curBookInfo.getHeight());

		float ftemp2 = nTempH / 592.0f;
		m_nPaddingTop_main = (int) (16.0f * ftemp2);
		m_nPaddingBottom_main = (int) (47.0f * ftemp2);

		m_nMainItemWidth = nTempLR;
		m_nMainItemHeight = nTempH;

		// Cover size starts from half the main width and loses padding on both sides.
		nTempLR = SCREEN_WIDTH * 17 / 20 / 2;
		m_nPaddingLeftRight_main_cover = (int) ((nTempLR) / 685.0f * 22.0f);
		nTempLR -= m_nPaddingLeftRight_main_cover * 2;

		nTempH = (int) (nTempLR / (float) curBookInfo.getWidth() * curBookInfo.getHeight());

		ftemp2 = nTempH / 610.0f;
		m_nPaddingTop_main_cover = (int) (8.0f * ftemp2);
		m_nPaddingBottom_main_cover = (int) (37.0f * ftemp2);

		m_nMainCoverHeight = nTempH;
		m_nMainCoverWidth = nTempLR;

		// Sub
		m_nSubItemSpacing = 0;
		nTempLR = Utils.convertDipToPixels(this, 160) / 2 - m_nSubItemSpacing;
		// Selection border thickness. Sub items shrink by one border on width, and their vertical
		// padding ignores two borders.
		m_nPaddingSelect_sub = Utils.convertDipToPixels(this, 1) * 1;
		m_nPaddingLeftRight_sub = (int) ((nTempLR) / 458.0f * 21.0f);
		nTempLR -= m_nPaddingLeftRight_sub;
		nTempLR -= m_nPaddingSelect_sub;

		nTempH = (int) (nTempLR / (float) curBookInfo.getWidth() * curBookInfo.getHeight());

		ftemp2 = (nTempH - m_nPaddingSelect_sub * 2) / 592.0f;
		m_nPaddingTop_sub = (int) (16.0f * ftemp2);
		m_nPaddingBottom_sub = (int) (47.0f * ftemp2);

		m_nSubItemWidth = nTempLR;
		m_nSubItemHeight = nTempH;

		nTempLR = Utils.convertDipToPixels(this, 160) / 2;
		m_nPaddingLeftRight_sub_cover = (int) ((nTempLR) / 685.0f * 22.0f);
		nTempLR -= m_nPaddingLeftRight_sub_cover * 2;
		nTempLR -= m_nPaddingSelect_sub * 2;

		nTempH = (int) (nTempLR / (float) curBookInfo.getWidth() * curBookInfo.getHeight());

		ftemp2 = (nTempH - m_nPaddingSelect_sub * 2) / 610.0f;
		m_nPaddingTop_sub_cover = (int) (8.0f * ftemp2);
		m_nPaddingBottom_sub_cover = (int) (37.0f * ftemp2);

		m_nSubCoverWidth = nTempLR;
		m_nSubCoverHeight = nTempH;

		// Each dp value is converted and rounded separately before adding.
		m_nTextHeight_sub = Utils.convertDipToPixels(this, 24) + Utils.convertDipToPixels(this, 10);

		RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.li_subFrame)).getLayoutParams();
	}

	private void InitView() {
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		// Value 22 selects the simple-album title here and the fill button in initPopUpView.
		if (m_nFromWhere == 22) {
			txtTopTitle.setText(getString(R.string.title_album_simple));
		} else {
			txtTopTitle.setText(getResources().getString(R.string.title_album_design));
		}

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.tvChangeLayout).setVisibility(View.GONE);
		findViewById(R.id.tvAddPage).setOnClickListener(this);
		findViewById(R.id.tvDelPage).setOnClickListener(this);

		tvAddPage = (TextView) findViewById(R.id.tvAddPage);
		tvDelPage = (TextView) findViewById(R.id.tvDelPage);

		findViewById(R.id.btnSavebox).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The pool executor lets the save run in parallel with other AsyncTasks instead of
				// queuing on the serial executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new TaskSaveDesignBook().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new TaskSaveDesignBook().execute();
			}
		});
		((TextView) findViewById(R.id.btnSavebox)).setText(R.string.save_photobook);

		rePageFrame = (RelativeLayout) findViewById(R.id.rePageFrame);

		((RelativeLayout) findViewById(R.id.li_PhotoName)).setOnClickListener(this);
		findViewById(R.id.tvBtnChangeName).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_albumName)).setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

		setPagePriceInfo();

		fancyCoverFlowMain = (FancyCoverFlow) findViewById(R.id.fancyCoverFlowMain);
		fancyCoverFlowMain.setCallbackDuringFling(false);
		fancyCoverFlowMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedMainPos = position;

				// Cancel any running timer first so at most one Timer posts messages.
				stopTimer();
				// No timer on the first selection, nor once after a selection made from the sub
				// list.
				if (m_bFirst) {
					m_bFirst = false;
				} else {
					if (m_bSelectedSubList) {
						m_bSelectedSubList = false;
					} else {
						startTimer();
					}
				}

				onShowAddDeleteView();

				// Clears any half-finished move so it cannot apply to a page that is no longer
				// shown.
				initTouchedValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		fancyCoverFlowMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (vTouched != null) {
					// Tags are stored as strings; parseInt throws if they are not numeric. A
					// missing TAG_HAVEIMAGE parses as false and opens the gallery.
					if (vTouched.getTag(R.string.TAG_POSITION) != null && vTouched.getTag(R.string.TAG_IMGNUM) != null) {
						m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_POSITION));
						m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_IMGNUM));

						boolean bHaveImage = Boolean.parseBoolean((String) vTouched.getTag(R.string.TAG_HAVEIMAGE));

						if (m_bMove) {
							m_bMove = false;

							// Selection is refreshed before the range checks, so highlighting
							// updates even when the swap is abandoned.
							onImageSelect();

							if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= albumPageItemList.size())
								return;
							if (m_nTouchedImgPos < 0
									|| m_nTouchedImgPos >= albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
											.size())
								return;
							if (m_nTouchedMoveImgPos < 0 || m_nTouchedMoveImgPos >= albumPageItemList
									.get(m_nTouchedMovePagePos).getPageImageList().size())
								return;

							((AlbumImageItem) albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList()
									.get(m_nTouchedMoveImgPos)).deleteTrimInfo();
							((AlbumImageItem) albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList()
									.get(m_nTouchedMoveImgPos)).setRotation(0);
							((AlbumImageItem) albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList()
									.get(m_nTouchedMoveImgPos))
											.setLocalPath(((AlbumImageItem) albumPageItemList.get(m_nTouchedMovePagePos)
													.getPageImageList().get(m_nTouchedMoveImgPos)).m_strFullPath);

							((AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
									.get(m_nTouchedImgPos)).deleteTrimInfo();
							((AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
									.get(m_nTouchedImgPos)).setRotation(0);
							((AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
									.get(m_nTouchedImgPos)).setLocalPath(
											((AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
													.get(m_nTouchedImgPos)).m_strFullPath);

							// Both slots had crop, rotation and local path reset above, so edits
							// made to one image do not travel to the other slot.
							AlbumImageItem image1 = ((AlbumImageItem) albumPageItemList.get(m_nTouchedMovePagePos)
									.getPageImageList().get(m_nTouchedMoveImgPos));
							AlbumImageItem image2 = ((AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos)
									.getPageImageList().get(m_nTouchedImgPos));

							switchImages(image1, image2);

							(albumPageItemList.get(m_nTouchedMovePagePos)).setPageChange();
							((AlbumImageItem) albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList()
									.get(m_nTouchedMoveImgPos)).isChanged = true;

							(albumPageItemList.get(m_nTouchedPagePos)).setPageChange();
							((AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
									.get(m_nTouchedImgPos)).isChanged = true;
						} else {
							if (!bHaveImage) {
								onSelectOneImageFromGallery();
							} else {
								onImageSelect();
								showSubMenu();
							}
						}

						// Keeps the last handled view; vTouched is cleared so the next click must
						// come with a fresh touch.
						vTouchedMove = vTouched;
						vTouched = null;
					}
				}
			}
		});

		fancyCoverFlowMain.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewAdded(View parent, View child) {
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});

		lstFrames = (GridView) findViewById(R.id.lstFrames);
		lstFrames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSubPos = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		lstFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				selectedSubList(position, true);
			}
		});

		setPageText(0);
	}

	private void onShowAddDeleteView() {
		int selectedPage = fancyCoverFlowMain.getSelectedItemPosition();
		setPageText(selectedPage);
	}

	private void onSelectOneImageFromGallery() {
		Intent intentGallery = new Intent(this, AlbumGalleryActivity.class);
		intentGallery.putExtra("key_one_select", true);
		intentGallery.putExtra("key_which_type", 200);
		intentGallery.putExtra("key_from_where", m_nFromWhere);
		intentGallery.putExtra("key_size_id", m_nSizeId);
		intentGallery.putExtra("key_pidx", m_nPidx);
		// Request code 23 is the one onActivityResult must match to read the chosen image.
		startActivityForResult(intentGallery, 23);
	}

	private void showSubMenu() {
		layoutEdit.setVisibility(View.VISIBLE);

		// The edit bar is shown with a timed auto-hide.
		setTimeForHideEdit();
	}

	public void onImageSelect() {
		// Clearing every flag first keeps at most one image selected.
		for (int i = 0; i < albumPageItemList.size(); ++i) {
			for (int j = 0; j < albumPageItemList.get(i).getPageImageList().size(); ++j) {
				((AlbumImageItem) albumPageItemList.get(i).getPageImageList().get(j)).setSelected(false);
			}
		}

		// Out of range positions leave nothing selected and return before setAdapter, so the views
		// are not refreshed.
		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= albumPageItemList.size())
			return;
		if (m_nTouchedImgPos < 0
				|| m_nTouchedImgPos >= albumPageItemList.get(m_nTouchedPagePos).getPageImageList().size())
			return;

		((AlbumImageItem) albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos))
				.setSelected(true);

		setAdapter(false);
	}

	private void initTouchedValue() {
		m_bMove = false;

		vTouched = null;

		// -1 marks "no page or image touched".
		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;

		m_nTouchedMovePagePos = -1;
		m_nTouchedMoveImgPos = -1;

		for (int i = 0; i < albumPageItemList.size(); ++i) {
			AlbumPageItem pageItem = (AlbumPageItem) albumPageItemList.get(i);

			for (int j = 0; j < pageItem.getPageImageList().size(); ++j) {
				((AlbumImageItem) pageItem.getPageImageList().get(j)).setSelected(false);
			}
		}
	}

	private boolean isCheckDeletedPage() {
		// Pages are checked in pairs. With an odd count the last page is never checked.
		for (int i = 0; i < albumPageItemList.size() / 2; ++i) {
			AlbumPageItem pageItem1 = (AlbumPageItem) albumPageItemList.get(i * 2 + 0);
			AlbumPageItem pageItem2 = (AlbumPageItem) albumPageItemList.get(i * 2 + 1);

			try {
				// Any missing page image, or a path that makes File throw, reports the book as
				// changed.
				if ((new File(pageItem1.getPageImgMPath()).exists() == false))
					return true;

				if ((new File(pageItem2.getPageImgMPath()).exists() == false))
					return true;
			} catch (Exception e) {
				return true;
			}
		}

		return false;
	}

	private boolean isCheckImage() {
		for (int i = 0; i < albumPageItemList.size(); ++i) {
			AlbumPageItem pageItem = albumPageItemList.get(i);

			for (int j = 0; j < pageItem.getPageImageList().size(); ++j) {
				AlbumImageItem imageItem = (AlbumImageItem) pageItem.getPageImageList().get(j);

				try {
					// Entries whose local file is gone, or whose path throws, have their image
					// removed in place. The result is always false.
					if ((new File(imageItem.m_strLocalPath).exists() == false)) {
						imageItem.deleteImage();
					}
				} catch (Exception e) {
					imageItem.deleteImage();
				}
			}
		}

		return false;
	}

	class timerTask extends TimerTask {
		@Override
		public void run() {
			// message 7 is handled by mHandler
			mHandler.sendEmptyMessage(7);
		}
	}

	private void startTimer() {
		timer = new Timer();
		// The first tick comes after one second, then one tick each second. The task runs on the
		// Timer thread, so it only posts to the handler.
		timer.schedule(new timerTask(), 1000, 1000);
	}

	private void stopTimer() {

		// A cancelled Timer cannot schedule again, so it is dropped and startTimer builds a new
		// one.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		timerTask task = new timerTask();
		task.cancel();

	}

	private void initPopUpView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		// onClickEdit must already be assigned when this runs, or the buttons get a null listener.
		findViewById(R.id.btn_gallery).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_rotate).setOnClickListener(onClickEdit);
		if (m_nFromWhere == 22) {
			findViewById(R.id.btn_fill).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_fill).setOnClickListener(onClickEdit);
		} else {
			findViewById(R.id.btn_fill).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_effect).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_crop).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_delete).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_switch).setOnClickListener(onClickEdit);

	}
}
