package com.cyrinix.lguplusprint.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BottomCenterImageView extends ImageView {

	public BottomCenterImageView(Context context) {
		super(context);

		// MATRIX is required, or setImageMatrix has no effect.
		setScaleType(ScaleType.MATRIX);
	}

	public BottomCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setScaleType(ScaleType.MATRIX);
	}

	public BottomCenterImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setScaleType(ScaleType.MATRIX);
	}
	
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Scales the image uniformly to the view width from the top-left corner. A 540-wide image
		// in a 1080-wide view gets scale 2. The new width comes from l and r, since getWidth() is
		// still the old width until super.setFrame runs last.
		Matrix matrix = getImageMatrix();
		
		Drawable drawable = getDrawable();
		float scale_factor = (float) (r - l) / (float) drawable.getIntrinsicWidth();
		
		matrix.setScale(scale_factor, scale_factor, 0, 0);
		setImageMatrix(matrix);
		
		return super.setFrame(l, t, r, b);
	}
}
