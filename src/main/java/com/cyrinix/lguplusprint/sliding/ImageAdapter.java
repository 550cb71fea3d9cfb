/*
 * Supplies ImageViews for a Gallery from an array resource of drawable ids and keeps weak
 * references to each view it makes. When decoding an image runs out of memory, the oldest half of
 * those views goes to RecycleUtils and the load is retried.
 */
package com.cyrinix.lguplusprint.sliding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Views in creation order, oldest first; weak references let views the gallery has dropped
     * still be collected.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    TypedArray m_arrImgs;
    int m_nArrayId;
    public ImageAdapter(Context c, int nArrayId) {
        mContext = c;
        this.m_nArrayId = nArrayId;

        m_arrImgs = c.getResources().obtainTypedArray(m_nArrayId);
    }

    public int getCount() {
        return m_arrImgs.length();
    }

    public Object getItem(int position) {
        return m_arrImgs.getResourceId(position, -1);
    }

    public long getItemId(int position) {
        return position;
    }

    public void recycle() {
        RecycleUtils.recursiveRecycle(mRecycleList);
    }

    public void recycleHalf() {
        // Half, rounded down: 5 tracked views recycle the first 2. Recycling runs on the sublist
        // before the removals, since removing from the backing list invalidates that sublist.
        int nCount = mRecycleList.size()/2;
        RecycleUtils.recursiveRecycle(mRecycleList.subList(0, nCount));
        for(int i = 0; i < nCount; i++)
            mRecycleList.remove(0);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is never reused, so each shown item
        // becomes its own tracked view.
        ImageView i = new ImageView(mContext);
        try {
            i.setImageResource(m_arrImgs.getResourceId(position, -1));
        } catch (OutOfMemoryError e) {
            // Retry only while more views are tracked than the parent currently holds, and more
            // than one, so that half of them is at least one; otherwise the error is rethrown.
            if(mRecycleList.size() > Math.max(1, parent.getChildCount())) {
                Log.w(""+this, e.toString());
                this.recycleHalf();
                System.gc();
                // Each retry halves the list, so recursion ends: with 8 tracked views and 3
                // children it goes 8, 4, 2 and then rethrows.
                return getView(position, convertView,parent);
            } else {
                throw e;
            }
        }
        i.setAdjustViewBounds(true);
        i.setScaleType(ImageView.ScaleType.CENTER_CROP);
        i.setLayoutParams(new Gallery.LayoutParams(-1, -1));
        mRecycleList.add(new WeakReference<View>(i));

        return i;
    }
}
