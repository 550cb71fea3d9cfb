/*
 * Supplies frame thumbnails from a list of BackgroundInfo to an AdapterView, one RoundedImageView
 * per row inflated from line_frame. getView reuses recycled rows through a ViewHolder stored in
 * the row's tag and picks the image source by type: 0 shows a bundled drawable, and any other
 * value loads a local file asynchronously through Universal Image Loader with a fade-in.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.item.BackgroundInfo;
import com.cyrinix.lguplusprint.filtercamera.utils.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class EditFrameAdapter extends BaseAdapter {

	DisplayImageOptions options;
	private Context context;
	List<BackgroundInfo> listData = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public EditFrameAdapter(Context context, List<BackgroundInfo> list) {
		this.context = context;
		this.listData = list;
		// Memory and disk caching let thumbnails that scroll back into view be shown again without
		// decoding the file a second time.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {

		ViewHolder holder;
		View convertView;

		// A row is inflated only when nothing is recycled; the holder keeps the looked-up image
		// view so later binds skip findViewById.
		if (recycledView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.line_frame, null);
			holder.img_filter = (RoundedImageView) convertView
					.findViewById(R.id.img_filter);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) recycledView.getTag();
			convertView = recycledView;
		}

		final BackgroundInfo frameInfo = listData.get(position);
		if (frameInfo.type == 0) {
			// A recycled row may still have a file load pending, and that load could overwrite the
			// drawable set on the next line.
			imageLoader.cancelDisplayTask(holder.img_filter);
			holder.img_filter.setImageResource(frameInfo.thumbResId);
		} else {
			// Clearing the old bitmap stops a recycled row from showing the previous thumbnail
			// while the new one loads.
			holder.img_filter.setImageBitmap(null);
			// thumbUrl holds a plain filesystem path, and the loader needs a URI with a scheme.
			String imagePath = "file://" + frameInfo.thumbUrl;
			imageLoader.displayImage(imagePath, holder.img_filter, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							// The listener sets the bitmap itself and fades it in over 500 ms; a
							// null bitmap leaves the view cleared.
							if (bitmap != null) {
								ImageView imgview = (ImageView) view;
								imgview.setImageBitmap(bitmap);
								FadeInBitmapDisplayer.animate(imgview, 500);
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					});
		}
		return convertView;
	}

	class ViewHolder {
		RoundedImageView img_filter;
	}
}
