package com.ixdalia.clock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A clock laid out as a LinearLayout; its owner sets the time shown through onTimeChanged. */
public abstract class BaseLinearLayoutClock extends LinearLayout implements Clock {
	public BaseLinearLayoutClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
