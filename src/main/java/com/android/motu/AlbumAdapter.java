/*
 * Backs the album grid of selected photos. Position 0 is always an add-photo cell and positions 1
 * and up map to mlist[position - 1]. In jigsaw mode each photo cell becomes a draggable ImageCell
 * with one shared DragController and the host activity as its touch listener. In that mode the
 * context must be a CasePreviewActivity, because the constructor casts it. The delete button
 * stores its photo id in view tags, and its click handler sends that id to the activity.
 */
package com.android.motu;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garrilix.motu.jigsaw.JigsawPhotoManager;
import cn.fenletra.motu.jigsaw.dragdrop.DragController;
import cn.fenletra.motu.jigsaw.dragdrop.ImageCell;
import cn.fenletra.motu.jigsaw.dragdrop.ItemType;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.phonecase.CasePreviewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
	/**
	 * Values for the type argument; only type_Jigsaw changes behavior, by turning on drag support.
	 */
	public static final int type_Albume = 1;
	public static final int type_Jigsaw = 2;
	
	private int type = 0;
	private Context mContext;
	private ArrayList<PrintContents.PrintFile> mlist;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * One controller for all cells, since its fields track a single drag across every view; null
	 * unless in jigsaw mode.
	 */
	private DragController mDragController;
	public AlbumAdapter(Context context, int type, ArrayList<PrintContents.PrintFile> list) {
		this.mContext = context;
		this.mlist = list;
		this.type = type;
		if (type == type_Jigsaw)
			mDragController = new DragController((CasePreviewActivity)context, (CasePreviewActivity)context);
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.stub).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// The extra slot is the add cell, so an empty list still shows one item.
		return mlist.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no photo behind it, so it yields null.
		return position == 0 ? null : mlist.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_select_item, null);

			vHolder = new ViewHolder();
			vHolder.imvThumbnail = (ImageCell) convertView.findViewById(R.id.imv_collage);
			vHolder.imgDel = (ImageView) convertView.findViewById(R.id.imgThumbDelete);

			convertView.setTag(vHolder);
		} else
			vHolder = (ViewHolder) convertView.getTag();

		if (position == 0) {
			// A recycled photo cell keeps no pending photo load, delete button, touch listener nor drag.
			ImageLoader.getInstance().cancelDisplayTask(vHolder.imvThumbnail);
			vHolder.imgDel.setVisibility(View.GONE);
			vHolder.imvThumbnail.setOnTouchListener(null);
			vHolder.imvThumbnail.setOnDragListener(null);
			vHolder.imvThumbnail.setAllowDrag(false);
			// The add button turns disabled once the album holds at least as many photos as the
			// photo manager's selected list.
			if (mlist.size() >= JigsawPhotoManager.getSingleton().getPhotoSelectedList(mContext).size()) {
				vHolder.imvThumbnail.setImageResource(R.drawable.add_image_disable);
				vHolder.imvThumbnail.setOnClickListener(null);
			} else {
				vHolder.imvThumbnail.setImageResource(R.drawable.btn_add_image);
				vHolder.imvThumbnail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							CasePreviewActivity parent = (CasePreviewActivity) mContext;
							parent.addAlbum();
						} catch (Exception e) {
						}
					}
				});
			}
		} else {
			Long lImgTypeIdx = null;
			PrintContents.PrintFile printFile = mlist.get(position - 1);
			// Clears an add-button click listener left on a recycled cell.
			vHolder.imvThumbnail.setOnClickListener(null);
			if (type == type_Jigsaw) {
				// Keeps ids clear of small values: position 1 gets 101 and position 5 gets 105.
				vHolder.imvThumbnail.setIndexId(position + 100);
				vHolder.imvThumbnail.setAllowDrag(true);
				// Every photo cell shares the same controller, so its mDragging guard sees all
				// copies of each drag event.
				vHolder.imvThumbnail.setOnDragListener(mDragController);
				vHolder.imvThumbnail.setOnTouchListener((CasePreviewActivity)mContext);
				vHolder.imvThumbnail.setItemType(ItemType.ITEM_ALBUM);
				vHolder.imvThumbnail.setItemUri(Uri.fromFile(new File(printFile.m_strFullPath)));
			}
			lImgTypeIdx = printFile.m_lThumbnailId;
			try {
				// The EXIF rotation is read once per bind and stored in a final local so the
				// loader callback can use it.
				int orientation = Utils.GetExifOrientation(printFile.m_strFullPath);
				final int degree = orientation;
				
				ImageLoader.getInstance().displayImage("file://" + printFile.m_strFullPath, vHolder.imvThumbnail, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView imgView = (ImageView)view;
						// Replaces the loaded bitmap with one rotated by the EXIF value, so
						// thumbnails show upright.
						imgView.setImageBitmap(Utils.GetRotatedBitmap(loadedImage, degree));
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			vHolder.imgDel.setVisibility(View.VISIBLE);
			// The handler reads these tags from the clicked view rather than capturing locals, so
			// a recycled button always acts on its current photo.
			vHolder.imgDel.setTag(R.string.TAG_KIND, true);
			vHolder.imgDel.setTag(R.string.TAG_IDX, lImgTypeIdx);
			vHolder.imgDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isLocalType = (Boolean) v.getTag(R.string.TAG_KIND);
					try {
						// Checks the class name before casting, so a host of another class makes
						// the button do nothing.
						if (mContext.getClass().getName()
								.endsWith("CasePreviewActivity")) {
							if (isLocalType) {
								CasePreviewActivity parent = (CasePreviewActivity) mContext;
								parent.removeSelectedLocal((Long) v.getTag(R.string.TAG_IDX));
							}
						}
					} catch (Exception e) {
					}
				}
			});
		}

		return convertView;
	}
	
	class ViewHolder {
		ImageCell imvThumbnail;
		ImageView imgDel;
	}
}
