// Stand-in for the Animoto DraggableGridView library view (not served by any registry): the project's own grid.
package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;

public class DraggableGridView extends com.cyrinix.lguplusprint.ui.DraggableGridView {

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
