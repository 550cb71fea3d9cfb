package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** A screen looked at once: its controls whole on it, its buttons each with a word or art that is not the empty placeholder. */
public final class Shown {
	/** Each view is on screen with none of it clipped by a parent or the window, and not 0 px. */
	public static void assertWhole(View... views) {
		for (View v : views) {
			Rect r = new Rect();
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
			assertTrue(name + " is not on screen", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r));
			assertTrue(name + " is clipped to " + r.width() + "x" + r.height() + " of " + v.getWidth() + "x" + v.getHeight(),
					r.width() == v.getWidth() && r.height() == v.getHeight());
		}
	}

	/** Each button is whole and shows its word: a text, or the app's own art that is not the empty placeholder. */
	public static void assertWorded(View... buttons) {
		assertWhole(buttons);
		for (View v : buttons) {
			String name = v.getResources().getResourceEntryName(v.getId());
			if (v instanceof TextView) {
				assertTrue(name + " has no word", ((TextView) v).getText().toString().trim().length() > 0);
			} else {
				assertNotNull(name + " shows nothing", ((ImageView) v).getDrawable());
				int art = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
				assertTrue(name + " shows no art of the app's", art >>> 24 == 0x7f);
				assertNotEquals(name + " shows the empty placeholder", R.drawable.no_image, art);
			}
		}
	}

	/** The text's colour stands out from its background's: a contrast ratio of at least 3, as large text needs. */
	public static void assertReadable(TextView v) {
		double text = luminance(v.getCurrentTextColor()), back = luminance(((GradientDrawable) v.getBackground()).getColor().getDefaultColor());
		double ratio = (Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05);
		assertTrue(v.getText() + ": contrast " + ratio, ratio >= 3);
	}

	private static double luminance(int c) {
		double[] rgb = { Color.red(c) / 255.0, Color.green(c) / 255.0, Color.blue(c) / 255.0 };
		for (int i = 0; i < 3; i++) rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
		return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
	}
}
