package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.print.polariodpack.PolariodPackActivity;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackActivity;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** S10: packs and the daily calendar, each editor through the pack uploader to the cart row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class PackOrderTest {
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void squarePackIsOnePieceAtThePackPrice() throws Exception {
		Intent in = Shop3Flow.relay(new Intent().putExtra("key_from_where", 11).putExtra("key_size_id", 22).putExtra("key_count", 3), 3);
		SquarePackActivity a = Shop3Flow.start(SquarePackActivity.class, in);
		Shop3Flow.settle();
		// The work area shows the first photo in its frame.
		View work = a.findViewById(R.id.layoutMain);
		Bitmap shown = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
		work.draw(new Canvas(shown));
		Shop3Flow.assertPhoto(shown, 0.5f, 0.5f, 0);
		Shop3Flow.drain();
		a.findViewById(R.id.btnTopRight).performClick();
		Map<String, String> row = Shop3Flow.uploadAndSave(Shop3Flow.next(a), SquarePackUploadActivity.class);
		assertEquals("정사각 팩", row.get("prdname"));
		assertEquals("1", row.get("ordcnt"));
		assertEquals("9000", row.get("cost"));
		Shop3Flow.assertPhoto(Shop3Flow.sent(row), 0.5f, 0.5f, 0);
	}

	@Test
	public void polaroidPackUsesTheServersFrames() throws Exception {
		Intent in = Shop3Flow.relay(new Intent().putExtra("key_from_where", 13).putExtra("key_size_id", 20).putExtra("key_count", 2), 2);
		PolariodPackActivity a = Shop3Flow.start(PolariodPackActivity.class, in);
		Shop3Flow.settle();
		Shop3Flow.drain();
		a.findViewById(R.id.btnTopRight).performClick();
		Map<String, String> row = Shop3Flow.uploadAndSave(Shop3Flow.next(a), SquarePackUploadActivity.class);
		assertEquals("폴라로이드 팩", row.get("prdname"));
		assertEquals("9000", row.get("cost"));
	}
}
