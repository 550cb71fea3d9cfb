/*
 * Supplies thumbnail-and-label cells for a filter picker, with the category held in CATE_MODE
 * choosing which set is shown. Each position is mapped to an item index in a per-category range,
 * which getFilterImage and getFilterName turn into a bundled drawable and a label. In the art and
 * light categories, positions past the bundled count show downloaded entries whose names and local
 * thumbnail paths are kept in the "imory" shared preferences. updateRefresh reads the downloaded
 * counts, and loadUpdateInfo caches the entries for the current category. setCATE_MODE reruns that
 * load so the cache follows the category, and the cell whose item index equals filterSelPosition
 * gets an orange border.
 */
package com.cyrinix.lguplusprint.flipbook.album;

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
	
	/**
	 * Keeps the two subviews of an inflated line_filter cell in the view's tag, so recycled cells
	 * skip the findViewById lookups.
	 */
	class ViewHolder {
		RoundedImageView img_filter;
		TextView tv_filter;
		
	}

	private Resources res;
	private Typeface face;
	/**
	 * getCount returns 0 for any code not in this list, and getView fills content only for codes
	 * below 70.
	 */
	private int CATE_MODE = 41;	//41:common  42:art 43:light   70:모던, 71:패턴, 72:빈티지 
	/**
	 * Every marker starts at 200, the item index of the first common filter, so in common mode the
	 * first cell is bordered until setFilterSelPosition is called. getView reads only
	 * filterSelPosition; the other markers are just stored and returned.
	 */
	private int artSelPosition = 200;
	private int filterSelPosition = 200;
	private int lightSelPosition = 200;
	private int patternSelPosition = 200;
	private int simpleSelPosition = 200;
	private int themaSelPosition = 200;
	private Context context;
	
	/**
	 * Bundled item counts per category, which getCount adds to the matching downloaded count.
	 * Common 20 covers item indices 200–219, light 18 covers 300–317 and art 17 covers 400–416.
	 */
	public static int COMMON_FILTER_COUNT = 20;
	public static int ART_FILTER_COUNT = 17;
	public static int LIGHT_FILTER_COUNT = 18;
	public static int FRAME_MODERN_COUNT = 8;
	public static int FRAME_PATTERN_COUNT = 8;
	public static int FRAME_VINTAGE_COUNT = 8;
	
	/**
	 * Downloaded counts added to the bundled counts in getCount. Only the art and light counts are
	 * read from preferences, by updateRefresh; this class never assigns the frame counts, so they
	 * stay 0 unless set from outside.
	 */
	public int UPDATE_MODERN_FRAME_COUNT = 0;
	public int UPDATE_PATTERN_FRAME_COUNT = 0;
	public int UPDATE_VINTAGE_FRAME_COUNT = 0;
	public int UPDATE_ART_FILTER_COUNT = 0;
	public int UPDATE_LIGHT_FILTER_COUNT = 0;
	
    /**
     * Memory and disc caching let downloaded thumbnails be shown again on scroll without rereading
     * the file each time.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    SharedPreferences prefs;
    
    /**
     * Names and local thumbnail paths of the downloaded filters for the current category, where
     * index i matches key suffix i. Both arrays stay null until loadUpdateInfo runs in mode 42 or
     * 43.
     */
    String[]	update_names;
    String[]	update_thumbs;

	public EditFilterAdapter(Context context){
		this.context = context;
		this.res = context.getResources();

    options = new DisplayImageOptions.Builder() 
    	.cacheInMemory(true)
	    .cacheOnDisc(true)
	    .build();
    
    // CATE_MODE is still 41 here, so this only reads the counts; the arrays stay null until
    // setCATE_MODE(42) or setCATE_MODE(43).
    updateRefresh();
	}
	
	/**
	 * Call this after downloads change the stored counts. prefs has to be assigned before
	 * loadUpdateInfo runs, because that method reads from it.
	 */
	public void updateRefresh()
	{
		prefs = context.getSharedPreferences("imory", Context.MODE_PRIVATE);		
		UPDATE_ART_FILTER_COUNT = prefs.getInt("Update_Filter_Art_Count", 0);
		UPDATE_LIGHT_FILTER_COUNT = prefs.getInt("Update_Filter_Light_Count", 0);	
		
		loadUpdateInfo();
	}
	
	/**
	 * Rebuilds both arrays at the size of the current category's downloaded count, and missing
	 * keys become "". For example, an art count of 3 reads Update_Filter_Art_Name0 through Name2.
	 * In any other mode the arrays keep their previous contents.
	 */
	public void loadUpdateInfo()
	{
		if (CATE_MODE == 42)
		{
			update_names = new String[UPDATE_ART_FILTER_COUNT];
			update_thumbs = new String[UPDATE_ART_FILTER_COUNT];
			for (int i=0; i<UPDATE_ART_FILTER_COUNT; i++)
			{
				update_names[i] = prefs.getString("Update_Filter_Art_Name" + i, "");
				update_thumbs[i] = prefs.getString("Update_Filter_Art_ThumbUrl" + i, "");
			}
		}
		else if (CATE_MODE == 43)
		{
			update_names = new String[UPDATE_LIGHT_FILTER_COUNT];
			update_thumbs = new String[UPDATE_LIGHT_FILTER_COUNT];
			for (int i=0; i<UPDATE_LIGHT_FILTER_COUNT; i++)
			{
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
	 * For example, the art category with 2 downloads gives 17 + 2 = 19 cells, while common never
	 * adds downloads.
	 */
	@Override
	public int getCount() {
		
		if (CATE_MODE == 41)
			return COMMON_FILTER_COUNT;
		else if (CATE_MODE == 42)
			return ART_FILTER_COUNT + UPDATE_ART_FILTER_COUNT;
		else if (CATE_MODE == 43)
			return LIGHT_FILTER_COUNT + UPDATE_LIGHT_FILTER_COUNT;
		else if (CATE_MODE == 70)
			return FRAME_MODERN_COUNT + UPDATE_MODERN_FRAME_COUNT;
		else if (CATE_MODE == 71)
			return FRAME_PATTERN_COUNT + UPDATE_PATTERN_FRAME_COUNT;
		else if (CATE_MODE == 72)
			return FRAME_VINTAGE_COUNT + UPDATE_VINTAGE_FRAME_COUNT;
		else
			return 0;
	}

	public int getFilterSelPosition() {
		return filterSelPosition;
	}

	/**
	 * Both the item and the id are just the position; callers derive the item index themselves
	 * from CATE_MODE.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int itemIndex;
		
		// Inflate only when there is no recycled view; otherwise reuse the holder stored in its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.line_filter, null);
			holder.img_filter = (RoundedImageView)convertView.findViewById(R.id.img_filter);
			holder.tv_filter= (TextView)convertView.findViewById(R.id.tv_filter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// In frame categories 70–72 the view is returned without setting its image or text.
		if (CATE_MODE < 70)
		{
			// common filters use 200+, light 300+, art 400+
			itemIndex = 200 + position;
			int resId;

			if (CATE_MODE == 42)
			{
				itemIndex = 400 + position;
			}
			else if (CATE_MODE == 43)
			{
				itemIndex = 300 + position;
			}

			// The selection is compared by item index, not by position, so filterSelPosition must
			// use the current category's range. For example, 305 borders position 5 only in light
			// mode.
			if (itemIndex == filterSelPosition)
				holder.img_filter.setBorderColor(Color.parseColor("#ffff874c"));
			else
				holder.img_filter.setBorderColor(Color.WHITE);

			// Art positions from 17 onward are downloaded entries. For example, position 19 gives
			// item 419, and 419 − 17 − 400 = 2 is the array slot; the array size matches the count
			// getCount added.
			if (CATE_MODE == 42 && itemIndex >= (ART_FILTER_COUNT+400))
			{
				String fileurl = update_thumbs[itemIndex-ART_FILTER_COUNT-400];
				String filename = update_names[itemIndex-ART_FILTER_COUNT-400];
				holder.img_filter.setImageBitmap(null);
				imageLoader.displayImage("file://"+fileurl, holder.img_filter, options, new ImageLoadingListener() {
				    @Override
				    public void onLoadingStarted(String imageUri, View view) {
				    }
				    @Override
				    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				    }
				    @Override
				    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    	if (loadedImage != null)
				    	{
				    		ImageView imageView = (ImageView) view;
				    		imageView.setImageBitmap(loadedImage);
				            FadeInBitmapDisplayer.animate(imageView, 500);
				    	}
				    }
				    @Override
				    public void onLoadingCancelled(String imageUri, View view) {
				    }
				});		
				
				holder.tv_filter.setText(filename);		
			}
			else if (CATE_MODE == 43 && itemIndex >= (LIGHT_FILTER_COUNT+300))
			{
				// Light downloads are read straight from preferences rather than from the cached
				// arrays. For example, position 20 gives item 320 and key suffix 2.
				String fileurl = prefs.getString("Update_Filter_Light_ThumbUrl" + (itemIndex-LIGHT_FILTER_COUNT-300), "");
				String filename = prefs.getString("Update_Filter_Light_Name" + (itemIndex-LIGHT_FILTER_COUNT-300), "");
				
				holder.img_filter.setImageBitmap(null);
				imageLoader.displayImage("file://"+fileurl, holder.img_filter, options, new ImageLoadingListener() {
				    @Override
				    public void onLoadingStarted(String imageUri, View view) {
				    }
				    @Override
				    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				    }
				    @Override
				    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    	if (loadedImage != null)
				    	{
				    		ImageView imageView = (ImageView) view;
				    		imageView.setImageBitmap(loadedImage);
				            FadeInBitmapDisplayer.animate(imageView, 500);
				    	}
				    }
				    @Override
				    public void onLoadingCancelled(String imageUri, View view) {
				    }
				});		
				
				holder.tv_filter.setText(filename);		
			}
			else
			{
				// Bundled items take their drawable and label from the two lookup tables below,
				// both keyed by item index.
				resId = getFilterImage(itemIndex);
				
				holder.img_filter.setImageDrawable(res.getDrawable(resId));
				holder.tv_filter.setText(getFilterName(itemIndex));		
			}
		}
		
		return convertView;
	}

	public void setCATE_MODE(int cATE_MODE) {
		
		CATE_MODE = cATE_MODE;
		
		loadUpdateInfo();
	}

	public void setFilterSelPosition(int selPosition) {
		this.filterSelPosition = selPosition;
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

	public void setSimpleSelPosition(int simpleSelPosition) {
		this.simpleSelPosition = simpleSelPosition;
		// Both markers go back to 200, the same value used at construction.
		this.patternSelPosition = 200; // 패턴 위치를 초기값으로
		this.themaSelPosition = 200; // 테마 위치를 초기값으로
	}
	
	public void setThemaSelPosition(int themaSelPosition) {
		this.themaSelPosition = themaSelPosition;
	}
	
	/**
	 * Maps an item index to a bundled thumbnail. Index 300 and index 400, the first cells of the
	 * light and art lists, share the btn_down_filter drawable. Any unlisted index, including
	 * downloaded ones, falls back to the same drawable as 200.
	 */
	public int getFilterImage(int index)
	{
		int retimage;
		
		switch (index) {
		case 200: retimage = R.drawable.filter_thumb_0;	break;
		case 201: retimage = R.drawable.filter_thumb_201;	break;
		case 202: retimage = R.drawable.filter_thumb_202;	break;
		case 203: retimage = R.drawable.filter_thumb_203;	break;
		case 204: retimage = R.drawable.filter_thumb_204;	break;
		case 205: retimage = R.drawable.filter_thumb_205;	break;
		case 206: retimage = R.drawable.filter_thumb_206;	break;
		case 207: retimage = R.drawable.filter_thumb_207;	break;
		case 208: retimage = R.drawable.filter_thumb_208;	break;
		case 209: retimage = R.drawable.filter_thumb_209;	break;
		case 210: retimage = R.drawable.filter_thumb_210;	break;
		case 211: retimage = R.drawable.filter_thumb_211;	break;
		case 212: retimage = R.drawable.filter_thumb_212;	break;
		case 213: retimage = R.drawable.filter_thumb_213;	break;
		case 214: retimage = R.drawable.filter_thumb_214;	break;
		case 215: retimage = R.drawable.filter_thumb_215;	break;
		case 216: retimage = R.drawable.filter_thumb_216;	break;
		case 217: retimage = R.drawable.filter_thumb_217;	break;
		case 218: retimage = R.drawable.filter_thumb_218;	break;
		case 219: retimage = R.drawable.filter_thumb_220;	break;
		case 220: retimage = R.drawable.filter_thumb_219;	break;
		case 300: retimage = R.drawable.btn_down_filter;	break;
		case 301: retimage = R.drawable.filter_thumb_301;	break;
		case 302: retimage = R.drawable.filter_thumb_302;	break;
		case 303: retimage = R.drawable.filter_thumb_303;	break;
		case 304: retimage = R.drawable.filter_thumb_304;	break;
		case 305: retimage = R.drawable.filter_thumb_305;	break;
		case 306: retimage = R.drawable.filter_thumb_306;	break;
		case 307: retimage = R.drawable.filter_thumb_307;	break;
		case 308: retimage = R.drawable.filter_thumb_308;	break;
		case 309: retimage = R.drawable.filter_thumb_309;	break;
		case 310: retimage = R.drawable.filter_thumb_310;	break;
		case 311: retimage = R.drawable.filter_thumb_311;	break;
		case 312: retimage = R.drawable.filter_thumb_312;	break;
		case 313: retimage = R.drawable.filter_thumb_313;	break;
		case 314: retimage = R.drawable.filter_thumb_314;	break;
		case 315: retimage = R.drawable.filter_thumb_315;	break;
		case 316: retimage = R.drawable.filter_thumb_316;	break;
		case 317: retimage = R.drawable.filter_thumb_317;	break;
		case 400: retimage = R.drawable.btn_down_filter;	break;
		case 401: retimage = R.drawable.filter_thumb_401;	break;
		case 402: retimage = R.drawable.filter_thumb_402;	break;
		case 403: retimage = R.drawable.filter_thumb_403;	break;
		case 404: retimage = R.drawable.filter_thumb_404;	break;
		case 405: retimage = R.drawable.filter_thumb_405;	break;
		case 406: retimage = R.drawable.filter_thumb_406;	break;
		case 407: retimage = R.drawable.filter_thumb_407;	break;
		case 408: retimage = R.drawable.filter_thumb_408;	break;
		case 409: retimage = R.drawable.filter_thumb_409;	break;
		case 410: retimage = R.drawable.filter_thumb_410;	break;
		case 411: retimage = R.drawable.filter_thumb_411;	break;
		case 412: retimage = R.drawable.filter_thumb_412;	break;
		case 413: retimage = R.drawable.filter_thumb_413;	break;
		case 414: retimage = R.drawable.filter_thumb_414;	break;
		case 415: retimage = R.drawable.filter_thumb_415;	break;
		case 416: retimage = R.drawable.filter_thumb_416;	break;
		default: 
			retimage = R.drawable.filter_thumb_0;
			break;
		}
		
		return retimage;
	}

	/**
	 * Labels for the same item indices; 300 and 400 both read "Update". Unlisted indices return an
	 * empty string, so downloaded entries get their labels only from preferences in getView.
	 */
	public String getFilterName(int index)
	{
		String retname;
		
		switch (index) {
		case 200: retname = "ORIGIN";	break;
		case 201: retname = "SUGAR";	break;
		case 202: retname = "ELEGANT";	break;
		case 203: retname = "MUNCH";	break;
		case 204: retname = "PURE";		break;
		case 205: retname = "GRAPE";	break;
		case 206: retname = "B&W";		break;
		case 207: retname = "CURTAIN";	break;
		case 208: retname = "VIVID";	break;
		case 209: retname = "MIST";		break;
		case 210: retname = "NATURAL";	break;
		case 211: retname = "MORNING";	break;
		case 212: retname = "BRONZE";	break;
		case 213: retname = "BROWN";	break;
		case 214: retname = "ORANGE";	break;
		case 215: retname = "OLD";		break;
		case 216: retname = "MELLOW";	break;
		case 217: retname = "PRINT";	break;
		case 218: retname = "SKETCH";	break;
		case 219: retname = "ANDY";		break;
		case 220: retname = "W-CROSS";		break;
		case 300: retname = "Update";	break;
		case 301: retname = "SNOW_F";	break;
		case 302: retname = "FOREST";	break;
		case 303: retname = "INK_P";	break;
		case 304: retname = "HEAVEN";	break;
		case 305: retname = "INK_O";	break;
		case 306: retname = "TRIANGLE";	break;
		case 307: retname = "DOT";		break;
		case 308: retname = "INK_N";	break;
		case 309: retname = "BEE";		break;
		case 310: retname = "FANTASY";	break;
		case 311: retname = "STAR";		break;
		case 312: retname = "INK_G";	break;
		case 313: retname = "SKYFALL";		break;
		case 314: retname = "SNOW";			break;
		case 315: retname = "BUBBLE";			break;
		case 316: retname = "INK_B";	break;
		case 317: retname = "INK_S";	break;
		case 400: retname = "Update";	break;
		case 401: retname = "INDIAN";	break;
		case 402: retname = "THUNDER";	break;
		case 403: retname = "MAGIC";	break;
		case 404: retname = "MUSIC";	break;
		case 405: retname = "SEA";	    break;
		case 406: retname = "STRIPE";	break;
		case 407: retname = "RAIN";		break;
		case 408: retname = "STEEL";	break;
		case 409: retname = "ORIENT";	break;
		case 410: retname = "DREAM";	break;
		case 411: retname = "WALL";		break;
		case 412: retname = "GRASS";	break;
		case 413: retname = "PURPLE";	break;
		case 414: retname = "MIDNITE";	break;
		case 415: retname = "GALLERY";	break;
		case 416: retname = "PAINT";	break;
		default: 
			retname = "";
			break;
		}
		
		return retname;		
	}
}
