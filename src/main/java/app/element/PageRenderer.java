/*
 * Draws one page of a book document onto a canvas and turns touches into selecting, moving,
 * rotating and resizing page elements. init reads the first page tag for page size and bleed,
 * derives the book, edit and text-edit rectangles, and builds one renderer per drawable tag;
 * updateScale and setTransLate then fit the book into the view. runDraw scales and translates the
 * canvas by those values and paints the background, the elements, the bleed mask and the overlays.
 * touchEventListener maps screen points back to page units, sends drags on the selected element to
 * the rotate/zoom or move controller, and turns short taps into selectElement, which updates
 * boxes, handles and the edit menu through touchAction. Collaborators are held through weak
 * references, so their getters can return null.
 */
package app.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.EditActivityView;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;

import app.print.CropController;
import app.print.DisplayUtils;
import app.print.DoubleTabDetector;
import app.print.ObjectTouchHandler;
import app.print.RotatedRectF;
import app.print.UnitConverter;

import app.config.BleedSettings;
import app.config.BookDocument;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.LineElement;
import app.config.PageTag;
import app.config.PathElement;
import app.config.PolylineElement;
import app.config.SvgElement;
import app.config.TextFrameTag;

import app.resources.ColorResources;
import app.resources.Dimen;

import app.belrarel.PageSectionKind;
import app.belrarel.ResourceStorage;

import app.book.BookEditor;

import app.editor.EditActions;
import app.editor.EditMenuController;

import bitmapcache.ItemBitmapCache;

import bitmapcache.BitmapPool;

import app.renderer.RendererHost;

import app.config.Framed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * ページを描画し、要素の選択・タッチ操作を扱う。
 */
public class PageRenderer {
    /**
     * Element whose select box and control handles are drawn and which drags act on; set by
     * selectElement and restored by initElementRenderer from BookEditor.currentSelectElement after
     * the renderers are rebuilt.
     */
    protected ViewElement selectedElement;
    /**
     * Child renderer of the selected element (only a RenderElement has one); its coord is handed
     * to the controllers during drags.
     */
    protected ViewElement selectedChildElement;

    /**
     * When true, runDraw outlines the selected element's child with the thick blue child paint,
     * and selectElement refreshes the child box coords only while this is set.
     */
    boolean childSelectBoxShown = false;
    /**
     * rendering position調整
     */
    protected float translateX;
    /**
     * translateX/Y are in page units and are applied after the canvas scale, so a page point x
     * appears on screen at (x + translateX) * scaleFactor; getScaleCoord reverses this.
     */
    protected float translateY;
    /**
     * Copies of the translation, written by setTransLate.
     */
    float offsetX;
    float offsetY;
    /**
     * Scale last chosen by updateScale to fit the book into the view, kept next to scaleFactor.
     */
    float fitScale;
    /**
     * Raw screen position of the last ACTION_DOWN, compared with the ACTION_UP point to tell a tap
     * from a drag; both are reset to 0 after each up.
     */
    private float downX;
    private float downY;

    /**
     * Ends of the fold gradient, transparent at the outer edge and translucent black toward the
     * page center; FOLD_END_COLOR is also the default tint of the bleed band outside the page.
     */
    public static final int FOLD_START_COLOR = 0x00FFFFFF;
    public static final int FOLD_END_COLOR = 0x75000000;
    /**
     * Select box stroke width in screen pixels; updateScale divides it by scaleFactor so it keeps
     * this width after the canvas is scaled.
     */
    public static final int SELECT_BOX_STROKE_WIDTH = 6;

    protected float scaleFactor;

    /**
     * When true, touchEventListener consumes events without acting on them and runDraw leaves out
     * the select box.
     */
    protected boolean touchDisabled = false;

    /**
     * Page trim area in page units with its origin at 0,0; copied from pageSizeRect in init.
     */
    protected RectF pageRect;

    Path clipPath;
    Paint cuttingAreaPaint = new Paint();
    /**
     * 仕上がりキワ
     */
    protected float cuttingLinePt;

    /**
     * Inset in page units applied on every side of editAreaRect to get textEditAreaRect.
     */
    protected float textClippingPt;
    /**
     * 編集可能領域(PT)
     */
    protected RectF editAreaRect;

    /**
     * Edit area shrunk by textClippingPt on each side; it becomes the drag limit when the selected
     * element is a text frame.
     */
    protected RectF textEditAreaRect;

    private Paint frameBorderPaint;

    Paint debugPaint = new Paint();
    /**
     * When true, runDraw marks the last scaled touch point with a red dot drawn with debugPaint.
     */
    boolean showDebugPoint = false;
    /**
     * Whether the view shows the whole spread or only its left or right half; it halves the fit
     * width in updateScale and picks the horizontal shift in setTransLate.
     */
    private PageDirection pageDirection = PageDirection.DOUBLE;

    public enum PageDirection {
        LEFT,
        RIGHT,
        DOUBLE
    }

    /**
     * Page plus bleed in page units, with negative left and top when there is bleed; clipping,
     * background and mask all use it.
     */
    protected RectF bookRect;

    private RectF bleedRect;
    /**
     * Bleed per side in left, top, right, bottom order as parsed from the page tag; bleedOffsets
     * is a separate array with the same values that drives bookRect, the scale and the
     * translation.
     */
    private float[] bleedInsets;
    private float[] bleedOffsets;
    /**
     * Maps each drawable tag to its renderer; initElementRenderer rebuilds it, so lookups by tag
     * keep working after a reload while the renderer objects are replaced.
     */
    protected HashMap elementRenderers;
    /**
     * Width in page units of the empty text frame message at the current font size, rounded up by
     * updateScale; drawUI shows the message only when the icon plus this width fit inside the
     * frame.
     */
    public float textFrameMsgWidth;
    public float drawTextFrameFontSize;
    public static float TEXTFRAME_MSG_FONTSIZE = 30;
    /**
     * Masking black with 0x80000000 keeps only the top alpha bit, giving a half-transparent black
     * for the empty text frame message.
     */
    public final static int TEXT_FRAME_MSG_COLOR = Color.BLACK & 0x80000000;
    public String textFrameMsg;
    public Paint textFrameMsgPaint;
    /**
     * Select box rectangle, reset from the element coord on each draw; null after clearSelectBox,
     * in which case drawSelectBox draws nothing until setSelectBoxCoords creates it again.
     */
    protected RectF selectBox;
    private Paint selectBoxPaint;
    private float selectBoxStrokeWidth = SELECT_BOX_STROKE_WIDTH;
    protected Paint childSelectBoxPaint;
    private RectF childSelectBox;
    /**
     * Strips 25 units wide on each side of the page center, given gradients in init to shade the
     * spread fold.
     */
    private RectF foldLeftRect = new RectF();
    private RectF foldRightRect = new RectF();
    private Paint foldLinePaint = new Paint();
    private Paint foldLeftPaint;
    private Paint foldRightPaint;
    private Paint targetFramePaint;
    /**
     * Kind of the first page, read in the constructor to pick which fold setting applies.
     */
    private PageSectionKind pageType = PageSectionKind.PAGE;
    private boolean showTargetImageFrame = false;
    protected boolean frameBorderShown;

    /**
     * Collaborators are stored as weak references first because getContext, getBookControl and
     * getBookView read them during the rest of setup. Paints are built before init runs, since
     * init calls updateScale, which sets the stroke width on selectBoxPaint and the text size on
     * textFrameMsgPaint. The fold is shown only when the BookEditor enables it for the first
     * page's type and the template is not a single page.
     */
    public PageRenderer(Context context, BookDocument bookView, float rendererWidth, float rendererHeight, EditActions editor, View view, PageDirection pageDir, ItemBitmapCache imgBuffer) {
        bleedInsets = new float[4];
        bleedOffsets = new float[4];
        elementRenderers = new HashMap();
        this.pageDirection = pageDir;
        if (view != null) {
            viewRef = new WeakReference(view);
        }
        if (bookView != null) {
            bookViewRef = new WeakReference(bookView);
        }
        if (context != null) {
            this.contextRef = new WeakReference(context);
            if (context instanceof EditActivityView) {
                activityRef = new WeakReference(((EditActivityView) context));
            }
        }
        Context conx = getContext();
        viewWidth = rendererWidth;
        viewHeight = rendererHeight;
        if (conx != null) {
            resourceManager = ResourceStorage.getInstance(conx);
            deviceDpi = UnitConverter.getDeviceDPI(conx);
        }
        iconPaint = new Paint();
        bitmapPaint = new Paint();
        iconPaint.setAntiAlias(true);
        bitmapPaint.setAntiAlias(true);
        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
        cuttingAreaPaint.setColor(FOLD_END_COLOR);

        foldLeftPaint = new Paint();
        foldLeftPaint.setAntiAlias(true);
        foldRightPaint = new Paint();
        foldRightPaint.setAntiAlias(true);

        clipPath = new Path();

        zoomHandlePaint.setColor(Color.BLUE);
        rotateHandlePaint.setColor(Color.RED);
        if (view != null) {
            if (DisplayUtils.checkHardwareAccelerationOff()) {
                DisplayUtils.hardwareAccelerationOff(view);
            }
        }
        // The application context is cast to GlobalConfig to reach the shared BookEditor, which is
        // then held only weakly.
        GlobalConfig config = (GlobalConfig) conx.getApplicationContext();
        this.bookControlRef = new WeakReference(config.getBookControl());

        BookEditor bookControl = getBookControl();
        mRotateIconSize = bookControl.getmRotateIconSize();
        mResizeIconSize = bookControl.getmResizeIconSize();
        // When objectControlMode is true, drawElement skips hidden tags and drawFrameBorder skips
        // no-select and hidden ones.
        objectControlMode = bookControl.isEnableObejctControl();
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        loadBackgroundColor();

        selectBoxPaint = new Paint();
        selectBoxPaint.setColor(conx.getResources().getColor(ColorResources.sbook2_selectcolor));
        selectBoxPaint.setAntiAlias(true);
        selectBoxPaint.setStyle(Paint.Style.STROKE);
        selectBox = new RectF();

        childSelectBoxPaint = new Paint();
        childSelectBoxPaint.setColor(Color.BLUE);
        childSelectBoxPaint.setAntiAlias(true);
        childSelectBoxPaint.setStyle(Paint.Style.STROKE);
        childSelectBoxPaint.setStrokeWidth(50);
        childSelectBox = new RectF();

        frameBorderPaint = new Paint();
        frameBorderPaint.setColor(conx.getResources().getColor(ColorResources.sbook2_frameborder_color));
        frameBorderPaint.setAntiAlias(true);
        frameBorderPaint.setStyle(Paint.Style.STROKE);
        frameBorderPaint.setStrokeWidth(conx.getResources().getDimension(Dimen.sbook2_frameborder_size));

        if (editor != null) {
            editorRef = new WeakReference(editor);
        }
        addImageIcon = bookControl.getAddImageIcon();
        addTextIcon = bookControl.getAddTextIcon();
        addIconRect = bookControl.getAddIconRect();
        mResizeIcon = bookControl.getmResizeIcon();
        mRotateIcon = bookControl.getmRotateIcon();
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        if (imgBuffer != null) {
            this.imageBuffer = imgBuffer;
        }
        if (this.touchHelper == null) {
            touchHelper = new DoubleTabDetector();
        }
        this.textFrameMsg = bookControl.getTextFrameMsg();
        if (this.textFrameMsgPaint == null) {
            this.textFrameMsgPaint = new Paint();
        }
        textFrameMsgPaint.setColor(TEXT_FRAME_MSG_COLOR);

        // The fold setting is chosen from the type of the first page only.
        pageType = BookEditor.toPageType(bookView.getPageType(0));

        boolean foldShown = false;
        switch (pageType) {
        case COVER:
            foldShown = bookControl.isShowCoverFold();
            break;
        case PROLOG:
            foldShown = bookControl.isShowPrologFold();
            break;
        case EPLIOG:
            foldShown = bookControl.isShowEpliogFold();
            break;
        case PAGE:
            foldShown = bookControl.isShowPageFold();
            break;
        default:
            foldShown = false;
        }
        if (foldShown == true && bookControl.isSinglePageTemplete() == false) {
            this.foldShown = true;
        } else {
            this.foldShown = false;
        }
        init();

    }

    /**
     * 塗り足しを含めたbookの大きさを計算する
     * 
     * @return
     */
    private RectF computeBleedRect() {
        // Expands pageRect outward by bleedOffsets: a 2000 by 1000 page with 10 on every side
        // gives -10, -10, 2010, 1010. pageRect must already be set, which init does just before
        // calling this.
        RectF tmp = new RectF();

        float left = this.bleedOffsets[0];
        float top = this.bleedOffsets[1];
        float right = this.bleedOffsets[2];
        float bottom = this.bleedOffsets[3];

        float width = this.pageRect.width();
        float height = this.pageRect.height();

        tmp.left = -1 * left;
        tmp.top = -1 * top;
        tmp.right = width + right;
        tmp.bottom = height + bottom;

        return tmp;
    }

    /**
     * 要素描画
     * 
     * @param canvas
     * @param drawTag
     */
    private void drawElement(Canvas canvas, SvgElement drawTag) {
        if (canvas == null) {
            return;
        }
        if (drawTag == null) {
            return;
        }

        // Hidden tags are skipped only in object control mode; an exception from the hidden check
        // is ignored and drawing goes on.
        try {
            if (drawTag.isHidden() && objectControlMode) {
                return;
            }
        } catch (Exception ex) {

        }
        // Tags whose type initElementRenderer does not handle map to null and draw nothing.
        ViewElement renderer = (ViewElement) elementRenderers.get(drawTag);
        if (renderer == null) {
            return;
        }
        renderer.runDraw(canvas);
    }

    /**
     * 子要素を取得する
     * 
     * @param element
     *            --
     * @return
     */
    public static ViewElement getChildElement(ViewElement element) {
        // Only a RenderElement carries a child renderer; null and every other renderer give null.
        if (element == null) {
            return null;
        }
        if (element instanceof RenderElement == false) {
            return null;
        }
        ViewElement child = ((RenderElement) element).getChildRenderer();
        if (child != null) {
            return child;
        }
        return null;
    }

    /**
     * 
     * 座標変換
     * 
     * @param x
     *            --
     * @param scaleFactor
     *            --拡大率
     * @param translate
     *            --
     * @return 変換後の座標
     */
    public static float getScaleCoord(float x, float scaleFactor, float translate) {

        // Inverse of canvas.scale followed by canvas.translate in runDraw: with scaleFactor 0.5
        // and translate 10, screen x 0 maps to 0 / 0.5 - 10 = -10, the left bleed edge.
        return x / scaleFactor - translate;
    }

    /**
     * 画像pathを取得する
     * 
     * @param element
     *            --
     * @return 画像パス
     */
    public static String getSrc(ElementFrame element) {
        // Returns the source path of the frame's bitmap child; a frame without a bitmap child
        // gives null. The element itself must not be null.
        ViewElement childElement = element.getChildRenderer();
        if (childElement instanceof BitmapElement) {
            return ((BitmapElement) childElement).getSrcPath();
        }
        return null;
    }

    private void drawTextFrameMsg(Canvas canvas, RectF frame, float angle) {
        Context context = this.getContext();
        if (frame == null) {
            return;
        }
        if (canvas == null) {
            return;
        }
        if (context == null) {
            return;
        }

        // Icon size in screen pixels converted to page units so it shows at its dimension size
        // once the canvas is scaled.
        float adSize = context.getResources().getDimension(Dimen.sbook2_add_icon_size) / scaleFactor;

        // Icon and message are centered together: for a frame 400 wide, a message 200 wide and an
        // icon 40, the start is 200 - 120 = 80, the icon covers 80 to 120 and the text runs from
        // 120 to 320. The (int) cast applies to the width before dividing, so the half is an
        // integer division.
        float addIconMsgStartX = (int) frame.width() / 2 - ((textFrameMsgWidth + adSize) / 2);
        float addIconMsgStartY = (int) frame.height() / 2 - adSize / 2;

        float adRectLeft = frame.left + addIconMsgStartX;
        float adRectTop = frame.top + addIconMsgStartY;

        RectF textFrameMsgRect = new RectF(adRectLeft, adRectTop, adRectLeft + adSize, adRectTop + adSize);

        float msgStartX = (textFrameMsgRect.right);
        // The baseline sits half a font size below the frame center: top 100, height 400 and font
        // 30 give 100 + 200 - 15 + 30 = 315.
        float msgStartY = frame.height() / 2 - this.drawTextFrameFontSize / 2 + frame.top + this.drawTextFrameFontSize;

        canvas.save();

        // Rotating about the frame center makes icon and text follow the element angle; restore
        // removes only this rotation.
        canvas.rotate(angle, frame.width() / 2 + frame.left, frame.height() / 2 + frame.top);
        canvas.drawBitmap(addTextIcon, addIconRect, textFrameMsgRect, iconPaint);

        canvas.drawText(textFrameMsg, msgStartX, msgStartY, textFrameMsgPaint);
        canvas.restore();
    }

    /**
     * 
     * Hittest
     * 
     * @param x
     * @param y
     * @param frame
     *            -- 対象領域
     * @param offset
     *            -- 各辺を広げる幅
     * @return true:領域内/false:外
     */
    public static boolean hitTest(float x, float y, RectF frame, float offset) {
        // Edges count as hits and every side is widened by offset: a frame from 100 to 140 with
        // offset 60 accepts x from 40 to 200. frame must not be null.
        if ((frame.left - offset) <= x && (frame.right + offset) >= x && (frame.top - offset) <= y && (frame.bottom + offset) >= y) {
            return true;
        }
        return false;
    }

    /**
     * scale(縮小率)更新
     */
    private void updateScale() {
        // A zero view size leaves the previous scale untouched.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // Absolute values are used so a negative bleed entry still widens the book.
        float tmpBleedOffsets[] = new float[4];
        for (int index = 0; index < bleedOffsets.length; index++) {
            tmpBleedOffsets[index] = Math.abs(bleedOffsets[index]);
        }
        float bookWidth = bookRect.width() + tmpBleedOffsets[0] + tmpBleedOffsets[2];
        float bookHeight = bookRect.height() + tmpBleedOffsets[1] + tmpBleedOffsets[3];

        // A single half-page view only has to fit half of the spread width.
        if (this.pageDirection == PageDirection.LEFT || pageDirection == PageDirection.RIGHT) {
            bookWidth = bookWidth / 2;
        }
        // Example: a 2000 by 1000 page with 10 bleed per side is 2020 by 1020; in a 1010 by 800
        // view the width ratio 0.5 beats the height ratio of about 0.78, so scaleFactor is 0.5.
        // For LEFT or RIGHT the width is 1010, the ratios are 1.0 and 0.78, and 0.78 is kept.
        scaleFactor = viewWidth / bookWidth;
        float scaleFactorHeight = viewHeight / bookHeight;
        if (scaleFactor > scaleFactorHeight) {
            scaleFactor = scaleFactorHeight;
        }
        this.fitScale = scaleFactor;
        // Stroke width and font size are divided by the scale so they keep their pixel size on
        // screen.
        selectBoxPaint.setStrokeWidth(selectBoxStrokeWidth / scaleFactor);

        this.drawTextFrameFontSize = TEXTFRAME_MSG_FONTSIZE / this.scaleFactor;
        this.textFrameMsgPaint.setTextSize(drawTextFrameFontSize);

        this.textFrameMsgWidth = (float) Math.ceil(this.textFrameMsgPaint.measureText(String.valueOf(this.textFrameMsg)));
    }

    protected EditActivityView getActivity() {
        if (this.activityRef != null) {
            return (EditActivityView) activityRef.get();
        }
        return null;
    }

    private ItemBitmapCache getImageBuffer() {

        return this.imageBuffer;
    }

    private EditActions getEditor() {
        if (this.editorRef != null) {
            return (EditActions) editorRef.get();
        }
        return null;
    }

    public ItemBitmapCache getImgBuffer() {
        return this.getImageBuffer();
    }

    public void setImgBuffer(ItemBitmapCache buffer) {
        this.imageBuffer = buffer;
    }

    /**
     * Screen x to page x with the current scale and translation; toScaledY does the same for y.
     */
    private float toScaledX(float x) {
        return getScaleCoord(x, scaleFactor, translateX);
    }

    private float toScaledY(float y) {
        return getScaleCoord(y, scaleFactor, translateY);
    }

    private BookDocument getBookView() {
        if (bookViewRef != null) {
            return (BookDocument) bookViewRef.get();
        }
        return null;
    }

    /**
     * Built lazily from drawFrameBorder; without a context it stays null and the normal border
     * paint is used. Its stroke width uses the scale at the time it is built.
     */
    private void initTargetFramePaint() {
        Context context = this.getContext();
        if (context != null) {

            this.targetFramePaint = new Paint();
            this.targetFramePaint.setColor(context.getResources().getColor(ColorResources.sbook2_selectcolor));
            this.targetFramePaint.setAntiAlias(true);
            this.targetFramePaint.setStyle(Paint.Style.STROKE);
            this.targetFramePaint.setStrokeWidth(this.selectBoxStrokeWidth / this.scaleFactor);
        }
    }

    /**
     * Same outward expansion as computeBleedRect, but from pageSizeRect and bleedInsets; init
     * stores the result in bleedRect.
     */
    private RectF computeMarginRect() {
        RectF tmp = new RectF();

        float left = this.bleedInsets[0];
        float top = this.bleedInsets[1];
        float right = this.bleedInsets[2];
        float bottom = this.bleedInsets[3];

        float width = this.pageSizeRect.width();
        float height = this.pageSizeRect.height();

        tmp.left = -1 * left;
        tmp.top = -1 * top;
        tmp.right = width + right;
        tmp.bottom = height + bottom;

        return tmp;
    }

    private PageTag pageTag;

    /**
     * margin解析
     * 
     * @param pageTag
     * @return
     */
    private float[] parseBleed(PageTag pageTag) {
        // Bleed strings are read in left, top, right, bottom order; missing or unparsable entries
        // stay 0, and a missing bleed setting gives all zeros.
        float[] magins = new float[4];
        BleedSettings magintTag = pageTag.getMagin();
        if (magintTag != null) {
            String[] bleeds = magintTag.getRealBleed();
            if (bleeds != null) {
                for (int i = 0; i < bleeds.length; i++) {
                    String bleed = bleeds[i];
                    if (bleed != null) {
                        try {
                            magins[i] = Float.parseFloat(bleed);
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return magins;
    }

    private RectF pageSizeRect;

    /**
     * page size解析
     * 
     * @param pageTag
     * @return
     */
    private RectF parsePageSize(PageTag pageTag) {
        // A null tag gives an empty rect; an unparsable width or height becomes 0 while the other
        // value is kept.
        RectF pageRect = new RectF();
        if (pageTag != null) {
            String pageW = pageTag.getRealWidth();
            String pageH = pageTag.getRealHeight();
            float width = 0;
            float height = 0;
            if (pageW != null) {
                try {
                    width = Float.parseFloat(pageW);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            if (pageH != null) {
                try {
                    height = Float.parseFloat(pageH);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            pageRect.set(0, 0, width, height);
        }
        return pageRect;
    }

    /**
     * 
     * 
     * @param frame
     */
    protected void notifyAddImage(ElementFrame frame) {
        // Sends a tap on an empty image frame to the editor while it is still alive.
        EditActions editor = getEditor();
        if (editor != null && frame != null) {
            editor.addImageEvent(frame);
        }
    }

    protected void notifyInputText() {
        Context context = this.getContext();
        // Text input is opened only when the context is that edit activity; any other context does
        // nothing.
        if (context instanceof Sbook2EditActivity) {
            Sbook2EditActivity sActivity = (Sbook2EditActivity) context;
            sActivity.goInputTextEdit();
        }
    }

    /**
     * 
     * @return 画像
     */
    public Bitmap buildPreview() {
        // The pooled bitmap has the view size rounded to whole pixels, and uiMode false leaves out
        // the add icons and text frame messages; the select box, fold and borders still follow
        // their own flags.
        Bitmap bitmap = BitmapPool.getBitmap(Math.round(this.viewWidth), Math.round(this.viewHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        runDraw(canvas, false);
        return bitmap;
    }

    /**
     * object control解除時、routineの解除
     */
    public void clearControlUi() {
        // With the handle areas cleared, drawSelectBox draws no handle icons, and
        // touchEventListener builds new controllers on the next down that hits a handle or the
        // element.
        this.rotateZoomController = null;
        this.objectMoveController = null;
        this.zoomHandleArea = null;
        this.rotateHandleArea = null;
    }

    public void clearSelectBox() {
        this.selectBox = null;
    }

    protected RectF rotateHandleArea;
    protected RectF zoomHandleArea;

    /**
     * Canvasの描画領域をbookのsizeに合わせる
     * 
     * @param canvas
     *            --
     */
    protected void clipToBook(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        if (bookRect == null) {
            return;
        }
        // Limits later drawing to the book including bleed; runDraw calls this inside its third
        // save, so the matching restore removes the clip.
        Path path = new Path();

        path.addRect(bookRect, Path.Direction.CCW);

        canvas.clipPath(path, Region.Op.INTERSECT);
    }

    private int[] backgroundColors;
    private Paint backgroundPaint;

    public void drawBackgroundColor(Canvas canvas) {
        // The first three entries of the page color are red, green and blue, drawn fully opaque
        // over the whole book; nothing is drawn if no color was loaded.
        if (backgroundColors != null) {
            int backgroundR = backgroundColors[0];
            int backgroundG = backgroundColors[1];
            int backgroundB = backgroundColors[2];
            this.backgroundPaint.setColor(Color.rgb(backgroundR, backgroundG, backgroundB));
            canvas.drawRect(bookRect, backgroundPaint);
        }
    }

    protected boolean selectBoxEnabled = true;

    public void drawChildSelectBox(Canvas canvas) {
        RectF box = this.childSelectBox;
        if (box != null) {
            // This box uses a fixed 50-unit stroke in page units, not rescaled like the select
            // box.
            canvas.drawRect(box, this.childSelectBoxPaint);
        }
    }

    protected boolean foldShown = true;

    public void drawFold(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Draws both gradient strips and then a line down the page center using a default paint.
        canvas.drawRect(this.foldLeftRect, this.foldLeftPaint);
        canvas.drawRect(this.foldRightRect, this.foldRightPaint);
        if (this.pageRect != null) {
            canvas.drawLine(this.pageRect.centerX(), this.pageRect.top, this.pageRect.centerX(), this.pageRect.bottom, this.foldLinePaint);
        }
    }

    /**
     * Draw frame border
     * 
     * @param canvas
     * 
     */
    public void drawFrameBorder(Canvas canvas) {

        // Only Framed tags get a border, and in object control mode no-select or hidden ones are
        // left out; each border is rotated about its coord center to follow the element angle.
        for (int index = 0; index < this.drawTags.size(); index++) {
            SvgElement drawTag = (SvgElement) this.drawTags.get(index);
            if (drawTag == null) {
                continue;
            }
            ViewElement renderer = (ViewElement) elementRenderers.get(drawTag);
            if (renderer instanceof ElementFrame == false) {
                continue;
            }
            if (objectControlMode && noSelect(renderer)) {
                continue;
            }
            ElementFrame frame = (ElementFrame) renderer;
            RectF coord = frame.getCoord();
            if (coord == null) {
                continue;
            }
            if (drawTag instanceof Framed) {
                float angle = frame.getAngle();
                float centerX = coord.left + coord.width() / 2;
                float centerY = coord.top + coord.height() / 2;
                Paint paint = this.frameBorderPaint;
                // With target highlighting on, the frame whose id matches the editor's target
                // image frame is drawn with the select-color paint instead.
                if (this.showTargetImageFrame) {
                    BookEditor bookEditor = this.getBookControl();
                    if (bookEditor != null) {
                        if (bookEditor.equalsTargetImageFrameId(drawTag.getElementId())) {
                            if (this.targetFramePaint == null) {
                                this.initTargetFramePaint();
                            }
                            Paint targetFramePaint = this.targetFramePaint;
                            if (targetFramePaint != null) {
                                paint = targetFramePaint;
                            }
                        }
                    }
                }

                canvas.save();
                canvas.rotate(angle, centerX, centerY);
                canvas.drawRect(coord, paint);
                canvas.restore();

            }

        }
    }

    public void drawSelectBox(Canvas canvas) {
        drawSelectBox(canvas, this.selectedElement);
    }

    private Bitmap addImageIcon;
    private Bitmap addTextIcon;
    private Rect addIconRect;
    private Paint iconPaint;
    private Paint bitmapPaint;
    private Paint defaultPaint;
    private Bitmap mResizeIcon;
    private Bitmap mRotateIcon;

    /**
     * draw ui;
     * 
     * @param canvas
     *            --
     * @param drawTag
     *            --
     */
    public void drawUI(Canvas canvas, SvgElement drawTag) {
        if (canvas == null) {
            return;
        }
        if (drawTags == null) {
            return;
        }
        boolean isText = false;
        Bitmap addIcon = null;
        // Only image frames and text frame tags get an add icon; every other tag returns here.
        if (drawTag instanceof ImageFrame) {
            isText = false;
            addIcon = addImageIcon;

        } else if (drawTag instanceof TextFrameTag) {
            isText = true;
            addIcon = addTextIcon;
        } else {
            return;
        }

        ViewElement renderer = (ViewElement) elementRenderers.get(drawTag);
        if (renderer == null) {
            return;
        }
        ElementFrame frame = (ElementFrame) renderer;
        RectF coord = frame.getCoord();
        if (coord == null) {
            return;
        }
        Context context = this.getContext();

        // The icon square uses the dimension in screen pixels divided by the scale and is centered
        // on the frame, with the frame's half-sizes taken by integer division.
        float adSize = context.getResources().getDimension(Dimen.sbook2_add_icon_size) / scaleFactor;
        float adRectLeft = coord.left + ((int) coord.width() / 2 - adSize / 2);
        float adRectTop = coord.top + ((int) coord.height() / 2 - adSize / 2);
        RectF addImageRect = new RectF();

        float l = adRectLeft;
        float t = adRectTop;
        float r = l + adSize;
        float b = t + adSize;
        addImageRect.set(l, t, r, b);
        // The icon rect is stored on the frame before the child check, so it is updated even for
        // frames that already hold content and show no icon.
        frame.setAddIconRect(addImageRect);
        if (frame.existChild()) {
            return;
        }

        // A text frame shows icon plus message instead of the bare icon only in combined edit mode
        // with double tap enabled, and only if icon and message width fit within the frame width.
        if (isText && BookEditor.EditorConfig.combineEditMode && (adSize + textFrameMsgWidth <= coord.width() && doubleTapEnabled)) {

            drawTextFrameMsg(canvas, coord, renderer.getAngle());
            return;
        }

        canvas.drawBitmap(addIcon, addIconRect, addImageRect, iconPaint);
    }

    /**
     * 
     * @param canvas
     */
    protected void drawElements(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (drawTags != null) {
            // Drawing walks a snapshot array in list order, so later tags paint over earlier ones.
            Object[] array = drawTags.toArray();
            int num = array.length;
            for (int i = 0; i < num; i++) {
                SvgElement drawTag = (SvgElement) array[i];
                drawElement(canvas, drawTag);
            }
        }
    }

    public boolean enableObjectMove(ViewElement renderer) {
        try {
            // True only for renderers implementing UserCustomizable that report user-custom; a
            // failed cast or a null renderer ends in false.
            return ((UserCustomizable) renderer).isUserCustom();
        } catch (Exception ex) {

        }
        return false;

    }

    /**
     * 選択box dash path有効化
     */
    public void enableSelectBoxDashPath() {
        if (this.selectBoxPaint != null) {
            // Dashes are 5 on and 5 off in page units with phase 2/scale; at scale 0.5 they appear
            // 2.5 pixels long on screen.
            float dashLength = 5;
            float strokeWidth = 2;
            float zoomedStrokeWidth = strokeWidth / this.scaleFactor;
            DashPathEffect pathEffect = new DashPathEffect(new float[] { dashLength, dashLength }, zoomedStrokeWidth);
            this.selectBoxPaint.setPathEffect(pathEffect);
        }
    }

    /**
     * 対象となるImageをサーチする
     * 
     * @param imageElement
     *            --
     * @return
     */
    public ImageElement2 findImageRenderer(ImageElement2 imageElement) {
        // Searches from the topmost tag down, checking plain image tags and the image held by
        // image frames; returns the matching image tag, not a renderer, or null.
        ImageElement2 tmpRenderer = null;
        if (imageElement != null) {
            for (int index = 0; index < this.sortedDrawTags.size(); index++) {
                SvgElement drawTag = (SvgElement) sortedDrawTags.get(index);
                if (drawTag == null) {
                    continue;
                }
                ImageElement2 image = null;
                if (drawTag instanceof ImageElement2) {
                    image = (ImageElement2) drawTag;
                } else if (drawTag instanceof ImageFrame) {
                    image = ((ImageFrame) drawTag).getImage();
                }
                if (image == null) {
                    continue;
                }
                if (imageElement.equls(image)) {
                    tmpRenderer = image;
                    break;
                }
            }
        }
        return tmpRenderer;
    }

    public void fitRenderer(int viewWidth, int viewHeight, PageDirection pageDir) {
        float rWid = viewWidth;
        // Refits only when width, height or direction changed; handles are rebuilt afterwards
        // because the controllers keep the scale and translation they were made with.
        if (rWid != this.viewWidth || this.viewHeight != viewHeight || pageDir != pageDirection) {
            this.pageDirection = pageDir;
            this.viewWidth = rWid;
            this.viewHeight = viewHeight;
            updateScale();
            setTransLate();
            if (objectControlEnabled) {
                updateControlHandlers();
            }
        }
    }

    /**
     * 画面にフィットさせる
     */
    public void fitView() {
        // Refits unconditionally but does not rebuild the control handlers.
        updateScale();
        setTransLate();

    }

    /**
     * outside mask描画
     * 
     * @param canvas
     *            --描画対象
     */
    protected void drawOutsideMask(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (this.bookRect == null) {
            return;
        }
        if (this.cuttingAreaPaint == null) {
            return;
        }
        // clipPath holds pageRect, so excluding it leaves only the bleed band inside the book clip
        // for the cutting tint; below API 26, XOR against the book clip gives the same band
        // because the page lies inside the book.
        canvas.save();

        // Support API 26 or higher.
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutPath(clipPath);
        } else {
            canvas.clipPath(clipPath, Region.Op.XOR);
        }

        canvas.drawRect(bookRect, cuttingAreaPaint);

        canvas.restore();
    }

    /**
     * 
     * @return
     */
    public RectF getBookSize() {
        return this.bookRect;
    }

    /**
     * @param x
     *            --
     * @param y
     *            --
     * @return 選択された要素
     */
    public ViewElement getElement(float x, float y) {
        // x and y are page units. sortedDrawTags is drawTags reversed, so the topmost drawn
        // element is tested first and wins. Skin-type background images are not hit-tested; the
        // last one met, the bottom-most, is returned only when nothing else is hit.
        ViewElement background = null;
        for (int index = 0; index < this.sortedDrawTags.size(); index++) {
            SvgElement drawTag = (SvgElement) sortedDrawTags.get(index);
            if (drawTag == null) {
                continue;
            }
            ViewElement renderer = (ViewElement) elementRenderers.get(drawTag);
            if (renderer == null) {
                continue;
            }
            if (drawTag instanceof ImageElement2) {
                if (((ImageElement2) drawTag).isSkinTypeBackground()) {
                    background = renderer;
                    continue;
                }
            }
            RectF coord = renderer.getCoord();
            // Candidates are the coord and, for a RenderElement, its icon area; isSelect returns
            // false for null entries.
            ArrayList targets = new ArrayList();
            targets.add(coord);
            RectF icon = null;
            if (renderer instanceof RenderElement) {
                icon = ((RenderElement) renderer).getIconArea();
                targets.add(icon);
            }
            targets.add(icon);
            for (int index2 = 0; index2 < targets.size(); index2++) {
                RectF rectF = (RectF) targets.get(index2);
                if (isSelect(x, y, rectF)) {
                    return renderer;
                }
            }

        }
        return background;
    }

    public String getImageSrcPath(ImageElement2 tag) {

        // Resolves the local path through resourceManager, which is null when the constructor had
        // no context and after unInit.
        return tag.getLocalPath(this.resourceManager);
    }

    /**
     * paper size取得
     * 
     * @return
     */
    public RectF getPageSize() {
        return this.pageRect;
    }

    /**
     * 
     * @return
     */
    public float getmScaleFactor() {
        return scaleFactor;
    }

    public void goImageRotateActivity() {
        Context context = this.getContext();
        if (context instanceof Sbook2EditActivity) {
            ((Sbook2EditActivity) context).goRotateCropActivity();
        }
    }

    public void goInputTextActivity() {
        Context context = this.getContext();
        if (context != null && context instanceof RendererHost) {
            ((RendererHost) context).goTextEditInputActivity();
        }
    }

    public void goObjectTransformActivity() {
        Context context = getContext();
        if (context instanceof Sbook2EditActivity) {
            Sbook2EditActivity sActivity = (Sbook2EditActivity) context;
            sActivity.goObjectTranceformActivity(0);
        }
    }

    /**
     * 
     * @param canvas
     *            -- 描画対象
     */
    protected void drawUIElements(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (drawTags == null) {
            return;
        }
        // Only image frames and text frame tags are handed to drawUI, in draw order.
        for (int index = 0; index < drawTags.size(); index++) {
            SvgElement drawTag = (SvgElement) drawTags.get(index);
            if (drawTag instanceof ImageFrame == false && drawTag instanceof TextFrameTag == false) {
                continue;
            }
            drawUI(canvas, drawTag);

        }

    }

    /**
     * 各rendererの初期化。
     */
    public void init() {

        // Steps depend on each other: bleed and page size, then bookRect, the edit areas, the draw
        // tags, and only then scale and translation, which read bookRect. Without a book view or a
        // first page tag nothing is set up.
        BookDocument bookView = this.getBookView();
        if (bookView == null) {
            return;
        }

        pageTag = null;
        try {
            java.util.List<PageTag> pageTags = bookView.getBook().getPageTags();
            pageTag = pageTags.get(0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        if (pageTag == null) {
            return;
        }
        float[] bleedInsets = parseBleed(pageTag);

        this.bleedInsets = bleedInsets;
        // bleedOffsets gets its own array so a change to one array does not alter the other.
        bleedOffsets = Arrays.copyOf(bleedInsets, bleedInsets.length);

        this.pageSizeRect = this.parsePageSize(pageTag);

        pageRect = new RectF(pageSizeRect.left, pageSizeRect.top, pageSizeRect.right, pageSizeRect.bottom);

        bleedRect = computeMarginRect();

        bookRect = computeBleedRect();

        if (editAreaRect == null) {
            editAreaRect = new RectF();
        }
        if (this.textEditAreaRect == null) {
            this.textEditAreaRect = new RectF();
        }
        Context context = this.getContext();
        BookEditor control = getBookControl();
        if (context != null && control != null) {

            // Cutting and text clipping distances come from the editor for this page's type and
            // keep their previous values when context or editor is gone.
            cuttingLinePt = control.getCuttingLinePT(BookEditor.toPageType(pageTag.getType()), context);
            this.textClippingPt = control.getTextClippingPT(BookEditor.toPageType(this.pageTag.getType()), context);

        }

        float[] cutting = new float[4];
        float[] textCutting = new float[4];

        // The cutting line is measured from the bleed edge, so only the part beyond the bleed
        // moves the edit area in: cutting 15 with bleed 10 gives 5 inside the page, while bleed 20
        // gives 0.
        int index = 0;
        for (float bleedOffset : bleedOffsets) {
            if (cuttingLinePt > bleedOffset) {
                cutting[index] = cuttingLinePt - bleedOffsets[index];
            } else {
                cutting[index] = 0;
            }
            index++;
        }

        for (int i = 0; i < 4; i++) {
            textCutting[i] = this.textClippingPt;
        }
        editAreaRect.set(pageRect.left + cutting[0], pageRect.top + cutting[1], pageRect.right - cutting[2], pageRect.bottom - cutting[3]);

        // The text edit area shrinks the edit area by the same amount on each side: an edit area
        // from 5 to 1995 with a clipping of 20 becomes 25 to 1975.
        this.textEditAreaRect.set(editAreaRect.left + textCutting[0], editAreaRect.top + textCutting[1], editAreaRect.right - textCutting[2], editAreaRect.bottom - textCutting[3]);

        // The computed areas are handed back to the book view.
        bookView.setmEditAreaPt(editAreaRect.left, editAreaRect.top, editAreaRect.right, editAreaRect.bottom);

        bookView.setmTextEditAreaPt(this.textEditAreaRect.left, this.textEditAreaRect.top, this.textEditAreaRect.right, this.textEditAreaRect.bottom);

        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }
        // clipPath now holds the trim area that drawOutsideMask leaves untinted.
        clipPath.addRect(pageRect, Path.Direction.CCW);

        this.loadDrawElement();

        updateScale();
        setTransLate();

        // The strips sit 25 units either side of the page center, and the gradients darken toward
        // the center from both sides.
        this.foldLeftRect.set(this.pageRect.centerX() - 25.0F, this.pageRect.top, this.pageRect.centerX(), this.pageRect.bottom);
        this.foldRightRect.set(this.pageRect.centerX(), this.pageRect.top, this.pageRect.centerX() + 25.0F, this.pageRect.bottom);
        Shader shaderLeft = new LinearGradient(foldLeftRect.left, 0, foldLeftRect.right, 0, FOLD_START_COLOR, FOLD_END_COLOR, Shader.TileMode.CLAMP);
        Shader shaderRight = new LinearGradient(foldRightRect.left, 0, foldRightRect.right, 0, FOLD_END_COLOR, FOLD_START_COLOR, Shader.TileMode.CLAMP);
        this.foldLeftPaint.setShader(shaderLeft);
        this.foldRightPaint.setShader(shaderRight);
        // Renderers are built last because they need the drawTags filled by loadDrawElement.
        this.initElementRenderer();
    }

    /**
     * 要素rendererを初期化する。
     */
    public void initElementRenderer() {
        // Image elements are tested before Framed, so they get a BitmapElement; tags of any other
        // type map to null, which drawing and hit testing skip.
        if (elementRenderers == null) {
            return;
        }
        elementRenderers.clear();
        Context context = getContext();

        if (drawTags == null) {
            return;
        }
        for (int index = 0; index < drawTags.size(); index++) {
            SvgElement drawTag = (SvgElement) drawTags.get(index);
            ViewElement renderer = null;

            if (drawTag instanceof ImageElement2) {
                renderer = new BitmapElement(context, this, (ImageElement2) drawTag, null);
            } else if (drawTag instanceof Framed) {
                renderer = new ElementFrame(context, this, (Framed) drawTag);
            } else if (drawTag instanceof LineElement) {
                renderer = new SvgImageElement(context, this, (LineElement) drawTag, null);
            } else if (drawTag instanceof PolylineElement) {
                renderer = new app.element.PolylineElement(context, this, (PolylineElement) drawTag, null);
            } else if (drawTag instanceof PathElement) {
                renderer = new SvgElement2(context, this, (PathElement) drawTag, null);
            }
            elementRenderers.put(drawTag, renderer);
        }
        // The renderers are new objects, so the editor's shared current selection is mapped to the
        // new renderer for the same tag and its child is refreshed.
        ViewElement editRenderer = BookEditor.currentSelectElement;
        if (editRenderer != null) {
            SvgElement drawEle = editRenderer.getDrawElement();
            if (drawEle != null) {
                this.selectedElement = this.getElement(drawEle);
                this.selectedChildElement = getChildElement(this.selectedElement);
            }
        }
    }

    public boolean isDetailEditMode() {
        Context context = this.getContext();
        // Returns false whenever the context is not an EditActivityView or is gone.
        if (context instanceof EditActivityView) {
            EditActivityView activity = (EditActivityView) context;
            return activity.isDetailEditMode();
        }
        return false;
    }

    public boolean isMPOD20Mode() {
        Context context = this.getContext();
        if (context instanceof EditActivityView) {
            EditActivityView activity = (EditActivityView) context;
            return activity.isMPOD20Mode();
        }
        return false;
    }

    /**
     * 
     * @param x
     *            --
     * @param y
     *            --
     * @param rect
     * @return
     */
    public boolean isSelect(float x, float y, RectF rect) {
        // Edges are strict, so a point exactly on a border is outside, unlike hitTest; a null rect
        // gives false.
        if (rect == null) {
            return false;
        }
        if (x > rect.left && x < rect.right) {
            if (y > rect.top && y < rect.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * frame borderを表示するかどうかを示す
     * 
     * @return true:表示 / false:非表示
     */
    public boolean isShowFrameBorder() {
        return frameBorderShown;
    }

    /**
     * 
     * @return
     */
    public boolean isShowTargetImageFrame() {
        return this.showTargetImageFrame;
    }

    /**
     * タッチ無効状態
     * 
     * @return true:タッチ無効/ false:有効
     */
    public boolean isTouchDisable() {
        return touchDisabled;
    }

    protected WeakReference bookControlRef;

    protected BookEditor getBookControl() {
        if (this.bookControlRef != null) {
            return (BookEditor) this.bookControlRef.get();
        }
        return null;
    }

    protected WeakReference contextRef;

    protected Context getContext() {
        if (this.contextRef != null) {
            return (Context) this.contextRef.get();
        }
        return null;
    }

    /**
     * load backgroundcolor
     */
    public void loadBackgroundColor() {
        // Loads the color of the first page tag; any missing link leaves the previous colors in
        // place.
        BookDocument bookView = this.getBookView();
        if (bookView == null) {
            return;
        }
        if (bookView.getBook() == null) {
            return;
        }
        if (bookView.getBook().getPageTags() == null) {
            return;
        }
        if (bookView.getBook().getPageTags().size() > 0) {

            java.util.List<PageTag> pageTags = bookView.getBook().getPageTags();
            PageTag pageTag = pageTags.get(0);
            this.backgroundColors = pageTag.getColor();
        }
    }

    private ArrayList drawTags;
    private ArrayList sortedDrawTags;

    /**
     * 要素tag loading
     */
    public void loadDrawElement() {
        // Needs the pageTag set by init. drawTags is the page tag's own list, and sortedDrawTags
        // is rebuilt as its reverse so hit tests see the topmost element first: drawing order A,
        // B, C becomes C, B, A.
        this.drawTags = pageTag.getDrawTags();
        if (this.sortedDrawTags == null) {
            this.sortedDrawTags = new ArrayList();
        } else {
            this.sortedDrawTags.clear();
        }
        for (int index = this.drawTags.size() - 1; index >= 0; index--) {
            sortedDrawTags.add(this.drawTags.get(index));
        }
        Log.w("dev", "loadDrawElement");
    }

    public void loadTextAttribute() {
        // Only text frame tags whose renderer is a frame reload their text attributes.
        if (this.elementRenderers.size() > 0) {
            Iterator iterator = this.elementRenderers.keySet().iterator();
            while (iterator.hasNext()) {
                SvgElement drawTag = (SvgElement) iterator.next();
                if (drawTag instanceof TextFrameTag) {
                    ViewElement renderer = (ViewElement) elementRenderers.get(drawTag);
                    if (renderer instanceof ElementFrame) {
                        ((ElementFrame) renderer).loadTextAttribute();
                    }
                }
            }
        }

    }

    /**
     * 
     * @param renderer
     * @return
     */
    public boolean noSelect(ViewElement renderer) {
        try {
            // True when the tag is marked no-select or hidden; an exception, such as from a null
            // renderer or tag, gives false.
            if (renderer.getDrawElement().isNoSelect() || renderer.getDrawElement().isHidden()) {
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * 
     * @param x
     *            --
     * @param y
     *            --
     * @return
     */
    public boolean pageTouch(float x, float y) {
        return isSelect(x, y, pageRect);
    }

    /**
     * タッチの押し上げが、同じ箇所かどうか判定
     * 
     * @param downX
     * @param downY
     * @param pressX
     * @param pressY
     * @return --
     */
    public boolean pressRleaseTouchEquls(float downX, float downY, float pressX, float pressY) {
        // A movement of 20 raw pixels or less counts as the same spot: down at 100,100 and up at
        // 112,116 gives sqrt(144 + 256) = 20, still a tap, and one more pixel makes it a drag.
        int diffRange = 20;

        float distance = (float) Math.sqrt((downX - pressX) * (downX - pressX) + (downY - pressY) * (downY - pressY));

        return distance > diffRange ? false : true;

    }

    /**
     * tagを再ロードし要素rendererを再初期化
     */
    public void reloadDrawElement() {

        // Tag lists come first because initElementRenderer reads drawTags.
        this.loadDrawElement();

        this.initElementRenderer();
    }

    /**
     * 要素描画
     * 
     * @param canvas
     */
    public void runDraw(Canvas canvas, boolean uiMode) {
        // The canvas is scaled and then translated, so everything below is drawn in page units,
        // and the three saves pair with the three restores. The order sets the stacking:
        // background, elements, bleed mask, then select box, child box, fold, borders, add icons
        // and the debug point on top. A NullPointerException is printed and ends the drawing.
        try {
            canvas.save();
            canvas.scale(scaleFactor, scaleFactor);
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.save();
            clipToBook(canvas);
            drawBackgroundColor(canvas);

            drawElements(canvas);

            drawOutsideMask(canvas);
            if (!this.touchDisabled) {
                drawSelectBox(canvas);
            }
            if (this.childSelectBoxShown) {
                this.drawChildSelectBox(canvas);
            }

            if (this.foldShown) {
                this.drawFold(canvas);
            }

            if (this.frameBorderShown) {
                this.drawFrameBorder(canvas);
            }

            if (uiMode) {
                drawUIElements(canvas);
            }

            if (showDebugPoint) {

                debugPaint.setColor(Color.RED);
                debugPaint.setStrokeWidth(30);
                canvas.drawPoint(this.touchX, touchY, debugPaint);
            }

            canvas.restore();
            canvas.restore();
            canvas.restore();

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    TouchMode touchMode = TouchMode.NONE;

    /**
     * Picks which controller gets touch events; chosen on ACTION_DOWN and reset to NONE on
     * ACTION_UP.
     */
    enum TouchMode {
        NONE,
        OBJECT_MOVE,
        ROTATE,
        ZOOM
    }

    /**
     * The selected element must be a BaseFrame. Handle areas depend on the scale, text frames are
     * set to match their parent, and both controllers capture the current scale and translation.
     */
    protected void updateControlHandlers() {
        if (this.selectedElement != null) {
            BaseFrame element = (BaseFrame) this.selectedElement;
            this.rotateHandleArea = element.rotateHandleArea(scaleFactor);
            this.zoomHandleArea = element.zoomHandleArea(scaleFactor);
            SvgElement drawTag = ((ViewElement) element).getDrawElement();
            boolean fitParent = false;
            if (drawTag instanceof TextFrameTag) {
                fitParent = true;
            }
            this.rotateZoomController = new CropController(rotateHandleArea, zoomHandleArea, this.selectedElement.getAngle());
            this.rotateZoomController.setMatchParent(fitParent);
            this.objectMoveController = new ObjectTouchHandler(this.zoomHandleArea, this.rotateHandleArea, scaleFactor, translateX, translateY);
        }
    }

    /**
     * x and y are page units; getElement picks the topmost hit.
     */
    public void selectElement(float x, float y) {
        ViewElement currentSelectElement = null;
        currentSelectElement = this.getElement(x, y);
        // A miss first clears the selection and then asks for the background menu.
        if (currentSelectElement == null) {
            this.pageTouch(x, y);
            EditActions.setCurrentSelectElement(currentSelectElement);
            this.selectElement(null);
            this.showEditMenu(EditMenuController.EditMode.BACKGROUND);
        } else {
            this.selectElement(currentSelectElement);

        }

    }

    /**
     * Width and height are turned into right and bottom edges.
     */
    public void setChildSelectBoxCoords(float x, float y, float width, float height) {
        if (childSelectBox == null) {
            childSelectBox = new RectF();
        }
        childSelectBox.set(x, y, x + width, y + height);
    }

    public void setSelectBox(RectF box) {
        this.selectBox = box;

    }

    public void setSelectBoxColor(int color) {
        if (this.selectBoxPaint != null) {
            this.selectBoxPaint.setColor(color);
        }
    }

    /**
     * select box設定
     * 
     * @param x
     *            -- left
     * @param y
     *            -- top
     * @param width
     *            -- 幅
     * @param height
     *            -- 高さ
     */
    public void setSelectBoxCoords(float x, float y, float width, float height) {
        if (selectBox == null) {
            selectBox = new RectF();
        }
        // Reuses the existing rect so the box object kept by the renderer stays the same.
        selectBox.set(x, y, x + width, y + height);
    }

    /**
     * クリップ表示色変更
     * 
     * @param color
     */
    public void setPageCuttingAreaColor(int color) {
        this.cuttingAreaPaint.setColor(color);
    }

    /**
     * show frame border;
     * 
     * @param showed
     *            -- yes
     */
    public void setShowFrameBorder(boolean showed) {

        this.frameBorderShown = showed;
    }

    /**
     * ページの表示方向を設定する
     * 
     * @param showDirection
     *            -- 表示方向
     */
    public void setShowPageDirection(PageDirection showDirection) {

        // Only stores the direction; fitView applies it, while fitRenderer compares its argument
        // with this field and skips refitting when they already match.
        this.pageDirection = showDirection;
    }

    /**
     * @param showed
     */
    public void setShowTargetImageFrame(boolean showed) {
        this.showTargetImageFrame = showed;
    }

    public void setTouchDisable(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    /**
     * Centers the book in view units (view size divided by the scale), then adds the left and top
     * bleed. With a 1010 by 800 view, scale 0.5, a book from -10 to 2010 by -10 to 1010 and bleed
     * 10, centering gives 0 and 290, bleed makes 10 and 300, so the book's left edge lands at
     * screen 0 and its top at (-10 + 300) * 0.5 = 145.
     */
    public void setTransLate() {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float viewW2 = viewWidth / scaleFactor;
        float viewH2 = viewHeight / scaleFactor;
        float transWidth = viewW2 / 2 - bookRect.width() / 2;
        float transHeight = viewH2 / 2 - bookRect.height() / 2;
        translateX = transWidth;
        translateY = transHeight;
        // LEFT puts the book's horizontal center on the right view edge, showing only the left
        // half; RIGHT puts it on the left edge, showing the right half.
        if (pageDirection == PageDirection.LEFT) {
            transWidth = viewW2 - bookRect.width() / 2;
            translateX = transWidth;
        } else if (pageDirection == PageDirection.RIGHT) {
            transWidth = -(bookRect.width() / 2);
            translateX = transWidth;
        }
        translateX = translateX + bleedOffsets[0];
        translateY = translateY + bleedOffsets[1];
        offsetX = translateX;
        offsetY = translateY;
    }

    public void setViewHeight(float viewHeight) {
        // Only stores the size; fitRenderer compares with it, so after this call a fitRenderer
        // with the same values does not refit.
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    protected DoubleTabDetector touchHelper;

    /**
     * The double-tap detector records each touched renderer, and auto edit happens only on a
     * double tap with doubleTapEnabled. The edit menu mode is picked from renderer type, frame
     * type, whether a child exists and the edit modes, and the shared BookEditor selection is
     * updated along the way; a null renderer or no chosen mode hides the menu.
     */
    public void touchAction(ViewElement renderer) {
        touchHelper.addTouchObject(renderer);
        boolean autoEdit = false;
        if (touchHelper.isDoubleTab()) {
            autoEdit = doubleTapEnabled;
        }
        EditMenuController.EditMode editMode = null;
        if (renderer != null) {
            boolean imageFrame = renderer instanceof ElementFrame;
            boolean bitmapElement = renderer instanceof BitmapElement;
            boolean userCustom = false;
            if (bitmapElement) {
                BitmapElement image = (BitmapElement) renderer;
                // Bitmap elements get a menu only in detail edit or MPOD20 mode: backgrounds get
                // the background menu, icons the icon menu only when user-custom or in object
                // control mode.
                if (isDetailEditMode() || isMPOD20Mode()) {
                    if (image.isBackground() || image.isSkinTypeBackground()) {
                        editMode = EditMenuController.EditMode.BACKGROUND;
                        BookEditor.currentSelectElement = renderer;
                        BookEditor.currentSelectDrawTag = renderer.getDrawElement();
                    } else {
                        if (image.isIcon()) {
                            if (image.isUserCustom() || this.objectControlMode) {
                                userCustom = true;
                                editMode = EditMenuController.EditMode.OC_ICON;
                                BookEditor.currentSelectElement = renderer;
                                BookEditor.currentSelectDrawTag = renderer.getDrawElement();
                            }
                        }
                    }

                }

                if (editMode != null) {
                    showEditMenu(editMode);
                }
            } else if (imageFrame) {
                ElementFrame frame = (ElementFrame) renderer;
                userCustom = frame.isUserCustom();
                ElementFrame.FrameType frameType = frame.getFrameType();
                BookEditor.currentSelectElement = renderer;
                BookEditor.currentSelectDrawTag = renderer.getDrawElement();
                // Image frames with content get a menu only when user-custom or in MPOD20 mode,
                // and a double tap in MPOD20 mode opens the rotate and crop screen; each tap on an
                // empty image frame also asks the editor to add an image.
                if (frameType == ElementFrame.FrameType.IMAGE_FRAME) {
                    if (frame.existChild()) {
                        if (userCustom || isMPOD20Mode()) {
                            editMode = userCustom ? EditMenuController.EditMode.OC_IMAGE : EditMenuController.EditMode.IMAGE;
                            if (autoEdit) {
                                if (isMPOD20Mode()) {
                                    this.goImageRotateActivity();
                                }
                            }
                        }
                    } else {
                        if (isDetailEditMode() || isMPOD20Mode()) {
                            if (userCustom) {
                                editMode = EditMenuController.EditMode.OC_IMAGE;
                                this.setObjectControlMode(true);
                            } else {
                                editMode = EditMenuController.EditMode.IMAGE;
                            }
                        } else {
                            editMode = EditMenuController.EditMode.IMAGE;
                        }

                        this.notifyAddImage(frame);
                    }
                } else if (frameType == ElementFrame.FrameType.TEXT_FRAME) {
                    if (frame.existChild()) {
                        if (isDetailEditMode() || isMPOD20Mode()) {
                            if (userCustom) {
                                editMode = EditMenuController.EditMode.OC_TEXT;
                                if (autoEdit) {
                                    this.notifyInputText();
                                }
                            } else {
                                editMode = EditMenuController.EditMode.TEXT;
                                if (autoEdit) {
                                    this.notifyInputText();
                                }
                            }

                        } else {
                            editMode = EditMenuController.EditMode.TEXT;
                        }
                    } else {
                        // Empty text frames open text input on a single tap, except user-custom
                        // frames in detail or MPOD20 mode, which need a double tap.
                        if (isDetailEditMode() || isMPOD20Mode()) {
                            if (userCustom) {
                                editMode = EditMenuController.EditMode.OC_TEXT;
                                if (autoEdit) {
                                    this.notifyInputText();
                                }
                            } else {
                                editMode = EditMenuController.EditMode.TEXT;
                                this.notifyInputText();
                            }

                        } else {
                            this.notifyInputText();
                            editMode = EditMenuController.EditMode.TEXT;
                        }
                    }
                }
            }
            // Object control mode follows userCustom for every non-null renderer.
            this.setObjectControlMode(userCustom);

            if (editMode != null) {
                showEditMenu(editMode);
                return;
            }
        }
        this.hideEditMenu();
    }

    /**
     * x and y are screen pixels and scaledX/scaledY are page units; the event is reported as
     * consumed in every case.
     */
    public boolean touchEventListener(MotionEvent event) {
        if (this.touchDisabled) {
            return true;
        }
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float scaledX = this.toScaledX(x);
        float scaledY = this.toScaledY(y);
        ViewElement currentSelectElement = this.selectedElement;
        // Drag handling runs only while the selected element is user-movable.
        if (objectControlEnabled && currentSelectElement != null) {
            SvgElement renderer = currentSelectElement.getDrawElement();
            ViewElement child = this.selectedChildElement;
            RectF childCoord = null;
            if (child != null) {
                childCoord = child.getCoord();
            }
            touchX = scaledX;
            touchY = scaledY;
            RectF allowedEditArea = null;
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // The assignment records whether a text frame is being touched and picks the drag
                // limit: text frames are held to textEditAreaRect, others to editAreaRect.
                if (this.touchOnTextFrame = currentSelectElement.getDrawElement() instanceof TextFrameTag) {
                    allowedEditArea = this.textEditAreaRect;
                } else {
                    allowedEditArea = this.editAreaRect;
                }
                // Handles are tested before the element body, zoom first, so a handle overlapping
                // the element wins. The 30-pixel margin is converted to page units, 60 at scale
                // 0.5.
                if (hitTest(scaledX, scaledY, zoomHandleArea, 30 / this.scaleFactor)) {

                    if (rotateZoomController == null) {

                        this.rotateZoomController = new CropController(rotateHandleArea, zoomHandleArea, this.selectedElement.getAngle());
                    }
                    this.rotateZoomController.setmBtnRotate(this.rotateHandleArea);
                    this.rotateZoomController.setmBtnZoom(zoomHandleArea);
                    this.touchMode = TouchMode.ZOOM;
                    this.rotateZoomController.setMode(CropController.Mode.ZOOM);
                    this.rotateZoomController.setMatchParent(renderer instanceof TextFrameTag);
                    this.rotateZoomController.setRatioZoom(renderer.isIcon());

                } else if (hitTest(scaledX, scaledY, rotateHandleArea, 30 / this.scaleFactor)) {
                    this.touchMode = TouchMode.ROTATE;
                    if (rotateZoomController == null) {
                        this.rotateZoomController = new CropController(rotateHandleArea, zoomHandleArea, this.selectedElement.getAngle());
                    }
                    this.rotateZoomController.setmBtnRotate(rotateHandleArea);
                    this.rotateZoomController.setmBtnZoom(zoomHandleArea);
                    this.rotateZoomController.setMode(CropController.Mode.ROTATE);
                    this.rotateZoomController.setMatchParent(renderer instanceof TextFrameTag);
                } else if (hitTest(scaledX, scaledY, currentSelectElement.getCoord(), 0)) {
                    this.touchMode = TouchMode.OBJECT_MOVE;
                    if (objectMoveController == null) {
                        this.objectMoveController = new ObjectTouchHandler(zoomHandleArea, rotateHandleArea, scaleFactor, translateX, translateY);
                    }
                    this.objectMoveController.setEditArea(allowedEditArea);
                } else {
                    this.touchMode = TouchMode.NONE;
                }

                if (this.rotateZoomController != null) {
                    this.rotateZoomController.setEditArea(allowedEditArea);
                }
                // The opacity bar is hidden while a drag is active and shown again on up.
                if (this.touchMode != TouchMode.NONE) {
                    EditActivityView activity = this.getActivity();
                    if (activity != null) {
                        activity.setVisibilityOpacityBar(View.GONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.touchMode != TouchMode.NONE) {
                    EditActivityView activity = this.getActivity();
                    if (activity != null) {
                        activity.setVisibilityOpacityBar(View.VISIBLE);
                    }
                }
                break;
            }

            // Every event of the gesture, down and up included, goes to the active controller, and
            // its resulting rect and angle are written into the element and saved.
            if (touchMode == TouchMode.ROTATE) {

                this.rotateZoomController.onTouch(event, currentSelectElement.getCoord(), childCoord, scaleFactor, translateX, translateY);

                currentSelectElement.setAngle(this.rotateZoomController.getAngle());
                RectF obj = this.rotateZoomController.getObject();
                if (obj != null) {
                    currentSelectElement.setCoord(obj.left, obj.top, obj.width(), obj.height());
                    currentSelectElement.saveCoord();
                }
            } else if (touchMode == TouchMode.OBJECT_MOVE) {
                RectF coord = currentSelectElement.getCoord();
                if (coord != null) {
                    this.objectMoveController.onTouch(coord, childCoord, event);
                    RectF rect = this.objectMoveController.getObject();
                    if (rect != null) {
                        currentSelectElement.setCoord(rect.left, rect.top, rect.width(), rect.height());
                        currentSelectElement.saveCoord();
                    }
                }

            } else if (touchMode == TouchMode.ZOOM) {
                RectF rect;
                if (currentSelectElement.getCoord() != null) {
                    this.rotateZoomController.onTouch(event, currentSelectElement.getCoord(), childCoord, scaleFactor, translateX, translateY);
                    rect = this.rotateZoomController.getObject();
                    if (rect != null) {
                        currentSelectElement.setCoord(rect.left, rect.top, rect.width(), rect.height());
                        currentSelectElement.saveCoord();
                    }
                }
            }
        }

        // Runs for every event whether or not a drag happened: up clears the mode after the
        // controller has seen it, and a short tap then selects at the page-unit point.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            this.downX = x;
            this.downY = y;
            break;
        }
        case MotionEvent.ACTION_UP:
            this.touchMode = TouchMode.NONE;
            if (this.pressRleaseTouchEquls(this.downX, this.downY, x, y)) {

                this.selectElement(scaledX, scaledY);

            }
            this.downX = this.downY = 0;
            break;
        }
        return true;
    }

    /**
     * リソース解放
     */
    public void unInit() {

        // Drops the renderer's references and tells the image buffer to release its resources.
        this.resourceManager = null;

        this.selectedElement = null;
        this.selectedChildElement = null;
        addImageIcon = null;
        addTextIcon = null;
        addIconRect = null;
        if (drawTags != null) {
            drawTags = null;

        }
        if (sortedDrawTags != null) {
            sortedDrawTags = null;

        }

        if (elementRenderers != null) {
            elementRenderers = null;

        }
        ItemBitmapCache imgBuffer = getImageBuffer();
        if (imgBuffer != null) {
            imgBuffer.removeResource();
            this.imageBuffer = null;
        }
    }

    protected void setObjectControlMode(boolean mode) {
        // Forwards to the editor while it is still alive; otherwise nothing happens.
        EditActions editor = this.getEditor();
        if (editor != null) {
            editor.setObjectControlMode(mode);
        }
    }

    protected void showEditMenu(EditMenuController.EditMode editMode) {
        EditActions editor = this.getEditor();
        if (editor != null) {
            editor.showBottomEditMenu(editMode);
        }
    }

    protected void hideEditMenu() {
        EditActions editor = this.getEditor();
        if (editor != null) {
            editor.unshowBottomEditMenu();
        }
    }

    /**
     * Inclusive test against the rotated rectangle's extents.
     */
    public static boolean hitTest(float x, float y, RotatedRectF rect) {
        if (rect.getleftForAngle() <= x && rect.getRightForAngle() >= x && rect.getTopForAngle() <= y && rect.getBottomForAngle() >= y) {
            return true;
        }
        return false;
    }

    /**
     * View size in screen pixels; a zero in either blocks updateScale and setTransLate.
     */
    private float viewWidth;
    private float viewHeight;
    Paint zoomHandlePaint = new Paint();
    private ResourceStorage resourceManager;
    private int deviceDpi;

    Paint rotateHandlePaint = new Paint();
    /**
     * True while the selected element is user-movable, set in selectElement; it turns on drag
     * handling and the handle icons.
     */
    protected boolean objectControlEnabled = false;
    private WeakReference viewRef;
    private Rect mRotateIconSize;
    private Rect mResizeIconSize;
    protected boolean objectControlMode;
    /**
     * Gates auto edit on double tap in touchAction and the text frame message in drawUI.
     */
    protected boolean doubleTapEnabled = false;
    ObjectTouchHandler objectMoveController = null;
    private WeakReference bookViewRef;
    CropController rotateZoomController = null;
    boolean touchOnTextFrame = false;
    private WeakReference activityRef;
    private WeakReference editorRef;
    private ItemBitmapCache imageBuffer;
    /**
     * Last touch point in page units, drawn by the debug dot.
     */
    float touchX = 0.0F;
    float touchY = 0.0F;

    /**
     * Needs a select box, an element and selectBoxEnabled. The box is reset to the element coord
     * on every draw so it follows drags, and it is rotated about its center by the element angle.
     * Handle icons are drawn only in object control and only when both handle areas exist.
     */
    public void drawSelectBox(Canvas canvas, ViewElement element) {

        if (this.selectBox == null) {
            return;
        }
        if (element == null) {
            return;
        }
        if (selectBoxEnabled == false) {
            return;
        }

        float angle = element.getAngle();
        RectF coord = element.getCoord();
        if (coord != null) {
            this.setSelectBoxCoords(coord.left, coord.top, coord.width(), coord.height());
        }
        RectF offsetRect = this.selectBox;
        if (canvas == null || offsetRect == null) {
            return;
        }
        float centerX = offsetRect.left + offsetRect.width() / 2;
        float centerY = offsetRect.top + offsetRect.height() / 2;
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        canvas.drawRect(selectBox, this.selectBoxPaint);
        canvas.restore();
        Context context = getContext();
        if (this.objectControlEnabled) {
            if (this.zoomHandleArea == null) {
                return;
            }
            if (this.rotateHandleArea == null) {
                return;
            }
            // Half the icon size converted to page units: a dimension of 48 pixels at scale 0.5
            // gives 24 / 0.5 = 48, so each square is 96 units, 48 pixels on screen, centered on
            // its handle area.
            float iconSize = context.getResources().getDimension(Dimen.sbook2_object_control_size) / 2;
            iconSize = iconSize / this.scaleFactor;
            RectF[] handlers = new RectF[2];
            handlers[0] = this.rotateHandleArea;
            handlers[1] = this.zoomHandleArea;
            Bitmap[] icons = new Bitmap[2];
            icons[0] = this.mRotateIcon;
            icons[1] = this.mResizeIcon;
            Rect[] sizes = new Rect[2];
            sizes[0] = this.mRotateIconSize;
            sizes[1] = this.mResizeIconSize;

            Paint[] paints = new Paint[2];
            paints[0] = this.rotateHandlePaint;
            paints[1] = this.zoomHandlePaint;

            for (int index = 0; index < handlers.length; index++) {
                RectF area = handlers[index];
                if (area == null) {
                    continue;
                }
                Bitmap icon = icons[index];
                Rect size = sizes[index];
                Paint paint = paints[index];
                float iconOffset = iconSize;
                float iconX = area.centerX();
                float iconY = area.centerY();
                float left = iconX - iconOffset;
                float top = iconY - iconOffset;
                float right = iconX + iconOffset;
                float bottom = iconY + iconOffset;
                // bookSizeRect is reused as the destination rect for each icon instead of
                // allocating a new one.
                if (this.bookSizeRect == null) {
                    this.bookSizeRect = new RectF(left, top, right, bottom);
                } else {
                    this.bookSizeRect.set(left, top, right, bottom);
                }
                canvas.drawBitmap(icon, size, this.bookSizeRect, paint);

            }
        }
    }

    /**
     * Lookup by tag; a null tag gives null.
     */
    public ViewElement getElement(SvgElement drawTag) {
        if (drawTag != null) {
            return (ViewElement) elementRenderers.get(drawTag);
        }
        return null;
    }

    /**
     * A no-select element is treated as a deselection. For a selectable element the box is set
     * from its coord, objectControlEnabled is set from enableObjectMove and the handles are built
     * or cleared, and the child box is refreshed. The shared selection is then updated and
     * touchAction runs, so every selection change also drives the edit menu.
     */
    public void selectElement(ViewElement element) {
        ViewElement previous = this.selectedElement;
        this.selectedElement = element;
        if (element != null) {
            if (noSelect(element)) {
                element = null;
                this.selectedElement = null;
                clearControlUi();
            } else {
                RectF coord = element.getCoord();
                if (coord != null) {
                    this.setSelectBoxCoords(coord.left, coord.top, coord.width(), coord.height());
                    // The assignment stores whether the new element can be moved, which decides
                    // between building handles and clearing them.
                    if (this.objectControlEnabled = enableObjectMove(element)) {
                        SvgElement previousTag;
                        boolean same;
                        if (previous != null && this.selectedElement != null && (previousTag = previous.getDrawElement()) != null) {
                            same = previousTag.equals(this.selectedElement);
                        } else {
                            same = false;
                        }
                        if (!same) {
                            updateControlHandlers();
                        }
                    } else {
                        clearControlUi();
                    }
                    ViewElement childElement = getChildElement(this.selectedElement);
                    this.selectedChildElement = childElement;
                    if (this.childSelectBoxShown && childElement != null) {
                        RectF childCoord = childElement.getCoord();
                        if (childCoord != null) {
                            this.setChildSelectBoxCoords(childCoord.left, childCoord.top, childCoord.width(), childCoord.height());
                        }
                    }
                }
            }
        }
        // On deselection the select box is dropped so nothing is outlined.
        if (element == null) {
            clearSelectBox();
        }
        EditActions.setCurrentSelectElement(element);
        touchAction(element);
    }

    private RectF bookSizeRect;

}
