/*
 * Turns raw touches on the jigsaw into calls on the layout controller. A single pointer selects a
 * picture or the scale handle on down. On move it drags the bitmap, drags the scale handle, or,
 * once the finger leaves the starting picture, swaps two pictures. On up it may enter edit mode.
 * Two pointers pinch-scale and rotate one picture through the shared Params. The down event must
 * come first, because it sets mPicId, lastPoint and the gesture flags that the move and up
 * branches read.
 */
package cn.garrilix.motu.jigsaw;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.PointsCaculation;
import cn.garrilix.lib.PwMotion;
import cn.garrilix.lib.PwMotionHigh;
import cn.garrilix.lib.advanceedit.brush.MyPoint;

public class TemplateAndFreeEventHandler   implements View.OnTouchListener,View.OnLongClickListener{

	/**
	 * -2 is the mPicId value for the scale handle; the handlers compare against the literal.
	 */
	public static final int SCALE_BUTTON_SELECT = -2;
	private TemplateAndFreeLayout jigsawMainController;
	private Params imageViewParams;
	
	/**
	 * Finger distance when the two-finger gesture started.
	 */
	private double firstDistance;
	/**
	 * Picture's scale at that moment; pinch changes are added to it.
	 */
	private double startScale ;
	/**
	 * Diagonal of the picture, used to turn finger travel into a scale change.
	 */
	private double orignDistance ;
	/**
	 * Finger angle from the previous two-finger event, so each rotation step is only the
	 * increment.
	 */
	private double pointsAngle;
	private double curPointsAngle; 
	private PwMotion mEvent = new PwMotionHigh();
	private boolean  isMoveImage = false ;	
	private boolean  isScaleImage = false;
	private boolean  isExchangeImage = false;
	private boolean  isMoveLong = false;	
	private Point  lastPoint = new Point();
	private Point  firstPoint = new Point();
		
	/**
	 * Picture index under the first touch: -1 for none, -2 for the scale handle.
	 */
	private int mPicId = -1;

	public TemplateAndFreeEventHandler(TemplateAndFreeLayout jigsawMainController ){
		startScale = 0;
		orignDistance = 0;	
		imageViewParams= jigsawMainController.getmImageViewParams();
		this.jigsawMainController = jigsawMainController;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch marks the layout as needing a save.
		jigsawMainController.setIsNeedToSave(true);
		mEvent.setEvent(event);
		handleTouchEvent(mEvent);
		
		// Returning false leaves the event unconsumed, so the view's own handling still runs.
		return false;
	}

	private void handleTouchEvent(PwMotion handleMotionEvent) {
		// Events with three or more pointers are ignored.
		if (handleMotionEvent.getPointerCount() == 1) {
			handleSingleTouchEvent(handleMotionEvent);
		}else if (handleMotionEvent.getPointerCount() == 2) {
			handleMuiltyTouchEvent(handleMotionEvent);
		}
	}
	
	/**
	 * Milliseconds within which an up counts as a click even after movement.
	 */
	private static final int CLICK_TIME = 150;
	private long startTime = 0;
	
	private void handleSingleTouchEvent(PwMotion handleMotionEvent) {
		int action = handleMotionEvent.getAction();
		if(action==MotionEvent.ACTION_DOWN) {
			isMoveImage = true;
			isScaleImage = false;
			isMoveLong = false;
			lastPoint.x = (int) handleMotionEvent.getX();
			lastPoint.y = (int) handleMotionEvent.getY();

			firstPoint.x = (int) handleMotionEvent.getX();
			firstPoint.y = (int) handleMotionEvent.getY();
			
			// In scale mode the handle takes priority; the picture hit test runs only if no handle
			// was hit.
			if (jigsawMainController.isScaleMode() ){
				mPicId = jigsawMainController.getScaleButtonDown(new MyPoint(handleMotionEvent.getX(), handleMotionEvent.getY()));
				if(mPicId == -1) {
					mPicId = jigsawMainController.getContainsIndex(handleMotionEvent.getX(), handleMotionEvent.getY());	
				}
			} else {
				mPicId = jigsawMainController.getContainsIndex(handleMotionEvent.getX(), handleMotionEvent.getY());
			}
			if(mPicId != -2){
				jigsawMainController.handleMouseDown(mPicId);
			} else if(mPicId == -2){
				jigsawMainController.handleScaleButtonDown(mPicId, (int) handleMotionEvent.getX(), (int) handleMotionEvent.getY());
			}
			startTime = System.currentTimeMillis();
		} else if(action == MotionEvent.ACTION_MOVE  && isMoveImage ==true) {
			handleSingleMouseMove();
		} else if(action== MotionEvent.ACTION_UP){
			long currentTime = System.currentTimeMillis();
			// a short or quick touch counts as a click
			if((!isMoveLong || (currentTime - startTime) < CLICK_TIME) && !isExchangeImage && isMoveImage) {
				jigsawMainController.setEditModel(mPicId,(int)handleMotionEvent.getRawX(),(int)handleMotionEvent.getRawY());
			}
			isMoveImage = false;
			isScaleImage = false;
			if(isExchangeImage){
				// The drop target is the picture under the lift point, or -1 over empty space.
				int picId2 = jigsawMainController.getContainsIndex(handleMotionEvent.getX(), handleMotionEvent.getY());
				jigsawMainController.handleImageUp(mPicId, picId2);
			}
			isExchangeImage = false;
			isMoveLong = false;
		}
	}
	
	private void handleSingleMouseMove() {
		int  picId2 = jigsawMainController.getContainsIndex(mEvent.getX(), mEvent.getY());
		// Leaving the starting picture, including onto empty space (-1), turns the drag into an
		// exchange, and it stays one until up.
		if(picId2 != mPicId && mPicId != -2) {
			isExchangeImage = true;
		}
		if(isExchangeImage){
			jigsawMainController.cancelEditModel();
			jigsawMainController.handleImageMove(mPicId, picId2,
					(int) (mEvent.getX() - lastPoint.x),
					(int) (mEvent.getY() - lastPoint.y));
		} else if(mPicId != -2){//单点移动	
			jigsawMainController.handleBitmapMove(mPicId, 
					 (int) (mEvent.getX() - lastPoint.x),
					 (int) (mEvent.getY() - lastPoint.y));
		} else if(mPicId == -2 ) {
			jigsawMainController.handleScaleButtonMove(mPicId, (int)mEvent.getX(), (int)mEvent.getY());
		}
		lastPoint.x = (int) mEvent.getX();
		lastPoint.y = (int) mEvent.getY();
		
		// Travel is measured from the down point, so moving away and back still counts as a long
		// move.
		if((!isMoveLong) && PointsCaculation.caculateTwoPointsDis(lastPoint.x,lastPoint.y, firstPoint.x,firstPoint.y) > 20) {
			isMoveLong = true;
		}
	}

	private void handleMuiltyTouchEvent(PwMotion handleMotionEvent) {
		int  action= handleMotionEvent.getAction();
		double newDistance = PointsCaculation.caculateTwoPointsDis(handleMotionEvent);
		// A second finger cancels any pending exchange with no target.
		if(isExchangeImage){
			isExchangeImage = false;
			jigsawMainController.handleImageUp(mPicId, -1);
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mPicId = jigsawMainController.getContainsIndex(handleMotionEvent.getX(),
					handleMotionEvent.getY());
			if (mPicId != -1) {
				isMoveImage = false;
				isScaleImage = true;

				firstDistance = newDistance;

				startScale = imageViewParams.scale[mPicId];

				orignDistance = PointsCaculation.caculateTwoPointsDis(0, 0,
						imageViewParams.width[mPicId],
						imageViewParams.height[mPicId]);
				pointsAngle = PointsCaculation.caculateTwoPointsAngle(handleMotionEvent);
			}
		} else if (action == MotionEvent.ACTION_MOVE && isScaleImage) {
			if (mPicId == -1)
				return;
			// 两点缩放
			float value = (float) (startScale +(newDistance - firstDistance)/orignDistance );
			imageViewParams.setScaleValue(mPicId,value);
						
			curPointsAngle =  PointsCaculation.caculateTwoPointsAngle(handleMotionEvent); 
			// The base Params ignores rotation; only subclasses that override setRotateValue use
			// it.
			imageViewParams.setRotateValue(mPicId, curPointsAngle - pointsAngle);
			pointsAngle = curPointsAngle;
			
			//update
			jigsawMainController.handleBitmapMove(mPicId, 0, 0);
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			isMoveImage = false;
			isScaleImage = false;
			isMoveLong = false;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
