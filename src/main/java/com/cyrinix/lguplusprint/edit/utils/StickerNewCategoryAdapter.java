/*
 * Lists downloadable sticker categories supplied as UpdateCategoryData items. Each row shows the
 * category image loaded from its URL through the image loader, a name from
 * CommonUtils.getCategoryName, and an on or off check mark taken from data.checked. The adapter
 * never changes checked, so the list shows it as it was at the last bind.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.filtercamera.utils.RoundedImageView;
import com.cyrinix.lguplusprint.update.UpdateCategoryData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StickerNewCategoryAdapter extends BaseAdapter 
{
    /**
     * Held by reference and cast element by element to UpdateCategoryData in getView; changes to
     * the caller's list show up on the next getCount.
     */
    private List<?> arrListItem = null;	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context c;
	DisplayImageOptions options;
		
	public StickerNewCategoryAdapter(Context c) 
	{
		this.c = c;
    	options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc (true)
		.build();
	}
	public StickerNewCategoryAdapter(Context c, List<?> arrListItem) 
	{
		this.c = c;
    	options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc (true)
		.build();
    	
        this.arrListItem = arrListItem;
	}

	//---returns the number of images---
	public int getCount() 
	{
        return arrListItem.size();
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

			convertView = View.inflate(c, R.layout.line_new_sticker_one, null);

			holder.img_thumb = (RoundedImageView) convertView.findViewById(R.id.img_thumb);
			holder.txt_name = (TextView) convertView.findViewById(R.id.tv_sticker);
			holder.imgCheck = (ImageView)convertView.findViewById(R.id.imgCheck);

			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}

		// A position at or past the end leaves the row showing whatever its recycled view held.
		if(position < arrListItem.size())
        {
        	UpdateCategoryData data = (UpdateCategoryData) arrListItem.get(position);
		
			// Cleared so a recycled row doesn't show the previous category's image while the new
			// one loads.
			holder.img_thumb.setImageBitmap(null);
			imageLoader.displayImage(data.imageUrl, holder.img_thumb, options);
			holder.txt_name.setText(CommonUtils.getCategoryName(c, data));
			if(data.checked)
				holder.imgCheck.setImageResource(R.drawable.img_check_on);
			else
				holder.imgCheck.setImageResource(R.drawable.img_check_off);
        }
        return convertView;
	}
	
	class ViewHolder {
		RoundedImageView img_thumb;
		TextView txt_name;
		ImageView imgCheck;
	}	
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}	
}
