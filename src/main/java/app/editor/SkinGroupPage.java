/*
 * Fills the skin-change panel with six named group tabs and, for each tab, a grid of skin samples
 * whose items come from a SkinDownloadManager. Both constructors map each of the six localized tab
 * names to a frame-count group, and viewItemList uses that map to choose between the downloader's
 * frame-count lists and its named group lists. The container views, editor, context and downloader
 * are all reached through weak references, and viewItemList does nothing once any of them is gone.
 * A grid is built once per group and kept in itemViews, so later selections only switch
 * visibility.
 */
package app.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.book.BookEditor;
import app.print.SkinDownloadManager;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

public class SkinGroupPage extends GroupSelectorBase {

	/**
	 * Tab names in resource order; index 0 is the current-design group.
	 */
	public ArrayList<String> groupNames = new ArrayList<String>();
	/**
	 * Localized tab name to frame-count group; names not in here are looked up as named groups in
	 * the downloader. The six names must differ, or a later put overwrites an earlier one.
	 */
	public HashMap<String, SkinDownloadManager.FrameCountGroup> gropNameMappingTable = new HashMap<String, SkinDownloadManager.FrameCountGroup>();

	/**
	 * Held weakly so this page does not keep the downloader alive; once it is cleared,
	 * viewItemList shows nothing.
	 */
	public WeakReference<SkinDownloadManager> skinSampleFileDownloaderRef = null;

	/**
	 * Takes the downloader from the editor at construction time.
	 */
	public SkinGroupPage(Context context, ResourcePanel parent, BookEditor editor) {
		super(context, parent, editor);

		String[] groupnames = new String[6];
		groupnames[0] = context.getString(Strings.skinchange_grop_name1);
		groupnames[1] = context.getString(Strings.skinchange_grop_name2);
		groupnames[2] = context.getString(Strings.skinchange_grop_name3);
		groupnames[3] = context.getString(Strings.skinchange_grop_name4);
		groupnames[4] = context.getString(Strings.skinchange_grop_name5);
		groupnames[5] = context.getString(Strings.skinchange_grop_name6);

		for( String groupName : groupnames ) {
			groupNames.add(groupName);
		}

		gropNameMappingTable.put(groupNames.get(0), SkinDownloadManager.FrameCountGroup.CURRENT_DESIGN);
		gropNameMappingTable.put(groupNames.get(1), SkinDownloadManager.FrameCountGroup.ONE_TWO);
		gropNameMappingTable.put(groupNames.get(2), SkinDownloadManager.FrameCountGroup.THREE_FOUR);
		gropNameMappingTable.put(groupNames.get(3), SkinDownloadManager.FrameCountGroup.FIVE_SIX);
		gropNameMappingTable.put(groupNames.get(4), SkinDownloadManager.FrameCountGroup.SEVEN_EIGHT);
		gropNameMappingTable.put(groupNames.get(5), SkinDownloadManager.FrameCountGroup.NINE_ALPHA);

		skinSampleFileDownloaderRef = new WeakReference<SkinDownloadManager>(editor.getSkinSampleFileDownLoadManager());

	}

	/**
	 * Same setup as the other constructor, with the downloader supplied by the caller.
	 */
	public SkinGroupPage(Context weakContext, ResourcePanel parent, BookEditor editor, SkinDownloadManager skinSampleFileDownloader) {
		super(weakContext, parent, editor);

		String[] groupnames = new String[6];
		groupnames[0] = weakContext.getString(Strings.skinchange_grop_name1);
		groupnames[1] = weakContext.getString(Strings.skinchange_grop_name2);
		groupnames[2] = weakContext.getString(Strings.skinchange_grop_name3);
		groupnames[3] = weakContext.getString(Strings.skinchange_grop_name4);
		groupnames[4] = weakContext.getString(Strings.skinchange_grop_name5);
		groupnames[5] = weakContext.getString(Strings.skinchange_grop_name6);

		for( String groupName : groupnames ) {
			groupNames.add(groupName);
		}

		gropNameMappingTable.put(groupNames.get(0), SkinDownloadManager.FrameCountGroup.CURRENT_DESIGN);
		gropNameMappingTable.put(groupNames.get(1), SkinDownloadManager.FrameCountGroup.ONE_TWO);
		gropNameMappingTable.put(groupNames.get(2), SkinDownloadManager.FrameCountGroup.THREE_FOUR);
		gropNameMappingTable.put(groupNames.get(3), SkinDownloadManager.FrameCountGroup.FIVE_SIX);
		gropNameMappingTable.put(groupNames.get(4), SkinDownloadManager.FrameCountGroup.SEVEN_EIGHT);
		gropNameMappingTable.put(groupNames.get(5), SkinDownloadManager.FrameCountGroup.NINE_ALPHA);

		skinSampleFileDownloaderRef = new WeakReference<SkinDownloadManager>(skinSampleFileDownloader);

	}

	/**
	 * add a resource group tab
	 */
	public void addGroup(String name) {
		// Returns without adding when the group container has been released or the name is null.
		LinearLayout container = this.groupContainerRef != null ? (LinearLayout) groupContainerRef.get() : null;

		if( name == null || container == null ) return;

		final GroupInfo info = new GroupSelectorBase.GroupInfo();

		info.name = name;

		LinearLayout groupView = (LinearLayout) inflater.inflate(Layout.skin_group, null);

		TextView label = (TextView) groupView.findViewById(ViewIds.groupLabel);
		label.setText(info.name);

		// Tabs are registered by name in groupViews, so a second tab with the same name replaces
		// the first there.
		container.addView(groupView);

		// collect view
		this.groupViews.put(info.name, groupView);
		this.groups.add(info);

		// The listener captures info, so each tab selects its own group by name.
		groupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				selectGroup(info.name);
			}
		});

	}

	public ArrayList<String> getGroupNames() {
		return this.groupNames;
	}

	@Override
	public void invalidateItemView() {
		String groupName = "";
		GridView m_groupView = null;
		// Refreshes every grid built so far by telling its adapter the data changed; groups never
		// shown have no grid and are skipped.
		for( Iterator iterator = this.itemViews.keySet().iterator(); iterator.hasNext(); ) {
			groupName = (String)iterator.next();
			m_groupView = (GridView)itemViews.get(groupName);
			GroupSelectorBase.ResourceItemAdapter adapter = (GroupSelectorBase.ResourceItemAdapter)m_groupView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 리소스 아이템 로드를 위한 스킨 샘플 다운로드 매니저를 설정합니다.
	 * 
	 * @param downloader
	 */
	public void setSkinSampleFileDownloader(SkinDownloadManager downloader) {
		// A null downloader is ignored and the previous reference kept.
		if( downloader != null )
			skinSampleFileDownloaderRef = new WeakReference<SkinDownloadManager>(downloader);
	}

	/**
	 * display items of a group on the item panel
	 */
	@Override
	public void viewItemList(String groupName) {
		// All four references are resolved first; if any has been cleared the call returns before
		// any view changes.
		FrameLayout container = this.itemContainerRef != null ? (FrameLayout) itemContainerRef.get() : null;
		BookEditor editor = this.providerRef != null ? (BookEditor) providerRef.get() : null;
		Context weakContext = this.contextRef != null ? (Context) contextRef.get() : null;
		SkinDownloadManager sampleFileDownloader = skinSampleFileDownloaderRef != null ? skinSampleFileDownloaderRef.get() : null;

		if( container == null ) return;
		if( editor == null ) return;
		if( weakContext == null ) return;
		if( sampleFileDownloader == null ) return;

		// hide all
		for( String group : (Set<String>) itemViews.keySet() ) {
			// Every grid is hidden first so at most the requested one is visible afterwards; a
			// null name leaves them all hidden.
			View itemView = (View) itemViews.get(group);
			itemView.setVisibility(View.INVISIBLE);
		}

		if( groupName == null ) return;
		GridView itemView = null;

		if( itemViews.containsKey(groupName) ) {
			itemView = (GridView)itemViews.get(groupName);
		} else {
			// A grid is created only the first time a group is shown, using the application
			// context.
			itemView = new GridView(weakContext.getApplicationContext());
			itemView.setNumColumns(this.numColumns);
			ViewGroup.LayoutParams lpFill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			itemView.setLayoutParams(lpFill);
			itemView.setOnItemClickListener(itemClickListener);

			itemView.setNumColumns(this.numColumns);
			// With AUTO_FIT the column width and vertical spacing come from the base class's
			// columnWidth and columnSpacing, rounded to whole pixels.
			if( this.numColumns == GridView.AUTO_FIT ) {
				itemView.setNumColumns(GridView.AUTO_FIT);
				itemView.setColumnWidth(Math.round(this.columnWidth));
				itemView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				itemView.setGravity(Gravity.CENTER);
				itemView.setVerticalSpacing(Math.round(this.columnSpacing));
			}

			container.addView(itemView);

		}

		// show
		if( groupName == null ) return;
		// A grid already registered only needs to be shown again; its adapter is kept.
		if( itemViews.containsKey(groupName) ) {
			itemView.setVisibility(View.VISIBLE);
		} else {

			SkinDownloadManager.FrameCountGroup frameCountGroup = null;
			ArrayList itemList = null;

			// Mapped tab names read the downloader's frame-count lists; any other name reads its
			// named group list, which may have no entry.
			if( gropNameMappingTable.containsKey(groupName) ) {
				frameCountGroup = gropNameMappingTable.get(groupName);
				itemList = (ArrayList)sampleFileDownloader.getFrameCountItemLists().get(frameCountGroup);
			} else {
				itemList = (ArrayList)sampleFileDownloader.getGroupItemList().get(groupName);
			}

			ResourceItemAdapter adapter = new ResourceItemAdapter(itemList);

			itemView.setAdapter(adapter);
			// Registering the grid and adapter here is what lets later calls take the reuse path
			// and lets invalidateItemView reach this adapter.
			itemViews.put(groupName, itemView);
			itemAdapters.put(groupName, adapter);
		}

	}

	
}
