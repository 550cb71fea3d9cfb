/*
 * Draws a cached bitmap for one configuration element, scaled into a rectangle. The constructor
 * keeps only weak references to the context, page renderer, parent and element, then calls init.
 * init sets the angle, fills the inherited shape through loadCoord, and fetches the bitmap and
 * clip path through loadImage from the renderer's image cache, keyed by the element id. drawStroke
 * paints the bitmap, and clipFrame limits the canvas to the cached clip path.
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

import app.print.NumberUtils;
import app.print.RotatedRectF;
import bitmapcache.ItemBitmapCache;

import app.config.SvgElement;
import app.config.SvgElement2;

import java.lang.ref.WeakReference;

public class BitmapElement2 extends BaseFrame implements ViewElement, Renderable {
    private String fileName;
    private Bitmap bitmap = null;
    Paint paint = new Paint();
    private Path clipPath;

    private Rect bounds;

    /**
     * Weak references let the context, renderer, parent and data element be collected while this
     * view still exists, so every get() here may return null and is checked before use.
     */
    private WeakReference contextRef;
    private WeakReference bufferHostRef;
    private WeakReference parentRef;
    private WeakReference elementRef;

    public BitmapElement2(Context context, PageRenderer pageRenderer, SvgElement2 element, RenderElement parent) {
        if (context != null) {
            contextRef = new WeakReference(context);
        }
        if (pageRenderer != null) {
            bufferHostRef = new WeakReference(pageRenderer);
        }
        if (parent != null) {

            parentRef = new WeakReference(parent);

        }
        elementRef = new WeakReference(element);
        // element must be non-null: its file name is read right away, even though elementRef
        // itself accepts null.
        this.fileName = element.getFileName();

        // init runs last because it reads every reference stored above.
        init();
    }

    @Override
    public void setCoord(float left, float top, float width, float height) {
        if (null == this.shape) {
            this.shape = new RotatedRectF();
        }
        this.shape.left = left;
        this.shape.top = top;
        this.shape.right = left + width;
        this.shape.bottom = top + height;
    }

    private void loadCoord() {
        // A fresh rectangle replaces any earlier one, so an early return below leaves a new
        // default shape rather than null.
        this.shape = new RotatedRectF();
        if (elementRef == null) {
            return;
        }
        SvgElement2 r = (SvgElement2) elementRef.get();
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

        // Without a parent that has bounds, the element's own string attributes are parsed: x 5, y
        // 10, width 100, height 50 gives left 5, top 10, right 105, bottom 60.
        String width = r.getWidth();
        String height = r.getHeight();
        String x = r.getX();
        String y = r.getY();
        // This sets the angle again from the same attribute init may already have used, so the
        // final angle comes from here or from the parent branch above.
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
        // elementRef is read without a null check because the constructor always assigns it.
        SvgElement2 r = (SvgElement2) elementRef.get();
        PageRenderer pageRenderer = (PageRenderer) bufferHostRef.get();
        if (pageRenderer == null || r == null) {
            return;
        }
        ItemBitmapCache imgBuffer = pageRenderer.getImgBuffer();
        // Bitmap and clip path are looked up by element id and either may be null; bounds stays
        // unset without a bitmap, which keeps drawStroke from drawing.
        bitmap = imgBuffer.getBitmap(r.getElementId());
        clipPath = imgBuffer.getClipPath(r.getElementId());
        if (bitmap != null) {
            // bounds covers the whole bitmap, so drawBitmap scales all of it into shape.
            bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void clipFrame(Canvas canvas) {
        if (clipPath != null) {
            // The clip path is in shape-local coordinates: moving to the shape's corner, clipping,
            // then moving back keeps the clip while restoring the matrix for later drawing.
            canvas.translate(shape.left, shape.top);
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
            canvas.translate(-shape.left, -shape.top);
        }
    }

    @Override
    public void destroy() {
        // Dropping these references lets the bitmap be collected; drawStroke's checks then make
        // any later draw do nothing.
        super.destroy();
        this.bounds = null;
        this.clipPath = null;
        this.bitmap = null;
        this.paint = null;
    }

    @Override
    public void drawFill(Canvas canvas) {

    }

    public void drawSVG(Canvas canvas) {

    }

    @Override
    public void drawStroke(Canvas canvas) {
        // Skips drawing when a piece is missing or the cached bitmap was recycled, since drawing a
        // recycled bitmap throws.
        if (bitmap != null && bounds != null && shape != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, bounds, shape, paint);
        }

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
            return (SvgElement2) elementRef.get();
        }
        return null;
    }

    @Override
    public void init() {
        if (elementRef == null) {
            return;
        }
        SvgElement2 r = (SvgElement2) elementRef.get();
        if (r == null) return;
        // A live parent's angle takes precedence over the element's angle attribute.
        boolean hasParentAngle = false;
        if (parentRef != null) {
            RenderElement p = (RenderElement) parentRef.get();
            if (p != null) {
                this.angle = p.getAngle();
                hasParentAngle = true;
            }
        }
        if (!hasParentAngle) {
            this.angle = NumberUtils.stringToFloat(r.getAngle());
        }
        loadCoord();
        loadImage();

    }

    @Override
    public void runDraw(Canvas canvas) {
    }

    @Override
    public void saveCoord() {

    }

    @Override
    public void setAngle(float a) {

    }

}
