/*
 * Loads bitmaps from resources, raw resources and assets, optionally scaled to a given size. Only
 * resource lookups by id are cached, through weak references.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ResourceFactory {
	/**
	 * An id of 0 is treated as no resource and gives null without any lookup.
	 */
	private static int INVALID_RES_ID = 0;
	/**
	 * Weak references let cached bitmaps be collected when unused; a cleared entry stays in the
	 * map until the same id is decoded again and overwrites it.
	 */
	private static SparseArray<WeakReference<Bitmap>> mBitmapCache = new SparseArray<WeakReference<Bitmap>>();
	public static Bitmap getBitmap(Context context, int resId) {
		if (context == null || resId == ResourceFactory.INVALID_RES_ID) {
			return null;
		}
		return getBitmap(context.getResources(), resId);
	}

	public static Bitmap getBitmap(Resources res, int resId) {
		if (res == null || resId == ResourceFactory.INVALID_RES_ID) {
			return null;
		}

		Bitmap result = null;
		WeakReference<Bitmap> cacheRef = mBitmapCache.get(resId);
		// Reads the reference and returns the bitmap only while it has not been collected.
		if (cacheRef != null && cacheRef.get() != null) {
			return cacheRef.get();
		}

		try {
			result = BitmapFactory.decodeResource(res, resId);
			if (null != result) {
				WeakReference<Bitmap> nbRef = new WeakReference<Bitmap>(result);
				mBitmapCache.put(resId, nbRef);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public static Bitmap getAssetBitmap(Context context, String fileName) {
		if (context == null || fileName == null || fileName.length() == 0) {
			return null;
		}
		InputStream is;
		try {
			is = context.getAssets().open(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			is = null;
		}
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			closeQuietly(is);
		}
	}
	
	/**
	 * Decodes a raw resource and scales it to the given size.
	 */
	public static Bitmap createScaledBitmap(Resources res, int resId, int width, int height) {
		InputStream rawIs = res.openRawResource(resId);
		Bitmap srcBmp;
		try {
			srcBmp = BitmapFactory.decodeStream(rawIs);
		} finally {
			closeQuietly(rawIs);
		}
		Bitmap outBmp = Bitmap.createScaledBitmap(srcBmp, width, height, true);
		// createScaledBitmap can return the source itself when no scaling is needed, so the source
		// is recycled only when a new bitmap was made.
		if (srcBmp != outBmp) {
			srcBmp.recycle();
		}
		return outBmp;
	}

	public static Bitmap createAssetScaledBitmap(Context context, String fileName, final int width, final int height) {
		InputStream is;
		try {
			is = context.getAssets().open(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			is = null;
		}
		// Stays null when decoding or scaling runs out of memory, so that case also returns null.
		Bitmap dst = null;
		try {
			Bitmap srcBmp = BitmapFactory.decodeStream(is);
			if (srcBmp == null) {
				return null;
			}
			dst = Bitmap.createScaledBitmap(srcBmp, width, height, true);
			if (dst != srcBmp) {
				srcBmp.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		return dst;
	}

	/**
	 * Lets callers close a stream in finally blocks without handling IOException.
	 */
	private static void closeQuietly(InputStream is) {
		if (is == null) {
			return;
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
