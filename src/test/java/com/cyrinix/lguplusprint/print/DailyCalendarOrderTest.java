/*
 * Orders a daily desk calendar from its storefront link, choosing the month with the fewest pages.
 * The test waits for the template grid to fill, clicks that month and checks its selection mark.
 * It then relays as many photos as the gallery request asks for into MCalendarActivity and uploads
 * through SquarePackUploadActivity. Server's cart row and uploads table confirm the price, count
 * and month index, and that there is one upload per day.
 */
package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.print.mcalendar.MCalendarActivity;
import com.cyrinix.lguplusprint.print.mcalendar.MCalendarListActivity;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.Server;

/** The daily calendar from its home link through its day pages and the pack uploader to the cart row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class DailyCalendarOrderTest {
	@Test
	public void dailyCalendarIsOnePieceOfItsMonthsPages() throws Exception {
		PrintFlow.session();
		// Both setup steps run before the list starts, so template images can load when the grid
		// first binds.
		PrintFlow.imageUrlsAsStreams();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
		MCalendarListActivity list = PrintFlow.start(MCalendarListActivity.class, PrintFlow.fromStorefront("imoryapp://product?groupcode=100&category=600"));
		GridView grid = list.findViewById(R.id.gridAlbums);
		// Polls up to 300 times at 100 ms each until the adapter has items; on timeout it does not
		// fail here, and the later lines fail instead.
		for (int i = 0; i < 300 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) PrintFlow.idle(100);
		// The shortest month the list offers: one page a day.
		List<GlobalStat.CalendarInfo> months = GlobalStat.getInstance().getCalendarInfo();
		// The month with the smallest total count; for a 28-page month, key_count below is 28.
		GlobalStat.CalendarInfo month = months.stream().min(Comparator.comparingInt(GlobalStat.CalendarInfo::getTotalcnt)).get();
		// The index in months is used as the adapter position, so both must list months in the
		// same order.
		grid.getAdapter().getView(months.indexOf(month), null, grid).findViewById(R.id.imgTemplate).performClick();
		// The chosen month shows its mark.
		PrintFlow.idle(200);
		// Subtracting the first visible position turns the adapter index into a child index of the
		// grid.
		android.widget.ImageView mark = grid.getChildAt(months.indexOf(month) - grid.getFirstVisiblePosition()).findViewById(R.id.imgSelect);
		assertTrue(mark.isShown() && mark.getDrawable() != null);
		list.findViewById(R.id.btnTopRight).performClick();
		Intent gallery = PrintFlow.next(list);
		int days = gallery.getIntExtra("key_count", 0);
		assertEquals(28, days);

		// Relay returns the intent that opens the editor.
		Intent in = PrintFlow.relay(gallery, days);
		assertEquals(MCalendarActivity.class.getName(), in.getComponent().getClassName());
		PrintFlow.galleryIds();
		Map<String, String> row = PrintFlow.uploadAndSave(PrintFlow.through(MCalendarActivity.class, in, R.id.btnTopRight), SquarePackUploadActivity.class);
		assertEquals("탁상 달력 미니", row.get("prdname"));
		assertEquals("1", row.get("ordcnt"));
		assertEquals("8000", row.get("cost"));
		assertEquals(String.valueOf(month.getCidx()), row.get("cidx"));
		List<Map<String, String>> pages = Server.rows("uploads", "cartno", row.get("cartno"));
		// The regex strips everything up to the first underscore, so "a_3.jpg" becomes "3.jpg";
		// one distinct remainder is expected per day.
		assertEquals(days, pages.stream().map(r -> r.get("file").replaceAll(".*?_", "")).distinct().count());
	}
}
