package com.cyrinix.lguplusprint.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrevan.multirowsradiogroup.MultiRowsRadioGroup;

/**
 * The radio group that wraps its buttons over several rows (MultiRowsRadioGroup).
 */
public class MultiLineRadioGroup extends MultiRowsRadioGroup {
	public MultiLineRadioGroup(Context context) {
		super(context);
	}

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
