/*
 * Builds the GPUImage filter chain for a numeric filter position and leaves it in the public field
 * gFilter for the caller to apply. getFilterFromNumber replaces gFilter with a fresh group on
 * every call, then adds one or more filters in the order they should run. Typically that is a
 * shared lookup filter whose table image comes from a drawable, followed by blend filters whose
 * second image is a texture drawable or, for downloaded filters, an image file whose path is
 * stored in the "PhotoCracker" preferences. Decoded images are kept in bitmap fields inherited
 * from BaseActivity, and recycleBitmap() is called before each case reloads them.
 */
package com.cyrinix.lguplusprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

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

public class BaseFilterActivity extends com.cyrinix.lguplusprint.BaseActivity
{
	/**
	 * Single lookup filter shared by every lookup-based case. It is created lazily on first use
	 * and then kept, with only its table bitmap swapped on each call, so the same instance can
	 * appear in successive groups.
	 */
	public GPUImageLookupFilter mFilter = null;
	
	/**
	 * Result of the last getFilterFromNumber call. It is reassigned to a new group at the start of
	 * every call, so a reference taken earlier keeps the previous chain.
	 */
	public GPUImageFilterGroup 		gFilter;
	/**
	 * Tone-curve filter, rebuilt from a raw curve resource by the positions that use one (209 and
	 * 212); other positions leave the previous instance here.
	 */
	public GPUImageToneCurveFilter 	tFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		SMLog.e("DEBUG", "BaseFilterActivity");
	}
	
	/**
	 * Maps a position to a chain. 200, 300 and 400 give a pass-through, 201..220 are fixed
	 * presets, and 301..317 and 401..416 are bundled light and art filters. Other values above 300
	 * are downloaded filters looked up in preferences, and any remaining value leaves gFilter as
	 * an empty group.
	 */
	@Override
	public void getFilterFromNumber(int filterPosition)
	{
		// The same preferences file holds the stored image paths read by the downloaded-filter
		// branches in the default case.
		SharedPreferences app_preferences = getSharedPreferences("PhotoCracker", Context.MODE_PRIVATE);
		final int updatedArtFilterCnt = app_preferences.getInt("Update_Filter_Art_Count", 0);
		final int updatedLightFilterCnt = app_preferences.getInt("Update_Filter_Light_Count", 0);
		
		// GPUImageFilterGroup runs its filters in the order they are added, so each case below
		// adds them in rendering order.
		gFilter = new GPUImageFilterGroup();
		
		// Called once for every position before the switch; most cases call it again before
		// decoding their own images into the shared bitmap fields.
		recycleBitmap();
		
		switch(filterPosition)
		{
		// 200, 300 and 400 each add a plain GPUImageFilter, which passes the image through
		// unchanged, so the group is never empty for these positions.
		case 200:
				gFilter.addFilter(new GPUImageFilter());
			break;
			
		case 300:
			gFilter.addFilter(new GPUImageFilter());
			break;
			
		case 400:
			gFilter.addFilter(new GPUImageFilter());
			break;
			
		case 201:
			{
				recycleBitmap();

				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}

				// If decoding throws, the exception is dropped and setBitmap receives whatever
				// lookupBitmap holds at that point. Cases such as 202 and 203 log it instead,
				// while 206, 207, 213, 214 and 216 decode without a try at all.
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_3);
				} catch (Exception e) {}
				// The lookup maps each pixel's colour through the table image lookup_3, and the
				// exclusion and soft-light blends that follow then mix textures 10 and 7 into the
				// result.
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageExclusionBlendFilter mFilter2 = new GPUImageExclusionBlendFilter();

				// Each blend filter takes the decoded texture as its second input, and the group
				// feeds it the output of the filter added just before it.
				LightenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_10);
				mFilter2.setBitmap(LightenBitmap);

				gFilter.addFilter(mFilter2);


				//third filter
				GPUImageSoftLightBlendFilter mFilter3 = new GPUImageSoftLightBlendFilter();

				screenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_7);
				mFilter3.setBitmap(screenBitmap);

				gFilter.addFilter(mFilter3);
			}
			break;

		case 202:
			{
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_3);
				} catch (Exception e) { Log.e("ActivityCamera", e.toString()); }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageSoftLightBlendFilter mFilter2 = new GPUImageSoftLightBlendFilter();

				screenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_1);
				mFilter2.setBitmap(screenBitmap);

				gFilter.addFilter(mFilter2);
			}
			break;

		case 203:
			{
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_2);
				} catch (Exception e) { Log.e("ActivityCamera", e.toString()); }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageNormalBlendFilter mFilter2 = new GPUImageNormalBlendFilter();

				nomalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_3);
				mFilter2.setBitmap(nomalBitmap);

				gFilter.addFilter(mFilter2);
			}
			break;

		case 204:
			{
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_6);
				} catch (Exception e) { Log.e("ActivityCamera", e.toString()); }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageExclusionBlendFilter mFilter2 = new GPUImageExclusionBlendFilter();

				exclusionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_5);
				mFilter2.setBitmap(exclusionBitmap);

				gFilter.addFilter(mFilter2);


				//third filter
				GPUImageSoftLightBlendFilter mFilter3 = new GPUImageSoftLightBlendFilter();

				softLightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_6);
				mFilter3.setBitmap(softLightBitmap);

				gFilter.addFilter(mFilter3);
			}
			break;

		case 205:
			{
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_3);
				} catch (Exception e) { Log.e("ActivityCamera", e.toString()); }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageScreenBlendFilter mFilter2 = new GPUImageScreenBlendFilter();

				screenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_8);
				mFilter2.setBitmap(screenBitmap);

				gFilter.addFilter(mFilter2);
			}
			break;

		case 206:
			{
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();

				// multiply blend first, lookup applied afterwards
				GPUImageMultiplyBlendFilter mFilter3 = new GPUImageMultiplyBlendFilter();

				multyplyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lightmask_1);
				mFilter3.setBitmap(multyplyBitmap);
				gFilter.addFilter(mFilter3);

				// This decode is not wrapped in a try, so an exception from it leaves
				// getFilterFromNumber with the multiply blend already added to gFilter.
				lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_12);
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);
			}
			break;

		case 207:
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_11);
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);
			break;

		case 208:
			{
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_4);
				} catch (Exception e) { }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageSoftLightBlendFilter mFilter2 = new GPUImageSoftLightBlendFilter();

				softLightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_2);
				mFilter2.setBitmap(softLightBitmap);

				gFilter.addFilter(mFilter2);
			}
			break;

		case 209:
			{
				recycleBitmap();

				// Built fresh each time and configured from the raw curve file contrast2, with the
				// overlay blend of texture_11 added after it. This case uses no lookup filter.
				tFilter = new GPUImageToneCurveFilter();

				tFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.contrast2));
				gFilter.addFilter(tFilter);


				//second filter
				GPUImageOverlayBlendFilter mFilter2 = new GPUImageOverlayBlendFilter();

				screenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_11);
				mFilter2.setBitmap(screenBitmap);

				gFilter.addFilter(mFilter2);
			}
			break;

		case 210:
			{
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_5);
				} catch (Exception e) { }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageSoftLightBlendFilter mFilter2 = new GPUImageSoftLightBlendFilter();

				softLightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_7);
				mFilter2.setBitmap(softLightBitmap);

				gFilter.addFilter(mFilter2);
			}
			break;

		case 211:
		{
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			try {
				lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_6);
			} catch (Exception e) { Log.e("ActivityCamera", e.toString()); }
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);


			//second filter
			GPUImageExclusionBlendFilter mFilter2 = new GPUImageExclusionBlendFilter();

			exclusionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_4);
			mFilter2.setBitmap(exclusionBitmap);

			gFilter.addFilter(mFilter2);


			//third filter
			GPUImageSoftLightBlendFilter mFilter3 = new GPUImageSoftLightBlendFilter();

			softLightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_9);
			mFilter3.setBitmap(softLightBitmap);

			gFilter.addFilter(mFilter3);
		}
			break;

		case 212:
				// Only a tone curve from the raw resource cross. No bitmap is decoded, so only the
				// recycleBitmap() call at the top of the method runs for this position.
				tFilter = new GPUImageToneCurveFilter();
				tFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.cross));
				gFilter.addFilter(tFilter);
			break;

		case 213:
			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_7);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
			break;

		case 214:

			if (mFilter == null) {
				mFilter = new GPUImageLookupFilter();
			}
			recycleBitmap();
			lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_9);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
			break;

		case 215:
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_8);
				} catch (Exception e) { }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);
			break;

		case 216:
				if (mFilter == null) {
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_10);
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);
			break;

		case 217:
				recycleBitmap();
				// 217 to 220 are single shader effects with no textures: edge threshold, sketch,
				// and two crosshatch variants.
				gFilter.addFilter(new GPUImageSobelThresholdFilter());
			break;

		case 218:
				recycleBitmap();
				gFilter.addFilter(new GPUImageSketchFilter());
			break;

		case 219:
				recycleBitmap();
				// In GPUImage the crosshatch arguments are spacing and line width, here 0.010 and
				// 0.005; position 220 uses the library defaults instead.
				gFilter.addFilter(new GPUImageCrosshatchFilter(0.010f, 0.005f));
			break;

		case 220:
				recycleBitmap();
				gFilter.addFilter(new GPUImageCrosshatchFilter());
			break;

		// The branches are tested in order, so every value above 400 is taken by the first two and
		// never reaches the light branches. The light branches therefore see only 301..399, since
		// 300 and 400 have cases above.
		default:
			// 401..416: bundled art filters; above that: downloaded art filters
			if ( filterPosition > 400 && filterPosition <= 416)
			{
				if (mFilter == null) 
				{
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_6);
				} catch (Exception e) { Log.e("ActivityCamera", e.toString()); }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageExclusionBlendFilter mFilter2 = new GPUImageExclusionBlendFilter();

				exclusionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_5);
				mFilter2.setBitmap(exclusionBitmap);

				gFilter.addFilter(mFilter2);


				//third filter
				GPUImageSoftLightBlendFilter mFilter3 = new GPUImageSoftLightBlendFilter();

				// The third texture is looked up by name from the position, so 405 loads the
				// drawable filter_art_405. The lookup table and exclusion texture are the same for
				// all art positions.
				multyplyBitmap = BitmapFactory.decodeResource(getResources(), CommonUtils.getResourceId(this, "filter_art_" + (filterPosition), "drawable", getPackageName()));
				mFilter3.setBitmap(multyplyBitmap);

				gFilter.addFilter(mFilter3);

			}
			else if ( filterPosition > 400 )
			{
				String path = app_preferences.getString("Update_Filter_Art_ImageUrl" + (filterPosition-400-EditFilterAdapter.ART_FILTER_COUNT), "");
				Uri imgUri = Uri.parse("file://"+ path);
				// The image is loaded into a local before recycleBitmap() runs and is stored into
				// softLightBitmap only afterwards, where it becomes the soft-light texture.
				Bitmap tmpBitmap = CommonUtils.getBitmap(imgUri, this, 160000);

				if (mFilter == null)
				{
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_6);
				} catch (Exception e) { }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageExclusionBlendFilter mFilter2 = new GPUImageExclusionBlendFilter();

				exclusionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_5);
				mFilter2.setBitmap(exclusionBitmap);

				gFilter.addFilter(mFilter2);


				//third filter
				GPUImageSoftLightBlendFilter mFilter3 = new GPUImageSoftLightBlendFilter();

				softLightBitmap = tmpBitmap;
				mFilter3.setBitmap(softLightBitmap);
				gFilter.addFilter(mFilter3);
			}
			// 301..317: bundled light filters; above that: downloaded light filters
			else if ( filterPosition > 300 && filterPosition <= 317)
			{
				if (mFilter == null)
				{
					mFilter = new GPUImageLookupFilter();
				}
				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_6);
				} catch (Exception e) { Log.e("ActivityCamera", e.toString()); }
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageExclusionBlendFilter mFilter2 = new GPUImageExclusionBlendFilter();

				exclusionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_5);
				mFilter2.setBitmap(exclusionBitmap);

				gFilter.addFilter(mFilter2);


				//third filter
				GPUImageSoftLightBlendFilter mFilter3 = new GPUImageSoftLightBlendFilter();

				// Same chain as the art branch but with a named light texture, e.g. position 305
				// loads filter_light_305.
				multyplyBitmap = BitmapFactory.decodeResource(getResources(), CommonUtils.getResourceId(this, "filter_light_" + (filterPosition), "drawable", getPackageName()));
				mFilter3.setBitmap(multyplyBitmap);

				gFilter.addFilter(mFilter3);
			}
			else if ( filterPosition > 300 )
			{
				// Same numbering as downloaded art filters but offset from 300 by
				// LIGHT_FILTER_COUNT, so with LIGHT_FILTER_COUNT equal to c, position 301 + c
				// reads "Update_Filter_Light_ImageUrl1".
				String path = app_preferences.getString("Update_Filter_Light_ImageUrl" + (filterPosition-300-EditFilterAdapter.LIGHT_FILTER_COUNT), "");
				Uri imgUri = Uri.parse("file://"+ path);
				Bitmap tmpBitmap = CommonUtils.getBitmap(imgUri, this, 160000);

				if (mFilter == null)
				{
					mFilter = new GPUImageLookupFilter();
				}

				recycleBitmap();
				try {
					lookupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_6);
				} catch (Exception e) {}
				mFilter.setBitmap(lookupBitmap);
				gFilter.addFilter(mFilter);


				//second filter
				GPUImageExclusionBlendFilter mFilter2 = new GPUImageExclusionBlendFilter();

				exclusionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture_5);
				mFilter2.setBitmap(exclusionBitmap);

				gFilter.addFilter(mFilter2);


				//third filter
				GPUImageSoftLightBlendFilter mFilter3 = new GPUImageSoftLightBlendFilter();

				softLightBitmap = tmpBitmap;
				mFilter3.setBitmap(softLightBitmap);

				gFilter.addFilter(mFilter3);
			}
			// A position that matches no case and is not above 300 reaches here with nothing
			// added, leaving gFilter an empty group.
			break;
		}
	}
}
