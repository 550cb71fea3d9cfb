/*
 * Supplies the filter picker's cells, each a rounded thumbnail with a filter name. Position n uses
 * thumbnail filter_thumb_20n and name code 200 + n. Position 3, for example, gets filter_thumb_203
 * and "TESTINO". The cell at filterSelPosition gets an orange border and all others a white one. A
 * new selection shows only after the cells are bound again.
 */
package com.android.motu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrinix.lguplusprint.filtercamera.utils.RoundedImageView;
import com.cyrinix.lguplusprint.R;

public class FilterAdapter extends BaseAdapter {
	private Context mContext;
	private int type = 0;
	private Resources res;
	private int filterSelPosition = 0;

	public FilterAdapter(Context mContext) {
		this.mContext = mContext;
		this.res = this.mContext.getResources();
	}

	@Override
	public int getCount() {
		// The cell count comes from CommonUtils, not from the 12 cases below, so extra positions
		// fall back to the default thumbnail and an empty name.
		return CommonUtils.FILTER_SET_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelPosition(int position) {
		this.filterSelPosition = position;
	}

	public int getSelPosition() {
		return this.filterSelPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ImageHolder holder;

		if (view == null) {
			holder = new ImageHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.filter_select_item, null);
			holder.image = (RoundedImageView) view.findViewById(R.id.iv_image);
			holder.tv_filter = (TextView) view.findViewById(R.id.tv_filter);
			view.setTag(holder);
		} else {
			holder = (ImageHolder) view.getTag();
		}
		// Both branches set the border, because a recycled view may still carry the highlight of
		// another position.
		if (position == filterSelPosition) {
			holder.image.setBorderColor(Color.parseColor("#ffff874c"));
		} else {
			holder.image.setBorderColor(Color.parseColor("#ffffffff"));
		}
		holder.image.setImageDrawable(res.getDrawable(getFilterImage(position)));
		// Shifts position by 200 to match getFilterName's codes: position 0 gives 200, "ORIGINAL".
		holder.tv_filter.setText(getFilterName(position + 200));
		return view;
	}

	private class ImageHolder {
		RoundedImageView image;
		TextView tv_filter;
	}

	/**
	 * Maps positions 1–11 to their thumbnails; 0 and any other value get filter_thumb_0.
	 */
	public int getFilterImage(int index) {
		int imageIdx;
		switch (index) {
		case 1:
			imageIdx = R.drawable.filter_thumb_201;
			break;
		case 2:
			imageIdx = R.drawable.filter_thumb_202;
			break;
		case 3:
			imageIdx = R.drawable.filter_thumb_203;
			break;
		case 4:
			imageIdx = R.drawable.filter_thumb_204;
			break;
		case 5:
			imageIdx = R.drawable.filter_thumb_205;
			break;
		case 6:
			imageIdx = R.drawable.filter_thumb_206;
			break;
		case 7:
			imageIdx = R.drawable.filter_thumb_207;
			break;
		case 8:
			imageIdx = R.drawable.filter_thumb_208;
			break;
		case 9:
			imageIdx = R.drawable.filter_thumb_209;
			break;
		case 10:
			imageIdx = R.drawable.filter_thumb_210;
			break;
		case 11:
			imageIdx = R.drawable.filter_thumb_211;
			break;
		default:
			imageIdx = R.drawable.filter_thumb_0;
			break;
		}

		return imageIdx;
	}

	/**
	 * Accepts codes 200–211; any other code returns an empty string.
	 */
	public String getFilterName(int nFilter) {
		String strFilterName = "";
		switch (nFilter) {
		case 200:
			strFilterName = "ORIGINAL";
			break;
		case 201:
			strFilterName = "INSTAFIX";
			break;
		case 202:
			strFilterName = "ANSEL";
			break;
		case 203:
			strFilterName = "TESTINO";
			break;
		case 204:
			strFilterName = "XPRO";
			break;
		case 205:
			strFilterName = "RETRO";
			break;
		case 206:
			strFilterName = "B&W";
			break;
		case 207:
			strFilterName = "SEPIA";
			break;
		case 208:
			strFilterName = "CYANO";
			break;
		case 209:
			strFilterName = "GEORGIA";
			break;
		case 210:
			strFilterName = "SAHARA";
			break;
		case 211:
			strFilterName = "HDR";
			break;
		}
		return strFilterName;
	}

}
