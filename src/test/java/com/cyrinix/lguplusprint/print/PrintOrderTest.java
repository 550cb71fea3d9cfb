package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.print.print.NewPrintSizeSettingActivity;
import com.cyrinix.lguplusprint.print.print.PrintSizeSettingActivity;
import com.cyrinix.lguplusprint.print.print.PrintUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

import server.Server;

/** S5: photo prints, from the relay's editor (size setting) through the upload to the cart row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class PrintOrderTest {
	@Test
	public void printsOfTwoPhotosReachTheCartAtCountTimesSizePrice() throws Exception {
		Intent in = Shop3Flow.relay(new Intent().putExtra("key_from_where", 4).putExtra("key_size_id", 2), 2);
		NewPrintSizeSettingActivity a = Shop3Flow.start(NewPrintSizeSettingActivity.class, in);
		GridView grid = a.findViewById(R.id.gridList);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgBtnPrintCountUp).performClick();
		Shop3Flow.drain();
		a.findViewById(R.id.btnTopRight).performClick();
		Map<String, String> row = Shop3Flow.uploadAndSave(Shop3Flow.next(a), PrintUploadActivity.class);
		assertEquals("print", row.get("kind"));
		assertEquals("4x6", row.get("prdname"));
		assertEquals("3", row.get("ordcnt"));
		assertEquals("220", row.get("cost"));
		// The cart screen: one row per size at count x unit price, then the totals.
		ListView cart = Shop3Flow.cartScreen.findViewById(R.id.lstCart);
		assertEquals(2, cart.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View v = cart.getAdapter().getView(i, null, cart);
			assertEquals("3", ((TextView) v.findViewById(R.id.txtPrintCount)).getText().toString());
			assertEquals("660", ((TextView) v.findViewById(R.id.txtPrintMoney)).getText().toString());
		}
	}

	/** S6: a polaroid single is composed into its frame before the upload. */
	@Test
	public void polaroidSinglesAreComposedAndReachTheCart() throws Exception {
		Intent in = Shop3Flow.relay(new Intent().putExtra("key_from_where", 5).putExtra("key_size_id", 20), 1);
		PrintSizeSettingActivity a = Shop3Flow.start(PrintSizeSettingActivity.class, in);
		Shop3Flow.settle();
		Shop3Flow.drain();
		a.findViewById(R.id.btnTopRight).performClick();
		Map<String, String> row = Shop3Flow.uploadAndSave(Shop3Flow.next(a), PrintUploadActivity.class);
		assertEquals("3.5x5", row.get("prdname"));
		assertEquals("300", row.get("cost"));
		Bitmap sent = BitmapFactory.decodeFile(new File(Server.state, row.get("prdimg")).getPath());
		assertEquals(1533, sent.getWidth());
	}
}
