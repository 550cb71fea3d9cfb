/*
 * Base for on-canvas frames: it holds a rotated rectangle shape, an angle and two handle
 * rectangles that are built from the shape and angle on first request and cached until destroy
 * clears them.
 */
package app.element;

import android.graphics.RectF;

import app.print.RotatedRectF;

public class BaseFrame {
    protected float angle = 0f;// 预旋转角度
    protected RotatedRectF shape;
    protected RectF rotateArea;//选中状态, 旋转控制点
    protected RectF zoomArea;//选中状态, 缩放控制点

    public void destroy() {
        shape = null;
        zoomArea = null;
        rotateArea = null;
    }

    public float getAngle() {
        return angle;
    }

    public RectF getCoord() {
        return this.shape;
    }

    /**
     * Built only on the first call with a non-null shape; later calls return the cached rectangle
     * whatever angle or screenScale they pass.
     */
    public RectF rotateHandleArea(float screenScale) {
        if (rotateArea == null && shape != null) {
            rotateArea = shape.getRotateHandlePoint(angle).toRectF(screenScale);
        }
        return rotateArea;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public RectF zoomHandleArea(float screenScale) {
        if (zoomArea == null && shape != null) {
            zoomArea = shape.getZoomHandlePoint(angle).toRectF(screenScale);
        }
        return zoomArea;
    }
}
