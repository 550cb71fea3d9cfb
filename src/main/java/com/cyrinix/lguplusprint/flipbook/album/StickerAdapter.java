/*
 * Supplies one image row per drawable resource id in the application's GlobalStat.mSticker array.
 * Recycled rows are reused through an ImageHolder kept in the view's tag, so findViewById runs
 * once per inflated view.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;

public class StickerAdapter extends BaseAdapter{
	private Context mContext;
    private GlobalStat global;
	
	/**
	 * The application context must be GlobalStat, or the cast throws ClassCastException.
	 */
	public StickerAdapter(Context context){
		this.mContext = context;
		global = (GlobalStat)context.getApplicationContext();
	}
	
	@Override
	public int getCount() {
		return global.mSticker.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both just the position, which indexes mSticker.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder;
		
		if(convertView == null){
			holder = new ImageHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.item_sticker, null);
			holder.image = (ImageView)convertView.findViewById(R.id.iv_image);
			
			convertView.setTag(holder);
		}else{
			holder = (ImageHolder)convertView.getTag();
		}
		// If loading the drawable runs out of memory, the row shows blank instead of crashing.
		try{
			holder.image.setImageResource(global.mSticker[position]);
		}catch(OutOfMemoryError e){
			holder.image.setImageDrawable(null);
			
		}
		return convertView;
	}
	
	private class ImageHolder{
		ImageView image;
	}

}
