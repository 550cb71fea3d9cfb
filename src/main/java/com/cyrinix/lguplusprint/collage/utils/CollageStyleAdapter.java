/*
 * Backs the free-style picker with six text cells. Position p stands for grid number 256 + p,
 * which both getItem and getItemId return, while the label counts from 1, so position 0 shows
 * style 1 and maps to grid 256.
 */
package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The free styles, as their grid numbers 256 to 261.
 */
public class CollageStyleAdapter extends BaseAdapter {

	private static final int STYLE_COUNT = 6;
	private final Context mContext;

	public CollageStyleAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return STYLE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return 256 + position;
	}

	@Override
	public long getItemId(int position) {
		return 256 + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = CollageCell.label(convertView, mContext, 64);
		view.setText("스타일 " + (position + 1));
		return view;
	}
}
