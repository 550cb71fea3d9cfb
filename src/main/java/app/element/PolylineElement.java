/*
 * Draws a cached bitmap standing for a polyline element inside a rectangle, rotating it around the
 * rectangle's centre when the element has no parent. Construction stores weak references and calls
 * init, which builds the shape through loadCoord and loads the bitmap and clip path from the
 * renderer's image cache by element id through loadImage. runDraw is the drawing path: it rotates
 * when needed and delegates to drawSVG. toSVGString hands serialisation to the configuration
 * element, passing the parent's tag object when a parent is still alive.
 */
package app.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import app.print.NumberUtils;
import app.print.RotatedRectF;
import bitmapcache.ItemBitmapCache;

import app.config.SvgElement;

import java.lang.ref.WeakReference;

public class PolylineElement extends BaseFrame implements ViewElement, Renderable {
    private Bitmap bitmap = null;
    /**
     * Cleared in the constructor when a parent is given; runDraw rotates the canvas only while
     * this stays true.
     */
    private boolean autoRotate = true;
    private Paint paint = new Paint();
    private Path clipPath;

    private Rect bounds;

    private WeakReference contextRef;
    private WeakReference bufferHostRef;
    private WeakReference parentRef;
    /**
     * Each weak reference may be cleared by the garbage collector, so every get() is checked
     * before use.
     */
    private WeakReference elementRef;

    public PolylineElement(Context context, PageRenderer pageRenderer, app.config.PolylineElement element, RenderElement parent) {
        if (context != null) {
            contextRef = new WeakReference(context);
        }
        if (pageRenderer != null) {
            bufferHostRef = new WeakReference(pageRenderer);
        }
        if (parent != null) {

            parentRef = new WeakReference(parent);
            autoRotate = false;

        }
        elementRef = new WeakReference(element);
        // init runs after all references and autoRotate are set, because it reads them.
        init();
    }

    @Override
    public void setCoord(float left, float top, float width, float height) {
        // Creates shape lazily so a move works before loadCoord; (0, 0, 50, 20) gives right 50 and
        // bottom 20.
        if (null == this.shape) {
            this.shape = new RotatedRectF();
        }
        this.shape.left = left;
        this.shape.top = top;
        this.shape.right = left + width;
        this.shape.bottom = top + height;
    }

    private void loadCoord() {
        // A new rectangle each time, so an early return leaves a default shape instead of null.
        this.shape = new RotatedRectF();
        if (elementRef == null) {
            return;
        }
        app.config.PolylineElement r = (app.config.PolylineElement) elementRef.get();
        if (r == null) return;
        // a parent with known bounds dictates position and angle
        if (this.parentRef != null) {
            RenderElement p = (RenderElement) parentRef.get();
            if (p != null) {
                RectF coord = p.getCoord();
                if (coord != null) {
                    this.shape.set(coord.left, coord.top, coord.right, coord.bottom);
                    this.angle = p.getAngle();
                    return;
                }
            }
        }

        String width = r.getWidth();
        String height = r.getHeight();
        String x = r.getX();
        String y = r.getY();
        // Fallback from the element's strings: x 5, y 10, width 100, height 50 gives the rectangle
        // (5, 10, 105, 60).
        this.angle = NumberUtils.stringToFloat(r.getAngle());
        float fx = NumberUtils.stringToFloat(x);
        float fy = NumberUtils.stringToFloat(y);
        float fw = NumberUtils.stringToFloat(width);
        float fh = NumberUtils.stringToFloat(height);
        this.shape.set(fx, fy, fx + fw, fy + fh);
    }

    private void loadImage() {
        if (bufferHostRef == null) {
            return;
        }
        app.config.PolylineElement r = (app.config.PolylineElement) elementRef.get();
        PageRenderer pageRenderer = (PageRenderer) bufferHostRef.get();
        if (pageRenderer == null || r == null) {
            return;
        }
        ItemBitmapCache imgBuffer = pageRenderer.getImgBuffer();
        // Bitmap and clip path are looked up by element id; bounds is only set when a bitmap
        // exists, and drawSVG needs it.
        bitmap = imgBuffer.getBitmap(r.getElementId());
        clipPath = imgBuffer.getClipPath(r.getElementId());
        if (bitmap != null) {
            bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void clipFrame(Canvas canvas) {
        if (clipPath != null) {
            // The clip path is relative to the shape's corner, so the canvas is shifted there for
            // the clip and shifted back afterwards.
            canvas.translate(shape.left, shape.top);
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
            canvas.translate(-shape.left, -shape.top);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // With bitmap and bounds cleared, drawSVG draws nothing after destroy.
        this.clipPath = null;
        this.bitmap = null;
        this.bounds = null;
        this.paint = null;
    }

    @Override
    public void drawFill(Canvas canvas) {
    }

    @Override
    public void drawStroke(Canvas canvas) {

    }

    @Override
    public float getAngle() {
        return 0;
    }

    @Override
    public RectF getCoord() {
        return shape;
    }

    @Override
    public SvgElement getDrawElement() {
        if (elementRef != null) {
            return (app.config.PolylineElement) elementRef.get();
        }
        return null;
    }

    @Override
    public void init() {
        if (elementRef == null) {
            return;
        }
        app.config.PolylineElement r = (app.config.PolylineElement) elementRef.get();
        // init sets no angle itself; loadCoord takes it from a parent with bounds or else from the
        // element's angle attribute.
        if (r == null) return;
        loadCoord();
        loadImage();

    }

    @Override
    public void runDraw(Canvas canvas) {
        // Rotation needs both a nonzero angle and no parent; save and restore bracket it so the
        // rotation does not carry over to what the caller draws next.
        boolean bRotate = this.angle != 0 && this.autoRotate;
        if (bRotate) {
            canvas.save();
            rotate(canvas);
        }
        drawSVG(canvas);

        // Logs the current angle on every draw.
        Log.d("dev", "polyline angle : " + this.angle);


        if (bRotate) {
            canvas.restore();
        }
    }

    // rotates around the center of the shape
    private void rotate(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (this.angle == 0) {
            return;
        }
        if (shape != null) {
            // The pivot is the shape centre: a shape from (10, 20) to (110, 70) rotates around
            // (60, 45).
            float x = shape.left + shape.width() / 2;
            float y = shape.top + shape.height() / 2;
            canvas.rotate(angle, x, y);
        }
    }

    public String toSVGString() {
        SvgElement p = null;
        if (parentRef != null) {
            RenderElement rp = (RenderElement) parentRef.get();
            if (rp != null) {
                // Stays null without a live parent, and the element then serialises without one.
                p = rp.getTagObj();
            }
        }
        app.config.PolylineElement r = (app.config.PolylineElement) elementRef.get();
        // A collected element yields an empty string.
        if (r == null) return "";
        return r.toSVGString(p);
    }

    @Override
    public void saveCoord() {

    }

    public void drawSVG(Canvas canvas) {
        // Draws only when bitmap, shape and bounds all exist and the bitmap is not recycled.
        if (bitmap != null && shape != null && bounds != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, bounds, shape, paint);
        }
    }

    @Override
    public void setAngle(float a) {

    }

}
