/*
 * Static helpers for the album screens: a table of font file names, a palette of opaque ARGB
 * colors, bitmap routines that cut an image to a mask's alpha or put a dark blurred halo behind
 * it, checks of the device's screen size class, and a soft keyboard toggle. The only mutable
 * shared state is _gridNumber, which init resets to zero. The bitmap methods return new or reused
 * bitmaps the caller owns and recycle some inputs, so callers must use only the returned bitmap
 * afterwards.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class WorkSpace {

	/**
	 * Indexed from 1: slot 0 is never assigned and stays null, so valid indices run 1 to 31.
	 */
	public static String[] fontNames = new String[32];
	static {
		fontNames[1] = "AlwaysInMyHeart.ttf";
		fontNames[2] = "AmaticSC.ttf";
		fontNames[3] = "Angelina.TTF";
		fontNames[4] = "BonvenoCF_Light.otf";
		fontNames[5] = "Dynalight.ttf";
		fontNames[6] = "Escuela.ttf";
		fontNames[7] = "FaracoHand.ttf";
		fontNames[8] = "Infinity.ttf";
		fontNames[9] = "Inkburrow.ttf";
		fontNames[10] = "JoshHandwriting.ttf";
		fontNames[11] = "Journal.TTF";
		fontNames[12] = "Kimnamyun.ttf";
		fontNames[13] = "kr_ballpen.ttf";
		fontNames[14] = "kr_qutesinming.ttf";
		fontNames[15] = "kr_taja.ttf";

		fontNames[16] = "LANEPOSH.ttf";
		fontNames[17] = "LANEUP__.ttf";
		fontNames[18] = "Linny.ttf";
		fontNames[19] = "MarcelleScript.ttf";
		fontNames[20] = "Nue-Gothic.ttf";
		fontNames[21] = "Parisish.ttf";
		fontNames[22] = "Sanford-0103_demo.ttf";

		fontNames[23] = "StraightBaller.ttf";
		fontNames[24] = "Taja.ttf";
		fontNames[25] = "TheMockingBird.ttf";
		fontNames[26] = "Tommaso.ttf";
		fontNames[27] = "unnamed.ttf";
		fontNames[28] = "Wet_Dream.ttf";
		fontNames[29] = "Wolgast Two.ttf";
		fontNames[30] = "Yisup.ttf";
		fontNames[31] = "Yungorae.ttf";

	};
	/**
	 * Every entry has alpha 0xFF, so each palette color draws fully opaque.
	 */
	public static final int[] selColors = { 0xFFFFFFFF, 0xFFD9D9D9, 0xFFA8A8A8, 0xFF545454, 0xFF262626, 0xFF000000, 0xFFA30000, 0xFFFF0000,
			0xFFFF5500, 0xFFFF8C00, 0xFFFFA300, 0xFFFF9E4F, 0xFFFFCF69, 0xFFFFFF00, 0xFFFFFF95, 0xFFCCFF2F, 0xFF8AFF00, 0xFF00C105, 0xFF0B9836, 0xFF00621E,
			0xFF004A31, 0xFF60D380, 0xFF6BDCFF, 0xFF01C3FF, 0xFF008AFF, 0xFF0066FF, 0xFF003EBB, 0xFF002AB1, 0xFF4500E1, 0xFF420080, 0xFF5C00B2, 0xFF9E36FF,
			0xFFBE00E7, 0xFFCA00A2, 0xFFFF3ED9, 0xFFFF2F74, 0xFFFF6B91, 0xFFFF8DB8, 0xFF796947, 0xFF683300, 0xFF401F00 };

	public static int _gridNumber;

	public static void init() {
		_gridNumber = 0;
	}

	/**
	 * Euclidean distance; the argument order puts both x values first, then both y values, so
	 * distance(0, 3, 0, 4) gives 5.
	 */
	public float distance(float x1, float x2, float y1, float y2) {
		float pow1 = (x1 - x2) * (x1 - x2);
		float pow2 = (y1 - y2) * (y1 - y2);
		float distance = (float) Math.sqrt(pow1 + pow2);

		return distance;
	}

	/**
	 * Decodes resId, then draws the mask resource over it with DST_IN, which keeps the image's
	 * colors and multiplies each pixel's alpha by the mask's alpha. Where the mask is transparent,
	 * the image becomes transparent. The null source rect stretches the whole mask to the image's
	 * size.
	 */
	public static Bitmap getMaskedBitmap(Resources res, int resId, int maskId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (Build.VERSION.SDK_INT >= 11) {
			options.inMutable = true;
		}
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

		// inMutable is only set on API 11 and later, and Canvas needs a mutable bitmap, so an
		// immutable result is replaced by a mutable copy and the original is recycled.
		if (!bitmap.isMutable()) {
			Bitmap op_bitmap = bitmap;
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			op_bitmap.recycle();
		}

		bitmap.setHasAlpha(true);
		Canvas op_Canvas = new Canvas(bitmap);

		Bitmap maskBitmap = BitmapFactory.decodeResource(res, maskId);

		Paint maskPaint = new Paint();
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		op_Canvas.drawBitmap(maskBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), maskPaint);

		maskBitmap.recycle();
		return bitmap;
	}

	/**
	 * Same DST_IN masking on bitmaps the caller supplies; maskBitmap is always recycled, and an
	 * immutable bitmap is recycled after it is copied.
	 */
	public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap maskBitmap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (Build.VERSION.SDK_INT >= 11) {
			options.inMutable = true;
		}
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		if (!bitmap.isMutable()) {
			Bitmap op_bitmap = bitmap;
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			op_bitmap.recycle();
		}

		bitmap.setHasAlpha(true);
		Canvas op_Canvas = new Canvas(bitmap);

		Paint maskPaint = new Paint();
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		op_Canvas.drawBitmap(maskBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), maskPaint);

		maskBitmap.recycle();
		return bitmap;
	}

	/**
	 * Returns a bitmap the size of src with a black, blurred copy of src's alpha drawn first and
	 * src drawn on top, giving a dark soft halo around opaque pixels. offsetXY receives where the
	 * blurred shape's top-left sits relative to src, which keeps the halo centred; anything beyond
	 * src's bounds is clipped.
	 */
	public static Bitmap highlightImage(Bitmap src, float shadowMaskBlur) {

		Bitmap shadowArt = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shadowArt);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		Paint ptBlur = new Paint();
		ptBlur.setMaskFilter(new BlurMaskFilter(shadowMaskBlur, BlurMaskFilter.Blur.NORMAL));

		int[] offsetXY = new int[2];
		Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);

		Paint offsetPaint = new Paint();
		offsetPaint.setColor(Color.BLACK);

		canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], offsetPaint);
		bmAlpha.recycle();

		canvas.drawBitmap(src, 0, 0, null);
		return shadowArt;
	}

    /**
     * Anything below the extra-large size class counts as phone size, including large screens.
     */
    public static boolean isPhoneSize(Context context) {
        return !isXLargeScreen(context);
    }

	public static boolean isNormalScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public static boolean isLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isSmallScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	/**
	 * Uses >= rather than ==, so any size class above extra-large also counts.
	 */
	public static boolean isXLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

    /**
     * Does nothing for a null view; showing uses SHOW_IMPLICIT, and hiding goes through the view's
     * window token.
     */
    public static void showSoftInput(Activity act, View view, boolean bShow) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (bShow) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
