/*
 * Shows a grid of the device's images added on one selected day, and lets the user tap them to add
 * them to or remove them from the parent gallery activity's selection. onCreateView measures the
 * screen, builds the adapter over mListData, and then loadData fills that list from MediaStore for
 * the day held in the activity's mSelYear, mSelMonth and mSelDay. Each tap asks the activity
 * whether the image can be added, then adds or removes it. After an add, and in deselectOne, every
 * row's selNo is reread from the activity's getPosForItem so the grid's numbering follows the
 * activity's selection order. The host must be a BaseGalleryActivity, since it is cast when the
 * view is created.
 */
package com.cyrinix.lguplusprint.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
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
import java.util.Calendar;
import java.util.List;

public class GalleryMonthImageFrament extends Fragment implements View.OnClickListener {

    View mParentView;

    BaseGalleryActivity activityParent;

    RelativeLayout mLayoutBack;
    FrameLayout mFrameContainer;

    GridView mGridView;
    GalleryImageGridAdapter mAdapter;

    int mSelCount = 0;
    /**
     * Passed to the adapter when it is created; loadData clears and refills this same list and
     * then notifies the adapter.
     */
    List<GalleryImageData> mListData = new ArrayList<GalleryImageData>();

    int SCREEN_WIDTH = 0;
    int MARGIN_SIZE = 0;
    int CELL_SIZE = 0;


    /**
     * setGridView copies these four values into the adapter, so callers must set them before the
     * fragment's view is created; later changes do not reach the adapter.
     */
    public int m_nFromWhere = -1;
    public int m_nSizeId = -1;
    public int m_nPidx = -1;
    public GlobalStat.SelectPhotoBookInfo curBookInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.fragment_gallery_all, container, false);

        // The cast has no check, so hosting this fragment in any other activity throws
        // ClassCastException here.
        activityParent = (BaseGalleryActivity) getActivity();
        // Must run before setGridView, which passes CELL_SIZE to the adapter.
        getDisplaySize();

        mGridView = mParentView.findViewById(R.id.gridGallery);

        setGridView();

        return mParentView;
    }

    @Override
    public void onClick(View view) {
    }

    private void getDisplaySize() {
        SCREEN_WIDTH = CommonUtils.getDisplaySize(getActivity()).x;
        MARGIN_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Fits four cells across with three gaps between them; e.g. a 1080 px screen with 3 dp = 9
        // px at density 3 gives (1080 - 27) / 4 = 263 px per cell.
        CELL_SIZE = (SCREEN_WIDTH - (MARGIN_SIZE*3)) / 4;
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addPhotoToListAnimation(view, i);
            }
        });

        // Runs after the adapter exists, because loadData ends by notifying mAdapter.
        loadData();
    }

    /**
     * Handles a tap on grid position selectPos by computing the tapped cell's on-screen rectangle
     * for the add animation, then letting the activity choose between ignoring, adding and
     * removing the image.
     */
    private void addPhotoToListAnimation(View view, final int selectPos) {
        Rect rect = new Rect();
        // The grid's global visible rect gives its screen origin, and adding the cell's offset
        // inside the grid yields the cell's screen bounds.
        mGridView.getGlobalVisibleRect(rect);

        rect.left = (int) view.getX() + rect.left;
        rect.top = (int) view.getY() + rect.top;
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();

        // A result of 0 ignores the tap, 1 adds the image, and any other value removes it from the
        // selection.
        int addResult = activityParent.checkAddAvailable(mListData.get(selectPos).thumbid);
        if (addResult == 0)
            return;
        if (addResult == 1) { // can add
            if ((activityParent instanceof AlbumGalleryActivity) == true) {

                // In an album activity, if adding this image needs a next page, the user may first
                // be asked to confirm; every other branch adds straight away.
                if (((AlbumGalleryActivity)activityParent).isNextPageAddPage(rect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath,
                        mListData.get(selectPos).folderid) == true) {

                    // The flag is cleared right after the dialog is shown, whatever the user
                    // picks, so this confirmation appears at most once until the activity sets the
                    // flag again.
                    if (activityParent.m_bAdd2PageAlarm == true) {
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(activityParent, AlertDialog.THEME_HOLO_LIGHT);
                        // The message asks whether to add two pages in order to select more
                        // photos; cancelling leaves the selection unchanged.
                        alertbox.setMessage("사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?").setCancelable(false)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activityParent.addPhotoToListAnimation(rect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath,
                                                mListData.get(selectPos).folderid);

                                        // Adding can shift order numbers, so every row's selNo is
                                        // reread from the activity, not just the tapped row's.
                                        for(int i=0; i<mListData.size(); i++) {
                                            GalleryImageData data = mListData.get(i);
                                            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }).setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        return;
                                    }
                                });
                        AlertDialog alert = alertbox.create();
                        alert.show();

                        activityParent.m_bAdd2PageAlarm = false;
                    }
                    else {
                        activityParent.addPhotoToListAnimation(rect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath,
                                mListData.get(selectPos).folderid);

                        for(int i=0; i<mListData.size(); i++) {
                            GalleryImageData data = mListData.get(i);
                            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    activityParent.addPhotoToListAnimation(rect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath,
                            mListData.get(selectPos).folderid);

                    for(int i=0; i<mListData.size(); i++) {
                        GalleryImageData data = mListData.get(i);
                        data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
            else {
                activityParent.addPhotoToListAnimation(rect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath,
                        mListData.get(selectPos).folderid);

                for(int i=0; i<mListData.size(); i++) {
                    GalleryImageData data = mListData.get(i);
                    data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        else {
            // This branch neither recomputes selNo nor notifies the adapter itself.
            activityParent.removeOneSelect(mListData.get(selectPos).thumbid, mListData.get(selectPos).folderid );
        }
    }

    /**
     * Queries MediaStore for images whose DATE_ADDED falls in the selected local day, newest
     * first, and rebuilds mListData from the rows.
     */
    private void loadData() {
        String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID };

        Calendar calStart = Calendar.getInstance();
        // mSelMonth goes straight into Calendar, so it is zero-based (0 is January); hour and
        // minute are set to 0 here, and seconds and milliseconds below, giving local midnight.
        calStart.set(activityParent.mSelYear, activityParent.mSelMonth, activityParent.mSelDay, 0, 0);
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);
        // DATE_ADDED is stored in seconds, so both bounds are divided by 1000; the query window
        // runs from midnight inclusive to the next midnight exclusive.
        long tmStart = calStart.getTimeInMillis() / 1000;
        // Adding a day rolls over month and year boundaries, so 31 December ends at midnight on 1
        // January.
        calStart.add(Calendar.DAY_OF_MONTH, 1);
        long tmEnd = calStart.getTimeInMillis() / 1000;

        final Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DATE_ADDED + ">=" + tmStart
                        + " and " + MediaStore.Images.Media.DATE_ADDED + "<" + tmEnd
                , null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        int column_index_id          = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int column_index_filepath    = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int column_index_filesize    = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        int column_index_folderid    = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

        int count                    = cursor.getCount();
        mListData.clear();
        cursor.moveToFirst();
        // The loop runs exactly getCount times, so an empty result leaves mListData empty and the
        // adapter is still notified.
        for (int i = 0; i < count; i++) {

            GalleryImageData data = new GalleryImageData();
            data.thumbid = cursor.getInt(column_index_id);
            data.filepath = cursor.getString(column_index_filepath);
            data.folderid = cursor.getString(column_index_folderid);
            data.filesize = cursor.getLong(column_index_filesize);
            // Images already selected keep the activity's position number, so a reload preserves
            // their numbering.
            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
            mListData.add(data);

            cursor.moveToNext();
        }
        cursor.close();

        // Rows replace what was in mListData before this load.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets selNo to -1 and decrements mSelCount for the first row with this id only; then every
     * row's selNo is reread from the activity, which overrides the -1 if the activity still holds
     * the item.
     */
    public void deselectOne(long thumid) {

        for(int i=0; i<mListData.size(); i++) {
            GalleryImageData data = mListData.get(i);
            if (data.thumbid == thumid) {
                data.selNo = -1;
                mSelCount--;
                break;
            }
        }

        for(int i=0; i<mListData.size(); i++) {
            GalleryImageData data = mListData.get(i);
            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
        }
        mAdapter.notifyDataSetChanged();
    }
}
