/*
 * Callback that receives the current time so a clock view can redraw.
 */
package com.ixdalia.clock.ui;

import android.text.format.Time;

public interface Clock {

	public void onTimeChanged(Time time);
}
