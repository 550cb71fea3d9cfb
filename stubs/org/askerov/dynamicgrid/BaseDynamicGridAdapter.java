// Stand-in for org.askerov.dynamicgrid BaseDynamicGridAdapter (not served by any registry): an adapter over its own copy of the items that DynamicGridView reorders.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Object> mItems = new ArrayList<Object>();
	private final int mColumnCount;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mContext = context;
		mItems.addAll(items);
		mColumnCount = columnCount;
	}

	public Context getContext() {
		return mContext;
	}

	public int getColumnCount() {
		return mColumnCount;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Moves the item at from to position to. */
	public void reorderItems(int from, int to) {
		mItems.add(to, mItems.remove(from));
		notifyDataSetChanged();
	}
}
