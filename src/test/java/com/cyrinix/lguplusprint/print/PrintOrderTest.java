package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.info.CartDetailPrintActivity;
import com.cyrinix.lguplusprint.print.print.NewPrintSizeSettingActivity;
import com.cyrinix.lguplusprint.print.print.PrintSizeSettingActivity;
import com.cyrinix.lguplusprint.print.print.PrintUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

import server.Server;

/** Photo prints, from the relay's editor (size setting) through the upload to the cart row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintOrderTest {
	@Test
	public void printsOfTwoSizesReachTheCartAsOneRowPerSize() throws Exception {
		Intent in = PrintFlow.relay(new Intent().putExtra("key_from_where", 4).putExtra("key_size_id", 2), 3);
		NewPrintSizeSettingActivity a = PrintFlow.start(NewPrintSizeSettingActivity.class, in);
		GridView grid = a.findViewById(R.id.gridList);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgBtnPrintCountUp).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgBtnPrintSizeUp).performClick();
		PrintFlow.uploadAndSave(PrintFlow.onward(a, R.id.btnTopRight), PrintUploadActivity.class);
		// The cart screen: one row per size at count x unit price, then the totals.
		ListView cart = PrintFlow.cartScreen.findViewById(R.id.lstCart);
		String[][] shown = {{"4x6", "3", "660"}, {"5x7", "1", "500"}, {null, "4", "1,160"}};
		assertEquals(3, cart.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View v = cart.getAdapter().getView(i, null, cart);
			if (shown[i][0] != null) assertEquals(shown[i][0], ((TextView) v.findViewById(R.id.txtSize)).getText().toString());
			assertEquals(shown[i][1], ((TextView) v.findViewById(R.id.txtPrintCount)).getText().toString());
			assertEquals(shown[i][2], ((TextView) v.findViewById(R.id.txtPrintMoney)).getText().toString());
		}
		// The U+ box check hides with its row; the total row shows its word; both of the cart screen's buttons are whole.
		assertFalse(PrintFlow.cartScreen.findViewById(R.id.imgChkUploadUbox).isShown());
		Shown.assertWorded(cart.getChildAt(2).findViewById(R.id.txtTotal), PrintFlow.cartScreen.findViewById(R.id.btnSaveCart), PrintFlow.cartScreen.findViewById(R.id.btnGoOrder));
		// The cart keeps each size as its own row, with its upload.
		String[][] rows = {{"4x6", "2", "3", "220"}, {"5x7", "3", "1", "500"}};
		assertEquals(2, PrintFlow.cartRows.size());
		for (int i = 0; i < 2; i++) {
			Map<String, String> row = PrintFlow.cartRows.get(i);
			assertEquals("print", row.get("kind"));
			assertEquals(rows[i][0], row.get("prdname"));
			assertEquals(rows[i][1], row.get("sizeid"));
			assertEquals(rows[i][2], row.get("ordcnt"));
			assertEquals(rows[i][3], row.get("cost"));
			PrintFlow.assertPhoto(PrintFlow.sent(row), 0.5f, 0.5f, i);
		}
		// The size screen showed both photos' cells whole, each size and count button with its word.
		for (int i = 0; i < 2; i++) {
			View cell = grid.getChildAt(i);
			Shown.assertWorded(cell.findViewById(R.id.imgBtnPrintSizeDown), cell.findViewById(R.id.imgBtnPrintSizeUp),
					cell.findViewById(R.id.imgBtnPrintCountDown), cell.findViewById(R.id.imgBtnPrintCountUp));
		}
		// The 4x6 row's detail (as the cart list opens it) lists each of its photos: its own count at the unit price.
		CartDetailPrintActivity detail = PrintFlow.start(CartDetailPrintActivity.class, new Intent(PrintFlow.cartScreen, CartDetailPrintActivity.class)
				.putExtra("key_del_seq", PrintFlow.cartRows.get(0).get("cartno")).putExtra("key_type", 0).putExtra("key_from_where", 26));
		ListView photos = detail.findViewById(R.id.listPrintShow);
		for (int i = 0; i < 100 && photos.getAdapter() == null; i++) PrintFlow.idle(100);
		String[][] each = {{"2", "220", "440"}, {"1", "220", "220"}};
		assertEquals(2, photos.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View v = photos.getAdapter().getView(i, null, photos);
			assertEquals(each[i][0], ((TextView) v.findViewById(R.id.txtCount)).getText().toString());
			assertEquals(each[i][1], ((TextView) v.findViewById(R.id.txtCost)).getText().toString());
			assertEquals(each[i][2], ((TextView) v.findViewById(R.id.txtPrice)).getText().toString());
		}
	}

	/** A photo deleted on the size screen leaves its totals. */
	@Test
	public void deletedPhotoLeavesTheTotals() throws Exception {
		Intent in = PrintFlow.relay(new Intent().putExtra("key_from_where", 4).putExtra("key_size_id", 2), 2);
		NewPrintSizeSettingActivity a = PrintFlow.start(NewPrintSizeSettingActivity.class, in);
		GridView grid = a.findViewById(R.id.gridList);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnPrintDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PrintFlow.idle(100);
		assertEquals("1장 220원", ((TextView) a.findViewById(R.id.total_price)).getText().toString());
	}

	/** A polaroid single is composed into its frame before the upload. */
	@Test
	public void polaroidSinglesAreComposedAndReachTheCart() throws Exception {
		Intent in = PrintFlow.relay(new Intent().putExtra("key_from_where", 5).putExtra("key_size_id", 20), 1);
		Map<String, String> row = PrintFlow.uploadAndSave(PrintFlow.through(PrintSizeSettingActivity.class, in, R.id.btnTopRight), PrintUploadActivity.class);
		assertEquals("3.5x5", row.get("prdname"));
		assertEquals("300", row.get("cost"));
		Bitmap sent = BitmapFactory.decodeFile(new File(Server.state, row.get("prdimg")).getPath());
		assertEquals(1533, sent.getWidth());
	}
}
