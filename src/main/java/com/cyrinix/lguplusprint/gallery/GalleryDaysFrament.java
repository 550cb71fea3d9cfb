/*
 * Lists the device's images grouped by the day they were added, newest first, and turns thumbnail
 * taps into selection changes on the hosting gallery activity. onCreateView computes cell sizes
 * and then setGridView builds the adapter, which shares mListData with this fragment. loadData
 * fills that list with a header row per day followed by image rows of up to maxRowCount
 * thumbnails. Selection positions (selids) come from the activity's getPosForItem, and
 * refreshSelIds recomputes them after every add or remove. The public m_n* fields and curBookInfo
 * are copied into the adapter only when setGridView runs, so they must be set before the view is
 * created or refresh is called.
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
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.BaseGalleryActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.AlbumGalleryActivity;
import com.cyrinix.lguplusprint.gallery.utils.GalleryDayData;
import com.cyrinix.lguplusprint.gallery.utils.GalleryDayListAdapter;
import com.cyrinix.lguplusprint.gallery.utils.ImageClickCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GalleryDaysFrament extends Fragment implements View.OnClickListener {
    View mParentView;
    BaseGalleryActivity activityParent;

    ListView mListView;
    FrameLayout mFrameContainer;

    GalleryDayListAdapter mAdapter;

    /**
     * Number of selected images found by loadData; deselectOne decrements it, but refreshSelIds
     * leaves it unchanged.
     */
    int mSelCount = 0;
    /**
     * Thumbnails per image row; loadData opens a new row once a row holds this many, and the
     * adapter receives the same value.
     */
    int maxRowCount = 4;
    List<GalleryDayData> mListData = new ArrayList<GalleryDayData>();

    /**
     * Pixel sizes filled by getDisplaySize before the adapter is built.
     */
    int SCREEN_WIDTH = 0;
    int MARGIN_SIZE = 0;
    int CELL_SIZE = 0;

    public int m_nFromWhere = -1;
    public int m_nSizeId = -1;
    public int m_nPidx = -1;
    public GlobalStat.SelectPhotoBookInfo curBookInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_gallery_day, container, false);
        activityParent = (BaseGalleryActivity) getActivity();

        mListView = (ListView) mParentView.findViewById(R.id.listDay);
        getDisplaySize();

        setGridView();

        return mParentView;
    }


    /**
     * Splits the screen width, minus three 3dp gaps, into four cells; e.g. width 1080 at density 3
     * gives margin 9 and cell (1080 - 27) / 4 = 263.
     */
    private void getDisplaySize() {
        SCREEN_WIDTH = CommonUtils.getDisplaySize(getActivity()).x;
        MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * 3) / 4;
    }

    /**
     * Builds a new adapter on every call, so refresh replaces the adapter and reloads all data
     * rather than updating it in place.
     */
    private void setGridView() {
        ImageClickCallBack imgCallback = new ImageClickCallBack() {
            @Override
            public void clickImage(View v) {
                addPhotoToListAnimation(v);
            }
        };


        mAdapter = new GalleryDayListAdapter(getActivity(), mListData, CELL_SIZE, imgCallback, maxRowCount);
        mAdapter.m_nFromWhere = m_nFromWhere;
        mAdapter.m_nSizeId = m_nSizeId;
        mAdapter.m_nPidx = m_nPidx;
        mAdapter.curBookInfo = curBookInfo;
        mAdapter.activityParent = activityParent;
        mListView.setAdapter(mAdapter);

        loadData();
    }

    public void refresh() {
        getDisplaySize();
        setGridView();

    }

    /**
     * Reads the item id, file path and folder id from tags on the tapped thumbnail and builds a
     * screen rectangle for the animation: the list's visible rect, shifted by the view's x in its
     * row and the row's y in the list. checkAddAvailable then decides the action: 0 does nothing,
     * 1 adds the image, and any other value removes it.
     */
    private void addPhotoToListAnimation(View view) {
        long itemid;

        itemid = (long) view.getTag(R.string.key_param1);
        String filepath = (String) view.getTag(R.string.key_param2);
        String folderid = (String) view.getTag(R.string.key_param3);
        Rect from = new Rect();
        mListView.getGlobalVisibleRect(from);

        from.left += (int) view.getX();
        from.top += (int) ((View) view.getParent()).getY();
        from.right = from.left + view.getWidth();
        from.bottom = from.top + view.getHeight();

        final BaseGalleryActivity activityParent1 = (BaseGalleryActivity) getActivity();
        final long thumbid = itemid;
        int nRsult = activityParent1.checkAddAvailable(thumbid);
        if (nRsult == 0) {
        } else if (nRsult == 1) {
            // In the album activity, isNextPageAddPage reports whether this addition needs new
            // pages; in that case, while m_bAdd2PageAlarm is set, a dialog asks first.
            if (activityParent1 instanceof AlbumGalleryActivity) {
                // Final copies so the dialog's listener can capture them.
                final Rect rcSel = from;
                final long selSeq = thumbid;
                final String strFilepath = filepath;
                final String strFolderID = folderid;

                AlbumGalleryActivity tempActivity = (AlbumGalleryActivity) activityParent1;
                boolean bTestResult = tempActivity.isNextPageAddPage(rcSel, null, selSeq, strFilepath, strFolderID);
                if (bTestResult) {
                    if (activityParent1.m_bAdd2PageAlarm) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activityParent1, AlertDialog.THEME_HOLO_LIGHT);
                        alert.setMessage("사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?")
                                .setCancelable(false)
                                .setPositiveButton("확인",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                activityParent1.addPhotoToListAnimation(rcSel, null, selSeq, strFilepath, strFolderID);
                                                refreshSelIds(activityParent1);
                                            }
                                        })
                                .setNegativeButton("취소",
                                        new DialogInterface.OnClickListener() {
                                            // Cancelling leaves the selection unchanged.
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                        AlertDialog alertDlg = alert.create();
                        alertDlg.show();
                        // The flag is cleared as soon as the dialog is shown, whatever the answer,
                        // so later additions that need pages are added without asking.
                        activityParent1.m_bAdd2PageAlarm = false;
                    } else {
                        activityParent1.addPhotoToListAnimation(from, null, thumbid, filepath, folderid);
                        refreshSelIds(activityParent1);
                    }
                } else {
                    activityParent1.addPhotoToListAnimation(from, null, thumbid, filepath, folderid);
                    refreshSelIds(activityParent1);
                }
            } else {
                activityParent1.addPhotoToListAnimation(from, null, thumbid, filepath, folderid);
                refreshSelIds(activityParent1);
            }
        } else {
            activityParent1.removeOneSelect(thumbid, folderid);
            refreshSelIds(activityParent1);
        }
    }

    /**
     * Asks the activity for each slot's current position; slots with a thumbid of 0 are skipped.
     * It then redraws the list.
     */
    private void refreshSelIds(BaseGalleryActivity activity) {
        for (int i = 0; i < mListData.size(); i++) {
            GalleryDayData data = mListData.get(i);
            for (int j = 0; j < 6; j++) {
                if (data.thumbids[j] != 0) {
                    data.selids[j] = activity.getPosForItem(data.thumbids[j], data.filepaths[j]);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Queries external images sorted by DATE_ADDED descending, so same-day images are consecutive
     * and one pass can group them. For example, six images from one day with maxRowCount 4 give a
     * header with count 6, then rows holding 4 and 2 images.
     */
    private void loadData() {
        mSelCount = 0;
        mListData.clear();

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.ImageColumns.BUCKET_ID};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        int nID = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int nDATA = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int nDATE = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
        int nBUCKET = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int nSIZE = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);

        int cursorSize = cursor.getCount();
        cursor.moveToFirst();

        int nYear = 0, nMon = 0, nDay = 0;
        GalleryDayData oPreRowData = null;
        GalleryDayData preData = null;
        for (int j = 0; j < cursorSize; j++) {
            long itemId = cursor.getLong(nID);
            String data = cursor.getString(nDATA);
            String folderid = cursor.getString(nBUCKET);
            long longAdded = cursor.getLong(nDATE);

            Calendar calendar = Calendar.getInstance();
            // DATE_ADDED is in seconds while Calendar expects milliseconds.
            calendar.setTimeInMillis(longAdded * 1000);

            int nY = calendar.get(calendar.YEAR);
            int nM = calendar.get(calendar.MONTH);
            int nD = calendar.get(calendar.DATE);

            // A new day starts with a header row; its count tracks the images of that day
            if (nYear != nY || nMon != nM || nDay != nD || j == 0) {
                // Clearing preData makes the day's first image open a new image row instead of
                // filling the previous day's row.
                preData = null;
                oPreRowData = new GalleryDayData();

                oPreRowData.type = 0;
                oPreRowData.count = 1;
                // Calendar months are zero-based, hence the +1 for display.
                oPreRowData.strDate = String.format(getActivity().getResources().getString(R.string.day_title), (nM + 1), nD);
                oPreRowData.strYear = String.valueOf(nY);
                mListData.add(oPreRowData);
                nYear = nY;
                nMon = nM;
                nDay = nD;
            } else {
                oPreRowData.count++;
            }

            // A new image row is needed when the day has none open yet or the open one is full.
            if (preData == null || preData.count == maxRowCount) {
                preData = new GalleryDayData();
                preData.thumbids[0] = itemId;
                preData.filepaths[0] = data;
                preData.folderids[0] = folderid;
                preData.count = 1;
                preData.type = 1;

                // getPosForItem returns -1 for unselected images; any other value is stored as the
                // slot's selection position.
                int nResult = activityParent.getPosForItem(itemId, data);
                if  (nResult != -1) {
                    preData.selids[0] = nResult;
                    mSelCount++;
                }


                mListData.add(preData);
            } else {
                preData.thumbids[preData.count] = itemId;
                preData.filepaths[preData.count] = data;
                preData.folderids[preData.count] = folderid;

                int nResult = activityParent.getPosForItem(itemId, data);
                if  (nResult != -1) {
                    preData.selids[preData.count] = nResult;
                    mSelCount++;
                }
                preData.count++;
            }
            cursor.moveToNext();
        }
        cursor.close();

        // The adapter holds the same list, so a notify is enough to show the new rows.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the first slot whose thumbid matches and decrements mSelCount once, then
     * refreshSelIds reloads every slot from the activity. If no slot matches, the count is
     * unchanged but the refresh still runs.
     */
    public void deselectOne(long mItemid) {
        boolean bFound = false;
        for (int i = 0; i < mListData.size(); i++) {
            GalleryDayData data = mListData.get(i);

            for (int j = 0; j < 6; j++) {
                if (data.thumbids[j] == mItemid) {
                    mSelCount--;
                    bFound = true;
                    data.selids[j] = -1;
                    break;
                }
            }

            if  (bFound) {
                break;
            }
        }

        refreshSelIds(activityParent);
    }

    @Override
    public void onClick(View v) {
    }
}
