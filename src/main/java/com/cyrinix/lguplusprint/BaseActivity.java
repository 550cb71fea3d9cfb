/*
 * Builds GPUImage filter chains from numeric filter codes and walks the user through runtime
 * permission requests, as a base FragmentActivity. getFilterFromNumber replaces the shared group
 * gFilter, frees every bitmap held in the fields through recycleBitmap, then decodes lookup tables
 * and blend textures into those fields and appends filters to the group, reusing one lookup filter
 * instance across calls. The permission methods share four request codes: doPermission picks the
 * first missing group, doPermissionCase asks for it, and onRequestPermissionsResult chains
 * storage, phone, contacts and camera in that order, finishing the activity if storage is refused.
 */
package com.cyrinix.lguplusprint;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.filtercamera.EditFilterAdapter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

public class BaseActivity extends FragmentActivity {

	/**
	 * One lookup filter instance is created lazily and kept across calls, so each filter code only
	 * swaps its lookup bitmap instead of allocating a new filter.
	 */
	public GPUImageLookupFilter mFilter = null;
	/**
	 * Each bitmap field owns a decoded image that a filter in the current gFilter points to;
	 * recycleBitmap frees and nulls all of them. The names do not always match the blend they feed
	 * (code 201 puts LightenBitmap into an exclusion blend and screenBitmap into a soft-light
	 * blend), so go by the switch cases.
	 */
	public Bitmap lookupBitmap;
	public Bitmap softLightBitmap;
	public Bitmap nomalBitmap;
	public Bitmap exclusionBitmap;
	public Bitmap screenBitmap;
	public Bitmap multyplyBitmap;
	public Bitmap LightenBitmap;
	/**
	 * Tone-curve filter loaded from a raw curve resource by codes 209 and 212; it is replaced, not
	 * reused, on each such call.
	 */
	public GPUImageToneCurveFilter tFilter;
	/**
	 * Filter group rebuilt from scratch on every getFilterFromNumber call; the filters are applied
	 * in the order they are added.
	 */
	public GPUImageFilterGroup gFilter;
	/**
	 * Any message posted to this handler finishes the activity, whatever its content.
	 */
	public Handler mFinishHandler;

	public static final int REQ_CODE_ONE_ID_LOGIN = 5;
	
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
     * only storage, phone, camera and contacts are handled by the methods below, the rest fall
     * through their switches.
     */
    final int MY_PERMISSIONS_REQUEST_STORAGE = 10001;
    final int MY_PERMISSIONS_REQUEST_PHONE = 10002;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 10003;
    final int MY_PERMISSIONS_REQUEST_CONTACTS = 10004;
    final int MY_PERMISSIONS_REQUEST_SMS = 10005;
    final int MY_PERMISSIONS_REQUEST_LOCATION = 10006;
    final int MY_PERMISSIONS_REQUEST_MICROPHONE = 10007;
    final int MY_PERMISSIONS_REQUEST_CALL_LOG = 10008;
    final int MY_PERMISSIONS_REQUEST_SENSORS = 10009;
    final int MY_PERMISSIONS_REQUEST_CALENDAR = 10010;

    /**
     * Empty in this class; does nothing unless a subclass overrides it.
     */
    public void onDialogOKPressed() {
        
    }
    
    public void setGoogleAnalytics(String sValue){
    }
    
	public BaseActivity() {

		// Built in the constructor with the no-argument Handler, so it binds to the looper of the
		// thread that constructs the activity.
		mFinishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finish();
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SMLog.e("DEBUG", "BaseActivity");
	}

	/**
	 * Recycles each non-null bitmap field and sets it to null, so a second call is harmless. Any
	 * filter still holding one of these bitmaps must no longer be drawing, because the pixels are
	 * released.
	 */
	public void recycleBitmap() {
		if (lookupBitmap != null) {
			lookupBitmap.recycle();
			lookupBitmap = null;
		}
		if (softLightBitmap != null) {
			softLightBitmap.recycle();
			softLightBitmap = null;
		}
		if (nomalBitmap != null) {
			nomalBitmap.recycle();
			nomalBitmap = null;
		}
		if (exclusionBitmap != null) {
			exclusionBitmap.recycle();
			exclusionBitmap = null;
		}
		if (screenBitmap != null) {
			screenBitmap.recycle();
			screenBitmap = null;
		}
		if (multyplyBitmap != null) {
			multyplyBitmap.recycle();
			multyplyBitmap = null;
		}
		if (LightenBitmap != null) {
			LightenBitmap.recycle();
			LightenBitmap = null;
		}

	}

	/**
	 * Rebuilds gFilter for a filter code. 200, 300 and 400 give a pass-through filter; 201 to 220
	 * are fixed recipes of a lookup table and optional texture blends or effect filters; 301 to
	 * 317 and 401 to 416 blend a bundled texture named from the code; larger codes in each band
	 * read a downloaded texture path from preferences. Codes that match nothing, such as 221 to
	 * 299, leave the group empty.
	 */
	public void getFilterFromNumber(int number) {

		SharedPreferences prefs = getSharedPreferences("PhotoCracker", MODE_PRIVATE);
		prefs.getInt("Update_Filter_Art_Count", 0);
		prefs.getInt("Update_Filter_Light_Count", 0);

		// A new group each call plus the recycle that follows means bitmaps from the previous call
		// are freed here; callers must stop rendering the old group before calling again.
		gFilter = new GPUImageFilterGroup();
		recycleBitmap();
		switch (number) {
		case 200:
		{
			GPUImageFilter filter = new GPUImageFilter();
			gFilter.addFilter(filter);
			break;
		}

		case 201:
		{
			recycleBitmap();
			// Every lookup recipe follows the same order: ensure the shared lookup filter exists,
			// decode the table into lookupBitmap, set it, then add it to the group before any
			// blend layer.
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			// Decode failures here are swallowed, leaving lookupBitmap null before setBitmap is
			// called.
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_3);
			} catch (Exception e) {
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			LightenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_10);
			GPUImageExclusionBlendFilter exclusionFilter = new GPUImageExclusionBlendFilter();
			exclusionFilter.setBitmap(LightenBitmap);
			gFilter.addFilter(exclusionFilter);

			screenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_7);
			GPUImageSoftLightBlendFilter filter = new GPUImageSoftLightBlendFilter();
			filter.setBitmap(screenBitmap);
			gFilter.addFilter(filter);

			break;
		}

		case 202:
		{
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_3);
			} catch (Exception e) {
				Log.e("ActivityCamera",e.toString());
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			screenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_1);
			GPUImageSoftLightBlendFilter filter = new GPUImageSoftLightBlendFilter();
			filter.setBitmap(screenBitmap);
			gFilter.addFilter(filter);

			break;
		}

		case 203:{
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_2);
			} catch (Exception e) {
				Log.e("ActivityCamera",e.toString());
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			nomalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_3);
			GPUImageNormalBlendFilter blendFilter = new GPUImageNormalBlendFilter();
			blendFilter.setBitmap(nomalBitmap);
			// Unlike the other recipes, the multiply blend with the light mask is added before the
			// lookup filter, so the mask is applied first and then color-graded.
			gFilter.addFilter(blendFilter);

			break;
		}

		case 204:{

			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_6);
			} catch (Exception e) {
				Log.e("ActivityCamera",e.toString());
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			exclusionBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_5);
			GPUImageExclusionBlendFilter EFilter = new GPUImageExclusionBlendFilter();
			EFilter.setBitmap(exclusionBitmap);
			gFilter.addFilter(EFilter);

			softLightBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_6);
			GPUImageSoftLightBlendFilter filter = new GPUImageSoftLightBlendFilter();
			filter.setBitmap(softLightBitmap);
			gFilter.addFilter(filter);

			break;
		}

		case 300:{
			GPUImageFilter filter = new GPUImageFilter();
			gFilter.addFilter(filter);
			break;
		}
		case 400: {
			GPUImageFilter filter = new GPUImageFilter();
			gFilter.addFilter(filter);
			break;
		}
		case 205: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_3);
			} catch (Exception e) {
				Log.e("ActivityCamera",e.toString());
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			screenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_8);
			GPUImageScreenBlendFilter blendFilter = new GPUImageScreenBlendFilter();
			blendFilter.setBitmap(screenBitmap);
			gFilter.addFilter(blendFilter);

			break;
		}

		case 206: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			multyplyBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lightmask_1);
			GPUImageMultiplyBlendFilter multyFilter = new GPUImageMultiplyBlendFilter();
			multyFilter.setBitmap(multyplyBitmap);
			gFilter.addFilter(multyFilter);

			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_12);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			break;
		}

		case 207: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_11);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			break;
		}

		case 208: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_4);
			} catch (Exception e) {
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			softLightBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_2);
			GPUImageSoftLightBlendFilter filter2 = new GPUImageSoftLightBlendFilter();
			filter2.setBitmap(softLightBitmap);
			gFilter.addFilter(filter2);

			break;
		}

		case 209: {
			recycleBitmap();

			// The curve is read from a raw resource stream; the overlay blend is then applied on
			// top of the tone-adjusted image.
			tFilter = new GPUImageToneCurveFilter();
			tFilter.setFromCurveFileInputStream(getResources()
					.openRawResource(R.raw.contrast2));
			gFilter.addFilter(tFilter);

			screenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_11);
			GPUImageOverlayBlendFilter fillter = new GPUImageOverlayBlendFilter();
			fillter.setBitmap(screenBitmap);
			gFilter.addFilter(fillter);

			break;
		}
		
		// Tone curve only; no bitmap fields are filled, so recycleBitmap has nothing new to free
		// from this case.
		case 212: {

			tFilter = new GPUImageToneCurveFilter();
			tFilter.setFromCurveFileInputStream(getResources().openRawResource(
					R.raw.cross));
			gFilter.addFilter(tFilter);

			break;
		}
		
		case 210: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_5);
			} catch (Exception e) {
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			softLightBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_7);
			GPUImageSoftLightBlendFilter softFilter = new GPUImageSoftLightBlendFilter();
			softFilter.setBitmap(softLightBitmap);
			gFilter.addFilter(softFilter);

			break;
		}
		
		case 211: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_6);
			} catch (Exception e) {
				Log.e("ActivityCamera",e.toString());
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			exclusionBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_4);
			GPUImageExclusionBlendFilter exclusionFilter = new GPUImageExclusionBlendFilter();
			exclusionFilter.setBitmap(exclusionBitmap);
			gFilter.addFilter(exclusionFilter);

			softLightBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_9);
			GPUImageSoftLightBlendFilter filter2 = new GPUImageSoftLightBlendFilter();
			filter2.setBitmap(softLightBitmap);
			gFilter.addFilter(filter2);

			break;
		}
		
		case 213: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_7);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			break;
		}
		
		case 214: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();

			lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_9);
			
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			break;
		}
		
		case 215: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_8);
			} catch (Exception e) {
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
			break;
		}
		
		case 216: {
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_10);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
			break;
		}
		
		case 217: {

			recycleBitmap();
			// Edge, sketch and crosshatch effects need no textures, so these cases only add a
			// single filter after freeing the old bitmaps.
			GPUImageSobelThresholdFilter mSobelFilter = new GPUImageSobelThresholdFilter();
			gFilter.addFilter(mSobelFilter);

			break;
		}
		
		case 218: {

			recycleBitmap();
			GPUImageSketchFilter sketchFilter = new GPUImageSketchFilter();
			gFilter.addFilter(sketchFilter);

			break;
		}
		
		case 219: {

			recycleBitmap();
			// Passes explicit crosshatch spacing 0.01 and line width 0.005; code 220 uses the
			// library defaults instead.
			GPUImageCrosshatchFilter crosshatchFilter = new GPUImageCrosshatchFilter(
					0.01f, 0.005f);
			gFilter.addFilter(crosshatchFilter);

			break;
		}
		
		case 220: {

			recycleBitmap();
			GPUImageCrosshatchFilter crosshatchFilter = new GPUImageCrosshatchFilter();
			gFilter.addFilter(crosshatchFilter);

			break;
		}

		default: {
			// Bundled art textures: 401..416
			if (number > 400 && number <= 416) {

				// Bundled art codes share the same base as the light codes: lookup_6 table, then
				// exclusion blend with texture_5, then a soft-light blend of the per-code texture.
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.lookup_6);
				} catch (Exception e) {
					Log.e("ActivityCamera",e.toString());
				}
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				exclusionBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.texture_5);
				GPUImageExclusionBlendFilter EFilter = new GPUImageExclusionBlendFilter();
				EFilter.setBitmap(exclusionBitmap);
				gFilter.addFilter(EFilter);

				// The texture is found by name at run time, e.g. code 405 looks up drawable
				// "filter_art_405"; a code without such a drawable yields whatever id
				// getResourceId returns for a miss.
				int resource = CommonUtils.getResourceId(this, "filter_art_"
						+ number, "drawable", getPackageName());

				multyplyBitmap = BitmapFactory.decodeResource(getResources(),
						resource);
				GPUImageSoftLightBlendFilter filter = new GPUImageSoftLightBlendFilter();
				filter.setBitmap(multyplyBitmap);
				gFilter.addFilter(filter);
				break;
			}

			// Downloaded art textures, path stored in preferences
			if (number > 400) {
				Bitmap texture = CommonUtils.getBitmap(Uri.parse("file://"
						+ prefs.getString("Update_Filter_Art_ImageUrl"
						+ (number - 400 - EditFilterAdapter.ART_FILTER_COUNT), "")), this, 160000);

				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.lookup_6);
				} catch (Exception e) {
				}
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				exclusionBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.texture_5);
				GPUImageExclusionBlendFilter EFilter = new GPUImageExclusionBlendFilter();
				EFilter.setBitmap(exclusionBitmap);
				gFilter.addFilter(EFilter);

				// Storing the downloaded texture in softLightBitmap hands its ownership to the
				// fields, so the next recycleBitmap frees it.
				softLightBitmap = texture;
				GPUImageSoftLightBlendFilter filter = new GPUImageSoftLightBlendFilter();
				filter.setBitmap(texture);
				gFilter.addFilter(filter);
				break;
			}

			// Bundled light textures: 301..317
			if (number > 300 && number <= 317) {

				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.lookup_6);
				} catch (Exception e) {
					Log.e("ActivityCamera",e.toString());
				}
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				exclusionBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.texture_5);
				GPUImageExclusionBlendFilter EFilter = new GPUImageExclusionBlendFilter();
				EFilter.setBitmap(exclusionBitmap);
				gFilter.addFilter(EFilter);

				// Resolved by name like the art textures; the result is kept in multyplyBitmap
				// even though it feeds a soft-light blend.
				int resource = CommonUtils.getResourceId(this, "filter_light_"
						+ number, "drawable", getPackageName());

				multyplyBitmap = BitmapFactory.decodeResource(getResources(),
						resource);
				GPUImageSoftLightBlendFilter filter = new GPUImageSoftLightBlendFilter();
				filter.setBitmap(multyplyBitmap);
				gFilter.addFilter(filter);
				break;
			}

			// Downloaded light textures, path stored in preferences
			if (number > 300) {
				Bitmap texture = CommonUtils.getBitmap(Uri.parse("file://"
						+ prefs.getString("Update_Filter_Light_ImageUrl"
						+ (number - 300 - EditFilterAdapter.LIGHT_FILTER_COUNT), "")), this, 160000);

				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.lookup_6);
				} catch (Exception e) {
				}
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);

				exclusionBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.texture_5);
				GPUImageExclusionBlendFilter EFilter = new GPUImageExclusionBlendFilter();
				EFilter.setBitmap(exclusionBitmap);
				gFilter.addFilter(EFilter);

				// Ownership passes to softLightBitmap here too, so the downloaded light texture is
				// freed on the next rebuild.
				softLightBitmap = texture;
				GPUImageSoftLightBlendFilter filter = new GPUImageSoftLightBlendFilter();
				filter.setBitmap(texture);
				gFilter.addFilter(filter);
			}
			break;
		}

		}
	}

	/**
	 * Shows the saved-photo toast and finishes at once; the message and delay arguments are not
	 * read.
	 */
	public void showFinishActivity(String msg, int delay) {
		Toast.makeText(this, R.string.saved_photo, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Reports whether the required groups are granted. A group counts as granted when any one of
	 * its permissions is granted, because each test uses && over "not granted": storage fails only
	 * if both read and write are denied. With bAllCheck the phone, contacts and camera groups are
	 * checked in that order as well.
	 */
	protected boolean getCheckPermission(boolean bAllCheck){
        
        if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        	return false;    	
        
        if(bAllCheck){        
	        if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
	                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)
	                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))
	        {
	        	return false;
	        }
	        else{
	        	if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
		                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
		                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED))
		        {
		        	return false;
		        }
	        	else{		        	
		        	if((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
			        {			        	
		        		return false;
			        }		        
	        	}
	        }
        }
        
        return true;
        
    }

    /**
     * Same per-group test as getCheckPermission for one request code; codes without a case, such
     * as the SMS or location codes, return true.
     */
    protected boolean getCheckPermissionCase(int nCaseNum){
    	switch(nCaseNum)
    	{
        case MY_PERMISSIONS_REQUEST_STORAGE:	        
            
            if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
            	return false;			            
            break;
        case MY_PERMISSIONS_REQUEST_PHONE:
            
            if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))
            {
            	return false;
            }		        
            break;
	    case MY_PERMISSIONS_REQUEST_CAMERA:	     
	    	
	        if((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
	        {			        	
            	return false;
	        }		        
	        break;      
	    case MY_PERMISSIONS_REQUEST_CONTACTS:	  
	    	
        	if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
	                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
	                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED))
	        {
	        	return false;
	        }
	        break;        
    	}
    	
    	return true;
    }

    /**
     * Requests storage first if that group is missing. Only when storage passes and bAllCheck is
     * set does it look further, requesting the first missing group among phone, contacts and
     * camera and stopping there; with bAllCheck false and storage granted it does nothing.
     */
    protected void doPermission(boolean bAllCheck){    	
    	
        if(getCheckPermissionCase(MY_PERMISSIONS_REQUEST_STORAGE))        	
        {        	
        	 if(bAllCheck){      	        
 	        	if(!getCheckPermissionCase(MY_PERMISSIONS_REQUEST_PHONE))
 	            {	 	        	 			        	 
 	        		doPermissionCase(MY_PERMISSIONS_REQUEST_PHONE);
 	            	return;
 	            } 	         	
 	        	else{
 	        		if(!getCheckPermissionCase(MY_PERMISSIONS_REQUEST_CONTACTS))
 		            {	 	        	 			        	 
 	 	        		doPermissionCase(MY_PERMISSIONS_REQUEST_CONTACTS);
 	 	            	return;
 	 	            } 	
 	        		else{
 	        			if(!getCheckPermissionCase(MY_PERMISSIONS_REQUEST_CAMERA))
 			            {	 	        	 			        	 
 		 	        		doPermissionCase(MY_PERMISSIONS_REQUEST_CAMERA);		        			        		 	 	                
 		 	            	return;
 		 	            } 
 	        		}
 	        	}
        	 }     		
        }
        else
        	doPermissionCase(MY_PERMISSIONS_REQUEST_STORAGE);
    }
    
    /**
     * Requests a whole group only when every permission in it is denied; if any one is granted no
     * request is made, so no result callback follows. The returns inside the cases end the method
     * the same way the breaks do.
     */
    protected void doPermissionCase(int nCaseNum) {
    	switch(nCaseNum)
    	{
        case MY_PERMISSIONS_REQUEST_STORAGE:	        
            
            if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
            {
            	ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }		            
            break;
        case MY_PERMISSIONS_REQUEST_PHONE:
            
            if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))
            {
            	ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_PHONE);
            	return;
            }		        
            break;
	    case MY_PERMISSIONS_REQUEST_CAMERA:	     
	    	
	        if((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
	        {
	        	ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.CAMERA},
	                    MY_PERMISSIONS_REQUEST_CAMERA);
	        	return;
	        }		        
	        break;      
	    case MY_PERMISSIONS_REQUEST_CONTACTS:	  
	    	
        	if((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
	                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
	                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED))
	        {
	        	ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS},
	                    MY_PERMISSIONS_REQUEST_CONTACTS);

	        	return;
	        }
	        break;        
    	}
    }
    
    /**
     * Drives the permission chain from one result to the next: storage, then phone, contacts and
     * camera. Because doPermissionCase issues no request for a group that already has a grant, the
     * chain stops at the first group that needs nothing. After camera, doPermission(false) only
     * rechecks storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
            	            	
            	boolean bResult = false;
            	
            	bResult = getResponseGrant(grantResults);
            	
            	// Refusing every storage permission closes the activity; granting at least one
            	// moves on to the phone group.
            	if(!bResult){
                	
                	this.finish();
                }
                else{
                	doPermissionCase(MY_PERMISSIONS_REQUEST_PHONE);
                }
                break;
            }
            // Phone and contacts results are not examined; the next group is asked for whether or
            // not anything was granted.
            case MY_PERMISSIONS_REQUEST_PHONE: {            	   
            	doPermissionCase(MY_PERMISSIONS_REQUEST_CONTACTS);
                break;
            }           
            case MY_PERMISSIONS_REQUEST_CONTACTS:{
            	doPermissionCase(MY_PERMISSIONS_REQUEST_CAMERA);
                break;
            } 
            case MY_PERMISSIONS_REQUEST_CAMERA:{
            	doPermission(false);
                break;
            } 
        }
    }

    /**
     * Returns true as soon as any entry is granted, e.g. {DENIED, GRANTED} gives true. An empty
     * array, which a cancelled request can produce, leaves the loop unrun and returns false.
     */
    protected boolean getResponseGrant(int[] grantResults){
    	boolean bResult = false;
    	
    	for(int i=0;i<grantResults.length;i++){
    		if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                bResult = true;
                break;
    		}
    	}
    	
    	return bResult;
    }
    
}
