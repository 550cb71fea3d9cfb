/*
 * Shows one image cell per sticker resource id in GlobalStat.mSticker. The application object must
 * be a GlobalStat, because the constructor casts it. The count is the array length and each item
 * is its own position. Cells reuse their holder, and a failed image load leaves the cell blank.
 */
package com.android.motu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;

public class StickerAdapter extends BaseAdapter {
	private Context mContext;
	private GlobalStat global;

	public StickerAdapter(Context context) {
		this.mContext = context;
		this.global = (GlobalStat)context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// Reads the array on every call, so a replaced array changes the count at the next layout.
		return global.mSticker.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself; the resource id is looked up only in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ImageHolder holder;

		if (view == null) {
			holder = new ImageHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.sticker_select_item, null);
			holder.image = (ImageView) view.findViewById(R.id.iv_image);
			view.setTag(holder);
		} else {
			holder = (ImageHolder) view.getTag();
		}
		
		// An OutOfMemoryError is swallowed, leaving the cell without an image.
		try {
			holder.image.setImageResource(global.mSticker[position]);
		} catch (OutOfMemoryError e) {
			holder.image.setImageDrawable(null);
		}
		

		return view;
	}

	private class ImageHolder {
		ImageView image;
	}

}
