/*
 * Oval shape child of a frame: it takes its bounds from the parent's rectangle and its fill,
 * stroke and stroke width from the tag's style map. An ElementFrame parent calls drawFill before
 * its content, clipFrame to keep the content inside the oval and drawStroke after it, all on a
 * canvas it has already rotated, so this class keeps no angle of its own. saveCoord writes the
 * current bounds back to the tag.
 */
package app.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.HashMap;

import app.config.EllipseElement;
import app.config.SvgElement;
import app.print.ColorUtils;
import app.print.RotatedRectF;

public class OvalFrame extends BaseFrame implements ViewElement, Renderable {
    private Context context;
    private PageRenderer bookRenderer;
    /**
     * Source of the starting bounds; it is read only when the shape is built.
     */
    private RenderElement parent;
    private EllipseElement drawElement;
    /**
     * Null when the style has no fill or its fill is none, in which case drawFill draws nothing.
     */
    private Paint fillPaint = null;

    /**
     * Null when the style has no stroke or its stroke is none, in which case drawStroke draws
     * nothing.
     */
    private Paint strokePaint = null;

    /**
     * init runs at once, so the parent's coordinates must already be loaded.
     */
    public OvalFrame(Context context, PageRenderer bookRenderer,
                     EllipseElement drawElement, RenderElement parent) {
        this.context = context;
        this.bookRenderer = bookRenderer;
        this.parent = parent;
        this.drawElement = drawElement;
        init();
    }

    /**
     * Copies the parent's current rectangle; with no parent or no rectangle the shape stays empty,
     * and later parent moves reach it only through setCoord.
     */
    private void initShape() {
        shape = new RotatedRectF();
        if (parent != null) {
            RectF rect = parent.getCoord();
            if (rect != null) {
                shape.set(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    /**
     * Intersects the current clip with the oval inscribed in the shape, so content outside the
     * ellipse is hidden; the clip can only shrink.
     */
    @Override
    public void clipFrame(Canvas canvas) {
        Path path = new Path();
        path.addOval(shape, Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.INTERSECT);
    }

    @Override
    public void destroy() {
        context = null;
        bookRenderer = null;
        parent = null;
        drawElement = null;
        fillPaint = null;
        strokePaint = null;
        super.destroy();
    }

    @Override
    public void drawFill(Canvas canvas) {
        if (fillPaint != null) {
            canvas.drawOval(shape, fillPaint);
        }
    }

    public void drawSVG(Canvas canvas) {

    }

    @Override
    public void drawStroke(Canvas canvas) {
        if (strokePaint != null) {
            canvas.drawOval(shape, strokePaint);
        }
    }

    /**
     * Always 0, and setAngle ignores its argument, because the parent rotates the canvas before
     * drawing.
     */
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
        return this.drawElement;
    }

    /**
     * Builds paints from the style keys fill, stroke and stroke-width. A value of none in any
     * letter case means no paint, and a colour that ColorUtils cannot convert leaves the paint at
     * its default colour. Example: fill NONE, a stroke colour and stroke-width 2.5 give no fill
     * paint and an anti-aliased stroke paint 2.5 wide.
     */
    @Override
    public void init() {
        initShape();
        HashMap<String, String> style = this.drawElement.getStyle();
        String strokeWidth = style.get("stroke-width");
        String fill = style.get("fill");
        String stroke = style.get("stroke");
        if (fill != null) {
            if (!fill.equalsIgnoreCase("none")) {
                fillPaint = new Paint();
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setAntiAlias(true);
                int[] rgb = ColorUtils.toRgb(fill);
                if (rgb != null) {
                    fillPaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
            }
        }
        if (stroke != null) {
            if (!stroke.equalsIgnoreCase("none")) {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setStyle(Paint.Style.STROKE);
                int[] rgb = ColorUtils.toRgb(stroke);
                if (rgb != null) {
                    strokePaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }
                // stroke-width is read only when a stroke paint exists; an empty or unparsable
                // value keeps the paint's default width.
                if (strokeWidth != null) {
                    if (strokeWidth.length() > 0) {
                        try {
                            float width = Float.parseFloat(strokeWidth);
                            strokePaint.setStrokeWidth(width);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void runDraw(Canvas canvas) {

    }

    /**
     * Writes the bounds but no angle, and is skipped when the tag or shape is gone.
     */
    @Override
    public void saveCoord() {
        if (drawElement != null) {
            if (shape != null) {
                this.drawElement.setX(String.valueOf(shape.left));
                this.drawElement.setY(String.valueOf(shape.top));
                this.drawElement.setWidth(String.valueOf(shape.width()));
                this.drawElement.setHeight(String.valueOf(shape.height()));
            }
        }
    }

    @Override
    public void setAngle(float angle) {

    }

    /**
     * right = x + width and bottom = y + height, so x 10 with width 100 gives left 10 and right
     * 110.
     */
    @Override
    public void setCoord(float x, float y, float width, float height) {
        shape.set(x, y, x + width, y + height);
    }
}
