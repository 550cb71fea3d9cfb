/*
 * Shows GalleryImageData photos as square grid cells, reusing convertView when it is given. Each
 * bind clears the old bitmap and loads the photo file at IMAGECELL_SIZE. It shows the selection
 * number when selNo is above 0, and for selected photos shows a low-quality warning decided by
 * Utils.getLowQualitySize from the public book settings. Last, the image layout is forced to
 * IMAGECELL_SIZE square.
 */
package com.cyrinix.lguplusprint.gallery.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryImageGridAdapter extends BaseAdapter {
    Context mContext;
    private List<GalleryImageData> listdata;
    private LayoutInflater inflater = null;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Pixel size used both for the image loader's target and for the width and height of the
     * cell's layout.
     */
    int IMAGECELL_SIZE;

    /**
     * Read only by the low-quality check; the defaults of -1 and null are passed on unchanged
     * unless the caller sets these before the grid draws.
     */
    public int m_nFromWhere = -1;
    public int m_nSizeId = -1;
    public int m_nPidx = -1;
    public GlobalStat.SelectPhotoBookInfo curBookInfo = null;

    public GalleryImageGridAdapter(Context context, List<GalleryImageData> aListArray, int aImageSize) {
        mContext = context;
        listdata = aListArray;
        IMAGECELL_SIZE = aImageSize;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the GalleryImageData at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GalleryImageData aImageData = listdata.get(position);
        View aView = convertView;


        if (aView == null)
            aView = inflater.inflate(R.layout.gallery_image_one, null);

        // clear the recycled cell before loading so the previous image is not shown
        ImageView aImageView = (ImageView) aView.findViewById(R.id.img_thumb);
        aImageView.setImageBitmap(null);

        MyImageLoader.loadImageWithPicasso(mContext, (ImageView) (aView.findViewById(R.id.img_thumb)), "file://" + aImageData.filepath, R.drawable.no_image, R.drawable.no_image, true, IMAGECELL_SIZE, IMAGECELL_SIZE);

        // The default selNo of -1, like any value of 0 or below, hides the number; 3 shows the
        // text "3".
        if (aImageData.selNo > 0) {
            aView.findViewById(R.id.txtSelNo).setVisibility(View.VISIBLE);
            ((TextView) aView.findViewById(R.id.txtSelNo)).setText(String.valueOf(aImageData.selNo));
        } else
            aView.findViewById(R.id.txtSelNo).setVisibility(View.GONE);

        // The warning appears only on selected photos and is explicitly hidden in every other
        // case, so a reused cell never keeps an earlier warning.
        if (aImageData.selNo > 0) {
            if (Utils.getLowQualitySize(m_nFromWhere, m_nSizeId, m_nPidx, curBookInfo, String.format("file://%s", aImageData.filepath)))
                aView.findViewById(R.id.lvWarnning).setVisibility(View.VISIBLE);
            else
                aView.findViewById(R.id.lvWarnning).setVisibility(View.GONE);
        } else {
            aView.findViewById(R.id.lvWarnning).setVisibility(View.GONE);
        }


        // The cast requires layoutImage's parent to be a LinearLayout. Its size is reapplied on
        // every bind, so the cell is always IMAGECELL_SIZE by IMAGECELL_SIZE.
        LinearLayout.LayoutParams aLayparams = (LinearLayout.LayoutParams) aView.findViewById(R.id.layoutImage).getLayoutParams();
        aLayparams.width = IMAGECELL_SIZE;
        aLayparams.height = IMAGECELL_SIZE;
        aView.findViewById(R.id.layoutImage).setLayoutParams(aLayparams);
        return aView;
    }
}
