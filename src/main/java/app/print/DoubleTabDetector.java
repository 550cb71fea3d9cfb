package app.print;

import android.os.SystemClock;

/**
 * Remembers the last touched object: a second touch of the same object within the double-tap
 * time counts as a double tap.
 */
public class DoubleTabDetector {
	private static final long DOUBLE_TAB_TIME = 400;

	private Object lastObject;
	private long lastTime;
	private boolean doubleTab;

	public void addTouchObject(Object touched) {
		long now = SystemClock.uptimeMillis();
		doubleTab = touched != null && touched == lastObject && now - lastTime <= DOUBLE_TAB_TIME;
		// A double tap ends the pair, so a third tap starts a new one.
		lastObject = doubleTab ? null : touched;
		lastTime = now;
	}

	public boolean isDoubleTab() {
		return doubleTab;
	}
}
