/*
 * Lets the user move and resize one selected page frame on an overlay drawn above the page, where
 * the frame is the element held by BookEditor.currentSelectDrawTag at construction. Touch events
 * are converted from screen to document units and turned into a drag mode on ACTION_DOWN. Later
 * moves change cropRect, and applyCropRect copies it into the selected renderer. Frames with a
 * child image either move the child by the same edge deltas or, for custom image frames,
 * center-fit it again. A RotationDetector reports two-finger angle changes, and backup/restore
 * calls let an edit be undone.
 */
package app.element;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.book.BookEditor;
import app.config.BookDocument;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.SvgElement;
import app.config.TextFrameTag;
import app.editor.EditActions;
import app.config.Framed;
import app.layout.RectUtils;
import app.print.GeometryUtils;
import app.print.NumberUtils;
import app.print.RotationDetector;
import app.resources.ColorResources;
import bitmapcache.ItemBitmapCache;
import photo.effect.TouchRadiusArea;

public class CropView extends PageRenderer
		implements RotationDetector.RotationListener {



	public static final int CROP_RECT_COLOR = ColorResources.sbook2_object_tranceform_object_select_color;
	public static final int CROP_POINT_COLOR = Color.WHITE;

	private float lastTouchX;
	private float lastTouchY;

	/**
	 * In screen pixels; it is divided by scaleFactor before being compared with document-unit
	 * sizes.
	 */
	private float minCropSize = 50f;     // Crop 영역 최소크기
	private float maxCropSize = 300f;    // Crop 영역 최대

	/**
	 * Current frame bounds in document units; selectBoxRect and the handle positions are derived
	 * from it, and onTouchEvent locks on this object.
	 */
	private RectF cropRect = new RectF();  // Crop 영역 Rect
	private RectF originalCropRect = new RectF();

	public int cropPointBoarderColor = Color.GRAY;
	private RectF selectBoxRect = new RectF();

	public int cropRectStrokeWidth = 5;

	/**
	 * Corner anchors in the order left-top, right-top, right-bottom, left-bottom, as filled by
	 * updateHandlePoints; only index 2 is drawn or hit-tested.
	 */
	private TouchRadiusArea[] handlePoints = new TouchRadiusArea[4];

	private Paint cropPointPaint;

	private boolean drawCropPoint = true;

	boolean showDebugRect = false;



	public static enum CropHandle {
		NONE, LEFT_TOP, RIGHT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM;
	}


	private DragMode dragMode = DragMode.NONE;

	/**
	 * Finger spacings in raw screen pixels; ACTION_POINTER_DOWN sets both before ZOOM starts, and
	 * lastDistance only advances when a zoom step is accepted.
	 */
	float currentDistance = 1f;
	float lastDistance = 2f;

	private boolean hasZoomed = false;
	private boolean hasChildRect = false;
	private boolean isIconFrame = false;
	private boolean isCustomFrame = false;


	private RectF backupSelectRect = null;
	private RectF backupChildRect = null;
	private float backupAngle = 0f;

	private boolean showTargetObjectDrawUI = false;

	boolean isTextFrame = false;
	public SvgElement currentFrameElement;

	enum DragMode {
		NONE, OBJECT_MOVE, MOVE_LEFT_TOP_POINT, MOVE_RIGHT_TOP_POINT, MOVE_LEFT_BOTTOM_POINT, MOVE_RIGHT_BOTTOM_POINT, ZOOM
	}

	private RotationDetector rotationHandler;
	private Paint cropRectPaint;

	RectF tempRect;
	Paint debugPaint2;
	float currentAngle;

	/**
	 * Bounds of the frame's inner content in document units; originalChildCropRect keeps the
	 * loaded value as the source size for center fitting.
	 */
	private RectF childCropRect;
	private RectF originalChildCropRect;

	/**
	 * Width, height, x, y and angle are stored as strings on the tag and parsed here, so the
	 * editor's current tag must be set before this view is built. If it is null, the crop rects
	 * stay empty and childCropRect is never created.
	 */
	public CropView(Activity activity, BookDocument bookDocument, float ptWidth, float ptHeight, EditActions touchHelper, View touchActionView, PageDirection pageDirection, ItemBitmapCache opCache) {
		super(activity, bookDocument, ptWidth, ptHeight, touchHelper, touchActionView, pageDirection, opCache);

		this.cropPointPaint = new Paint();

		this.cropRectPaint = new Paint();
		cropRectPaint.setColor(activity.getResources().getColor(CROP_RECT_COLOR));
		// The stroke width is divided by scaleFactor because drawing happens on a canvas scaled by
		// scaleFactor, which keeps the line about 5 screen pixels wide.
		cropRectPaint.setStrokeWidth(cropRectStrokeWidth / scaleFactor);
		cropRectPaint.setStyle(Paint.Style.STROKE);

		this.cropPointPaint.setColor(CROP_POINT_COLOR);

		this.tempRect = new RectF();


		this.debugPaint2 = new Paint();
		this.debugPaint2.setColor(Color.RED);

		this.currentFrameElement = BookEditor.currentSelectDrawTag;
		if(currentFrameElement != null){
			float x = NumberUtils.stringToFloat(currentFrameElement.getX());
			float y = NumberUtils.stringToFloat(currentFrameElement.getY());
			float w = NumberUtils.stringToFloat(currentFrameElement.getWidth());
			float h = NumberUtils.stringToFloat(currentFrameElement.getHeight());

			currentAngle = NumberUtils.stringToFloat(currentFrameElement.getAngle());


			this.cropRect.set(x, y, x + w, y + h);
			this.originalCropRect.set(x, y, x + w, y + h);

			updateHandlePoints(this.cropRect);

			if(currentFrameElement instanceof ImageElement2) {
				ImageElement2 frameEl = (ImageElement2) currentFrameElement;
				isIconFrame = frameEl.isIcon();
			}else if(currentFrameElement instanceof TextFrameTag){
				isTextFrame = true;
			}
			
			Log.d("dev", "currentElement is TextFrame : " + isTextFrame);

			this.childCropRect = new RectF();
			this.originalChildCropRect = new RectF();
			loadChildRectCoord();

		}

		// create rotationHandler
		rotationHandler = new RotationDetector(this);

	}



	/**
	 * Draws the selection box and its bottom-right handle rotated by the element's angle about the
	 * box center, so they match a rotated frame. Radii and stroke are divided by scaleFactor for a
	 * constant size on screen.
	 */
	private void drawCropPoints(Canvas canvas) {
		if (drawCropPoint == false) {
			return;
		}
		if (selectedElement == null) {
			return;
		}
		float angle = selectedElement.getAngle();
		if (canvas != null && selectBoxRect != null) {
			float centerX = selectBoxRect.left + (selectBoxRect.width() / 2f);
			float centerY = selectBoxRect.top + (selectBoxRect.height() / 2f);

			if(showDebugRect)
				canvas.drawRect(tempRect, debugPaint2);


			canvas.save();
			canvas.rotate(angle, centerX, centerY);

			canvas.drawRect(selectBoxRect, cropRectPaint);
			// Only the right-bottom handle (index 2) is drawn; the other three corners are
			// skipped.
			for (int i = 0; i < handlePoints.length; i++) {
				if(i != 2)
					continue;

				if (handlePoints[i] != null) {
					cropPointPaint.setStrokeWidth(0f);
				}
				cropPointPaint.setColor(CROP_POINT_COLOR);
				cropPointPaint.setStyle(Paint.Style.FILL);
				// A white filled disc is drawn first and an outlined circle of the same radius on
				// top of it, which gives the handle a border.
				canvas.drawCircle(handlePoints[i].x, handlePoints[i].y, 15f / scaleFactor, cropPointPaint);
				cropPointPaint.setStrokeWidth(3f / scaleFactor);
				cropPointPaint.setColor(cropPointBoarderColor);
				cropPointPaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(handlePoints[i].x, handlePoints[i].y, 15f / scaleFactor, cropPointPaint);
			}
		}
		canvas.restore();
	}





	private boolean containsPoint(float x, float y) {
		return isPointInRect(x, y, cropRect);
	}

	/**
	 * Edges count as inside, so a touch exactly on cropRect's border starts a move.
	 */
	private boolean isPointInRect(float x, float y, RectF cropRect) {
		return ((cropRect.left <= x) && (cropRect.right >= x))
				&& ((cropRect.top <= y) && (cropRect.bottom >= y));
	}

	/**
	 * Moves baseRect's center by rotating it angle degrees around cropRect's center, then tests
	 * the point against an unrotated box of baseRect's size at that new center. The box is also
	 * written to the tempRect field so that the debug overlay can show it.
	 */
	private boolean isPointInRotatedRect(float x, float y, RectF baseRect, float angle) {


		float baseCenterX = baseRect.centerX();
		float baseCenterY = baseRect.centerY();
		float cropRectCenterX = cropRect.centerX();
		float cropRectCenterY = cropRect.centerY();
		float rotFromCenterX = GeometryUtils.rotateX(angle, cropRectCenterX, cropRectCenterY, baseCenterX, baseCenterY);
		float rotFromCenterY = GeometryUtils.rotateY(angle, cropRectCenterX, cropRectCenterY, baseCenterX, baseCenterY);

		float tempLeft = rotFromCenterX - (baseRect.width() / 2.f);
		float tempTop = rotFromCenterY - (baseRect.height() / 2.f);

		float tempRight = tempLeft + baseRect.width();
		float tempBottom = tempTop + baseRect.height();

		tempRect.left = tempLeft;
		tempRect.top = tempTop;
		tempRect.right = tempRight;
		tempRect.bottom = tempBottom;


		return ( (tempLeft <= x) && (tempRight >= x) ) && ( (tempTop <= y) && (tempBottom >= y) );

	}


	/**
	 * Scans the handles from index 3 down and tests only index 2, against a 40-pixel radius square
	 * rotated with the frame. By the time index 2 is reached, count is 1, so a hit always gives
	 * RIGHT_BOTTOM and a miss gives NONE.
	 */
	private CropHandle getTouchedHandle(float x, float y) {
		CropHandle mTouchedHandle = CropHandle.NONE;
		RectF tempRect = new RectF();

		if(handlePoints != null && handlePoints.length > 0){

			int length = handlePoints.length;

			int count =0;
			for(int i=length-1;i>=0;i--){
				// 오른쪽 아래 핸들만 터치 대상
				if(i != 2) {
					count++;
					continue;
				}
				// 40 screen pixels converted to document units; for example, at scaleFactor 2 the
				// hit square is 40 units on each side of the handle.
				float touchRadius = 40f / scaleFactor;


				tempRect.left = ( handlePoints[i].x - touchRadius );
				tempRect.top = ( handlePoints[i].y - touchRadius );
				tempRect.right = ( handlePoints[i].x + touchRadius );
				tempRect.bottom = ( handlePoints[i].y + touchRadius );

				if( isPointInRotatedRect(x, y, tempRect, currentAngle) ){
					switch(count){
						case 0:
							mTouchedHandle = CropHandle.LEFT_BOTTOM;
							break;

						case 1:
							mTouchedHandle = CropHandle.RIGHT_BOTTOM;
							break;
						case 2:
							mTouchedHandle = CropHandle.RIGHT_TOP;
							break;
						case 3:
							mTouchedHandle = CropHandle.LEFT_TOP;
							break;
					}
				}
				break;
			}
		}
		return mTouchedHandle;
	}




	/**
	 * Writes cropRect into the selected renderer as x, y, width, height and moves the handles to
	 * match. With applyChildRect, the child rect is either moved by the same offset as the frame's
	 * top-left or, for a scale other than 0 or 1, grown about its center by a factor of (1 +
	 * scale).
	 */
	private void applyCropRect(float scale, boolean applyChildRect) {
		if (cropRect == null)
			return;

		if (currentFrameElement == null)
			return;


		if(selectedElement == null)
			return;

		// The old coordinates are copied before setCoord so the frame's move offset can be
		// measured against them.
		RectF originalRect = new RectF(selectedElement.getCoord().left, selectedElement.getCoord().top, selectedElement.getCoord().right, selectedElement.getCoord().bottom);

		float zx = cropRect.left;
		float zy = cropRect.top;
		float zw = cropRect.width();
		float zh = cropRect.height();

		selectedElement.setCoord(zx, zy, zw, zh);


		updateHandlePoints(cropRect);

		if(applyChildRect && childCropRect != null){

			float touchPointsDiffX = cropRect.left - originalRect.left;
			float touchPointsDiffY = cropRect.top - originalRect.top;

			float cx = childCropRect.left;
			float cy = childCropRect.top;
			float cw = childCropRect.width();
			float ch = childCropRect.height();

			cx+=touchPointsDiffX;
			cy+=touchPointsDiffY;


			// Example: a child 100 wide at left 10 with scale 0.1 becomes 110 wide at left 5. This
			// branch starts again from the unshifted childCropRect, so the offset added above is
			// not kept.
			if(scale != 1f && scale != 0f ) {
				cx = childCropRect.left - ((scale * childCropRect.width()) / 2f);
				cw = childCropRect.width() * (1f + scale);
				cy = childCropRect.top - ((scale * childCropRect.height()) / 2f);
				ch = childCropRect.height() * (1f + scale);
			}

			childCropRect.set(cx, cy, cx + cw, cy + ch);

			if (selectedElement instanceof RenderElement) {
				((RenderElement) selectedElement).setChildCoord(childCropRect.left, childCropRect.top, childCropRect.width(), childCropRect.height());
			}
		}
	}

	private void updateHandlePoints(RectF rect) {
		// selectBoxRect keeps the same object as rect (usually cropRect), so later edits to
		// cropRect show in the drawn box without another call.
		selectBoxRect = rect;

		if(rect == null) {
			rect = new RectF();
		}
		for(int i=0;i<handlePoints.length;i++){

			if(handlePoints[i] == null){
				handlePoints[i] = new TouchRadiusArea();
			}
		}
		handlePoints[0].x = (rect.left);
		handlePoints[0].y = (rect.top);
		handlePoints[1].x = (rect.right);
		handlePoints[1].y = (rect.top);
		handlePoints[2].x = (rect.right);
		handlePoints[2].y = (rect.bottom);
		handlePoints[3].x = (rect.left);
		handlePoints[3].y = (rect.bottom);
	}

	private float distance(float x1, float y1, float x2, float y2) {
		float d1 = x1 - x2;
		float d2 = y1 - y2;
		return (float) Math.sqrt(d1 * d1 + d2 * d2);
	}




	/**
	 * Needs a second pointer; getX(1)/getY(1) throw IllegalArgumentException otherwise, which the
	 * callers catch.
	 */
	private float getPointerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Negative sizes are always too small; otherwise the screen-pixel minimum is turned into
	 * document units. For example, at scaleFactor 2, either side under 25 units is rejected.
	 */
	boolean isTooSmall(float w, float h) {
		if ((w < 0) || (h < 0)) {
			return true;
		}

		if ((w < (minCropSize / scaleFactor)) || (h < (minCropSize / scaleFactor))) {
			return true;
		}
		return false;
	}


	/**
	 * Records the renderer's coordinates, angle and, if present, the child renderer's coordinates
	 * so restoreSelectElementCoord can put them back.
	 */
	public void backupSelectElementCoord() {
		if(selectedElement != null){
			backupSelectRect = selectedElement.getCoord();
			backupAngle = selectedElement.getAngle();

			if(selectedElement instanceof RenderElement){
				ViewElement childElement = ((RenderElement)selectedElement).getChildRenderer();
				if(childElement != null){
					backupChildRect= childElement.getCoord();
				}
			}
		}
	}
	
	/**
	 * Replaces childCropRect with the original child size fitted and centered inside the current
	 * cropRect, using the editor's one-point pixel size. If the editor is missing or the fit
	 * returns null, the previous child rect is kept.
	 */
	public void centerFitFrame() {
		BookEditor control  = getBookControl();
		if(control == null)
			return;
		
		RectF fitFrame = RectUtils.centerFit(originalChildCropRect, cropRect, control.getmOnePtPx(), true);
		if(fitFrame != null) {
			childCropRect = fitFrame;
		}
	}

	@Override
	public void drawSelectBox(Canvas canvas) {
		drawSelectBox(canvas, selectedElement);
	}

	@Override
	public void init() {
		super.init();

		rerloadCurrentElementRenderer();
	}



	public boolean isDrawCropPoint() {
		return drawCropPoint;
	}


	/**
	 * Only frame renderers whose tag is an ImageFrame marked as user-custom can be selected; every
	 * other element, and null, gives false.
	 */
	public boolean isSelectPassibleObject(ViewElement vElement) {
		boolean passible = false;
		if(vElement == null)
			return false;


		if(vElement instanceof ElementFrame){
			SvgElement spObj = ((ElementFrame)vElement).getTagObj();
			if(spObj != null && spObj instanceof ImageFrame){
				ImageFrame frameObj = (ImageFrame) spObj;
				passible = frameObj.isUserCustom();

			}
		}
		return passible;
	}



	/**
	 * A Framed tag takes the child tag's stored bounds and sets hasChildRect. A Framed tag without
	 * a child leaves an all-zero rect with hasChildRect false. Any other tag copies cropRect. Both
	 * child rects must already exist, which the constructor ensures.
	 */
	public void loadChildRectCoord() {

		float x = 0f;
		float y = 0f;
		float w = 0f;
		float h = 0f;

		if(currentFrameElement instanceof Framed){
			Framed frameTag = (Framed) currentFrameElement;

			SvgElement childTagObj = frameTag.getChildDrawTagObj();
			if(childTagObj != null){

				x = NumberUtils.stringToFloat(childTagObj.getX());
				y = NumberUtils.stringToFloat(childTagObj.getY());
				w = NumberUtils.stringToFloat(childTagObj.getWidth());
				h = NumberUtils.stringToFloat(childTagObj.getHeight());
				hasChildRect = true;
			}

		}else{
			x = cropRect.left;
			y = cropRect.top;
			w = cropRect.width();
			h = cropRect.height();
		}

		if(currentFrameElement instanceof ImageFrame){
			isCustomFrame= true;
		}

		this.childCropRect.set(x, y, x+w, y+h);
		this.originalChildCropRect.set(x, y, x+w, y+h);

	}

	/**
	 * 회전 시작 시 선택 객체의 현재 각도를 초기 각도로 설정
	 */
	@Override
	public void onRotateInit(RotationDetector handler) {
		if (selectedElement != null) {
			float currentAngle = selectedElement.getAngle();
			handler.setmInitAngle(currentAngle);
		}
	}

	/**
	 * 손가락의 회전각에 따른 선택 객체의 회전
	 */
	@Override
	public void onRotation(RotationDetector handler) {
		// The detector's angle is truncated to whole degrees; for example, 45.7 becomes 45.
		// currentAngle follows it so that handle hit-testing rotates with the frame.
		int newAngle = (int) handler.getAngle();
		if (selectedElement != null) {
			selectedElement.setAngle(newAngle);
			currentAngle = newAngle;
		}
	}


	public boolean onTouchEvent(MotionEvent event) {

		if(cropRect == null){
			return true;
		}

		// multisafe - can't change cropRect while were changing it in other thread
		synchronized (cropRect) {
			int action = event.getAction();

			// Text frames are confined to textEditAreaRect and all other frames to editAreaRect;
			// every drag and zoom below is checked against this area.
			RectF effectiveScreen = (isTextFrame)? textEditAreaRect : editAreaRect;

			// The rotation detector gets every event before the drag handling, including events
			// that later return early.
			rotationHandler.onTouchEvent(event);

			// This undoes runDraw's scale-then-translate, so touches line up with cropRect in
			// document units.
			float x = (event.getX() / scaleFactor) - translateX;
			float y = (event.getY() / scaleFactor) - translateY;

			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					CropHandle cropHandle = getTouchedHandle(x, y);
					Log.d("dev", "TouchPoint : " + cropHandle );
					if (cropHandle != CropHandle.NONE) {
						switch (cropHandle) {
							case LEFT_TOP:
								dragMode = DragMode.MOVE_LEFT_TOP_POINT;
								break;

							case RIGHT_TOP:
								dragMode = DragMode.MOVE_RIGHT_TOP_POINT;
								break;

							case RIGHT_BOTTOM:
								dragMode = DragMode.MOVE_RIGHT_BOTTOM_POINT;
								break;

							case LEFT_BOTTOM:
								dragMode = DragMode.MOVE_LEFT_BOTTOM_POINT;
								break;
						}

					} else {
						if (containsPoint(x, y)) {
							dragMode = DragMode.OBJECT_MOVE;
						} else {
							// A touch outside both the handle and the frame keeps dragMode at
							// NONE, so the moves that follow change nothing.
							return true;
						}
					}
					lastTouchX = x;
					lastTouchY = y;
					break;

				case MotionEvent.ACTION_UP:
					dragMode = DragMode.NONE;
					// A release inside the frame passes the current frame tag to touchAction for
					// tap handling.
					if (containsPoint(x, y)) {
						touchAction(currentFrameElement);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					float tempTouchX = x;
					float tempTouchY = y;
					float tempTouchDx = tempTouchX - lastTouchX;
					float tempTouchDy = tempTouchY - lastTouchY;


					// Corner drags move only that corner's two edges. When a move is rejected,
					// lastTouchX/Y are left unchanged, so the next move is measured from the last
					// accepted point.
					if ((dragMode == DragMode.MOVE_LEFT_TOP_POINT) || (dragMode == DragMode.MOVE_RIGHT_TOP_POINT) || (dragMode == DragMode.MOVE_RIGHT_BOTTOM_POINT)
							|| dragMode == DragMode.MOVE_LEFT_BOTTOM_POINT) {
						float left = cropRect.left;
						float right = cropRect.right;
						float top = cropRect.top;
						float bottom = cropRect.bottom;

						float childCropRectLeft = 0f;
						float childCropRectRight = 0f;
						float childCropRectTop = 0f;
						float childCropRectBottom = 0f;

						// Frames with a child that are not custom image frames move the child's
						// matching edges by the same amounts, so the inner content keeps its
						// distance to each moved edge.
						if(hasChildRect && isCustomFrame == false){
							// Render를 가진 객체에 한정
							childCropRectLeft = childCropRect.left;
							childCropRectRight = childCropRect.right;
							childCropRectTop = childCropRect.top;
							childCropRectBottom = childCropRect.bottom;
						}

						if (dragMode == DragMode.MOVE_LEFT_TOP_POINT) {

							left += tempTouchDx;
							top += tempTouchDy;
							if(hasChildRect && isCustomFrame == false){
								childCropRectLeft+= tempTouchDx;
								childCropRectTop+=tempTouchDy;
							}
						} else if (dragMode == DragMode.MOVE_RIGHT_TOP_POINT) {

							right += tempTouchDx;
							top += tempTouchDy;
							if(hasChildRect && isCustomFrame == false) {
								childCropRectRight+=tempTouchDx;
								childCropRectTop+=tempTouchDy;
							}

						} else if (dragMode == DragMode.MOVE_RIGHT_BOTTOM_POINT) {

							// icon은 등비로 크기를 조절
							if(isIconFrame){
								// Icons scale in proportion using the larger of the two finger
								// deltas. For example, 200x100 with dx 20 and dy 5 gives a ratio
								// of 1.1 and a new size of 220x110, anchored at the top-left.
								float scaleTarget = (Math.abs(tempTouchDx) >= Math.abs(tempTouchDy) ? tempTouchDx : tempTouchDy);
								float scalingRatio = (cropRect.width() + scaleTarget)/ cropRect.width();
								right = (cropRect.left) + ( cropRect.width()  * scalingRatio );
								bottom = cropRect.top + ( cropRect.height()  * scalingRatio );
							}else{
								right += tempTouchDx;
								bottom += tempTouchDy;
							}
							if(hasChildRect && isCustomFrame == false){
								childCropRectRight+=tempTouchDx;
								childCropRectBottom+=tempTouchDy;
							}


						} else if (dragMode == DragMode.MOVE_LEFT_BOTTOM_POINT) {
							left += tempTouchDx;
							bottom += tempTouchDy;
							if(hasChildRect && isCustomFrame == false){
								childCropRectLeft+=tempTouchDx;
								childCropRectBottom+=tempTouchDy;
							}
						}

						// The new rect must lie entirely within the editing area, have positive
						// width and height, and pass the minimum-size check; otherwise cropRect is
						// left unchanged.
						if ((left >= effectiveScreen.left) && (right <= effectiveScreen.right) && (top >= effectiveScreen.top)
								&& (bottom <= effectiveScreen.bottom)) {
							if(left >= right || top >= bottom) {
								// 변경시 크기가 맞지 않는 경우
								// 실행하지 않음
								return true;
							}


							if ((isTooSmall((right - left), (bottom - top)) == false)) {
								cropRect.left = left;
								cropRect.right = right;
								cropRect.bottom = bottom;
								cropRect.top = top;
								// Passing false moves only the frame here, because the child edges
								// are set just below from the values computed above.
								applyCropRect(1.0f, false);


								if(hasChildRect && isCustomFrame == false) {
									childCropRect.left = childCropRectLeft;
									childCropRect.top = childCropRectTop;
									childCropRect.right = childCropRectRight;
									childCropRect.bottom = childCropRectBottom;
									saveCoordinateChild();
								}else if(hasChildRect && isCustomFrame){
									// Custom image frames refit their child to the resized frame
									// instead of moving its edges.
									centerFitFrame();
									saveCoordinateChild();
								}
								lastTouchX = tempTouchX;
								lastTouchY = tempTouchY;

							}
						}
					} else if (dragMode == DragMode.OBJECT_MOVE) {

						float x1 = cropRect.left;
						float x2 = cropRect.right;
						float y1 = cropRect.top;
						float y2 = cropRect.bottom;

						float newX1 = x1 + tempTouchDx;
						float newX2 = x2 + tempTouchDx;
						float newY1 = y1 + tempTouchDy;
						float newY2 = y2 + tempTouchDy;

						// Each axis is clamped on its own. For example, pushing past the right
						// edge while moving down still applies the vertical move.
						if (!(newX1 < effectiveScreen.left || newX2 > effectiveScreen.right)) {
							x1 = newX1;
							x2 = newX2;
						}

						if (!(newY1 < effectiveScreen.top || newY2 > effectiveScreen.bottom)) {
							y1 = newY1;
							y2 = newY2;
						}

						cropRect.left = x1;
						cropRect.right = x2;
						cropRect.top = y1;
						cropRect.bottom = y2;

						lastTouchX = tempTouchX;
						lastTouchY = tempTouchY;

						// Passing true moves the child by the same offset as the frame.
						applyCropRect(1f, true);



					} else if (dragMode == DragMode.ZOOM) {
						try {
							currentDistance = getPointerDistance(event);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							dragMode = DragMode.NONE;
							return true;
						}
						hasZoomed = true;
						// The spacing change is doubled and divided by the frame's diagonal. For
						// example, for a 300x400 frame (diagonal 500) with fingers 25 pixels
						// further apart, delta is 50/500 = 0.1, so the frame grows to 330x440
						// about its center.
						float tempDistance = ( ( 2f * currentDistance) - ( 2f * lastDistance)  );
						float delta = (float) Math.sqrt((tempDistance * tempDistance)/ ((cropRect.height() * cropRect.height()) + (cropRect.width() * cropRect.width())));

						// Changes of 20 screen pixels or less are ignored, and lastDistance is
						// left alone, so small motions build up until they cross the threshold.
						if ((currentDistance - lastDistance > 20)) {
							// enlarge
						} else if ((lastDistance - currentDistance > 20)) {
							// shrink
							delta = 0 - delta;
						} else {
							return true;
						}

						float newX1 = cropRect.left - ((cropRect.width() * delta) / 2f);
						float newY1 = cropRect.top - ((cropRect.height() * delta) / 2f);
						float newWidth_ = cropRect.width() * (1 + delta);
						float newHeight_ = cropRect.height() * (1 + delta);

						float newX2 = newX1 + newWidth_;
						float newY2 = newY1 + newHeight_;

						// The new diagonal is converted back to screen pixels and compared with
						// minCropSize.
						float mCropRectWidth = distance(newX1, newY1, newX2, newY2) * scaleFactor;

						if (minCropSize > mCropRectWidth)
							return true;

						if ((newX1 < effectiveScreen.left) || (newX2 > effectiveScreen.right)) {
							return true;
						}

						if ((newY1 < effectiveScreen.top) || (newY2 > effectiveScreen.bottom)) {
							return true;
						}


						cropRect.left = newX1;
						cropRect.top = newY1;
						cropRect.right = newX2;
						cropRect.bottom = newY2;

						lastTouchX = tempTouchX;
						lastTouchY = tempTouchY;
						lastDistance = currentDistance;

						// The same delta scales the child about its center.
						applyCropRect(delta, true);
					}

					break;

				case MotionEvent.ACTION_POINTER_UP:
					dragMode = DragMode.NONE;
					break;

				// A second finger switches to ZOOM, with both distances equal so the first zoom
				// step measures from this spacing.
				case MotionEvent.ACTION_POINTER_DOWN:
					try {
						currentDistance = getPointerDistance(event);
						lastDistance = getPointerDistance(event);
						dragMode = DragMode.ZOOM;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						dragMode = DragMode.NONE;
						return true;
					}
					break;
			}
			return true;
		}
	}

	/**
	 * Puts back the coordinates and angle saved by backupSelectElementCoord. With no saved child
	 * rect, childCropRect is reread from the frame tag instead.
	 */
	public void restoreSelectElementCoord() {

		// 크롭을 이용한 좌표변경 내역을 취소할 경우
		// 백업 데이터를 이용해 좌표를 복원해준다
		if(selectedElement != null && backupSelectRect != null){
			selectedElement.setCoord(backupSelectRect.left, backupSelectRect.top, backupSelectRect.width(), backupSelectRect.height());

			selectedElement.setAngle(backupAngle);
			currentAngle = backupAngle;

			if(selectedElement instanceof RenderElement){
				ViewElement childElement = ((RenderElement)selectedElement).getChildRenderer();
				if(childElement != null){
					if(backupChildRect != null){
						childElement.setCoord(backupChildRect.left, backupChildRect.top, backupChildRect.width(), backupChildRect.height());
					}else {
						loadChildRectCoord();
					}
				}
			}

		}
	}

	public void rerloadCurrentElementRenderer() {
		// Looks up the renderer for the current frame tag; the cast yields null if no renderer is
		// registered for it.
		selectedElement = (ViewElement) elementRenderers.get(currentFrameElement);
	}



	@Override
	public void runDraw(Canvas canvas, boolean bgColor) {
		// The overlay is cleared to transparent on every draw, so only this frame's content is
		// drawn over the page beneath.
		canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );


		super.runDraw(canvas, bgColor);

		// Two saves, one for the scale and one for the translate, matched by the two restores
		// below, so document-unit drawing lines up with the touch conversion in onTouchEvent.
		canvas.save();
		canvas.scale(scaleFactor, scaleFactor);

		canvas.save();
		canvas.translate(translateX, translateY);

		if(drawCropPoint){
			drawCropPoints(canvas);
		}


		if(showTargetObjectDrawUI) {
			if(BookEditor.EditorConfig.combineEditMode) {
				drawUI(canvas, currentFrameElement);
			}
		}

		canvas.restore();
		canvas.restore();

	}

	public void saveCoord() {
		if(selectedElement != null){
			selectedElement.saveCoord();
		}
	}

	/**
	 * Pushes childCropRect into the selected renderer's child coordinates; nothing happens unless
	 * the selection is a RenderElement.
	 */
	public void saveCoordinateChild() {
		if(childCropRect != null){
			if(selectedElement instanceof RenderElement){
				((RenderElement)selectedElement).setChildCoord(childCropRect.left, childCropRect.top, childCropRect.width(), childCropRect.height());

			}
		}
	}



	@Override
	public void selectElement(float tx, float ty) {
		ViewElement v = getElement(tx, ty);
		selectedElement = null;
		if( (v != null) && isSelectPassibleObject(v)){
			RectF rectF = v.getCoord();
			if(rectF != null){
				setSelectBoxCoords(rectF.left, rectF.top, rectF.width(), rectF.height());
				selectedElement = v;

				if(childSelectBoxShown){
					ViewElement childElement = PageRenderer.getChildElement(selectedElement);
					selectedChildElement = childElement;
					if(childElement != null)	{
						RectF rect  = childElement.getCoord();
						if(rect != null){
							setChildSelectBoxCoords(rect.left, rect.top, rect.width(), rect.height());
						}
					}

				}
			}
		}
		selectElement(selectedElement);
	}

	@Override
	public void selectElement(ViewElement e) {

		if(e == null){
			selectBox = null;
		}

		selectedElement = e;
		touchAction(e);

	}

	@Override
	public void touchAction(ViewElement e) {

	}

	/**
	 * Places the child selection box from the selected element's child renderer; with no child,
	 * selectedChildElement becomes null and the box is left unchanged.
	 */
	public void setChildRectCoord() {
		ViewElement childElement = PageRenderer.getChildElement(selectedElement);
		selectedChildElement = childElement;
		if(childElement != null)	{
			RectF rect  = childElement.getCoord();
			if(rect != null){
				setChildSelectBoxCoords(rect.left, rect.top, rect.width(), rect.height());
			}
		}
	}



	public void setCropPointBoarderColor(int cropPointBoarderColor) {
		this.cropPointBoarderColor = cropPointBoarderColor;
	}

	public void setDrawCropPoint(boolean b) {
		this.drawCropPoint = b;
	}



	public void setShowTargetObjectDrawUI(boolean showTargetObjectDrawUI) {
		this.showTargetObjectDrawUI = showTargetObjectDrawUI;
	}



	/**
	 * Registers the object with the touch helper, which decides whether this tap completes a
	 * double tap. A double tap on a text frame tag opens text input.
	 */
	public void touchAction(Object element) {

		touchHelper.addTouchObject(element);

		boolean doubleTab = touchHelper.isDoubleTab();


			Log.d("dev", " DoubleTab : " + doubleTab);


		if (doubleTab) {
			if (element instanceof TextFrameTag) {
				goInputTextActivity();
			}
		}



	}



	@Override
	public boolean touchEventListener(MotionEvent event) {
		if(touchDisabled)
			return true;

		this.onTouchEvent(event);

		return true;
	}

}
