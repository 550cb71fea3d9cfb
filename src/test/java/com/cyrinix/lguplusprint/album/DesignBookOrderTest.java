package com.cyrinix.lguplusprint.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.AlbumRenameDlg;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.Server;

/** Design photobook: the design list, its size and templates from the stand-in, the gallery's picks, the editor, upload, the cart row and its detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalStat.class, shadows = OrderFlow.QuietSpinner.class)
public class DesignBookOrderTest {
	@Test
	public void designBookReachesTheCart() throws Exception {
		File[] photos = OrderFlow.photos(2);
		AlbumBunHalEditActivity ed = OrderFlow.bookEditor(200, AlbumBunHalSizeSettingActivity.class, "가족앨범", photos, AlbumBunHalEditActivity.class, "albumPageItemList");
		// Each inner page the editor renders shows its photos (one or two a page) through the page art.
		List<AlbumPageItem> book = ReflectionHelpers.getField(ed, "albumPageItemList");
		GlobalStat.SelectPhotoBookInfo info = ReflectionHelpers.getField(ed, "curBookInfo");
		int shown = 0;
		for (AlbumPageItem p : book) if (p.getPageType() == 3) for (AlbumImageItem i : p.getPageImageList()) {
			SimpleBookOrderTest.shows(new File(p.getPageImgMPath()), (i.getX() + i.getW() / 2f) / info.getWidth(), (i.getY() + i.getH() / 2f) / info.getHeight(),
					SimpleBookOrderTest.colourOf(i.m_strFullPath));
			shown++;
		}
		assertTrue(shown > book.stream().filter(p -> p.getPageType() == 3).count());
		ed.findViewById(R.id.btnTopRight).performClick();
		List<Map<String, String>> rows = OrderFlow.toCart(ed, AlbumBunHalUploadProgressActivity.class, AlbumBunHalPrintCartActivity.class, 1);
		assertEquals("디자인 포토북 여행", rows.get(0).get("prdname"));
		assertEquals("가족앨범", rows.get(0).get("booktitle"));
		assertEquals("25000", rows.get(0).get("cost"));
		// The row's picture is the uploaded thumbnail (the editor's render of the cover): the cover photo through the cover art.
		OrderFlow.shows(rows.get(0).get("prdimg"), 0.5f, 0.5f, SimpleBookOrderTest.colourOf(book.get(1).getPageImageList().get(0).m_strFullPath));
		// The cart's detail lists the book's photos in its order, though they were uploaded together: 커버, 프롤로그, each page's by number, 에필로그.
		List<String> want = new ArrayList<>();
		int n = 0;
		for (AlbumPageItem p : book) {
			List<AlbumImageItem> im = p.getPageImageList().stream().filter(AlbumImageItem::haveImage).collect(Collectors.toList());
			if (p.getPageType() == 3) n++;
			for (int k = 0; k < im.size(); k++)
				want.add(new String[] {"", "커버", "프롤로그", n + (im.size() > 1 ? "-" + (k + 1) : ""), "에필로그"}[p.getPageType()] + " " + new File(im.get(k).m_strFullPath).getName());
		}
		assertEquals(want, OrderFlow.detail(com.cyrinix.lguplusprint.info.CartDetailAlbumActivity.class, rows.get(0).get("cartno")).stream().map(r -> r.replaceAll("uploads/\\d+_", "")).collect(Collectors.toList()));
	}

	/** A saved book that is not the first one stored opens again in the editor (as the preview's edit opens it), with all its pages. */
	@Test
	public void laterSavedBookReopensInTheEditor() throws Exception {
		AlbumBunHalEditActivity ed = OrderFlow.bookEditor(200, AlbumBunHalSizeSettingActivity.class, "가족앨범", OrderFlow.photos(2), AlbumBunHalEditActivity.class, "albumPageItemList");
		int pages = ReflectionHelpers.<List<AlbumPageItem>>getField(ed, "albumPageItemList").size();
		ed.findViewById(R.id.btnTopRight).performClick();
		OrderFlow.next(ed); // the book saved for the order
		// A second book stored after it, as the editor stores one (here a copy of the first under its own id).
		GlobalStat.SelectPhotoBookInfo info = GlobalStat.getInstance().getBunhalSelectBookInfo();
		String key = info.getCategory() == 200 ? "key_album_bunhal" : "key_album_advance";
		android.content.SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("imory", 0);
		JSONObject stored = new JSONObject(pref.getString(key, "{}"));
		JSONObject second = new JSONObject(stored.getJSONArray("Albums").getJSONObject(0).toString());
		second.put("albumId", second.getLong("albumId") + 1);
		stored.getJSONArray("Albums").put(second);
		pref.edit().putString(key, stored.toString()).commit();
		info.setAlbumId(second.getLong("albumId"));
		GlobalStat.getInstance().setBunhalSelectBookInfo(info);
		AlbumBunHalEditActivity again = OrderFlow.start(AlbumBunHalEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AlbumBunHalEditActivity.class).putExtra("key_which_type", AlbumBunHalEditActivity.TYPE_FROM_PREVIEWACTIVITY));
		assertEquals(pages, ReflectionHelpers.<List<AlbumPageItem>>getField(again, "albumPageItemList").size());
		assertFalse(again.isFinishing());
	}

	/** The book's name takes spaces and the symbols the name notice allows, typed or prefilled as the old name. */
	@Test
	public void bookNameKeepsSpacesAndAllowedSymbols() {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		AlbumRenameDlg dlg = new AlbumRenameDlg(a, "우리 가족 (여름)");
		dlg.show();
		EditText input = dlg.findViewById(R.id.editInput);
		assertEquals("우리 가족 (여름)", input.getText().toString());
		input.setText("A & B ~ 2024.");
		assertEquals("A & B ~ 2024.", input.getText().toString());
	}

	/** A book's templates asked again for a size the shop no longer makes (the server refuses): the template error shows and the templates held stay. */
	@Test
	public void refusedTemplateRefreshKeepsTheTemplates() throws Exception {
		OrderFlow.bookEditor(200, AlbumBunHalSizeSettingActivity.class, "가족앨범", OrderFlow.photos(2), AlbumBunHalEditActivity.class, "albumPageItemList");
		GlobalStat stat = GlobalStat.getInstance();
		int templates = stat.getBunhalTemplatePageCount();
		GlobalStat.SelectPhotoBookInfo info = stat.getBunhalSelectBookInfo();
		info.setCode("X9");
		stat.setBunhalSelectBookInfo(info);
		ShadowToast.reset();
		OrderFlow.start(AlbumBunHalEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlbumBunHalEditActivity.class)
				.putExtra("key_which_type", 1).putExtra("key_templete_refresh", true));
		OrderFlow.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_template_err_request), ShadowToast.getTextOfLatestToast());
		assertEquals(templates, stat.getBunhalTemplatePageCount());
	}

	/** A photo tapped (its edit menu shows), then another spread turned to: the menu's effect and gallery buttons do nothing, as rotate and crop. */
	@Test
	public void editMenuAfterTurningTheSpreadStartsNothing() throws Exception {
		AlbumBunHalEditActivity ed = OrderFlow.bookEditor(200, AlbumBunHalSizeSettingActivity.class, "가족앨범", OrderFlow.photos(2), AlbumBunHalEditActivity.class, "albumPageItemList");
		FancyCoverFlow flow = ed.findViewById(R.id.fancyCoverFlowMain);
		while (shadowOf(ed).getNextStartedActivityForResult() != null);
		View photo = slot(flow.getSelectedView());
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		assertEquals(View.VISIBLE, ed.findViewById(R.id.layout_edit).getVisibility());
		turnTo(ed, 2);
		ed.findViewById(R.id.btn_effect).performClick();
		ed.findViewById(R.id.btn_gallery).performClick();
		assertNull(shadowOf(ed).getNextStartedActivityForResult());
	}

	/** A spread of filled pages (one photo and two) deleted after a spread was added: every later photo keeps its own record in the book's photo list. */
	@Test
	public void deletedSpreadTakesAllItsPhotoRecords() throws Exception {
		AlbumBunHalEditActivity ed = OrderFlow.bookEditor(200, AlbumBunHalSizeSettingActivity.class, "가족앨범", OrderFlow.photos(3), AlbumBunHalEditActivity.class, "albumPageItemList");
		List<AlbumPageItem> book = ReflectionHelpers.getField(ed, "albumPageItemList");
		turnTo(ed, 2);
		ed.findViewById(R.id.tvAddPage).performClick();
		assertEquals(3, book.get(4).getImgCnt() + book.get(5).getImgCnt());
		ed.findViewById(R.id.tvDelPage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(14, book.size());
		int flat = 0;
		for (AlbumPageItem p : book) {
			for (AlbumImageItem i : p.getPageImageList())
				if (i.haveImage()) assertEquals(i.m_strFullPath, AlbumContents.arrBunHalFiles.get(flat + i.getImageNum()).m_strFullPath);
			flat += p.getImgCnt();
		}
	}

	/** A design book without prolog and epilog (four fixed pages): a spread added above the minimum can be deleted again. */
	@Test
	public void bookWithoutPrologDeletesAnAddedSpread() throws Exception {
		Map<String, String> product = Server.table("dsbooks").get(0);
		String templates = product.get("template");
		product.put("template", templates.replaceAll(",\\{\"type\":\"(prol|epil)\"[^\\]]*\\]\\}", ""));
		try {
			AlbumBunHalEditActivity ed = OrderFlow.bookEditor(200, AlbumBunHalSizeSettingActivity.class, "가족앨범", OrderFlow.photos(2), AlbumBunHalEditActivity.class, "albumPageItemList");
			List<AlbumPageItem> book = ReflectionHelpers.getField(ed, "albumPageItemList");
			assertEquals(4 + 6, book.size());
			turnTo(ed, 1);
			ed.findViewById(R.id.tvAddPage).performClick();
			ed.findViewById(R.id.tvDelPage).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(4 + 6, book.size());
		} finally {
			product.put("template", templates);
		}
	}

	/** The editor's cover-flow turned to the spread, as a swipe leaves it. */
	static void turnTo(AlbumBunHalEditActivity ed, int spread) throws InterruptedException {
		((FancyCoverFlow) ed.findViewById(R.id.fancyCoverFlowMain)).setSelection(spread);
		OrderFlow.until(() -> ReflectionHelpers.<Integer>getField(ed, "selectedMainPos") == spread);
	}

	/** The first photo slot (a view carrying its page position) in a spread's view. */
	static View slot(View v) {
		if (v.getTag(R.string.TAG_POSITION) != null) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View s = slot(((ViewGroup) v).getChildAt(i));
			if (s != null) return s;
		}
		return null;
	}
}
