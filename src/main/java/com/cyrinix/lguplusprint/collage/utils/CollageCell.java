package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The cells of the collage screen's lists (print sizes, styles, backgrounds): the view the list hands
 * back for reuse, or a new one of the cell's size.
 */
final class CollageCell {

	private CollageCell() {
	}

	/** A centred text, widthDp wide and as high as the list. */
	static TextView label(View convertView, Context context, int widthDp) {
		if (convertView != null)
			return (TextView) convertView;
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new AbsListView.LayoutParams(dp(context, widthDp), ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	/** A square thumbnail, sizeDp wide, cropped to fill it inside a small margin. */
	static ImageView thumbnail(View convertView, Context context, int sizeDp) {
		if (convertView != null)
			return (ImageView) convertView;
		int size = dp(context, sizeDp);
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setPadding(size / 16, size / 16, size / 16, size / 16);
		view.setLayoutParams(new AbsListView.LayoutParams(size, size));
		return view;
	}

	private static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
}
