/*
 * Builds collage grid views on a Robolectric activity, lays each out at a fixed size through show,
 * and checks the piece counts, the cell geometry, and what taps do to the shared WorkSpace statics
 * (lineThinkness, switchSrcNum, imageBitmaps). Because those statics outlive a single view, setUp
 * calls WorkSpace.init and clears switchSrcNum before every test.
 */
package com.cyrinix.lguplusprint.collage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrinix.lguplusprint.collage.ui.WorkSpace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The collage canvas as CollageActivity drives it: grid numbers, cell layout, the photo swap. */
@RunWith(RobolectricTestRunner.class)
public class GridImagesViewTest {

	private Activity activity;
	/**
	 * Set by the Host listener when a tap on an empty cell asks for a photo; -1 means no request
	 * has come in.
	 */
	private int requestedEmpty = -1;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		WorkSpace.init();
		// -1 means no swap is pending; the swap test sets it to 0 to start one.
		WorkSpace.switchSrcNum = -1;
	}

	private GridImagesView show(GridImagesView view, int gridNumber, int w, int h) {
		RelativeLayout main = new RelativeLayout(activity);
		activity.setContentView(main);
		view.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
		main.addView(view);
		// The grid number is set after the view is attached, then it is measured with EXACTLY
		// specs and laid out by hand, so the cells have their positions without waiting for a
		// layout pass.
		view.setGridNumber(gridNumber);
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		return view;
	}

	@Test
	public void gridNumbersGiveTheirPieceCountAndFreeStylesTheirs() {
		// Row k of COLLAGE_INDEX_NUM holds the grid numbers with k + 2 pieces, and free styles 256
		// to 261 give 2 to 7 pieces.
		for (int k = 0; k < WorkSpace.COLLAGE_INDEX_NUM.length; k++)
			for (int number : WorkSpace.COLLAGE_INDEX_NUM[k])
				assertEquals("grid " + number, k + 2, show(new GridImagesViewSimple(activity), number, 300, 400).getImageViewCount());
		for (int style = 0; style < 6; style++)
			assertEquals(style + 2, show(new GridImagesViewRandom(activity), 256 + style, 300, 400).getImageViewCount());
	}

	@Test
	public void cellsSplitTheCanvasWithTheLineThicknessAsGap() {
		WorkSpace.lineThinkness = 0.1f; // gap of 0.1 * 300 = 30 px
		GridImagesView view = show(new GridImagesViewSimple(activity), 13, 300, 400); // four side by side
		// With five 30 px gaps across 300 px, each of the four cells is (300 - 150) / 4 = 37.5
		// wide and starts 67.5 px after the previous one; the height is 400 - 2 * 30 = 340.
		for (int i = 0; i < 4; i++) {
			View cell = view.getChildAt(i);
			assertEquals(30 + i * 67.5, cell.getLeft(), 1);
			assertEquals(37.5, cell.getWidth(), 1);
			assertEquals(30, cell.getTop());
			assertEquals(340, cell.getHeight());
		}
		view.setLineThickness(0);
		assertEquals(300 / 4, view.getChildAt(0).getWidth());
	}

	@Test
	public void tapAfterSwitchSwapsThePhotosAndTapOnEmptyCellAsksForOne() {
		class Host extends ContextWrapper implements GridImagesView.OnGridImagesViewListener {
			Host() { super(activity); }
			public void onRequestImagePopupMenu(int n, Point pt) { requestedEmpty = n; }
			public void onRequestFreePopupMenu(int n, Point pt) { }
			public void onRequestPopupMenu(int n, Point pt) { }
			public void onSelectedSticker(StickerImageView siv) { }
		}
		WorkSpace.lineThinkness = 0;
		// Grid 1 with no gap gives two 100 x 100 cells, so the tap at (150, 50) lands in cell 1.
		GridImagesView view = show(new GridImagesViewSimple(new Host()), 1, 200, 100); // two side by side
		Bitmap a = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		view.setImageBitmap(a, 0);
		view.setImageBitmap(b, 1);
		WorkSpace.switchSrcNum = 0; // as the menu's switch item sets it
		tap(view, 150, 50);
		assertSame(b, WorkSpace.imageBitmaps[0]);
		assertSame(a, WorkSpace.imageBitmaps[1]);
		assertEquals(-1, WorkSpace.switchSrcNum);

		// With cell 1 empty and no swap pending, the tap goes to onRequestImagePopupMenu with
		// index 1.
		view.setImageBitmap(null, 1);
		tap(view, 150, 50);
		assertEquals(1, requestedEmpty);
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
