/*
 * Paint preset with anti-aliasing, bitmap filtering, dithering and subpixel text switched on; the
 * copy constructor takes another paint's settings instead.
 */
package cn.garrilix.motu.image;

import android.graphics.Paint;

public class MyPaint extends Paint {
	public MyPaint() {
		super();
		this.setAntiAlias(true);
		this.setFilterBitmap(true);
		this.setDither(true);
		this.setSubpixelText(true);
	}
	
	public MyPaint(MyPaint paint) {
		super(paint);
	}
}
