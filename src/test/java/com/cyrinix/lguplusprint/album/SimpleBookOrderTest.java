package com.cyrinix.lguplusprint.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.SaveboxDlgChoice;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server;

/** Simple photobook (template list, size setting, the gallery's picks, editor, count, upload, cart row) and its save box copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalStat.class, shadows = OrderFlow.QuietSpinner.class)
public class SimpleBookOrderTest {
	File[] photos;

	/** From the template list to the editor, every slot filled from the test's photos as the gallery fills them. */
	AlbumSimpleEditActivity editor() throws Exception {
		photos = OrderFlow.photos(6);
		AlbumSimpleEditActivity ed = OrderFlow.bookEditor(100, AlbumSizeSettingActivity.class, "여름여행", photos, AlbumSimpleEditActivity.class, "arrayBook");
		assertTrue(ed.findViewById(R.id.fancyCoverFlowMain).getHeight() > 200);
		return ed;
	}

	static List<AlbumPageItem> pages(AlbumSimpleEditActivity ed) {
		return ReflectionHelpers.getField(ed, "arrayBook");
	}

	static List<String> photosOf(AlbumSimpleEditActivity ed) {
		List<String> p = new ArrayList<>();
		for (AlbumPageItem page : pages(ed)) for (AlbumImageItem i : page.getPageImageList()) if (i.haveImage()) p.add(i.m_strFullPath);
		return p;
	}

	/** The colour of test photo order_N.jpg (OrderFlow.photos). */
	static int colourOf(String photo) {
		return android.graphics.Color.rgb(60 * Integer.parseInt(photo.replaceAll(".*order_(\\d)\\.jpg", "$1")), 140, 90);
	}

	/** OrderFlow.shows for an image file of the app's own. */
	static void shows(File image, float fx, float fy, int c) {
		OrderFlow.shows(Server.state.toPath().toAbsolutePath().relativize(image.toPath().toAbsolutePath()).toString(), fx, fy, c);
	}

	/** Runs the tasks handed to the pool so far at once, each on its own thread, and waits for them. */
	static boolean runTogether(List<Runnable> pool) {
		List<Thread> run = new ArrayList<>();
		for (Runnable r : pool) run.add(new Thread(r));
		pool.clear();
		run.forEach(Thread::start);
		for (Thread t : run) try { t.join(); } catch (InterruptedException e) { throw new AssertionError(e); }
		return true;
	}

	@Test
	public void bookOfTestPhotosReachesTheCart() throws Exception {
		AlbumSimpleEditActivity ed = editor();
		ed.findViewById(R.id.btnTopRight).performClick();
		AlbumSizeCountActivity count = OrderFlow.start(AlbumSizeCountActivity.class, OrderFlow.next(ed));
		// The cover the count screen and the cart show (the editor's render of the cover page): its photo shows through the cover art.
		GlobalStat.SelectPhotoBookInfo book = ReflectionHelpers.getField(ed, "curBookInfo");
		shows(new File(GlobalConst.ALBUM_BUNHAL_SKIN, book.getAlbumId() + ".png"), 0.5f, 0.5f, colourOf(pages(ed).get(1).getPageImageList().get(0).m_strFullPath));
		assertEquals("1", ((TextView) count.findViewById(R.id.text_OrderCount)).getText().toString());
		count.findViewById(R.id.btn_Plus).performClick();
		String shown = ((TextView) count.findViewById(R.id.tvPrice)).getText().toString();
		count.findViewById(R.id.btnTopRight).performClick();
		// The upload slots run together as in a device's pool, and their answers come back before the next picks start.
		List<Runnable> pool = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(pool::add);
		AlbumBunHalUploadProgressActivity up = OrderFlow.start(AlbumBunHalUploadProgressActivity.class, OrderFlow.next(count));
		OrderFlow.until(() -> runTogether(pool) && shadowOf(up).peekNextStartedActivity() != null);
		ShadowPausedAsyncTask.overrideExecutor(null);
		Intent cart = OrderFlow.next(up);
		AlbumBunHalPrintCartActivity c = OrderFlow.start(AlbumBunHalPrintCartActivity.class, cart);
		// The order screen shows what the count screen showed.
		assertEquals(shown, ((TextView) c.findViewById(R.id.txtSpec)).getText() + "원");
		c.findViewById(R.id.btnSaveCart).performClick();
		assertEquals("com.cyrinix.lguplusprint.info.CartListNewActivity", OrderFlow.next(c).getComponent().getClassName());
		List<Map<String, String>> rows = Server.rows("cart", "cartno", cart.getStringExtra("key_cart_no"));
		assertEquals(1, rows.size());
		Map<String, String> row = rows.get(0);
		assertEquals("album", row.get("kind"));
		assertEquals("여름여행", row.get("booktitle"));
		assertEquals("8x8 하드커버", row.get("option"));
		assertEquals("2", row.get("ordcnt"));
		assertEquals("15000", row.get("cost"));
		// The cart row costs what the count screen showed: a book at its minimum pages pays no added page.
		assertEquals("0", row.get("addprice"));
		assertEquals(new java.text.DecimalFormat("#,##0").format((Long.parseLong(row.get("cost")) + Long.parseLong(row.get("addprice"))) * 2) + "원", shown);
		// An upload for each of the book's photo slots (cover and pages) at least; a page shows its photo.
		List<Map<String, String>> sent = Server.rows("bookframegoodsuploads", "cartno", row.get("cartno"));
		assertTrue(sent.size() >= AlbumContents.arrBunHalFiles.size());
		assertEquals(sent.size(), sent.stream().map(r -> r.get("page")).distinct().count()); // each photo once
		String page = sent.stream().filter(r -> r.get("file").matches(".*_order_\\d\\.jpg")).findFirst().get().get("file");
		OrderFlow.shows(page, 0.5f, 0.5f, colourOf(page));

		// The cart's detail of the book lists each uploaded picture in the book's order, though they were uploaded together, named as uploaded.
		List<String> listed = OrderFlow.detail(com.cyrinix.lguplusprint.info.CartDetailAlbumActivity.class, row.get("cartno"));
		assertEquals(sent.size(), listed.size());
		for (Map<String, String> r : sent) {
			int p = Integer.parseInt(r.get("page"));
			assertEquals((p == 1 ? "커버" : p == 2 ? "프롤로그" : p == sent.size() ? "에필로그" : String.valueOf(p - 2)) + " " + r.get("file"), listed.get(p - 1));
		}
	}

	/** Two pages added in the editor and given photos as a user gives them (a touch on each empty slot, the gallery's photo back): the count screen
	 * charges the book and two added pages. */
	@Test
	public void twoAddedPagesCostTwoPages() throws Exception {
		AlbumSimpleEditActivity ed = editor();
		ed.findViewById(R.id.tvAddPage).performClick(); // after the shown spread (the cover), which the editor then shows
		android.widget.AdapterView<?> flow = ed.findViewById(R.id.fancyCoverFlowMain);
		while (true) {
			// The shown spread, the added pages, shows the slots the book holds empty (its views are rebuilt after each photo).
			long left = emptyPhotos(pages(ed).subList(2, 4));
			OrderFlow.until(() -> flow.getSelectedItemPosition() == 1 && flow.getSelectedView() != null && empty(flow).size() == left);
			if (left == 0) break;
			Thread.sleep(150); // not a double tap
			empty(flow).get(0).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
			flow.performItemClick(flow.getSelectedView(), 1, 1);
			Intent pick = OrderFlow.next(ed);
			assertEquals(AlbumGalleryActivity.class.getName(), pick.getComponent().getClassName());
			shadowOf(ed).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("select_one_image_path", photos[0].getPath()));
		}
		ed.findViewById(R.id.btnTopRight).performClick();
		// The count screen, started once the editor has saved the book for the order.
		Intent order = OrderFlow.next(ed);
		assertEquals(AlbumSizeCountActivity.class.getName(), order.getComponent().getClassName());
		AlbumSizeCountActivity count = OrderFlow.start(AlbumSizeCountActivity.class, order);
		GlobalStat.SelectPhotoBookInfo book = ReflectionHelpers.getField(ed, "curBookInfo");
		assertEquals(new java.text.DecimalFormat("#,##0").format(book.getPrice() + 2 * book.getAddPrice()) + "원", ((TextView) count.findViewById(R.id.tvPrice)).getText().toString());
	}

	/** The photo slots the pages hold without a photo. */
	static long emptyPhotos(List<AlbumPageItem> pages) {
		return pages.stream().flatMap(p -> p.getPageImageList().stream()).filter(i -> !i.haveImage()).count();
	}

	/** The empty photo slots of the cover flow's shown spread. */
	static List<android.view.View> empty(android.widget.AdapterView<?> flow) {
		List<android.view.View> slots = new ArrayList<>();
		if (flow.getSelectedView() != null) emptySlots(flow.getSelectedView(), slots);
		return slots;
	}

	static void emptySlots(android.view.View v, List<android.view.View> into) {
		if ("false".equals(v.getTag(R.string.TAG_HAVEIMAGE))) into.add(v);
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) emptySlots(((android.view.ViewGroup) v).getChildAt(i), into);
	}

	@Test
	public void savedBookReopensWithItsPhotos() throws Exception {
		AlbumSimpleEditActivity ed = editor();
		List<String> before = photosOf(ed);
		ed.findViewById(R.id.btnSavebox).performClick();
		OrderFlow.until(() -> ShadowDialog.getLatestDialog() instanceof SaveboxDlgChoice);
		GlobalStat.SelectPhotoBookInfo saved = ReflectionHelpers.getField(ed, "curBookInfo");

		// What the save box (SaveboxActivity) does for a simple book.
		SQLiteDatabase db = new DatabaseHelper(ed, "fdiplus_database", null, 3).getWritableDatabase();
		GlobalStat.SelectPhotoBookInfo info = new DatabaseHelper(ed, "fdiplus_database", null, 3).getPhotobookByMainId(db, saved.mainId);
		db.close();
		GlobalStat.getInstance().setBunhalSelectBookInfo(info);
		Intent reopen = new Intent(RuntimeEnvironment.getApplication(), AlbumSimpleEditActivity.class).putExtra("key_from_where", 22)
				.putExtra("key_databse_id", info.databaseId).putExtra("key_main_id", info.mainId).putExtra("key_which_type", 1)
				.putExtra("key_templete_refresh", true);
		AlbumSimpleEditActivity again = OrderFlow.start(AlbumSimpleEditActivity.class, reopen);
		OrderFlow.until(() -> photosOf(again).size() == before.size());
		assertEquals(before, photosOf(again));
		assertEquals("여름여행", info.getAlbumName());
	}

	@Test
	public void pagesAreNotDeletedBelowTheMinimum() throws Exception {
		AlbumSimpleEditActivity ed = editor();
		int n = pages(ed).size();
		ed.findViewById(R.id.tvDelPage).performClick();
		assertEquals("최소 페이지수 이하로는 삭제할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(n, pages(ed).size());
	}
}
