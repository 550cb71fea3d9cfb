/*
 * Extends the app's Utils with file, bitmap and display helpers for the flip-book. Several of them
 * forward to CommonUtils, and the decoders add EXIF rotation and power-of-two downsampling.
 */
package com.cyrinix.lguplusprint.flipbook.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.android.motu.CommonUtils;

import java.io.File;

/**
 * The flip-book's helpers: the app's Utils plus the few the flip-book adds.
 */
public class Utils extends com.cyrinix.lguplusprint.Utils {
	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. The result only
	 * says whether the top directory itself went.
	 */
	public static boolean deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory())
					deleteDirectory(f);
				else
					f.delete();
			}
		return dir.delete();
	}

	public static Bitmap getBitmap(Uri uri, Context context, int maxPixels) {
		return CommonUtils.getBitmap(uri, context, maxPixels);
	}

	public static Bitmap getBitmapFromViewByCanvas(View view, Rect rect) {
		// The bitmap is rect-sized, and translating by the rect's corner moves that region of the
		// view to its origin.
		Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-rect.left, -rect.top);
		if (view.getWidth() == 0) { // never attached: lay it out at the rectangle's size so that its children draw
			// Laying out to rect.right by rect.bottom keeps the whole rectangle inside the view,
			// e.g. rect (10,20,110,220) gives 110x220.
			view.measure(View.MeasureSpec.makeMeasureSpec(rect.right, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rect.bottom, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, rect.right, rect.bottom);
		}
		view.draw(canvas);
		return bitmap;
	}

	public static PointF getDisplaySize(Context context) {
		Point pt = CommonUtils.getDisplaySize(context);
		return new PointF(pt.x, pt.y);
	}

	public static int getResourceId(Context context, String name, String type, String pkg) {
		return CommonUtils.getResourceId(context, name, type, pkg);
	}

	/** Turns the photo by rotation alone: callers pass its whole turn, the EXIF one included. */
	public static Bitmap getSafeDecodeBitmap(String src, int rotation, int nMaxRightLen) {
		return GetRotatedBitmap(getSafeDecodeBitmapWithNoRotate(src, nMaxRightLen), rotation);
	}

	/** As getSafeDecodeBitmap, in RGB_565 (what the face detector takes). */
	public static Bitmap getSafeDecodeBitmapWithRGB_565(String src, int nMaxRightLen) {
		try {
			if (src == null || !new File(src).exists())
				return null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, options);
			// Downsamples only when the pixel count reaches nMaxRightLen squared; zero or below
			// disables it.
			if (nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen) {
				// d is log2 of the longest side over the limit, and rounding it picks the nearest
				// power of two. For example, a 4000 side with a 1000 limit gives d 2 and
				// inSampleSize 4.
				double d = Math.log(nMaxRightLen / (double) (Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
				options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
			}
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap b = BitmapFactory.decodeFile(src, options);
			// Unlike getSafeDecodeBitmap, this applies the EXIF turn itself.
			return b == null ? null : GetRotatedBitmap(b, GetExifOrientation(src));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
