/*
 * Passes every touch to a GestureDetector and turns a fling that is more horizontal than vertical,
 * long enough and fast enough into a call of onSwipeLeft or onSwipeRight; both are empty here, so
 * a subclass overrides them.
 */
package com.cyrinix.lguplusprint.calendar;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Touch listener that reports horizontal flings as swipes left / right. */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;
	private final GestureDetector m_detector;

	public OnSwipeTouchListener(Context context) {
		m_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the rest of the gesture coming, so onFling can
				// fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) return false;
				float dx = e2.getX() - e1.getX();
				// Example: dx = -150, dy = 40, velocityX = -800 passes all three tests and becomes
				// a left swipe; dx = 80 fails the 100-pixel distance.
				if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) return false;
				if (dx > 0) onSwipeRight();
				else onSwipeLeft();
				return true;
			}
		});
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return m_detector.onTouchEvent(event);
	}
}
