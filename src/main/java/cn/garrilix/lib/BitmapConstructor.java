/*
 * Draws a resizable frame from an OwnNinePatchImage onto a canvas, or onto a new ARGB_8888 bitmap
 * of the requested size. The canvas is first cleared to transparent. The four corner bitmaps are
 * scaled to a fixed corner size, and the four edge bitmaps are stretched and tiled along the sides
 * by drawRepeater. The interior is then tiled with the middle bitmap or filled with the background
 * color. The single-int overloads use one length for both corner width and height.
 */
package cn.garrilix.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import cn.garrilix.motu.image.MyPaint;

public class BitmapConstructor {

	public static Bitmap constructBitmap(OwnNinePatchImage imgs, int i, int width, int height) {
		int[] xyLength = { i, i };
		return constructBitmap(imgs, xyLength, width, height);
	}

	/**
	 * Allocates a width by height bitmap and draws into it; when the checks below fail, the
	 * returned bitmap stays blank.
	 */
	public static Bitmap constructBitmap(OwnNinePatchImage imgs, int[] xyLength, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		constructBitmap(canvas, imgs, xyLength, width, height);
		return bitmap;
	}

	public static void constructBitmap(Canvas canvas, OwnNinePatchImage imgs, int i, int width, int height) {
		int[] xyLength = { i, i };
		constructBitmap(canvas, imgs, xyLength, width, height);
	}

	public static void constructBitmap(Canvas canvas, OwnNinePatchImage imgs, int[] xyLength, int width, int height) {

		// Returns without touching the canvas unless the image set is valid and exactly two corner
		// lengths are given, x then y.
		if (imgs == null || xyLength == null || !imgs.isValid() || xyLength.length != 2) {
			return;
		}

		if (height <= 0 || width <= 0)
			return;

		clearCanvas(canvas, width, height);

		int bitmapNum = 4;
		Bitmap[] srcBmp = new Bitmap[8];
		int[] bmpWidth = new int[7];
		int[] bmpHeight = new int[7];

		Matrix[] matrixs = new Matrix[6];
		for (int i = 0; i < matrixs.length; ++i) {
			matrixs[i] = new Matrix();
		}

		// Scales corners 0 to 3 to exactly xyLength[0] by xyLength[1]; bmpWidth and bmpHeight keep
		// the scaled sizes, which later bound the edge and interior rects.
		for (int i = 0; i < bitmapNum; ++i) {
			float bmpHeightFloat = imgs.getBitmapByIndex(i).getHeight();
			float bmpWidthFloat = imgs.getBitmapByIndex(i).getWidth();
			float scaleY = xyLength[1] / bmpHeightFloat;
			float scaleX = xyLength[0] / bmpWidthFloat;
			matrixs[i].setScale(scaleX, scaleY);
			srcBmp[i] = Bitmap.createBitmap(imgs.getBitmapByIndex(i), 0, 0, (int) bmpWidthFloat, (int) bmpHeightFloat, matrixs[i], false);
			bmpWidth[i] = srcBmp[i].getWidth();
			bmpHeight[i] = srcBmp[i].getHeight();
		}

		float scaleTopY = (float) xyLength[1] / imgs.mTopBmp.getHeight();
		// A zero edge span would make the stretch formulas below divide zero by zero, so the width
		// or height is bumped by one to keep the span nonzero.
		if (width - 2 * xyLength[0] == 0) {
			width++;
		}
		if (height - 2 * xyLength[1] == 0) {
			height++;
		}
		// Widens the top tiles so that whole tiles fill the span: with a span of 100 and tiles 30
		// wide, 100 % 30 = 10, divided by 3.33 gives 3, divided by 30 gives 0.1, so the factor is
		// 1.1 and the tiles become 33 wide.
		float scaleTopX = (width - 2 * xyLength[0]) % (imgs.mTopBmp.getWidth() * scaleTopY) / ((width - 2 * xyLength[0]) / (imgs.mTopBmp.getWidth() * scaleTopY))
				/ (imgs.mTopBmp.getWidth() * scaleTopY) + 1;

		matrixs[4].setScale(scaleTopX * scaleTopY, scaleTopY);
		srcBmp[4] = Bitmap.createBitmap(imgs.mTopBmp, 0, 0, imgs.mTopBmp.getWidth(), imgs.mTopBmp.getHeight(), matrixs[4], false);
		// The bottom edge reuses the top matrix, so its scale comes from the top bitmap's size;
		// the right edge likewise reuses the left matrix.
		srcBmp[6] = Bitmap.createBitmap(imgs.mBottomBmp, 0, 0, imgs.mBottomBmp.getWidth(), imgs.mBottomBmp.getHeight(), matrixs[4], false);

		float scaleLeftX = (float) xyLength[0] / imgs.mLeftBmp.getWidth();
		float scaleLeftY = (height - 2 * xyLength[1]) % (imgs.mLeftBmp.getHeight() * scaleLeftX)
				/ ((height - 2 * xyLength[1]) / (imgs.mLeftBmp.getHeight() * scaleLeftX)) / (imgs.mLeftBmp.getHeight() * scaleLeftX) + 1;

		matrixs[5].setScale(scaleLeftX, scaleLeftY * scaleLeftX);
		srcBmp[5] = Bitmap.createBitmap(imgs.mLeftBmp, 0, 0, imgs.mLeftBmp.getWidth(), imgs.mLeftBmp.getHeight(), matrixs[5], false);
		srcBmp[7] = Bitmap.createBitmap(imgs.mRightBmp, 0, 0, imgs.mRightBmp.getWidth(), imgs.mRightBmp.getHeight(), matrixs[5], false);

		canvas.drawBitmap(srcBmp[0], null, new Rect(0, 0, xyLength[0], xyLength[1]), null); //左上
		canvas.drawBitmap(srcBmp[1], null, new Rect(width - xyLength[0], 0, width, xyLength[1]), null); //右上
		canvas.drawBitmap(srcBmp[2], null, new Rect(width - xyLength[0], height - xyLength[1], width, height), null); //右下
		canvas.drawBitmap(srcBmp[3], null, new Rect(0, height - xyLength[1], xyLength[0], height), null); //左下

		drawRepeater(canvas, srcBmp[4], new Rect(bmpWidth[0], 0, width - bmpWidth[1], bmpHeight[1])); //上边
		drawRepeater(canvas, srcBmp[6], new Rect(bmpWidth[0], height - bmpHeight[3], width - bmpWidth[2], height)); //下
		drawRepeater(canvas, srcBmp[5], new Rect(0, bmpHeight[0], bmpWidth[0], height - bmpHeight[3])); //左
		drawRepeater(canvas, srcBmp[7], new Rect(width - bmpWidth[1], bmpHeight[1], width, height - bmpHeight[2]));//右
		if (imgs.mMiddleBmp == null) {
			MyPaint paint = new MyPaint();
			paint.setColor(imgs.mBgColor);
			canvas.drawRect(new Rect(bmpWidth[0], bmpHeight[0], width - bmpWidth[2], height - bmpHeight[2]), paint);
		} else {
			drawRepeater(canvas, imgs.mMiddleBmp, new Rect(bmpWidth[0], bmpHeight[0], width - bmpWidth[2], height - bmpHeight[2]));
		}
	}

	/**
	 * 	填充画布的透明背景
	 */
	private static void clearCanvas(Canvas canvas, int width, int height) {
		MyPaint paint = new MyPaint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawRect(new Rect(0, 0, width, height), paint);
	}

	/**
	 * Tiles the bitmap across rect, stretching every tile slightly so that a whole number of tiles
	 * covers it with no leftover strip.
	 */
	public static void drawRepeater(Canvas canvas, Bitmap bitmap, Rect rect) {
		if (bitmap == null || canvas == null)
			return;
		MyPaint paint = new MyPaint();

		//横向放几个bitmap
		int panelX, panelY;
		//每个bitmap的大小
		float nBMPWidth, nBMPHeight;

		//取整是为了消除bitmap之间的缝隙
		nBMPWidth = (float) bitmap.getWidth() + (rect.width() % bitmap.getWidth()) / (rect.width() / (float) bitmap.getWidth());
		nBMPHeight = (float) bitmap.getHeight() + (rect.height() % bitmap.getHeight()) / (rect.height() / (float) bitmap.getHeight());

		// With rect 100 wide and the bitmap 30 wide, nBMPWidth is 30 + 10 / 3.33 = 33, giving 3
		// columns; a rect narrower than one tile still gets one stretched column.
		panelX = (int) (rect.width() / nBMPWidth);
		if (rect.width() < nBMPWidth)
			panelX = 1;

		panelY = (int) (rect.height() / nBMPHeight);
		if (rect.height() < nBMPHeight)
			panelY = 1;

		for (int X_loop = 0; X_loop < panelX; ++X_loop) {
			for (int Y_loop = 0; Y_loop < panelY; ++Y_loop) {

				Rect dstRect = new Rect(), srcRect = new Rect();

				dstRect.left = (int) (rect.left + X_loop * nBMPWidth);
				dstRect.top = (int) (rect.top + Y_loop * nBMPHeight);
				dstRect.right = (int) (rect.left + (X_loop + 1) * nBMPWidth);
				dstRect.bottom = (int) (rect.top + (Y_loop + 1) * nBMPHeight);

				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.right = bitmap.getWidth();
				srcRect.bottom = bitmap.getHeight();

				// The last column and row snap to the rect's far edge, so truncated float
				// positions cannot leave a gap there.
				if (X_loop == panelX - 1) {
					dstRect.right = rect.right;
				}

				if (Y_loop == panelY - 1) {
					dstRect.bottom = rect.bottom;
				}

				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			}
		}
	}

}
