package com.cyrinix.lguplusprint.calendar;

import static com.cyrinix.lguplusprint.flipbook.FlipBookOrderTest.idleDialogs;
import static com.cyrinix.lguplusprint.flipbook.FlipBookOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.OrderFlow;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.print.print.PrintCartActivity;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.Server;

/** A wall calendar from its product page through the editor and the upload to the stand-in's cart and its 상세보기; the old upload screen without its pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalStat.class)
public class WallCalendarOrderTest {
	@Test
	public void wallCalendarToCart() throws Exception {
		GlobalStat.getInstance().setSessionKey("wallcalendar-test");
		UtilsMe.initStorage();
		try { // URL.getContent() of an image gives an InputStream on Android, an AWT image source on the JVM
			java.net.URLConnection.setContentHandlerFactory(mime -> new java.net.ContentHandler() {
				@Override
				public Object getContent(java.net.URLConnection c) throws java.io.IOException { return c.getInputStream(); }
			});
		} catch (Error alreadySet) {
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("imory", 0).edit().putBoolean("noshow_wifi_alert", true).commit();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CalendarDetailNewActivity.class).putExtra("key_pidx", 1).putExtra("key_from_where", 34);
		Activity detail = Robolectric.buildActivity(CalendarDetailNewActivity.class, in).setup().get();
		idleDialogs();
		detail.findViewById(R.id.btnSelect).performClick();
		Intent gallery = next(detail, FolderGalleryWithUboxActivity.class);
		assertEquals(13, gallery.getIntExtra("key_count", 0));

		FolderGalleryWithUboxActivity relay = Robolectric.buildActivity(FolderGalleryWithUboxActivity.class, gallery).setup().get();
		for (int i = 0; i < 13; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cal" + i + ".jpg");
			Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.RGB_565);
			b.eraseColor(Color.rgb(10 * i, 90, 160));
			try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 80, o); }
			PrintContents.PrintFile p = new PrintContents.PrintFile();
			p.setImagePathInfo(f.getPath());
			p.m_lThumbnailId = 100 + i; // the gallery's media id
			PrintContents.lstPrintFiles.add(p);
		}
		shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		Activity editor = Robolectric.buildActivity(LandCalendarNewActivity.class, next(relay, LandCalendarNewActivity.class)).setup().get();
		idleDialogs();

		// The cover's photo is tapped and replaced from the gallery; a text goes on the cover.
		editor.findViewById(R.id.imgThumb).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		editor.findViewById(R.id.btn_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		FolderGalleryWithUboxActivity one = Robolectric.buildActivity(FolderGalleryWithUboxActivity.class, pick.intent).setup().get();
		File red = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cal_new.jpg");
		Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.RGB_565);
		b.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream o = new FileOutputStream(red)) { b.compress(Bitmap.CompressFormat.JPEG, 80, o); }
		shadowOf(one).receiveResult(shadowOf(one).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("key_dst_path", red.getPath()).putExtra("key_thumbid", 200L));
		shadowOf(editor).receiveResult(pick.intent, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
		idleDialogs();
		OrderFlow.type(editor, "우리 집");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// On to January and February; as on a device, the save of the page left runs after the editor has moved on.
		PausedExecutorService later = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(later);
		for (int page = 1; page <= 2; page++) {
			editor.findViewById(R.id.imgBtnNextPhoto).performClick();
			later.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		ShadowPausedAsyncTask.overrideExecutor(null);
		editor.findViewById(R.id.btnTopRight).performClick();
		Intent upload = next(editor, SquarePackUploadActivity.class);
		assertEquals(1, upload.getIntExtra("key_cidx", 0));
		Activity up = Robolectric.buildActivity(SquarePackUploadActivity.class, upload).setup().get();
		Intent cart = next(up, PrintCartActivity.class);
		List<Map<String, String>> rows = Server.rows("uploads", "cartno", cart.getStringExtra("key_cart_no"));
		assertEquals(13, rows.size());
		// The cover shows the new photo through the frame's window, and the text over it; a month shows its photo.
		String cover = rows.stream().filter(r -> r.get("file").endsWith("_200.jpg")).findFirst().get().get("file");
		OrderFlow.shows(cover, 0.1f, 0.1f, Color.rgb(200, 40, 40));
		OrderFlow.shows(cover, 0.5f, 0.95f, Color.rgb(250, 250, 245));
		Bitmap page = BitmapFactory.decodeFile(new File(Server.state, cover).getPath());
		int text = 0;
		for (int y = 20; y < 300; y++) for (int x = 20; x < 280; x++) if (dark(page.getPixel(x, y))) text++;
		assertTrue(text > 20);
		OrderFlow.shows(rows.stream().filter(r -> r.get("file").endsWith("_105.jpg")).findFirst().get().get("file"), 0.1f, 0.1f, Color.rgb(50, 90, 160));
		// January, the page after the cover, has its photo and not the cover's text in its window.
		Bitmap january = BitmapFactory.decodeFile(new File(Server.state, rows.stream().filter(r -> r.get("file").endsWith("_101.jpg")).findFirst().get().get("file")).getPath());
		for (int y = 25; y < 250; y++) for (int x = 25; x < 275; x++) assertFalse(dark(january.getPixel(x, y)));
		Activity c = Robolectric.buildActivity(PrintCartActivity.class, cart).setup().get();
		idleDialogs();
		c.findViewById(R.id.btnSaveCart).performClick();
		next(c, com.cyrinix.lguplusprint.info.CartListNewActivity.class);
		assertEquals("calendar", Server.find("cart", "cartno", cart.getStringExtra("key_cart_no")).get("kind"));
		// Its 상세보기, as the cart list opens it, names each page as it was sent: the cover, then the months.
		List<String> listed = OrderFlow.detail(com.cyrinix.lguplusprint.info.CartDetailCalendarActivity.class, cart.getStringExtra("key_cart_no"));
		assertEquals("cover 1 2 3 4 5 6 7 8 9 10 11 12", listed.stream().map(r -> r.substring(0, r.indexOf(' '))).collect(java.util.stream.Collectors.joining(" ")));
		// The editor's back, upload and next-photo buttons were whole, each with its word.
		Shown.assertWorded(editor.findViewById(R.id.imgBtnBack), editor.findViewById(R.id.btnTopRight), editor.findViewById(R.id.imgBtnNextPhoto));
	}

	/** The old upload screen started without its composed pages, or with fewer than 13, says so and closes. */
	@Test
	public void oldUploadWithoutItsPagesClosesWithTheError() {
		for (String[] paths : new String[][] {null, {"cover.jpg", "total.jpg"}}) {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), CalendarUploadProgressActivity.class).putExtra("key_album_id", 1L).putExtra("ComposePath", paths);
			Activity up = Robolectric.buildActivity(CalendarUploadProgressActivity.class, in).setup().get();
			assertTrue(up.isFinishing());
			assertEquals("상품정보가 잘못되었습니다.", ShadowToast.getTextOfLatestToast());
		}
	}

	/** A pixel of the dark text (no band behind it), and of neither photo. */
	static boolean dark(int c) {
		return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) < 60;
	}
}
