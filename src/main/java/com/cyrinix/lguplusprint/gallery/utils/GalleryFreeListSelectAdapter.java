/*
 * Lists the selected photos, each with a delete button, reusing convertView when it is given. An
 * entry whose thumbid is not -1 is loaded from its path as a file URI. An entry whose thumbid is
 * -1 has its path URI-decoded and passed to Universal Image Loader; if that path is null or empty,
 * the delete button is hidden. Tapping delete removes the entry from this adapter's list, calls
 * setSelectItem with the old position, refreshes the view, and then calls removeOneSelect on the
 * Context, which must be a GalleryAllActivity.
 */
package com.cyrinix.lguplusprint.gallery.utils;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.gallery.GalleryAllActivity;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryFreeListSelectAdapter extends BaseAdapter {
    Context mContext;
    private List<GallerySelectData> listdata;
    private LayoutInflater inflater = null;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    int IMAGECELL_SIZE;


    public GalleryFreeListSelectAdapter(Context context, List<GallerySelectData> aListArray, int aImageSize) {
        mContext = context;
        listdata = aListArray;
        IMAGECELL_SIZE = aImageSize;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Swaps in a new backing list without refreshing the view; notifyDataSetChanged must follow
     * for the change to appear.
     */
    public void reloadSelectData(List<GallerySelectData> aListArray) {
        listdata = aListArray;
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View aView = convertView;

        if (aView == null)
            aView = inflater.inflate(R.layout.gallery_selectimage_one, null);

        final GallerySelectData aSelData = listdata.get(position);

        ImageView aImageView = (ImageView) aView.findViewById(R.id.img_thumb);
        // Clears the reused view's bitmap so the previous entry's photo does not appear while this
        // one loads.
        aImageView.setImageBitmap(null);
        // A thumbid of -1 marks an entry that is loaded from its stored path through the second
        // loader, not through loadImageWithPicasso.
        if (aSelData.thumbid != -1) {
            MyImageLoader.loadImageWithPicasso(mContext, (ImageView) (aView.findViewById(R.id.img_thumb)), "file://" + aSelData.filepath, R.drawable.no_image, R.drawable.no_image, true, IMAGECELL_SIZE, IMAGECELL_SIZE);

            aView.findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
        } else {
            // no media-store id: load the stored (encoded) path directly
            if (aSelData.filepath != null && !aSelData.filepath.equals("")) {

                // The stored path is URI-encoded, so it is decoded before being handed to
                // displayImage.
                String decodedFilePath = Uri.decode(aSelData.filepath);
                imageLoader.displayImage(decodedFilePath, (ImageView) (aView.findViewById(R.id.img_thumb)), options, null);
                aView.findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
            } else
                aView.findViewById(R.id.imgDelete).setVisibility(View.INVISIBLE);
        }


        // Both tags are rewritten on every bind, so a reused delete button always refers to the
        // entry and position it currently shows.
        aView.findViewById(R.id.imgDelete).setTag(aSelData);
        aView.findViewById(R.id.imgDelete).setTag(R.string.key_param1, position);
        aView.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The position is the one captured when the view was bound, not a value looked up
                // again at tap time.
                int nPosition = (Integer) arg0.getTag(R.string.key_param1);
                final GallerySelectData aSelData = (GallerySelectData) arg0.getTag();

                // Removes the first element equal to the tagged entry, then tells the activity the
                // position it had before the removal.
                listdata.remove(aSelData);
                ((GalleryAllActivity) mContext).setSelectItem(nPosition);
                // The list is refreshed before the activity is asked to drop the selection, so the
                // activity's removeOneSelect runs after this list has already shrunk.
                notifyDataSetChanged();

                ((GalleryAllActivity) mContext).removeOneSelect(aSelData.thumbid, aSelData.folderid);
            }
        });

        return aView;
    }
}
