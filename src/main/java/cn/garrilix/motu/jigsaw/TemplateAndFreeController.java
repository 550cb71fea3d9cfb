package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrilix.lib.advanceedit.brush.MyPoint;

public abstract class TemplateAndFreeController {

	/** The index that Image with the Bitmap */
	protected int[] mPicOrder ;
	
	public TemplateAndFreeController(Context context)
	{
		initialPicOrder(context);
	}
	
	/**
	 * Fills the order in reverse. For example, 3 photos give [2, 1, 0].
	 */
	protected void initialPicOrder(Context context) {
		mPicOrder = new int[JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(context)];
		
		for(int i = 0;i<mPicOrder.length ; i++){
			mPicOrder[i] = mPicOrder.length -1 - i ;
		}
	}
	
	public abstract void initialListener(View view,TemplateAndFreeEventHandler eventHandler);
	
	public abstract boolean isScaleModel();
	
	public abstract boolean hasEditModel();
	
	/**
	 * <p> Draws the pictures onto the canvas for saving
	 * @param ratio
	 * @param imageViews
	 * @param bitmaps
	 * @param params
	 * @param canvas
	 * <p/> 
	 */
	public abstract void saveImage(float ratio, JigsawImageView[] imageViews, Bitmap[] bitmaps, Params params, Canvas canvas);

	public abstract int getTouchIndex(JigsawImageView imageViews[],MyPoint touchPoint, Bitmap[] bitmaps, Params params);

	public abstract RelativeLayout.LayoutParams getLayoutParams(MyPoint mDisplayPix, int width,int height);
	
	public abstract Params getParams();

	public abstract int getBgId();
	
	public abstract int getLayoutId();
	
	public abstract Bitmap getBgBitmap(Context context , int maxHeight);
	
	public abstract void setJigsawImageViewState(JigsawImageView child);

	/**
	 * @param index : the ImageView index on the jigsawParams list
	 * @param pointXY : the point in the ImageView
	 * @return point moved 
	 * */
	protected abstract Point getMoveAdjust(Point pointXY, Params params,int index, Rect bitmapMoveRect);
	
	/**
	 * 获取各个ImageView需要加入到别的矩阵的矩阵，或者叫matrix（列主序）来完成绘制，等到所有的ImageView绘制完时也就生成了最终的Bitmap
	 * @param imageWidth   :  image original width
	 * @param imageHeight  :  image orignal height	
	 * @param params
	 * @param index        :  ImageView index
	 * @param imageViews   :  ImageView	
	 * @return  matrix to save the bitmap
	 */
	public  Matrix getMatrix(int imageWidth ,int imageHeight,
			Params params,int index , JigsawImageView[] imageViews) {
		// Rotates about the image center, scales, then moves into the picture box. Each post call
		// applies after the previous ones, so reordering changes the result.
		Matrix  matrix=new Matrix();
		
		// The effective scale is the initial fit scale times the user's scale. For example, 0.5 *
		// 1.2 = 0.6. It is also pushed to the view.
		float  infaltionRate  =  params.scaleInitial[index] * params.scale[index];
		imageViews[index].setScaleRate(infaltionRate);
		
		Point p = new Point();
		// Centers the scaled image in the picture box, then adds the user's offset. For example,
		// box width 300 and image 400 at 0.6 give (300 - 240) / 2 = 30, plus move_x.
		p.x = (int)((params.width[index]-imageWidth*infaltionRate)/2.0F) + params.move_x[index];
		p.y = (int)((params.height[index]-imageHeight*infaltionRate)/2.0F) + params.move_y[index];
		
		Rect r=new Rect();
		r.set(0, 0, (int)(imageWidth*infaltionRate), (int)(imageHeight*infaltionRate));
		// Subclasses may correct the offset using the scaled image bounds.
		p = getMoveAdjust(p, params,index,r);

		// The rotation pivot is in unscaled image coordinates because scaling comes after.
		matrix.postTranslate(-imageWidth/2, -imageHeight/2);
		matrix.postRotate(params.rotate[index]);
		matrix.postTranslate(imageWidth/2, imageHeight/2);
		matrix.postScale(infaltionRate ,infaltionRate);
		matrix.postTranslate(p.x, p.y);
			
		return matrix;
	}
	
}
