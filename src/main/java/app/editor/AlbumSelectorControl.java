/*
 * Runs a two-tab album picker in a host that is both an AlbumHost and an Activity. The internal
 * tab shows the host's album grid, and the external tab shows a list of web album entries. The
 * constructor gets the views from the host, caches the tab colours and selects the internal tab.
 * It then wires tab clicks to selectTab, fills webAlbumItems from the app config and binds that
 * list through WebAlbumAdapter. Tapping an external row opens a confirm dialog. Confirming looks
 * the row up and, for a WEB_ALBUM entry, asks the host to open the sub image selector.
 */
package app.editor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;

import app.config.AppConfig;
import app.dialog.ContentDialog;
import app.belrarel.FileSource;
import app.print.ImageLoaderHelper;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import app.contract.AlbumHost;

public class AlbumSelectorControl
{
	private Activity activity;
	private AlbumHost host;

	private TextView phoneTab;
	private TextView externalTab;

	private GridView albumGrid;
	private ListView externalList;

	public enum AlbumTab
	{
		INTERNAL, EXTERNAL
	}

	/**
	 * Colours for the selected tab; updateTabs applies the Disabled pair below to the other tab.
	 */
	private int tabFontColor;
	private int tabBackgroundColor;

	private int tabFontColorDisabled;
	private int tabBackgroundColorDisabled;

	/**
	 * Row positions in externalList index this list. WebAlbumAdapter holds this same instance, so
	 * its add and clear change what hasExternalImageService and onItemChosen see.
	 */
	private ArrayList<WebAlbumItem> webAlbumItems = new ArrayList<WebAlbumItem>();

	AlbumTab currentTab = AlbumTab.INTERNAL;

	private ImageLoaderHelper imageLoader;

	public AlbumSelectorControl(AlbumHost host)
	{
		// The cast throws ClassCastException unless the host is an Activity; after it, both fields
		// refer to the same object.
		this.activity = (Activity) host;
		this.host = host;

		phoneTab = host.getTabPhone();
		externalTab = host.getTabExternal();
		albumGrid = host.getAlbumListGridView();

		externalList = host.getExternalImageList();

		tabFontColor = activity.getResources().getColor(ColorResources.sbook2_albumselector_tab_font_color);
		tabBackgroundColor = activity.getResources().getColor(ColorResources.sbook2_albumselector_tab_background);

		tabFontColorDisabled = activity.getResources().getColor(ColorResources.sbook2_albumselector_tab_font_color_disable);
		tabBackgroundColorDisabled = activity.getResources().getColor(ColorResources.sbook2_albumselector_tab_background_disable);

		imageLoader = new ImageLoaderHelper(activity.getApplicationContext());

		// Runs after the four colours are read, because updateTabs applies them to the tab views.
		selectTab(currentTab);

		phoneTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				AlbumSelectorControl.this.onPhoneTabClicked(v);
			}
		});

		externalTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				AlbumSelectorControl.this.onExternalTabClicked(v);
			}
		});

		// Fills webAlbumItems before the adapter wraps it, so the list is complete when
		// externalList first asks for its count.
		loadWebAlbumItem();

		WebAlbumAdapter webAlbumAdapter = new WebAlbumAdapter(webAlbumItems);
		externalList.setAdapter(webAlbumAdapter);

		externalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				AlbumSelectorControl.this.onWebAlbumItemClicked(parent, view, position, id);
			}
		});
	}

	private void openWebAlbum()
	{
		host.goSubImageSelectorActivity(FileSource.WEB_ALBUM);
	}

	private void loadWebAlbumItem()
	{
		// The application object must be a GlobalConfig or this cast throws. A null config or a
		// disabled web album leaves the list empty, so the external list has no rows and
		// hasExternalImageService returns false.
		GlobalConfig globalCfg = (GlobalConfig) this.activity.getApplicationContext();
		AppConfig config = globalCfg.getConfigXMLObj();

		if (config != null && config.isEnableWebAlbum())
		{
			WebAlbumItem item = new WebAlbumItem();
			item.label = config.getWebalbumName();
			item.albumType = FileSource.WEB_ALBUM;
			// -1 means no icon. getView swaps in the default web album drawable, but only for an
			// entry whose url is null.
			item.iconRes = -1;
			item.url = config.getWebalbumMobileButtonUrl();

			webAlbumItems.add(item);
		}
	}

	private void onPhoneTabClicked(View v)
	{
		selectTab(AlbumTab.INTERNAL);
	}

	private void onExternalTabClicked(View v)
	{
		selectTab(AlbumTab.EXTERNAL);
	}

	private void onWebAlbumItemClicked(AdapterView<?> parent, View view, int position, long id)
	{
		showConfirmDialog(position);
	}

	private static void dismissDialog(ContentDialog dialog, View v)
	{
		dialog.dismiss();
	}

	private void confirmWebAlbumItem(ContentDialog dialog, int position, View v)
	{
		dialog.dismiss();
		onItemChosen(position);
	}

	/**
	 * position must be a valid index into webAlbumItems; an entry of any album type other than
	 * WEB_ALBUM does nothing.
	 */
	private void onItemChosen(int position)
	{
		WebAlbumItem item = webAlbumItems.get(position);
		if (item.albumType == FileSource.WEB_ALBUM)
		{
			openWebAlbum();
		}
	}

	/**
	 * Swaps which content view is visible, then colours the chosen tab with the enabled pair and
	 * the other tab with the disabled pair. INVISIBLE hides a view but keeps its layout space.
	 */
	private void updateTabs(AlbumTab tab)
	{
		TextView onTab;
		TextView offTab;

		if (tab == AlbumTab.INTERNAL)
		{
			onTab = phoneTab;
			offTab = externalTab;

			albumGrid.setVisibility(View.VISIBLE);
			externalList.setVisibility(View.INVISIBLE);
		}
		else
		{
			onTab = externalTab;
			offTab = phoneTab;

			albumGrid.setVisibility(View.INVISIBLE);
			externalList.setVisibility(View.VISIBLE);
		}

		// The visibility swap above still happens when the host gave no tab view; only the
		// recolouring is skipped.
		if (onTab == null || offTab == null)
			return;

		onTab.setTextColor(tabFontColor);
		onTab.setBackgroundColor(tabBackgroundColor);

		offTab.setTextColor(tabFontColorDisabled);
		offTab.setBackgroundColor(tabBackgroundColorDisabled);

	}

	/**
	 * position is final so the confirm listener can pass it on. Cancel only dismisses; confirm
	 * dismisses and then runs onItemChosen.
	 */
	private void showConfirmDialog(final int position)
	{
		final ContentDialog dialog = new ContentDialog(activity);

		dialog.setTitle("꼭 확인해 주세요!");
		dialog.setContent(activity.getString(Strings.snsAlert));

		dialog.setLeftButtonClickListener(activity.getString(Strings.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				AlbumSelectorControl.dismissDialog(dialog, v);
			}
		});

		dialog.setRightButtonClickListener(activity.getString(Strings.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				confirmWebAlbumItem(dialog, position, v);
			}
		});

		dialog.show();
	}

	public boolean hasExternalImageService()
	{
		return !webAlbumItems.isEmpty();
	}

	class WebAlbumItem
	{
		String url;
		int iconRes;
		String label;
		FileSource albumType;
	}

	/**
	 * A null tab is ignored; passing the current tab again reapplies it.
	 */
	public void selectTab(AlbumTab tab)
	{
		if (tab == null)
			return;

		currentTab = tab;
		updateTabs(tab);
	}

	public class WebAlbumAdapter extends BaseAdapter
	{
		/**
		 * Raw list, hence the WebAlbumItem casts in getView; it is the list passed to the
		 * constructor.
		 */
		private ArrayList items = null;
		LayoutInflater inflater = null;

		public WebAlbumAdapter(ArrayList<WebAlbumItem> webAlbumItems)
		{
			inflater = (LayoutInflater) AlbumSelectorControl.this.activity.getSystemService(AlbumSelectorControl.this.activity.LAYOUT_INFLATER_SERVICE);
			inflater = (LayoutInflater) AlbumSelectorControl.this.activity.getSystemService(AlbumSelectorControl.this.activity.LAYOUT_INFLATER_SERVICE);
			items = webAlbumItems;
		}

		public void add(WebAlbumItem item)
		{
			items.add(item);
		}

		public void clear()
		{
			items.clear();
		}

		public int getCount()
		{
			return items.size();
		}

		public Object getItem(int pos)
		{
			return items.get(pos);
		}

		public long getItemId(int pos)
		{
			return 0;
		}

		public ArrayList<WebAlbumItem> getItemList()
		{
			return items;
		}

		/**
		 * Reuses the recycled row v when given, otherwise inflates a new one. With no url, the
		 * icon is a drawable resource, falling back to the default drawable for -1. With a url,
		 * the image loader fetches it into the icon using the loader's ARGB8888 options.
		 */
		public View getView(final int position, View v, ViewGroup parent)
		{
			WebAlbumItem item = (WebAlbumItem) items.get(position);
			LinearLayout out = null;
			ImageView icon = null;
			TextView label = null;

			String url;
			String tabTitle;
			int iconRes;

			out = (LinearLayout) ((v != null) ? v : inflater.inflate(Layout.row_externalimage, null));

			icon = (ImageView) out.findViewById(ViewIds.icon);
			label = (TextView) out.findViewById(ViewIds.outterLabel);

			url = item.url;
			tabTitle = ((WebAlbumItem) items.get(position)).label;
			iconRes = ((WebAlbumItem) items.get(position)).iconRes;

			if (url == null)
			{

				if (iconRes == -1)
				{
					iconRes = DrawableIds.icon_webalbum_default;
				}

				icon.setBackgroundResource(iconRes);
			}
			else
			{
				imageLoader.displayImage(url, icon, imageLoader.getOptionsARGB8888());
			}

			label.setText(tabTitle);

			return out;
		}
	}
}
