/*
 * Hosts an interactive crop-and-adjust editor for one image placed in a frame. It reads the frame
 * rectangle and the image's position, rotation, flip, opacity and effect presets from the
 * ImageFrame and its ImageElement2, lets touch input pan and pinch-zoom the image behind a crop
 * box that touch never moves, and writes the result back. Geometry is kept in model units, and
 * scale plus offsetX/offsetY map it to the screen: runDraw scales then translates, and
 * onTouchEvent reverses that by dividing by scale and then subtracting the offset. The source
 * bitmap is decoded into originalBitmap, and workBitmap is a mutable copy that carries the applied
 * effects and the rotation/flip state. Construction runs init, which must load data through
 * reloadDataAndBitmap before it builds the paints and overlay, and save writes back only after
 * something has marked the view dirty.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.lang.ref.WeakReference;

import app.book.BookEditor;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.layout.RectUtils;
import app.belrarel.ResourceStorage;
import app.print.GeometryUtils;
import app.print.ImageUtils;
import app.print.NumberUtils;
import app.print.RotateUtil;
import bitmapcache.BitmapPool;
import photo.effect.EffectProcessor;

/**
 * Plain object rather than an Android View; it takes events through onTouchEvent, a Canvas through
 * runDraw and view sizes through fitRenderer from whatever owns it.
 */
public class CropView {

    /**
     * Screen-pixel widths; the paints divide them by scale, so the lines keep this width after the
     * canvas is scaled.
     */
    public int cropRectStrokeWidth = 5;
    public int cropInnerLineStrokeWidth = 2;
    public static final int CROP_RECT_COLOR = 0xFFFFFFFF;
    /**
     * Quarter-turn step used by rotate(RotateOption) to cycle rotateAngle through 0, 90, 180 and
     * 270.
     */
    private final int rotateStep = 90;
    private float onePxPx;

    private EffectProcessor effectProcessor;

    private ResourceStorage resourceManager;
    /**
     * Smallest width or height, in model units, that a pinch may shrink imageRect to; see
     * isBelowMinSize.
     */
    private float minSize = 50;
    /**
     * Model-to-screen factor set by updateScale and zero until it runs, so the paints and the
     * touch mapping depend on updateScale having run first.
     */
    private float scale;

    /**
     * Weak references, so this view does not keep the editor, frame or image alive; the getters
     * below return null once a target is collected.
     */
    private WeakReference editorRef;
    private WeakReference cropInfoRef;
    private WeakReference imageRef;
    /**
     * Translation in model units applied after scaling; setTransLate picks it so the crop rect's
     * centre sits at the view centre.
     */
    private float offsetX;
    private float offsetY;
    private CropOption cropOption;
    /**
     * Last pointer position in model units, used as the base for drag deltas and as the centre-dot
     * position.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Rotation/flip string from the image element; rotate(int, boolean) and rotate() skip bitmap
     * work while it is null.
     */
    private String rotateFlip = "none";
    /**
     * Accumulated mirror state and quarter-turn angle of the bitmap pixels, turned back into a
     * string by save.
     */
    private boolean flipped = false;
    private int rotateAngle = 0;
    /**
     * Source dimensions, swapped on every quarter turn and written back by save.
     */
    private int srcWidth = 0;
    private int srcHeight = 0;

    /**
     * Where the bitmap is drawn, in model units; dragging moves it, pinching resizes it, and
     * coordinateCorrection fits it back against cropRect.
     */
    private RectF imageRect;
    private RectF layerRect;
    /**
     * Frame rectangle read from the ImageFrame; it drives scale and offset and is only replaced
     * when reloadDataAndBitmap runs.
     */
    private RectF cropRect;
    /**
     * Rectangle the overlay draws, set through setCropRect from a copy of initialCropRect.
     */
    private RectF cropRegion = new RectF();

    private float viewWidth;
    private float viewHeight;

    /**
     * originalBitmap is the decoded source; workBitmap is a mutable copy with effects and rotation
     * applied, and it is what runDraw draws.
     */
    private Bitmap originalBitmap;
    private Bitmap workBitmap;

    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint cornerPaint;
    private Paint innerLinePaint;

    private Rect imageBounds;  // source rect of the bitmap

    /**
     * Corner handles in the order top-left, top-right, bottom-left, bottom-right, plus two guide
     * lines each way at the thirds of the crop region.
     */
    private CornerHandle corners[] = new CornerHandle[4];
    private GridLine horizontalLines[] = new GridLine[2];
    private GridLine verticalLines[] = new GridLine[2];

    private boolean scaled = false;
    private boolean rotated = false;
    private boolean dragged = false;
    /**
     * Snapshot of cropRect taken in init; selectCropOption copies it again, so cropRegion never
     * shares an object with it.
     */
    private RectF initialCropRect = new RectF();
    private boolean showCorners = false;
    private boolean showCenterDot = false;

    /**
     * Effect settings by slot: 1 auto retouch, 2 effect type, 3 brightness, 4 contrast, 5
     * saturation. It is null until loadEffectFilterOption runs, and the setters index it directly.
     */
    private int[] editPresets = null;

    /**
     * Frame angle in degrees from the ImageFrame; it rotates the canvas while drawing and changes
     * how scale and correction are computed, unlike rotateAngle, which turns the bitmap pixels.
     */
    private float rotationAngle = 0;

    /**
     * Auto-retouch type, kept equal to editPresets[1] by its setters.
     */
    private int psFilter;

    TouchMode touchMode = TouchMode.NONE;

    /**
     * Read from the application's GlobalConfig at construction; when it is true, save also calls
     * the editor's group coordinate and effect-copy methods.
     */
    private boolean groupEdit = false;

    /**
     * Image opacity, mirrored into bitmapPaint's alpha through ImageElement2.opacityToAlpha.
     */
    private float opacity = 1;

    /**
     * Set on finger release, by rotate(int, boolean), by reset, and by setEffect, setSaturation,
     * setBrightness, setContrast, setEditAutoRetouch and setOpacity; save returns without writing
     * while it is false.
     */
    private boolean dirty = false;

    /**
     * Finger distances in screen pixels: startSpacing is the base a zoom step is measured from,
     * and lastSpacing is the latest reading.
     */
    float lastSpacing = 1;
    float startSpacing = 2;

    /**
     * Corner point in model units; radius is in screen pixels and is divided by scale when drawn.
     */
    class CornerHandle {
        public static final int RADIUS_DEFAULT = 20;
        float x;
        float y;
        final int radius = RADIUS_DEFAULT;
    }

    /**
     * Segment in model units for one dashed guide line.
     */
    class GridLine {
        float startX;
        float startY;
        float endX;
        float endY;
    }

    /**
     * Gesture state for onTouchEvent: DRAG after the first finger goes down, ZOOM after a second
     * one, NONE on release.
     */
    enum TouchMode {
        NONE,
        DRAG,
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOTTOM,
        RIGHT_BOTTOM,
        ZOOM
    }

    public enum CropOption {
        DEFAULT;
    }

    /**
     * Quarter turns and mirrorings applied by rotate(RotateOption).
     */
    public enum RotateOption {
        LEFT90, RIGHT90, CHANGE_LEFT_RIGHT, CHANGE_TOP_BOOTOM
    }


    /**
     * Holds the editor and frame weakly and reads the ID-photo flag from the application context,
     * which must be a GlobalConfig. It then calls init, so all loading happens during
     * construction.
     */
    public CropView(Context context, BookEditor callback, ImageFrame cropInfo, float width, float height) {
        editorRef = new WeakReference(callback);
        cropInfoRef = new WeakReference(cropInfo);
        viewWidth = width;
        viewHeight = height;
        bitmapPaint = new Paint();

        onePxPx = callback.getmOnePtPx();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        resourceManager = ResourceStorage.getInstance(context);
        rotationHelper = new RotateUtil();
        groupEdit = ((GlobalConfig) context.getApplicationContext()).isIDPhotoEditor();
        init();
    }

    public boolean isGroupEdit() {
        return groupEdit;
    }

    public void setGroupEdit(boolean groupEdit) {
        this.groupEdit = groupEdit;
    }

    public Bitmap getOriginalImgSrc() {
        return originalBitmap;
    }

    public int getPsFilter() {
        return psFilter;
    }

    /**
     * Order matters: reloadDataAndBitmap must set cropRect and scale before the paints divide by
     * scale and the crop rect is copied. Calling init again, as reset does, re-reads all data and
     * rebuilds the paints and overlay.
     */
    public void init() {

        reloadDataAndBitmap();
        borderPaint = new Paint();
        cornerPaint = new Paint();

        borderPaint.setColor(CROP_RECT_COLOR);
        borderPaint.setStrokeWidth(cropRectStrokeWidth / scale);
        borderPaint.setStyle(Paint.Style.STROKE);

        cornerPaint.setColor(CROP_RECT_COLOR);

        innerLinePaint = new Paint();
        innerLinePaint.setColor(CROP_RECT_COLOR);
        innerLinePaint.setStrokeWidth(cropInnerLineStrokeWidth / scale);
        // The dash intervals of 5 on and 5 off are in model units, so on screen each dash grows
        // with scale; only the phase is divided by scale.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{5, 5}, 2 / scale);
        innerLinePaint.setPathEffect(pathEffect);

        // keep initial value
        RectF rect = new RectF();
        rect.left = cropRect.left;
        rect.top = cropRect.top;
        rect.right = cropRect.right;
        rect.bottom = cropRect.bottom;
        initialCropRect = rect;

        // Builds the corner handles and guide grid from a fresh copy of the initial rect.
        selectCropOption(CropOption.DEFAULT);
    }

    /**
     * Returns null when the reference was never set or its target was collected, so callers must
     * check the result.
     */
    private BookEditor getEditorCallback() {
        if (null != editorRef)
            return (BookEditor) editorRef.get();
        return null;
    }

    private ImageFrame getCropInfo() {
        if (null != cropInfoRef)
            return (ImageFrame) cropInfoRef.get();
        return null;
    }

    private ImageElement2 getEditInfo() {
        if (null != imageRef)
            return (ImageElement2) imageRef.get();
        return null;
    }

    // rotates the canvas around the center of the crop region
    private void rotateCanvasToCrop(Canvas canvas) {
        canvas.rotate(rotationAngle, cropRegion.left + cropRegion.width() / 2, cropRegion.top + cropRegion.height() / 2);
    }

    // rotates the canvas around the center of the image rect
    private void rotateCanvasToImage(Canvas canvas) {
        canvas.rotate(rotationAngle, imageRect.left + imageRect.width() / 2, imageRect.top + imageRect.height() / 2);
    }


    /**
     * Stores the rect object itself as cropRegion, then rebuilds the corner and grid positions
     * from it. A null rect stays null in cropRegion, so no overlay is drawn, while the handles
     * collapse onto an empty rect at the origin.
     */
    private void setCropRect(RectF rect) {
        this.cropRegion = rect;
        if (rect == null) {
            rect = new RectF();
        }

        // latest sync values to four corner handles
        for (int i = 0; i < corners.length; i++) {
            if (corners[i] == null) {
                corners[i] = new CornerHandle();
            }
        }
        corners[0].x = rect.left;
        corners[0].y = rect.top;

        corners[1].x = rect.right;
        corners[1].y = rect.top;

        corners[2].x = rect.left;
        corners[2].y = rect.bottom;

        corners[3].x = rect.right;
        corners[3].y = rect.bottom;

        // latest sync values to lines
        float paddingH = rect.width() / 3f;
        // Guides split the region into thirds: for a 300 by 150 region at 0,0 the vertical lines
        // fall at x 100 and 200 and the horizontal lines at y 50 and 100.
        float paddingV = rect.height() / 3f;

        // horizontal lines
        for (int i = 0; i < horizontalLines.length; i++) {
            if (horizontalLines[i] == null) {
                horizontalLines[i] = new GridLine();
            }
            horizontalLines[i].startX = rect.left;
            horizontalLines[i].startY = rect.top + (1 + i) * paddingV;
            horizontalLines[i].endX = rect.right;
            horizontalLines[i].endY = rect.top + (1 + i) * paddingV;
        }

        // vertical lines
        for (int i = 0; i < verticalLines.length; i++) {
            if (verticalLines[i] == null) {
                verticalLines[i] = new GridLine();
            }
            verticalLines[i].startX = rect.left + (1 + i) * paddingH;
            verticalLines[i].startY = rect.top;
            verticalLines[i].endX = rect.left + (1 + i) * paddingH;
            verticalLines[i].endY = rect.bottom;
        }

    }

    /**
     * Distance in screen pixels between pointers 0 and 1; both callers catch
     * IllegalArgumentException from getX/getY and drop to TouchMode.NONE.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 가운대 fix
    public void centerfitDrawImg() {
        // Scales imageRect uniformly by the larger of the two crop-to-image ratios so it covers
        // the crop on both axes, then centres it on the crop centre. Example: a 200 by 100 image
        // and a 100 by 100 crop give ratios 0.5 and 1, so the ratio is 1, the image stays 200 by
        // 100, and its left edge lands 50 left of the crop's left edge.
        float left = imageRect.left;
        float top = imageRect.top;
        float right = imageRect.right;
        float bottom = imageRect.bottom;
        float width = imageRect.width();
        float height = imageRect.height();

        float cLeft = cropRect.left;
        float cTop = cropRect.top;
        float cRight = cropRect.right;
        float cBottom = cropRect.bottom;
        float cWidth = cropRect.width();
        float cHeight = cropRect.height();

        float ratioWidth = cWidth / width;
        float ratioHeight = cHeight / height;
        float ratio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;

        float newWidth = width * ratio;
        float newHeight = height * ratio;
        left = cLeft + cWidth / 2.0f - newWidth / 2.0f;
        top = cTop + cHeight / 2.0f - newHeight / 2.0f;

        right = left + newWidth;
        bottom = top + newHeight;
        imageRect.set(left, top, right, bottom);

    }

    /**
     * Runs on every finger release. If the image is narrower or shorter than the crop, it is
     * cover-fitted and centred the same way centerfitDrawImg does it. Otherwise, only when the
     * frame angle is 0, ±180 or ±360, each edge that has moved inside the crop is pushed back out
     * to the crop edge while the size is kept. At any other angle the dragged position stays as it
     * is.
     */
    public void coordinateCorrection() {
        float imgLeft = imageRect.left;
        float imgTop = imageRect.top;
        float imgRight = imageRect.right;
        float imgBottom = imageRect.bottom;
        float imgWidth = imageRect.width();
        float imgHeight = imageRect.height();

        float cLeft = cropRect.left;
        float cTop = cropRect.top;
        float cRight = cropRect.right;
        float cBottom = cropRect.bottom;
        float cWidth = cropRect.width();
        float cHeight = cropRect.height();

        if (imgWidth < cWidth || imgHeight < cHeight) {
            float ratioWidth = cWidth / imgWidth;
            float ratioHeight = cHeight / imgHeight;
            float ratio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;

            float newWidth = imgWidth * ratio;
            float newHeight = imgHeight * ratio;
            imgLeft = cLeft + cWidth / 2.0f - newWidth / 2.0f;
            imgTop = cTop + cHeight / 2.0f - newHeight / 2.0f;

            imgRight = imgLeft + newWidth;
            imgBottom = imgTop + newHeight;

        } else if (rotationAngle == 0 || rotationAngle == 180 || rotationAngle == 360 || rotationAngle == -180 || rotationAngle == -360) {
            // Example: an image left of 120 with a crop left of 100 moves the image left to 100
            // and shifts its right edge by the same 20.
            if (imgLeft > cLeft) {
                imgLeft = cLeft;
                imgRight = cLeft + imgWidth;
            }
            if (imgTop > cTop) {
                imgTop = cTop;
                imgBottom = cTop + imgHeight;
            }
            if (imgRight < cRight) {
                imgRight = cRight;
                imgLeft = cRight - imgWidth;
            }
            if (imgBottom < cBottom) {
                imgBottom = cBottom;
                imgTop = cBottom - imgHeight;
            }


        }

        imageRect.set(imgLeft, imgTop, imgRight, imgBottom);
    }


    /**
     * Returns true when a candidate size is negative relative to the crop size, or smaller than
     * minSize on either side. Example with minSize 50: a 60 by 40 candidate is rejected because 40
     * is below 50.
     */
    boolean isBelowMinSize(float newWidth, float newHeight) {
        float widthDiff = cropRect.width() / newWidth;
        float heightDiff = cropRect.height() / newHeight;
        if (widthDiff < 0 || heightDiff < 0)
            // 음수 check
            return true;
        if (newWidth < minSize || newHeight < minSize)
            // 최소 크기 check
            return true;
        return false;
    }


    /**
     * Recomputes scale and offset for a new view size; the image and crop rects keep their model
     * coordinates.
     */
    public void fitRenderer(int width, int height) {

        this.viewWidth = width;
        this.viewHeight = height;

        updateScale();
        setTransLate();
    }


    /**
     * Takes the smaller of the two view-to-crop ratios so the whole crop fits the view. Example: a
     * 1000 by 800 view and a 500 by 200 crop give 2 and 4, so scale is 2. At frame angles other
     * than 0, ±180 and ±360, both ratios use the GeometryUtils.getDistance value for the crop's
     * corner coordinates instead. Stroke widths are then rescaled so they stay constant on screen.
     */
    private void updateScale() {
        if (null != cropRect) {
            float scaleX = viewWidth / cropRect.width();
            float scaleY = viewHeight / cropRect.height();

            if (0 != rotationAngle && 180 != rotationAngle && 360 != rotationAngle && -180 != rotationAngle && -360 != rotationAngle) {
                double distance = GeometryUtils.getDistance(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                scaleY = viewHeight / (float) distance;
                scaleX = viewWidth / (float) distance;
            }
            scale = (scaleX > scaleY) ? scaleY : scaleX;
        }
        if (borderPaint != null)
            borderPaint.setStrokeWidth(cropRectStrokeWidth / scale);
        if (innerLinePaint != null)
            innerLinePaint.setStrokeWidth(cropInnerLineStrokeWidth / scale);
    }

    /**
     * Maps screen coordinates to model ones by undoing runDraw's transform: divide by scale, then
     * subtract the offset. Always returns true, even before imageRect exists, so every event of a
     * gesture is consumed; the work is synchronized on the imageRect object.
     */
    public boolean onTouchEvent(MotionEvent event) {

        RectF bounds = imageRect;
        if (bounds == null) {
            // bounds not ready
            return true;
        }

        synchronized (bounds) {

            // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for
            // any finger.
            int action = event.getAction();
            float pointX = event.getX() / scale - offsetX;
            float pointY = event.getY() / scale - offsetY;

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = TouchMode.DRAG;
                    lastTouchX = pointX;
                    lastTouchY = pointY;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    try {
                        lastSpacing = spacing(event);
                        startSpacing = spacing(event);
                        touchMode = TouchMode.ZOOM;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        touchMode = TouchMode.NONE;
                    }
                    break;
                // Lifting any finger ends the gesture and snaps the image under the crop; a finger
                // still down does not resume dragging until a new ACTION_DOWN arrives.
                case MotionEvent.ACTION_POINTER_UP:
                    dirty = true;
                    touchMode = TouchMode.NONE;
                    coordinateCorrection();
                    break;
                case MotionEvent.ACTION_UP:
                    dirty = true;
                    touchMode = TouchMode.NONE;
                    coordinateCorrection();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == TouchMode.ZOOM) {
                        float newDist;
                        try {
                            newDist = spacing(event);
                            lastSpacing = newDist;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            touchMode = TouchMode.NONE;
                            break;
                        }

                        // Zoom step: the change in finger spacing is multiplied by 2/scale and
                        // divided by the image diagonal. Example: a 400 by 300 image has a
                        // diagonal of 500; with scale 2 and the fingers 50 px further apart the
                        // factor is 50/500 = 0.1, so the image grows to 440 by 330 and its left
                        // edge moves out by 20.
                        float scaleMatch = 2.0f / scale;
                        scaled = true;
                        float diff = ((newDist * scaleMatch) - (startSpacing * scaleMatch));
                        float diffSq = diff * diff;
                        float scaleFactor = (float) Math.sqrt(diffSq / ((imageRect.height() * imageRect.height()) + imageRect.width() * imageRect.width()));

                        // only react once the fingers moved more than 20px apart or together
                        if (!(lastSpacing - startSpacing > 20)) {
                            // Pinching together by more than 20 px negates the factor so the image
                            // shrinks. Because startSpacing is kept until a step is applied, small
                            // moves add up until they pass the threshold.
                            if (!(startSpacing - lastSpacing > 20)) {
                                break;
                            }
                            scaleFactor = 0 - scaleFactor;
                        }

                        // Resizes about the image centre: half of the size change goes to each
                        // side.
                        float left = imageRect.left - (imageRect.width() * scaleFactor) / 2;
                        float top = imageRect.top - (imageRect.height() * scaleFactor) / 2;
                        float newWidth = imageRect.width() * (scaleFactor + 1f);
                        float newHeight = imageRect.height() * (scaleFactor + 1f);
                        float right = left + newWidth;
                        float bottom = top + newHeight;

                        // A rejected step leaves startSpacing unchanged, so the next move is
                        // measured from the same base.
                        if (isBelowMinSize(newWidth, newHeight)) {
                            break;
                        }

                        imageRect.left = left;
                        imageRect.top = top;
                        imageRect.right = right;
                        imageRect.bottom = bottom;

                        lastTouchX = pointX;
                        lastTouchY = pointY;
                        // Rebasing makes each applied step relative to the previous one rather
                        // than to the first touch.
                        startSpacing = lastSpacing;

                    } else if (touchMode == TouchMode.DRAG) {
                        dragged = true;

                        // Deltas are in model units, so the image follows the finger at any zoom
                        // level.
                        float moveX = pointX - lastTouchX;
                        float moveY = pointY - lastTouchY;
                        float nLeft = imageRect.left + moveX;
                        float nRight = imageRect.right + moveX;
                        float nTop = imageRect.top + moveY;
                        float nBottom = imageRect.bottom + moveY;

                        imageRect.left = nLeft;
                        imageRect.right = nRight;
                        imageRect.top = nTop;
                        imageRect.bottom = nBottom;

                        lastTouchX = pointX;
                        lastTouchY = pointY;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Rebuilds workBitmap from a fresh copy of originalBitmap, decoding the file through
     * ImageUtils.getSampleSizeBitmap only when no source is held. It then applies the current
     * editPresets and re-applies the stored rotation and flip, and does nothing when no bitmap can
     * be loaded.
     */
    public void reloadBitmap() {
        if (null == originalBitmap) {
            String path = resourceManager.getLocalResFilePath(this.getEditInfo());
            if (path != null)
                originalBitmap = ImageUtils.getSampleSizeBitmap(path, 500);
        }

        if (null == originalBitmap)
            return;

        // Starting from a copy of the source keeps effects and rotation from being applied twice
        // to pixels that already carry them.
        workBitmap = originalBitmap.copy(this.originalBitmap.getConfig(), true);
        if (null == effectProcessor)
            effectProcessor = new EffectProcessor(editPresets);
        else
            effectProcessor.setFilterOption(editPresets);
        effectProcessor.bitmap2EffectColor(workBitmap);
        rotate();
    }

    /**
     * Reads the frame rect and angle. If the image element exists and names a file, it also reads
     * the presets, image rect, source size, opacity, bitmap and rotate/flip, then recomputes scale
     * and offset. All numbers arrive as strings parsed by NumberUtils. It returns early with
     * cropRect unchanged when the frame is gone, and before scale is set when the image has no
     * file name.
     */
    public void reloadDataAndBitmap() {
        ImageFrame cropInfo = this.getCropInfo();
        if (null == cropInfo)
            return;

        float x = NumberUtils.stringToFloat(cropInfo.getX());
        float y = NumberUtils.stringToFloat(cropInfo.getY());
        float width = NumberUtils.stringToFloat(cropInfo.getWidth());
        float height = NumberUtils.stringToFloat(cropInfo.getHeight());

        RectF cropRect = new RectF();
        cropRect.left = x;
        cropRect.top = y;
        cropRect.right = x + width;
        cropRect.bottom = y + height;
        this.rotationAngle = cropInfo.getFloatAngle();
        this.cropRect = cropRect;
        this.imageRef = new WeakReference(cropInfo.getImage());

        ImageElement2 editInfo = this.getEditInfo();
        if (editInfo != null) {
            // equalsIgnoreCase with a null argument returns false, so a null name falls through to
            // the second test and still returns.
            if ("".equalsIgnoreCase(editInfo.getFileName()) || editInfo.getFileName() == null) {
                return;
            }

            this.loadEffectFilterOption();

            float imgX = NumberUtils.stringToFloat(editInfo.getX());
            float imgY = NumberUtils.stringToFloat(editInfo.getY());
            float imgWidth = NumberUtils.stringToFloat(editInfo.getWidth());
            float imgHeight = NumberUtils.stringToFloat(editInfo.getHeight());

            srcWidth = NumberUtils.stringToInt(editInfo.getSrc_width());
            srcHeight = NumberUtils.stringToInt(editInfo.getSrc_height());
            // layerRect and imageRect start out equal; only imageRect is edited afterwards.
            this.layerRect = new RectF();
            this.imageRect = new RectF();
            opacity = editInfo.getEditOpacity();
            bitmapPaint.setAlpha(ImageElement2.opacityToAlpha(opacity));

            this.layerRect.left = imgX;
            this.layerRect.top = imgY;
            this.layerRect.right = imgX + imgWidth;
            this.layerRect.bottom = imgY + imgHeight;

            this.imageRect.left = imgX;
            this.imageRect.top = imgY;
            this.imageRect.right = imgX + imgWidth;
            this.imageRect.bottom = imgY + imgHeight;

            String path = resourceManager.getLocalResFilePath(editInfo);
            if (path != null) {
                originalBitmap = ImageUtils.getSampleSizeBitmap(path, 500);
                if (null != originalBitmap) {
                    workBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    // effectProcessor exists at this point because loadEffectFilterOption above
                    // creates it whenever the image element is present.
                    if (editPresets != null)
                        effectProcessor.bitmap2EffectColor(workBitmap);
                }
            }

            imageBounds = new Rect();
            String tempRotateFlip = editInfo.getRotate_flip();
            // With a rotate/flip string, the stored angle and flip are applied to the bitmap and
            // imageBounds takes the rotated size; without one, the bounds cover the unrotated
            // bitmap.
            if (tempRotateFlip != null) {
                rotateFlip = tempRotateFlip;

                rotateAngle = RotateUtil.getRotate(rotateFlip);
                flipped = RotateUtil.isFlip(rotateFlip);
                rotate();

            } else if (workBitmap != null) {
                imageBounds.set(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
            }
            updateScale();
            setTransLate();
        }
    }

    public void removeBitmap() {
        if (null != workBitmap)
            BitmapPool.putBitmap(workBitmap);
        if (null != originalBitmap)
            BitmapPool.putBitmap(originalBitmap);
    }

    /**
     * Restores the image element's default effect values, re-runs init to reload the rect, bitmap
     * and overlay from the model, and marks dirty so save writes the reset state.
     */
    public void reset() {

        ImageElement2 ei = this.getEditInfo();
        if (ei != null)
            ei.initDefaultEditEffectValue();

        init();
        dirty = true;
    }

    /**
     * Scales, translates by the offset, rotates about the image centre to draw the bitmap,
     * restores, then rotates about the crop centre to draw the overlay, so each turns by the frame
     * angle about its own centre. The four saves match the four restores, so the canvas is left as
     * it came in. Nothing is drawn without a workBitmap.
     */
    public void runDraw(Canvas canvas) {
        if (canvas == null || workBitmap == null) return;

        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.save();

        canvas.translate(offsetX, offsetY);
        canvas.save();
        rotateCanvasToImage(canvas);

        // imageBounds selects the whole bitmap, which is stretched into imageRect.
        canvas.drawBitmap(workBitmap, imageBounds, imageRect, bitmapPaint);
        canvas.restore();

        canvas.save();
        rotateCanvasToCrop(canvas);

        // The dot is drawn at the last touch position with a radius of 20 screen pixels.
        if (showCenterDot) {
            // center dot
            canvas.drawCircle(lastTouchX, lastTouchY, 20 / scale, cornerPaint);
        }

        drawCropOverlay(canvas);

        canvas.restore();

        canvas.restore();


        canvas.restore();
    }


    /**
     * Draws the crop border, the optional corner circles and the dashed thirds grid in model
     * units; returns early when cropRegion is null.
     */
    private void drawCropOverlay(Canvas canvas) {
        if (null == canvas || null == cropRegion)
            return;

        canvas.drawRect(cropRegion, borderPaint);

        if (showCorners) {
            for (int i = 0; i < corners.length; i++) {
                CornerHandle cornerHandle = corners[i];
                if (null != cornerHandle) {
                    canvas.drawCircle(cornerHandle.x, cornerHandle.y, cornerHandle.radius / scale, cornerPaint);
                }
            }
        }

        // grid lines (horizontal)
        for (int i = 0; i < horizontalLines.length; i++) {
            GridLine gridLine = horizontalLines[i];
            if (null != gridLine) {
                canvas.drawLine(gridLine.startX, gridLine.startY, gridLine.endX, gridLine.endY, innerLinePaint);
            }
        }

        // grid lines (vertical)
        for (int i = 0; i < verticalLines.length; i++) {
            GridLine gridLine = verticalLines[i];
            if (null != gridLine) {
                canvas.drawLine(gridLine.startX, gridLine.startY, gridLine.endX, gridLine.endY, innerLinePaint);
            }
        }

    }


    /**
     * Writes back only when imageRect and the image element exist and something changed. Positions
     * and sizes go back as strings in model units, and the rotation as the string RotateUtil
     * builds from flipped and rotateAngle.
     */
    public void save() {
        ImageElement2 editInfo = this.getEditInfo();
        BookEditor editor = this.getEditorCallback();
        ImageFrame cropInfo = this.getCropInfo();
        if (imageRect == null || editInfo == null || !dirty) return;

        editInfo.setSrc_width(String.valueOf(srcWidth));
        editInfo.setSrc_height(String.valueOf(srcHeight));
        editInfo.setRotate_flip(RotateUtil.getRotateFlip(flipped, rotateAngle));
        editInfo.setX(String.valueOf(imageRect.left));
        editInfo.setY(String.valueOf(imageRect.top));
        editInfo.setWidth(String.valueOf(imageRect.width()));
        editInfo.setHeight(String.valueOf(imageRect.height()));
        editInfo.setOpacity(opacity);
        // Slot 1 is zeroed in this instance's own array before the clone, so editPresets[1] stays
        // 0 afterwards; psFilter is stored separately at index 1 of the element's psFilter array
        // when that array has more than one entry.
        editPresets[1] = 0;
        editInfo.setPresetsVariable(editPresets.clone());
        if (editInfo.getPsFilter().length > 1) editInfo.getPsFilter()[1] = psFilter;
        // In group edit, the editor callback receives the frame for its coordinate/rotation
        // matching and its effect copying.
        if (groupEdit) {
            editor.matchGroupCoordAndRotate(cropInfo);
            editor.copyEffectValue(cropInfo);
        }

    }

    /**
     * DEFAULT is the only option; it resets the overlay to a copy of initialCropRect.
     */
    public void selectCropOption(CropOption cropOption) {
        this.cropOption = cropOption;
        RectF croppedRect = null;
        switch (cropOption) {
            case DEFAULT:
                croppedRect = RectUtils.copyRectF(initialCropRect);
                break;
        }

        if (croppedRect != null) {
            setCropRect(croppedRect);
        }
    }

    /**
     * Updates the stored rotation and flip, then turns workBitmap by this step only. Left turns
     * cycle rotateAngle 0, 270, 180, 90, 0 and right turns 0, 90, 180, 270, 0, and both swap the
     * source size. A top-bottom mirror is stored as a left-right flip plus 180 degrees.
     */
    public void rotate(RotateOption option) {
        rotated = true;
        int angle = 0;
        boolean flip = false;
        switch (option) {
            case LEFT90 :
                flip = false;
                if (rotateAngle == 0) rotateAngle = 360;
                rotateAngle = rotateAngle - rotateStep;
                if (rotateAngle > 360 - rotateStep) {
                    rotateAngle = 0;
                }
                angle = -90;
                int tempSrc = srcWidth;
                srcWidth = srcHeight;
                srcHeight = tempSrc;
                break;
            case RIGHT90 :
                flip = false;
                rotateAngle = rotateAngle + rotateStep;
                if (rotateAngle > 270) {
                    rotateAngle = 0;
                }
                angle = 90;
                int tempSrc2 = srcWidth;
                srcWidth = srcHeight;
                srcHeight = tempSrc2;
                break;
            case CHANGE_LEFT_RIGHT :
                angle = 0;
                flipped = !flipped;
                flip = true;
                break;
            case CHANGE_TOP_BOOTOM :
                angle = 180;
                flipped = !flipped;
                flip = true;
                // Two wrapped quarter steps add 180: from 180 the angle goes to 270 and then 0,
                // and from 270 it goes to 0 and then 90.
                for (int i = 0; i < 2; i++) {
                    rotateAngle += rotateStep;
                    if (rotateAngle > 360 - rotateStep) {
                        rotateAngle = 0;
                    }
                }
                break;
        }
        rotate(angle, flip);
        // After a quarter turn, imageRect goes through RectUtils.replaceWH; then scale and offset
        // are recomputed and the image is cover-fitted to the crop again.
        if (angle == 90 || angle == -90) {
            RectUtils.replaceWH(imageRect);
            updateScale();
            setTransLate();
            centerfitDrawImg();
        }
    }

    /**
     * Applies one incremental rotation or flip to the current workBitmap, keeping the effects
     * already on it, and resizes imageBounds to the new bitmap. It needs imageBounds and a source
     * bitmap, which reloadDataAndBitmap provides, and it marks dirty even when rotateFlip is null
     * and nothing turns.
     */
    public void rotate(int angle, boolean fliped) {

        Log.i("dev", "angle  " + angle + " /  flip : " + fliped);
        if (rotateFlip != null) {
            if (null == workBitmap) {
                workBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            }
            this.workBitmap = ImageUtils.imgRotate(this.workBitmap, angle, fliped);
            imageBounds.set(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
        }
        dirty = true;
    }


    private RotateUtil rotationHelper;

    /**
     * Applies the whole stored rotateAngle and flip to workBitmap at once. Both callers hand it a
     * fresh copy of originalBitmap; on an already rotated bitmap it would add the rotation again.
     * It returns early without a source bitmap, leaving imageBounds as it was.
     */
    public void rotate() {

        Log.i("dev", "roatate  " + rotateAngle + " /  flip : " + flipped);
        if (rotateFlip == null || originalBitmap == null)
            return;
        if (null == workBitmap)
            workBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        if (rotateAngle != 0 || flipped) {
            this.workBitmap = ImageUtils.imgRotate(this.workBitmap, rotateAngle, flipped);
        }
        imageBounds.set(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
    }


    public void setRotateFlip(String rotateFlip) {
        this.rotateFlip = rotateFlip;
    }


    /**
     * Mirrors the value into editPresets[1], so editPresets must already be loaded.
     */
    public void setPsFilter(int psFilter) {
        this.psFilter = psFilter;
        editPresets[1] = psFilter;
    }

    /**
     * Takes the preset array from the image element, overwrites slot 1 with its auto-retouch
     * value, and passes that same array to a new or existing EffectProcessor.
     */
    public void loadEffectFilterOption() {
        ImageElement2 ei = this.getEditInfo();
        if (ei != null) {
            editPresets = ei.getEditPresetsVariable();
            psFilter = ei.getEditAutoRetouch();
            editPresets[1] = psFilter;
            if (effectProcessor == null)
                effectProcessor = new EffectProcessor(editPresets);
            else
                effectProcessor.setFilterOption(editPresets);
        }


    }

    /**
     * These setters only store into editPresets and mark dirty; nothing is re-rendered until
     * reloadBitmap passes editPresets to the processor. Out-of-range values are ignored: effect
     * type 0 to 16, saturation 0 to 100, brightness -100 to 100, contrast -50 to 100.
     */
    public void setEffect(int effectType) {
        if (effectType <= -1 || effectType >= 17) return;
        editPresets[2] = effectType;
        dirty = true;
    }

    public void setSaturation(int level) {
        if (level < 0 || level > 100) return;
        editPresets[5] = level;
        dirty = true;
    }

    public void setBrightness(int level) {
        if (level < -100 || level > 100) return;
        editPresets[3] = level;
        dirty = true;
    }

    public void setContrast(int level) {
        if (level < -50 || level > 100) return;
        editPresets[4] = level;
        dirty = true;
    }

    /**
     * Accepts 0 to 2 and keeps psFilter and editPresets[1] equal.
     */
    public void setEditAutoRetouch(int type) {
        if (type < 0 || type > 2) return;
        psFilter = type;
        editPresets[1] = type;
        dirty = true;
    }

    /**
     * Writes the opacity to the image element at once and updates the paint alpha; it is ignored
     * when the element is gone.
     */
    public void setOpacity(float newOpacity) {

        ImageElement2 editInfo = this.getEditInfo();
        if (editInfo != null) {
            opacity = newOpacity;
            editInfo.setEditOpacity(newOpacity);
            Log.d("dev", "opacity : " + newOpacity);
            bitmapPaint.setAlpha(ImageElement2.opacityToAlpha(newOpacity));
            dirty = true;
        }
    }

    /**
     * Chooses offsets so the crop centre lands at the view centre: offsetX works out to
     * viewWidth/(2*scale) minus the crop centre x. Example: view width 1000, scale 2, crop left
     * 100 and width 500 give deltaX 500 and offsetX -100, and the crop centre at 350 maps to (350
     * - 100) * 2 = 500, half of 1000.
     */
    public void setTransLate() {
        float deltaX = viewWidth / scale;
        float deltaY = viewHeight / scale;
        offsetX = -cropRect.left + deltaX;
        offsetY = -cropRect.top + deltaY;
        //상쇄하는 위치 이동
        offsetX = offsetX - deltaX / 2 - (cropRect.width() / 2);
        offsetY = offsetY - deltaY / 2 - (cropRect.height() / 2);
    }

}
