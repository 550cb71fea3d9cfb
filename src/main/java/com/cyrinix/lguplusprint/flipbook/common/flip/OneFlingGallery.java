/*
 * A Gallery that caps fling speed so that one fling travels at most the rest of one view width.
 * onTouchEvent zeroes the drag distance on each ACTION_DOWN, onScroll adds each horizontal step to
 * mDistanceX, and onFling uses that total to clamp the velocity before passing it to Gallery.
 */
package com.cyrinix.lguplusprint.flipbook.common.flip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class OneFlingGallery extends Gallery {
    /**
     * Deceleration in pixels per second squared: pixels per inch (density × 160), times gravity in
     * inches per second squared, times the platform scroll friction.
     */
    private float mDeceleration;
    private float mDistanceX;


    public OneFlingGallery(Context context) {
        this(context, null);
    }///////////////////


    public OneFlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        // 386.0878 : gravity in inches per second squared
        mDeceleration = ppi * 386.0878f * ViewConfiguration.getScrollFriction();
    }///////////////////


    /**
     * The same deceleration is computed here as in the two-argument constructor.
     */
    public OneFlingGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        mDeceleration = ppi * 386.0878f * ViewConfiguration.getScrollFriction();
    }///////////////////


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // limit the velocity so that one fling moves at most one item
        final float distance = Math.abs(mDistanceX);
        // Remaining distance to a full width, e.g. width 1000 dragged 400 leaves 600.
        final float extra = getWidth() - distance;
        // From v² = 2·a·d, this is the speed that decelerates to rest exactly after the remaining
        // distance.
        final float ut = (float) Math.sqrt(extra * mDeceleration * 2.0f);
        final float correctedVelocity;
        // The clamp keeps the fling's direction and limits only its magnitude.
        if(velocityX > 0)
            correctedVelocity = Math.min(velocityX, ut);
        else
            correctedVelocity = Math.max(velocityX, -ut);
        return super.onFling(e1, e2, correctedVelocity, velocityY);
    }///////////////////


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mDistanceX += distanceX;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }///////////////////


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mDistanceX = 0.0f;
        }
        return super.onTouchEvent(event);
    }///////////////////
}
