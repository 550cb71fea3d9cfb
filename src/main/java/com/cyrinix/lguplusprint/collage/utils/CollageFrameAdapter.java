package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.flipbook.item.BackgroundInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Thumbnails of the collage backgrounds, in the order of the list it is given: built-in ones from
 * their resource, downloaded ones from their thumbnail URL.
 */
public class CollageFrameAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<BackgroundInfo> mList;

	public CollageFrameAdapter(Context context, List<BackgroundInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = CollageCell.thumbnail(convertView, mContext, 56);
		BackgroundInfo info = mList.get(position);
		if (info.isUpdate)
			ImageLoader.getInstance().displayImage(info.thumbUrl, view);
		else
			view.setImageResource(info.thumbResId);
		return view;
	}
}
