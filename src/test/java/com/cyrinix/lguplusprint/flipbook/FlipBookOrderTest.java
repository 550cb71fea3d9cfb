package com.cyrinix.lguplusprint.flipbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.flipbook.album.AlbumFPSizeSettingActivity;
import com.cyrinix.lguplusprint.album.AlbumPrintCartActivity;
import com.cyrinix.lguplusprint.album.OrderFlow;
import com.cyrinix.lguplusprint.dialog.SaveboxDlgChoice;
import com.cyrinix.lguplusprint.print.PrintFlow;
import com.cyrinix.lguplusprint.flipbook.album.AlbumArrangeActivity;
import com.cyrinix.lguplusprint.flipbook.album.AlbumCountActivity;
import com.cyrinix.lguplusprint.flipbook.album.AlbumImageCrop;
import com.cyrinix.lguplusprint.flipbook.album.AlbumUploadProgressActivity;
import com.cyrinix.lguplusprint.info.CartListNewActivity;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;
import com.cyrinix.lguplusprint.flipbook.album.AlbumPreviewActivity;
import com.cyrinix.lguplusprint.flipbook.album.AlbumThemeActivity;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;
import com.cyrinix.lguplusprint.gallery.utils.GalleryGlobalData;
import com.cyrinix.lguplusprint.gallery.utils.GallerySelectData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A flip-book of the test's photos from the size choice to the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalStat.class)
public class FlipBookOrderTest {
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			if (done.getAsBoolean()) return;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static Intent next(Activity a) throws InterruptedException {
		Intent[] n = new Intent[1];
		until(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
		return n[0];
	}

	/** Runs the looper until no progress dialog of the screen's tasks shows. */
	public static void idleDialogs() throws InterruptedException {
		until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d instanceof android.app.ProgressDialog) return false;
			return true;
		});
	}

	/** The next screen of the given class that the activity started (others it started before are passed over). */
	public static Intent next(Activity a, Class<?> c) throws InterruptedException {
		Intent[] n = new Intent[1];
		until(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null && c.getName().equals(n[0].getComponent().getClassName()));
		return n[0];
	}

	/** A photo slot of the page shown by the cover flow (tagged with its page and slot numbers). */
	static View slot(View v, String page, int n) {
		if (page.equals(v.getTag(R.string.key_param1)) && String.valueOf(n).equals(v.getTag(R.string.key_param2))) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View s = slot(((ViewGroup) v).getChildAt(i), page, n);
				if (s != null) return s;
			}
		return null;
	}

	/** A finger's tap on the window at the view's centre. */
	static void tap(Activity a, View v) throws InterruptedException {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		tap(a, l[0] + v.getWidth() / 2f, l[1] + v.getHeight() / 2f);
	}

	/** A finger's tap on the window at (x, y). */
	static void tap(Activity a, float x, float y) throws InterruptedException {
		PrintFlow.tap(a.getWindow().getDecorView(), x, y);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(110); // the screen takes taps 100 ms apart (System.currentTimeMillis)
	}

	/** The intent as the system hands it over, its extras copied through a parcel. */
	static Intent parcel(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent c = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return c;
	}

	/** The red of the test's photo that the file (fpN.jpg, or a copy named after it) holds. */
	static int red(String path) {
		return 3 * Integer.parseInt(path.replaceAll(".*fp(\\d+)\\.jpg", "$1"));
	}

	/** Starts the screen as the device shows it: turned sideways first when the manifest fixes it so. */
	public static <T extends Activity> T start(Class<T> c, Intent i) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		if (app.getPackageManager().getActivityInfo(new ComponentName(app, c), 0).screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			RuntimeEnvironment.setQualifiers("+land");
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static ArrayList<GallerySelectData> photos(int n) throws Exception {
		ArrayList<GallerySelectData> l = new ArrayList<>();
		PrintContents.lstPrintFiles.clear();
		for (int i = 0; i < n; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fp" + i + ".jpg");
			Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565);
			b.eraseColor(Color.rgb(3 * i, 100, 200));
			try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 80, o); }
			GallerySelectData d = new GallerySelectData();
			d.filepath = f.getPath();
			d.isSelected = true;
			l.add(d);
			PrintContents.PrintFile p = new PrintContents.PrintFile();
			p.setImagePathInfo(f.getPath());
			PrintContents.lstPrintFiles.add(p);
		}
		return l;
	}

	@Test
	public void flipBookFromSizeToCart() throws Exception {
		GlobalStat.getInstance().setSessionKey("flipbook-test");
		UtilsMe.initStorage(); // as the start screen does
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // Robolectric does not create the manifest's providers
		AlbumFPSizeSettingActivity size = Robolectric.buildActivity(AlbumFPSizeSettingActivity.class).setup().get();
		until(() -> ((android.widget.Spinner) size.findViewById(R.id.spinnersize)).getAdapter() != null);
		size.findViewById(R.id.btnMake).performClick();
		Dialog dlg = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof com.cyrinix.lguplusprint.dialog.AlbumRenameDlg) dlg = d;
		((EditText) dlg.findViewById(R.id.editInput)).setText("가족앨범");
		dlg.findViewById(R.id.btnOk).performClick();
		Intent gallery = next(size);
		assertEquals(FolderGalleryWithUboxActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(28, gallery.getIntExtra("key_from_where", 0));

		// The relay hands the picked photos on from GalleryGlobalData (from_where 28).
		FolderGalleryWithUboxActivity relay = Robolectric.buildActivity(FolderGalleryWithUboxActivity.class, gallery).setup().get();
		GalleryGlobalData.stSelectedFiles = photos(80);
		shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		Intent theme = next(relay, AlbumThemeActivity.class);
		assertEquals("가족앨범", theme.getStringExtra("key_album_name"));

		Activity th = Robolectric.buildActivity(AlbumThemeActivity.class, theme).setup().get();
		idleDialogs();
		// The theme list shows each page whole, filling its cell: a photo reaches the cell's far corner (the clock runs on,
		// as the image loader hands its pictures over after a delay).
		View cell = ((GridView) th.findViewById(R.id.PhoneImageGrid)).getChildAt(0);
		Bitmap look = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		until(() -> {
			cell.draw(new Canvas(look));
			return Math.abs(Color.green(look.getPixel(cell.getWidth() * 9 / 10, cell.getHeight() * 9 / 10)) - 100) < 12;
		});
		Shown.assertWorded(th.findViewById(R.id.imgBtnBack), th.findViewById(R.id.btnTopRight));
		th.findViewById(R.id.btnTopRight).performClick();
		Intent preview = next(th);
		ArrayList<AlbumPageItem> pages = (ArrayList<AlbumPageItem>) preview.getSerializableExtra("key_param_array");
		assertEquals(21, pages.size());
		assertEquals(0, preview.getIntExtra("key_size_id", -1));

		// One edit: a photo of the cover is touched and trimmed in the crop screen (a non-empty rectangle of the slot's shape in
		// the photo), and the page re-rendered; one text is written on the cover. The screen is turned as its manifest says
		// (sideways).
		AlbumPreviewActivity pv = start(AlbumPreviewActivity.class, preview);
		idleDialogs();
		FancyCoverFlow flow = pv.findViewById(R.id.fancyList);
		until(() -> flow.getSelectedView() != null);
		assertTrue(flow.getSelectedView().getHeight() > flow.getHeight() / 2);
		// On the first spread, a tap on a photo shows its tools over the pages' left edge; they and the page tools each show
		// their word. The spread is whole on screen, and each photo is drawn where it takes a tap, which selects that photo:
		// the crop screen opens it.
		pv.findViewById(R.id.ivRightArrow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(pv, slot(flow, "1", 0));
		View spread = flow.getSelectedView().findViewById(R.id.reFrame), photos = flow.getSelectedView().findViewById(R.id.reSelImage);
		Shown.assertWhole(spread);
		assertTrue(spread.getWidth() > spread.getHeight() * 3 / 2);
		View window = pv.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		int right = 0;
		for (int i = pages.get(1).getArrImage().size() - 1; i >= 0; i--) {
			View s = slot(flow, "1", i);
			right = Math.max(right, s.getRight());
			int[] f = new int[2];
			s.getLocationInWindow(f);
			String path = pages.get(1).getArrImage().get(i).getPath();
			int c = screen.getPixel(f[0] + s.getWidth() / 2, f[1] + s.getHeight() / 2);
			assertEquals(red(path), Color.red(c), 12);
			assertEquals(100, Color.green(c), 12);
			tap(pv, s);
			pv.findViewById(R.id.ivTrimming).performClick();
			assertEquals(path, shadowOf(pv).getNextStartedActivityForResult().intent.getStringExtra("key_param1"));
		}
		assertEquals(photos.getWidth(), right, 3); // laid across both pages
		Shown.assertWorded(pv.findViewById(R.id.ivGallery), pv.findViewById(R.id.ivRotate), pv.findViewById(R.id.ivMove), pv.findViewById(R.id.ivFilter),
				pv.findViewById(R.id.ivTrimming), pv.findViewById(R.id.ivDelete), pv.findViewById(R.id.ivMenu), pv.findViewById(R.id.ivText));
		pv.findViewById(R.id.ivLeftArrow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(pv, slot(flow, "0", 0));
		pv.findViewById(R.id.ivTrimming).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(pv).getNextStartedActivityForResult();
		assertEquals(AlbumImageCrop.class.getName(), crop.intent.getComponent().getClassName());
		AlbumImageCrop cropper = Robolectric.buildActivity(AlbumImageCrop.class, crop.intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it waits for its layout, then sets the crop window
		cropper.findViewById(R.id.btnTopRight).performClick();
		Intent trimmed = shadowOf(cropper).getResultIntent();
		int[] trim = trimmed.getIntArrayExtra("data");
		assertTrue(trim[2] > trim[0] && trim[3] > trim[1]);
		shadowOf(pv).receiveResult(crop.intent, Activity.RESULT_OK, trimmed);
		idleDialogs();
		pv.findViewById(R.id.ivText).performClick();
		((EditText) pv.findViewById(R.id.edittextText)).setText("우리 가족");
		shadowOf(Looper.getMainLooper()).idle();
		// The text as it will look reads in the pad: light letters on a dark ground beside them (its band is none, by default).
		ViewGroup pad = pv.findViewById(R.id.relativeLayoutMainText);
		View sample = pad.getChildAt(pad.getChildCount() - 1);
		Bitmap shown = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(shown));
		int middle = sample.getTop() + sample.getHeight() / 2, letters = 0;
		for (int x = sample.getLeft(); x < sample.getRight(); x++) if (Color.luminance(shown.getPixel(x, middle)) > 0.7f) letters++;
		assertTrue(letters > 0);
		assertTrue(Color.luminance(shown.getPixel(sample.getLeft() + sample.getWidth() / 10, middle)) < 0.2f);
		pv.findViewById(R.id.imgTextOk).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		String first = pages.get(1).getArrImage().get(0).getPath(), second = pages.get(2).getArrImage().get(0).getPath();
		// One page move: in the arrange screen the first page is long-pressed and dragged onto the second.
		pv.findViewById(R.id.btnTopLeft).performClick();
		ShadowActivity.IntentForResult arrange = shadowOf(pv).getNextStartedActivityForResult();
		AlbumArrangeActivity ar = Robolectric.buildActivity(AlbumArrangeActivity.class, arrange.intent).setup().get();
		idleDialogs();
		GridView grid = ar.findViewById(R.id.dynamic_grid);
		View target = grid.getChildAt(1);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
		grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ar.findViewById(R.id.btnTopRight).performClick();
		shadowOf(pv).receiveResult(arrange.intent, shadowOf(ar).getResultCode(), parcel(shadowOf(ar).getResultIntent()));
		idleDialogs();

		// Saved twice (one row in the save box), then ordered.
		SQLiteDatabase db = new DatabaseHelper(pv, "fdiplus_database", null, 3).getReadableDatabase();
		long rows = DatabaseUtils.queryNumEntries(db, "premium_book");
		for (int id : new int[] {R.id.btnConfirm, R.id.btnOrder}) {
			pv.findViewById(R.id.btnTopRight).performClick();
			until(() -> ShadowDialog.getLatestDialog() instanceof SaveboxDlgChoice && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(id).performClick();
			idleDialogs();
		}
		assertEquals(rows + 1, DatabaseUtils.queryNumEntries(db, "premium_book"));
		Intent count = next(pv, AlbumCountActivity.class);
		ArrayList<AlbumPageItem> ordered = (ArrayList<AlbumPageItem>) count.getSerializableExtra("key_param_array");
		assertEquals(second, ordered.get(1).getArrImage().get(0).getPath());
		assertEquals(first, ordered.get(2).getArrImage().get(0).getPath());
		assertEquals(trim[2] - trim[0], ordered.get(0).getArrImage().get(0).getTrimWidth());
		// The cover as the editor drew it after the trim shows its photo.
		Bitmap cover = BitmapFactory.decodeFile(ordered.get(0).getFilePath());
		int c = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
		assertEquals(red(ordered.get(0).getArrImage().get(0).getPath()), Color.red(c), 12);
		assertEquals(100, Color.green(c), 12);

		// Quantity → upload of every page's photos → the book saved → the cart screen → the stand-in's cart.
		AlbumCountActivity cnt = Robolectric.buildActivity(AlbumCountActivity.class, count).setup().get();
		cnt.findViewById(R.id.btnTopRight).performClick();
		Intent upload = next(cnt, AlbumUploadProgressActivity.class);
		Activity up = Robolectric.buildActivity(AlbumUploadProgressActivity.class, upload).setup().get();
		Intent cart = next(up, AlbumPrintCartActivity.class);
		Map<String, String> book = Server.find("fpbooks", "cartno", cart.getStringExtra("key_cart_no"));
		assertEquals("가족앨범", book.get("title"));
		assertEquals("20", book.get("pages"));
		List<Map<String, String>> files = Server.rows("fpfiles", "bookno", book.get("bookno"));
		assertEquals(82, files.size());
		// The cover's text layer holds the text; the photos are sent whole with their trim.
		Bitmap text = BitmapFactory.decodeFile(new File(Server.state, files.stream().filter(f -> f.get("imggb").equals("T")).findFirst().get().get("file")).getPath());
		int drawn = 0;
		for (int j = 0; j < text.getHeight(); j++) for (int i = 0; i < text.getWidth(); i++) if (Color.alpha(text.getPixel(i, j)) > 128) drawn++;
		assertTrue(drawn > 20);
		String photo = files.stream().filter(f -> f.get("imggb").equals("I")).findFirst().get().get("file");
		OrderFlow.shows(photo, 0.5f, 0.5f, Color.rgb(red(photo), 100, 200));
		Activity pc = Robolectric.buildActivity(AlbumPrintCartActivity.class, cart).setup().get();
		pc.findViewById(R.id.btnSaveCart).performClick();
		next(pc, CartListNewActivity.class);
		Map<String, String> row = Server.find("cart", "cartno", cart.getStringExtra("key_cart_no"));
		assertEquals("album", row.get("kind"));
		assertEquals("19800", row.get("cost"));
	}
}
