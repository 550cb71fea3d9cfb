package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrinix.lguplusprint.collage.ui.WorkSpace;

/**
 * The print sizes a collage can take, at the positions the rule list handles: 0 is 3x5 and 1 is
 * 4x6. The one in WorkSpace.selectedRatio is highlighted.
 */
public class CollageRuleAdapter extends BaseAdapter {

	private static final String[] RULES = { "3x5", "4x6" };
	private final Context mContext;

	public CollageRuleAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return RULES.length;
	}

	@Override
	public Object getItem(int position) {
		return RULES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = CollageCell.label(convertView, mContext, 72);
		view.setTextSize(15);
		boolean selected = position == WorkSpace.selectedRatio;
		view.setText(RULES[position]);
		view.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		view.setBackgroundColor(selected ? 0xffff874c : Color.TRANSPARENT);
		return view;
	}
}
