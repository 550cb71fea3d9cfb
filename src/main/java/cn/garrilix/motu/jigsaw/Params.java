package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;

import cn.garrilix.lib.advanceedit.brush.MyPoint;
import cn.garrilix.motu.image.MyPaint;

import com.cyrinix.lguplusprint.R;

/**
 * Per-picture layout of a template. Every per-picture array is indexed by picture and sized mNum
 * by setValues.
 */
public abstract class Params {
//	 判断是否是小的边框
	public boolean isSmallBorder = true;
	

	public int mCoverImageResId = -1;
	public String mCoverImagePath = null;
	
	
	/** top-left, bottom-left and top-right corner of each picture */
	public MyPoint[] tlPoint;
	public MyPoint[] blPoint;
	public MyPoint[] trPoint;
	
	/** total width of the pictures, set by initialTotalRect() and scaled in setValues() */
	public int  totalWidth;
	/** total height of the pictures, set by initialTotalRect() and scaled in setValues() */
	public int totalHeight;
	
	
	/** 
	 * center of each picture, computed in setValues() from the left point, width and height
	 * */
	public int[] center_x;
	public int[] center_y;
		
	
	
	public int[]  width , height;
	public int[] move_x , move_y;
	
	public float[] scale;
	public float[] rotate;
	protected float[] scaleMax,scaleMin;
	protected float[] scaleInitial;

	
	public int mNum;
	
	public static int PADDING_WIDTH = 15 ; // default 15 pixels 
	

	/**
	 * Resets the move and scale of the picture at the given index.
	 */
	public void retrunOriginal(int index) {
		// Out-of-range indexes are ignored.
		if(index<0  || index >= mNum){
			return;
		}
		 move_x[index] = 0;
		 move_y[index] = 0;
		 scale[index] = 1;
	}
	
	/** 
	 * @return number of Jigsaw image view contains the point
	 */
	public int containsIndex(int pointX , int pointY){
		// Returns the first picture whose box strictly contains the point; points on an edge do
		// not count. Returns -1 when nothing matches or the corner arrays are null, as before
		// setValues or after release.
		if(tlPoint==null||trPoint==null||tlPoint==null||blPoint==null){
			return -1;
		}
		for (int i = 0; i < mNum; i++) {
			if(tlPoint[i].x<pointX&&trPoint[i].x>pointX){
				if(tlPoint[i].y<pointY&&blPoint[i].y>pointY){
						return i;
				}
			}
		}
		return -1;
	}
	
	public int containsIndex(int[] ab,float pointX , float pointY){
		// Coordinates are truncated to int before testing.
		return containsIndex((int)pointX,(int)pointY);
	}
	
	/**
	 * Clamps to [scaleMin, scaleMax], which setValues sets to 0.3 and 2.0. For example, 2.5 is
	 * stored as 2.0.
	 */
	public void setScaleValue(int picId ,float scaleValue){
		scale[picId] = scaleValue;
		if(scaleValue>scaleMax [picId] )
			scale[picId] = scaleMax[picId];
		if (scaleValue < scaleMin[picId])
			scale[picId] = scaleMin[picId];
	}
	
	/**
	 * Does nothing here, so rotate stays 0 unless a subclass overrides it.
	 */
	protected void setRotateValue(int picId ,double rotateValue){
	}

	/***
	 * setValues(int , int ) will set the image view Params by load a xml file with a int[] format
	 * 	
	 * @param resId
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void setValues(Context context, int resId ,int maxWidth ,int maxHeight ) {
		int[] _temp = context.getResources().getIntArray(resId);
		// PADDING_WIDTH is static, so every call overwrites it for all instances. It is then
		// halved for small borders.
		PADDING_WIDTH = (int) context.getResources().getDimension(R.dimen.jigsaw_border);
		
		if(this.isSmallBorder){
			PADDING_WIDTH /= 2;
		}

		// The picture count comes from the selected photos, not from the array length.
		// getImageViewParamsIndex must map each index to valid entries.
		mNum = JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(context);
		
		// initialTotalRect must set totalWidth and totalHeight before the fit rate is computed
		// below.
		initialTotalRect(_temp, mNum);
		
		tlPoint = new MyPoint[mNum];
		trPoint = new MyPoint[mNum];
		blPoint = new MyPoint[mNum];

		move_x = new int[mNum];
		move_y = new int[mNum];
		width = new int[mNum];
		height= new int[mNum];
		scale = new float[mNum];
		rotate = new float[mNum];
		scaleMax = new float[mNum];
		scaleMin = new float[mNum];
		scaleInitial = new float[mNum];
		center_x = new int[mNum];
		center_y = new int[mNum];
		
		float removeRate , temp_rate;	
		// Uses the smaller of the two rates so the whole layout fits both limits. For example,
		// with a 600x800 limit and a 300x200 total, the rates are 2 and 4; 2 is used and the total
		// becomes 600x400.
		removeRate = (float)maxWidth/totalWidth;
		temp_rate = (float)maxHeight/totalHeight;
		if (temp_rate<removeRate) {
				removeRate = temp_rate;
		}
		totalWidth = (int) (totalWidth*removeRate);
		totalHeight = (int) (totalHeight*removeRate);
		
		int index=0;
		for (int i = 0; i < mNum; i++) {
			index = getImageViewParamsIndex(i);
			tlPoint[i] = new MyPoint();
			trPoint[i] = new MyPoint();
			blPoint[i] = new MyPoint();
			// Each picture's entries start at index: width, height, center x, center y, all in
			// template units.
			width[i] =  (int) (_temp[index]*removeRate);
			height[i]= (int) (_temp[index + 1]*removeRate);
			// Top-left is the center minus half the size. For example, center 100 and width 80 at
			// rate 1 give x = 60.
			tlPoint[i].x= _temp[index + 2]* removeRate - width[i]/2;  
			tlPoint[i].y= _temp[index + 3]* removeRate - height[i]/2;
			// Adjusted before the center and the other corners are derived, so they follow the
			// adjusted point.
			adjustLeftPoint(tlPoint[i],PADDING_WIDTH*removeRate); // lets each template adjust the left point
			center_x[i] = (int) (tlPoint[i].x+width[i]/2);
			center_y[i] = (int) (tlPoint[i].y+height[i]/2);
			trPoint[i].x= tlPoint[i].x+width[i];
			trPoint[i].y= tlPoint[i].y;
			blPoint[i].x= tlPoint[i].x;
			blPoint[i].y= tlPoint[i].y+height[i];

			move_x[i] = 0 ; move_y[i] = 0;
			scale[i] = 1;
			
			scaleMax[i] = 2.0f;
			scaleMin[i] = 0.3f;
			
			initialRotateParams(_temp , index, i);
		}
	}

	protected boolean shouldBringToFrontOnClick() {
		return true;
	}
	
	public void initialScaleLimit(Bitmap[] photosBitmap) {
		for (int i = 0; i < mNum; i++) {
			initialScaleLimitByIndex(photosBitmap, i);
		}
	}
	
	public abstract void setSmallBorder(int width);


	public abstract boolean isDifferentBorder();
	
	/**
	 * @param imageView index
	 * @return numberStartIndex  in xml file using setValues() method
	 * */
	protected abstract int getImageViewParamsIndex(int index);
	
	public abstract void initialScaleLimitByIndex(Bitmap[] photosBitmap ,int  index);
	
	protected abstract void initialTotalRect(int[] _temp,int mNum);

	protected abstract void adjustLeftPoint(MyPoint point,float padding_width);

	protected void initialRotateParams(int[] _temp ,int startIndex,int index) {
	}

	/**
	 * return the Matrix used for save the Bitmap
	 * @param picId
	 * @return Matrix
	 */
	public abstract Matrix getSaveMatrix(int picId);
	
	/**
	 * <p> Draw the bitmap use drawBitmap(bitmap,RectSource,RectTarget ); <p/> 
	 * @param picId
	 * @param canvas
	 * @param bitmap
	 * @param rSource
	 * @param rTarget
	 * @param jigsawPaint
	 */
	protected void drawSavedBitmap(int picId, Canvas canvas,Bitmap bitmap,Rect rSource, Rect rTarget, MyPaint jigsawPaint,float ratio){
		canvas.drawBitmap(bitmap, rSource, rTarget,jigsawPaint);
	}
	
	protected JigsawImageView createJigsawImageView(Context context, int index){
		return new JigsawImageView(context, (Path)null);
	}
	
	protected boolean hasFilterEffect() {
		return false;
	}
	
	protected Bitmap getProcessedBitmap(Context context, Bitmap bitmap, int picIndex) {
		return bitmap;
	}
	
	/**
	 * <p> Call this method to avoid memory leaking when leave this activity<p/> 
	 */
	protected void release(){
		// mNum and the totals are kept; only the arrays are dropped.
		tlPoint = null;
		trPoint = null;
		blPoint = null;
		width = null;
		height= null;
		move_x = null;
		move_y = null;
		scale = null;
		rotate = null;
		scaleMax = null;
		scaleMin = null;
		scaleInitial = null;
		center_x = null;
		center_y = null;
		
		mCoverImagePath = null;
	}
	
}
