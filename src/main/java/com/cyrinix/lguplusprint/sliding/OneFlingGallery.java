/*
 * A Gallery that caps fling speed so a fling moves at most one child width, counting what was
 * already dragged since the finger went down. Scroll distances are summed for each touch, and the
 * cap comes from constant-deceleration motion.
 */
package com.cyrinix.lguplusprint.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class OneFlingGallery extends Gallery {

    private float mDeceleration;
    /**
     * Sum of onScroll distances in the current gesture.
     */
    private float mDistanceX;

    public OneFlingGallery(Context context) {
        this(context, null);
    }

    public OneFlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Deceleration in pixels per second squared: pixels per inch (160 times density) times
        // gravity times scroll friction.
        mDeceleration = context.getResources().getDisplayMetrics().density * 160.0f
                * 386.0878f   // gravity in inches per second squared
                * ViewConfiguration.getScrollFriction();
    }

    public OneFlingGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDeceleration = context.getResources().getDisplayMetrics().density * 160.0f
                * 386.0878f   // gravity in inches per second squared
                * ViewConfiguration.getScrollFriction();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // From v squared = 2ad, the speed that stops after d pixels: with 600 px left and a = 2000
        // px/s², the limit is about 1549 px/s.
        float limit = (float)Math.sqrt((this.getWidth() - Math.abs(mDistanceX)) * mDeceleration * 2);
        // limit the velocity so that a fling travels no further than the rest of one child
        velocityX = velocityX > 0 ? Math.min(velocityX, limit) : Math.max(velocityX, -limit);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mDistanceX += distanceX;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The reset comes before super passes the event to the gesture detector, so each gesture
        // starts from zero.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDistanceX = 0;
        }
        return super.onTouchEvent(event);
    }

}
