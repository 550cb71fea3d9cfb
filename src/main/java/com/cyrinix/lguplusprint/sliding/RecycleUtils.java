/*
 * Walks a view tree depth first. It clears backgrounds and image drawables and detaches children
 * so the views stop holding their drawables.
 */
package com.cyrinix.lguplusprint.sliding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Drops the drawables of a view tree so their bitmaps can be collected.
 */
public class RecycleUtils {
    public static void recursiveRecycle(View root) {
        if (root == null)
            return;
        root.setBackground(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                recursiveRecycle(group.getChildAt(i));
            // AdapterView throws on removeAllViews, so its children only lose their drawables and
            // stay attached.
            if (!(root instanceof AdapterView))
                group.removeAllViews();
        }
        if (root instanceof ImageView)
            ((ImageView) root).setImageDrawable(null);
    }

    /**
     * References that are already cleared give null, which the single-view overload returns on at
     * once.
     */
    public static void recursiveRecycle(List<WeakReference<View>> recycleList) {
        for (WeakReference<View> ref : recycleList)
            recursiveRecycle(ref.get());
    }
}
