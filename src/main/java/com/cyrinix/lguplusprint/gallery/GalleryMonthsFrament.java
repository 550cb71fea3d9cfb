/*
 * Builds a month-by-month list of the device's images by grouping MediaStore rows on the year and
 * month of DATE_ADDED in the default time zone. For each month it records the image count, a
 * title, calendar layout values and one thumbnail path per day, which GalleryMonthListAdapter
 * draws at CELL_SIZE. Tapping a day thumbnail reads year, month and day from the view's tags and
 * forwards them to the hosting GalleryAllActivity or AlbumGalleryActivity through
 * showImagesOfMonth.
 */
package com.cyrinix.lguplusprint.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.AlbumGalleryActivity;
import com.cyrinix.lguplusprint.gallery.utils.GalleryMonthData;
import com.cyrinix.lguplusprint.gallery.utils.GalleryMonthListAdapter;
import com.cyrinix.lguplusprint.gallery.utils.ImageClickCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GalleryMonthsFrament extends Fragment implements View.OnClickListener {

    View mParentView;

    FrameLayout mFrameContainer;

    ListView mListView;
    GalleryMonthListAdapter mAdapter;

    int mSelCount = 0;

    /**
     * Public and settable by the host, but this fragment never reads these values itself.
     */
    public int m_nFromWhere = -1;
    public int m_nSizeId = -1;
    public int m_nPidx = -1;
    public GlobalStat.SelectPhotoBookInfo curBookInfo = null;


    int SCREEN_WIDTH = 0;
    int MARGIN_SIZE = 0;
    int CELL_SIZE = 0;
    List<GalleryMonthData> mListData = new ArrayList<GalleryMonthData>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.fragment_gallery_month, container, false);

        // Must come before setGridView, which hands CELL_SIZE to the adapter.
        getDisplaySize();

        mListView = mParentView.findViewById(R.id.listMonth);

        setGridView();
        return mParentView;
    }

    @Override
    public void onClick(View view) {
    }

    private void getDisplaySize() {
        SCREEN_WIDTH = CommonUtils.getDisplaySize(getActivity()).x;
        MARGIN_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Fits four columns with three 3 dp gaps, e.g. (1080 - 27) / 4 = 263 px at density 3.
        CELL_SIZE = (SCREEN_WIDTH - (MARGIN_SIZE*3)) / 4;
    }

    private void setGridView() {

        ImageClickCallBack imageClickCallBack = new ImageClickCallBack() {
            @Override
            public void clickImage(View view) {

                // If any of these tags is missing, unboxing null throws NullPointerException.
                int year = (int)view.getTag(R.string.key_param1);
                int month = (int)view.getTag(R.string.key_param2);
                int day = (int)view.getTag(R.string.key_param3);

                FragmentActivity activity = getActivity();
                // A tap does nothing under any other host activity.
                if( activity instanceof GalleryAllActivity )
                    ((GalleryAllActivity)activity).showImagesOfMonth(year, month, day);
                else if( activity instanceof AlbumGalleryActivity )
                    ((AlbumGalleryActivity)activity).showImagesOfMonth(year, month, day);
            }
        };

        mAdapter = new GalleryMonthListAdapter(getActivity(), mListData, CELL_SIZE, imageClickCallBack);
        mListView.setAdapter(mAdapter);

        loadData();
    }

    /**
     * Rows arrive in descending DATE_ADDED order, so each month's rows are consecutive, and a new
     * GalleryMonthData starts whenever the year or month changes.
     */
    private void loadData() {

        String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };

        final Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        int column_index_id          = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int column_index_filepath    = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int column_index_time    = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

        int count                    = cursor.getCount();
        cursor.moveToFirst();

        GalleryMonthData data = null;

        // Starting from year 0 ensures the first row always opens a new group.
        int prevYear = 0, preMonth = 0, prevDay = 0;
        for (int i = 0; i < count; i++) {
            String filepath = cursor.getString(column_index_filepath);
            long milliSeconds = cursor.getLong(column_index_time) * 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            int curYear = calendar.get(Calendar.YEAR);
            int curMonth = calendar.get(Calendar.MONTH);
            int curDay = calendar.get(Calendar.DAY_OF_MONTH);

            if (prevYear != curYear ||
                    preMonth != curMonth) {

                data = new GalleryMonthData();
                data.count = 1;
                // Calendar months are zero-based, so curMonth+1 is the month number shown in the
                // title.
                data.strDate = String.format(getActivity().getResources().getString(R.string.month_title), curMonth+1, curYear);
                data.year = curYear;
                data.month = curMonth;

                data.dayCnt = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                data.weekdays = calendar.get(Calendar.WEEK_OF_MONTH);

                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Weeks spanned equals the week of the month's last day minus the week of its
                // first day, plus one; e.g. a 31-day month starting on Saturday, with Sunday as
                // first weekday, spans weeks 1 to 6, giving 6.
                int nStartWday = calendar.get(Calendar.WEEK_OF_MONTH);
                calendar.add(Calendar.MONTH, 1);
                // Adding a month to the 1st and stepping back one day lands on the month's last
                // day.
                calendar.add(Calendar.DATE, -1);
                int nEndWday = calendar.get(Calendar.WEEK_OF_MONTH);
                data.weekdays = nEndWday - nStartWday + 1;

                mListData.add(data);

                // prev week
                Calendar caltemp = Calendar.getInstance();
                // Finds the previous month's last week: prevWeekEnd is that month's last day, and
                // nWDay is its weekday counted from Sunday as 0 to Saturday as 6.
                caltemp.setTimeInMillis(milliSeconds);
                caltemp.add(Calendar.MONTH, -1);
                data.prevWeekEnd = caltemp.getActualMaximum(Calendar.DAY_OF_MONTH);
                caltemp.set(Calendar.DAY_OF_MONTH, data.prevWeekEnd);
                int nWDay = caltemp.get(Calendar.DAY_OF_WEEK) - 1;
                // As traced: if the previous month ends on Wednesday the 30th, nWDay is 3 and
                // prevWeekStart is 30 - 3 - 1 = 26; if it ends on a Saturday, start equals end.
                if (nWDay == 6)
                    data.prevWeekStart = data.prevWeekEnd;
                else
                    data.prevWeekStart = data.prevWeekEnd - nWDay - 1;

                // Indexed by day minus one, so thumbFilepaths needs at least 31 slots; the first
                // row seen for a day, which is the newest, becomes its thumbnail.
                data.thumbFilepaths[curDay-1] = filepath;

                prevYear = curYear;
                preMonth = curMonth;
                prevDay = curDay;
            }
            else {
                data.count++;

                // Later rows from the same day are counted but leave the newest image as that
                // day's thumbnail.
                if (prevDay != curDay) {
                    data.thumbFilepaths[curDay-1] = filepath;
                    prevDay = curDay;
                }
            }

            cursor.moveToNext();
        }
        cursor.close();

        // This method appends to mListData and never clears it first.
        mAdapter.notifyDataSetChanged();
    }
}
