/*
 * Draws one image from a page's bitmap cache onto a canvas, placed in a rotated rectangle whose
 * values come from an ImageElement2 tag or, where the tag leaves one unset, from an optional
 * RenderElement. The constructor builds the colour effect from the tag's preset values. init then
 * loads the cached bitmap, applies the tag's rotate/flip and the effect, and computes the shape.
 * runDraw re-reads opacity from the tag and draws the bitmap rotated about the shape's centre.
 * saveCoord and saveOpacity write edited geometry and opacity back into the tag, and destroy drops
 * every reference so later draws return early.
 */
package app.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.book.BookEditor;
import app.config.ImageElement2;
import app.config.SvgElement;
import app.belrarel.ResourceStorage;
import app.print.ImageUtils;
import app.print.NumberUtils;
import app.print.RotateUtil;
import app.print.RotatedRectF;
import bitmapcache.BitmapLoader;
import bitmapcache.ItemBitmapCache;
import photo.effect.EffectProcessor;

import java.util.Arrays;
import java.util.List;

public class BitmapElement extends BaseFrame implements ViewElement, UserCustomizable {
    private Context context;
    private String localPath;
    @SuppressWarnings("unused")
    private BitmapLoader bitmapLoader;
    private PageRenderer bufferHolder;
    private ImageElement2 imageTag;
    private Bitmap bitmap;
    private Rect srcRect;
    private Paint opacityPaint;
    /**
     * Last value given to setOpacity; saveOpacity copies it into the tag.
     */
    private float opacity = 0;
    // when set, supplies the coordinates and angle instead of the tag
    private RenderElement coordSource;
    private Paint bluePaint;
    private Paint redPaint;
    private EffectProcessor effectFilter;

    /**
     * @param coordSource optional source of coordinates and angle
     */
    public BitmapElement(Context context, PageRenderer bufferHolder, ImageElement2 imageTag, RenderElement coordSource) {
        this.context = context;
        this.imageTag = imageTag;
        this.bufferHolder = bufferHolder;
        srcRect = new Rect();
        // The shape must exist before init runs, because computeCoord writes into it rather than
        // creating it.
        shape = new RotatedRectF();
        this.coordSource = coordSource;
        loadOpacity();
        int[] psFilter = imageTag.getPsFilter();
        // The array is cloned so that replacing entry 1 does not change the tag's own array. For
        // example, a ps filter of {a, 5} makes entry 1 equal 5 before the processor is built.
        int[] presetsVariable = imageTag.getPresetsVariable().clone();
        if (psFilter != null && psFilter.length > 1) {
            presetsVariable[1] = psFilter[1];
        }
        effectFilter = new EffectProcessor(presetsVariable);
        init();
    }

    private void initRedPaint() {
        if (redPaint == null) {
            redPaint = new Paint();
            redPaint.setStrokeWidth(4);
            redPaint.setStyle(Paint.Style.STROKE);
            redPaint.setColor(Color.RED);
        }
    }

    private void initBluePaint() {
        if (bluePaint == null) {
            bluePaint = new Paint();
            bluePaint.setStrokeWidth(4);
            bluePaint.setStyle(Paint.Style.STROKE);
            bluePaint.setColor(Color.BLUE);
        }
    }

    private void loadBitmap() {
        // Looks the bitmap up in the page cache by the tag's element id. localPath is recorded
        // even when no bitmap is found.
        ItemBitmapCache imgBuffer = bufferHolder.getImgBuffer();
        if (imageTag == null) return;
        if (imgBuffer == null) return;
        String mBitmapId = imageTag.getElementId();

        String relativePath = imageTag.getLocalPath(ResourceStorage.getInstance(context));
        localPath = relativePath;

        if (mBitmapId != null) {
            bitmap = imgBuffer.getBitmap(mBitmapId);
        }
        // srcRect is reset on every load, so a bitmap that fails to load leaves an empty source
        // rectangle.
        srcRect = new Rect();
        if (bitmap != null) {

            final String rotate_flip = imageTag.getRotate_flip();
            if (rotate_flip != null) {
                int rotate = RotateUtil.getRotate(rotate_flip);
                final boolean flip = RotateUtil.isFlip(rotate_flip);
                // A new bitmap is produced only when there is a real rotation or a flip; otherwise
                // the cached instance is drawn as is.
                if (rotate != 0 || flip) {
                    bitmap = ImageUtils.imgRotate(bitmap, rotate, flip);
                }
            }
            try {
                // The source rectangle covers the whole bitmap after rotation, so the entire image
                // is scaled into shape.
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 计算坐标和angle
     */
    private void computeCoord() {
        // Each of x, y, width and height comes from the tag's string when it is non-null, else
        // from the coordinate source, else stays 0. A string that does not parse also leaves 0.
        // For example, tag x "10" with width null and a source rectangle of 0,0,200,100 gives a
        // shape from 10 to 210 across.
        if (imageTag == null) return;
        String _width = imageTag.getWidth();
        String _height = imageTag.getHeight();
        String _x = imageTag.getX();
        String _y = imageTag.getY();
        angle = NumberUtils.stringToFloat(imageTag.getAngle());
        float x = 0, y = 0, width = 0, height = 0;
        RectF coord = null;
        if (coordSource != null) {
            // When a coordinate source exists, its angle always replaces the tag's angle, even if
            // the tag gives an angle.
            coord = coordSource.getCoord();
            angle = coordSource.getAngle();
        }
        try {
            if (_x != null) {
                x = Float.parseFloat(_x);
            } else if (coord != null) {
                x = coord.left;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            if (_y != null) {
                y = Float.parseFloat(_y);
            } else if (coord != null) {
                y = coord.top;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            if (_width != null) {
                width = Float.parseFloat(_width);
            } else if (coord != null) {
                width = coord.width();
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            if (_height != null) {
                height = Float.parseFloat(_height);
            } else if (coord != null) {
                height = coord.height();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The shape runs from origin to origin plus size. For example, with y 20 and height 50 it
        // spans 20 to 70.
        shape.set(x, y, x + width, y + height);
        shape.setAngle(angle);
    }

    private void applyEffect() {
        // The processor applied here was built in the constructor, so later edits to the tag's
        // presets take effect only in a new instance.
        if (imageTag == null || bitmap == null) {
            return;
        }
        int[] presetsVariable = imageTag.getPresetsVariable();
        int[] psFilter = imageTag.getPsFilter();

        if (presetsVariable == null) {
            return;
        }
        // The effect runs only when the presets or the ps filter differ from the defaults. It
        // works on a mutable copy, so the bitmap taken from the cache is not altered in place.
        if (!(Arrays.equals(ImageElement2.DEFAULT_VALUE_PRESETS_VARIABLE, presetsVariable)) || !Arrays.equals(ImageElement2.DEFAULT_VALUE_PS_FILTER, psFilter)) {
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            bitmap = copy;
            effectFilter.bitmap2EffectColor(bitmap);
        }

    }

    public void removeBitmap() {
    }

    @Override
    public void init() {
        // The bitmap must be loaded before applyEffect, which returns without one. computeCoord
        // only reads the tag.
        loadBitmap();
        applyEffect();
        computeCoord();
    }

    @Override
    public void destroy() {
        context = null;
        bitmapLoader = null;
        bufferHolder = null;
        imageTag = null;
        localPath = null;
        bitmap = null;
        srcRect = null;
        opacityPaint = null;
        coordSource = null;
        effectFilter = null;
        super.destroy();
    }

    private void rotate(Canvas canvas) {
        // Rotates about the shape's centre. For example, a shape of 10,20,110,220 pivots at
        // (60,120).
        if (canvas == null || angle == 0) return;
        RectF shape = this.shape;
        if (shape == null) return;
        float px = shape.left + (shape.width() / 2);
        float py = shape.top + (shape.height() / 2);
        canvas.rotate(angle, px, py);
    }

    @Override
    public void runDraw(Canvas canvas) {
        if (canvas == null) return;
        if (bitmap == null) return;
        if (bitmap.isRecycled()) {
            return;
        }
        // Opacity is reloaded from the tag on every draw, so a setOpacity call not yet saved with
        // saveOpacity is replaced by the tag's value here.
        loadOpacity();
        // The save/restore pair limits the rotation to this element's drawing.
        canvas.save();
        rotate(canvas);
        canvas.drawBitmap(bitmap, srcRect, shape, opacityPaint);
        // Face rectangles are offset by the shape's top-left corner but not scaled to it. Each
        // face is drawn in blue and the overall bounds in red, and a missing list or bounds is
        // skipped by catching the NullPointerException.
        if (BookEditor.debugFaceArea) { // 测试使用
            initBluePaint();
            initRedPaint();
            try {
                final List<RectF> faces = imageTag.getmFaces();
                for (int i = 0; i < faces.size(); i++) {
                    RectF rectF = faces.get(i);
                    float left = shape.left + rectF.left;
                    float top = shape.top + rectF.top;
                    float right = shape.left + rectF.right;
                    float bottom = shape.top + rectF.bottom;
                    RectF rect = new RectF(left, top, right, bottom);
                    canvas.drawRect(rect, bluePaint);
                }
            } catch (NullPointerException ignored) {
            }

            try {
                final RectF facesRect = imageTag.getmFaceBounds();
                float left = shape.left + facesRect.left;
                float top = shape.top + facesRect.top;
                float right = shape.left + facesRect.right;
                float bottom = shape.top + facesRect.bottom;
                RectF rect = new RectF(left, top, right, bottom);
                canvas.drawRect(rect, redPaint);
            } catch (NullPointerException ignored) {
            }
        }
        canvas.restore();
    }

    public boolean isBackground() {
        if (imageTag != null) {
            return imageTag.isBackground();
        } else return false;
    }

    public boolean isSkinTypeBackground() {
        if (imageTag != null) {
            return imageTag.isSkinTypeBackground();
        } else return false;
    }

    public boolean isIcon() {
        if (imageTag != null) {
            return imageTag.isIcon();
        } else return false;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public RectF getCoord() {
        return shape;
    }

    @Override
    public void saveCoord() {
        // Values are written as decimal strings that computeCoord parses again on the next init.
        if (imageTag == null) return;
        if (shape == null) return;
        imageTag.setX(String.valueOf(shape.left));
        imageTag.setY(String.valueOf(shape.top));
        imageTag.setWidth(String.valueOf(shape.width()));
        imageTag.setHeight(String.valueOf(shape.height()));
        // the angle is only stored when it does not come from the coordinate source
        if (coordSource == null) {
            imageTag.setAngle(String.valueOf(angle));
        }
    }

    @Override
    public SvgElement getDrawElement() {
        return imageTag;
    }

    public ImageElement2 getImageTagObj() {
        return imageTag;
    }

    @Override
    public void setCoord(float x, float y, float w, float h) {
        shape.set(x, y, x + w, y + h);
    }

    public Bitmap getSrc() {
        return bitmap;
    }


    public void loadOpacity() {
        if (imageTag == null) return;
        setOpacity(imageTag.getOpacity());
    }

    public void saveOpacity() {
        imageTag.setOpacity(opacity);
    }

    public void setOpacity(float opacity) {
        // The paint is created once with anti-aliasing and bitmap filtering and reused. Only its
        // alpha is changed, converted from the tag's opacity scale by opacityToAlpha.
        this.opacity = opacity;
        if (opacityPaint == null) {
            opacityPaint = new Paint();
            opacityPaint.setAntiAlias(true);
            opacityPaint.setFilterBitmap(true);
        }
        final int alpha = ImageElement2.opacityToAlpha(opacity);
        opacityPaint.setAlpha(alpha);

    }

    public String getSrcPath() {
        return localPath;
    }

    @Override
    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public boolean isUserCustom() {
        return imageTag != null && imageTag.isUserCustom();
    }
}
