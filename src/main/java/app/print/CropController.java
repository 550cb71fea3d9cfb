/*
 * Turns touch gestures into rotating or resizing a target rectangle, and keeps a rotate handle and
 * an optional zoom handle centred on the target's rotated bottom corners. onTouch records the
 * start state on ACTION_DOWN: touch point, size, top-left pivot, angle and a cached center. On
 * each ACTION_MOVE past the threshold it either adds a rotation to the start angle (ROTATE) or
 * resizes the target (ZOOM), and it can also resize a companion frame rectangle. On ACTION_UP in
 * ZOOM mode, retouchCoord pulls the target back inside the edit area. The target, frame and handle
 * rectangles are changed in place, and btnRotate must be non-null because every ACTION_DOWN reads
 * it.
 */
package app.print;

import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import app.element.PageRenderer;

public class CropController {

    public enum Mode{ROTATE, ZOOM}

    /**
     * Touch position in page coordinates at ACTION_DOWN; its distance to the cached center is the
     * denominator of the proportional zoom ratio.
     */
    PointData startPoint;
    /**
     * Target size at ACTION_DOWN, the base that proportional zoom multiplies by the distance
     * ratio.
     */
    float startObjWidth;
    float startObjHeight;
    float lastAngle;
    float startLeft;
    float startTop;
    float startBtnLeft;
    float startBtnTop;
    /**
     * Rotate-handle size captured at ACTION_DOWN, used to centre both handles on their corners.
     */
    float btnWidth;
    float btnHeight;
    /**
     * In ROTATE mode, the vector from the center to the down point with y flipped so that up is
     * positive; in ZOOM mode, the raw down point used as the origin of a free stretch.
     */
    float startVecX;
    float startVecY;
    /**
     * -1 means no earlier point yet, so the first move is processed whatever its size.
     */
    float lastX = -1;
    float lastY = -1;
    /**
     * Target size at ACTION_DOWN, the base for the free (non-ratio) stretch.
     */
    float startWidth;
    float startHeight;
    /**
     * Target top-left at ACTION_DOWN; the free stretch moves left and top away from it.
     */
    float pivotX, pivotY;
    /**
     * Angle at ACTION_DOWN; each rotate move adds its delta to this value rather than to the
     * current angle, so deltas do not pile up.
     */
    float startAngle;

    /**
     * Bounds that retouchCoord clamps the target into; while null, retouchCoord does nothing.
     */
    RectF editArea;

    private float angle;
    private RectF target;
    private RectF btnRotate;
    private RectF btnZoom;
    private PointData center;

    /**
     * Last view transform passed to onTouch, kept so that a rejected move can restore it.
     */
    private float scaleX = 1;
    private float offsetX = 0;
    private float offsetY = 0;

    /**
     * True scales the target about its center and keeps its aspect ratio; false stretches width
     * and height independently.
     */
    private boolean ratioZoom = true;

    /**
     * When true, the frame is set to exactly the target bounds after each zoom move.
     */
    private boolean matchParent = false;

    Mode mode = Mode.ZOOM;

    public CropController(RectF btnRotate, RectF btnZoom, float angle){
        this.angle = angle;
        this.btnRotate = btnRotate;
        this.btnZoom = btnZoom;

    }

    /**
     * 각도 리턴
     */
    public float getAngle() {
        return angle;
    }



    /**
     * Touch에 따른 정보 세팅
     */
    public boolean onTouch(MotionEvent event, RectF rect, RectF frame, float scaleX, float offsetX, float offsetY){
        // With no rectangle nothing happens; every path of this method returns false.
        if(rect == null){
            return false;
        }
        // Previous transform and target are saved so that a move that would make the target too
        // small can be rolled back.
        float oldScale = this.scaleX;
        RectF oldRect = this.target;
        float oldOffsetY = this.offsetY;
        float oldOffsetX = this.offsetX;
        this.scaleX = scaleX;
        this.offsetY = offsetY;
        this.offsetX = offsetX;

        // The same scale converts both axes, paired with the per-axis offset.
        float x = PageRenderer.getScaleCoord(event.getX(), this.scaleX, this.offsetX);
        float y = PageRenderer.getScaleCoord(event.getY(), this.scaleX, this.offsetY);
        this.target = rect;
        // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match no
        // case and are ignored.
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.startPoint = newPoint(x,y);
                this.startObjWidth = target.width();
                this.startObjHeight = target.height();
                this.startLeft = target.left;
                this.startTop = target.top;
                this.lastAngle = angle;

                this.startBtnLeft = btnRotate.left;
                this.startBtnTop = btnRotate.top;
                this.btnWidth = btnRotate.width();
                this.btnHeight = btnRotate.height();
                this.lastX = x;
                this.lastY = y;
                Log.d("dev", "lastAngle : " + lastAngle);

                this.startVecX = x;
                this.startVecY = y;
                this.startWidth = target.width();
                this.startHeight = target.height();
                this.pivotX = target.left;
                this.pivotY = target.top;
                this.startAngle = angle;
                if(this.mode == Mode.ROTATE) {
                    // For example, center (100,100) and touch (150,100) give the vector (50,0),
                    // which is 0 degrees.
                    this.startVecX = x - target.centerX();
                    this.startVecY = target.centerY() - y;
                }
                // The center is cached once per gesture, so zoom distance and rotation are both
                // measured about where the target's center was at ACTION_DOWN.
                updateCenter();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves under 10 units on both axes are skipped without updating lastX/lastY, so
                // small steps add up: from lastX 100, x=105 is skipped and x=110 is processed.
                if(this.lastX == -1 || Math.abs(x - this.lastX) >= threshold || Math.abs(y - this.lastY) >= threshold) {
                    float prevX = this.lastX;
                    float prevY = this.lastY;
                    float gapX = x - prevX;
                    float gapY = y - prevY;
                    this.lastX = x;
                    this.lastY = y;

                    PointData center = this.center;
                    PointData first = this.startPoint;
                    PointData second = newPoint(x,y);
                    PointData third = center;
                    PointData fourth = center;

                    // Both reference points are the cached center, so the ratio is current
                    // distance over start distance; a start 50 away and a current 75 away give
                    // 1.5, turning 200x100 into 300x150.
                    float firstDistance = this.distance(third, first);
                    float secondDistance = this.distance(fourth, second);

                    float ratio = secondDistance / firstDistance;

                    int newWidth;
                    int newHeight;

                    if(ratioZoom) {
                        newWidth = (int) (this.startObjWidth * ratio);
                        newHeight = (int) (this.startObjHeight * ratio);

                    }else{
                        // Dragging right widens and dragging up heightens, measured from the last
                        // processed point; a result under 10 leaves everything untouched.
                        newWidth = (int) (target.width() + gapX);
                        newHeight = (int) (target.height() + (gapY * -1));
                        if(newWidth < 10 || newHeight < 10){
                            return false;
                        }
                    }

                    Log.d("dev", "");

                    if(this.mode ==  Mode.ROTATE){
                        PointData centerPos = this.center;
                        float angle;
                        float centerX = centerPos.x;
                        float centerY = centerPos.y;

                        // Start vector angle minus current vector angle, both with y flipped,
                        // truncated to whole degrees and wrapped into 0..360; dragging from (50,0)
                        // to straight below the center on screen gives 0 - (-90) = 90 degrees
                        // added to startAngle.
                        angle = (int) (Math.toDegrees(Math.atan2(this.startVecY, this.startVecX)) - Math.toDegrees(Math.atan2(centerY - y, x - centerX)));
                        if (angle < 0.0) {
                            angle += 360.0;
                        }
                        this.angle = (this.startAngle + angle) % 360;
                    }else{

                        // Ratio of the new size to the target's size before this move; the
                        // proportional frame update below uses it.
                        float xRatio = newWidth / target.width();
                        float yRatio = newHeight / target.height();

                        // Corners before this move, restored if the result is too small.
                        float left = target.left;
                        float top = target.top;
                        float right = target.right;
                        float bottom = target.bottom;
                        if(ratioZoom) {
                            // Growth is split evenly on both sides so the center stays put:
                            // startLeft 100, width 200 and newWidth 300 give left 50 and right
                            // 350, still centred at 200.
                            this.target.left = this.startLeft - (newWidth - this.startObjWidth) / 2;
                            this.target.top = this.startTop - (newHeight - this.startObjHeight) / 2;
                            this.target.right = this.target.left + newWidth;
                            this.target.bottom = this.target.top + newHeight;

                            // Under 20 on either side, all state is restored, including
                            // lastX/lastY so the next move is measured from the last accepted
                            // point, and the method returns before the frame and handles are
                            // touched.
                            if(this.target.width() < 20 || this.target.height() < 20){
                                target.left = left;
                                target.top = top;
                                target.right = right;
                                target.bottom = bottom;
                                this.lastX = prevX;
                                this.lastY = prevY;
                                this.target = oldRect;
                                this.offsetX = oldOffsetX;
                                this.offsetY = oldOffsetY;
                                this.scaleX = oldScale;
                                Log.d("dev", "limit minimum size!!");
                                return false;
                            }
                            Log.d("dev", "ratioZoom");
                        }else{
                            // Direction of the drag from the down point in screen coordinates,
                            // wrapped into 0..360.
                            float tmpAngle = (float) Math.toDegrees(Math.atan2(y - this.startVecY, x - this.startVecX));
                            if (tmpAngle < 0.0) {
                                tmpAngle += 360.0;
                            }
                            float startX = this.startVecX;
                            float startY = this.startVecY;
                            float angle = this.angle;
                            Log.d("aaa", "rotation : " + angle);
                            // The drag length is projected onto the target's rotated axes by
                            // subtracting the current angle; at angle 0, a drag of (+20,+10) gives
                            // x2=20 and y2=10.
                            double nowRadius = Math.sqrt((x - startX)*(x - startX) + (y - startY) *(y - startY));
                            float x2 = (int) (nowRadius * Math.cos(Math.toRadians(tmpAngle - angle)));
                            float y2 = (int) (nowRadius * Math.sin(Math.toRadians(tmpAngle - angle)));

                            // Each side grows by x2 (or y2), keeping the start center: startWidth
                            // 200 and x2 20 give left pivotX-20 and width 240; a dimension is
                            // changed only if it stays above 10.
                            float newW = x2 * 2 + startWidth;
                            float newH = y2 * 2 + startHeight;
                            if(newW > 10) {
                                target.left = pivotX - x2;
                                target.right = target.left + newW;
                            }
                            if(newH > 10) {
                                target.top = pivotY - y2;
                                target.bottom = target.top + newH;
                            }
                        }
                        // This check follows both zoom styles and restores state, but does not
                        // return, so the frame and handles are still recomputed from the restored
                        // rectangle.
                        if(this.target.width() < 5 || this.target.height() < 5){
                            target.left = left;
                            target.top = top;
                            target.right = right;
                            target.bottom = bottom;

                            this.lastX = prevX;
                            this.lastY = prevY;
                            this.target = oldRect;
                            this.offsetX = oldOffsetX;
                            this.offsetY = oldOffsetY;
                            this.scaleX = oldScale;

                            Log.d("dev", "limit minimum size!!");
                        }

                        if(frame != null){
                            float l, t, width, height;
                            if(matchParent){
                                l = this.target.left;
                                t = this.target.top;
                                width = this.target.width();
                                height = this.target.height();
                            }else {
                                // Scales the frame by the same ratio the target just changed by,
                                // about the target's center.
                                if (ratioZoom) {
                                    width = frame.width() * xRatio;
                                    height = frame.height() * yRatio;
                                    l = this.target.centerX() - width / 2;
                                    t = this.target.centerY() - height / 2;
                                } else {
                                    // The frame keeps its own aspect ratio and scales uniformly
                                    // until it covers the target: a 300x100 target and a 100x100
                                    // frame give ratios 3 and 1, so the frame becomes 300x300
                                    // centred on the target.
                                    xRatio = this.target.width() / frame.width();
                                    yRatio = this.target.height() / frame.height();
                                    float fillRatio = xRatio > yRatio ? xRatio : yRatio;
                                    width = frame.width() * fillRatio;
                                    height = frame.height() * fillRatio;
                                    l = this.target.centerX() - width / 2;
                                    t = this.target.centerY() - height / 2;
                                }
                            }

                            frame.set(l, t, l + width, t + height);
                        }
                    }

                    // The corner used is left/bottom; angle here is the field, already updated
                    // above in ROTATE mode.
                    float leftTopX = this.target.left;
                    float leftTopY = this.target.bottom;

                    PointData leftTop = new PointData();
                    leftTop.x = Math.round(leftTopX);
                    leftTop.y = Math.round(leftTopY);

                    float bw = btnRotate.width();
                    float bh = btnRotate.height();
                    Point2D pointLB2D = new Point2D(leftTopX, leftTopY);

                    //좌하단 꼭지점 좌표를 중심 기준으로 회전
                    pointLB2D.degreeRotateAt(this.target.centerX(), this.target.centerY(), angle);
                    // Handles are centred with the size captured at ACTION_DOWN but keep their own
                    // current width and height.
                    btnRotate.left = pointLB2D.x - btnWidth / 2;
                    btnRotate.top = pointLB2D.y - btnHeight / 2;
                    btnRotate.right = btnRotate.left + bw;
                    btnRotate.bottom = btnRotate.top + bh;

                    if(btnZoom != null) {
                        float rightBottomX = this.target.right;
                        float rightBottomY = this.target.bottom;

                        PointData rightBottom = new PointData();
                        rightBottom.x = Math.round(rightBottomX);
                        rightBottom.y = Math.round(rightBottomY);

                        bw = btnZoom.width();
                        bh = btnZoom.height();
                        Point2D pointRB2D = new Point2D(rightBottomX, rightBottomY);

                        //우하단 꼭지점 좌표를 중심 기준으로 회전
                        pointRB2D.degreeRotateAt(this.target.centerX(), this.target.centerY(), angle);
                        btnZoom.left = pointRB2D.x - btnWidth / 2;
                        btnZoom.top = pointRB2D.y - btnHeight / 2;
                        btnZoom.right = btnZoom.left + bw;
                        btnZoom.bottom = btnZoom.top + bh;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only zoom gestures are clamped to the edit area; a rotation ends where it was
                // released.
                if (mode == Mode.ZOOM) {
                    retouchCoord(this.target, frame);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return false;
    }


    /**
     * Minimum movement, in page units, before a move is processed.
     */
    final float threshold = 10;


    private PointData newPoint(float x, float y){
        PointData point = new PointData();
        point.x = x;
        point.y = y;
        return point;
    }

    private float distance(PointData a, PointData b){
        // Result is truncated to two decimals, for example 3.14159 becomes 3.14.
        return (int)(Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y))*100)/100f;
    }

    private void updateCenter(){
        float centerX = this.target.centerX();
        float centerY = this.target.centerY();

        // The center point is created once and then updated in place.
        if(this.center == null){
            this.center = new PointData();
        }
        this.center.x = centerX;
        this.center.y = centerY;
    }

    /**
     * 객체 변경시 호출
     * @param target 대상 객체
     */
    public void setObject(RectF target) {
        // onTouch replaces the target with its own rect argument on every event.
        this.target = target;
    }

    /**
     * 대상 객체 반환
     * @return RectF
     */
    public RectF getObject() {
        return this.target;
    }

    /**
     * 모드 정보 세팅
     * @param mode Mode
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * 각도 세팅
     * @param angle 각도
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setStartAngle(float startAngle) {
        // Overwritten on the next ACTION_DOWN, so it only affects moves before the next gesture
        // starts.
        this.startAngle = startAngle;
    }

    public void setmBtnRotate(RectF btnRotate) {
        // The handle rectangle is moved in place by onTouch and retouchCoord.
        this.btnRotate = btnRotate;
    }

    public void setmBtnZoom(RectF btnZoom) {
        this.btnZoom = btnZoom;
    }

    public boolean isRatioZoom() {
        return ratioZoom;
    }

    public void setRatioZoom(boolean ratioZoom) {
        this.ratioZoom = ratioZoom;
    }

    public void setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
    }

    /**
     * 작업 영역
     * */
    public void setEditArea(RectF editArea) {
        this.editArea = editArea;
    }

    /**
     * Does nothing when rectF or editArea is null; addImage, if given, is moved or scaled along
     * with the rectangle.
     */
    public void retouchCoord(RectF rectF, RectF addImage){
        if(rectF != null && editArea != null){

            float oldLeft = rectF.left;
            float oldTop = rectF.top;
            float oldWidth = rectF.width();
            float oldHeight = rectF.height();
            float oldRight = rectF.right;
            float oldBottom = rectF.bottom;

            //좌표 보정값
            float left = rectF.left;
            float top = rectF.top;
            float width = rectF.width();
            float height = rectF.height();
            float right = oldRight;
            float bottom = oldBottom;

            float tmpLeft = editArea.left;
            float tmpTop = editArea.top;
            float tmpRight = editArea.right;
            float tmpBottom = editArea.bottom;

            float areaWidth = editArea.width();
            float areaHeight = editArea.height();
            boolean change = false;
            // Too large in either dimension: it is scaled uniformly by the smaller ratio and
            // placed at the area's top-left; in a 500x400 area, a 1000x400 rectangle gets ratio
            // 0.5 and becomes 500x200 at the area origin.
            if(width > areaWidth || height > areaHeight){
                float ratioX = areaWidth / width;
                float ratioY = areaHeight / height;
                float ratio = ratioX > ratioY ? ratioY : ratioX;

                right = tmpLeft + width * ratio;
                bottom = tmpTop + height * ratio;

                left = editArea.left;
                top = editArea.top;

                rectF.set(left, top, right, bottom);

                //이미지
                if(addImage != null){
                    float imageRatioX = addImage.left / oldLeft;
                    float imageRatioY = addImage.top / oldTop;
                    float imageW = addImage.width() * ratio;
                    float imageH = addImage.height() * ratio;

                    Log.d("dev", "***imageRatioX :" + imageRatioX);
                    Log.d("dev", "***imageRatioY :" + imageRatioY);

                    // The image is scaled by the same ratio and centred on the resized rectangle.
                    addImage.left = rectF.centerX() - imageW/2;
                    addImage.top = rectF.centerY() - imageH/2;
                    addImage.right = addImage.left + imageW;
                    addImage.bottom = addImage.top + imageH;
                }

                change = true;
            }else {
                // Fits in the area: each edge that sticks out is pushed back while the size is
                // kept; the size fits, so opposite corrections cannot conflict.
                if(left < tmpLeft){
                    left = tmpLeft;
                    right = left + width;
                    change = true;
                }
                if(right > tmpRight){
                    right = tmpRight;
                    left = right - width;
                    change = true;
                }
                if(top < tmpTop){
                    top = tmpTop;
                    bottom = top + height;
                    change = true;
                }
                if(bottom > tmpBottom){
                    bottom = tmpBottom;
                    top = bottom - height;
                    change = true;
                }
                if(change) {
                    rectF.left = left;
                    rectF.right = right;
                    rectF.top = top;
                    rectF.bottom = bottom;

                    // The shift is read from this.target, which is the same object as rectF when
                    // called from ACTION_UP.
                    float gapLeft = this.target.left - oldLeft;
                    float gapTop = this.target.top - oldTop;

                    if(addImage != null){
                        float w = addImage.width();
                        float h = addImage.height();
                        addImage.left += gapLeft;
                        addImage.top += gapTop;
                        addImage.right = addImage.left + w;
                        addImage.bottom = addImage.top + h;
                    }
                }
            }

            // The handles are repositioned only when the rectangle actually moved or shrank.
            if(change) {
                //왼쪽 하단 꼭지점
                float leftTopX = this.target.left;
                float leftTopY = this.target.bottom;

                PointData leftTop = new PointData();
                leftTop.x = Math.round(leftTopX);
                leftTop.y = Math.round(leftTopY);

                float bw = btnRotate.width();
                float bh = btnRotate.height();
                Point2D pointLB2D = new Point2D(leftTopX, leftTopY);

                //좌하단 꼭지점 좌표를 중심 기준으로 회전
                pointLB2D.degreeRotateAt(this.target.centerX(), this.target.centerY(), angle);
                btnRotate.left = pointLB2D.x - btnWidth / 2;
                btnRotate.top = pointLB2D.y - btnHeight / 2;
                btnRotate.right = btnRotate.left + bw;
                btnRotate.bottom = btnRotate.top + bh;

                if(btnZoom != null) {
                    float rightBottomX = this.target.right;
                    float rightBottomY = this.target.bottom;

                    PointData rightBottom = new PointData();
                    rightBottom.x = Math.round(rightBottomX);
                    rightBottom.y = Math.round(rightBottomY);

                    bw = btnZoom.width();
                    bh = btnZoom.height();
                    Point2D pointRB2D = new Point2D(rightBottomX, rightBottomY);

                    //우하단 꼭지점 좌표를 중심 기준으로 회전
                    pointRB2D.degreeRotateAt(this.target.centerX(), this.target.centerY(), angle);
                    btnZoom.left = pointRB2D.x - btnWidth / 2;
                    btnZoom.top = pointRB2D.y - btnHeight / 2;
                    btnZoom.right = btnZoom.left + bw;
                    btnZoom.bottom = btnZoom.top + bh;
                }
            }
        }
    }
}
