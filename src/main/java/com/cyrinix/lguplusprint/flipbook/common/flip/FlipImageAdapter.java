/*
 * Supplies a Gallery with a freshly created ImageView for each photo path, decoding the file with
 * Utils.getSafeDecodeBitmap and the argument 1000. Every view it returns is kept by weak reference
 * in mRecycleList, so recycle can pass all of them to RecycleUtils.recursiveRecycle and
 * recycleHalf only the oldest half. When decoding runs out of memory, getView frees half of the
 * kept views and retries itself, as long as more views are kept than the gallery currently shows;
 * otherwise the error is rethrown.
 */
package com.cyrinix.lguplusprint.flipbook.common.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.sliding.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FlipImageAdapter extends BaseAdapter {
    private ArrayList<String> photoPaths;
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    private Context mContext;


    public FlipImageAdapter(Context context, ArrayList<String> photoPaths) {
        this.mContext = context;
        this.photoPaths = photoPaths;
    }///////////////////


    @Override
    public int getCount() {
        return photoPaths.size();
    }///////////////////


    @Override
    public Object getItem(int i) {
        return photoPaths.get(i);
    }///////////////////


    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }///////////////////


    public void recycle() {
        RecycleUtils.recursiveRecycle(mRecycleList);
    }///////////////////
    
    public void recycleHalf() {
        // Integer halving rounds down: with 7 entries, the first 3 are recycled and removed and 4
        // remain.
        int listSize = mRecycleList.size() / 2;
        RecycleUtils.recursiveRecycle(mRecycleList.subList(0, listSize));
        
        for(int i=0; i < listSize; i++) {
            // Removing index 0 repeatedly drops the entries just recycled, which are the oldest.
            mRecycleList.remove(0);
        }
    }///////////////////


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The convert view is ignored, so every call builds a new view and adds another list
        // entry.
        ImageView imageView = new ImageView(mContext);
        try {
            Bitmap bmp = Utils.getSafeDecodeBitmap(photoPaths.get(i), 1000);
            if(bmp != null) {
                imageView.setImageBitmap(bmp);
            }
        }catch(OutOfMemoryError e) {
            // free half of the cached views and retry while more are cached than shown
            if(mRecycleList.size() > viewGroup.getChildCount()) {
                Log.w(""+this, e.toString());
                recycleHalf();
                System.gc();
                // Each retry halves the list, so the recursion ends once the kept views are no
                // more than the visible children.
                return getView(i, view, viewGroup);
            }else {
                throw e;
            }
        }
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new Gallery.LayoutParams(
                        Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        // A weak reference lets views the gallery has dropped be collected despite this list.
        mRecycleList.add(new WeakReference<View>(imageView));
        return imageView;
    }///////////////////
}
