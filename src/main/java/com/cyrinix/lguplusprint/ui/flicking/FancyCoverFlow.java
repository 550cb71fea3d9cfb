package com.cyrinix.lguplusprint.ui.flicking;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that shows the selected page in full and the pages beside it smaller and faded, the
 * further from the centre the smaller.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/** Scale and alpha of a page one page width away from the centre. */
	private static final float UNSELECTED_SCALE = 0.8f;
	private static final float UNSELECTED_ALPHA = 0.6f;

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
		setUnselectedAlpha(1.0f);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childWidth = child.getWidth();
		if (childWidth == 0)
			return false;
		float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float childCenter = child.getLeft() + childWidth / 2f;
		float offset = Math.min(1f, Math.abs(childCenter - center) / childWidth);
		float scale = 1f - (1f - UNSELECTED_SCALE) * offset;
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - (1f - UNSELECTED_ALPHA) * offset);
		Matrix m = t.getMatrix();
		m.setScale(scale, scale, childWidth / 2f, child.getHeight() / 2f);
		return true;
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
