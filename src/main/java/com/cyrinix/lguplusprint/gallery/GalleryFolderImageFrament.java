/*
 * Shows one media-store folder's images in a four-column grid and keeps each cell's selection
 * number in step with the host gallery activity, which owns the real selection list. On view
 * creation it measures the screen, builds the adapter over a list it shares with the grid, and
 * fills that list from a query on the folder the activity names. Taps, select-all and remove-all
 * each ask the activity whether an image can be added, then call it to add or remove. Afterwards
 * they re-read every item's position from the activity and refresh the grid.
 */
package com.cyrinix.lguplusprint.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.BaseGalleryActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.AlbumGalleryActivity;
import com.cyrinix.lguplusprint.gallery.utils.GalleryImageData;
import com.cyrinix.lguplusprint.gallery.utils.GalleryImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderImageFrament extends Fragment implements View.OnClickListener {

	View mParentView;
	BaseGalleryActivity activityParent;
	GridView mGridView;
	RelativeLayout mLayoutBack;
	FrameLayout mFrameContainer;

	int mSelCount = 0;
	/**
	 * These sizes are in pixels, filled by getDisplaySize before the adapter is built.
	 */
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;

	// File Data
	GalleryImageGridAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so the grid changes only after this list is
	 * mutated and notifyDataSetChanged is called.
	 */
	List<GalleryImageData> mListData = new ArrayList<GalleryImageData>();
	
	/**
	 * These four values are copied into the adapter in setGridView, so they must be set before
	 * onCreateView runs. Later changes to the int fields do not reach the adapter.
	 */
	public int m_nFromWhere = -1;
	public int m_nSizeId = -1;
	public int m_nPidx = -1;
	public GlobalStat.SelectPhotoBookInfo curBookInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mParentView = inflater.inflate(R.layout.fragment_gallery_all, container, false);
		// The host must be a BaseGalleryActivity or this cast throws; every path below depends on
		// it.
		activityParent = (BaseGalleryActivity)getActivity();

		// This must run before setGridView, because the adapter is constructed with CELL_SIZE.
		getDisplaySize();

		mGridView = (GridView)mParentView.findViewById(R.id.gridGallery);
		setGridView();

		return mParentView;
	}

	/**
	 * Fits four cells and three gaps of 3dp across the screen width. For example, a 1080px width
	 * at density 3 gives a 9px margin, so (1080 - 27) / 4 = 263px per cell, with integer division
	 * dropping the remainder.
	 */
	private void getDisplaySize() {

		SCREEN_WIDTH = CommonUtils.getDisplaySize(getActivity()).x;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
		CELL_SIZE = (SCREEN_WIDTH - (MARGIN_SIZE * 3)) / 4;
	}

	private void setGridView() {

		mAdapter = new GalleryImageGridAdapter(getActivity(), mListData, CELL_SIZE);
		mAdapter.m_nFromWhere = m_nFromWhere;
		mAdapter.m_nSizeId = m_nSizeId;
		mAdapter.m_nPidx = m_nPidx;
		mAdapter.curBookInfo = curBookInfo;
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				addPhotoToListAnimation(view, position);
				return;
			}
		});

		// Data is loaded after the adapter is attached, so the notify in loadData redraws the
		// grid.
		loadData();
	}

	/**
	 * Toggles one tapped image. It builds the cell's on-screen rectangle, then lets the activity's
	 * checkAddAvailable choose the case. A 0 does nothing, a 2 removes the image, and any other
	 * value adds it. Each add is followed by recomputing selNo for every item.
	 */
	private void addPhotoToListAnimation(View view, int selectPos) {

		Rect startRect = new Rect();
		// The grid's global rectangle is offset by the cell's x and y inside the grid. This gives
		// the cell's screen bounds, which are used as the start of the add animation.
		mGridView.getGlobalVisibleRect(startRect);
		startRect.left = (int) view.getX() + startRect.left;
		startRect.top = (int) view.getY() + startRect.top;
		startRect.right = startRect.left + view.getWidth();
		startRect.bottom = startRect.top + view.getHeight();

		int availAdd = activityParent.checkAddAvailable(mListData.get(selectPos).thumbid);
		if (availAdd == 0) {
			return;
		} else if (availAdd == 2) { // already exist in list so remove.
			activityParent.removeOneSelect(mListData.get(selectPos).thumbid, mListData.get(selectPos).folderid);
		} else if (activityParent instanceof AlbumGalleryActivity) {

			// Only the album activity can report that this add needs extra pages. In that case the
			// add may wait for the dialog's confirm button.
			boolean bAdd2 = ((AlbumGalleryActivity)activityParent).isNextPageAddPage(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
			if (bAdd2) {
				
				// m_bAdd2PageAlarm is cleared right after the dialog is shown, before the user
				// answers. A later add that also needs pages skips the prompt and adds at once,
				// even if this dialog was cancelled.
				if (activityParent.m_bAdd2PageAlarm) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activityParent, 3);
					builder.setMessage("사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							activityParent.addPhotoToListAnimation(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);

							// Positions are re-read for all items, not only the tapped one,
							// because an add can change others' positions. The select-all checkbox
							// is checked only if no item is left at -1.
							boolean bSelectAll = true;
							for (int i=0;i < mListData.size();i++) {
								GalleryImageData data = mListData.get(i);
								data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
								if (data.selNo == -1) {
									bSelectAll = false;
								}
							}
							mAdapter.notifyDataSetChanged();
							activityParent.setAllCheckbox(bSelectAll);
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}});

					AlertDialog alert = builder.create();
					alert.show();
					
					activityParent.m_bAdd2PageAlarm = false;
				} else {
					
					activityParent.addPhotoToListAnimation(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);

					boolean bSelectAll = true;
					for (int i=0;i < mListData.size();i++) {
						GalleryImageData data = mListData.get(i);
						data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
						if (data.selNo == -1) {
							bSelectAll = false;
						}
					}
					mAdapter.notifyDataSetChanged();
					activityParent.setAllCheckbox(bSelectAll);
				}
			}
			else {
				activityParent.addPhotoToListAnimation(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
				
				boolean bSelectAll = true;
				for (int i=0;i < mListData.size();i++) {
					GalleryImageData data = mListData.get(i);
					data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
					if (data.selNo == -1) {
						bSelectAll = false;
					}
				}
				mAdapter.notifyDataSetChanged();
				activityParent.setAllCheckbox(bSelectAll);
			}
		}
		else {
			activityParent.addPhotoToListAnimation(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);

			boolean bSelectAll = true;
			for (int i=0;i < mListData.size();i++) {
				GalleryImageData data = mListData.get(i);
				data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
				if (data.selNo == -1) {
					bSelectAll = false;
				}
			}
			mAdapter.notifyDataSetChanged();
			activityParent.setAllCheckbox(bSelectAll);
		}
	}


	/**
	 * Queries external images whose bucket_id equals the activity's mSelFolder, newest first by
	 * date_added. Each row becomes an item appended to mListData. If the query returns null, the
	 * method returns without touching the list or the checkbox.
	 */
	private void loadData() {

		String[] projection = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.SIZE};
				
		String selFolder = activityParent.mSelFolder;
		String where = "bucket_id=?";

		Cursor cursor = activityParent.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, where, new String[] { String.valueOf(selFolder) }, "date_added DESC");
		if (cursor == null) {
			return;
		}

		int column_index_id = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
		int column_index_data = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		int column_index_size = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
		// The count is read once and the cursor is stepped by hand, so each pass reads exactly one
		// row.
		int cursor_count = cursor.getCount();
		cursor.moveToFirst();

		boolean bSelectAll = true;
		for (int i = 0; i < cursor_count; i++) {
			String path = cursor.getString(column_index_data);
			GalleryImageData item = new GalleryImageData();
			item.thumbid = cursor.getInt(column_index_id);
			item.filepath = path;
			item.folderid = selFolder;
			item.filesize = cursor.getLong(column_index_size);
			// A selNo of -1 means the activity does not hold this image. Any such item leaves the
			// select-all checkbox unchecked, and an empty folder leaves it checked.
			item.selNo = activityParent.getPosForItem(item.thumbid, item.filepath);
			if (item.selNo == -1) bSelectAll = false;
			mListData.add(item);

			cursor.moveToNext();
		}
		cursor.close();

		mAdapter.notifyDataSetChanged();
		activityParent.setAllCheckbox(bSelectAll);
	}

	/**
	 * Called after the activity drops an image. Every item's selNo is then refreshed from the
	 * activity, since the remaining selections can change position.
	 */
	public void deselectOne(long imgId) {

		for (int i = 0; i < mListData.size(); i++) {
			GalleryImageData data = mListData.get(i);
			if (data.thumbid == imgId) {
				data.selNo = -1;
				break;
			}
		}

		for (int i = 0; i < mListData.size(); i++) {
			GalleryImageData data = mListData.get(i);
			data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds every unselected image in order until one cannot be added; the first refusal stops the
	 * loop and leaves the rest unselected. Returns false when something could not be added, or
	 * when a confirm dialog was shown. In the dialog case the adding happens later in the button
	 * handler.
	 */
	public boolean selectAll() {

		boolean bAllSel = true;
		int needCount = 0;
		// Counts only the images that would actually be added. For example, with 10 unselected
		// items of which 6 get a 1 back, needCount is 6.
		for (int i = 0; i < mListData.size(); i++) {
			if(mListData.get(i).selNo == -1 && activityParent.checkAddAvailable(mListData.get(i).thumbid) == 1) 
				needCount++;
		}

		if (activityParent instanceof AlbumGalleryActivity) {
			boolean bNewPage = ((AlbumGalleryActivity)activityParent).isAddPage(needCount);

			// When isAddPage says pages must be added, nothing is selected until the confirm
			// button is pressed. The handler also sets the album's select-all checkbox itself.
			if (bNewPage) { // new page will be added in selection.

				AlertDialog.Builder builder = new AlertDialog.Builder(activityParent, 3);
				builder.setMessage("사진을 더 선택하시려면 페이지가 추가됩니다. 추가하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						for (int i = 0; i < mListData.size(); i++) {
							GalleryImageData data = mListData.get(i);
							if (data.selNo == -1) {
								int availAdd = activityParent.checkAddAvailable(mListData.get(i).thumbid);
								if (availAdd != 1) { // cannot be added.
									break;
								}
								activityParent.addPhoto(data.thumbid, data.filepath, data.folderid);

								data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
								mAdapter.notifyDataSetChanged();
							}
						}
						boolean bSelectAll = true;
						for (int i = 0; i < mListData.size(); i++) {
							GalleryImageData data = mListData.get(i);
							data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
							if (data.selNo == -1) {
								bSelectAll = false;
							}
						}
						mAdapter.notifyDataSetChanged();
						activityParent.refreshList();
						((AlbumGalleryActivity)activityParent).mSelectAll.setChecked(bSelectAll);
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}});

				AlertDialog alert = builder.create();
				alert.show();
				
				// Returns false at once, before the user has answered the dialog.
				return false;
			} else {

				for (int i = 0; i < mListData.size(); i++) {
					GalleryImageData data = mListData.get(i);
					if (data.selNo == -1) {
						int availAdd = activityParent.checkAddAvailable(mListData.get(i).thumbid);
						if (availAdd != 1) { // cannot be added.
							bAllSel = false;
							break;
						}
						activityParent.addPhoto(data.thumbid, data.filepath, data.folderid);

						data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
						mAdapter.notifyDataSetChanged();
					}
				}
				for (int i = 0; i < mListData.size(); i++) {
					GalleryImageData data = mListData.get(i);
					data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
				}
				mAdapter.notifyDataSetChanged();
				activityParent.refreshList();
			}
		} else {

			for (int i = 0; i < mListData.size(); i++) {
				GalleryImageData data = mListData.get(i);
				if (data.selNo == -1) {
					int availAdd = activityParent.checkAddAvailable(mListData.get(i).thumbid);
					if (availAdd != 1) { // cannot be added.
						bAllSel = false;
						break;
					}
					activityParent.addPhoto(data.thumbid, data.filepath, data.folderid);

					data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
					mAdapter.notifyDataSetChanged();
				}
			}
			for (int i = 0; i < mListData.size(); i++) {
				GalleryImageData data = mListData.get(i);
				data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
			}
			mAdapter.notifyDataSetChanged();
			activityParent.refreshList();
		}

		return bAllSel;
	}

	/**
	 * Asks the activity to remove every item in this folder whose selNo is not -1. The album host
	 * is walked from the last item to the first, while other hosts are walked first to last. The
	 * local selNo values are not refreshed here.
	 */
	public void removeAll() {

		if (activityParent instanceof AlbumGalleryActivity) {
			for (int i = mListData.size()-1; i >= 0; i--) {
				GalleryImageData data = mListData.get(i);
				if (data.selNo != -1) activityParent.removeOneSelect(data.thumbid, data.folderid);
			}
		}
		else {
			for (int i = 0; i < mListData.size(); i++) {
				GalleryImageData data = mListData.get(i);
				if (data.selNo != -1) activityParent.removeOneSelect(data.thumbid, data.folderid);
			}
		}
	}

	@Override
	public void onClick(View view) {

	}
}
