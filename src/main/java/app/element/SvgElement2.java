/*
 * Draws a cached bitmap standing for a path element, rotating it around its rectangle's centre
 * when it has no parent. The constructor stores weak references and calls init, which picks the
 * angle, builds the shape through loadCoord and loads the bitmap and clip path from the renderer's
 * image cache by element id through loadImage. runDraw and drawFill both reach drawSVG, which
 * scales the bitmap into shape. toSVGString lets the path element serialise itself, passing the
 * parent's tag object when a parent is alive.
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

import app.config.PathElement;
import app.config.SvgElement;

import java.lang.ref.WeakReference;

public class SvgElement2 extends BaseFrame implements ViewElement, Renderable {
    private Bitmap bitmap = null;
    /**
     * Cleared when a parent is given; runDraw rotates the canvas only while this is true.
     */
    private boolean autoRotate = true;
    private Paint paint = new Paint();
    private Path clipPath;

    private Rect bounds;

    private WeakReference contextRef;
    private WeakReference bufferHostRef;
    private WeakReference parentRef;
    /**
     * Weak references allow collection, so each get() is checked before its result is used.
     */
    private WeakReference elementRef;

    public SvgElement2(Context context, PageRenderer pageRenderer, PathElement element, RenderElement parent) {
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
        // init runs last because it reads all the references and autoRotate.
        init();
    }

    @Override
    public void setCoord(float left, float top, float width, float height) {
        // Creates shape lazily; (10, 10, 40, 30) gives right 50 and bottom 40.
        if (null == this.shape) {
            this.shape = new RotatedRectF();
        }
        this.shape.left = left;
        this.shape.top = top;
        this.shape.right = left + width;
        this.shape.bottom = top + height;
    }

    private void loadCoord() {
        // Replaced on every call, so an early return leaves a default shape rather than null.
        this.shape = new RotatedRectF();
        if (elementRef == null) {
            return;
        }
        PathElement r = (PathElement) elementRef.get();
        if (r == null) return;
        // a parent with known bounds dictates position and angle
        if (this.parentRef != null) {
            RenderElement p = (RenderElement) parentRef.get();
            if (p != null) {
                RectF coord = p.getCoord();
                if (coord != null) {
                    this.shape.set(coord.left, coord.top, coord.right, coord.bottom);
                    // A parent with bounds supplies both rectangle and angle, replacing what init
                    // set.
                    this.angle = p.getAngle();
                    return;
                }
            }
        }

        String width = r.getWidth();
        String height = r.getHeight();
        String x = r.getX();
        String y = r.getY();
        // Fallback from strings: x 0, y 0, width 200, height 80 gives the rectangle (0, 0, 200,
        // 80).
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
        PathElement r = (PathElement) elementRef.get();
        PageRenderer pageRenderer = (PageRenderer) bufferHostRef.get();
        if (pageRenderer == null || r == null) {
            return;
        }
        ItemBitmapCache imgBuffer = pageRenderer.getImgBuffer();
        // Both lookups use the element id and may return null; bounds exists only when a bitmap
        // was found.
        bitmap = imgBuffer.getBitmap(r.getElementId());
        clipPath = imgBuffer.getClipPath(r.getElementId());
        if (bitmap != null) {
            bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void clipFrame(Canvas canvas) {
        if (clipPath != null) {
            // The clip path is relative to the shape's corner, so the canvas shifts there for the
            // clip and back afterwards, keeping the clip but not the offset.
            canvas.translate(shape.left, shape.top);
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
            canvas.translate(-shape.left, -shape.top);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // With bitmap and bounds cleared, drawSVG becomes a no-op.
        this.clipPath = null;
        this.bitmap = null;
        this.bounds = null;
        this.paint = null;
    }

    @Override
    public void drawFill(Canvas canvas) {
        // Filling draws the bitmap through the same path as runDraw, but without rotation.
        drawSVG(canvas);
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
            return (PathElement) elementRef.get();
        }
        return null;
    }

    @Override
    public void init() {
        if (elementRef == null) {
            return;
        }
        PathElement r = (PathElement) elementRef.get();
        if (r == null) return;
        boolean hasParentAngle = false;
        // A live parent's angle takes precedence over the element's angle attribute.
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
        // Rotates only for a nonzero angle without a parent; save and restore keep the rotation
        // from carrying over to later drawing.
        boolean bRotate = this.angle != 0 && this.autoRotate;
        if (bRotate) {
            canvas.save();
            rotate(canvas);
        }
        drawSVG(canvas);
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
            // The pivot is the centre: a shape from (0, 0) to (200, 80) rotates around (100, 40).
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
                // Stays null without a live parent.
                p = rp.getTagObj();
            }
        }
        PathElement r = (PathElement) elementRef.get();
        if (r == null) {
            // A collected element yields null here, not an empty string.
            return null;
        }
        return r.toSVGString(p);
    }

    @Override
    public void saveCoord() {

    }

    public void drawSVG(Canvas canvas) {
        // Draws only when every piece exists and the bitmap is not recycled, since drawing a
        // recycled bitmap throws.
        if (bitmap != null && shape != null && bounds != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, bounds, shape, paint);
        }
    }

    @Override
    public void setAngle(float a) {

    }

}
