/*
 * Feeds an adapter view with one thumbnail per entry of CommonUtils.TEXTBACK_COLOR_CNT. Each
 * thumbnail is loaded from a numbered PNG in the app's assets and set as the background of a
 * RoundedImageView. Rows are inflated once and reused through a ViewHolder tag.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.filtercamera.utils.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;

public class TextBackAdapter extends BaseAdapter {
	
	//launching context
    private Context context;
    
    /**
     * Cell width in pixels, from the constructor; the thumbnail gets this width and a third of it
     * as height, e.g. 300 gives 300 by 100.
     */
    int IMAGE_CELL = 0;
    
    public TextBackAdapter(Context context, int imageCell){
    	this.context = context;
    	this.IMAGE_CELL = imageCell;
    }
    
	@Override
	public int getCount() {
		return CommonUtils.TEXTBACK_COLOR_CNT.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.line_textback_one, null);
			holder.img_thumb = (RoundedImageView)convertView.findViewById(R.id.img_thumb);
			convertView.setTag(holder);
			
			// Sizing happens only when a row is inflated, since recycled views keep their params.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img_thumb.getLayoutParams();
			lp.width = IMAGE_CELL;
			lp.height = IMAGE_CELL / 3;
			holder.img_thumb.setLayoutParams(lp);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}		
		
		Drawable d = null;
		String imgname = String.format("images/ground/ground_%d.png", position);
		// If the asset cannot be opened, d stays null and setBackground(null) clears whatever the
		// recycled view showed before.
		try (InputStream is = context.getAssets().open(imgname)) {
			d = Drawable.createFromStream(is, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		holder.img_thumb.setBackground(d);
		
		return convertView;
	}
	
	class ViewHolder{
		RoundedImageView img_thumb;
	}

}
