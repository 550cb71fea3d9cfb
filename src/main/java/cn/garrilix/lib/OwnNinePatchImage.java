/*
 * Holds the nine pieces of a frame image (four corners, four edges and a center) and builds them
 * either from a typed array resource or from numbered image files plus a JSON config, read from
 * assets or the file system. In both sources, some pieces can be derived by mirroring the top-left
 * corner and the top and left edges with ImageFile.rotateOrFlipImage. Callers check isValid after
 * construction, read the public fields or getBitmapByIndex, and call release when done.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class OwnNinePatchImage {
	/**
	 * Pieces of a 3x3 grid named by position; any of them stays null when its source does not
	 * supply it.
	 */
	public Bitmap mLeftUpBmp = null;
	public Bitmap mTopBmp = null;
	public Bitmap mLeftBmp = null;
	public Bitmap mRightUpBmp = null;
	public Bitmap mRightBottomBmp = null;
	public Bitmap mLeftBottomBmp = null;
	public Bitmap mBottomBmp = null;
	public Bitmap mRightBmp = null;
	public Bitmap mMiddleBmp = null;
	/**
	 * Center fill, used when the center type is "color" instead of a middle bitmap; stays white if
	 * nothing overrides it.
	 */
	public int mBgColor = Color.WHITE;
	
	/**
	 * Set only by the file constructor and only for keys present in the config; otherwise they
	 * keep Java's default of 0.
	 */
	public int mTopWidth;
	public int mTopWidthInner;
	public int mLeftWidth;
	public int mLeftWidthInner;
	
	/**
	 * Appended to the caller's filename prefix, so prefix "frame/" reads "frame/config".
	 */
	private static final String configFileName = "config";
	// Typed array layout: [0] piece count (4 or 7), [1] center type ("color" or "bitmap"), then the pieces and the center value.
	public OwnNinePatchImage(Resources resources, int id) {
		TypedArray typedArray = resources.obtainTypedArray(id);
		// A missing or unreadable count gives -1, and any count other than 4 or 7 leaves every
		// bitmap null.
		int firstIndex = typedArray.getInt(0, -1);
		if (firstIndex == 4) {
			mLeftUpBmp = ((BitmapDrawable) typedArray.getDrawable(2)).getBitmap();
			// With four pieces only the top-left corner is supplied, so the other three corners
			// are its horizontal, vertical and combined mirror images.
			mRightUpBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.LEFT_RIGHT, mLeftUpBmp, false);
			mRightBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN_AND_LEFT_RIGHT, mLeftUpBmp, false);
			mLeftBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN, mLeftUpBmp, false);
			mTopBmp = ((BitmapDrawable) typedArray.getDrawable(3)).getBitmap();
			mLeftBmp = ((BitmapDrawable) typedArray.getDrawable(4)).getBitmap();
			if (typedArray.getString(1).equals("color")) {
				mBgColor = typedArray.getInteger(5, 0xFFFFFF);
			} else if (typedArray.getString(1).equals("bitmap")) {
				mMiddleBmp = ((BitmapDrawable) typedArray.getDrawable(5)).getBitmap();
			}
		} else if (firstIndex == 7) {
			mLeftUpBmp = ((BitmapDrawable) typedArray.getDrawable(2)).getBitmap();
			mRightUpBmp = ((BitmapDrawable) typedArray.getDrawable(3)).getBitmap();
			mRightBottomBmp = ((BitmapDrawable) typedArray.getDrawable(4)).getBitmap();
			mLeftBottomBmp = ((BitmapDrawable) typedArray.getDrawable(5)).getBitmap();
			mTopBmp = ((BitmapDrawable) typedArray.getDrawable(6)).getBitmap();
			mLeftBmp = ((BitmapDrawable) typedArray.getDrawable(7)).getBitmap();
			if (typedArray.getString(1).equals("color")) {
				mBgColor = typedArray.getInteger(8, 0xFFFFFF);
			} else if (typedArray.getString(1).equals("bitmap")) {
				mMiddleBmp = ((BitmapDrawable) typedArray.getDrawable(8)).getBitmap();
			}
		} 
		// Returns the typed array for reuse; it must come after the last read from it.
		typedArray.recycle();
	}
	
	/**
	 * isAssets chooses between a path inside the app's assets and a file system path; on any
	 * failure the error is printed and null is returned.
	 */
	private InputStream getInputStream(Context context, boolean isAssets, String filename) {
		try {
			if (!isAssets) {
				return new FileInputStream(filename);
			} else {
				return context.getAssets().open(filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public OwnNinePatchImage(Context context, String filename, boolean isAssets) {
		try {
			String configFile = filename + configFileName;
			int type = 0;
			StringBuilder stringBuilder = new StringBuilder(); 
			InputStream stream = getInputStream(context, isAssets, configFile);
			BufferedReader bf = new BufferedReader(new InputStreamReader(stream));
			String line;
			// Collects the whole config file as one string, keeping line breaks, before JSON
			// parsing.
			while((line = bf.readLine()) != null) {
				stringBuilder.append(line); 
				stringBuilder.append('\n'); 
			}
			stream.close();
			JSONObject jsonobj = new JSONObject(stringBuilder.toString());
			type = jsonobj.getInt("number"); 
			if (jsonobj.has("topwidth")) {
				mTopWidth = jsonobj.getInt("topwidth");
			}
			if (jsonobj.has("topwidthinner")) {
				mTopWidthInner = jsonobj.getInt("topwidthinner");
			}
			if (jsonobj.has("leftwidth")) {
				mLeftWidth = jsonobj.getInt("leftwidth");
			}

			if (jsonobj.has("leftwidthinner")) {
				mLeftWidthInner = jsonobj.getInt("leftwidthinner");
			}
			// Pieces are numbered in reading order of the grid: 1 top-left, 2 top, 3 top-right, 4
			// left, 5 center, 6 right, 7 bottom-left, 8 bottom, 9 bottom-right; pieces 1, 2 and 4
			// are loaded for every type.
			InputStream stream1 = getInputStream(context, isAssets, filename + "1");
			mLeftUpBmp = BitmapFactory.decodeStream(stream1);
			stream1.close();
			InputStream stream2 = getInputStream(context, isAssets, filename + "2");
			mTopBmp = BitmapFactory.decodeStream(stream2);
			stream2.close();
			InputStream stream4 = getInputStream(context, isAssets, filename + "4");
			mLeftBmp = BitmapFactory.decodeStream(stream4);
			stream4.close();
			// Any center value other than "color" loads piece 5 as the middle bitmap.
			String centerType = jsonobj.getString("center");
			if (centerType.equals("color")) {
				// Each component comes from its own config key, in alpha, red, green, blue order.
				mBgColor = Color.argb(jsonobj.getInt("centercolora"), jsonobj.getInt("centercolorr"),
						jsonobj.getInt("centercolorg"), jsonobj.getInt("centercolorb"));
			} else {
				InputStream stream5 = getInputStream(context, isAssets, filename + "5");
				mMiddleBmp = BitmapFactory.decodeStream(stream5);
				stream5.close();
			}
			// Type 4 builds the missing right and bottom pieces by mirroring corner 1, top edge 2
			// and left edge 4; type 9 loads files 3, 6, 7, 8 and 9; any other number leaves those
			// five pieces null.
			if (type == 4) {
				mRightUpBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.LEFT_RIGHT, mLeftUpBmp, false);
				mRightBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN_AND_LEFT_RIGHT, mLeftUpBmp, false);
				mLeftBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN, mLeftUpBmp, false);
				mBottomBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.UP_DOWN, mTopBmp, false);
				mRightBmp = ImageFile.rotateOrFlipImage(RotateOrFlipType.LEFT_RIGHT, mLeftBmp, false);
			} else if (type == 9) {
				InputStream stream3 = getInputStream(context, isAssets, filename + "3");
				mRightUpBmp = BitmapFactory.decodeStream(stream3);
				stream3.close();
				InputStream stream7 = getInputStream(context, isAssets, filename + "7");
				mLeftBottomBmp = BitmapFactory.decodeStream(stream7);
				stream7.close();
				InputStream stream9 = getInputStream(context, isAssets, filename + "9");
				mRightBottomBmp = BitmapFactory.decodeStream(stream9);
				stream9.close();
				InputStream stream8 = getInputStream(context, isAssets, filename + "8");
				mBottomBmp = BitmapFactory.decodeStream(stream8);
				stream8.close();
				InputStream stream6 = getInputStream(context, isAssets, filename + "6");
				mRightBmp = BitmapFactory.decodeStream(stream6);
				stream6.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recycles every piece that is present and not yet recycled; the fields still hold the
	 * recycled bitmaps afterwards.
	 */
	public void release() {
		if (mLeftUpBmp != null && !mLeftUpBmp.isRecycled()) {
			mLeftUpBmp.recycle();
		}
		if (mRightUpBmp != null && !mRightUpBmp.isRecycled()) {
			mRightUpBmp.recycle();
		}
		if (mRightBottomBmp != null && !mRightBottomBmp.isRecycled()) {
			mRightBottomBmp.recycle();
		}
		if (mLeftBottomBmp != null && !mLeftBottomBmp.isRecycled()) {
			mLeftBottomBmp.recycle();
		}
		if (mTopBmp != null && !mTopBmp.isRecycled()) {
			mTopBmp.recycle();
		}
		if (mLeftBmp != null && !mLeftBmp.isRecycled()) {
			mLeftBmp.recycle();
		}
		if (mMiddleBmp != null && !mMiddleBmp.isRecycled()) {
			mMiddleBmp.recycle();
		}
		if (mBottomBmp != null && !mBottomBmp.isRecycled()) {
			mBottomBmp.recycle();
		}
		if (mRightBmp != null && !mRightBmp.isRecycled()) {
			mRightBmp.recycle();
		}
	}

	/**
	 * True when the three pieces both constructors load first (top-left, top, left) are present.
	 */
	public boolean isValid() {
		return mLeftUpBmp != null && mTopBmp != null && mLeftBmp != null;
	}
	
	/**
	 * Returns the corners clockwise from top-left (0 to 3); any other index gives null.
	 */
	public Bitmap getBitmapByIndex(int index) {
		switch (index) {
		case 0:
			return mLeftUpBmp;
		case 1:
			return mRightUpBmp;
		case 2:
			return mRightBottomBmp;
		case 3:
			return mLeftBottomBmp;
		default:
			return null;
		}
	}
}
