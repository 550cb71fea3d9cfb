/*
 * Shows the device's image folders (MediaStore buckets) in a grid with two cells per row. Each
 * entry carries its image count, a thumbnail path and how many of its images are currently
 * selected. loadData groups the image rows by bucket id, takes selection counts from
 * GalleryGlobalData or AlbumContents depending on the host activity, and then sorts folders with
 * the most selections first. Tapping a folder asks GalleryAllActivity or AlbumGalleryActivity to
 * show that folder's images. removeSelectedOneFile lowers one folder's count and re-sorts, and the
 * adapter shares mListDataPoint, so every reorder shows after notifyDataSetChanged.
 */
package com.cyrinix.lguplusprint.gallery;

import android.database.Cursor;
import android.net.Uri;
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
import androidx.fragment.app.FragmentActivity;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.AlbumContents;
import com.cyrinix.lguplusprint.album.AlbumGalleryActivity;
import com.cyrinix.lguplusprint.gallery.utils.GalleryFolderData;
import com.cyrinix.lguplusprint.gallery.utils.GalleryFolderGridAdapter;
import com.cyrinix.lguplusprint.gallery.utils.GalleryGlobalData;
import com.cyrinix.lguplusprint.gallery.utils.GallerySelectData;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderFrament extends Fragment implements View.OnClickListener {
    View mParentView;

    RelativeLayout mLayoutBack;
    GridView mGridView;
    FrameLayout mFrameContainer;

    GalleryFolderGridAdapter mAdapter;

    public int m_nFromWhere = -1;
    public int m_nSizeId = -1;
    public int m_nPidx = -1;
    public GlobalStat.SelectPhotoBookInfo curBookInfo = null;

    int mSelCount;
    int SCREEN_WIDTH = 0;
    int MARGIN_SIZE = 0;
    int CELL_SIZE = 0;

    List<GalleryFolderData> mListDataPoint = new ArrayList<GalleryFolderData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_gallery_folder, container, false);

        getDisplaySize();



        mGridView = (GridView) mParentView.findViewById(R.id.gridGallery);

        setGridView();

        return mParentView;
    }


    /**
     * Each cell is half the screen width, e.g. 1080 gives 540; the 10dp margin goes separately to
     * the adapter.
     */
    private void getDisplaySize() {
        SCREEN_WIDTH = CommonUtils.getDisplaySize(getActivity()).x;
        MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        CELL_SIZE = (SCREEN_WIDTH) / 2;
    }

    private void setGridView() {

        mAdapter = new GalleryFolderGridAdapter(getActivity(), mListDataPoint, CELL_SIZE, MARGIN_SIZE);
        mGridView.setAdapter(mAdapter);

        // position indexes mListDataPoint directly, which holds because the adapter renders that
        // same list in the same order.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentActivity activity = getActivity();
                if (activity instanceof GalleryAllActivity) {
                    ((GalleryAllActivity) activity).showImagesOfFolder(mListDataPoint.get(position).folderid, mListDataPoint.get(position).name);
                } else if (activity instanceof AlbumGalleryActivity) {
                    ((AlbumGalleryActivity) activity).showImagesOfFolder(mListDataPoint.get(position).folderid, mListDataPoint.get(position).name);
                }
            }
        });

        loadData();
    }

    /**
     * listId holds the bucket ids in the same order as mListDataPoint, so indexOf on one finds the
     * entry in the other. This stays true during the loop because the list is only sorted
     * afterwards.
     */
    private void loadData() {
        FragmentActivity activity = getActivity();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

        List<String> listId = new ArrayList<String>();
        mListDataPoint.clear();
        if (cursor != null) {
            // The cursor starts before the first row, so moveToNext() visits every row
            while (cursor.moveToNext()) {
                GalleryFolderData data = new GalleryFolderData();

                int column_index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String absoluteUrlOfImage = cursor.getString(column_index_data);

                int column_folderid = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                data.folderid = cursor.getString(column_folderid);

                // The first image seen in a bucket creates its folder entry and counts that
                // folder's current selections.
                if (!listId.contains(data.folderid)) {
                    int column_index_folder_name = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    data.name = cursor.getString(column_index_folder_name);

                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                    data.thumbFilepath = absoluteUrlOfImage;
                    data.count = 1;

                    int nSelCount = 0;
                    if (activity instanceof GalleryAllActivity) {
                        for (int k = 0; k < GalleryGlobalData.stSelectedFiles.size(); k++) {
                            GallerySelectData item = GalleryGlobalData.stSelectedFiles.get(k);
                            if (item.folderid.equals(data.folderid)) {
                                nSelCount += 1;
                            }
                        }
                    } else if (activity instanceof AlbumGalleryActivity) {
                        // In the album activity, only page entries that actually hold an image
                        // count as selections.
                        for (int k = 0; k < AlbumContents.arrBunHalFiles.size(); k++) {
                            AlbumContents.BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(k);
                            if (item.haveImage() && data.folderid.equals(item.m_strFolderId)) {
                                nSelCount += 1;
                            }
                        }
                    }
                    data.nSelCount = nSelCount;

                    mListDataPoint.add(data);
                    listId.add(data.folderid);
                } else {
                    // Later images in the same bucket add to its count and overwrite the
                    // thumbnail, so the thumbnail ends up being the folder's last image in cursor
                    // order.
                    mListDataPoint.get(listId.indexOf(data.folderid)).count++;
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    mListDataPoint.get(listId.indexOf(data.folderid)).thumbFilepath = absoluteUrlOfImage;
                }
            }

            cursor.close();
        }

        sortFoldersBySelectedCount();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first folder with a matching id is updated, and the list is then re-sorted.
     */
    public void removeSelectedOneFile(String folderid) {
        for (final GalleryFolderData data : mListDataPoint) {
            if  (data.folderid.equals(folderid)) {
                data.nSelCount--;
                sortFoldersBySelectedCount();
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
    /**
     * Sorts folders in place by descending nSelCount, swapping whenever a later entry has a
     * strictly larger count. Each swap is done with add/remove pairs: inserting item k at i and
     * removing i+1 drops the old item i. Because k > i, item k then still sits at k, where the
     * saved item replaces it. For example, counts [0, 2, 1] become [2, 0, 1] and then [2, 1, 0].
     */
    private void sortFoldersBySelectedCount() {
        int size;
        if  (mListDataPoint.size() < 2)
            return;

        size = mListDataPoint.size();
        for(int i = 0; i < size - 1; ++i){
            for(int k = i+1; k < size; ++k){
                if(mListDataPoint.get(k).nSelCount > mListDataPoint.get(i).nSelCount) {
                    GalleryFolderData temp = mListDataPoint.get(i);
                    mListDataPoint.add(i, mListDataPoint.get(k));
                    mListDataPoint.remove(i + 1);
                    mListDataPoint.add(k, temp);
                    mListDataPoint.remove(k + 1);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
    }
}
