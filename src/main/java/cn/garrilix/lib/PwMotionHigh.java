package cn.garrilix.lib;

import android.view.MotionEvent;

/**
 * Reads the wrapped MotionEvent with all its pointers. A second finger going down or up is
 * reported as ACTION_DOWN / ACTION_UP, so a two-finger gesture starts and ends like one touch.
 */
public class PwMotionHigh extends PwMotion {

	@Override
	public int getAction() {
		int action = mEvent.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN)
			return MotionEvent.ACTION_DOWN;
		if (action == MotionEvent.ACTION_POINTER_UP)
			return MotionEvent.ACTION_UP;
		return action;
	}

	@Override
	public int getPointerCount() {
		return mEvent.getPointerCount();
	}

	@Override
	public int getX(int index) {
		return (int) mEvent.getX(index);
	}

	@Override
	public int getY(int index) {
		return (int) mEvent.getY(index);
	}
}
