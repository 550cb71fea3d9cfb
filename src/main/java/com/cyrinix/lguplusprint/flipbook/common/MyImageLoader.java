/*
 * Loads images into ImageViews with Picasso. Each short overload fills in defaults (-1 for
 * resources and size, false for center crop) and delegates to the full eight-argument
 * loadImageWithPicasso. That method applies placeholder, error image, center crop and resize only
 * when their arguments ask for them. ImageTarget is a Picasso Target that logs failures, puts the
 * loaded bitmap on its ImageView, and compares and hashes by that view.
 */
package com.cyrinix.lguplusprint.flipbook.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class MyImageLoader {
	public static void loadImageWithPicasso(Context p_cont, ImageView p_iv, String p_url, int p_resId_placeholder, int p_resId_error, final int p_width, final int p_hight) {
		loadImageWithPicasso(p_cont, p_iv, p_url, p_resId_placeholder, p_resId_error, false, p_width, p_hight);
	}//////////////////
	
	
	public static void loadImageWithPicasso(Context p_cont, ImageView p_iv, String p_url, int p_resId_placeholder, int p_resId_error, final boolean p_isCenterCrop) {
		loadImageWithPicasso(p_cont, p_iv, p_url, p_resId_placeholder, p_resId_error, p_isCenterCrop, -1, -1);
	}//////////////////
	
	public static void loadImageWithPicasso(Context p_cont, ImageView p_iv, String p_url, int p_resId_placeholder, int p_resId_error) {
		loadImageWithPicasso(p_cont, p_iv, p_url, p_resId_placeholder, p_resId_error, false, -1, -1);
	}//////////////////
	
	public static void loadImageWithPicasso(Context p_cont, ImageView p_iv, String p_url, int p_resId) {
		// The single resource id serves as both placeholder and error image.
		loadImageWithPicasso(p_cont, p_iv, p_url, p_resId, p_resId, false, -1, -1);
	}//////////////////
	
	public static void loadImageWithPicasso(Context p_cont, ImageView p_iv, String p_url) {
		// Passing -1 for every option yields a plain load with no placeholder, error image, crop
		// or resize.
		loadImageWithPicasso(p_cont, p_iv, p_url, -1, -1, false, -1, -1);
	}//////////////////
	
	public static void loadImageWithPicasso(Context p_cont, ImageView p_iv, String p_url, int p_resId_placeholder, int p_resId_error, final boolean p_isCenterCrop, final int p_width, final int p_hight) {
		RequestCreator p_rc = Picasso.get().load(p_url);
		// Only positive resource ids are applied, so 0 or -1 leaves Picasso's default behaviour.
		if (p_resId_placeholder > 0) {
			p_rc.placeholder(p_resId_placeholder);
		}/////////////////
		
		if (p_resId_error > 0) {
			p_rc.error(p_resId_error);
		}/////////////////
		
		if (p_isCenterCrop) p_rc.centerCrop();
		// Only the width decides whether to resize; the height is passed through unchanged, so
		// width 300 and height 200 give resize(300, 200).
		if (p_width > 0) p_rc.resize(p_width, p_hight);
		// The request is started only here; every option above must be set before this call.
		p_rc.into(p_iv);
	}//////////////////
	
	public static class ImageTarget implements Target {
		ImageView iv;
		
		public ImageTarget(ImageView iv) {
			this.iv = iv;
		}/////////////////

		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) {
			Log.e("JN", "onBitmapFailed()");
		}/////////////////

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			Log.e("JN", "onBitmapLoaded()");
			iv.setImageBitmap(bitmap);
	    }/////////////////
		
		@Override
		public void onPrepareLoad(Drawable placeHolderDraw) {
		}/////////////////
		
		/**
		 * Hash and equality follow the wrapped ImageView, so two targets made for the same view
		 * count as equal.
		 */
		@Override
		public int hashCode() {
			return iv.hashCode();
		}/////////////////
		
		@Override
		public boolean equals(Object o) {
			if(o instanceof ImageTarget) {
				return iv.equals(((ImageTarget) o).iv);
			}
			return false;
		}/////////////////
	}
}
