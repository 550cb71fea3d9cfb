/*
 * Serves fragments to a FragmentPagerAdapter in the order addFragment received them; the page
 * count is the list's size.
 */
package com.cyrinix.lguplusprint.calendar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pages of fragments added in order (the calendar's banners). */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> m_lstFragments = new ArrayList<Fragment>();

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		m_lstFragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return m_lstFragments.get(position);
	}

	@Override
	public int getCount() {
		return m_lstFragments.size();
	}
}
