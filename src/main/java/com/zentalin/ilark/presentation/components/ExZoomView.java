/*
 * Scales its children by pinch, between 1x and 4x, around the pinch focus. Touches go to a
 * ScaleGestureDetector both when intercepted and when handled, and each scale step multiplies the
 * running zoom and applies it to every child. While zoom is above 1 the linked pager cannot swipe,
 * and swiping returns once zoom is back at 1.
 */
package com.zentalin.ilark.presentation.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * 두 손가락으로 확대/축소하는 페이지 틀(1~4배). 확대된 동안에는 부모 페이지 넘김을 막는다.
 */
public class ExZoomView extends FrameLayout {
    private static final float MAX_ZOOM = 4f;

    private float zoom = 1f;
    private SwipeViewPager parentPager;
    private final ScaleGestureDetector scaleDetector;

    public ExZoomView(Context context) {
        this(context, null);
    }

    public ExZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous event, so it multiplies the running zoom;
                // e.g. 3 × 1.5 = 4.5, which is clamped to 4.
                setZoom(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setParentViewPager(SwipeViewPager pager) {
        this.parentPager = pager;
    }

    public float getZoom() {
        return zoom;
    }

    private void setZoom(float value, float focusX, float focusY) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, value));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPivotX(focusX);
            getChildAt(i).setPivotY(focusY);
            getChildAt(i).setScaleX(zoom);
            getChildAt(i).setScaleY(zoom);
        }
        // Without a pager from setParentViewPager, zooming still works but page swiping is left
        // alone.
        if (parentPager != null) parentPager.setEnableSwipe(zoom <= 1f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        // Taking the stream once a second finger is down keeps children from seeing the pinch,
        // while single-finger touches still reach them.
        return ev.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return ev.getPointerCount() > 1 || super.onTouchEvent(ev);
    }
}
