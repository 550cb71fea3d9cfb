/*
 * A RectF that also stores an angle, used to find corner coordinates and the positions of rotate
 * and zoom handles. The ForAngle getters pass a corner, the rect's centre and the stored angle to
 * Point2D.degreeRotateAt and read one coordinate back. The handle methods do the same with an
 * angle passed in and return the point as a TouchRadiusArea.
 */
package app.print;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import photo.effect.TouchRadiusArea;

public class RotatedRectF extends RectF {

	/**
	 * Used by the ForAngle getters only; the handle methods take their own angle. The no-argument
	 * constructor leaves it at 0.
	 */
	float	angle;

	public RotatedRectF(float x0, float y0, float x1, float y1, float angle) {
		super(x0, y0, x1, y1);

		this.angle = angle;
	}

	public float getAngle() {
		return angle;
	}

	public float getBottomForAngle() {
		// Bottom and right both come from the bottom-right corner; top and left come from the
		// top-left corner.
		Point2D rightBottom = new Point2D(right, bottom);
		rightBottom.degreeRotateAt(centerX(), centerY(), angle);
		return rightBottom.y;
	}

	public float getRightForAngle() {
		Point2D rightBottom = new Point2D(right, bottom);
		rightBottom.degreeRotateAt(centerX(), centerY(), angle);
		return rightBottom.x;
	}

	/**
	 * The rotate handle sits at the bottom-left corner (left, bottom). With deltaAngle 0 that
	 * corner is returned as is; otherwise the point returned by degreeRotateAt about the centre is
	 * used.
	 */
	public TouchRadiusArea getRotateHandlePoint(float deltaAngle) {
		TouchRadiusArea area;
		area = new TouchRadiusArea();

		float x = this.left;
		float y = this.top;
		float width = this.width();
		float height = this.height();

		float dy = y + height;
		float centerX = x + (width / 2);
		float centerY = y + (height / 2);

		// Logs on every call under the tag dev.
		Log.d("dev", "=== object angle : " + deltaAngle);

		area.x = x;
		area.y = dy;
		if (deltaAngle != 0) {
			Point2D point = new Point2D(x, dy).degreeRotateAt(centerX, centerY, deltaAngle);

			area.x = point.x;
			area.y = point.y;
		}

		return area;
	}

	public float getTopForAngle() {
		Point2D leftTop = new Point2D(left, top);
		leftTop.degreeRotateAt(centerX(), centerY(), angle);
		return leftTop.y;
	}

	/**
	 * The zoom handle is the bottom-right corner, with the same deltaAngle handling as the rotate
	 * handle. For example, a rect (0,0)-(100,50) with deltaAngle 0 gives (100,50).
	 */
	public TouchRadiusArea getZoomHandlePoint(float deltaAngle) {
		TouchRadiusArea point = new TouchRadiusArea();

		float x = this.left;
		float y = this.top;
		float width = this.width();
		float height = this.height();

		float dx = x + width;
		float dy = y + height;

		float centerX = x + (width / 2);
		float centerY = y + (height / 2);

		point.x = dx;
		point.y = dy;
		if (deltaAngle != 0) {
			Point2D pointLocal = new Point2D(dx, dy).degreeRotateAt(centerX,centerY, deltaAngle);

			point.x = pointLocal.x;
			point.y = pointLocal.y;
		}

		return point;
	}

	public float getleftForAngle() {
		Point2D leftTop = new Point2D(left, top);
		leftTop.degreeRotateAt(centerX(), centerY(), angle);
		return leftTop.x;
	}
	
	public void setAngle(float angle){
		this.angle = angle;
	}
	
    /**
     * Copies the bounds of the integer rect through RectF's Rect constructor.
     */
    public RotatedRectF(Rect r, float angle) {
        super(r);
        this.angle = angle;
    }
    
    public RotatedRectF(RectF r, float angle) {
        super(r);
        this.angle = angle;
    }

    public RotatedRectF() {
        super();
    }
	
	
}
