/*
 * Animates a view by writing its translation and scale properties directly, not through the
 * Transformation. The run is split at mid: forwards it moves first and then scales, and in reverse
 * it scales first and then moves. Start values are read from the view in the constructor, so the
 * animation starts from the state at construction time.
 */
package com.cyrinix.lguplusprint.collage.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewTranslateThenScaleAnimation extends Animation {
	
	/**
	 * Chooses the scale-first order.
	 */
	private boolean isReverse = false;
	/**
	 * Fraction of the run given to the first phase. It should lie strictly between 0 and 1,
	 * because the phases divide by mid and by 1-mid.
	 */
	private float mid = 0.5f;
	private float originalScaleX = 1.0f;
	private float originalScaleY = 1.0f;
	private float originalTranslationX = 0.0f;
	private float originalTranslationY = 0.0f;
	private float targetScaleX = 1.0f;
	private float targetScaleY = 1.0f;
	private float targetTranslationX = 0.0f;
	private float targetTranslationY = 0.0f;
	private View targetView = null;

	
	/**
	 * x and y are target translations in pixels. sx and sy are target scale factors.
	 */
	public ViewTranslateThenScaleAnimation(View view,float x,float y,float sx,float sy) {
		targetView = view;
		originalScaleX = targetView.getScaleX();
		originalScaleY = targetView.getScaleY();
		originalTranslationX = targetView.getTranslationX();
		originalTranslationY = targetView.getTranslationY();
		targetScaleX = sx;
		targetScaleY = sy;
		targetTranslationX = x;
		targetTranslationY = y;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (isReverse == false) {
			float ix,iy,itx,ity;
			if (interpolatedTime <= mid) {
				// For example, with mid 0.5 at time 0.25, a translation from 0 to 100 gives 50.
				ix = interpolatedTime/mid*(targetTranslationX - originalTranslationX) + originalTranslationX;
				iy = interpolatedTime/mid*(targetTranslationY - originalTranslationY) + originalTranslationY;
				targetView.setTranslationX(ix);
				targetView.setTranslationY(iy);
			}
			else if (interpolatedTime >= mid) {
				// Translation is pinned to its target, so the scaling phase starts from the exact
				// end position even if no frame landed at mid.
				itx = ix = targetTranslationX;
				ity = iy = targetTranslationY;
				targetView.setTranslationX(itx);
				targetView.setTranslationY(ity);
				
				// For example, at time 0.75 with mid 0.5, a scale from 1 to 2 gives 1.5.
				itx = (interpolatedTime-mid)/(1-mid)*(targetScaleX - originalScaleX) + originalScaleX;
				ity = (interpolatedTime-mid)/(1-mid)*(targetScaleY - originalScaleY) + originalScaleY;
				targetView.setScaleX(itx);
				targetView.setScaleY(ity);
			}
		}
		else {
			if (interpolatedTime <= mid) {
				float itx = interpolatedTime/mid*(targetScaleX - originalScaleX) + originalScaleX;
				float ity = interpolatedTime/mid*(targetScaleY - originalScaleY) + originalScaleY;
				targetView.setScaleX(itx);
				targetView.setScaleY(ity);
			}
			else if (interpolatedTime >= mid) {
				// Scale is pinned to its target before the translation phase, for the same reason
				// as in the forward order.
				targetView.setScaleX(targetScaleX);
				targetView.setScaleY(targetScaleY);
				
				float ix = (interpolatedTime-mid)/(1-mid)*(targetTranslationX - originalTranslationX) + originalTranslationX;
				float iy = (interpolatedTime-mid)/(1-mid)*(targetTranslationY - originalTranslationY) + originalTranslationY;
				
				targetView.setTranslationX(ix);
				targetView.setTranslationY(iy);
			}
		}
	}

	public float getMid() {
		return mid;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	public void setMid(float mid) {
		this.mid = mid;
	}

	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}

}
