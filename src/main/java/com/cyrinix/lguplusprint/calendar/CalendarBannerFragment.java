/*
 * Builds a fragment whose whole view is an ImageView that Picasso fills from a URL; newInstance
 * stores that URL in the argument bundle, and onCreateView reads it back from there, so fragments
 * made without newInstance have no URL to load.
 */
package com.cyrinix.lguplusprint.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

/** One banner image of the calendar's product page, loaded from its URL. */
public class CalendarBannerFragment extends Fragment {
	public static CalendarBannerFragment newInstance(String url) {
		CalendarBannerFragment fragment = new CalendarBannerFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView img = new ImageView(getActivity());
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Picasso loads the image in the background, so the view is returned at once and the
		// picture appears once it arrives.
		Picasso.get().load(getArguments().getString("url")).into(img);
		return img;
	}
}
