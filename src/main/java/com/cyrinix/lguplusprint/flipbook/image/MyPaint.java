/*
 * Paint that turns on antialiasing, bitmap filtering, dithering and subpixel text; the copy
 * constructor keeps another paint's settings.
 */
package com.cyrinix.lguplusprint.flipbook.image;

import android.graphics.Paint;

public class MyPaint extends Paint {
	public MyPaint() {
		super();
		setAntiAlias(true);
		setFilterBitmap(true);
		setDither(true);
		setSubpixelText(true);
	}
	
	public MyPaint(MyPaint _MyPaint) {
		super(_MyPaint);
	}
}
