/*
 * Shows every image in the device's external media store in a four-column grid, newest first, and
 * lets the user add photos to or remove them from a selection kept by the hosting gallery
 * activity. onCreateView sizes the cells, builds the adapter and loads the rows. Each tap asks the
 * activity through checkAddAvailable whether the photo can be added, then adds it (optionally
 * after a two-page confirmation), or removes it. Each row's selNo mirrors the activity's
 * getPosForItem result, with -1 meaning unselected, and is recomputed after changes so the grid
 * and the activity's select-all checkbox stay in step.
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
import java.util.List;

/**
 * Must be hosted by a BaseGalleryActivity, since onCreateView casts getActivity() to that type.
 */
public class GalleryAllFrament extends Fragment implements View.OnClickListener {

    View mParentView;
    GridView mGridView;
    RelativeLayout mLayoutBack;
    BaseGalleryActivity activityParent;

    GalleryImageGridAdapter mAdapter;
    /**
     * These four public fields are copied into the adapter only once, in setGridView, so they must
     * be assigned before onCreateView runs; later changes do not reach the adapter.
     */
    public int m_nFromWhere=-1;
    public int m_nSizeId=-1;
    public int m_nPidx=-1;
    public GlobalStat.SelectPhotoBookInfo curBookInfo=null;

    FrameLayout mFrameContainer;

    /**
     * The adapter is given this same list instance, so loadData clears and refills it in place
     * rather than replacing it, and notifyDataSetChanged then shows the new rows.
     */
    List<GalleryImageData> mListData = new ArrayList<GalleryImageData>();

    /**
     * Reset to 0 by loadData and decremented by deselectOne.
     */
    int mSelCount = 0;

    /**
     * Pixel sizes filled in by getDisplaySize before the adapter is created with CELL_SIZE.
     */
    int SCREEN_WIDTH=0;
    int MARGIN_SIZE=0;
    int CELL_SIZE=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.fragment_gallery_all, container, false);
        activityParent = (BaseGalleryActivity)getActivity();

        // get screen width
        getDisplaySize();

        mGridView = (GridView) mParentView.findViewById(R.id.gridGallery);
        // Needs mGridView and CELL_SIZE to be set already, which is why it runs after both.
        setGridView();

        return mParentView;
    }

    private void getDisplaySize() {
        SCREEN_WIDTH = CommonUtils.getDisplaySize(getActivity()).x;

        // Converts 3 dp to pixels for the current density, e.g. 9 px at density 3.0.
        MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Four columns share three gaps, e.g. a 1080 px wide screen with 9 px margins gives (1080
        // - 27) / 4 = 263 px per cell after integer division.
        CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE*3)/4;
    }

    private void  setGridView() {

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
            }
        });

        // Runs after mAdapter is assigned because loadData ends with
        // mAdapter.notifyDataSetChanged().
        loadData();

    }

    /**
     * Builds the tapped cell's on-screen rectangle for the activity's add animation, then adds or
     * removes the photo at selectPos in mListData.
     */
    private void addPhotoToListAnimation(View view, int selectPos) {
        // add anim
        Rect rt = new Rect();
        mGridView.getGlobalVisibleRect(rt);
        // The grid's global rectangle gives its screen origin and view.getX/getY the cell's offset
        // inside it, e.g. grid origin (0, 200) and a cell at (263, 526) with size 263 gives left
        // 263, top 726, right 526, bottom 989.
        rt.left = (int) view.getX() + rt.left;
        rt.top = (int) view.getY() + rt.top;
        rt.right = rt.left + view.getWidth();
        rt.bottom = rt.top + view.getHeight();
        // Final copy so the dialog's click callback can capture the rectangle.
        final Rect selectAnim = rt;

        // check
        int nCheck = activityParent.checkAddAvailable(mListData.get(selectPos).thumbid);
        if( nCheck==0 ) {
            return ;
        }
        else if( nCheck==1 ) {
            // ok

            if( activityParent instanceof AlbumGalleryActivity ) {
                // 2장씩 추가되는 경우

                if (((AlbumGalleryActivity) activityParent).isNextPageAddPage(rt, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid) ) {
                    // When the activity reports that this add needs new pages and its alarm flag
                    // is set, the add is deferred to a confirmation dialog; otherwise it happens
                    // at once.
                    if( activityParent.m_bAdd2PageAlarm ) {
                        AlertDialog.Builder ab = new AlertDialog.Builder(activityParent, AlertDialog.THEME_HOLO_LIGHT);
                        // The message asks whether to add 2 pages so more photos can be selected;
                        // only the OK button performs the add, and Cancel leaves the selection as
                        // it was.
                        ab.setMessage("사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?").setCancelable(false)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        activityParent.addPhotoToListAnimation(selectAnim, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);

                                        // reload
                                        boolean bAllCheck = true;
                                        // Every row is recomputed, not just the tapped one,
                                        // because getPosForItem is the source of truth and other
                                        // rows' positions may change after an add; bAllCheck stays
                                        // true only if no row is -1.
                                        for (int i = 0; i < mListData.size(); i++) {
                                            GalleryImageData data = mListData.get(i);
                                            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                                            if (data.selNo == -1) {
                                                bAllCheck = false;
                                            }
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        activityParent.setAllCheckbox(bAllCheck);
                                    }
                                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog idLoadingDiaog = ab.create();
                        idLoadingDiaog.show();

                        // Cleared as soon as the dialog is shown, before the user answers, so
                        // later page-adding taps skip the prompt even if this one was cancelled.
                        activityParent.m_bAdd2PageAlarm = false;
                    }
                    else {
                        activityParent.addPhotoToListAnimation(selectAnim, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);

                        // reload
                        boolean bAllCheck = true;
                        for (int i = 0; i < mListData.size(); i++) {
                            GalleryImageData data = mListData.get(i);
                            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                            if (data.selNo == -1) {
                                bAllCheck = false;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        activityParent.setAllCheckbox(bAllCheck);
                    }
                }
                else {
                    activityParent.addPhotoToListAnimation(selectAnim, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);

                    // reload
                    boolean bAllCheck = true;
                    for (int i = 0; i < mListData.size(); i++) {
                        GalleryImageData data = mListData.get(i);
                        data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                        if (data.selNo == -1) {
                            bAllCheck = false;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    activityParent.setAllCheckbox(bAllCheck);
                }
            }
            else {
                activityParent.addPhotoToListAnimation(selectAnim, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);

                // reload
                boolean bAllCheck = true;
                for (int i = 0; i < mListData.size(); i++) {
                    GalleryImageData data = mListData.get(i);
                    data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                    if (data.selNo == -1) {
                        bAllCheck = false;
                    }
                }
                mAdapter.notifyDataSetChanged();

                activityParent.setAllCheckbox(bAllCheck);
            }


        }
        else {
            // Passes the photo's thumbid and folderid to the activity for removal; no rows are
            // recomputed in this method on this path.
            activityParent.removeOneSelect(mListData.get(selectPos).thumbid, mListData.get(selectPos).folderid);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Rebuilds mListData from a MediaStore query of image id, file path, size and bucket id sorted
     * by DATE_ADDED descending, marking each row with its current selection position.
     */
    private void loadData() {

        mSelCount = 0;
        mListData.clear();

        final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID };
        final String orderBy = MediaStore.Images.Media.DATE_ADDED+" DESC";
        Cursor imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, orderBy);
        int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
        int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int folderColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int sizeColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        int count = imagecursor.getCount();
        // The loop walks exactly getCount() rows from the first one, advancing with moveToNext
        // after each read.
        imagecursor.moveToFirst();
        boolean bAllCheck = true;
        for (int i = 0; i < count; i++) {
            GalleryImageData data = new GalleryImageData();

            data.thumbid = imagecursor.getInt(image_column_index);
            data.filepath = imagecursor.getString(dataColumnIndex);
            data.folderid = imagecursor.getString(folderColumnIndex);
            data.filesize = imagecursor.getLong(sizeColumnIndex);
            // A row already in the activity's selection keeps its position here, so reloading does
            // not lose existing selections.
            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
            if( data.selNo == -1 ) {
                bAllCheck = false;
            }
            mListData.add(data);

            imagecursor.moveToNext();
        }
        imagecursor.close();

        mAdapter.notifyDataSetChanged();
        // With no images bAllCheck stays true, so the select-all checkbox is set checked for an
        // empty gallery.
        activityParent.setAllCheckbox(bAllCheck);
    }

    /**
     * Clears the first row whose thumbid matches and decrements mSelCount, then re-reads every
     * row's position from the activity so later numbers reflect the removal.
     */
    public void deselectOne(long thumid) {
        for (int i = 0; i < mListData.size(); i++) {
            GalleryImageData data = mListData.get(i);
            if( data.thumbid==thumid ) {
                data.selNo = -1;
                mSelCount--;
                break;
            }
        }

        // reload
        for (int i = 0; i < mListData.size(); i++) {
            GalleryImageData data = mListData.get(i);
            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Tries to add every unselected row and returns false when an add was refused or when the
     * choice was deferred to a confirmation dialog.
     */
    public boolean selectAll() {

        boolean bOk = true;

        int nCount = 0;
        // nCount counts unselected rows the activity reports addable at this moment, before any of
        // them is added, and is used only to ask whether new pages are needed.
        for (int i = 0; i < mListData.size(); i++) {
            if( mListData.get(i).selNo==-1 ) {
                if( activityParent.checkAddAvailable(mListData.get(i).thumbid)==1 ) {
                    nCount++;
                }
            }
        }

        if( activityParent instanceof AlbumGalleryActivity ) {
            // 앨범추가

            if( ((AlbumGalleryActivity) activityParent).isAddPage(nCount) ) {
                AlertDialog.Builder ab = new AlertDialog.Builder(activityParent, AlertDialog.THEME_HOLO_LIGHT);
                ab.setMessage("사진을 더 선택하시려면 페이지가 추가됩니다. 추가하시겠습니까?").setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                for (int i = 0; i < mListData.size(); i++) {
                                    GalleryImageData data = mListData.get(i);
                                    if( data.selNo==-1 ) {

                                        // check
                                        int nCheck = activityParent.checkAddAvailable(mListData.get(i).thumbid);
                                        // Adds rows in grid order until the first row that
                                        // checkAddAvailable does not accept, so rows after that
                                        // point stay unselected.
                                        if( nCheck == 0 ) {
                                            break;
                                        } else if( nCheck == 1 ) {
                                            // ok
                                            activityParent.addPhoto(data.thumbid, data.filepath, data.folderid);
                                            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                                            // Notifies per added row, then the reload below
                                            // recomputes all rows because added photos can shift
                                            // positions.
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        else {
                                            break;
                                        }
                                    }
                                }

                                // reload
                                for (int i = 0; i < mListData.size(); i++) {
                                    GalleryImageData data = mListData.get(i);
                                    data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                                }
                                mAdapter.notifyDataSetChanged();
                                activityParent.refreshList();

                                // set checkbox
                                ((AlbumGalleryActivity) activityParent).mSelectAll.setChecked(true);
                            }
                        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog idLoadingDiaog = ab.create();
                idLoadingDiaog.show();

                // Returned before the user answers the dialog, so false here does not mean the
                // user declined.
                return false;
            }
            else {
                for (int i = 0; i < mListData.size(); i++) {
                    GalleryImageData data = mListData.get(i);
                    if( data.selNo==-1 ) {

                        // check
                        int nCheck = activityParent.checkAddAvailable(mListData.get(i).thumbid);
                        // On this path a refusal also sets bOk to false, and the photos added
                        // before it stay selected.
                        if( nCheck == 0 ) {
                            bOk = false;
                            break;
                        } else if( nCheck == 1 ) {
                            // ok
                            activityParent.addPhoto(data.thumbid, data.filepath, data.folderid);
                            data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                            mAdapter.notifyDataSetChanged();
                        }
                        else {
                            bOk = false;
                            break;
                        }
                    }
                }

                // reload
                for (int i = 0; i < mListData.size(); i++) {
                    GalleryImageData data = mListData.get(i);
                    data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                }
                mAdapter.notifyDataSetChanged();
                activityParent.refreshList();
            }
        }
        else {
            // Non-album hosts skip the page check and follow the same add-until-refused loop.
            for (int i = 0; i < mListData.size(); i++) {
                GalleryImageData data = mListData.get(i);
                if( data.selNo==-1 ) {

                    // check
                    int nCheck = activityParent.checkAddAvailable(mListData.get(i).thumbid);
                    if( nCheck == 0 ) {
                        bOk = false;
                        break;
                    } else if( nCheck == 1 ) {
                        // ok
                        activityParent.addPhoto(data.thumbid, data.filepath, data.folderid);
                        data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
                        mAdapter.notifyDataSetChanged();
                    }
                    else {
                        bOk = false;
                        break;
                    }
                }
            }

            // reload
            for (int i = 0; i < mListData.size(); i++) {
                GalleryImageData data = mListData.get(i);
                data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
            }
            mAdapter.notifyDataSetChanged();
            activityParent.refreshList();
        }

        // True only when every unselected row was accepted, including the case where nothing was
        // unselected.
        return bOk;
    }

    /**
     * Asks the activity to remove each row whose selNo is not -1; local selNo values are not
     * changed here, so the grid keeps showing them until they are recomputed.
     */
    public void removeAll() {
        for (int i = 0; i < mListData.size(); i++) {
            GalleryImageData data = mListData.get(i);
            if( data.selNo !=-1 ) {
                activityParent.removeOneSelect(data.thumbid, data.folderid);
            }
        }
    }
}
