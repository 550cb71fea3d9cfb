/*
 * Builds a row of group icons and, for the selected group, a grid of resource thumbnails, placing
 * both inside containers taken from the host panel. The addGroup and addCustomGroup variants
 * inflate an icon view and register it in groupViews, groups and thumbContainers, and most wire
 * its click to selectGroup. selectGroup highlights the chosen icon, restores the previous one and
 * calls viewItemList, which hides every item view and then shows the group's view or lazily
 * creates a GridView backed by ResourceItemAdapter. Tapping a downloaded item records its file
 * name in selectedResName and hands the item to the host panel. Context, provider, host and
 * containers are held weakly, and several methods return early once a referent is cleared.
 */
package app.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentalin.ilark.presentation.activities.ChangeBackgroundActivity;

import app.book.BookEditor;
import app.model3.ResourceItem;
import app.belrarel.PageSectionKind;
import app.print.FileDownloader;
import app.print.ImageLoaderHelper;
import app.resources.ColorResources;
import app.resources.Layout;
import app.resources.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GroupSelectorBase {

	/**
	 * Describes one added group: name is the key into groupViews and itemViews, and path is the
	 * local icon file, left empty by the addCustomGroup variants; no method here changes type from
	 * PAGE.
	 */
	public class GroupInfo {
		public PageSectionKind type = PageSectionKind.PAGE;
		public String name = "";
		public String path = "";
	}

	/**
	 * Grid adapter over one group's ResourceItem list; it reads selectedResName, itemLayoutResId
	 * and downloadTask from the enclosing selector, so changes to those show up on the next
	 * redraw.
	 */
	public class ResourceItemAdapter extends BaseAdapter {

		private ArrayList items = new ArrayList();

		/**
		 * A null list keeps the empty default, so getCount returns 0; a non-null list is kept by
		 * reference, so clear() empties the list the caller passed in.
		 */
		public ResourceItemAdapter(ArrayList<ResourceItem> itemList) {
			super();
			if (itemList != null)
				this.items = itemList;
		}

		public void clear() {
			items.clear();
		}

		public ListAdapter getAdapter() {
			return this;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; item clicks resolve the item by position through getItem
			// instead.
			return 0;
		}

		public ArrayList<ResourceItem> getItemList() {
			return items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The context is used to inflate new cells and the provider's resource manager to
			// start downloads.
			Context contex = (Context) contextRef.get();
			BookEditor resProvider = (BookEditor) providerRef.get();
			ResourceItem tmp = (ResourceItem) items.get(position);
			// A null entry returns the recycled view unchanged, without binding anything.
			if (tmp == null)
				return convertView;

			// Cells are inflated only when none is recycled, so the steps below must reset every
			// per-item state a reused cell may carry.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) contex
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(itemLayoutResId, null);
			}
			ViewGroup container = (ViewGroup) convertView;
			final ImageView imageImageView = (ImageView) container
					.findViewById(ViewIds.thumbView);
			final ImageView selectBox = (ImageView) container
					.findViewById(ViewIds.selectBox);
			final ProgressBar progress = (ProgressBar) container
					.findViewById(ViewIds.progress);

			// Compares the selected name with the item id, ignoring case; when no name is set, the
			// select box keeps whatever visibility the inflated or recycled cell had.
			if (selectedResName != null) // is selected
			{
				if (selectedResName.equalsIgnoreCase(tmp.getItemId()))
					selectBox.setVisibility(View.VISIBLE);
				else
					selectBox.setVisibility(View.INVISIBLE);
			}

			// Clears the previous bitmap so a recycled cell does not show the prior item's
			// thumbnail while Glide loads the new one.
			imageImageView.setImageBitmap(null);

			progress.setVisibility(View.VISIBLE);

			// Both listener callbacks return false, so Glide still performs its default handling
			// of putting the loaded drawable or the error into the view.
			Glide.with(imageImageView.getContext())
			.load(tmp.getSrcUrl())
			.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					return false;
				}
			}).into(imageImageView);

			// An item not yet on disk is downloaded through the shared downloadTask and its
			// spinner hides when the download completes; an already downloaded item hides the
			// spinner at once.
			if (!tmp.isDownload()) {

				progress.setVisibility(View.VISIBLE);
				tmp.download(resProvider.getResourceManager(), downloadTask, new TaskListener() {

					@Override
					public void onTaskComplete(Object result) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onTaskStart() {
					}

					@Override
					public void onProgressUpdate(int totalCount, int count, Object arg) {
					}
				});
			}

			else {
				progress.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	// data

	protected WeakReference hostRef;
	protected WeakReference contextRef;
	protected WeakReference providerRef;

	protected LayoutInflater inflater;
	/**
	 * Maps group name to its inflated icon layout; adding a second group with the same name
	 * replaces the map entry while groups keeps both entries.
	 */
	protected HashMap groupViews = new HashMap();

	/**
	 * GroupInfo objects in the order they were added; selectGroup(int) indexes into this list.
	 */
	protected ArrayList groups = new ArrayList();

	/**
	 * Maps group name to its item view, either a created GridView or a caller's custom view;
	 * viewItemList hides all of them and shows one.
	 */
	protected HashMap itemViews = new HashMap();
	/**
	 * Holds the adapter of each GridView created by viewItemList, keyed by group name.
	 */
	protected HashMap itemAdapters = new HashMap();
	private ImageLoaderHelper imageLoader;

	protected WeakReference groupContainerRef;
	protected WeakReference itemContainerRef;
	/**
	 * Every group's thumbnail frame, so setShowThumbnailView can switch all of them at once.
	 */
	private ArrayList thumbContainers = new ArrayList();

	protected String selectedResName = null; // selected item in item list

	// view
	private View selectedGroupView;
	/**
	 * A fixed column count or GridView.AUTO_FIT; it is read only when a grid is first created, so
	 * later changes affect only groups not yet shown.
	 */
	protected int numColumns = 4;

	private int itemLayoutResId = Layout.icon_column;
	/**
	 * Column width and spacing are applied only in AUTO_FIT mode, rounded to whole pixels.
	 */
	protected float columnWidth = 0;
	protected float columnSpacing = 0;
	/**
	 * Applied to frames added later, and by setShowThumbnailView to frames already added.
	 */
	private boolean showThumbnails = true;

	/**
	 * One downloader shared by the item adapter and addGroup.
	 */
	private FileDownloader downloadTask = new FileDownloader();

	/**
	 * Both containers are fetched from the panel once here; every later group and grid is added to
	 * these same views.
	 */
	public GroupSelectorBase(Context mContext, ResourcePanel mviewContext, BookEditor resourceProvider) {
		this.contextRef = new WeakReference(mContext);
		this.providerRef = new WeakReference(resourceProvider);

		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hostRef = new WeakReference(mviewContext);
		LinearLayout layoutElement = mviewContext.getmResourceGroupContainer();
		this.groupContainerRef = new WeakReference(layoutElement);
		imageLoader = new ImageLoaderHelper(mContext);

		FrameLayout resourceContainer = mviewContext.getmResourceItemContainer();
		this.itemContainerRef = new WeakReference(resourceContainer);

	}

	/**
	 * Adds an icon drawn from a drawable resource whose click goes to the caller's listener
	 * instead of selectGroup, so the highlight and item grid only change if that listener does it.
	 */
	public void addCustomGroup(String groupName, int drawableId, OnClickListener groupClickListener) {
		LinearLayout layoutElement = null;
		if (groupContainerRef != null) {
			layoutElement = (LinearLayout) groupContainerRef.get();
		}
		if (groupName != null) {
			final GroupInfo group = new GroupInfo();
			group.name = groupName;
			final LinearLayout lLayout = (LinearLayout) inflater.inflate(Layout.icon_group, null);
			final FrameLayout thumbNailContainer = (FrameLayout) lLayout.findViewById(ViewIds.thumbNailContainer);
			final ImageView thumbView = (ImageView) lLayout.findViewById(ViewIds.thumbView);

			final TextView labelView = (TextView) lLayout.findViewById(ViewIds.groupLabel);
			labelView.setText(group.name);
			thumbView.setBackgroundResource(drawableId);
			layoutElement.addView(lLayout);
			groupViews.put(group.name, lLayout);
			groups.add(group);
			thumbContainers.add(thumbNailContainer);
			if (!showThumbnails) {
				thumbNailContainer.setVisibility(View.GONE);
			}

			lLayout.setOnClickListener(groupClickListener);

		}

	}

	/**
	 * Adds a group whose icon is the resource's local file; nothing is added unless the name, the
	 * resource and the live group container are all present.
	 */
	public void addGroup(final String groupName, ResourceItem resource) {
		BookEditor resProvider = (BookEditor) providerRef.get();
		LinearLayout layoutElement = null;
		if (groupContainerRef != null) {
			layoutElement = (LinearLayout) groupContainerRef.get();
		}

		if (groupName != null && resource != null && layoutElement != null) {
			final GroupInfo group = new GroupInfo();
			group.name = groupName;
			// The local path is read before any download, so the completion callback displays that
			// same path.
			group.path = resource.getLocalFullPath();
			final LinearLayout lLayout = (LinearLayout) inflater.inflate(Layout.icon_group, null);
			final FrameLayout thumbNailContainer = (FrameLayout) lLayout.findViewById(ViewIds.thumbNailContainer);
			final ImageView thumbView = (ImageView) lLayout.findViewById(ViewIds.thumbView);
			final TextView labelView = (TextView) lLayout.findViewById(ViewIds.groupLabel);
			final ProgressBar progress = (ProgressBar) lLayout.findViewById(ViewIds.progress);

			labelView.setText(groupName);
			progress.setVisibility(View.VISIBLE);

			if (!resource.isDownload()) {

				// For a resource not yet downloaded, the icon is shown only once the download
				// completes, and the spinner stays visible until then.
				resource.download(resProvider.getResourceManager(), downloadTask, new TaskListener() {
					@Override
					public void onTaskStart() {
					}

					@Override
					public void onTaskComplete(Object params) {
						imageLoader.displayImage("file://" + group.path, thumbView, imageLoader.getOptionsRGB565());
						progress.setVisibility(View.INVISIBLE);

					}

					@Override
					public void onProgressUpdate(int progressValue, int count, Object arg) {
					}

				});
			} else {
				imageLoader.displayImage("file://" + group.path, thumbView, imageLoader.getOptionsRGB565());
				progress.setVisibility(View.INVISIBLE);
			}
			layoutElement.addView(lLayout);
			groupViews.put(group.name, lLayout);
			groups.add(group);
			thumbContainers.add(thumbNailContainer);
			if (!showThumbnails) {
				thumbNailContainer.setVisibility(View.GONE);
			}

			lLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGroup(group.name);
				}
			});

		}

	}

	/**
	 * Switches new grids to AUTO_FIT; for example, width 100.4 and spacing 8.6 become a column
	 * width of 100 and vertical spacing of 9 through Math.round in viewItemList.
	 */
	public void enableInfinityGridColumn(float itemWidth, float spacing) {
		this.numColumns = GridView.AUTO_FIT;
		this.columnSpacing = spacing;
		this.columnWidth = itemWidth;
	}

	/**
	 * Redraws every item view that is an AdapterView, casting its adapter to ResourceItemAdapter;
	 * custom views that are not adapter views are skipped.
	 */
	public void invalidateItemView() {
		Iterator viewEnum = itemViews.keySet().iterator();

		while (viewEnum.hasNext()) {
			String key = (String) viewEnum.next();
			ViewGroup vg = (ViewGroup) itemViews.get(key);
			if (vg instanceof AdapterView) {
				ResourceItemAdapter adapter = (ResourceItemAdapter) ((AdapterView) vg).getAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only a downloaded item can be picked; the grid redraws so the select boxes move, the file
	 * name becomes the selection and the host panel receives the item.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			ResourceItem item = (ResourceItem) parent.getAdapter().getItem(position);
			if (item.isDownload()) {

				if (parent instanceof GridView) {

					GridView grid = (GridView) parent;
					grid.invalidateViews();
				}
				selectedResName = item.getFileName();
				if (hostRef != null) {

					ResourcePanel listener = (ResourcePanel) hostRef.get();
					if (listener != null)
						listener.selectResource(item);
				}

			}
		}
	};

	/**
	 * Out-of-range indexes are ignored; with 3 groups, index 3 or -1 does nothing.
	 */
	public void selectGroup(int index) {
		if (index < groups.size() && index > -1) {
			GroupInfo group = (GroupInfo) groups.get(index);
			selectGroup(group.name);
		}
	}

	/**
	 * Used only when a grid's cells are inflated, so it should be set before groups are shown.
	 */
	public void setItemColumsResId(int gridItemLayout) {
		this.itemLayoutResId = gridItemLayout;
	}

	public void setNumsColums(int nums) {
		this.numColumns = nums;
	}

	/**
	 * Does not redraw; invalidateItemView or a tap is needed before the grid reflects the new
	 * name.
	 */
	public void setSelectedItemResName(String resName) {
		selectedResName = resName;
	}

	/**
	 * Stores the flag for later groups and applies VISIBLE or GONE to every existing thumbnail
	 * frame.
	 */
	public void setShowThumbnailView(boolean show) {
		this.showThumbnails = show;
		int value = show ? View.VISIBLE : View.GONE;
		FrameLayout container = null;
		for (int i = 0; i < this.thumbContainers.size(); i++) {
			container = (FrameLayout) this.thumbContainers.get(i);
			container.setVisibility(value);
		}

	}

	/**
	 * The argument is a View visibility constant applied to the icon of the group named
	 * STATIC_GROUPNAME[1], set only when it differs from the current one.
	 */
	public void setVisibilityOpacity(int opacity) {
		if (this.groupViews.containsKey(ChangeBackgroundActivity.STATIC_GROUPNAME[1])) {
			View groupView = (View) this.groupViews.get(ChangeBackgroundActivity.STATIC_GROUPNAME[1]);
			if (groupView != null)
				if (groupView.getVisibility() != opacity) {
					groupView.setVisibility(opacity);
				}

		}

	}

	/**
	 * Applies the visibility constant to the item view of the group named STATIC_GROUPNAME[1], if
	 * one has been created or registered.
	 */
	public void setVisibilityOpacityLayout(int opacity) {
		ViewGroup container = (ViewGroup) this.itemViews.get(ChangeBackgroundActivity.STATIC_GROUPNAME[1]);

		if (container != null)
			container.setVisibility(opacity);

	}

	public void setmGridColumnSpacing(int mGridColumnSpacing) {
		this.columnSpacing = mGridColumnSpacing;
	}

	public void setmGridColumnWidth(int mGridColumnWidth) {
		this.columnWidth = mGridColumnWidth;
	}

	/**
	 * Hides every item view, then shows the named group's view or creates its GridView on first
	 * use; a null name leaves all views hidden, and a cleared provider, container or context makes
	 * it do nothing.
	 */
	public void viewItemList(String groupName) {

		BookEditor resProvider = null;
		FrameLayout container = null;
		Context contex = null;
		if (providerRef != null)
			resProvider = (BookEditor) providerRef.get();
		if (itemContainerRef != null)
			container = (FrameLayout) itemContainerRef.get();

		if (contextRef != null) {
			contex = (Context) contextRef.get();
		}

		if (resProvider == null || container == null || contex == null)
			return;

		String key;
		Iterator viewEnum = itemViews.keySet().iterator();

		while (viewEnum.hasNext()) {
			key = (String) viewEnum.next();
			ViewGroup gridItem = (ViewGroup) itemViews.get(key);
			// Item views are stacked in one FrameLayout, so hiding every view first leaves only
			// the requested one visible.
			gridItem.setVisibility(View.INVISIBLE);
		}

		if (groupName != null) {
			GridView gridItem;
			if (!itemViews.containsKey(groupName)) {
				gridItem = new GridView(contex.getApplicationContext());
				LayoutParams ltParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				gridItem.setLayoutParams(ltParams);
				gridItem.setOnItemClickListener(itemClickListener);
				gridItem.setNumColumns(numColumns);
				if (numColumns == GridView.AUTO_FIT) {
					gridItem.setNumColumns(GridView.AUTO_FIT);
					gridItem.setColumnWidth(java.lang.Math.round(columnWidth));
					gridItem.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					gridItem.setGravity(Gravity.CENTER);
					gridItem.setVerticalSpacing(java.lang.Math.round(columnSpacing));
				}
				container.addView(gridItem);

				// The adapter wraps the provider's list for this group, so the grid shows that
				// list's current contents on each redraw.
				ResourceItemAdapter adapter = new ResourceItemAdapter(resProvider.getResourceManager().getItemList(groupName));
				gridItem.setAdapter(adapter);
				itemViews.put(groupName, gridItem);
				itemAdapters.put(groupName, adapter);
			} else {
				// An existing view is only made visible again; its contents are not reloaded here.
				View view = (View) itemViews.get(groupName);
				view.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Adds an icon from a drawable resource and registers the caller's view as this group's item
	 * view, so selecting the group shows that view instead of creating a grid.
	 */
	public void addCustomGroup(String groupName, int drawableId, ViewGroup customView) {
		LinearLayout layoutElement = null;
		FrameLayout container = null;
		if (groupContainerRef != null) {
			layoutElement = (LinearLayout) groupContainerRef.get();
		}
		if (itemContainerRef != null) {
			container = (FrameLayout) itemContainerRef.get();
		}
		if (groupName != null) {
			final GroupInfo group = new GroupInfo();
			group.name = groupName;
			final LinearLayout lLayout = (LinearLayout) inflater.inflate(Layout.icon_group, null);
			final FrameLayout thumbNailContainer = (FrameLayout) lLayout.findViewById(ViewIds.thumbNailContainer);
			final ImageView thumbView = (ImageView) lLayout.findViewById(ViewIds.thumbView);

			final TextView labelView = (TextView) lLayout.findViewById(ViewIds.groupLabel);
			labelView.setText(group.name);
			thumbView.setBackgroundResource(drawableId);
			layoutElement.addView(lLayout);
			groupViews.put(group.name, lLayout);
			groups.add(group);
			thumbContainers.add(thumbNailContainer);
			if (!showThumbnails) {
				thumbNailContainer.setVisibility(View.GONE);
			}

			if (customView != null) {
				container.addView(customView);
				itemViews.put(groupName, customView);
			}

			lLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGroup(group.name);
				}
			});

		}

	}

	/**
	 * Adds a group whose icon is a file at iconPath, displayed at once with no download step.
	 */
	public void addGroup(final String groupName, String iconPath) {
		LinearLayout layoutElement = null;
		if (groupContainerRef != null) {
			layoutElement = (LinearLayout) groupContainerRef.get();
		}

		if (groupName != null && iconPath != null && layoutElement != null) {
			final GroupInfo group = new GroupInfo();
			group.name = groupName;
			group.path = iconPath;
			final LinearLayout lLayout = (LinearLayout) inflater.inflate(Layout.icon_group, null);
			final FrameLayout thumbNailContainer = (FrameLayout) lLayout.findViewById(ViewIds.thumbNailContainer);
			final ImageView thumbView = (ImageView) lLayout.findViewById(ViewIds.thumbView);
			final TextView labelView = (TextView) lLayout.findViewById(ViewIds.groupLabel);
			labelView.setText(groupName);

			imageLoader.displayImage("file://" + group.path, thumbView, imageLoader.getOptionsRGB565());

			layoutElement.addView(lLayout);
			groupViews.put(group.name, lLayout);
			groups.add(group);
			thumbContainers.add(thumbNailContainer);

			if (!showThumbnails) {
				thumbNailContainer.setVisibility(View.GONE);
			}

			lLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGroup(group.name);
				}
			});

		}

	}

	/**
	 * Returns if the context is gone or the name is unknown; selecting the group already
	 * highlighted does nothing and does not reload its items.
	 */
	public void selectGroup(final String groupName) {
		Context preContext;
		ImageView checkview;
		TextView iconLabel;
		preContext = (Context) contextRef.get(); // get context
		if (preContext == null)
			return;
		ViewGroup lLayout = (ViewGroup) groupViews.get(groupName); // get group view
		if (lLayout != null) {
			// already selected
			if(lLayout == selectedGroupView )
				return;

			// Restores the previously selected icon's select box and label colour before
			// highlighting the new one.
			if (selectedGroupView != null)/* uncheck selected group */{
				selectedGroupView.findViewById(ViewIds.selectBox).setVisibility(View.INVISIBLE);
				iconLabel = (TextView) selectedGroupView.findViewById(ViewIds.groupLabel);
				iconLabel.setTextColor(preContext.getResources().getColor(ColorResources.sbook2_icon_label_textColor));

			}

			// checked ui
			checkview = (ImageView) lLayout.findViewById(ViewIds.selectBox);
			iconLabel = (TextView) lLayout.findViewById(ViewIds.groupLabel);
			checkview.setVisibility(View.VISIBLE);
			iconLabel.setTextColor(preContext.getResources().getColor(ColorResources.sbook2_icon_label_textColor_selected));
			// Remembered so the next selection can restore this icon and repeated selection can be
			// detected.
			selectedGroupView = lLayout;

			viewItemList(groupName);
		}
	}

	/**
	 * Combines a caller-supplied item view with a caller-supplied click listener, so selecting
	 * this group is left entirely to that listener.
	 */
	public void addCustomGroup(String groupName, int drawableId, ViewGroup customView,
			OnClickListener groupClickListener) {
		LinearLayout layoutElement = null;
		FrameLayout container = null;
		if (groupContainerRef != null) {
			layoutElement = (LinearLayout) groupContainerRef.get();
		}
		if (itemContainerRef != null) {
			container = (FrameLayout) itemContainerRef.get();
		}
		if (groupName != null) {
			final GroupInfo group = new GroupInfo();
			group.name = groupName;
			final LinearLayout lLayout = (LinearLayout) inflater.inflate(Layout.icon_group, null);
			final FrameLayout thumbNailContainer = (FrameLayout) lLayout.findViewById(ViewIds.thumbNailContainer);
			final ImageView thumbView = (ImageView) lLayout.findViewById(ViewIds.thumbView);

			final TextView labelView = (TextView) lLayout.findViewById(ViewIds.groupLabel);
			labelView.setText(group.name);
			thumbView.setBackgroundResource(drawableId);
			layoutElement.addView(lLayout);
			groupViews.put(group.name, lLayout);
			groups.add(group);
			thumbContainers.add(thumbNailContainer);
			if (!showThumbnails) {
				thumbNailContainer.setVisibility(View.GONE);
			}

			if (customView != null) {
				container.addView(customView);
				itemViews.put(groupName, customView);
			}

			lLayout.setOnClickListener(groupClickListener);

		}

	}

}
