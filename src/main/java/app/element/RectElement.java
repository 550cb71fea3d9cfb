/*
 * Draws a filled and stroked rectangle, optionally with rounded corners, whose bounds come from
 * its parent. The constructor keeps strong references and calls init, which copies the parent's
 * rectangle into shape, builds fill and stroke paints from the element's style map and derives the
 * corner radius. drawFill and drawStroke each draw shape with their own paint, and clipFrame clips
 * the canvas to the same outline. saveCoord writes the current shape back to the element as
 * strings, and setCoord moves shape in place.
 */
package app.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import app.print.ColorUtils;
import app.print.NumberUtils;
import app.print.RotatedRectF;

import app.config.RectShape;
import app.config.SvgElement;

import java.util.HashMap;

public class RectElement extends BaseFrame implements ViewElement, Renderable {
    /**
     * Corner radius actually drawn, mRadiusFull times radiusScale.
     */
    public float mDrawRadiusPx;
    /**
     * Half the shorter side of shape, the largest radius at which the corners still meet.
     */
    public float mRadiusFull;
    private Context context;
    private PageRenderer bufferHost;
    private RenderElement parent;
    private RectShape elementData;
    private Paint fillPaint = null;
    private Paint strokePaint = null;
    /**
     * The element's radius attribute, read as a fraction of mRadiusFull.
     */
    private float radiusScale = 0;
    /**
     * Set once a radius parses; it switches drawing and clipping to rounded rectangles.
     */
    private boolean rounded = false;

    public RectElement(Context context, PageRenderer pageRenderer, RectShape r, RenderElement parent) {
        this.context = context;
        this.bufferHost = pageRenderer;
        this.parent = parent;
        this.elementData = r;
        init();
    }

    private void loadCoord() {
        // Without a parent, shape stays a new default rectangle; a parent must return non-null
        // coordinates here.
        this.shape = new RotatedRectF();
        if (this.parent != null) {
            RectF coord = this.parent.getCoord();
            this.shape.set(coord.left, coord.top, coord.right, coord.bottom);
        }
    }

    @Override
    public void clipFrame(Canvas canvas) {
        // Builds a new path on each call, rounded or plain to match drawFill and drawStroke, so
        // the clip follows the drawn outline.
        Path clipPath = new Path();
        if (shape != null) {
            if (rounded) {
                clipPath.addRoundRect(shape, mDrawRadiusPx, mDrawRadiusPx, Path.Direction.CCW);
            } else {
                clipPath.addRect(shape, Path.Direction.CCW);
            }

            canvas.clipPath(clipPath, Region.Op.INTERSECT);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        this.context = null;
        this.bufferHost = null;
        this.parent = null;
        this.elementData = null;
        this.fillPaint = null;
        this.strokePaint = null;
    }

    @Override
    public void drawFill(Canvas canvas) {

        // fillPaint stays null when the style has no fill or says none, and then nothing is
        // filled.
        if (fillPaint != null) {
            if (rounded) {
                canvas.drawRoundRect(shape, mDrawRadiusPx, mDrawRadiusPx, fillPaint);
                Log.d("use", "radius px : " + mDrawRadiusPx);
            } else {
                canvas.drawRect(shape, fillPaint);
            }
        }

    }

    public void drawSVG(Canvas canvas) {

    }

    @Override
    public void drawStroke(Canvas canvas) {
        if (strokePaint != null) {
            if (rounded) {
                canvas.drawRoundRect(shape, mDrawRadiusPx, mDrawRadiusPx, strokePaint);
            } else {
                canvas.drawRect(shape, strokePaint);
            }
        }

    }

    @Override
    public float getAngle() {
        if (elementData != null) {
            // The angle is parsed from the element on every call rather than cached.
            return NumberUtils.stringToFloat(elementData.getAngle());
        }
        return 0;
    }

    public float getBaseRadiusPx(float w, float h) {
        // Halves the shorter side: 100 by 40 gives 20; an infinite result returns 0.
        float diff = w > h ? h : w;
        float ret = diff / 2;
        if (Float.isInfinite(ret)) {
            return 0;
        }
        return ret;
    }

    @Override
    public SvgElement getDrawElement() {
        return elementData;
    }

    @Override
    public RectF getCoord() {
        return shape;
    }

    @Override
    public void init() {
        loadCoord();
        if (elementData != null && shape != null) {
            String fillValue = null, strokeValue = null, strokeWidth = null;
            // The style map must be non-null; only the keys fill, stroke and stroke-width are
            // read.
            HashMap<String, String> map = elementData.getStyle();
            String radius = elementData.getRadius();

            strokeWidth = map.get("stroke-width");
            fillValue = map.get("fill");
            strokeValue = map.get("stroke");

            if (fillValue != null) {
                // "none" in any letter case means no fill paint.
                if (!fillValue.equalsIgnoreCase("none")) {
                    fillPaint = new Paint();
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setAntiAlias(true);
                    int[] rgb = ColorUtils.toRgb(fillValue);
                    // An unparsable color leaves the new paint at its default color.
                    if (rgb != null) {
                        fillPaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                    }
                }

            }
            if (strokeValue != null) {
                if (!strokeValue.equalsIgnoreCase("none")) {
                    strokePaint = new Paint();
                    strokePaint.setAntiAlias(true);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    int[] rgb = ColorUtils.toRgb(strokeValue);
                    if (rgb != null) {
                        strokePaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                    }
                    if (strokeWidth != null) {
                        // An empty or unparsable width keeps the paint's default stroke width; the
                        // parse error is only printed.
                        if (strokeWidth.length() > 0) {
                            try {
                                float strokeWidthNum = Float.parseFloat(strokeWidth);
                                strokePaint.setStrokeWidth(strokeWidthNum);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

            }
            // radius is a fraction of half the shorter side
            if (radius != null) {
                try {
                    radiusScale = Float.parseFloat(radius);
                    // rounded is set only after parsing succeeds, so a bad radius keeps square
                    // corners.
                    rounded = true;
                    mRadiusFull = getBaseRadiusPx(shape.width(), shape.height());
                    // Example: radius 0.5 on a 100 by 40 shape gives mRadiusFull 20 and
                    // mDrawRadiusPx 10.
                    mDrawRadiusPx = mRadiusFull * radiusScale;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void runDraw(Canvas canvas) {
    }

    @Override
    public void saveCoord() {
        // Stores the shape back as strings; elementData must still be set, so this cannot run
        // after destroy.
        elementData.setX(String.valueOf(shape.left));
        elementData.setY(String.valueOf(shape.top));
        elementData.setWidth(String.valueOf(shape.width()));
        elementData.setHeight(String.valueOf(shape.height()));
    }

    @Override
    public void setAngle(float a) {

    }

    @Override
    public void setCoord(float l, float t, float w, float h) {
        // shape must exist; init always creates it through loadCoord.
        shape.set(l, t, l + w, t + h);
    }

}
