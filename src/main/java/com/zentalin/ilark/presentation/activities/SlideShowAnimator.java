/*
 * Holds slide-show state shared with the fade listeners: paths, current index and fade duration.
 * showNextImage starts a fade with a SlideShowFadeListener, which chains a second fade whose
 * FadeEndListener advances the index and calls showNextImage again, looping over the list.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Context;
import android.widget.ImageView;

import app.print.FadeAnimationUtils;

import java.util.ArrayList;

class SlideShowAnimator {
    public void stopAnimation(ImageView view) {
    }

    public void startAnimation(Context context, ImageView view) {
        showNextImage(context, view);
    }

    ArrayList imagePaths;
    int currentIndex;
    public int fadeMSec = 5000;

    final void showNextImage(Context context, ImageView view) {
        // A null or empty list starts no fade and leaves the view as it was.
        if (imagePaths == null) {
            return;
        }
        if (currentIndex < imagePaths.size()) {
            FadeAnimationUtils.fadeAnimation(view, false, fadeMSec, new SlideShowFadeListener(this, view, context));
        }
    }

    public SlideShowAnimator(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

}
