/*
 * Closes one slide-show cycle: when the second fade of an image ends, it moves the animator's
 * shared index to the next path, hides the view and asks the animator to start the next image.
 */
package com.zentalin.ilark.presentation.activities;

import android.view.View;
import android.view.animation.Animation;

class FadeEndListener implements Animation.AnimationListener {
    final SlideShowFadeListener listener;

    FadeEndListener(SlideShowFadeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(final Animation animation) {

    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // With three paths, an index of 2 becomes 3 here and is reset to 0 below.
        listener.animator.currentIndex++;
        // wrap around to the first image
        if (listener.animator.currentIndex >= listener.animator.imagePaths.size()) {
            listener.animator.currentIndex = 0;
        }

        listener.view.setVisibility(View.INVISIBLE);
        listener.animator.showNextImage(listener.context, listener.view);

    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
