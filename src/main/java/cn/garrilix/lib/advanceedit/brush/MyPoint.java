package cn.garrilix.lib.advanceedit.brush;

import android.graphics.Matrix;

/**
 * A point in float coordinates.
 */
public class MyPoint {
	public float x;
	public float y;

	public MyPoint() {
	}

	public MyPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Maps this point back through the inverse of the given transform, i.e. returns where it
	 * was before the matrix moved it.
	 */
	public MyPoint givePointBeforTransform(Matrix matrix) {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] pt = new float[] { x, y };
		inverse.mapPoints(pt);
		return new MyPoint(pt[0], pt[1]);
	}
}
