/*
 * Reads a template's cell geometry from a resource array and scales it to fit the layout. Cells
 * without a mask callback keep the base Params behaviour. setValues must run first: it sizes every
 * per-cell array and builds one TemplateCallback per cell. Hit testing, saved drawing, view
 * creation and bitmap processing are then handed to that callback. release frees the callbacks and
 * clears the array, after which hit testing falls back to the base class and saving draws nothing.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import cn.garrilix.lib.advanceedit.brush.MyPoint;
import cn.garrilix.motu.image.MyPaint;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;

import java.io.IOException;
import java.io.InputStream;

public class TemplateParams extends Params {
	/** 蒙版型模版 **/
	public final static int TYPE_MASK = 3;

	/** 普通型模版 **/
	public final static int TYPE_NORMAL = 1;

	/** 多边形模版 **/
	public final static int TYPE_POLYGON = 2;

	private TemplateCallback[] mTemplateCallbacks = null;

	private boolean mHasFilterEffect = false;

	private static final float SCALE_MAX = 2.0f;
	private static final float SCALE_MIN = 1.0f;

	/**
	 * Grows totalWidth and totalHeight until every cell fits, using its center plus half its size
	 * plus padding on both sides.
	 */
	@Override
	protected void initialTotalRect(int[] imageViewParams, int num) {
		for (int i = 0; i < num; i++) {
			final int index = getImageViewParamsIndex(i);
			if (this.totalWidth < imageViewParams[index + 2] + imageViewParams[index] / 2 + PADDING_WIDTH * 2) {
				this.totalWidth = imageViewParams[index + 2] + imageViewParams[index] / 2 + PADDING_WIDTH * 2;
			}
			if (this.totalHeight < imageViewParams[index + 3] + imageViewParams[index + 1] / 2 + PADDING_WIDTH * 2) {
				this.totalHeight = imageViewParams[index + 3] + imageViewParams[index + 1] / 2 + PADDING_WIDTH * 2;
			}
		}
	}
	
	/**
	 * Takes each cell's [type, w, h, cx, cy] array by resource id and widens the totals the same
	 * way. Example: w 100, cx 200 and padding 10 need a width of 270.
	 */
	private void initialTotalRect(Resources res, TypedArray array, int num) {
		//通过id来获取图片长宽
		int temp[];
		for (int i = 0; i < num; i++) {
			final int index = getImageViewParamsIndex(i);
			final int id = array.getResourceId(index, 0);
			temp = res.getIntArray(id);
			if (this.totalWidth < temp[1] / 2 + temp[3] + 2 * PADDING_WIDTH) {
				this.totalWidth = temp[1] / 2 + temp[3] + 2 * PADDING_WIDTH;
			}
			if (this.totalHeight < temp[2] / 2 + temp[4] + 2 * PADDING_WIDTH) {
				this.totalHeight = temp[2] / 2 + temp[4] + 2 * PADDING_WIDTH;
			}
		}
	}

	@Override
	public Matrix getSaveMatrix(int index) {
		Matrix result = new Matrix();
		result.setTranslate(tlPoint[index].x, tlPoint[index].y);
		return result;
	}

	@Override
	public boolean isDifferentBorder() {
		return true;
	}

	@Override
	public void setSmallBorder(int index) {
		// Only index 0 selects the small border, which halves the padding in setValues.
		if (index == 0) {
			isSmallBorder = true;
		} else {
			isSmallBorder = false;
		}
	}

	@Override
	public void initialScaleLimitByIndex(Bitmap[] bitmap, int index) {
		this.scaleMax[index] = SCALE_MAX;
		this.scaleMin[index] = SCALE_MIN;
		if (bitmap == null || bitmap[index] == null) return;
		float scaleWidth = (float) this.width[index] / bitmap[index].getWidth();
		float scaleHeight = (float) this.height[index] / bitmap[index].getHeight();
		this.scaleInitial[index] = Math.max(scaleWidth, scaleHeight);
	}

	@Override
	protected int getImageViewParamsIndex(int index) {
		return index;
	}
	
	@Override
	protected void adjustLeftPoint(MyPoint leftPoint, float paddingWidth) {
		leftPoint.x += paddingWidth;
		leftPoint.y += paddingWidth;
	}

	@Override
	public void setValues(Context context, int id, int layoutWidth, int layoutHeight) {
		if (context == null) {
			return;
		}
		Resources res = context.getResources();
		TypedArray array = res.obtainTypedArray(id);
		
		// PADDING_WIDTH is a shared static, so this assignment also changes the padding seen by
		// TemplateController.getBgBitmap.
		PADDING_WIDTH = (int) context.getResources().getDimension(R.dimen.jigsaw_border);
		if (isSmallBorder) {
			PADDING_WIDTH /= 2;
		}
		int extraWidth = PADDING_WIDTH;
		//得到图片数量(从photoselect中获得)
		mNum = JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(context);
		// Entry mNum in the array, if present, names a cover image in the assets. Only its bounds
		// are decoded, and they set the total size with no extra padding. Otherwise the size comes
		// from the cells.
		if (array.length() > mNum) {
			mCoverImagePath = array.getString(mNum);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inScaled = false;
			InputStream is = null;
			try {
				is = context.getAssets().open(mCoverImagePath);
				BitmapFactory.decodeStream(is, null, options);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Utils.closeQuietly(is);
			}
			this.totalWidth = options.outWidth;
			this.totalHeight = options.outHeight;
			extraWidth = 0;
		} else {
			this.initialTotalRect(res, array, mNum);
		}
		//根据图片数目初始化各数组的大小
		tlPoint = new MyPoint[mNum];
		trPoint = new MyPoint[mNum];
		blPoint = new MyPoint[mNum];
		move_x = new int[mNum];
		width = new int[mNum];
		height = new int[mNum];
		move_y = new int[mNum];
		scale = new float[mNum];
		rotate = new float[mNum];
		scaleMax = new float[mNum];
		scaleMin = new float[mNum];
		scaleInitial = new float[mNum];
		center_x = new int[mNum];
		center_y = new int[mNum];
		mTemplateCallbacks = new TemplateCallback[mNum];
		
		float scaleWidth = (float) layoutWidth / totalWidth;
		float scaleHeight = (float) layoutHeight / totalHeight;
		// Uses the smaller of the two ratios so the whole template fits the layout. Example:
		// layout 600x800 and template 300x300 give 2 and 2.67, so 2 is used and the template
		// becomes 600x600.
		if (!(scaleHeight < scaleWidth)) {
			scaleHeight = scaleWidth;
		} else {
			scaleWidth = scaleHeight;
		}
		totalWidth = (int) (scaleWidth * totalWidth);
		totalHeight = (int) (scaleHeight * totalHeight);

		for (int i = 0; i < mNum; i++) {
			final int index = getImageViewParamsIndex(i);
			final int idTemp = array.getResourceId(index, 0);
			int temp[] = res.getIntArray(idTemp); // 类型，宽度w，高度h，中心x，中心y
			TemplateCallback callback = createTemplate(temp[0]);
			mTemplateCallbacks[i] = callback;
			
			tlPoint[i] = new MyPoint();
			trPoint[i] = new MyPoint();
			blPoint[i] = new MyPoint();
			
			width[i] = (int) (scaleWidth * temp[1]);
			height[i] = (int) (scaleHeight * temp[2]);
			// Turns the center into a top-left corner. Example: w 100 and cx 150 at scale 2 give
			// width 200 and x 200, before the padding shift.
			tlPoint[i].x = scaleWidth * temp[3] - width[i] / 2;
			tlPoint[i].y = scaleHeight * temp[4] - height[i] / 2;
			
			adjustLeftPoint(tlPoint[i], extraWidth * scaleWidth);
			center_x[i] = (int) (tlPoint[i].x + width[i] / 2);
			center_y[i] = (int) (tlPoint[i].y + height[i] / 2);
			trPoint[i].x = tlPoint[i].x + width[i];
			trPoint[i].y = tlPoint[i].y;
			blPoint[i].x = tlPoint[i].x;
			blPoint[i].y = tlPoint[i].y + height[i];
			move_x[i] = 0;
			move_y[i] = 0;
			scale[i] = 1.0f;
			// Scale limits set here are later overwritten by initialScaleLimitByIndex.
			scaleMax[i] = 2.0f;
			scaleMin[i] = 0.3f;
			
			// Hands the cell's resource id, its scaled top-left, the fit scale and the padding to
			// the callback, so it can read its own extra data.
			if (callback != null) {
				callback.readParams(context, idTemp, 5, tlPoint[i], scaleWidth, extraWidth);
			}
			
			if (!mHasFilterEffect && callback != null && callback.hasFilterEffect()) {
				mHasFilterEffect = true;
			}
		}
		array.recycle();
	}
	
	@Override
	public int containsIndex(int[] picOrder, float x, float y) {
		// Falls back to the base hit test when there are no callbacks. It also falls back as soon
		// as a cell met in stacking order has no callback or cannot test touches. Otherwise it
		// returns the first cell that contains the point, or -1 if none does.
		if (mTemplateCallbacks == null || mTemplateCallbacks.length == 0) {
			return super.containsIndex(picOrder, x, y);
		}
		for (int i = 0; i < mTemplateCallbacks.length; i++) {
			final TemplateCallback callback = mTemplateCallbacks[picOrder[i]];
			if (callback == null || !callback.canProcessTouchIndex()) {
				return super.containsIndex(picOrder, x, y);
			}
			
			if (callback.containsIndex(this, picOrder[i], (int)x, (int)y)) {
				return picOrder[i];
			}
		}
		return -1;
	}

	@Override
	protected void drawSavedBitmap(int index, Canvas canvas, Bitmap dstBitmap, Rect dstRect, Rect rectResult, MyPaint mPaint, float scale) {
		if (mTemplateCallbacks == null) {
			return;
		}
		// Only cells with a callback draw anything when the image is saved.
		final TemplateCallback callback = mTemplateCallbacks[index];
		if (callback != null) callback.drawSavedBitmap(canvas, dstBitmap, dstRect, rectResult, mPaint, scale);
	}

	@Override
	protected JigsawImageView createJigsawImageView(Context context, int index) {
		// Delegates to the cell's callback and returns null for an index out of range or after
		// release.
		if (mTemplateCallbacks != null && index >= 0 && index < mTemplateCallbacks.length) {
			return mTemplateCallbacks[index].createJigsawImageView(context);
		}
		return null;
	}

	@Override
	protected Bitmap getProcessedBitmap(Context context, Bitmap dstBitmap, int index) {
		if (mTemplateCallbacks != null && index >= 0 && index < mTemplateCallbacks.length) {
			return mTemplateCallbacks[index].getProcessedBitmap(context, dstBitmap);
		}
		return null;
	}

	@Override
	protected boolean shouldBringToFrontOnClick() {
		return false;
	}

	@Override
	protected boolean hasFilterEffect() {
		return mHasFilterEffect;
	}
	
	@Override
	protected void release() {
		super.release();
		
		if (mTemplateCallbacks != null && mTemplateCallbacks.length > 0) {
			for (TemplateCallback callback : mTemplateCallbacks) {
				if (callback == null) {
					continue;
				}
				callback.release();
			}
		}
		mTemplateCallbacks = null;
	}

	private TemplateCallback createTemplate(int style) {
		// Only TYPE_MASK gets a callback. Every other type, TYPE_NORMAL and TYPE_POLYGON included,
		// gets null and uses the base Params behaviour.
		switch(style) {
		case TYPE_MASK:
			return new MaskTemplate();
		default:
			break;
		}
		return null;
	}
	
	public interface TemplateCallback {
		
		void readParams(Context context, int id, int type, MyPoint leftPoint, float rate, int paddingWidth);
		
		JigsawImageView createJigsawImageView(Context context);
		
		boolean containsIndex(Params params, int index, int x, int y);
		
		Bitmap getProcessedBitmap(Context context, Bitmap dstBitmap);
		
		boolean canProcessTouchIndex();
		
		void drawSavedBitmap(Canvas canvas, Bitmap dstBitmap, Rect dstRect, Rect rectResult, MyPaint mPaint, float scale);
		
		boolean hasFilterEffect();

		void release();

	}
}
