/*
 * Supplies the rows of the editor's filter and frame strips, with content chosen by the category
 * code in CATE_MODE. Each row's position becomes a three-digit row code: 200s, 300s or 400s.
 * getFilterImage, getFilterName and getFrameThumb turn that code into a drawable and a label. In
 * categories 42 and 43, downloaded entries come from the "PhotoCracker" SharedPreferences, loaded
 * by updateRefresh and loadUpdateInfo. They sit between the code-400 or code-300 "Update" row and
 * the built-ins. The selection is held as a value code in which downloaded entries follow the
 * built-ins; convertRToVPos and convertVToRPos translate between value codes and row codes.
 */
package com.cyrinix.lguplusprint.filtercamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.filtercamera.utils.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class EditFilterAdapter extends BaseAdapter {
	private Context context;
	private Resources res;
	
    /**
     * Built-in row counts per category. getCount adds the matching downloaded count to each of
     * them except the plain filter count.
     */
    public static int COMMON_FILTER_COUNT = 20;
    public static int ART_FILTER_COUNT = 17;
    public static int LIGHT_FILTER_COUNT = 18;
    public static int FRAME_MODERN_COUNT = 8;
    public static int FRAME_PATTERN_COUNT = 8;
    public static int FRAME_VINTAGE_COUNT = 8;
    
    /**
     * Current category: 41 plain filters, 42 art, 43 light, 70 to 72 modern, pattern and vintage
     * frames; any other value makes getCount return zero rows.
     */
    private int CATE_MODE = 41;
    /**
     * All selections start at code 200, the first plain filter and the first modern frame. Only
     * filterSelPosition is read by getView, and in categories 42 and 43 it is compared as a value
     * code.
     */
    private int filterSelPosition = 200;
    private int artSelPosition = 200;
    private int lightSelPosition = 200;
    private int simpleSelPosition = 200;
    private int patternSelPosition = 200;
    private int themaSelPosition = 200;
    
    SharedPreferences prefs;
    /**
     * updateRefresh does not load these, so they stay 0 unless assigned from outside; a frame row
     * past code 207, 307 or 407 gets the s_frame_noimage default from getFrameThumb.
     */
    public int UPDATE_MODERN_FRAME_COUNT = 0;
    public int UPDATE_PATTERN_FRAME_COUNT = 0;
    public int UPDATE_VINTAGE_FRAME_COUNT = 0;
    
	/**
	 * Downloaded filter counts, read by updateRefresh from Update_Filter_Art_Count and
	 * Update_Filter_Light_Count with 0 as the default.
	 */
	public int UPDATE_ART_FILTER_COUNT = 0;
	public int UPDATE_LIGHT_FILTER_COUNT = 0;

	/**
	 * Names and local thumbnail paths of the current category's downloaded entries, where index i
	 * matches preference key suffix i. They stay null until loadUpdateInfo runs in category 42 or
	 * 43, and only the art branch of getView reads them.
	 */
	String[] update_names;
	String[] update_thumbs;
	
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Typeface face;

	/**
	 * Thumbnails are cached in memory and on disk, so rebinding a recycled row doesn't reread the
	 * file.
	 */
	DisplayImageOptions options;
	
	 /**
	  * Per-row cache of child views. frame records whether the row was inflated from the frame
	  * layout, so getView can tell whether a recycled view fits the current category.
	  */
	 static class ViewHolder  {
	        RoundedImageView img_filter;
	        TextView tv_filter;
	        boolean frame;
	    }
	
	/**
	 * Reads the downloaded counts at once. Because the starting category is 41, loadUpdateInfo
	 * leaves the downloaded arrays null here.
	 */
	public EditFilterAdapter(Context context)
	{
		this.context = context;
		res = context.getResources();			
		
    	options = new DisplayImageOptions.Builder()
    	.cacheInMemory(true)
    	.cacheOnDisc(true)
    	.build();
    	
		updateRefresh();
	}
	
	/**
	 * Rereads both downloaded counts, then the per-entry names and paths for category 42 or 43.
	 * Call it after the stored counts change so getCount, the conversions and the arrays agree.
	 */
	public void updateRefresh() {
    	prefs = context.getSharedPreferences("PhotoCracker", Context.MODE_PRIVATE);
    	UPDATE_ART_FILTER_COUNT = prefs.getInt("Update_Filter_Art_Count", 0);
    	UPDATE_LIGHT_FILTER_COUNT = prefs.getInt("Update_Filter_Light_Count", 0);
		loadUpdateInfo();
	}
	
	/**
	 * Sizes both arrays to the current category's downloaded count and fills them from keys ending
	 * in the index; a missing key yields an empty string. In any other category the previous
	 * arrays are kept.
	 */
	public void loadUpdateInfo(){
		if(CATE_MODE==42){
			update_names = new String[UPDATE_ART_FILTER_COUNT]; 
			update_thumbs = new String[UPDATE_ART_FILTER_COUNT];
			for(int i=0;i<UPDATE_ART_FILTER_COUNT;i++) {
	    		update_names[i] = prefs.getString("Update_Filter_Art_Name" + i, "");
	    		update_thumbs[i] = prefs.getString("Update_Filter_Art_ThumbUrl" + i, "");
			}
		} else if(CATE_MODE==43){
			update_names = new String[UPDATE_LIGHT_FILTER_COUNT]; 
			update_thumbs = new String[UPDATE_LIGHT_FILTER_COUNT];
			for(int i=0;i<UPDATE_LIGHT_FILTER_COUNT;i++) {
		    	update_names[i] = prefs.getString("Update_Filter_Light_Name" + i, "");
		    	update_thumbs[i] = prefs.getString("Update_Filter_Light_ThumbUrl" + i, "");
			}
		}
	}
	
	public int getArtSelPosition() {
		return artSelPosition;
	}

	public int getCATE_MODE() {
		return CATE_MODE;
	}

	/**
	 * Built-in count plus downloaded count. In 42 the 17 built-ins include the Update row, so 3
	 * downloads give 20 rows: Update, three downloaded rows and codes 401 to 416.
	 */
	@Override
	public int getCount() {
		int totalIndex = 0;
		if(CATE_MODE == 41) {
			totalIndex = COMMON_FILTER_COUNT;
		} else if(CATE_MODE == 42) 
			totalIndex = ART_FILTER_COUNT + UPDATE_ART_FILTER_COUNT;
		else if(CATE_MODE == 43) 
			totalIndex = LIGHT_FILTER_COUNT + UPDATE_LIGHT_FILTER_COUNT;
		else if(CATE_MODE == 70) 
			totalIndex = FRAME_MODERN_COUNT + UPDATE_MODERN_FRAME_COUNT;
		else if(CATE_MODE == 71) 
			totalIndex = FRAME_PATTERN_COUNT + UPDATE_PATTERN_FRAME_COUNT;
		else if(CATE_MODE == 72) 
			totalIndex = FRAME_VINTAGE_COUNT + UPDATE_VINTAGE_FRAME_COUNT;
		return totalIndex;
	}

	public int getFilterSelPosition() {
		return filterSelPosition;
	}

	/**
	 * Returns the position itself, boxed; there is no separate item object.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getLightSelPosition() {
		return lightSelPosition;
	}

	public int getPatternSelPosition() {
		return patternSelPosition;
	}

	public int getSimpleSelPosition() {
		return simpleSelPosition;
	}

	public int getThemaSelPosition() {
		return themaSelPosition;
	}

	/**
	 * Binds one row: reuses or inflates a view, turns the position into a row code, gives the
	 * selected row an orange border and the others white, then fills the image and label from a
	 * downloaded entry or the built-in tables.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {	        
	    ViewHolder viewHolder;
	    // Reuse depends on the holder's frame flag matching the category, so switching between
	    // filters and frames never rebinds the wrong layout. The tag cast assumes every recycled
	    // view was made by this method.
	    if (view == null || ((ViewHolder) view.getTag()).frame != (CATE_MODE >= 70)) {
	        viewHolder = new ViewHolder();
	        viewHolder.frame = CATE_MODE >= 70;
	    	
	        // The layout is chosen when a row is inflated. A recycled view whose layout doesn't
	        // match the current category is inflated again.
	        if(CATE_MODE<70) {
				 view  = View.inflate(context, R.layout.line_filter, null);
	        } else {
	        		view  = View.inflate(context, R.layout.line_frame, null);
	        }
	        
	        viewHolder.img_filter = (RoundedImageView)view.findViewById(R.id.img_filter);
	        viewHolder.tv_filter = (TextView)view.findViewById(R.id.tv_filter);
	        view.setTag(viewHolder);
	    } else {
	        viewHolder = (ViewHolder) view.getTag();
	    }
		
		// Row code is position + 200, moved into the 400s for category 42 and the 300s for 43;
		// position 5 in category 43 gives 305.
		int selpos = 0;
		if(CATE_MODE<70) {
			int tmp = position + 200;
			selpos = tmp;
			if(CATE_MODE == 42)
				selpos = tmp + 200;
			else if(CATE_MODE == 43)
				selpos = tmp + 100;
			// For 42 and 43 the stored selection is a value code, so it is converted to a row code
			// before comparing; in 41 it is compared as stored.
			if(selpos == ((CATE_MODE == 42 | CATE_MODE == 43) ? convertVToRPos(CATE_MODE, filterSelPosition) : filterSelPosition))
				viewHolder.img_filter.setBorderColor(Color.parseColor("#ffff874c")); 
			else
				viewHolder.img_filter.setBorderColor(Color.WHITE); 
				
			// Rows 401 to 400+U are downloaded art entries, listed in reverse stored order: with U
			// = 3, row 401 reads index 2 and row 403 reads index 0. Row 400 and the built-in rows
			// go to later branches.
			if(CATE_MODE == 42 & selpos <= (400 + UPDATE_ART_FILTER_COUNT) & selpos > 400){
				int n = (UPDATE_ART_FILTER_COUNT - (selpos - 400));
				String thumb = update_thumbs[n];
				String name = update_names[n];
		        // Clears the recycled bitmap so the previous row's picture isn't shown while the
		        // file loads.
		        viewHolder.img_filter.setImageBitmap(null);

	    		imageLoader.displayImage("file://" + thumb, viewHolder.img_filter, options, new ImageLoadingListener() {
			            @Override
			            public void onLoadingStarted(String imageUri, View view) {				                
			            }
			
			            @Override
			            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {                
			            }
			
			            // On success the bitmap is set on the row's image again and faded in over
			            // 500 ms. Start, failure and cancel do nothing, so a failed load leaves
			            // the image cleared.
			            @Override
			            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {     
			            	if(loadedImage!=null) {
					                ImageView imageView = (ImageView) view;
					                imageView.setImageBitmap(loadedImage);
					                FadeInBitmapDisplayer.animate(imageView, 500);
			            	}
			            }
			            
	            	@Override
			            public void onLoadingCancelled(String imageUri, View view) {
			            }
	    		} );
		        viewHolder.tv_filter.setText(name);
			} else if(CATE_MODE == 42 & selpos > (400 + UPDATE_ART_FILTER_COUNT)) {
				// Built-in art rows follow the downloaded rows, so U is subtracted to reach the
				// table code: with U = 3, row 404 shows code 401.
				viewHolder.img_filter.setImageDrawable(res.getDrawable(getFilterImage(selpos - UPDATE_ART_FILTER_COUNT)));
		        viewHolder.tv_filter.setText(getFilterName(selpos - UPDATE_ART_FILTER_COUNT));
			} else if(CATE_MODE == 43 & selpos <= (300 + UPDATE_LIGHT_FILTER_COUNT) & selpos > 300){
				int n = (UPDATE_LIGHT_FILTER_COUNT - (selpos - 300));
				String thumb = prefs.getString("Update_Filter_Light_ThumbUrl" + n, "");
				String name = prefs.getString("Update_Filter_Light_Name" + n, "");
		        viewHolder.img_filter.setImageBitmap(null);
				
	    		imageLoader.displayImage("file://" + thumb, viewHolder.img_filter, options, new ImageLoadingListener() {
			            @Override
			            public void onLoadingStarted(String imageUri, View view) {				                
			            }
			
			            @Override
			            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {                
			            }
			
			            @Override
			            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {     
			            	if(loadedImage!=null) {
					                ImageView imageView = (ImageView) view;
					                imageView.setImageBitmap(loadedImage);
					                FadeInBitmapDisplayer.animate(imageView, 500);
			            	}
			            }
			            
	            		@Override
			            public void onLoadingCancelled(String imageUri, View view) {
			            }
	    		} );
			        viewHolder.tv_filter.setText(name);
			} else if(CATE_MODE == 43 & selpos > (300 + UPDATE_LIGHT_FILTER_COUNT)) {
				// Built-in light rows are shifted back by U: with U = 2, row 303 shows code 301.
				viewHolder.img_filter.setImageDrawable(res.getDrawable(getFilterImage(selpos - UPDATE_LIGHT_FILTER_COUNT)));
		        viewHolder.tv_filter.setText(getFilterName(selpos - UPDATE_LIGHT_FILTER_COUNT));
			} else {
				// Category 41 rows and the Update rows 300 and 400 use their code unchanged.
				viewHolder.img_filter.setImageDrawable(res.getDrawable(getFilterImage(selpos)));
		        viewHolder.tv_filter.setText(getFilterName(selpos));
			}
		} else {
			// Frame rows use the 200s for 70, the 300s for 71 and the 400s for 72. Only the
			// thumbnail is set; tv_filter is left untouched.
			int tmp = position + 200;
			selpos = tmp;
			if(CATE_MODE == 71)
				selpos = tmp + 100;
			else if(CATE_MODE == 72)
				selpos = tmp + 200;
	        viewHolder.img_filter.setImageDrawable(res.getDrawable(getFrameThumb(selpos)));
		}
		
		return view;
	}
	
	/**
	 * Turns a row code into a value code for 42 or 43. Built-in rows lose the U offset, and
	 * downloaded row 400+t becomes 400 + ART_FILTER_COUNT + (U - t), so stored index n lands on
	 * 417+n. With U = 3, row 401 (index 2) gives 419 and row 405 gives 402. The Update code and
	 * other categories pass through unchanged.
	 */
	public int convertRToVPos(int cate, int pos) {
		int n = 0;
		int t = pos;
		
		if(cate == 42) {
			n = 400;
			t -= n;
			if(t > 0 && t <= UPDATE_ART_FILTER_COUNT) 
				t = ART_FILTER_COUNT + (UPDATE_ART_FILTER_COUNT - t); 
			else if(t > 0 && t > UPDATE_ART_FILTER_COUNT) 
				t -= UPDATE_ART_FILTER_COUNT; 
		    return (n + t);
		} else if(cate == 43) {
			n = 300;
			t -= n;
			if(t > 0 && t <= UPDATE_LIGHT_FILTER_COUNT) 
				t = LIGHT_FILTER_COUNT + (UPDATE_LIGHT_FILTER_COUNT - t); 
			else if(t > 0 && t > UPDATE_LIGHT_FILTER_COUNT) 
				t -= UPDATE_LIGHT_FILTER_COUNT; 
		    return (n + t);
		} else
			return pos;
	}
	
	/**
	 * Inverse of convertRToVPos. Built-in value codes below 400 + ART_FILTER_COUNT gain U, and
	 * value 417+n becomes row 400 + U - n. With U = 3, 402 gives 405 and 419 gives 401.
	 */
	public int convertVToRPos(int cate, int pos) {
		int n = 0;
		int t = pos;
		
		if(cate == 42) {
			n = 400;
			t -= n;
			if(t > 0 && t < ART_FILTER_COUNT) 
				t = UPDATE_ART_FILTER_COUNT + t; 
			else if(t > 0 && t >= ART_FILTER_COUNT) 
				t = (UPDATE_ART_FILTER_COUNT - (t - ART_FILTER_COUNT)); 
		    return (n + t);
		} else if(cate == 43) {
			n = 300;
			t -= n;
			if(t > 0 && t < LIGHT_FILTER_COUNT) 
				t = UPDATE_LIGHT_FILTER_COUNT + t; 
			else if(t > 0 && t >= LIGHT_FILTER_COUNT) 
				t = (UPDATE_LIGHT_FILTER_COUNT - (t - LIGHT_FILTER_COUNT)); 
		    return (n + t);
		} else
			return pos;
	}

	/**
	 * Reloads the downloaded arrays for the new category. The list itself is not refreshed here.
	 */
	public void setCATE_MODE(int cATEMODE) {
		CATE_MODE = cATEMODE;
		loadUpdateInfo();
	}

	public void setFilterSelPosition(int filterSelPosition) {
		this.filterSelPosition = filterSelPosition;
	}

	public void setArtSelPosition(int artSelPosition) {
		this.artSelPosition = artSelPosition;
	}

	public void setLightSelPosition(int lightSelPosition) {
		this.lightSelPosition = lightSelPosition;
	}

	public void setPatternSelPosition(int patternSelPosition) {
		this.patternSelPosition = patternSelPosition;
	}

	/**
	 * Setting this selection also resets the pattern and thema selections to 200.
	 */
	public void setSimpleSelPosition(int simpleSelPosition) {
		this.simpleSelPosition = simpleSelPosition;
		patternSelPosition = 200;
		themaSelPosition = 200;
	}

	public void setThemaSelPosition(int themaSelPosition) {
		this.themaSelPosition = themaSelPosition;
	}
	
	/**
	 * Thumbnail for a filter code: 200 to 220 are plain filters, 301 to 317 and 401 to 416 are
	 * built-in light and art filters, and 300 and 400 both give btn_down_filter for the Update
	 * row.
	 */
	public int getFilterImage(int pos) {
		switch (pos) {
		case 200:
			return R.drawable.filter_thumb_0;
		case 201:
			return R.drawable.filter_thumb_201;
		case 202:
			return R.drawable.filter_thumb_202;
		case 203:
			return R.drawable.filter_thumb_203;
		case 204:
			return R.drawable.filter_thumb_204;
		case 205:
			return R.drawable.filter_thumb_205;
		case 206:
			return R.drawable.filter_thumb_206;
		case 207:
			return R.drawable.filter_thumb_207;
		case 208:
			return R.drawable.filter_thumb_208;
		case 209:
			return R.drawable.filter_thumb_209;
		case 210:
			return R.drawable.filter_thumb_210;
		case 211:
			return R.drawable.filter_thumb_211;
		case 212:
			return R.drawable.filter_thumb_212;
		case 213:
			return R.drawable.filter_thumb_213;
		case 214:
			return R.drawable.filter_thumb_214;
		case 215:
			return R.drawable.filter_thumb_215;
		case 216:
			return R.drawable.filter_thumb_216;
		case 217:
			return R.drawable.filter_thumb_217;
		case 218:
			return R.drawable.filter_thumb_218;
		case 219:
			return R.drawable.filter_thumb_220;
		case 220:
			return R.drawable.filter_thumb_219;
		case 300:
			return R.drawable.btn_down_filter;
		case 301:
			return R.drawable.filter_thumb_301;
		case 302:
			return R.drawable.filter_thumb_302;
		case 303:
			return R.drawable.filter_thumb_303;
		case 304:
			return R.drawable.filter_thumb_304;
		case 305:
			return R.drawable.filter_thumb_305;
		case 306:
			return R.drawable.filter_thumb_306;
		case 307:
			return R.drawable.filter_thumb_307;
		case 308:
			return R.drawable.filter_thumb_308;
		case 309:
			return R.drawable.filter_thumb_309;
		case 310:
			return R.drawable.filter_thumb_310;
		case 311:
			return R.drawable.filter_thumb_311;
		case 312:
			return R.drawable.filter_thumb_312;
		case 313:
			return R.drawable.filter_thumb_313;
		case 314:
			return R.drawable.filter_thumb_314;
		case 315:
			return R.drawable.filter_thumb_315;
		case 316:
			return R.drawable.filter_thumb_316;
		case 317:
			return R.drawable.filter_thumb_317;
		case 400:
			return R.drawable.btn_down_filter;
		case 401:
			return R.drawable.filter_thumb_401;
		case 402:
			return R.drawable.filter_thumb_402;
		case 403:
			return R.drawable.filter_thumb_403;
		case 404:
			return R.drawable.filter_thumb_404;
		case 405:
			return R.drawable.filter_thumb_405;
		case 406:
			return R.drawable.filter_thumb_406;
		case 407:
			return R.drawable.filter_thumb_407;
		case 408:
			return R.drawable.filter_thumb_408;
		case 409:
			return R.drawable.filter_thumb_409;
		case 410:
			return R.drawable.filter_thumb_410;
		case 411:
			return R.drawable.filter_thumb_411;
		case 412:
			return R.drawable.filter_thumb_412;
		case 413:
			return R.drawable.filter_thumb_413;
		case 414:
			return R.drawable.filter_thumb_414;
		case 415:
			return R.drawable.filter_thumb_415;
		case 416:
			return R.drawable.filter_thumb_416;
		// Any code outside the table falls back to the first plain thumbnail.
		default:
			return R.drawable.filter_thumb_0;
		}
	}
	
	/**
	 * Label for the codes getFilterImage maps. 300 and 400 both read "Update", and an unknown code
	 * returns an empty string.
	 */
	public String getFilterName(int pos) {		
		switch (pos) {
		case 200:
			return "ORIGIN";
		case 201:
			return "SUGAR";
		case 202:
			return "ELEGANT";
		case 203:
			return "MUNCH";
		case 204:
			return "PURE";
		case 205:
			return "GRAPE";
		case 206:
			return "B&W";
		case 207:
			return "CURTAIN";
		case 208:
			return "VIVID";
		case 209:
			return "MIST";
		case 210:
			return "NATURAL";
		case 211:
			return "MORNING";
		case 212:
			return "BRONZE";
		case 213:
			return "BROWN";
		case 214:
			return "ORANGE";
		case 215:
			return "OLD";
		case 216:
			return "MELLOW";
		case 217:
			return "PRINT";
		case 218:
			return "SKETCH";
		case 219:
			return "ANDY";
		case 220:
			return "W-CROSS";
		case 300:
			return "Update";
		case 301:
			return "SNOW_F";
		case 302:
			return "FOREST";
		case 303:
			return "INK_P";
		case 304:
			return "HEAVEN";
		case 305:
			return "INK_O";
		case 306:
			return "TRIANGLE";
		case 307:
			return "DOT";
		case 308:
			return "INK_N";
		case 309:
			return "BEE";
		case 310:
			return "FANTASY";
		case 311:
			return "STAR";
		case 312:
			return "INK_G";
		case 313:
			return "SKYFALL";
		case 314:
			return "SNOW";
		case 315:
			return "BUBBLE";
		case 316:
			return "INK_B";
		case 317:
			return "INK_S";
		case 400:
			return "Update";
		case 401:
			return "INDIAN";
		case 402:
			return "THUNDER";
		case 403:
			return "MAGIC";
		case 404:
			return "MUSIC";
		case 405:
			return "SEA";
		case 406:
			return "STRIPE";
		case 407:
			return "RAIN";
		case 408:
			return "STEEL";
		case 409:
			return "ORIENT";
		case 410:
			return "DREAM";
		case 411:
			return "WALL";
		case 412:
			return "GRASS";
		case 413:
			return "PURPLE";
		case 414:
			return "MIDNITE";
		case 415:
			return "GALLERY";
		case 416:
			return "PAINT";
		default:
			return "";
		}
	}
	
	/**
	 * Full-size frame drawable for codes 200 to 207, 300 to 307 and 400 to 407, matching
	 * getFrameThumb code for code; an unmatched code gives preview_btn_back_transparent.
	 */
	public int getFrameImageId(int pos) {
		int id = 0;
		
		switch (pos) {
		case 200:
			id = R.drawable.frame_modern_1;			
			break;
		case 201:
			id = R.drawable.frame_modern_2;			
			break;
		case 202:
			id = R.drawable.frame_modern_3;			
			break;
		case 203:
			id = R.drawable.frame_modern_4;			
			break;
		case 204:
			id = R.drawable.frame_modern_5;			
			break;
		case 205:
			id = R.drawable.frame_modern_6;			
			break;
		case 206:
			id = R.drawable.frame_modern_7;			
			break;
		case 207:
			id = R.drawable.frame_modern_8;			
			break;
		case 300:
			id = R.drawable.frame_pattern_1;				
			break;
		case 301:
			id = R.drawable.frame_pattern_2;			
			break;
		case 302:
			id = R.drawable.frame_pattern_3;			
			break;
		case 303:
			id = R.drawable.frame_pattern_4;			
			break;
		case 304:
			id = R.drawable.frame_pattern_5;			
			break;
		case 305:
			id = R.drawable.frame_pattern_6;			
			break;
		case 306:
			id = R.drawable.frame_pattern_7;			
			break;
		case 307:
			id = R.drawable.frame_pattern_8;			
			break;
		case 400:
			id = R.drawable.frame_vintage_1;			
			break;
		case 401:
			id = R.drawable.frame_vintage_2;			
			break;
		case 402:
			id = R.drawable.frame_vintage_3;			
			break;
		case 403:
			id = R.drawable.frame_vintage_4;			
			break;
		case 404:
			id = R.drawable.frame_vintage_5;			
			break;
		case 405:
			id = R.drawable.frame_vintage_6;			
			break;
		case 406:
			id = R.drawable.frame_vintage_7;			
			break;
		case 407:
			id = R.drawable.frame_vintage_8;			
			break;
		default:
			id = R.drawable.preview_btn_back_transparent;			
			break;
		}
		
		return id;
	}
	
	/**
	 * Small frame thumbnail shown by getView for the same codes as getFrameImageId.
	 */
	public int getFrameThumb(int pos) {
		int id = 0;
		
		switch (pos) {
			case 200:
				id = R.drawable.s_frame_modern_1;			
				break;
			case 201:
				id = R.drawable.s_frame_modern_2;			
				break;
			case 202:
				id = R.drawable.s_frame_modern_3;			
				break;
			case 203:
				id = R.drawable.s_frame_modern_4;			
				break;
			case 204:
				id = R.drawable.s_frame_modern_5;			
				break;
			case 205:
				id = R.drawable.s_frame_modern_6;			
				break;
			case 206:
				id = R.drawable.s_frame_modern_7;			
				break;
			case 207:
				id = R.drawable.s_frame_modern_8;			
				break;
			case 300:
				id = R.drawable.s_frame_pattern_1;				
				break;
			case 301:
				id = R.drawable.s_frame_pattern_2;			
				break;
			case 302:
				id = R.drawable.s_frame_pattern_3;			
				break;
			case 303:
				id = R.drawable.s_frame_pattern_4;			
				break;
			case 304:
				id = R.drawable.s_frame_pattern_5;			
				break;
			case 305:
				id = R.drawable.s_frame_pattern_6;			
				break;
			case 306:
				id = R.drawable.s_frame_pattern_7;			
				break;
			case 307:
				id = R.drawable.s_frame_pattern_8;			
				break;
			case 400:
				id = R.drawable.s_frame_vintage_1;			
				break;
			case 401:
				id = R.drawable.s_frame_vintage_2;			
				break;
			case 402:
				id = R.drawable.s_frame_vintage_3;			
				break;
			case 403:
				id = R.drawable.s_frame_vintage_4;			
				break;
			case 404:
				id = R.drawable.s_frame_vintage_5;			
				break;
			case 405:
				id = R.drawable.s_frame_vintage_6;			
				break;
			case 406:
				id = R.drawable.s_frame_vintage_7;			
				break;
			case 407:
				id = R.drawable.s_frame_vintage_8;			
				break;
			// An unmatched code, such as a frame row beyond the built-ins, shows the no-image
			// thumbnail.
			default:
				id = R.drawable.s_frame_noimage;			
				break;
		}
			
			return id;
	}
}
