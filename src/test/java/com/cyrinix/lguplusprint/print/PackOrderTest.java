package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyrinix.lguplusprint.CropRotateNewActivity;
import com.cyrinix.lguplusprint.FilterActivity;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.OrderFlow;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.edit.utils.EditStickerTextImageView;
import com.cyrinix.lguplusprint.filtercamera.EditFilterAdapter;
import com.cyrinix.lguplusprint.print.polariodpack.PolariodPackActivity;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackActivity;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import server.Server;

/** Packs and the daily calendar, each editor through the pack uploader to the cart row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class PackOrderTest {
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void squarePackIsOnePieceAtThePackPrice() throws Exception {
		Intent in = PrintFlow.relay(new Intent().putExtra("key_from_where", 11).putExtra("key_size_id", 22).putExtra("key_count", 3), 3);
		SquarePackActivity a = PrintFlow.start(SquarePackActivity.class, in);
		PrintFlow.settle();
		// The work area shows the first photo in its frame.
		View work = a.findViewById(R.id.layoutMain);
		Bitmap shown = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
		work.draw(new Canvas(shown));
		PrintFlow.assertPhoto(shown, 0.5f, 0.5f, 0);
		Map<String, String> row = PrintFlow.uploadAndSave(PrintFlow.onward(a, R.id.btnTopRight), SquarePackUploadActivity.class);
		assertEquals("정사각 팩", row.get("prdname"));
		assertEquals("1", row.get("ordcnt"));
		assertEquals("9000", row.get("cost"));
		PrintFlow.assertPhoto(PrintFlow.sent(row), 0.5f, 0.5f, 0);
		// The cart screen's row is one pack; its total line counts the pack's 30 prints (a 30-sheet pack).
		android.widget.ListView cart = PrintFlow.cartScreen.findViewById(R.id.lstCart);
		String[] counts = {"1", "30"};
		for (int i = 0; i < 2; i++) assertEquals(counts[i], ((android.widget.TextView) cart.getAdapter().getView(i, null, cart).findViewById(R.id.txtPrintCount)).getText().toString());
	}

	/** A photo that can't be read: Back leaves the error open (no pack can be built); its OK closes the editor. */
	@Test
	public void squarePackPhotoThatCannotBeReadClosesTheEditor() throws Exception {
		Intent in = PrintFlow.relay(new Intent().putExtra("key_from_where", 11).putExtra("key_size_id", 22).putExtra("key_count", 3), 3);
		PrintContents.lstPrintFiles.get(1).setImagePathInfo(new File(PrintFlow.photo(1).getParent(), "missing.jpg").getPath());
		SquarePackActivity a = PrintFlow.start(SquarePackActivity.class, in);
		android.app.Dialog error = null;
		for (int i = 0; i < 300 && !(error instanceof androidx.appcompat.app.AlertDialog); i++) {
			PrintFlow.idle(100);
			error = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		}
		assertEquals("2번째 이미지를 읽어 오는데 실패 하였습니다.", ((android.widget.TextView) error.findViewById(android.R.id.message)).getText().toString());
		error.onBackPressed();
		assertTrue(error.isShowing());
		((androidx.appcompat.app.AlertDialog) error).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		PrintFlow.idle(200);
		assertTrue(a.isFinishing());
	}

	/** From the storefront's link to the cart: the card uploaded for the first photo shows its crop, two stickers and a text. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void polaroidPackFromTheStorefrontCarriesItsCropStickersAndTextToTheCart() throws Exception {
		PrintFlow.session();
		Intent gallery = PrintFlow.fromStorefront("imoryapp://product?groupcode=100&category=700");
		Intent in = PrintFlow.relay(gallery, gallery.getIntExtra("key_count", 0));
		assertEquals(PolariodPackActivity.class.getName(), in.getComponent().getClassName());
		PrintFlow.galleryIds();
		// The first photo: its left half red, its right half green.
		Bitmap two = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		two.eraseColor(Color.GREEN);
		Canvas left = new Canvas(two);
		left.clipRect(0, 0, 300, 400);
		left.drawColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(PrintContents.lstPrintFiles.get(0).m_strFullPath)) { two.compress(Bitmap.CompressFormat.JPEG, 95, o); }
		PolariodPackActivity a = PrintFlow.start(PolariodPackActivity.class, in);
		PrintFlow.settle();
		PrintFlow.drain();
		// Until the photo is touched its tools leave the card clear; the photo count sits above the card.
		View tools = a.findViewById(R.id.layoutEdit), count = a.findViewById(R.id.index_image), cardView = a.findViewById(R.id.layoutMain);
		assertFalse(tools.isShown());
		Shown.assertWhole(count);
		int[] c = new int[2], k = new int[2];
		count.getLocationInWindow(c);
		cardView.getLocationInWindow(k);
		assertTrue(c[1] + count.getHeight() <= k[1]);
		a.findViewById(R.id.imgThumb).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(tools.isShown());

		// Crop: the window is dragged to the photo's left edge.
		a.findViewById(R.id.btn_crop).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		CropRotateNewActivity cr = Robolectric.buildActivity(CropRotateNewActivity.class, crop.intent).setup().get();
		PrintFlow.idle(500);
		View cv = cr.findViewById(R.id.cropImageView);
		drag(cv, cv.getWidth() / 2f, cv.getHeight() / 2f, -cv.getWidth(), 0);
		cr.findViewById(R.id.btnTopRight).performClick();
		Intent cropped = shadowOf(cr).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(cr).getResultCode());
		assertTrue(cropped.getIntExtra("right", 0) > cropped.getIntExtra("left", 0) && cropped.getIntExtra("bottom", 0) > cropped.getIntExtra("top", 0));
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, cropped);

		// A filter of the "art" group. GPUImageView draws through OpenGL, which is not here: the screen runs on a device
		// that reports OpenGL ES 2, the filter is chosen, and what Apply's capture would write is the photo as it is.
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		a.findViewById(R.id.btn_effect).performClick();
		ShadowActivity.IntentForResult effect = shadowOf(a).getNextStartedActivityForResult();
		FilterActivity f = Robolectric.buildActivity(FilterActivity.class, effect.intent).setup().get();
		PrintFlow.idle(300);
		f.findViewById(R.id.rbtn_cate_art).performClick();
		AdapterView<?> filters = f.findViewById(R.id.subMenuFilter);
		assertEquals(View.VISIBLE, filters.getVisibility());
		filters.performItemClick(null, 1, 0);
		assertEquals(401, ((EditFilterAdapter) filters.getAdapter()).getFilterSelPosition());
		shadowOf(a).receiveResult(effect.intent, Activity.RESULT_OK, new Intent().putExtra("key_dst_path", effect.intent.getStringExtra("key_dst_path")));

		// Two stickers: the first moved up, the second added, then the first touched while the second is the selected one.
		a.findViewById(R.id.btn_sticker).performClick();
		RelativeLayout layer = a.findViewById(R.id.layoutSticker);
		GridView grid = a.findViewById(R.id.gridView);
		((AdapterView<?>) a.findViewById(R.id.lv_stickerset)).performItemClick(null, 0, 0);
		grid.performItemClick(null, 0, 0);
		PrintFlow.idle(200);
		View first = layer.getChildAt(0);
		drag(first, first.getWidth() / 2f, first.getHeight() / 2f, 0, -layer.getHeight() / 3f);
		((AdapterView<?>) a.findViewById(R.id.lv_stickerset)).performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		PrintFlow.idle(200);
		View second = layer.getChildAt(1);
		drag(first, first.getWidth() / 2f, first.getHeight() / 2f, 0, 0);
		drag(second, second.getWidth() / 2f, second.getHeight() / 2f, 0, layer.getHeight() / 3f);

		// A text on the darkest band (black).
		OrderFlow.type(a, "여름", 2);
		PrintFlow.idle(200);
		View words = layer.getChildAt(2);
		assertTrue(words instanceof EditStickerTextImageView);
		// The selected second sticker made half transparent on the opacity bar.
		View bar = a.findViewById(R.id.seekbarRange);
		drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, 0, 0);

		// On screen the card shows the photo in its window: at its top, three quarters across, red as cropped.
		View work = a.findViewById(R.id.layoutMainWork), root = a.getWindow().getDecorView();
		int[] w = new int[2];
		work.getLocationInWindow(w);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		assertColour(Color.RED, screen.getPixel(w[0] + work.getWidth() * 3 / 4, w[1] + 3));
		// The editor's back, upload and next-photo buttons are whole, each with its word.
		Shown.assertWorded(a.findViewById(R.id.imgBtnBack), a.findViewById(R.id.btnTopRight), a.findViewById(R.id.imgBtnNextPhoto));

		float sx = 1533f / layer.getWidth(), sy = 2187f / layer.getHeight();
		float[][] at = { centre(first), centre(second), { words.getX() + words.getWidth() * 0.12f, words.getY() + words.getHeight() / 2f } };
		Map<String, String> row = PrintFlow.uploadAndSave(PrintFlow.onward(a, R.id.btnTopRight), SquarePackUploadActivity.class);
		assertEquals("폴라로이드 팩", row.get("prdname"));
		assertEquals("9000", row.get("cost"));
		Map<String, String> up = Server.rows("uploads", "cartno", row.get("cartno")).stream().filter(r -> r.get("file").endsWith("_1000.jpg")).findFirst().get();
		Bitmap card = BitmapFactory.decodeFile(new File(Server.state, up.get("file")).getPath());
		// The photo window's top, three quarters across: red as cropped (green without the crop).
		assertColour(Color.RED, card.getPixel(72 + 1395 * 3 / 4, 69 + 30));
		assertColour(sticker(a, 0), card.getPixel((int) (at[0][0] * sx), (int) (at[0][1] * sy)));
		// The second sticker, half transparent: half its colour over the photo's red.
		int half = sticker(a, 1);
		assertColour(Color.rgb((Color.red(half) + 255) / 2, Color.green(half) / 2, Color.blue(half) / 2), card.getPixel((int) (at[1][0] * sx), (int) (at[1][1] * sy)));
		// The text on its black band is light: some pixels across its middle are.
		assertColour(Color.BLACK, card.getPixel((int) (at[2][0] * sx), (int) (at[2][1] * sy)));
		assertTrue(light(card, words.getX() * sx, (words.getX() + words.getWidth()) * sx, at[2][1] * sy) > 0);
	}

	/** Back on a photo, one of its two stickers deleted: a template picked then keeps the other one, once. */
	@Test
	public void polaroidTemplatePickedBackOnAPhotoKeepsItsStickers() throws Exception {
		PrintFlow.imageUrlsAsStreams();
		Intent in = PrintFlow.relay(PrintFlow.fromStorefront("imoryapp://product?groupcode=100&category=700"), 2);
		PolariodPackActivity a = PrintFlow.start(PolariodPackActivity.class, in);
		PrintFlow.settle();
		RelativeLayout layer = a.findViewById(R.id.layoutSticker);
		a.findViewById(R.id.btn_sticker).performClick();
		for (int i = 0; i < 2; i++) {
			((AdapterView<?>) a.findViewById(R.id.lv_stickerset)).performItemClick(null, 0, 0);
			((GridView) a.findViewById(R.id.gridView)).performItemClick(null, i, 0);
			PrintFlow.idle(200);
		}
		View kept = layer.getChildAt(1);
		a.findViewById(R.id.imgBtnNextPhoto).performClick();
		PrintFlow.settle();
		a.findViewById(R.id.imgBtnPrevPhoto).performClick();
		PrintFlow.settle();
		assertEquals(2, layer.getChildCount());
		PrintFlow.tap(layer.getChildAt(0), 1, 1); // its delete button
		assertEquals(1, layer.getChildCount());
		a.findViewById(R.id.btn_theme).performClick();
		((GridView) a.findViewById(R.id.gridViewFrame)).performItemClick(null, 0, 0);
		PrintFlow.settle();
		assertEquals(1, layer.getChildCount());
		assertTrue(layer.getChildAt(0) == kept);
	}

	static void drag(View v, float x, float y, float dx, float dy) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** How many pixels are light (each of red, green and blue above 200) along the line y from x0 to x1. */
	static int light(Bitmap b, float x0, float x1, float y) {
		int n = 0;
		for (float x = x0; x < x1; x++) {
			int c = b.getPixel((int) x, (int) y);
			if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) n++;
		}
		return n;
	}

	static float[] centre(View v) {
		return new float[] { v.getX() + v.getWidth() / 2f, v.getY() + v.getHeight() / 2f };
	}

	/** The colour of sticker n of the first set. */
	static int sticker(Activity a, int n) throws Exception {
		try (InputStream s = a.getAssets().open("images/stickers/s1/s" + n + ".png")) {
			return BitmapFactory.decodeStream(s).getPixel(16, 16);
		}
	}

	static void assertColour(int expected, int actual) {
		OrderFlow.assertColour("pixel", expected, actual, 39);
	}

	/** Leaving the crop screen while a turn of the photo is still running closes it; the turn's end finds no photo to turn. */
	@Test
	public void cropScreenLeftDuringATurnCloses() throws Exception {
		Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CropRotateNewActivity.class).putExtra("key_src_path", "file://" + PrintFlow.photo(0))
				.putExtra("key_dst_path", new File(PrintFlow.photo(0).getParent(), "turned.jpg").getPath());
		CropRotateNewActivity cr = PrintFlow.start(CropRotateNewActivity.class, in);
		PrintFlow.idle(500);
		cr.findViewById(R.id.btn_rotate_right).performClick();
		cr.onBackPressed();
		PrintFlow.idle(2000);
		assertTrue(cr.isFinishing());
	}
}
