package com.android.motu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.update.UpdateCategoryData;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Shared constants and bitmap helpers of the photo editors.
 */
public class CommonUtils {
	public static final String FOLDERNAME = GlobalConst.CACHE_DIR + "/capture";
	public static final String TEMP_FOLDER_NAME = "imory";
	public static final String FONT_PACKAGE = GlobalConst.FONT_PACKAGE;
	public static final int[] TEXTBACK_COLOR_CNT = GlobalConst.TEXTBACK_COLOR_CNT;
	/** Filter cells of the editors' filter list: the original plus filters 201 to 211. */
	public static final int FILTER_SET_COUNT = 12;
	/** Built-in sticker sets (assets images/stickers/s{set}/s{n}.png). */
	public static final int[] STICKER_SET_COUNT = { 2, 2, 3 };
	public static final int[] STICKER_SET_NAMES = { R.string.sticker_type0, R.string.sticker_type1, R.string.sticker_type2 };
	public static final int[] STICKER_SET_THUMBS = { R.drawable.sticker_set_0, R.drawable.sticker_set_1, R.drawable.sticker_set_2 };
	/** Card sizes the pack and calendar editors lay out: a third of the 1533x2187 polaroid composite (its editors divide its frame by 3), the others' composites in pixels. */
	public static final int POLAROID_WIDTH = 511, POLAROID_HEIGHT = 729;
	public static final int SQUARE_WIDTH = 576, SQUARE_HEIGHT = 576;
	public static final int CALENDAR_WIDTH = 1050, CALENDAR_HEIGHT = 1500;

	public static Point getDisplaySize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int convertDipToPixels(Context context, float dips) {
		return Utils.convertDipToPixels(context, dips);
	}

	public static int getResourceId(Context context, String name, String type, String pkg) {
		return context.getResources().getIdentifier(name, type, pkg);
	}

	private static InputStream open(Uri uri, Context context) throws Exception {
		if (uri.getScheme() == null || "file".equals(uri.getScheme()))
			return new FileInputStream(uri.getPath());
		return context.getContentResolver().openInputStream(uri);
	}

	public static Bitmap getBitmap(Uri uri, Context context) {
		return getBitmapWithSize(uri, context, 2048 * 2048, null);
	}

	public static Bitmap getBitmap(Uri uri, Context context, int maxPixels) {
		return getBitmapWithSize(uri, context, maxPixels, null);
	}

	/**
	 * Decodes the image at uri (file path, file:// or content://), halving it until it holds at
	 * most maxPixels pixels. outSize, when given, receives the image's full size.
	 */
	public static Bitmap getBitmapWithSize(Uri uri, Context context, int maxPixels, Point outSize) {
		InputStream in = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			in = open(uri, context);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			if (outSize != null)
				outSize.set(o.outWidth, o.outHeight);
			int sample = 1;
			while ((long) (o.outWidth / sample) * (o.outHeight / sample) > maxPixels)
				sample *= 2;
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			in = open(uri, context);
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			in.close();
			return b;
		} catch (Throwable e) {
			SMLog.e("CommonUtils", e);
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			return null;
		}
	}

	/**
	 * Maps a row of the sticker-set list (downloaded sets first, then the built-in sets from the
	 * second on) to the sticker grid's type: a built-in set index, or STICKER_SET_COUNT.length plus
	 * the downloaded set's index.
	 */
	public static int getRealCategoryType(Context context, int position) {
		int updateCount = context.getSharedPreferences("PhotoCracker", Context.MODE_PRIVATE).getInt("Update_Category_Count", 0);
		if (position >= updateCount)
			return position - updateCount + 1;
		return STICKER_SET_COUNT.length + updateCount - position - 1;
	}

	public static String getCategoryNameFromPref(Context context, String prefix, int index) {
		return context.getSharedPreferences("PhotoCracker", Context.MODE_PRIVATE).getString(prefix + "Name_" + index, "");
	}

	public static String getCategoryName(Context context, UpdateCategoryData data) {
		return data.name;
	}
}
