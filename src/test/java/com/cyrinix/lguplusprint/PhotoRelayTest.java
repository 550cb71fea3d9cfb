/*
 * Checks FolderGalleryWithUboxActivity as a relay between the caller and GalleryAllActivity. It
 * starts the gallery for a result, passing key_from_where on, and on RESULT_OK it opens an editor
 * chosen by that number and carries key_size_id along. Picked photos travel through the static
 * PrintContents.lstPrintFiles rather than through the result intent. Nothing here clears that
 * list, so each pickOne call adds one more entry. In one-select mode the relay returns the picked
 * path and the caller's file index as its own result. An empty result with no one-select starts
 * nothing.
 */
package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.gallery.GalleryAllActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The relay opens the gallery and routes the picked photos by key_from_where to the product's editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class PhotoRelayTest {
	private static FolderGalleryWithUboxActivity relay(Intent in) {
		// setClass replaces any component, so callers pass intents that carry only extras.
		return Robolectric.buildActivity(FolderGalleryWithUboxActivity.class, in.setClass(RuntimeEnvironment.getApplication(), FolderGalleryWithUboxActivity.class)).setup().get();
	}

	/** Runs the relay with its caller's extras, picks one photo in the gallery, returns what the relay opened. */
	private static Intent pickOne(Intent in) {
		FolderGalleryWithUboxActivity a = relay(in);
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(GalleryAllActivity.class.getName(), gallery.intent.getComponent().getClassName());
		// The two defaults differ (-1 and 0), so the check fails when both sides lack
		// key_from_where instead of passing on matching defaults.
		assertEquals(in.getIntExtra("key_from_where", -1), gallery.intent.getIntExtra("key_from_where", 0));
		PrintContents.PrintFile f = new PrintContents.PrintFile();
		f.m_strFullPath = "/sdcard/DCIM/a.jpg";
		// The pick goes into the shared static list, which is where the relay reads it from.
		PrintContents.lstPrintFiles.add(f);
		// The result intent is empty on purpose, since the picks are already in lstPrintFiles.
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
		Intent next = shadowOf(a).getNextStartedActivity();
		// Either no screen opened, or the relay finishes itself after handing on.
		assertTrue(next == null || a.isFinishing());
		return next;
	}

	@Test
	public void pickedPhotosGoToTheEditorOfTheCaller() {
		// Each pair maps a key_from_where value to a class name under the app package; for example
		// 11 leads to print.squarepack.SquarePackActivity.
		String[][] routes = {{"4", "print.print.NewPrintSizeSettingActivity"}, {"5", "print.print.PrintSizeSettingActivity"}, {"11", "print.squarepack.SquarePackActivity"},
				{"13", "print.polariodpack.PolariodPackActivity"}, {"31", "print.giftpack.GiftPackActivity"}, {"1", "frame.FramePrintSettingActivity"}};
		for (String[] r : routes) {
			// key_count and limit_type are sent as a caller would send them, but only the class
			// and key_size_id are checked.
			Intent next = pickOne(new Intent().putExtra("key_from_where", Integer.parseInt(r[0])).putExtra("key_size_id", 20).putExtra("key_count", 30).putExtra("limit_type", 2));
			// r[0] is the assertion message, so a failure names the route that broke.
			assertEquals(r[0], "com.cyrinix.lguplusprint." + r[1], next.getComponent().getClassName());
			assertEquals(r[0], 20, next.getIntExtra("key_size_id", 0));
		}
		// For origin 33 the size id arrives in the next screen as key_cidx instead of key_size_id:
		// 20 in, 20 out.
		assertEquals(20, pickOne(new Intent().putExtra("key_from_where", 33).putExtra("key_size_id", 20)).getIntExtra("key_cidx", 0));
	}

	@Test
	public void oneSelectReturnsThePickedFileAndNothingPickedStays() {
		FolderGalleryWithUboxActivity a = relay(new Intent().putExtra("key_one_select", true).putExtra("key_file_idx", 3).putExtra("key_from_where", 13));
		Intent gallery = shadowOf(a).getNextStartedActivity();
		// In one-select mode the picked path comes back in the result intent, not through the
		// static list.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("key_dst_path", "/sdcard/DCIM/b.jpg"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("/sdcard/DCIM/b.jpg", shadowOf(a).getResultIntent().getStringExtra("key_dst_path"));
		// The file index 3 from the request is echoed back, so the caller knows which slot the
		// photo fills.
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("key_file_idx", 0));

		FolderGalleryWithUboxActivity b = relay(new Intent().putExtra("key_from_where", 13));
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		// Without one-select and with an empty result, the relay opens no next screen.
		assertNull(shadowOf(b).getNextStartedActivity());
	}
}
