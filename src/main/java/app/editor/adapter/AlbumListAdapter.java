/*
 * Binds a list of album search entries to list rows, each showing a thumbnail, a title, an image
 * count, a selected-image count and a selection box. updateSelectCount only stores fresh counts on
 * the entries. getView reads them back, so the new numbers appear the next time rows are bound.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.ViewIds;
import app.resources.Layout;

import app.print.ImageLoaderHelper;

import app.model3.SearchItem;
import app.model3.SelectableItem;

import app.editor.ImageSelector;

public class AlbumListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference as a raw type. getCount treats null as empty, while
	 * getItem and getView index into it directly.
	 */
	private ArrayList items;
	private ImageLoaderHelper imageLoader;
	private Context context;
	
	public AlbumListAdapter(Context context, ArrayList<SearchItem> items) {
		super();
		this.context = context;
		this.items = items;
		
		// One loader is created per adapter and reused for every row's thumbnail.
		imageLoader =new ImageLoaderHelper(context);
	}
	
	@Override
	public int getCount() {
		if (this.items == null)
			return 0;
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry returns convertView as given, which may be null or a recycled row still
		// showing another entry.
		SearchItem item = (SearchItem) items.get(position);
		if (item == null)
			return convertView;

		
		String title = item.getTitle();
		String thumbNailPath = item.getTumbNailPath();
		int imgCnt = item.getCount();
		int selectCnt = item.getSelectCnt();
		
		
		// An empty title is replaced by a fixed label, so the row never shows a blank name.
		if (title.equalsIgnoreCase("")) {
			title = "모든 사진";
		}

		// A row is inflated only when no recycled view is passed in. Every widget below is rebound
		// on each call, so a recycled row keeps nothing from its previous entry.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(Layout.column_sb2albumlist, null);
		}
		RelativeLayout itemView = (RelativeLayout) convertView;

		ImageView thumbnailview = (ImageView) itemView.findViewById(ViewIds.thumbnailView);
		TextView textTilet =  (TextView) itemView.findViewById(ViewIds.title);
		ImageView selectBox =  (ImageView) itemView.findViewById(ViewIds.albumSelectBox);
		TextView textImgCnt =  (TextView) itemView.findViewById(ViewIds.imgCount);
		thumbnailview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		TextView selectCntView = (TextView) itemView.findViewById(ViewIds.imageSelectCnt);
		
		if (thumbNailPath != null) {
			imageLoader.displayImage("file://" + thumbNailPath, thumbnailview, imageLoader.getOptionsRGB565());
		} else {
			thumbnailview.setImageDrawable(null);
		}
		textTilet.setText(title);
		textImgCnt.setText(String.valueOf(imgCnt));

		// The box is shown only for SelectableItem entries whose isSelect is true; plain
		// SearchItem entries always hide it.
		int selectVis = View.INVISIBLE;
		if (item instanceof  SelectableItem) {
			SelectableItem selectItem = (SelectableItem) item;
			if(selectItem.isSelect()) {
				selectVis = View.VISIBLE;
			}
		}
		
		selectCntView.setText(String.valueOf(selectCnt));
		// A zero count is hidden with INVISIBLE rather than GONE, so the row layout does not
		// shift.
		if (selectCnt == 0) {
			selectCntView.setVisibility(View.INVISIBLE);
		} else {
			selectCntView.setVisibility(View.VISIBLE);
		}
		
		selectBox.setVisibility(selectVis);

		return convertView;
	}
	
	/**
	 * For each non-null entry, asks the selector how many images match the entry's search
	 * parameter and stores that number. For example, a reply of 3 makes the row show "3" on its
	 * next bind. A null selector or list changes nothing.
	 */
	public void updateSelectCount(ImageSelector selector) {
		if (selector != null && this.items != null) {
			for (Object obj: this.items) {
				if (obj != null) {
					SearchItem item = (SearchItem) obj;
					int selCnt = selector.getCount(item.getSeachParam());
					item.setSelectCnt(selCnt);
				}
			}
		}
	}
}
