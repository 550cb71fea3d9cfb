/*
 * Drags a rectangle in response to touch events and keeps up to two handle rectangles and an
 * optional edit area moving with it. Touch coordinates are mapped to local space using the scale
 * factor and translation. ACTION_DOWN records the start point and starting positions. Each
 * ACTION_MOVE places the object at its start plus the finger offset, clamps it inside the bounds
 * given to setEditArea, and shifts the handles and the edit area passed to onTouch by however far
 * the object actually moved. All rectangles are changed in place.
 */
package app.print;

import android.graphics.RectF;
import android.view.MotionEvent;

public class ObjectTouchHandler {

    private RectF objectHandleBtn;
    private RectF objectHandleBtn2;
    private float scaleFactor = 1;
    private float translateX = 0;
    private float translateY = 0;

    private RectF object;
    private RectF editArea;

    /**
     * Captured on ACTION_DOWN and read by every ACTION_MOVE, so a move with no earlier down finds
     * startPoint null.
     */
    PointData startPoint;
    float handleStartLeft, handleStartTop , handle2StartLeft, handle2StartTop;
    float objectStartLeft, objectStartTop , editStartLeft, editStartTop;


    public ObjectTouchHandler( RectF handlerBtn, RectF handlerBtn2   ) {
        this.objectHandleBtn = handlerBtn;
        this.objectHandleBtn2 = handlerBtn2;
    }

    public ObjectTouchHandler(RectF handlerBtn, RectF handlerBtn2, float scalefactor, float translateX, float translateY) {
        this.objectHandleBtn = handlerBtn;
        this.objectHandleBtn2 = handlerBtn2;
        this.scaleFactor = scalefactor;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    /**
     * Divides by the scale before subtracting the translation: with scale 2 and translateX 10, a
     * touch at x 100 maps to 40.
     */
    private PointData toLocalPoint( MotionEvent ev) {
        PointData pt = new PointData();
        pt.x  = ev.getX() / scaleFactor - translateX;
        pt.y  = ev.getY() / scaleFactor - translateY;

        return pt;
    }

    public RectF getObject() {
        return object;
    }

    public RectF getmObjectHandleBtn() {
        return objectHandleBtn;
    }

    public float getmScaleFactor() {
        return scaleFactor;
    }

    public float getmTranslateX() {
        return translateX;
    }

    public float getmTranslateY() {
        return translateY;
    }



    /**
     * Always returns false. The object rectangle is kept in the field and mutated directly. The
     * editArea argument is the one shifted along, while clamping uses the field set by
     * setEditArea.
     */
    public boolean onTouch(RectF object, RectF editArea, MotionEvent event ) {
        this.object = object;
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: { // 메인 객체 선택
                this.startPoint = toLocalPoint(event);
                objectStartLeft = object.left;
                objectStartTop= object.top;

                if( editArea !=null){
                     editStartLeft = editArea.left;
                     editStartTop = editArea.top;
                }

                // The first handle is read without a null check, so it must be set before any
                // touch. The second handle is optional.
                handleStartLeft = objectHandleBtn.left;
                handleStartTop = objectHandleBtn.top;

                if(objectHandleBtn2!=null){
                    handle2StartLeft = objectHandleBtn2.left;
                    handle2StartTop = objectHandleBtn2.top;
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                PointData curPosition = toLocalPoint(event);



                // Offsets are measured from the down point, not the previous move, so the object's
                // position comes from its starting corner plus the total finger travel.
                float xDiff = curPosition.x - startPoint.x;
                float yDiff = curPosition.y - startPoint.y;


                float prevLeft = object.left;
                float prevTop = object.top;
                float objectLeft;
                float objectTop;
                float objectRight;
                float objectBottom;

                // Width and height are kept, so only the position changes and the size stays fixed
                // while dragging.
                float objectW = object.width();
                float objectH = object.height();

                objectLeft = objectStartLeft + xDiff;
                objectTop = objectStartTop + yDiff;
                objectRight= objectLeft + objectW;
                objectBottom= objectTop + objectH;

                // 편집 영역 안쪽으로 위치 제한
                if( this.editArea!=null) {
                    // Each violated edge is moved 1 unit inside the bounds and the opposite edge
                    // follows. With bounds 0..100 and width 20, a proposed left of -5 becomes left
                    // 1, right 21. If the object is wider than the bounds, the right check runs
                    // last and wins.
                    if( objectLeft < this.editArea.left ) { objectLeft = this.editArea.left + 1; objectRight= objectLeft + objectW;}
                    if( objectRight > this.editArea.right ) { objectRight = this.editArea.right - 1; objectLeft= objectRight - objectW;}
                    if( objectTop < this.editArea.top ) { objectTop= this.editArea.top + 1; objectBottom = objectTop + objectH;}
                    if( objectBottom > this.editArea.bottom ) { objectBottom = this.editArea.bottom - 1;objectTop = objectBottom - objectH;}
                }


                object.left = objectLeft;
                object.top = objectTop;
                object.right = objectRight;
                object.bottom= objectBottom;

                // The actually applied step since the previous frame, after clamping. When the
                // object is pinned against an edge, the step is 0, so the handles and edit area
                // stay aligned with it.
                float diffX = objectLeft - prevLeft;
                float diffY = objectTop - prevTop;

                // The argument rectangle is shifted here, not the clamping field. If both are the
                // same rectangle, the clamping bounds travel with the object.
                if (editArea !=null){
                    float editW = editArea.width();
                    float editH = editArea.height();
                    editArea.left += diffX;
                    editArea.top += diffY;
                    editArea.right = editArea.left + editW;
                    editArea.bottom = editArea.top + editH;
                }



                // Each handle is translated by the same step and keeps its own size.
                float w = objectHandleBtn.width();
                float h = objectHandleBtn.height();
                objectHandleBtn.left += diffX;
                objectHandleBtn.top += diffY;

                objectHandleBtn.right = objectHandleBtn.left + w;
                objectHandleBtn.bottom = objectHandleBtn.top + h;


                if( objectHandleBtn2!=null ) {
                    float w2 = objectHandleBtn2.width();
                    float h2 = objectHandleBtn2.height();
                    objectHandleBtn2.left += diffX;
                    objectHandleBtn2.top += diffY;
                    objectHandleBtn2.right = objectHandleBtn2.left + w2;
                    objectHandleBtn2.bottom = objectHandleBtn2.top + h2;
                }

                break;
            }
            // Lifting the finger and every other action change nothing. The last move's positions
            // remain.
            case MotionEvent.ACTION_UP:
            default:

        }
        return false;
    }

    /**
     * Sets the clamping bounds used by ACTION_MOVE. Null turns clamping off.
     */
    public void setEditArea(RectF editArea) {
        this.editArea = editArea;
    }

    public void setmObjectHandleBtn(RectF mObjectHandleBtn) {
        this.objectHandleBtn = mObjectHandleBtn;
    }

    public void setmObjectHandleBtn2(RectF mObjectHandleBtn2) {
        this.objectHandleBtn2 = mObjectHandleBtn2;
    }

    public void setmScaleFactor(float mScaleFactor) {
        this.scaleFactor = mScaleFactor;
    }

    public void setmTranslateX(float mTranslateX) {
        this.translateX = mTranslateX;
    }

    public void setmTranslateY(float mTranslateY) {
        this.translateY = mTranslateY;
    }


}
