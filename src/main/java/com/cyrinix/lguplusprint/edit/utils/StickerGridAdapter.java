/*
 * Shows the stickers of one category (type) as a grid of square thumbnails: built-in stickers
 * loaded from assets come first, then downloaded stickers whose local file paths are stored in
 * SharedPreferences. updateRefresh reads the downloaded count for the current type and
 * loadUpdateInfo fills update_thumbs from it, so the constructor and setType run both. getCount
 * and getView split the positions at the same point: STICKER_SET_COUNT[type] when type indexes
 * that array, else 0, which makes every item a downloaded one.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;

public class StickerGridAdapter extends BaseAdapter 
{
	private Context c;
	SharedPreferences prefs;
	/**
	 * The category index; it also forms part of the preference keys for that category's downloads.
	 */
	public int type  = 0 ;
    public String update_thumbs[] ;		
	/**
	 * The thumbnail width and height in pixels, applied only when a row is first inflated.
	 */
	public int IMAGE_SIZE = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int updateCount = 0;

	public StickerGridAdapter(Context c, int type, int imgSize) 
	{
		this.c = c;
		this.type = type;
		IMAGE_SIZE = imgSize;
    	options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc (true)
		.build();		
		updateRefresh();
	}

	public void updateRefresh() 
	{
        prefs = c.getSharedPreferences("PhotoCracker", Context.MODE_PRIVATE);		
        // For type 2 the key is "Update_Sticker_Count2_"; the count defaults to 0 when the key is
        // absent.
        updateCount = prefs.getInt("Update_Sticker_Count" + type + "_", 0);
        loadUpdateInfo();
	}
	
	public void loadUpdateInfo()
	{
		// Allocated anew with length updateCount, so a count of 0 gives an empty array and no
		// downloaded rows.
		update_thumbs = new String[updateCount];
		
		for(int i=0; i<updateCount; i++)
		{
			// For type 2 and i 0 the key is "Update_Sticker_ImageUrl2_0"; a missing key stores an
			// empty path.
			update_thumbs[i] = prefs.getString("Update_Sticker_ImageUrl" + type + "_" + i, "");
		}
	}
	
	public void setType(int type) 
	{
		this.type = type;
		updateRefresh();
	}
	public int getType() 
	{
		return type;
	}
	
	//---returns the number of images---
	public int getCount() {
		// Example: if STICKER_SET_COUNT[type] is 10 and updateCount is 3, the grid has 13 cells.
		if(type >= 0 && type < CommonUtils.STICKER_SET_COUNT.length)
			return CommonUtils.STICKER_SET_COUNT[type] + updateCount;

		return updateCount;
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

			convertView = View.inflate(c, R.layout.line_sticker_gridone, null);

			holder.img_thumb = (ImageView) convertView.findViewById(R.id.img_thumb);
			// The cast requires img_thumb's parent in line_sticker_gridone to be a LinearLayout;
			// recycled rows keep this size.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.img_thumb.getLayoutParams();
			layoutParams.width = IMAGE_SIZE;
			layoutParams.height = IMAGE_SIZE;
			holder.img_thumb.setLayoutParams(layoutParams);			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}
        // Built-in stickers come first, downloaded ones follow
        int selfIdx = 0;
		if(type >= 0 && type < CommonUtils.STICKER_SET_COUNT.length)
			selfIdx = CommonUtils.STICKER_SET_COUNT[type]; 
        // With 10 built-in stickers, positions 0 to 9 load from assets and position 12 loads
        // update_thumbs[2].
        if(position < selfIdx)
        {
            //get input stream
            String path = String.format("images/stickers/s%d/s%d.png", type, position) ;
            InputStream ims = null;
            try {
                // The asset is opened and decoded on the UI thread on every bind, with no caching.
                ims = c.getAssets().open(path);
                // load image as Drawable
                Drawable d = new BitmapDrawable(c.getResources(), BitmapFactory.decodeStream(ims));
                // set image to ImageView
                holder.img_thumb.setImageDrawable(d);
            }
            catch(IOException e){
                // If the asset is missing, a recycled row keeps the drawable it showed before.
                e.printStackTrace();
            }
            finally {
                // Runs even when open failed, in which case ims is still null.
                Utils.closeQuietly(ims);
            }
        }
        else
        {
			// Cleared first so the recycled row is blank until the asynchronous load completes.
			holder.img_thumb.setImageBitmap(null);
			imageLoader.displayImage("file://" + update_thumbs[position - selfIdx], holder.img_thumb, options, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view) 
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
				{
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
				{
					// The listener sets the bitmap itself and then fades it in over 500 ms.
					if(loadedImage != null)
					{
	            		ImageView vImg = (ImageView)view;
	            		vImg.setImageBitmap(loadedImage);
	            		FadeInBitmapDisplayer.animate(vImg, 500);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) 
				{
				}
			});			
        }
        return convertView;
	}
	
	class ViewHolder {
		ImageView img_thumb;
	}	
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}	
}
