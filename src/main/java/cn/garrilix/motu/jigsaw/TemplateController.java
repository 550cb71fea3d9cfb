/*
 * Lays out the jigsaw in template mode, where each photo sits in a fixed cell, and the cell
 * geometry comes from a TemplateParams built by getParams. Touch lookup and saving both go through
 * that Params object and the inherited mPicOrder stacking order. Dragging is clamped by
 * getMoveAdjust so the photo keeps covering its cell. saveImage crops each photo to what its view
 * shows and hands source and destination rectangles to Params for drawing.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrilix.lib.BitmapConstructor;
import cn.garrilix.lib.OwnNinePatchImage;
import cn.garrilix.lib.advanceedit.brush.MyPoint;
import cn.garrilix.motu.image.MyPaint;

import com.cyrinix.lguplusprint.phonecase.CasePreviewActivity;

public class TemplateController extends TemplateAndFreeController {

	public TemplateController(Context context) {
		super(context);
	}

	@Override
	public void initialListener(View effectView, TemplateAndFreeEventHandler handler) {
		effectView.setOnTouchListener(handler);
		effectView.setOnLongClickListener(handler);
	}
	
	@Override
	public RelativeLayout.LayoutParams getLayoutParams(MyPoint point, int width, int height) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.leftMargin = (int)point.x;
		layoutParams.topMargin = (int)point.y;
		return layoutParams;
	}
	
	@Override
	public Point getMoveAdjust(Point point, Params params, int imageViewIndex, Rect bitmapRect) {
		if (point.x > 0) {
			point.x = 0; 
			params.move_x[imageViewIndex] = -(params.width[imageViewIndex] - bitmapRect.width()) / 2;
		} 
		if (point.x + bitmapRect.width() < params.width[imageViewIndex]) {
			point.x = params.width[imageViewIndex] - bitmapRect.width(); 
			params.move_x[imageViewIndex] = (params.width[imageViewIndex] - bitmapRect.width()) / 2;
		} 
		if (point.y > 0) {
			point.y = 0; 
			params.move_y[imageViewIndex] = -(params.height[imageViewIndex] - bitmapRect.height()) / 2;
		} 
		if (point.y + bitmapRect.height() < params.height[imageViewIndex]) {
			point.y = params.height[imageViewIndex] - bitmapRect.height(); 
			params.move_y[imageViewIndex] = (params.height[imageViewIndex] - bitmapRect.height()) / 2;
		}
		return point;
	}

	@Override
	public void setJigsawImageViewState(JigsawImageView imageView) {
		imageView.setFreeModel(false);
	}

	@Override
	public int getTouchIndex(JigsawImageView[] mImageView, MyPoint touchPoint, Bitmap[] bitmap, Params params) {
		return params.containsIndex(mPicOrder, touchPoint.x, touchPoint.y);
	}

	@Override
	public Params getParams() {
		return new TemplateParams();
	}

	@Override
	public void saveImage(float scale, JigsawImageView[] mImageView, Bitmap[] bitmap, Params params, Canvas canvas) {
		MyPaint mPaint = new MyPaint();
		// Walks mPicOrder from its last entry to its first, so j is the bitmap and cell drawn at
		// each step.
		for (int i = bitmap.length - 1; i >= 0; i--) {
			final int j = mPicOrder[i];
			// 获取精简矩形区域
			Rect rectResult = new Rect();
			
			float[] values = new float[9];
			mImageView[j].getImageMatrix().getValues(values);
			int originalWidth = bitmap[j].getWidth();
			int originalHeight = bitmap[j].getHeight();
			// Maps the view matrix back to bitmap pixels: left = -transX / scaleX. Example: transX
			// -60 and scale 2 give left 30, and a 200-wide cell gives right 130. MSCALE_X is also
			// used for the vertical terms.
			rectResult.left = (int)((-values[Matrix.MTRANS_X] / (originalWidth * values[Matrix.MSCALE_X])) * originalWidth);
			rectResult.top = (int)((-values[Matrix.MTRANS_Y] / (originalHeight * values[Matrix.MSCALE_X])) * originalHeight);
			rectResult.right = (int)(rectResult.left + params.width[j] / values[Matrix.MSCALE_X]);
			rectResult.bottom = (int)(rectResult.top + params.height[j] / values[Matrix.MSCALE_X]);
			// Clamps the crop to the bitmap's bounds so the source rectangle never reads outside
			// it.
			if (rectResult.left < 0) {
				rectResult.left = 0;
			}
			
			if (rectResult.top < 0) {
				rectResult.top = 0;
			}
			if (rectResult.bottom > originalHeight) {
				rectResult.bottom = originalHeight;
			}
			if (rectResult.right > originalWidth) {
				rectResult.right = originalWidth;
			}
			
			Rect dstRect = new Rect();
			// The destination is the cell's rectangle in layout coordinates, multiplied by the
			// output scale.
			dstRect.left = (int)(params.tlPoint[j].x * scale);
			dstRect.top = (int)(params.tlPoint[j].y * scale);
			dstRect.right = dstRect.left + (int)(params.width[j] * scale);
			dstRect.bottom = dstRect.top + (int)(params.height[j] * scale);
			params.drawSavedBitmap(j, canvas, bitmap[j], rectResult, dstRect, mPaint, scale);
		}
	}

	@Override
	public Bitmap getBgBitmap(Context context, int index) {
		return BitmapConstructor.constructBitmap(new OwnNinePatchImage(context, "jiagsaw/" + index + "/", true), Params.PADDING_WIDTH, CasePreviewActivity.layoutWidth, CasePreviewActivity.layoutHeight);
	}
	
	@Override
	public int getBgId() {
		return 0;
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public boolean isScaleModel() {
		return false;
	}

	@Override
	public boolean hasEditModel() {
		return true;
	}

}
