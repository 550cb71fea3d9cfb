/*
 * Tints the image with translucent black while it is pressed and removes the tint when it is
 * released.
 */
package com.cyrinix.lguplusprint.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that darkens its picture while it is pressed, as feedback for a tap.
 */
public class ClickEffectImageView extends ImageView {

	public ClickEffectImageView(Context context) {
		super(context);
	}

	public ClickEffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickEffectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// A press change reaches this method through the drawable state. Alpha 90 of 255 with
		// SRC_ATOP darkens only the image's non-transparent pixels, by about 35%.
		if (isPressed())
			setColorFilter(Color.argb(90, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		else
			clearColorFilter();
	}
}
