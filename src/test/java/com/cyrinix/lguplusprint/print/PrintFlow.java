package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;

import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.MainMenuActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.OrderFlow;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server;

/** Shared steps of the print products' job tests: test photos, waiting for the next screen, the cart screen's save. */
public final class PrintFlow {
	static final String KEY = "print-test-key";
	/** The last cart screen uploadAndSave went through, and the cart rows its save added. */
	static Activity cartScreen;
	static List<Map<String, String>> cartRows;

	/** A session, the sizes, no Wi-Fi notice. */
	static void session() throws Exception {
		GlobalStat gs = GlobalStat.getInstance();
		gs.setSessionKey(KEY);
		UtilsMe.initStorage(); // as the intro does
		// The sizes the home screen loads at start (MainMenuActivity).
		JSONObject set = new JSONObject(Utils.postHttpSSL_euckr(gs, GlobalConst.URL_PRINT_SIZE_INFO, new ArrayList<>())).getJSONObject("paramset");
		gs.setPrintSizeInfo(set.getJSONArray("printinfo").toString());
		gs.setPrintPolaroidSizeInfo(set.getJSONArray("polaroidinfo").toString());
		gs.setPrintSqaureSizeInfo(set.getJSONArray("squareinfo").toString());
		gs.setPrintCollageSizeInfo(set.getJSONArray("collage").toString());
		RuntimeEnvironment.getApplication().getSharedPreferences("imory", 0).edit().putBoolean("noshow_wifi_alert", true).commit();
	}

	/** What the storefront (MainMenuActivity's web page) starts for one of its product links. */
	static Intent fromStorefront(String link) throws InterruptedException {
		MainMenuActivity home = start(MainMenuActivity.class, new Intent(GlobalStat.getInstance(), MainMenuActivity.class).putExtra("key_action", 0));
		WebView web = home.findViewById(R.id.content_frame);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		return next(home);
	}

	/** URL.getContent() of an image gives an InputStream on Android, an AWT image source on the JVM: the Android one. */
	static void imageUrlsAsStreams() {
		try {
			java.net.URLConnection.setContentHandlerFactory(mime -> new java.net.ContentHandler() {
				@Override
				public Object getContent(java.net.URLConnection c) throws java.io.IOException { return c.getInputStream(); }
			});
		} catch (Error alreadySet) {
		}
	}

	/** The colour of test photo i. */
	static int colour(int i) {
		return Color.rgb(40 * i % 256, 120, 200);
	}

	/** The image shows test photo i at (x, y), its fractions of the width and height (JPEG's error aside). */
	static void assertPhoto(Bitmap b, float x, float y, int i) {
		assertColour(b, x, y, colour(i));
	}

	static void assertColour(Bitmap b, float x, float y, int e) {
		OrderFlow.assertColour("pixel at " + x + "," + y, e, b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight())), 11);
	}

	/** What the upload of a cart row holds. */
	static Bitmap sent(Map<String, String> row) {
		return android.graphics.BitmapFactory.decodeFile(new File(Server.state, row.get("prdimg")).getPath());
	}


	/** A tap on the view at (x, y) in its own coordinates. */
	public static void tap(android.view.View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A test photo (a JPEG file). */
	static File photo(int i) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
		Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour(i));
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
		return f;
	}

	/** n photos (JPEG files) picked in the gallery. */
	static void pick(int n) throws Exception {
		PrintContents.lstPrintFiles.clear();
		for (int i = 0; i < n; i++) {
			File f = photo(i);
			PrintContents.PrintFile p = new PrintContents.PrintFile();
			p.setImagePathInfo(f.getPath());
			PrintContents.lstPrintFiles.add(p);
		}
	}

	/** The relay as the home link starts it, with the photos picked in its gallery: returns the editor it opens. */
	static Intent relay(Intent extras, int n) throws Exception {
		session();
		Activity a = start(FolderGalleryWithUboxActivity.class, extras.setClass(RuntimeEnvironment.getApplication(), FolderGalleryWithUboxActivity.class));
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		pick(n);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		return shadowOf(a).getNextStartedActivity();
	}

	/** The photos' ids, distinct as the gallery gives them (its MediaStore ids). */
	static void galleryIds() {
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) PrintContents.lstPrintFiles.get(i).m_lThumbnailId = 1000 + i;
	}

	static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Runs the looper until the editor's wait dialog (its background composition) has closed. */
	static void settle() throws InterruptedException {
		idle(500);
		// Up to five minutes: a loaded machine composes a month of pages slowly.
		for (long end = System.currentTimeMillis() + 300_000; System.currentTimeMillis() < end; ) {
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing()) break;
			idle(100);
		}
		idle(300);
	}

	/** Forgets the screens started so far (Robolectric keeps one queue for the whole application). */
	static void drain() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
	}

	static Intent next(Activity a) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(20);
		}
		throw new AssertionError("no next screen from " + a.getClass().getSimpleName());
	}

	static <T extends Activity> T start(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/** Starts the screen, lets its background work settle and taps the button that goes on: the screen it starts next. */
	static Intent through(Class<? extends Activity> screen, Intent in, int button) throws InterruptedException {
		Activity a = start(screen, in);
		settle();
		return onward(a, button);
	}

	/** Forgets the screens started so far, taps the screen's button and returns the screen it starts. */
	static Intent onward(Activity a, int button) throws InterruptedException {
		drain();
		a.findViewById(button).performClick();
		return next(a);
	}

	/** Runs the upload screen the editor started, then the cart screen it opens; saves to the cart; returns the cart row. */
	static Map<String, String> uploadAndSave(Intent upload, Class<? extends Activity> uploader) throws Exception {
		assertEquals(uploader.getName(), upload.getComponent().getClassName());
		Activity up = start(uploader, upload);
		Intent cart = next(up);
		assertEquals("com.cyrinix.lguplusprint.print.print.PrintCartActivity", cart.getComponent().getClassName());
		Activity c = cartScreen = start(com.cyrinix.lguplusprint.print.print.PrintCartActivity.class, cart);
		for (int i = 0; i < 500 && ((android.widget.ListView) c.findViewById(R.id.lstCart)).getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertNotNull(((android.widget.ListView) c.findViewById(R.id.lstCart)).getAdapter());
		drain();
		int before = Server.table("cart").size();
		c.findViewById(R.id.btnSaveCart).performClick();
		assertEquals("com.cyrinix.lguplusprint.info.CartListNewActivity", next(c).getComponent().getClassName());
		List<Map<String, String>> rows = Server.rows("cart", "cartno", cart.getStringExtra("key_cart_no"));
		assertEquals(1, rows.size());
		cartRows = new ArrayList<>(Server.table("cart").subList(before, Server.table("cart").size()));
		return rows.get(0);
	}
}
