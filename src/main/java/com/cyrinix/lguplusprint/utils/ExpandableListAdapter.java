/*
 * Backs an expandable list whose child strings come from a map keyed by title text. A group row
 * shows its title and, when the dates list has an entry at that index, the date. In mode 1 a child
 * row is plain Q. or A. text. Otherwise it renders the first string as HTML, with the second
 * string appended as a link when present.
 */
package com.cyrinix.lguplusprint.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Titles (with dates when given) that open to their content. Children per title: mode 0 (FAQ)
 * and 2 (notice) [body HTML, detail url]; mode 1 (Q&A) [question] or [question, answer].
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private final Context m_context;
	private final List<String> m_lstTitles;
	private final List<String> m_lstDates;
	/**
	 * The map is keyed by title text, so two equal titles share one child list.
	 */
	private final HashMap<String, List<String>> m_mapChildren;
	private final int m_nMode;

	public ExpandableListAdapter(Context context, List<String> titles, List<String> dates,
			HashMap<String, List<String>> children, int mode) {
		m_context = context;
		m_lstTitles = titles;
		m_lstDates = dates;
		m_mapChildren = children;
		m_nMode = mode;
	}

	private List<String> children(int group) {
		return m_mapChildren.get(m_lstTitles.get(group));
	}

	public int getGroupCount() { return m_lstTitles.size(); }

	public int getChildrenCount(int group) {
		List<String> l = children(group);
		if (l == null || l.isEmpty())
			return 0;
		// A missing or empty list gives no child rows. Outside mode 1, one row shows the whole
		// entry.
		return m_nMode == 1 ? l.size() : 1;
	}

	public Object getGroup(int group) { return m_lstTitles.get(group); }
	public Object getChild(int group, int child) { return children(group).get(child); }
	public long getGroupId(int group) { return group; }
	public long getChildId(int group, int child) { return child; }
	public boolean hasStableIds() { return false; }
	public boolean isChildSelectable(int group, int child) { return true; }

	private TextView text(CharSequence s, float size, int color) {
		TextView tv = new TextView(m_context);
		tv.setText(s);
		tv.setTextSize(size);
		tv.setTextColor(color);
		return tv;
	}

	/**
	 * A new view is built on each call; convertView is not reused.
	 */
	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
		LinearLayout layout = new LinearLayout(m_context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (12 * m_context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad * 3, pad, pad, pad);
		layout.addView(text(m_lstTitles.get(group), 15, Color.BLACK));
		// The dates list is optional and may be shorter than the titles list.
		if (m_lstDates != null && group < m_lstDates.size())
			layout.addView(text(m_lstDates.get(group), 12, Color.GRAY));
		return layout;
	}

	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
		List<String> l = children(group);
		String s;
		// In mode 1, row 0 is the question and any later row is an answer. Otherwise body B with
		// url U becomes B<br><a href="U">U</a>; a null or empty url leaves B alone.
		if (m_nMode == 1)
			s = (child == 0 ? "Q. " : "A. ") + l.get(child);
		else
			s = l.get(0) + (l.size() > 1 && l.get(1) != null && l.get(1).length() > 0 ? "<br><a href=\"" + l.get(1) + "\">" + l.get(1) + "</a>" : "");
		TextView tv = text(m_nMode == 1 ? s : Html.fromHtml(s), 14, Color.DKGRAY);
		// Lets taps on links inside the HTML open them.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		int pad = (int) (12 * m_context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad * 3, pad, pad, pad);
		tv.setBackgroundColor(Color.rgb(0xf4, 0xf4, 0xf4));
		return tv;
	}
}
