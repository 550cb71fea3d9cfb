/*
 * Draws a cached bitmap for a LineElement into its shape, enlarged by a fixed margin on every
 * side. Like the other weakly referenced elements, init computes shape and angle from the
 * coordinate source when it supplies a rectangle, else from the tag's strings, then fetches the
 * bitmap by element id. runDraw rotates about the shape's centre when the angle is non-zero and
 * draws the bitmap; drawStroke draws the same bitmap without that rotation.
 */
package app.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.config.LineElement;
import app.config.SvgElement;
import app.print.NumberUtils;
import app.print.RotatedRectF;
import bitmapcache.ItemBitmapCache;

import java.lang.ref.WeakReference;

public class SvgImageElement extends BaseFrame implements ViewElement, Renderable {
    private WeakReference contextRef;
    private WeakReference elementRef;
    private WeakReference holderRef;
    private WeakReference coordRef;
    private Paint paint = null;
    private Bitmap bitmap = null;
    private Rect srcRect;
    /**
     * Extra canvas units added on each side of the shape when drawing.
     */
    private float margin;
    private Paint bitmapPaint;

    public SvgImageElement (Context context, PageRenderer holder, LineElement element, RenderElement coordRender) {
        bitmapPaint = new Paint();
        margin = 0.0f;
        if (context != null) {
            contextRef = new WeakReference(context);
        }
        if (holder != null) {
            holderRef = new WeakReference(holder);
        }
        if (coordRender != null) {
            coordRef = new WeakReference(coordRender);
        }
        elementRef = new WeakReference(element);
        // The margin is 20 by the time init runs, so every draw uses 20.
        margin = 20.0f;
        init();
    }

    /**
     * Unlike the mask element, this queries the cache on every call. The source rectangle is
     * replaced only when a bitmap is found.
     */
    private void loadBitmap () {
        ItemBitmapCache buffer = null;
        if (holderRef == null) return;
        PageRenderer holder = (PageRenderer) holderRef.get();
        LineElement element = (LineElement) elementRef.get();
        if (holder == null || element == null) return;
        buffer = holder.getImgBuffer();
        if (buffer == null) return;
        bitmap = buffer.getBitmap(element.getElementId());
        if (bitmap != null) {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * A coordinate source wins only if it returns a rectangle; then its angle is taken too.
     */
    private void initCoord () {
        shape = new RotatedRectF();
        LineElement element = null;
        if (elementRef == null) return;
        element = (LineElement) elementRef.get();
        if (element == null) return;
        RenderElement coordRender = null;
        RectF position = null;

        if (coordRef != null) {
            coordRender = (RenderElement) coordRef.get();
            if (coordRender != null) {
                position = coordRender.getCoord();
                if (position != null) {
                    shape.set(position.left, position.top, position.right, position.bottom);
                    angle = coordRender.getAngle();
                    return;
                }
            }

        }
        String _width = element.getWidth();
        String _height = element.getHeight();
        String _x = element.getX();
        String _y = element.getY();
        angle = NumberUtils.stringToFloat(element.getAngle());
        float x = NumberUtils.stringToFloat(_x);
        float y = NumberUtils.stringToFloat(_y);
        float w = NumberUtils.stringToFloat(_width);
        float h = NumberUtils.stringToFloat(_height);
        shape.set(x, y, x + w, y + h);
    }

    private void rotate (Canvas canvas) {
        if (canvas != null && angle != 0.0f && shape != null) {
            float px = shape.left + (shape.width() / 2.0f);
            float py = shape.top + (shape.height() / 2.0f);
            canvas.rotate(angle, px, py);
        }
    }

    @Override
    public void init () {
        LineElement element = null;
        if (elementRef == null) return;
        element = (LineElement) elementRef.get();
        if (element == null) return;
        initCoord();
        // Geometry does not depend on the bitmap, so a missing bitmap still leaves a valid shape.
        loadBitmap();
    }

    @Override
    public void destroy () {
        super.destroy();
        paint = null;
        bitmap = null;
        srcRect = null;
        bitmapPaint = null;
    }

    public void drawSVG (Canvas canvas) {
        if (bitmap == null || shape == null || srcRect == null) return;
        if (bitmap.isRecycled()) return;
        // For example, a shape of 100,100,200,150 with margin 20 becomes 80,80,220,170, so the
        // bitmap is scaled to 140 by 90.
        RectF newRt = new RectF(shape.left - margin, shape.top - margin, shape.right + margin, shape.bottom
                + margin);
        canvas.drawBitmap(bitmap, srcRect, newRt, bitmapPaint);
    }

    @Override
    public void runDraw (Canvas canvas) {
        // The canvas is saved and restored only when it is rotated, keeping the two calls paired.
        if (this.angle != 0.0f) {
            canvas.save();
            rotate(canvas);
        }
        drawSVG(canvas);
        if (this.angle != 0.0f) {
            canvas.restore();
        }
    }

    @Override
    public SvgElement getDrawElement () {
        SvgElement element = null;
        if (elementRef != null) {
            element = (SvgElement) elementRef.get();
        }
        return element;
    }

    @Override
    public void setCoord (float x, float y, float w, float h) {
        if (shape == null) shape = new RotatedRectF();
        RectF rt = shape;
        rt.left = x;
        rt.top = y;
        rt.right = x + w;
        rt.bottom = y + h;
    }

    @Override
    public void saveCoord () {
    }

    @Override
    public float getAngle () {
        // Reports 0 whatever angle init found, and setAngle ignores its argument.
        return 0.0f;
    }

    @Override
    public void setAngle (float angle) {
    }

    @Override
    public void clipFrame (Canvas canvas) {
    }

    @Override
    public void drawFill (Canvas canvas) {
    }

    @Override
    public void drawStroke (Canvas canvas) {
        // No rotation is applied on this path, so a rotated element is drawn upright here.
        drawSVG(canvas);
    }

    @Override
    public RectF getCoord () {
        return shape;
    }
}
