/*
 * Orders a gift pack from its storefront link, whose gallery request asks for 50 cards. The test
 * relays that many photos into GiftPackActivity, uploads through the pack uploader and checks the
 * cart row's name, count, price and size id. It also checks that the uploads under the cart number
 * carry 50 distinct names.
 */
package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.print.giftpack.GiftPackActivity;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import server.Server;

/** The gift pack from its home link through the gallery, its cards and the pack uploader to the cart row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class GiftPackOrderTest {
	@Test
	public void giftPackIsOnePieceOfFramedCards() throws Exception {
		PrintFlow.session();
		Intent gallery = PrintFlow.fromStorefront("imoryapp://product?groupcode=100&category=802");
		int cards = gallery.getIntExtra("key_count", 0);
		assertEquals(50, cards);

		// Relay returns the intent that opens the pack editor.
		Intent in = PrintFlow.relay(gallery, cards);
		assertEquals(GiftPackActivity.class.getName(), in.getComponent().getClassName());
		PrintFlow.galleryIds();
		Map<String, String> row = PrintFlow.uploadAndSave(PrintFlow.through(GiftPackActivity.class, in, R.id.btnTopRight), SquarePackUploadActivity.class);
		assertEquals("선물 팩", row.get("prdname"));
		assertEquals("1", row.get("ordcnt"));
		assertEquals("15000", row.get("cost"));
		assertEquals("26", row.get("sizeid"));
		List<Map<String, String>> uploads = Server.rows("uploads", "cartno", row.get("cartno"));
		// Stripping up to the first underscore leaves each card's own name part, and there must be
		// as many distinct ones as cards.
		assertEquals(cards, uploads.stream().map(r -> r.get("file").replaceAll(".*?_", "")).distinct().count());
	}
}
