/*
 * Shows the selected photos over a frame background, each with a delete button and a number marker
 * placed for its slot. One constructor creates its own ImageLoader instance and caching options;
 * the other takes both from the caller. Binding loads the photo, overlays a mask on entries marked
 * isSelected, and, when mFrameRects holds a rectangle for the position, sizes and places the
 * number marker from it. Delete only passes thumbid and folderid to
 * GalleryAllActivity.removeOneSelect; this adapter's list is left as it is.
 */
package com.cyrinix.lguplusprint.gallery.utils;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.gallery.GalleryAllActivity;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryListSelectAdapter extends BaseAdapter {
	Context mContext;
	private List<GallerySelectData> listdata;
	private LayoutInflater inflater = null;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

    public int m_nFromWhere = -1;
    public int m_nSizeId = -1;
    public int m_nPidx = -1;
    public GlobalStat.SelectPhotoBookInfo curBookInfo = null;

	/**
	 * Drawable resource applied as the background of img_back on every bind.
	 */
	int mFrameResid;
	/**
	 * One rectangle per slot, indexed by list position, giving the number marker's pixel bounds
	 * within the cell.
	 */
	RectF[] mFrameRects;
	int IMAGECELL_SIZE;

    public GalleryListSelectAdapter(Context context, List<GallerySelectData> aListArray, int aImageSize, int nFrameResid, RectF[] aFrameRects) {
        imageLoader = ImageLoader.getInstance();
        mContext = context;
        listdata = aListArray;
        IMAGECELL_SIZE = aImageSize;
        mFrameResid = nFrameResid;
        mFrameRects = aFrameRects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

	/**
	 * Uses the caller's loader and options as given, so their caching behaviour is whatever the
	 * caller configured.
	 */
	public GalleryListSelectAdapter(Context context, List<GallerySelectData> aListArray, int aImageSize, int nFrameResid, RectF[] aFrameRects, ImageLoader imageLoader, DisplayImageOptions options) {
		this.imageLoader = imageLoader;
		mContext = context;
		listdata = aListArray;
		IMAGECELL_SIZE = aImageSize;
		mFrameResid = nFrameResid;
		mFrameRects = aFrameRects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.options = options;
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
		View aView = convertView;

		if (aView == null)
			aView = inflater.inflate(R.layout.gallery_selectimage_one, null);

		final GallerySelectData aSelData = listdata.get(position);

		ImageView aImageView = (ImageView) aView.findViewById(R.id.img_thumb);
		aImageView.setImageBitmap(null);

		// A thumbid other than -1 loads through loadImageWithPicasso from the file path; -1 uses
		// the decoded stored path and the Universal Image Loader instance.
		if (aSelData.thumbid != -1) {
			MyImageLoader.loadImageWithPicasso(mContext, (ImageView) (aView.findViewById(R.id.img_thumb)), "file://" + aSelData.filepath, R.drawable.no_image, R.drawable.no_image, true, IMAGECELL_SIZE, IMAGECELL_SIZE);

            aView.findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
        } else {
            // no media-store id: load the stored (encoded) path directly
            if (aSelData.filepath != null && !aSelData.filepath.equals("")) {

				// The stored path is URI-encoded and is decoded before loading.
				String decodedFilepath = Uri.decode(aSelData.filepath);
				imageLoader.displayImage(decodedFilepath, (ImageView) (aView.findViewById(R.id.img_thumb)), options, null);
				aView.findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);
			} else
				aView.findViewById(R.id.imgDelete).setVisibility(View.INVISIBLE);
		}

		// Both tags are rewritten on every bind, so a reused delete button refers to its current
		// entry.
		aView.findViewById(R.id.imgDelete).setTag(aSelData);
		aView.findViewById(R.id.imgDelete).setTag(R.string.key_param1, position);
		aView.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int nPosition = (Integer) arg0.getTag(R.string.key_param1);
				// The activity does the removal, identified by thumbid, and takes the folder id
				// (as the fragments pass it) to lower that folder's count. This adapter's list is
				// not changed here.
				final GallerySelectData aSelData = (GallerySelectData) arg0.getTag();
				((GalleryAllActivity) mContext).removeOneSelect(aSelData.thumbid, aSelData.folderid);
			}
		});

		// Reapplied on every bind, so every cell shows the same frame whatever it showed before.
		aView.findViewById(R.id.img_back).setBackgroundResource(mFrameResid);

		// Selected entries get the selected state plus the mask image. Both are cleared otherwise,
		// so a reused view does not keep an earlier highlight.
		if (aSelData.isSelected) {
			aView.findViewById(R.id.img_back).setSelected(true);
			((ImageView) aView.findViewById(R.id.img_back)).setImageResource(R.drawable.gallery_select_imagemask);
		} else {

			aView.findViewById(R.id.img_back).setSelected(false);
			((ImageView) aView.findViewById(R.id.img_back)).setImageBitmap(null);
		}

		// position the number marker only where a frame rect exists for this slot
		if(mFrameRects.length >= position+1) {

			// Float bounds are truncated to int pixels. For example, a rectangle with left 10.6,
			// top 20, right 110.6 and bottom 70 gives margins 10 and 20, width 100 and height 50.
			RelativeLayout.LayoutParams aLayParam = (RelativeLayout.LayoutParams) aView.findViewById(R.id.imgNumber).getLayoutParams();
			aLayParam.leftMargin = (int) mFrameRects[position].left;
			aLayParam.topMargin = (int) mFrameRects[position].top;
			aLayParam.width = (int) (mFrameRects[position].right - mFrameRects[position].left);
			aLayParam.height = (int) (mFrameRects[position].bottom - mFrameRects[position].top);
			aView.findViewById(R.id.imgNumber).setLayoutParams(aLayParam);

		}

		return aView;
	}
}
