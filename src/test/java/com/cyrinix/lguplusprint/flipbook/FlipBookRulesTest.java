/*
 * Checks the flip-book editor's rules under Robolectric, reusing the order test's helpers for
 * waiting, tapping and starting screens. The three editor tests get their pages the same way:
 * layout runs generated photos through the theme screen's auto layout and returns the page list it
 * hands on, and preview wraps a list back into an intent for the preview screen. Those tests set a
 * session key, storage and the image loader's provider before any screen starts; the touch-view
 * test builds its own view without them.
 */
package com.cyrinix.lguplusprint.flipbook;

import static com.cyrinix.lguplusprint.flipbook.FlipBookOrderTest.idleDialogs;
import static com.cyrinix.lguplusprint.flipbook.FlipBookOrderTest.next;
import static com.cyrinix.lguplusprint.flipbook.FlipBookOrderTest.photos;
import static com.cyrinix.lguplusprint.flipbook.FlipBookOrderTest.slot;
import static com.cyrinix.lguplusprint.flipbook.FlipBookOrderTest.start;
import static com.cyrinix.lguplusprint.flipbook.FlipBookOrderTest.tap;
import static com.cyrinix.lguplusprint.flipbook.FlipBookOrderTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.dialog.SaveboxDlgChoice;
import com.cyrinix.lguplusprint.flipbook.album.AlbumCountActivity;
import com.cyrinix.lguplusprint.flipbook.album.AlbumPreviewActivity;
import com.cyrinix.lguplusprint.flipbook.album.AlbumThemeActivity;
import com.cyrinix.lguplusprint.flipbook.item.AlbumImageItem;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;
import com.cyrinix.lguplusprint.flipbook.item.TextStickerInfo;
import com.cyrinix.lguplusprint.flipbook.ui.ImageTouchView;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/** The flip-book's rules: the theme's auto layout places every photo once on 20 pages; page limits; text pages are rendered for the order; a photo deleted with delete tapped twice; a large photo fitted in the touch view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class FlipBookRulesTest {
	/**
	 * photos also refills PrintContents.lstPrintFiles, and idleDialogs waits until no progress
	 * dialog shows before the next-button click, so the layout is done by then.
	 */
	@SuppressWarnings("unchecked")
	static ArrayList<AlbumPageItem> layout(int photos) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AlbumThemeActivity.class).putExtra("key_size_id", 0).putExtra("key_album_name", "규칙")
				.putExtra("key_param_array", photos(photos));
		Activity th = Robolectric.buildActivity(AlbumThemeActivity.class, in).setup().get();
		idleDialogs();
		th.findViewById(R.id.btnTopRight).performClick();
		// next passes over any screen of another class until the preview's intent appears.
		return (ArrayList<AlbumPageItem>) next(th, AlbumPreviewActivity.class).getSerializableExtra("key_param_array");
	}

	@Test
	public void themeLayoutPlacesEveryPhotoOnceAndPagesAreLimited() throws Exception {
		GlobalStat.getInstance().setSessionKey("flipbook-rules");
		UtilsMe.initStorage();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
		for (int n : new int[] {80, 100}) {
			ArrayList<AlbumPageItem> pages = layout(n);
			// Entry 0 is the cover and is left out of the check below, so the 20 pages are entries
			// 1 to 20.
			assertEquals(21, pages.size());
			HashSet<String> placed = new HashSet<>();
			// Each page holds exactly as many photos as its kind id, and HashSet.add returning
			// false catches a photo placed twice, so n distinct paths means every photo was placed
			// once.
			for (AlbumPageItem p : pages.subList(1, 21)) {
				assertEquals(p.getPageKindId(), p.getArrImageSize());
				for (AlbumImageItem i : p.getArrImage()) assertTrue(placed.add(i.getPath()));
			}
			assertEquals(n, placed.size());
		}

		// More spreads than FPBookInfo's maxpage allows are not saved.
		ArrayList<AlbumPageItem> pages = layout(80);
		while (pages.size() <= GlobalStat.getInstance().getBookMaxPage() / 2 + 1) pages.add(pages.get(1));
		// The loop above repeats page 1 until the list is longer than half the max page count plus
		// one; with a max of 60 it stops at 32 entries.
		Activity pv = start(AlbumPreviewActivity.class, preview(pages));
		idleDialogs();
		pv.findViewById(R.id.btnTopRight).performClick();
		// The toast text is compared literally, so a change to that message's wording fails this
		// check.
		assertEquals("60개 페이지 이상 추가하실수 없습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof SaveboxDlgChoice && ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Carries the page list, the album name under key_param2, the current time under key_param3
	 * and size id 0.
	 */
	static Intent preview(ArrayList<AlbumPageItem> pages) {
		return new Intent(RuntimeEnvironment.getApplication(), AlbumPreviewActivity.class).putExtra("key_param_array", pages).putExtra("key_param2", "규칙")
				.putExtra("key_param3", System.currentTimeMillis()).putExtra("key_size_id", 0);
	}

	@Test
	public void textOfAPageIsRenderedForTheOrder() throws Exception {
		GlobalStat.getInstance().setSessionKey("flipbook-text");
		UtilsMe.initStorage();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
		ArrayList<AlbumPageItem> pages = layout(80);
		// A black, fully opaque sticker at scale 1, placed at (20, 20) on the first page only.
		TextStickerInfo text = new TextStickerInfo();
		text.text = "우리 가족";
		text.fontColor = 0xff000000;
		text.alpha = 1f;
		text.mScale = 1f;
		text.mFirstX = 20;
		text.mFirstY = 20;
		pages.get(1).addText(text);
		Activity pv = start(AlbumPreviewActivity.class, preview(pages));
		idleDialogs();
		pv.findViewById(R.id.btnTopRight).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof SaveboxDlgChoice && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOrder).performClick();
		@SuppressWarnings("unchecked")
		ArrayList<AlbumPageItem> ordered = (ArrayList<AlbumPageItem>) next(pv, AlbumCountActivity.class).getSerializableExtra("key_param_array");
		// Ordering must render the first page's text to a non-empty PNG that decodes, while the
		// second page, with no text, gets an empty path.
		File png = new File(ordered.get(1).getTextFilePath());
		assertTrue(png.length() > 0);
		assertTrue(BitmapFactory.decodeFile(png.getPath()).getWidth() > 0);
		assertEquals("", ordered.get(2).getTextFilePath());
	}

	@Test
	public void aSecondDeleteRightAfterAPagesLastPhotoKeepsTheEditorUp() throws Exception {
		GlobalStat.getInstance().setSessionKey("flipbook-delete");
		UtilsMe.initStorage();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
		ArrayList<AlbumPageItem> pages = layout(80);
		// Finds the first page from 1 with at least three photos, so deleting its last one still
		// leaves a photo at last - 1.
		int p = 1;
		while (pages.get(p).getArrImageSize() < 3) p++;
		int last = pages.get(p).getArrImageSize() - 1;
		Activity pv = start(AlbumPreviewActivity.class, preview(pages));
		idleDialogs();
		FancyCoverFlow flow = pv.findViewById(R.id.fancyList);
		// Each right-arrow click moves the cover flow one spread from the cover, and idling lets
		// it settle before the next, so p clicks reach spread p.
		for (int i = 0; i < p; i++) {
			pv.findViewById(R.id.ivRightArrow).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The spread's last photo is deleted, and delete is tapped again while its tools still show.
		tap(pv, slot(flow, String.valueOf(p), last));
		pv.findViewById(R.id.ivDelete).performClick();
		idleDialogs();
		assertEquals(View.VISIBLE, pv.findViewById(R.id.liImageEdit).getVisibility());
		// This second tap comes while liImageEdit still shows after the first delete; afterwards
		// the deleted slot is gone and the one before it stays.
		pv.findViewById(R.id.ivDelete).performClick();
		idleDialogs();
		assertNull(slot(flow, String.valueOf(p), last));
		assertNotNull(slot(flow, String.valueOf(p), last - 1));
	}

	@Test
	public void aPhotoLargerThanTheTouchViewIsFittedAndCentredAtFirstLayout() {
		ImageTouchView v = new ImageTouchView(Robolectric.buildActivity(Activity.class).setup().get());
		v.setImageBitmap(Bitmap.createBitmap(2000, 3000, Bitmap.Config.RGB_565));
		v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1000, 800);
		// Sizes are read from the drawable, which may scale the bitmap by density. If they equal
		// the bitmap's, the fit scale is min(1000 / 2000, 800 / 3000) = 0.2667 and the centring
		// shift is 0.5 * (1000 - 2000 * 0.2667) = 233.3.
		float w = v.getDrawable().getIntrinsicWidth(), h = v.getDrawable().getIntrinsicHeight(), m[] = new float[9];
		v.getImageMatrix().getValues(m);
		assertEquals(Math.min(1000 / w, 800 / h), m[Matrix.MSCALE_X], 1e-4f);
		assertEquals(0.5f * (1000 - w * m[Matrix.MSCALE_X]), m[Matrix.MTRANS_X], 1f);
	}
}
