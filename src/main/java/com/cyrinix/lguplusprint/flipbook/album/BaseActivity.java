/*
 * Builds GPUImage filter chains from a numeric filter code and keeps the decoded texture bitmaps
 * in fields, so each new chain first frees the textures of the previous one. The finished chain is
 * left in the public field gFilter for callers to read. Two other jobs share this base: asking the
 * media scanner to index a saved file, and sending a point-payment request for a list of items
 * through Connector. onCreate loads the private key that checkPoint later sends, so checkPoint
 * relies on onCreate having run. checkPoint reports success through a listener and shows a dialog
 * or toast otherwise.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.common.Utils;
import com.cyrinix.lguplusprint.flipbook.update.Connector;
import com.cyrinix.lguplusprint.flipbook.update.UpdateData;

import java.util.List;
import java.util.Map;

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
     * Listener handed to checkPoint; the code here calls onRequestFinish when the list is empty or
     * when the server answers "success".
     */
    public interface OnFinishCallbackListener {
        void onRequestFinish();

        void onRequestFail();
    }

    /**
     * Read from the "imory" preferences under "privatekey" in onCreate, defaulting to an empty
     * string, and sent as the last request parameter by checkPoint.
     */
    String mPrivateKey;
    /**
     * Kept in a field so the asynchronous Connector callback can reach the listener after
     * checkPoint has returned.
     */
    OnFinishCallbackListener mCheckCallback;

	/**
	 * Each field holds one texture decoded for the current chain so recycleBitmap can free it. A
	 * field name does not fix the blend mode it feeds: screenBitmap, for example, goes to
	 * soft-light, screen or overlay blends depending on the code.
	 */
	public Bitmap lookupBitmap;
	public Bitmap softLightBitmap;
	public Bitmap nomalBitmap;
	public Bitmap exclusionBitmap;
	public Bitmap screenBitmap;
	public Bitmap multyplyBitmap;
	public Bitmap LightenBitmap;



	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Loaded once per activity creation; a key saved later in the same preferences is not
		// picked up until the activity is recreated.
		mPrivateKey = getSharedPreferences("imory", MODE_PRIVATE).getString("privatekey", "");
	}
	/**
	 * Recycles each non-null texture to release its pixel memory, then nulls the field, so a
	 * second call in a row does nothing. getFilterFromNumber calls this before decoding new
	 * textures so two chains' bitmaps are not held at once.
	 */
	public void recycleBitmap() {
		
		if(lookupBitmap != null){
			lookupBitmap.recycle();
			lookupBitmap = null;
		}
		
		if(softLightBitmap != null) {
			softLightBitmap.recycle();
			softLightBitmap = null;
		}
		
		if(nomalBitmap != null) {
			nomalBitmap.recycle();
			nomalBitmap = null;
		}
		
		if(exclusionBitmap != null) {
			exclusionBitmap.recycle();
			exclusionBitmap = null;
		}
		
		if(screenBitmap != null) {
			screenBitmap.recycle();
			 screenBitmap = null;
		}
		
		if(multyplyBitmap != null) {
			multyplyBitmap.recycle();
			multyplyBitmap = null;
		}
		
		if(LightenBitmap != null) {
			LightenBitmap.recycle();
			LightenBitmap = null;
		}
	}
		
			/**
			 * Rebuilt from a raw curve file in cases 209 and 212.
			 */
			public GPUImageToneCurveFilter tFilter;
			/**
			 * Created on first use and then reused: later calls only swap its lookup bitmap.
			 */
			public GPUImageLookupFilter mFilter = null;
			
		/**
		 * Replaced by a new, empty group on every getFilterFromNumber call; filters then run in
		 * the order they are added.
		 */
		public GPUImageFilterGroup gFilter;
		
	// 200, 300 and 400 are the plain filter; 201-220 are built-in effects;
	// above 300 / 400 are light / art textures, bundled first, then downloaded ones
	public void getFilterFromNumber(int filterNum) {
		
		// Also read further down to find the stored file path of downloaded light and art
		// textures.
		SharedPreferences pref = getSharedPreferences("imory", MODE_PRIVATE);
		pref.getInt("Update_Filter_Art_Count", 0);
		pref.getInt("Update_Filter_Light_Count", 0);
		gFilter = new GPUImageFilterGroup();
		recycleBitmap();

		// Pass-through filter. Codes matching no branch (below 200, or 221 to 299) leave the group
		// empty.
		if (filterNum == 200 || filterNum == 300 || filterNum == 400) {
			gFilter.addFilter(new GPUImageFilter());
		} else if (filterNum == 201) {
			recycleBitmap();
			
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			// Decoding the lookup table is guarded here but not in some other cases. If decoding
			// throws, lookupBitmap stays null after the recycle.
			try{
			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_3);
			} catch (Exception ex) {
				
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			// The chain for 201 is a colour lookup, then an exclusion blend, then a soft-light
			// blend, each blend taking its own texture.
			GPUImageExclusionBlendFilter Lighten = new GPUImageExclusionBlendFilter();

			LightenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_10);
			Lighten.setBitmap(LightenBitmap);
			gFilter.addFilter(Lighten);

			GPUImageSoftLightBlendFilter screen = new GPUImageSoftLightBlendFilter();

			screenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_7);
			screen.setBitmap(screenBitmap);

			gFilter.addFilter(screen);

		} else if (filterNum == 202) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_3);
			} catch (Exception ex) {
				Log.e("ActivityCamera", ex.toString());
			}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageSoftLightBlendFilter color = new GPUImageSoftLightBlendFilter();

			screenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_1);
			color.setBitmap(screenBitmap);
			gFilter.addFilter(color);

		} else if (filterNum == 203) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();

			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_2);
				} catch (Exception ex) {
					Log.e("ActivityCamera", ex.toString());
				}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			
			GPUImageNormalBlendFilter normal = new GPUImageNormalBlendFilter();

			nomalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_3);
			normal.setBitmap(nomalBitmap);
			gFilter.addFilter(normal);
		} else if (filterNum == 204) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_6);
				} catch (Exception ex) {
					Log.e("ActivityCamera", ex.toString());
				}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageExclusionBlendFilter exclusion = new GPUImageExclusionBlendFilter();

			exclusionBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_5);
			// Tone curve read from a raw resource, followed by an overlay blend with a texture; no
			// lookup filter is used.
			exclusion.setBitmap(exclusionBitmap);
			gFilter.addFilter(exclusion);

			// Only a tone curve. recycleBitmap is not called in this case, so the previous chain's
			// textures stay allocated.
			GPUImageSoftLightBlendFilter softlight = new GPUImageSoftLightBlendFilter();

			softLightBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_6);

			// Cases 217 to 220 use shader-only filters that need no texture bitmaps.
			softlight.setBitmap(softLightBitmap);
			gFilter.addFilter(softlight);
		} else if (filterNum == 205) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_3);
				} catch (Exception ex) {
					Log.e("ActivityCamera", ex.toString());
				}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageScreenBlendFilter screen = new GPUImageScreenBlendFilter();

			screenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_8);
			screen.setBitmap(screenBitmap);
			gFilter.addFilter(screen);

		} else if (filterNum == 206) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();

			GPUImageMultiplyBlendFilter multiply = new GPUImageMultiplyBlendFilter();

			multyplyBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lightmask_1);
			multiply.setBitmap(multyplyBitmap);
			gFilter.addFilter(multiply);

			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_12);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
			
		} else if (filterNum == 207) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();

			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_11);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
		} else if (filterNum == 208) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_4);
				} catch (Exception ex) {
				
				}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageSoftLightBlendFilter redfilter = new GPUImageSoftLightBlendFilter();

			softLightBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_2);

			redfilter.setBitmap(softLightBitmap);
			gFilter.addFilter(redfilter);

		} else if (filterNum == 209) {
		
			recycleBitmap();
			tFilter = new GPUImageToneCurveFilter();
			tFilter.setFromCurveFileInputStream(getResources()
					.openRawResource(R.raw.contrast2));
			gFilter.addFilter(tFilter);

			GPUImageOverlayBlendFilter blur = new GPUImageOverlayBlendFilter();

			screenBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_11);
			blur.setBitmap(screenBitmap);
			gFilter.addFilter(blur);
		} else if (filterNum == 210) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_5);
				} catch (Exception ex) {
				
				}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageSoftLightBlendFilter bluefilter = new GPUImageSoftLightBlendFilter();

			softLightBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_7);

			bluefilter.setBitmap(softLightBitmap);
			gFilter.addFilter(bluefilter);
		} else if (filterNum == 211) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_6);
				} catch (Exception ex) {
					Log.e("ActivityCamera", ex.toString());
				}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageExclusionBlendFilter exclusion = new GPUImageExclusionBlendFilter();

			exclusionBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_4);
			exclusion.setBitmap(exclusionBitmap);
			gFilter.addFilter(exclusion);

			GPUImageSoftLightBlendFilter grayFilter = new GPUImageSoftLightBlendFilter();

			softLightBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_9);

			grayFilter.setBitmap(softLightBitmap);
			gFilter.addFilter(grayFilter);
		} else if (filterNum == 212) {

			tFilter = new GPUImageToneCurveFilter();
			tFilter.setFromCurveFileInputStream(getResources()
					.openRawResource(R.raw.cross));
			gFilter.addFilter(tFilter);
		} else if (filterNum == 213) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_7);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
		} else if (filterNum == 214) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();

			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_9);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
		} else if (filterNum == 215) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_8);
				} catch (Exception ex) {
					
				}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
		} else if (filterNum == 216) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			lookupBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lookup_10);
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);
		} else if (filterNum == 217) {
			recycleBitmap();
			GPUImageSobelThresholdFilter edge = new GPUImageSobelThresholdFilter();

			gFilter.addFilter(edge);
		} else if (filterNum == 218) {
			recycleBitmap();
			GPUImageSketchFilter sketch = new GPUImageSketchFilter();
			gFilter.addFilter(sketch);
		} else if (filterNum == 219){
			recycleBitmap();
			
			// Crosshatch with explicit spacing 0.01 and line width 0.005, against the library
			// defaults used for 220.
			GPUImageCrosshatchFilter cFilter = new GPUImageCrosshatchFilter(0.01f, 0.005f);
			
			gFilter.addFilter(cFilter);
		}else if (filterNum == 220){
			recycleBitmap();
			
			GPUImageCrosshatchFilter cFilter = new GPUImageCrosshatchFilter();
			
			gFilter.addFilter(cFilter);
		}else if (filterNum>400 && filterNum <= 400 + 16) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_6);
				} catch (Exception ex) {
					Log.e("ActivityCamera", ex.toString());
				}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageExclusionBlendFilter exclusion = new GPUImageExclusionBlendFilter();

			exclusionBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_5);

			exclusion.setBitmap(exclusionBitmap);
			gFilter.addFilter(exclusion);

			GPUImageSoftLightBlendFilter softlight = new GPUImageSoftLightBlendFilter();

			multyplyBitmap = BitmapFactory.decodeResource(getResources(),Utils.getResourceId(this, "filter_art_"+ (filterNum), "drawable", getPackageName()));
			softlight.setBitmap(multyplyBitmap);
			gFilter.addFilter(softlight);
			
		} else if (filterNum>400) {
			// Loaded before recycleBitmap runs and stored only in a local, so recycling does not
			// touch it; it then becomes softLightBitmap.
			Bitmap mBitmap = Utils.getBitmap(Uri.parse("file://" + pref.getString("Update_Filter_Art_ImageUrl" + (filterNum - 400 - EditFilterAdapter.ART_FILTER_COUNT), "")),this,160000);

			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_6);
				} catch (Exception ex) {
					
				}

			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageExclusionBlendFilter exclusion = new GPUImageExclusionBlendFilter();

			exclusionBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_5);

			exclusion.setBitmap(exclusionBitmap);
			gFilter.addFilter(exclusion);

			GPUImageSoftLightBlendFilter softlight = new GPUImageSoftLightBlendFilter();

			softLightBitmap = mBitmap;
			softlight.setBitmap(softLightBitmap);
			gFilter.addFilter(softlight);
			
		} else if (filterNum>300 && filterNum <= 300 + 17) {
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();
			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_6);
				} catch (Exception ex) {
					Log.e("ActivityCamera", ex.toString());
				}
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageExclusionBlendFilter exclusion = new GPUImageExclusionBlendFilter();

			exclusionBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_5);

			exclusion.setBitmap(exclusionBitmap);
			gFilter.addFilter(exclusion);

			GPUImageSoftLightBlendFilter softlight = new GPUImageSoftLightBlendFilter();

			multyplyBitmap = BitmapFactory.decodeResource(getResources(),Utils.getResourceId(this, "filter_light_"+ (filterNum), "drawable", getPackageName()));

			softlight.setBitmap(multyplyBitmap);
			gFilter.addFilter(softlight);
			
		} else if (filterNum > 300) {
			Bitmap mBitmap = Utils.getBitmap(Uri.parse("file://" + pref.getString("Update_Filter_Light_ImageUrl" + (filterNum - 300 - EditFilterAdapter.LIGHT_FILTER_COUNT), "")),this,160000);
			
			if (mFilter == null)
				mFilter = new GPUImageLookupFilter();

			recycleBitmap();

			try{
				lookupBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lookup_6);
				} catch (Exception ex) {
					
				}
			
			mFilter.setBitmap(lookupBitmap);
			gFilter.addFilter(mFilter);

			GPUImageExclusionBlendFilter exclusion = new GPUImageExclusionBlendFilter();

			exclusionBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture_5);

			exclusion.setBitmap(exclusionBitmap);
			gFilter.addFilter(exclusion);

			GPUImageSoftLightBlendFilter softlight = new GPUImageSoftLightBlendFilter();

			softLightBitmap = mBitmap;
			softlight.setBitmap(softLightBitmap);
			gFilter.addFilter(softlight);

		}

	}

	/**
	 * Asks the media scanner to index the saved file so it appears in the media store; the
	 * completion callback only logs the path and content URI.
	 */
	public void showFinishActivity(String filename, int count) {
		MediaScannerConnection.scanFile(this, new String[] { filename },
				null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});

	}
	// Sends PIdx/FontGB pairs for each item, followed by the private key
	public void checkPoint(List<UpdateData> mList, OnFinishCallbackListener callback){

		// An empty list notifies the listener straight away; the request below is still built,
		// with only the private key as a parameter.
		if(mList.size() == 0)
			callback.onRequestFinish();
		
		final String[] itemCodes = new String[mList.size()];
		for(int i=0;i<mList.size();i++){
			itemCodes[i] = "" + mList.get(i).pidx;
		}
		final Connector con = new Connector();
		mCheckCallback = callback;
		// For n items there are 2n+1 names: a PIdx/FontGB pair per item, then PrivateKey. For
		// example, items with pidx 7 and 9 give names [PIdx, FontGB, PIdx, FontGB, PrivateKey] and
		// values ["7", "N", "9", "N", key].
		String[] param = new String[itemCodes.length*2+1];
		for(int i=0;i<itemCodes.length;i++){
			param[i*2]="PIdx";
			param[i*2+1]="FontGB";
		}
		param[param.length-1] = "PrivateKey";
		
		String[] paramValue = new String[param.length];
		for(int i=0;i<itemCodes.length;i++){
			paramValue[i*2]=itemCodes[i];
			paramValue[i*2+1]="N";
		}
		paramValue[paramValue.length-1] = mPrivateKey;
		
		// Logs every value except the last one, the private key.
		for(int i=0;i<paramValue.length-1;i++){
			Log.e("itempay", paramValue[i].toString());
		}
		// Posts to the "ItemPay.asp" endpoint; the listener is stored in mCheckCallback before
		// this call so the result handler can use it.
		con.execAsyncMethod("ItemPay.asp", param,
				 paramValue, new Connector.Callback() {
					
					@Override
					public void callFinished(Object result, int code) {
						// A 200 result is read as a nested map, result → "paramset" → "rt". Only
						// the text "success" notifies the listener; any other value shows the
						// not-enough-points dialog.
						if(code == 200){
							try {
								Log.e("update", result.toString());
								Map map = (Map)result;
								Map map2 = (Map)map.get("paramset");
								Object ret = map2.get("rt");
								if(ret.toString().equals("success")){
									mCheckCallback.onRequestFinish();
								}else{
									AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						            builder.setTitle(R.string.alert_title);
						            builder.setMessage(R.string.no_enough_point)
						                   .setCancelable(true)
						                   .setPositiveButton(R.string.confirm,
						                           new DialogInterface.OnClickListener() {
						                       // Does nothing itself; the dialog still closes
						                       // because AlertDialog buttons dismiss it by default.
						                       public void onClick(DialogInterface dialog, int id) {
						                       }
						                   })
						                   .setNegativeButton(R.string.cancel,
						                           new DialogInterface.OnClickListener() {
						                       public void onClick(DialogInterface dialog, int id) {
						                            dialog.cancel();
						                       }
						                   });
						            AlertDialog alert = builder.create();
						            alert.show();
								}
							} catch (Exception ex) {
								// Any exception while reading the reply, such as a missing
								// "paramset" or "rt" key, ends here with a loading-failed toast.
								// The listener is not called.
								Toast.makeText(BaseActivity.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
							}
						}else{
							// A code other than 200 shows the same toast without calling the
							// listener.
							Toast.makeText(BaseActivity.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void callFailed() {
						// A failed request also only shows the toast; neither listener method is
						// called from here.
						Toast.makeText(BaseActivity.this, R.string.failed_loading, Toast.LENGTH_SHORT).show();
					}
				}, BaseActivity.this, true, true, true, "https://service.example/API/");
	}
}
