/*
 * Holds one MotionEvent set by setEvent and answers its getters as if only one finger touched: the
 * pointer count is always 1 and indexed coordinates ignore the index. PwMotionHigh overrides these
 * to read every pointer.
 */
package cn.garrilix.lib;

import android.view.MotionEvent;

/**
 * Wraps the current MotionEvent and reads it as a single touch.
 */
public class PwMotion {
	/**
	 * Must be set before any getter, which would otherwise throw NullPointerException.
	 */
	protected MotionEvent mEvent;

	public void setEvent(MotionEvent event) {
		mEvent = event;
	}

	public int getAction() {
		return mEvent.getAction();
	}

	public int getPointerCount() {
		return 1;
	}

	public float getX() {
		return mEvent.getX();
	}

	public float getY() {
		return mEvent.getY();
	}

	public int getX(int index) {
		// The index is ignored, and the first pointer's position is truncated to int.
		return (int) mEvent.getX();
	}

	public int getY(int index) {
		return (int) mEvent.getY();
	}

	public float getRawX() {
		return mEvent.getRawX();
	}

	public float getRawY() {
		return mEvent.getRawY();
	}
}
