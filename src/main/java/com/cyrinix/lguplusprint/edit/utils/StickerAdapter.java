/*
 * Lists sticker categories, mixing built-in sets from CommonUtils.STICKER_SET_THUMBS and
 * STICKER_SET_NAMES with downloaded categories whose count, names and image URLs are kept in the
 * "PhotoCracker" SharedPreferences. getCount and getView both re-read Update_Category_Count on
 * each call, so the two always agree on the downloaded count. mHaveUpdate chooses between two
 * position layouts. selPos highlights one row with an orange border.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.filtercamera.utils.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StickerAdapter extends BaseAdapter 
{
    /**
     * -1 matches no position, so no row is highlighted until setSelectPos is called.
     */
    int selPos = -1;
    /**
     * When true, built-in set 0 sits at position 0 with downloaded categories after it; when
     * false, downloaded categories come first and built-in set 0 is left out.
     */
    boolean mHaveUpdate = true;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context c;
	DisplayImageOptions options;
		
	public StickerAdapter(Context c) 
	{
		this.c = c;
		selPos = -1;
		mHaveUpdate = true;
    	options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc (true)
		.build();		
	}
	public StickerAdapter(Context c, boolean mHaveUpdate) 
	{
		this.c = c;
		selPos = -1;
		this.mHaveUpdate = mHaveUpdate;
    	options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc (true)
		.build();
	}

    public void setSelectPos(int selPos) {
        this.selPos = selPos;
    }
	

	//---returns the number of images---
	public int getCount() 
	{
		SharedPreferences prefs;
        prefs = c.getSharedPreferences("PhotoCracker", Context.MODE_PRIVATE);
        int updateCount = prefs.getInt("Update_Category_Count", 0);
        if(mHaveUpdate)
        	return CommonUtils.STICKER_SET_THUMBS.length + updateCount;
        else
        	return CommonUtils.STICKER_SET_THUMBS.length + updateCount - 1;
	}

	public Object getItem(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();

			convertView = View.inflate(c, R.layout.line_sticker_one, null);

			holder.img_thumb = (RoundedImageView) convertView.findViewById(R.id.img_thumb);
			holder.txt_name = (TextView) convertView.findViewById(R.id.tv_sticker);

			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}

		boolean bUpdateCategory = false;
		int categoryIdx = 0;
        SharedPreferences prefs;
        prefs = c.getSharedPreferences("PhotoCracker", Context.MODE_PRIVATE);
        int updateCount = prefs.getInt("Update_Category_Count", 0);
        
        // Map the list position to either a downloaded category or a built-in sticker set
        if(mHaveUpdate == false)
        {
        	// Example with updateCount 3: positions 0, 1 and 2 map to downloaded categories 2, 1
        	// and 0, so the newest comes first; position 3 maps to built-in set 1.
        	if(position >= updateCount)
        	{
        		bUpdateCategory = false;
	        	categoryIdx = position - updateCount + 1;        		
        	}
        	else
        	{
        		bUpdateCategory = true;
	        	categoryIdx = updateCount - position - 1;        		
        	}
        }
        else
        {
        	// Example with updateCount 3: position 0 is built-in set 0, positions 1 to 3 are
        	// downloaded categories 2, 1 and 0, and position 4 is built-in set 1.
        	if(position <= 0 || position > updateCount)
        	{
        		bUpdateCategory = false;
        		if(position == 0)
        			categoryIdx = 0;
        		else
        			categoryIdx = position - updateCount;
        	}
        	else
        	{
        		bUpdateCategory = true;
        		categoryIdx = updateCount - position;
        	}
        }
        
        
        if(bUpdateCategory)
        {
            String title = CommonUtils.getCategoryNameFromPref(c, "Update_Category_", categoryIdx);
            // A missing key yields an empty URL, and the image loader gets that string.
            String mainUrl = prefs.getString("Update_Category_Img_" + categoryIdx, "");
						
			// Clearing first stops a recycled row from showing its previous thumbnail while the
			// new one loads.
			holder.img_thumb.setImageBitmap(null);
			imageLoader.displayImage(mainUrl, holder.img_thumb, options);
			holder.txt_name.setText(title);					        	
        }
        else
        {
			holder.img_thumb.setImageResource(CommonUtils.STICKER_SET_THUMBS[categoryIdx]);
			holder.txt_name.setText(c.getResources().getString(CommonUtils.STICKER_SET_NAMES[categoryIdx]));					        			        	
        }
        
        // Runs for every bind, so a recycled row drops the highlight it had for an earlier
        // position.
        if(selPos == position)
            holder.img_thumb.setBorderColor(Color.parseColor("#ffff874c"));
        else
            holder.img_thumb.setBorderColor(Color.WHITE);
        return convertView;
	}
	
	class ViewHolder {
		RoundedImageView img_thumb;
		TextView txt_name;
	}	
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}	
}
