/*
 * Decides for each touch whether this ViewPager takes the gesture. Touches on a child registered
 * through setChildId are left to that child. Elsewhere a GestureDetector marks moves that are more
 * horizontal than vertical, and those are intercepted while the base pager still sees each event.
 */
package com.cyrinix.lguplusprint.sliding;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class HorizontalViewPager extends ViewPager {

	/**
	 * View id of the nested view whose area keeps its own touches; 0 or less turns the check off.
	 */
	private int childId;

    private GestureDetector xScrollDetector;
	public void setChildId(int childId) {
		this.childId = childId;
	}

    public HorizontalViewPager(Context context)
    {
        super(context);
        xScrollDetector = new GestureDetector(getContext(), new XScrollDetector());
    }

    public HorizontalViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        xScrollDetector = new GestureDetector(getContext(), new XScrollDetector());
    }
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (childId > 0) {
			View innerPager = findViewById(childId);
			if (innerPager != null) {
				Rect rect = new Rect();
				innerPager.getHitRect(rect);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					return false;
				}
			}
		}
            
		// Only onScroll during a drag makes this true, e.g. distanceX 12 and distanceY 5; a down
		// event or a mostly vertical move falls through to the base decision.
		if(xScrollDetector.onTouchEvent(event)) {
              // The base pager still sees the event, which keeps its drag tracking current before
              // this view takes the gesture.
              super.onInterceptTouchEvent(event);
              return true;
          }
          else
              return super.onInterceptTouchEvent(event);
    }
    
    class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
