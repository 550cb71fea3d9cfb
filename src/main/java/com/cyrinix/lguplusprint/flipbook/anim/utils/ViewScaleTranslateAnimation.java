/*
 * Moves and scales a view together in one linear step, from the scale and translation it had at
 * construction to the given targets, writing the values directly onto the view on each frame.
 */
package com.cyrinix.lguplusprint.flipbook.anim.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewScaleTranslateAnimation extends Animation {

	float originalScaleX = 1.0f;
	float originalScaleY = 1.0f;
	float originalTranslationX = 0.0f;
	float originalTranslationY = 0.0f;

	float targetScaleX = 1.0f;
	float targetScaleY = 1.0f;
	float targetTranslationX = 0.0f;
	float targetTranslationY = 0.0f;

	View targetView = null;

	/**
	 * Both scales come before both translations here, unlike in
	 * ViewRotateTranslateThenScaleAnimation.
	 */
	public ViewScaleTranslateAnimation(View _targetView, float _targetScaleX, float _targetScaleY, float _targetTranslationX, float _targetTranslationY) {
		targetView = _targetView;
		originalScaleX = targetView.getScaleX();
		originalScaleY = targetView.getScaleY();
		originalTranslationX = targetView.getTranslationX();
		originalTranslationY = targetView.getTranslationY();

		targetScaleX = _targetScaleX;
		targetScaleY = _targetScaleY;
		targetTranslationX = _targetTranslationX;
		targetTranslationY = _targetTranslationY;

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Each value is start plus (target - start) times interpolatedTime; scaling from 1 to 2
		// gives 1.25 at 0.25 and the exact target at 1.
		float currentTranslationX = originalTranslationX + ((targetTranslationX - originalTranslationX) * (interpolatedTime));
		float currentTranslationY = originalTranslationY + ((targetTranslationY - originalTranslationY) * (interpolatedTime));
		float currentScaleX = originalScaleX + ((targetScaleX - originalScaleX) * interpolatedTime);
		float currentScaleY = originalScaleY + ((targetScaleY - originalScaleY) * interpolatedTime);
		targetView.setScaleX(currentScaleX);
		targetView.setScaleY(currentScaleY);
		targetView.setTranslationX(currentTranslationX);
		targetView.setTranslationY(currentTranslationY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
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
