/*
 * Drives a sticker-frame order end to end through the shared PrintFlow steps. After a session it
 * opens the frame list, picks the first frame, and checks that the relay asks for that frame's
 * photo count. It then picks that many photos, lets the frame editor compose, and uploads and
 * saves to the cart. Last, it checks the saved row's fields, samples pixels of the uploaded page,
 * and opens the editor's sticker sets to check that their tiles show names.
 */
package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.print.sticker.StickerFrameActivity;
import com.cyrinix.lguplusprint.print.sticker.StickerFrameListActivity;
import com.cyrinix.lguplusprint.print.sticker.StickerFrameUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** Sticker frame: frame list (from the stand-in) → relay (the frame's photo count) → frame editor → upload → cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerFrameOrderTest {
	@Test
	public void chosenFrameIsSentWithThePage() throws Exception {
		PrintFlow.session();
		StickerFrameListActivity list = PrintFlow.start(StickerFrameListActivity.class, new Intent(RuntimeEnvironment.getApplication(), StickerFrameListActivity.class).putExtra("key_from_where", 11));
		GridView grid = list.findViewById(R.id.grid);
		// The list fills its grid in the background, so this polls up to 500 times at 100 ms of
		// looper each and stops as soon as the adapter holds an item.
		for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) PrintFlow.idle(100);
		// Tapping the first cell's image chooses that frame; the top-right button then moves on to
		// the relay.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performClick();
		Intent relay = PrintFlow.onward(list, R.id.btnTopRight);
		// The relay carries the chosen frame's photo count, and the next line picks exactly that
		// many (2).
		assertEquals(2, relay.getIntExtra("key_count", 0));
		Intent in = PrintFlow.relay(relay, 2);
		StickerFrameActivity a = PrintFlow.start(StickerFrameActivity.class, in);
		// Waits for the editor's wait dialog to close, so the page is composed before the upload
		// starts.
		PrintFlow.settle();
		Map<String, String> row = PrintFlow.uploadAndSave(PrintFlow.onward(a, R.id.btnTopRight), StickerFrameUploadActivity.class);
		assertEquals("0", row.get("sizeid"));
		assertEquals("스티커 액자", row.get("prdname"));
		assertEquals("6000", row.get("cost"));
		// The page shows the frame (data/stickers.tsv: 600 x 900, windows 50..550 x 50..430 and 470..850) with each photo in its window.
		Bitmap sent = PrintFlow.sent(row);
		// Samples each window's centre as fractions of the page: x 300 lies midway in 50..550, y
		// 240 midway in 50..430 and y 660 midway in 470..850, so photo 0 sits in the upper window
		// and photo 1 in the lower.
		PrintFlow.assertPhoto(sent, 300 / 600f, 240 / 900f, 0);
		PrintFlow.assertPhoto(sent, 300 / 600f, 660 / 900f, 1);
		// At y 0.5 (450 px), which falls between the windows (430 and 470), only the frame shows,
		// so its own colour is expected.
		PrintFlow.assertColour(sent, 0.5f, 0.5f, Color.rgb(230, 120, 150));
		// The editor's sticker sets show as tiles whole, each with its name.
		a.findViewById(R.id.btn_sticker).performClick();
		// Idles briefly so the sticker-set list is laid out before its children are counted.
		PrintFlow.idle(100);
		ViewGroup sets = a.findViewById(R.id.lv_stickerset);
		assertTrue(sets.getChildCount() > 0);
		Shown.assertWorded(sets.getChildAt(0).findViewById(R.id.tv_sticker));
	}
}
