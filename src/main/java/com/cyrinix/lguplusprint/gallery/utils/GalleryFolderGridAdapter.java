/*
 * Shows one grid cell per GalleryFolderData, reusing convertView when it is given. A folder with a
 * count of 0 is drawn as a blank cell. Any other folder gets its thumbnail file loaded and its
 * name, formatted photo count and selected count filled in. Every thumbnail carries its
 * GalleryFolderData as a tag and uses the Context as its click listener, so the Context must
 * implement View.OnClickListener or getView throws ClassCastException.
 */
package com.cyrinix.lguplusprint.gallery.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryFolderGridAdapter extends BaseAdapter {
	Context mContext;
	private List<GalleryFolderData> listdata;
	private LayoutInflater inflater = null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	/**
	 * Square size in pixels requested from the image loader for each folder thumbnail.
	 */
	int IMAGECELL_SIZE;
	int MARGIN_SIZE;
	
	public GalleryFolderGridAdapter(Context context, List<GalleryFolderData> aListArray, int aImageSize, int aMarginSize){
		mContext = context;
		listdata = aListArray;
		IMAGECELL_SIZE = aImageSize;
		MARGIN_SIZE = aMarginSize;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
													.cacheInMemory(true)
													.cacheOnDisc(true)
													.build();
	}

	@Override
	public int getCount() {
		return listdata.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GalleryFolderData aFolderData = listdata.get(position);
		View aView = convertView;
		
		if(aView == null)
			aView = inflater.inflate(R.layout.gallery_folder_one, null);
		
		// A folder with no photos gets no image, a transparent background and empty texts. Because
		// views are reused, each of these must be reset here, or text from an earlier folder would
		// stay visible.
		if(aFolderData.count == 0){
			ImageView aImageView = (ImageView)aView.findViewById(R.id.imgThumb);
			aImageView.setImageBitmap(null);
			
			View aViewBack = aView.findViewById(R.id.layoutThumb);
			aViewBack.setBackgroundColor(0);
			
			((TextView)aView.findViewById(R.id.txtFolderName)).setText("");
			((TextView)aView.findViewById(R.id.txtCountPrefix)).setText("");
			((TextView)aView.findViewById(R.id.txtSelCount)).setText("");
		}else{
			ImageView aImageView = (ImageView)aView.findViewById(R.id.imgThumb);
			// Clears the reused cell's bitmap first so the previous folder's picture does not show
			// while the new one loads.
			aImageView.setImageBitmap(null);

			MyImageLoader.loadImageWithPicasso(mContext, (ImageView) (aView.findViewById(R.id.imgThumb)), "file://" + aFolderData.thumbFilepath, R.drawable.no_image, R.drawable.no_image, true, IMAGECELL_SIZE, IMAGECELL_SIZE);
			
			((TextView)aView.findViewById(R.id.txtFolderName)).setText(aFolderData.name);
			
			// The folder_info format string receives the photo count, for example a count of 12
			// fills its number placeholder with 12.
			String strInfo = String.format(mContext.getResources().getString(R.string.folder_info), aFolderData.count);
			((TextView)aView.findViewById(R.id.txtCountPrefix)).setText(strInfo);
			((TextView)aView.findViewById(R.id.txtSelCount)).setText(String.valueOf(aFolderData.nSelCount));
		}
		
		// Set for both kinds of cell, so a tap on a blank cell still delivers that cell's folder
		// data to the listener.
		aView.findViewById(R.id.imgThumb).setTag(aFolderData);
		aView.findViewById(R.id.imgThumb).setOnClickListener((View.OnClickListener)mContext);
		
		return aView;
	}

}
