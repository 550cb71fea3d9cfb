/*
 * Holds a mutable 2D point whose transform methods change this instance in place and return it for
 * chaining. Rotating about a center translates to the origin, rotates, then translates back.
 */
package app.print;

public class Point2D {
	public float x = 0;
	public float y = 0;

	public Point2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point2D degreeRotateAt(float centerX, float centerY, float rotation) {
		float heading = (float) Math.toRadians(rotation);

		return translate(-centerX, -centerY).rotate(heading)
				.translate(centerX, centerY);
	}

	/**
	 * Takes the angle in radians; degreeRotateAt converts degrees first.
	 */
	public Point2D rotate(float rotation) {
		float sin = (float) Math.sin(rotation);
		float cos = (float) Math.cos(rotation);

		float x1 = x * cos - y * sin;
		float y1 = x * sin + y * cos;

		x = x1;
		y = y1;

		return this;
	}

	public Point2D rotateAt(float centerX, float centerY, float rotation) {
		return translate(-centerX, -centerY).rotate(rotation)
				.translate(centerX, centerY);
	}

	public Point2D scale(float scaleX, float scaleY) {
		x *= scaleX;
		y *= scaleY;
		return this;
	}

	public Point2D translate(float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}
}
