/*
 * Handles the first fade of each slide: at its start the view is made visible and the path at the
 * animator's current index is loaded into it with Glide, center-cropped. At its end a second fade
 * begins, whose FadeEndListener reads this listener's animator, view and context.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.print.FadeAnimationUtils;

import java.io.File;

class SlideShowFadeListener implements Animation.AnimationListener {
    final SlideShowAnimator animator;
    final ImageView view;
    final Context context;

    SlideShowFadeListener(SlideShowAnimator animator, ImageView view, Context context) {
        this.animator = animator;
        this.view = view;
        this.context = context;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        view.setVisibility(View.VISIBLE);
        // The index stays within the list because FadeEndListener wraps it to 0 and showNextImage
        // checks it before any fade starts.
        Glide.with(context).load(new File(((String) animator.imagePaths.get(animator.currentIndex)))).centerCrop().into(view);
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        FadeAnimationUtils.fadeAnimation(view, true, animator.fadeMSec, new FadeEndListener(this));
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
