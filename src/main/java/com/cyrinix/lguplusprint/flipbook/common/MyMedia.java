package com.cyrinix.lguplusprint.flipbook.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MyMedia {
	private static final String TAG = "com.morako.common.MyMedia";
	public static final int MINIMUM_FREE_SIZE = 200;	//최소 용량
	public static final int CROP_MAX_SIZE = 470;	//크롭 최대 사이즈
	public static final int MAIN_PICTURE_WIDTH = 290;
	public static final int MAIN_PICTURE_HEIGHT = 244;
	
	// Camera
	private static Uri mCaptureUri;	 //캡쳐 이미지
	public static final Matrix mMatrix = new Matrix();
	
	public static final int THREAD_FAIL_MEDIA = 17364;
	public static final int THREAD_LACK_MEMORY = 17365;		//메모리 부족
	
	// REQ 코드
	public static final int RECODE_GET_GALLERY_IMAGE = 119;
	public static final int RECODE_GET_TAKEPICTURE_IMAGE = 120;
	public static final int RECODE_CROP_CALLERY_IMAGE = 123;
	public static final int RECODE_CROP_TAKEPICTURE_IMAGE = 124;
	
	// 이미지 출처 타입
	public static final int FROM_GALLERY = 125;
	public static final int FROM_CAMERA = 126;
	
	public static final String TEMP_PICTURE_FILENAME = "photo_temppicture.jpg";

	
	/** whether if sdcard is mounted or not.
	 * @return true if mounted. false for otherwise. */
    private static boolean isSDCARDMounted(){

        String status = Environment.getExternalStorageState();

        if(status.equals(Environment.MEDIA_MOUNTED))
            return true;

        return false;

    }
    
    /** get temp picture file on external storage.
     * @return temp file, or null if external storage is not mounted. */
    public static File getTempFile() {

        if(isSDCARDMounted()){

            File f = new File(Environment.getExternalStorageDirectory(), TEMP_PICTURE_FILENAME);

            // A failed create is only logged and the File is still returned, so callers cannot
            // rely on the file existing.
            try {
                f.createNewFile();		
            } catch (IOException e) {
            	Log.e("getTempFileError", e.toString());
            } catch (Exception e) {
                Log.e("getTempFileError", e.toString());
            }

            return f;

        } else{

        	return null;
        }

    }
    
    
    /** remove image about taking a picture */
    public static void removeTempImage() {

		// Clearing the URI after deleting makes a second call do nothing.
		if(mCaptureUri != null) {
			File dstFile = new File(mCaptureUri.getPath());
			if(dstFile.exists()) 
				dstFile.delete();
			mCaptureUri = null;
		}
	}
	
	/**
	 * Sends THREAD_LACK_MEMORY when the formatted free external size is below MINIMUM_FREE_SIZE;
	 * parseInt throws NumberFormatException if the formatted text is not a plain integer.
	 */
	public static void setFreeMemory(Activity activity, Handler main_handler) {

		if(Integer.parseInt(Utils.FormatSize2(Utils.GetAvailableExternalMemorySize())) < MINIMUM_FREE_SIZE){
			main_handler.sendEmptyMessage(MyMedia.THREAD_LACK_MEMORY);
		}
	}
	
	/** 
	 * 비율을 유지하면서 지정한 너비에 맞게 비트맵 크기를 조정한다.
	 * 
	 * @param bmpSource	원본 비트맵
	 * @param newWidth	최종 너비
	 * 
	 * @return	리사이징된 비트맵 객체
	 */
	public static final Bitmap getResizedBitmap(Bitmap bmpSource, int newWidth){
		
		int width = bmpSource.getWidth();
		int height = bmpSource.getHeight(); 
		
		// keep the aspect ratio for the given width
		float newThumbWidth, newThumbHeight;
		newThumbWidth = newWidth;
		// Height keeps the source ratio: 800x600 with newWidth 400 gives 400 / 1.333 = 300, so
		// both scale factors are 0.5.
		newThumbHeight = (newThumbWidth / ((float)width / (float)height) );
		
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		
		// RESIZE THE BIT MAP
		matrix.postScale( (newThumbWidth / (float)width), (newThumbHeight / (float)height) );
		//RECREATE THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bmpSource, 0, 0, width, height, matrix, true);
		
		return resizedBitmap;
	}

	/**
	 * get microthumbnail image.
	 * @param ctx activity.
	 * @param albumId album id.
	 * @return image. */
	public static final Bitmap getThumbnailImage_micro(Activity ctx,long albumId) {

		return MediaStore.Images.Thumbnails.getThumbnail(ctx.getApplicationContext().getContentResolver(),albumId, MediaStore.Images.Thumbnails.MICRO_KIND,	null);
	}/////////////////

	/** 
	 * get miniframethumbnail image.
	 * @param ctx activity.
	 * @param albumId album id.
	 * @return image. */
	public static final Bitmap getThumbnailImage_mini(Activity ctx,long albumId) {

		return MediaStore.Images.Thumbnails.getThumbnail(ctx.getApplicationContext().getContentResolver(),albumId, MediaStore.Images.Thumbnails.MINI_KIND, null);
	}/////////////////

	/** 
	 * get real image.
	 * @param ctx activity.
	 * @param imageId image id.
	 * @return image. */
	public static final Bitmap getRealImage(Activity ctx,long imageId) {

		Uri newuri = getImageUri(ctx, imageId);
		if (newuri == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		// Decodes at a quarter of each side, so a 4000x3000 photo comes back as 1000x750, a
		// sixteenth of the pixels.
		options.inSampleSize = 4;
		try {
			InputStream in = ctx.getContentResolver().openInputStream(newuri);
			try {
				return BitmapFactory.decodeStream(in, null, options); 
			} finally {
				Utils.closeQuietly(in);
			}
		} catch (FileNotFoundException e) 
		{
			// Returns null when the content URI cannot be opened.
			return null;
		}
	}/////////////////

	/** 
	 * get image path.
	 * @param ctx activity.
	 * @param imageId image id.
	 * @return image path. */
	public static final String getImagePath(Activity ctx,long imageId) {
		ContentResolver cr = ctx.getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN};
		Cursor photocursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				MediaStore.Images.Media._ID + "=?",
				new String[] { String.valueOf(imageId) },
				MediaStore.Images.Media.DATE_TAKEN + " DESC");

		// Null when no image row has this id.
		if(photocursor.moveToFirst()) {
			StringBuilder url = new StringBuilder();
			url.append("content://media/external/images/media/");
			url.append(imageId);
			String result = url.toString();
			photocursor.close();
			return result;
		} else { 
			photocursor.close();
			return null;
		}
	}/////////////////

	/** 
	 * combine images.
	 * @param images images.
	 *@return combined image. */
	public static final Bitmap combineImages(Bitmap[] images) {
		Bitmap output = null;
		int width  = 410;	// 출력 너비는 410 고정
		int height = 0;
		final int padding = 10;

		// Output height is the sum of all heights plus one padding between neighbours: heights
		// 100, 200 and 50 give 350 + 2 x 10 = 370. An empty array gives -10, and createBitmap
		// throws.
		for (Bitmap image : images) {
			height += image.getHeight();
		}
		output = Bitmap.createBitmap(width, height + (images.length - 1)
				* padding, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		int top = 0;
		for (int i = 0 ; i < images.length ; i++) {
			Bitmap image = images[i];
			int left = 0;
			Paint paint = null;
			// Every image is drawn unscaled at x = 0, so anything wider than 410 is cut off on the
			// right.
			canvas.drawBitmap(image, left, top, paint);
			top += image.getHeight();
			if (i < (images.length - 1)) {
				top += padding;
			}
		}
		return output;
	}/////////////////

	/** 
	 * get image url.
	 * @param ctx activity.
	 * @param imageId image id.
	 * @return image url. */
	public static final Uri getImageUri(Activity ctx,long imageId){
		ContentResolver cr = ctx.getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATE_TAKEN};
		Cursor photoCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				MediaStore.Images.Media._ID + "=?",
				new String[] { String.valueOf(imageId) },
				MediaStore.Images.Media.DATE_TAKEN + " DESC");

		// The URI is rebuilt from the row id under the external media base; null when no row
		// matches.
		if(photoCursor.moveToFirst()){
			StringBuilder url = new StringBuilder();
			url.append("content://media/external/images/media/");
			url.append(photoCursor.getString(photoCursor.getColumnIndex(MediaStore.Images.Media._ID)));
			Uri newuri = Uri.parse(url.toString());
			Log.i("TAG", "newuri   "+ newuri);

			photoCursor.close();
			return newuri;
		}else{
			photoCursor.close();
			return null;
		}
	}/////////////////

}
