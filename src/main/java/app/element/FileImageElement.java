/*
 * Renders a MaskTag image either plainly or as a mask through which a texture bitmap shows. The
 * context, tag, renderer and coordinate source are held only by weak references, so each use reads
 * them again and gives up if any has been collected. init settles the angle and shape, using the
 * coordinate source when it supplies a rectangle and otherwise the tag's strings, and fetches the
 * mask bitmap from the renderer's cache. The three-argument runDraw builds an offscreen composite
 * of mask and texture, keeps it for reuse while its key is unchanged, and draws it into the shape.
 * drawFill draws the plain mask.
 */
package app.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import app.config.MaskTag;
import app.config.SvgElement;
import app.print.NumberUtils;
import app.print.RotatedRectF;
import bitmapcache.BitmapPool;
import bitmapcache.ItemBitmapCache;

import java.lang.ref.WeakReference;

public class FileImageElement extends BaseFrame implements ViewElement, Renderable {
    /**
     * Raw weak references; every reader casts the result of get() to the expected type.
     */
    private WeakReference contextRef;
    private WeakReference elementRef;
    private WeakReference holderRef;
    private WeakReference coordRef;
    private ItemBitmapCache imgBuffer;
    private Bitmap bitmap;
    private Rect srcRect;
    private String fileName;
    private Paint paint;
    /**
     * The composite from the last textured draw and the key it was built for.
     */
    Bitmap cachedBitmap = null;
    String lastKey;

    public FileImageElement (Context context, PageRenderer holder, MaskTag element, RenderElement coord) {
        if (context != null) {
            contextRef = new WeakReference(context);
        }
        if (holder != null) {
            holderRef = new WeakReference(holder);
        }
        if (coord != null) {
            coordRef = new WeakReference(coord);
        }
        elementRef = new WeakReference(element);
        // The element is used directly here, so a null element throws at this point. fileName
        // later serves only as a non-null gate in loadBitmap.
        fileName = element.getFileName();
        paint = new Paint();
        init();
    }

    private void loadBitmap () {
        ItemBitmapCache buffer = null;
        // Once a bitmap is held it is kept, so the cache is queried only until the first success.
        if (bitmap != null) return;
        if (holderRef == null) return;
        if (fileName == null) return;
        if (contextRef == null) return;
        if (elementRef == null) return;
        PageRenderer holder = (PageRenderer) holderRef.get();
        Context context = (Context) contextRef.get();
        MaskTag element = (MaskTag) elementRef.get();
        if (holder == null || context == null || element == null) return;
        buffer = holder.getImgBuffer();
        imgBuffer = buffer;
        String mBitmapId = element.getElementId();
        // The bitmap is looked up by the tag's element id, not by its file name.
        bitmap = buffer.getBitmap(mBitmapId);
        if (bitmap == null) return;
        if (srcRect == null) {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    private void initCoord () {
        // The shape is replaced on every call. A coordinate source with a non-null rectangle
        // supplies both shape and angle; otherwise the tag's strings are used, converted by
        // stringToFloat.
        shape = new RotatedRectF();
        MaskTag element = null;
        if (elementRef == null) return;
        element = (MaskTag) elementRef.get();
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
        MaskTag element = null;
        if (elementRef == null) return;
        element = (MaskTag) elementRef.get();
        if (element == null) return;
        boolean updateAngle = false;
        if (coordRef != null) {
            RenderElement coordRender = (RenderElement) coordRef.get();
            if (coordRender != null) {
                angle = coordRender.getAngle();
                updateAngle = true;
            }
        }
        // The angle chosen here is reassigned by initCoord. That method keeps the source's angle
        // only when the source also supplies a rectangle.
        if (!updateAngle) {
            String _angle = element.getAngle();
            angle = NumberUtils.stringToFloat(_angle);
        }
        initCoord();
        if (bitmap == null) {
            loadBitmap();
        }
    }

    @Override
    public void destroy () {
        super.destroy();
        // The weak references and the cached composite are left as they are. With the bitmap null,
        // both drawing methods return immediately.
        imgBuffer = null;
        bitmap = null;
        srcRect = null;
        fileName = null;
        paint = null;
    }

    @Override
    public void runDraw (Canvas canvas) {
    }

    @Override
    public void drawFill (Canvas canvas) {
        if (canvas == null || bitmap == null || srcRect == null) return;
        if (shape == null) return;
        canvas.drawBitmap(bitmap, srcRect, shape, paint);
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
        // Always reports 0, and setAngle ignores its argument, yet the drawing still rotates by
        // the angle set in init.
        return 0.0f;
    }

    @Override
    public void setAngle (float angle) {
    }

    @Override
    public void clipFrame (Canvas canvas) {
    }

    @Override
    public void drawStroke (Canvas canvas) {
    }

    @Override
    public RectF getCoord () {
        return shape;
    }

    public void runDraw (Canvas canvas, Bitmap textureBitmap, RectF textureRectF) {
        // Rotation is applied, with its matching restore, only when the angle is non-zero.
        if (canvas == null || bitmap == null || srcRect == null || shape == null) return;
        if (this.angle != 0.0f) {
            canvas.save();
            rotate(canvas);
        }

        // The composite is rebuilt only when none is cached or the texture's toString(), the
        // texture rectangle or the shape differs from the last one.
        boolean recreate = true;
        // The texture enters the key through toString(), so a different bitmap object with the
        // same size still gives a different key.
        String key = textureBitmap.toString() + "|" + textureRectF + "|" + shape.left + "," + shape.top + "," + shape.right + "," + shape.bottom;
        if (cachedBitmap != null && lastKey != null) {
            if (lastKey.equals(key)) {
                recreate = false;
            }
        }
        if (recreate) {
            lastKey = key;
            // The composite matches the shape's rounded size. For example, a shape of 10,20,110,70
            // gives a 100 by 50 bitmap.
            cachedBitmap = BitmapPool.getBitmap(Math.round(shape.width()), Math.round(shape.height()), Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(cachedBitmap);
            cacheCanvas.save();
            // Shifting by the shape's top-left corner makes the mask, drawn into the shape in page
            // coordinates, land at the composite's origin. The texture rectangle, also in page
            // coordinates, is shifted the same way.
            cacheCanvas.translate(-shape.left, -shape.top);
            Paint cacheImage = new Paint();
            cacheCanvas.drawBitmap(bitmap, srcRect, shape, cacheImage);
            // the texture is only kept where the mask was drawn
            cacheImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // With no texture rectangle, the composite holds only the mask.
            if(textureRectF != null ) {
                Rect textureSrcRect = new Rect();
                textureSrcRect.set(0, 0, textureBitmap.getWidth(), textureBitmap.getHeight());
                cacheCanvas.drawBitmap(textureBitmap, textureSrcRect, textureRectF, cacheImage);
            }
            cacheCanvas.restore();
        }
        // The whole composite is scaled back into the shape with the element's paint.
        canvas.drawBitmap(cachedBitmap, new Rect(0,0,cachedBitmap.getWidth(),cachedBitmap.getHeight()), shape, paint);
        if (this.angle != 0.0f) {
            canvas.restore();
        }

    }
}
