/*
 * Renders one framed page component: it reads position, size and rotation from its tag, picks an
 * outline shape child (rectangle, oval, path, line, polyline, image or mask) and a content child
 * (bitmap or text), and draws them together. The constructor calls init, which parses the angle,
 * loads the rectangle, then builds the content child and the shape child. runDraw rotates the
 * canvas about the frame centre, fills the outline, clips and draws the content with the rotation
 * undone, then strokes the outline on top. saveCoord writes geometry back to the tag, and destroy
 * tears down both children.
 */
package app.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.config.EllipseElement;
import app.config.ImageElement;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.LineElement;
import app.config.MaskTag;
import app.config.PathElement;
import app.config.PolylineElement;
import app.config.RectShape;
import app.config.StyledElement;
import app.config.SvgElement;
import app.config.SvgElement2;
import app.config.TextFrameTag;
import app.config.TextStyle;
import app.config.Framed;
import app.print.RotatedRectF;
import app.resources.ColorResources;

/**
 * 组件框
 */
public class ElementFrame extends BaseFrame implements ViewElement, RenderElement, UserCustomizable {
    /**
     * Second copy of the angle parsed in init; init is its only writer here.
     */
    private float angleCopy = 0;
    /**
     * Weak, so this frame does not keep the page renderer reachable; getBookRenderer returns null
     * once it has been collected.
     */
    private WeakReference bookRendererRef;
    /**
     * Content child: a BitmapElement for an image tag or a TextRenderer for a text style, chosen
     * by setChildImageRender; null when the tag has neither.
     */
    private ViewElement childRenderer;
    private Paint framePaint = new Paint();
    /**
     * Shape child built in init from drawElement; it supplies fill, stroke and the clip region for
     * the content, and stays null when drawElement matches none of the handled types.
     */
    private Renderable childFrame;
    /**
     * Copy of the rectangle loaded from the tag; setCoord later moves shape but leaves this
     * unchanged.
     */
    private RectF layoutRect = new RectF();
    private Context context;//上下文
    private Framed element;
    private RectF bookSize;
    /**
     * Outline tag: element.getFrame(), or else the first entry of element.getShapes().
     */
    private SvgElement drawElement;// 边框绘制标签
    private ImageElement frameData;
    // 如果是icon的图片框，放多张图时里面Icon的坐标区域
    private RectF addIconRect;


    /**
     * Fixed in the constructor from the tag's class; NONE for tags that are neither ImageFrame nor
     * TextFrameTag.
     */
    private FrameType frameType = FrameType.NONE;
    private Paint paint;

    @Override
    public boolean isUserCustom() {
        return userCustom;
    }

    private boolean userCustom = false;// 是否作者可编辑
    /**
     * Only a TextStyle content child changes this; image frames keep the default true.
     */
    private boolean clip = true;// 元素框的图是否裁剪

    /**
     * bookRenderer must be non-null because its book size is read at once; shape is created before
     * init since loadCoord writes into it.
     */
    public ElementFrame(Context context, PageRenderer bookRenderer, Framed frame) {
        this.context = context;
        bookRendererRef = new WeakReference(bookRenderer);
        bookSize = bookRenderer.getBookSize();
        shape = new RotatedRectF();
        element = frame;
        if (frame instanceof ImageFrame) {
            frameType = FrameType.IMAGE_FRAME;
        } else if (frame instanceof TextFrameTag) {
            frameType = FrameType.TEXT_FRAME;
        }
        userCustom = frame.isUserCustom();

        GlobalConfig config = (GlobalConfig) context.getApplicationContext();
        paint = new Paint();
        paint.setAntiAlias(true);

        framePaint = new Paint();
        framePaint.setColor(context.getResources().getColor(ColorResources.target_image_frame_color));
        init();
    }

    /**
     * Reads x, y, width and height strings from the tag into both shape and layoutRect. A null or
     * unparsable value counts as 0, so x "10", y "20", width "100" and a bad height give the
     * rectangle (10, 20, 110, 20).
     */
    private void loadCoord() {
        if (element == null) {
            return;
        }
        SvgElement svg = ((SvgElement) element);
        String width = svg.getWidth();
        String height = svg.getHeight();
        String x = svg.getX();
        String y = svg.getY();
        float xVal = 0f;
        float yVal = 0f;
        float widthVal = 0f;
        float heightVal = 0f;
        if (x != null) {
            try {
                xVal = Float.parseFloat(x);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (y != null) {
            try {
                yVal = Float.parseFloat(y);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (width != null) {
            try {
                widthVal = Float.parseFloat(width);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (height != null) {
            try {
                heightVal = Float.parseFloat(height);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        shape.set(xVal, yVal, xVal + widthVal, yVal + heightVal);
        layoutRect.set(xVal, yVal, xVal + widthVal, yVal + heightVal);
    }

    /**
     * Delegates clipping to the shape child; with no shape child the canvas clip is left as it is.
     */
    public void cripFrame(Canvas canvas) {
        if (childFrame != null) {
            childFrame.clipFrame(canvas);
        }
    }

    /**
     * Child frames that extend BaseFrame are destroyed first, then every reference is dropped,
     * including the base shape and handle areas through super.
     */
    @Override
    public void destroy() {
        if (childRenderer != null) {
            if (childRenderer instanceof BaseFrame) {
                ((BaseFrame) childRenderer).destroy();
            }
        }
        if (childFrame != null) {
            if (childFrame instanceof BaseFrame) {
                ((BaseFrame) childFrame).destroy();
            }
        }

        context = null;
        layoutRect = null;
        element = null;
        childRenderer = null;
        bookSize = null;
        drawElement = null;
        childFrame = null;
        frameData = null;
        paint = null;
        framePaint = null;
        addIconRect = null;
        super.destroy();
    }

    /**
     * A text frame counts as filled only when its TextRenderer reports text; any other frame
     * counts as filled as soon as it has a content child.
     */
    @Override
    public boolean existChild() {
        if (frameType == FrameType.TEXT_FRAME) {
            if (childRenderer != null) {
                if (childRenderer instanceof TextRenderer) {
                    return ((TextRenderer) childRenderer).existText();
                }
                return false;
            }
            return false;
        } else {
            return childRenderer != null;
        }
    }

    public RectF getAddIconRect() {
        return addIconRect;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    public PageRenderer getBookRenderer() {
        if (bookRendererRef != null) {
            return (PageRenderer) bookRendererRef.get();
        }
        return null;
    }

    public RectF getChildCoord() {
        if (childRenderer != null) {
            return childRenderer.getCoord();
        }
        return null;
    }

    @Override
    public ViewElement getChildRenderer() {
        return childRenderer;
    }

    @Override
    public RectF getCoord() {
        return shape;
    }

    /**
     * Returns this frame's own tag, not the drawElement field that holds its outline.
     */
    @Override
    public SvgElement getDrawElement() {
        if (element instanceof SvgElement) {
            return (SvgElement) element;
        } else {
            return null;
        }
    }

    public FrameType getFrameType() {
        return frameType;
    }

    @Override
    public RectF getIconArea() {
        return addIconRect;
    }

    @Override
    public SvgElement getTagObj() {
        return ((SvgElement) element);
    }

    /**
     * Rebuilds both children from the tag. If the angle string is missing or unparsable, angle
     * keeps its earlier value. Coordinates are loaded before the children are built because a
     * shape child such as OvalFrame copies this frame's rectangle in its constructor.
     */
    @Override
    public void init() {
        drawElement = null;
        childFrame = null;
        //计算当前的角度
        if (element != null) {
            String rotate = element.getAngle();
            if (rotate != null) {
                try {
                    angle = Float.parseFloat(rotate);
                    angleCopy = Float.parseFloat(rotate);
                    shape.setAngle(angle);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // An explicit frame tag wins; otherwise the first listed shape serves as the outline.
            drawElement = element.getFrame();
            if (drawElement == null) {
                if (element.getShapes() != null && element.getShapes().size() > 0) {
                    // The first shape must be a StyledElement, or the cast throws.
                    StyledElement shape = element.getShapes().get(0);
                    if (shape != null) {
                        drawElement = shape;
                    }
                }
            }
        }
        loadCoord();
        setChildImageRender();

        PageRenderer renderer = getBookRenderer();
        // The shape child is chosen by the outline tag's type, tested in this order; an unlisted
        // type leaves childFrame null, so the frame draws no fill, stroke or clip.
        if (drawElement != null) {
            if (drawElement instanceof RectShape) {
                childFrame = new RectElement(context, renderer, ((RectShape) drawElement),
                        this);
            } else if (drawElement instanceof EllipseElement) {
                childFrame = new OvalFrame(context, renderer,
                        ((EllipseElement) drawElement), this);
            } else if (drawElement instanceof PathElement) {
                childFrame = new app.element.SvgElement2(context, renderer,
                        (PathElement) drawElement, this);
            } else if (drawElement instanceof LineElement) {
                childFrame = new SvgImageElement(context, renderer,
                        (LineElement) drawElement, this);
            } else if (drawElement instanceof PolylineElement) {
                childFrame = new app.element.PolylineElement(context, renderer,
                        (PolylineElement) drawElement, this);
            } else if (drawElement instanceof SvgElement2) {
                childFrame = new BitmapElement2(context, renderer,
                        (SvgElement2) drawElement, this);
            } else if (drawElement instanceof MaskTag) {
                childFrame = new FileImageElement(context, renderer,
                        (MaskTag) drawElement, this);
            }
        }
    }

    /**
     * True only for an image frame whose image src equals res:icon in any letter case; a missing
     * image or src gives false.
     */
    public boolean isIcon() {
        if (element != null && element instanceof ImageFrame) {
            ImageElement2 image = ((ImageFrame) element).getImage();
            if (image != null) {
                String src = image.getSrc();
                if (src != null) {
                    return src.equalsIgnoreCase("res:icon");
                }
            }
        }
        return false;
    }

    public boolean isImageFrame() {
        return frameType == FrameType.IMAGE_FRAME;
    }

    public boolean isTextFrame() {
        return frameType == FrameType.TEXT_FRAME;
    }

    /**
     * Acts only on a text content child, loading its value first and then its font style.
     */
    public void loadTextAttribute() {
        if (childRenderer != null &&
                childRenderer instanceof TextRenderer) {
            ((TextRenderer) childRenderer).loadTextValue();
            ((TextRenderer) childRenderer).loadFontStyle();
        }
    }

    /**
     * Undoes rotate by turning the canvas by -angle about the same centre, so it cancels rotate
     * only while angle and shape are unchanged between the two calls.
     */
    public void oppositeRotate(Canvas canvas) {
        if (canvas == null || angle == 0) {
            return;
        }
        if (shape == null) {
            return;
        }
        // Centre of the shape: for (10, 20, 110, 70) this is (60, 45).
        float centerX = shape.left + shape.width() / 2f;
        float centerY = shape.top + shape.height() / 2f;
        canvas.rotate(-angle, centerX, centerY);
    }

    /**
     * Turns the canvas by angle degrees about the shape centre so everything drawn next follows
     * the frame's rotation; a zero angle or a missing shape leaves the canvas untouched.
     */
    public void rotate(Canvas canvas) {
        if (canvas == null || angle == 0) {
            return;
        }
        if (shape == null) {
            return;
        }
        float centerX = shape.left + shape.width() / 2f;
        float centerY = shape.top + shape.height() / 2f;
        canvas.rotate(angle, centerX, centerY);
    }

    @Override
    public void runDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Paired with the final restore, so the frame's rotation and clips do not carry over into
        // later drawing.
        canvas.save();
        // 1. 运行框的旋转
        rotate(canvas);

        // 2. 图形的绘制
        if (childFrame != null) {
            // Fill comes first so the content drawn afterwards sits on top of it.
            childFrame.drawFill(canvas);
            childFrame.runDraw(canvas);
        }

        // 3. 绘制子元素

        // 4. 子元素裁剪
        if (childRenderer != null) {
            // Paired with the second restore below, which drops the clip once the content is
            // drawn.
            canvas.save();
            // 4.1 裁剪
            if (clip) {
                // The clip is applied while the canvas is still rotated, so it follows the tilted
                // outline.
                cripFrame(canvas);
            }

            // Paired with the first restore below; undoing the rotation here draws the content
            // without the frame's turn while the clip set above still bounds it.
            canvas.save();
            // 4.1 清除与自身有关的旋转
            oppositeRotate(canvas);
            // 4.2 绘制
            // 4.2.1 Icon
            if (childFrame instanceof FileImageElement) {
                // 子框是图标: Icon框, Image框, 需要属性Icon文件中的图标使用
                if (childRenderer instanceof BitmapElement) {
                    // For a mask-type shape child, that child draws the content bitmap itself at
                    // the bitmap's coordinates; with text content nothing is drawn in this branch.
                    BitmapElement bitmap = (BitmapElement) childRenderer;
                    Bitmap src = bitmap.getSrc();
                    ((FileImageElement) childFrame).runDraw(canvas, src, bitmap.getCoord());
                }
            } else {
                childRenderer.runDraw(canvas);
            }
            canvas.restore();
            //4.3 坐标框恢复
            canvas.restore();
        }

        // 5. 完成，恢复上一次操作
        if (childFrame != null) {
            // The outline is stroked last so it stays visible above the clipped content.
            childFrame.drawStroke(canvas);
        }
        canvas.restore();
    }

    /**
     * Writes the shape's left, top, width, height and the angle back to the tag as strings, then
     * lets the content child save its own; the shape child's coordinates are not written here, and
     * with no tag nothing is saved.
     */
    @Override
    public void saveCoord() {
        SvgElement tag = getTagObj();
        if (tag != null) {
            tag.setX(String.valueOf(shape.left));
            tag.setY(String.valueOf(shape.top));
            tag.setWidth(String.valueOf(shape.width()));
            tag.setHeight(String.valueOf(shape.height()));
            tag.setAngle(String.valueOf(angle));
            if (childRenderer != null) {
                childRenderer.saveCoord();
            }
        }
    }

    public void setAddIconRect(RectF addIconRect) {
        this.addIconRect = addIconRect;
    }

    /**
     * The angle is forwarded to the content child as well; the shape's angle set in init is left
     * as it was.
     */
    @Override
    public void setAngle(float angle) {
        this.angle = angle;
        if (childRenderer != null) {
            childRenderer.setAngle(angle);
        }
    }

    /**
     * Moves only the content child; the call is ignored when there is none.
     */
    @Override
    public void setChildCoord(float x, float y, float width, float height) {
        if (childRenderer != null) {
            childRenderer.setCoord(x, y, width, height);
        }
    }

    /**
     * Chooses the content child from element.getChildDrawTagObj(): an ImageElement2 gives a
     * BitmapElement, and a TextStyle gives a TextRenderer and sets clip from it. Any other tag
     * releases a previous BitmapElement's bitmap and clears the child. When the renderer has been
     * collected, the current child is kept.
     */
    public void setChildImageRender() {
        PageRenderer renderer = getBookRenderer();
        if (element != null && renderer != null) {
            SvgElement svgElement = element.getChildDrawTagObj();
            if (svgElement instanceof ImageElement2) {
                //图片元素
                if (svgElement != null) {
                    childRenderer = new BitmapElement(context, renderer,
                            (ImageElement2) svgElement, this);
                    return;
                }
            } else if (svgElement instanceof TextStyle) {
                //文本元素
                childRenderer = new TextRenderer(context, renderer,
                        ((TextStyle) svgElement), this);
                clip = ((TextStyle) svgElement).isClip();
                return;
            }
            if (childRenderer instanceof BitmapElement) {
                ((BitmapElement) childRenderer).removeBitmap();
            }
            childRenderer = null;
        }
    }

    /**
     * Moves the frame and its shape child, with right = x + width and bottom = y + height; the
     * content child and layoutRect stay where they are, and setChildCoord moves the content child.
     */
    @Override
    public void setCoord(float x, float y, float width, float height) {
        shape.set(x, y, x + width, y + height);
        //设置图形的坐标点
        if (childFrame != null) {
            childFrame.setCoord(x, y, width, height);
        }
    }

    /**
     * Only a bitmap content child takes the opacity; text content is not affected.
     */
    public void setImgOpacity(float opacity) {
        if (childRenderer != null && childRenderer instanceof BitmapElement) {
            ((BitmapElement) childRenderer).setOpacity(opacity);
        }
    }

    /**
     * Kind of tag this frame wraps, fixed at construction.
     */
    public enum FrameType {
        NONE,//未定义
        TEXT_FRAME,//文本框
        IMAGE_FRAME//图片框
    }
}
