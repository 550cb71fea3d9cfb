/*
 * Renders GalleryDayData rows either as a date header showing the date, year and photo count, or
 * as a strip of up to six thumbnail cells. Each getView call inflates a new layout rather than
 * reusing convertView, so no state from an earlier row has to be cleared. For each of a row's
 * photos it sizes the cell, tags the thumbnail with that photo's data, shows its selection number
 * and low-quality warning, loads the image and sends taps to the ImageClickCallBack. The public
 * book settings feed only the warning check, so they must be set before the list draws.
 */
package com.cyrinix.lguplusprint.gallery.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrinix.lguplusprint.BaseGalleryActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryDayListAdapter extends BaseAdapter {
    Context mContext;
    private List<GalleryDayData> listdata;
    private LayoutInflater inflater = null;
    /**
     * Pixel height given to every thumbnail cell, and the square target size passed to the image
     * loader.
     */
    int IMAGECELL_SIZE;

    DisplayImageOptions options;

    ImageClickCallBack mCallBack;
    /**
     * Number of cells shown per row: cells from this index up to the sixth are hidden. A value of
     * 4 hides cells 5 and 6; a value of 6 or more hides none.
     */
    int mMaxRowCount;

    public BaseGalleryActivity activityParent;
    /**
     * Read only by the low-quality check in getView; if the caller never sets them, the defaults
     * of -1 and null are passed on unchanged.
     */
    public int m_nFromWhere = -1;
    public int m_nSizeId = -1;
    public int m_nPidx = -1;
    public GlobalStat.SelectPhotoBookInfo curBookInfo = null;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The list is kept by reference, so rows added to it later appear after notifyDataSetChanged.
     */
    public GalleryDayListAdapter(Context context, List<GalleryDayData> aListArray, int aImageSize, ImageClickCallBack mcallBack, int maxrow) {
        mContext = context;
        listdata = aListArray;
        IMAGECELL_SIZE = aImageSize;
        mCallBack = mcallBack;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        mMaxRowCount = maxrow;
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the GalleryDayData at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GalleryDayData aDayData = listdata.get(position);

        View aView = null;
        // A type of 0 selects the header layout; every other value is treated as a photo row.
        if (aDayData.type == 0) {
            // header row: date, year and photo count
            aView = inflater.inflate(R.layout.gallery_daycomment_one, null);
            ((TextView) aView.findViewById(R.id.txtDate)).setText(aDayData.strDate);
            ((TextView) aView.findViewById(R.id.txtYear)).setText(aDayData.strYear);

            ((TextView) aView.findViewById(R.id.txtCount)).setText(String.format(mContext.getResources().getString(R.string.number_comment), aDayData.count));
        } else {
            // Photo rows always inflate gallery_day_one afresh.
            aView = inflater.inflate(R.layout.gallery_day_one, null);
            // Parallel id tables: index i names the image, cell, selection-number text and warning
            // view of the i-th cell. The same i also indexes the row's data arrays.
            int[] arrayImageId = {R.id.imgThumb1, R.id.imgThumb2, R.id.imgThumb3, R.id.imgThumb4, R.id.imgThumb5, R.id.imgThumb6};
            int[] arrayLayoutId = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6};
            int[] arraySelId = {R.id.txtSelNo1, R.id.txtSelNo2, R.id.txtSelNo3, R.id.txtSelNo4, R.id.txtSelNo5, R.id.txtSelNo6};
            int[] arrayWarningId = {R.id.lvWarnning1, R.id.lvWarnning2, R.id.lvWarnning3, R.id.lvWarnning4, R.id.lvWarnning5, R.id.lvWarnning6};

            // hide cells beyond the row width
            for (int i = mMaxRowCount; i < 6; i++) {
                (aView.findViewById(arrayLayoutId[i])).setVisibility(View.GONE);
            }

            // Fills only the first count cells, so count must not exceed 6 or the id tables
            // overflow. Cells from count up to mMaxRowCount keep the state they were inflated
            // with.
            for (int i = 0; i < aDayData.count; i++) {
                ImageView aThumb = (ImageView) aView.findViewById(arrayImageId[i]);
                RelativeLayout aLayoutThumb = (RelativeLayout) aView.findViewById(arrayLayoutId[i]);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) aLayoutThumb.getLayoutParams();
                RelativeLayout aLvWarning = (RelativeLayout) aView.findViewById(arrayWarningId[i]);
                params.height = IMAGECELL_SIZE;
                aLayoutThumb.setLayoutParams(params);

                // Stores the photo's data on the view that is later passed to clickImage, so the
                // callback can read it back by these keys without knowing the row or cell index.
                aThumb.setTag(R.string.key_param1, aDayData.thumbids[i]);
                aThumb.setTag(R.string.key_param2, aDayData.filepaths[i]);
                aThumb.setTag(R.string.key_param3, aDayData.folderids[i]);
                aThumb.setTag(R.string.key_param4, aDayData.selids[i]);
                aThumb.setTag(R.string.key_param5, aLvWarning);

                // A selection number above 0 marks the photo as chosen and shows that number; zero
                // or below hides the label.
                if (aDayData.selids[i] > 0) {
                    TextView aTvSelNo = (TextView) aView.findViewById(arraySelId[i]);
                    aTvSelNo.setText(String.valueOf(aDayData.selids[i]));
                    aTvSelNo.setVisibility(View.VISIBLE);
                } else {
                    TextView aTvSelNo = (TextView) aView.findViewById(arraySelId[i]);
                    aTvSelNo.setText(String.valueOf(aDayData.selids[i]));
                    aTvSelNo.setVisibility(View.GONE);
                }

                if (aDayData.selids[i] > 0) {
                    if (Utils.getLowQualitySize(m_nFromWhere, m_nSizeId, m_nPidx, curBookInfo, String.format("file://%s", aDayData.filepaths[i]))) {
                        aLvWarning.setVisibility(View.VISIBLE);
                    } else {
                        aLvWarning.setVisibility(View.GONE);
                    }

                } else {
                    aLvWarning.setVisibility(View.GONE);
                }

                MyImageLoader.loadImageWithPicasso(mContext, aThumb, "file://" + aDayData.filepaths[i], R.drawable.no_image, R.drawable.no_image, true, IMAGECELL_SIZE, IMAGECELL_SIZE);

                // Each cell gets its own listener, which hands the tapped ImageView, tags
                // included, to the callback.
                aThumb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mCallBack.clickImage(arg0);
                    }
                });
            }
        }

        return aView;
    }
}
