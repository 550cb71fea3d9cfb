/*
 * Animates a view in three phases over one run: forward, it rotates, then translates, then scales;
 * in reverse, it scales, translates, then rotates. Start values are read from the view at
 * construction. Each frame writes rotation, translation and scale directly onto the view; the
 * Transformation is left untouched. Two checkpoints split the run, and each phase rescales its
 * slice of time to 0..1.
 */
package com.cyrinix.lguplusprint.flipbook.anim.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewRotateTranslateThenScaleAnimation extends Animation {

	/**
	 * Each phase divides by the length of its own slice, so the checkpoints need 0 < first <
	 * second < 1.
	 */
	private float firstCheckPoint = 0.33f;
	private boolean isReverse = false;
	private float originalDegree = 0.0f;
	private float originalScaleX = 1.0f;
	private float originalScaleY = 1.0f;
	private float originalTranslationX = 0.0f;
	private float originalTranslationY = 0.0f;
	private float secondCheckPoint = 0.66f;
	private float targetDegree = 0.0f;
	private float targetScaleX = 1.0f;
	private float targetScaleY = 1.0f;
	private float targetTranslationX = 0.0f;
	private float targetTranslationY = 0.0f;
	private View targetView = null;

	/**
	 * Starting values are captured here, not when the run begins, so every phase interpolates from
	 * these values.
	 */
	public ViewRotateTranslateThenScaleAnimation(View _targetView, float _targetDegree, float _targetTranslationX, float _targetTranslationY, float _targetScaleX, float _targetScaleY) {
		targetView = _targetView;
		originalDegree = targetView.getRotation();
		originalScaleX = targetView.getScaleX();
		originalScaleY = targetView.getScaleY();
		originalTranslationX = targetView.getTranslationX();
		originalTranslationY = targetView.getTranslationY();

		targetDegree = _targetDegree;
		targetScaleX = _targetScaleX;
		targetScaleY = _targetScaleY;
		targetTranslationX = _targetTranslationX;
		targetTranslationY = _targetTranslationY;

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (this.isReverse) {
			if (interpolatedTime <= firstCheckPoint) {
				float mod = (interpolatedTime / firstCheckPoint);
				float scaleX = originalScaleX + ((targetScaleX - originalScaleX) * mod);
				float scaleY = originalScaleY + ((targetScaleY - originalScaleY) * mod);

				targetView.setScaleX(scaleX);
				targetView.setScaleY(scaleY);
			} else if (interpolatedTime <= secondCheckPoint) {
				// Frames can skip past a checkpoint, so the finished phase's end values are
				// written again here; without this, a phase could stop short of its target.
				targetView.setScaleX(targetScaleX);
				targetView.setScaleY(targetScaleY);

				float mod = ((interpolatedTime - firstCheckPoint) / (1.0f - firstCheckPoint - (1.0f - secondCheckPoint)));
				float translateX = originalTranslationX + ((targetTranslationX - originalTranslationX) * mod);
				float translateY = originalTranslationY + ((targetTranslationY - originalTranslationY) * mod);
				targetView.setTranslationX(translateX);
				targetView.setTranslationY(translateY);
			} else {
				targetView.setTranslationX(targetTranslationX);
				targetView.setTranslationY(targetTranslationY);

				targetView.setScaleX(targetScaleX);
				targetView.setScaleY(targetScaleY);

				float mod = ((interpolatedTime - secondCheckPoint) / (1.0f - secondCheckPoint));

				// Moves negative angles into 0..360 with one addition, then shifts the target by
				// 360 so the turn is at most 180 degrees. From 350 to 10, the difference is -340,
				// so the target becomes 370 and the view turns +20. The fields are rewritten on
				// every frame, but they settle to the same pair.
				if (targetDegree < 0)
					targetDegree += 360.0f;
				if (originalDegree < 0)
					originalDegree += 360.0f;
				
				if (targetDegree - originalDegree > 180.0f)
					targetDegree -= 360.0f;
				if (targetDegree - originalDegree < -180.0f)
					targetDegree += 360.0f;

				float rotation = originalDegree + ((targetDegree - originalDegree) * mod);
				targetView.setRotation(rotation);
			}

		} else {
			if (interpolatedTime <= firstCheckPoint) {
				float mod = (interpolatedTime / firstCheckPoint);

				if (targetDegree < 0)
					targetDegree += 360.0f;
				if (originalDegree < 0)
					originalDegree += 360.0f;
				
				if (targetDegree - originalDegree > 180.0f)
					targetDegree -= 360.0f;
				if (targetDegree - originalDegree < -180.0f)
					targetDegree += 360.0f;

				float rotation = originalDegree + ((targetDegree - originalDegree) * mod);
				targetView.setRotation(rotation);
			} else if (interpolatedTime <= secondCheckPoint) {
				targetView.setRotation(targetDegree);

				// The middle slice has length second minus first, 0.33 by default, so at
				// interpolatedTime 0.5, mod = 0.17 / 0.33, about 0.52.
				float mod = ((interpolatedTime - firstCheckPoint) / (1.0f - firstCheckPoint - (1.0f - secondCheckPoint)));
				float translateX = originalTranslationX + ((targetTranslationX - originalTranslationX) * mod);
				float translateY = originalTranslationY + ((targetTranslationY - originalTranslationY) * mod);
				targetView.setTranslationX(translateX);
				targetView.setTranslationY(translateY);
			} else {
				targetView.setTranslationX(targetTranslationX);
				targetView.setTranslationY(targetTranslationY);

				targetView.setRotation(targetDegree);

				// mod is not clamped; at interpolatedTime 1, it is (1 - 0.66) / (1 - 0.66) = 1, so
				// the final values equal the targets.
				float mod = ((interpolatedTime - secondCheckPoint) / (1.0f - secondCheckPoint));
				float scaleX = originalScaleX + ((targetScaleX - originalScaleX) * mod);
				float scaleY = originalScaleY + ((targetScaleY - originalScaleY) * mod);
				targetView.setScaleX(scaleX);
				targetView.setScaleY(scaleY);
			}
		}

	}

	public float getFirstCheckPoint() {
		return firstCheckPoint;
	}

	// Getter and Setter
	public float getSecondCheckPoint() {
		return secondCheckPoint;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	public void setFirstCheckPoint(float checkPoint) {
		this.firstCheckPoint = checkPoint;
	}

	/**
	 * Read on every frame, so changing it mid-run switches the phase order from that frame on.
	 */
	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	public void setSecondCheckPoint(float checkPoint) {
		this.secondCheckPoint = checkPoint;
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
