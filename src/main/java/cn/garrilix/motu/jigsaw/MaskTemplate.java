/*
 * Loads a picture-shaped mask and optional border bitmaps from assets, then uses the mask both to
 * hit-test touches and to cut the saved picture to its shape. readParams must run first, because
 * it fills the mask bitmap and its original size that every later call reads. containsIndex checks
 * the mask pixel under a touch, drawSavedBitmap rotates the photo and keeps only the part the mask
 * covers, and createJigsawImageView hands the same bitmaps to a view. release recycles those
 * bitmaps.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import cn.garrilix.lib.ResourceFactory;
import cn.garrilix.lib.advanceedit.brush.MyPoint;
import cn.garrilix.motu.image.MyPaint;

import com.cyrinix.lguplusprint.Utils;

import java.io.IOException;
import java.io.InputStream;

public class MaskTemplate implements TemplateParams.TemplateCallback {

	/**
	 * Mask scaled by maxRate in readParams; it is sampled for hit tests and rescaled again when
	 * saving.
	 */
	private Bitmap mMaskBitmap = null;
	/**
	 * Rotation in degrees, applied around the photo's centre when saving and passed on to the
	 * view.
	 */
	private float mRoateDegree =0;
	/**
	 * Default is opaque black; a mask pixel counts as inside if it equals this colour or only
	 * shares its alpha.
	 */
	int mMaskColor = Color.parseColor("#FF000000");
	
	/**
	 * Border images for the two view states; they stay null when the array omits them or they fail
	 * to load.
	 */
	private Bitmap mBorderEditMode = null, mBorderMouseOver = null;
	
	// 蒙板和底纹的原始宽高
	int originalWidth = 0;
	/**
	 * Unscaled mask size, kept so drawSavedBitmap can rescale from it at any save ratio.
	 */
	int originalHeight = 0;
	
	private String mFilterType = null;
	
	public MaskTemplate(){}
	
	@Override
	public void readParams(Context context, int arrayId, int index, MyPoint totalRect, float maxRate, int width) {
		
		// Entries from index onward: mask asset, edit border, mouse-over border, filter type,
		// rotation, mask colour. Each entry after the mask is read only while index is still
		// inside the array.
		TypedArray typedArray = context.getResources().obtainTypedArray(arrayId);
		
		String fileName = typedArray.getString(index++);
		Bitmap temp = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		temp = BitmapFactory.decodeStream(is);
		Utils.closeQuietly(is);
		
		
		originalWidth = temp.getWidth();
		originalHeight = temp.getHeight();
		
		// Example: a 400x300 mask with maxRate 0.5 becomes 200x150.
		int maskWidth = (int) (temp.getWidth() * maxRate);
		int maskHeight = (int) (temp.getHeight() * maxRate);
		
		mMaskBitmap = Bitmap.createScaledBitmap(temp, maskWidth, maskHeight, true);
		// createScaledBitmap can return the same instance when the size is unchanged, so the
		// source is recycled only if a new bitmap came back.
		if(temp != mMaskBitmap){
			temp.recycle();
		}
		
		
		if(index < typedArray.length()) {
			fileName = typedArray.getString(index++);
			
			// Borders are scaled to the mask's size so they line up over it.
			Bitmap bitmap = ResourceFactory.createAssetScaledBitmap(context, fileName, maskWidth, maskHeight);
			
			if(bitmap != null) {
				mBorderEditMode = bitmap;
			}
		}
		
		if(index < typedArray.length()) {
			fileName = typedArray.getString(index++);
			
			Bitmap bitmap = ResourceFactory.createAssetScaledBitmap(context, fileName, maskWidth, maskHeight);
			
			if(bitmap != null) {
				mBorderMouseOver = bitmap;
			}
		}
		
		if(index < typedArray.length()) {
			mFilterType= typedArray.getString(index++);
		}
		
		if (index<typedArray.length())
		{
			mRoateDegree = (float)typedArray.getInt(index++, 0);
		}
		
		if (index<typedArray.length())
		{
			mMaskColor = typedArray.getColor(index++, 0);
		}
		typedArray.recycle();
	}

	@Override
	public boolean containsIndex(Params params, int picIndex, int x, int y) {
		// Offset of the touch from this picture's top-left corner, which is also the pixel to read
		// in the mask.
		int left = (int) (x - params.tlPoint[picIndex].x);
		int top = (int) (y - params.tlPoint[picIndex].y);
		
		if(left < 0 || top < 0){
			return false;
		}
		
		if(left < mMaskBitmap.getWidth() && top < mMaskBitmap.getHeight()){
			// Comparing alpha as well means that, with the default opaque mask colour, any fully
			// opaque pixel is a hit whatever its RGB.
			if(mMaskBitmap.getPixel(left, top) == this.mMaskColor ||
					Color.alpha(mMaskBitmap.getPixel(left, top)) == Color.alpha(mMaskColor) ){
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void drawSavedBitmap(Canvas canvas, Bitmap bitmap, 
			Rect rSource, Rect rTarget, MyPaint jigsawPaint, float ratio) {

		// Scales from the original size rather than the display size, e.g. a 400-wide original at
		// ratio 2 gives an 800-wide mask.
		Bitmap mask = Bitmap.createScaledBitmap(mMaskBitmap, (int)(originalWidth * ratio), (int)(originalHeight * ratio), false);
		
		Bitmap clone = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cloneCanvas = new Canvas(clone);
		
		Matrix m = new Matrix();
		m.setRotate(mRoateDegree, bitmap.getWidth()/2, bitmap.getHeight()/2);
		cloneCanvas.drawBitmap(bitmap, m, jigsawPaint);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the rotated photo only where the mask has alpha, scaled by that alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// The mask is stretched over rSource so that the cut happens in source coordinates, before
		// the copy to rTarget.
		cloneCanvas.drawBitmap(mask, null, rSource, paint);

		canvas.drawBitmap(clone, rSource, rTarget, jigsawPaint);
	}

	@Override
	public boolean canProcessTouchIndex() {
		return true;
	}

	@Override
	public Bitmap getProcessedBitmap(Context context, Bitmap originalBitmap) {
		return originalBitmap;
	}

	@Override
	public boolean hasFilterEffect() {
		if(mFilterType != null && mFilterType.length() > 0){
			return true;
		}
		return false;
	}

	@Override
	public void release() {
		// The isRecycled checks and nulling make a second release call do nothing.
		if(mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
			mMaskBitmap.recycle();
			mMaskBitmap = null;
		}
		if(mBorderEditMode != null && !mBorderEditMode.isRecycled()) {
			mBorderEditMode.recycle();
			mBorderEditMode = null;
		}
		if(mBorderMouseOver != null && !mBorderMouseOver.isRecycled()) {
			mBorderMouseOver.recycle();
			mBorderMouseOver = null;
		}
		mFilterType = null;
	}

	@Override
	public JigsawImageView createJigsawImageView(Context context) {
		// The view gets these exact bitmap instances, so release recycles the bitmaps the view
		// holds.
		return new JigsawImageView(context, mMaskBitmap,mRoateDegree,mBorderEditMode,mBorderMouseOver);
	}
}
