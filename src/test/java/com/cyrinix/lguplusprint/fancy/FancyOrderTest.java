package com.cyrinix.lguplusprint.fancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.OrderFlow;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import server.Server;

/** Fancy goods from the product screen through the editor (its page shown) and the upload to the cart row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalStat.class)
public class FancyOrderTest {
	@Test
	public void mugWithTwoPhotosReachesTheCart() throws Exception {
		OrderFlow.photos(2);
		Intent home = new Intent(RuntimeEnvironment.getApplication(), FancySettingActivity.class).putExtra("key_pidx", 301).putExtra("key_category", 700)
				.putExtra("key_from_where", 36);
		FancySettingActivity set = OrderFlow.start(FancySettingActivity.class, home);
		OrderFlow.until(() -> set.m_fancyInfo != null);
		set.findViewById(R.id.btnMake).performClick();
		Intent gallery = OrderFlow.next(set);
		assertEquals(FolderGalleryWithUboxActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getIntExtra("key_count", 0));

		// What the relay gallery hands on once the two photos are picked.
		OrderFlow.pick(OrderFlow.photos(2));
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), FancyEditActivity.class).putExtras(gallery.getExtras()).putExtra("key_size_id", -1);
		FancyEditActivity ed = OrderFlow.start(FancyEditActivity.class, edit);
		// the second photo's print file is set by the background work, then composed
		OrderFlow.until(() -> {
			var second = ed.m_fancyInfo.getPageInfo_list().get(0).getPagePrdImgInfo_list().get(1).getPrintFile();
			return second != null && !second.m_strCompletePath.isEmpty();
		});
		// The screen shows the page and the page strip.
		AdapterView<?> flow = ed.findViewById(R.id.fancyCoverFlowMain);
		OrderFlow.until(() -> ((RecyclerView) ed.findViewById(R.id.listSub)).getChildCount() > 0 && flow.getSelectedView() != null);
		assertTrue(flow.getSelectedView().getHeight() > 200);
		ed.findViewById(R.id.btnTopRight).performClick();
		List<Map<String, String>> rows = OrderFlow.toCart(ed, FancyUploadActivity.class, FancyCartActivity.class, 1);
		assertEquals("goods", rows.get(0).get("kind"));
		assertEquals("포토 머그컵", rows.get(0).get("prdname"));
		assertEquals("8000", rows.get(0).get("cost"));
		assertEquals("화이트", rows.get(0).get("option"));
		// The page thumbnail and both photos were uploaded; the page shows each photo in its slot through the template.
		List<Map<String, String>> sent = Server.rows("bookframegoodsuploads", "cartno", rows.get(0).get("cartno"));
		assertEquals(3, sent.size());
		String page = sent.stream().filter(r -> r.get("inner").equals("N")).findFirst().get().get("file");
		OrderFlow.shows(page, 0.25f, 0.5f, Color.rgb(0, 140, 90));
		OrderFlow.shows(page, 0.75f, 0.5f, Color.rgb(60, 140, 90));
	}

	/** A photo already of its slot's shape (80 x 100) goes into the slot as it is, and the slot after it is composed too. */
	@Test
	public void photoOfTheSlotsShapeIsComposed() throws Exception {
		File[] photos = OrderFlow.photos(2);
		Bitmap b = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream o = new FileOutputStream(photos[0])) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
		FancySettingActivity set = OrderFlow.start(FancySettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), FancySettingActivity.class)
				.putExtra("key_pidx", 301).putExtra("key_category", 700).putExtra("key_from_where", 36));
		OrderFlow.until(() -> set.m_fancyInfo != null);
		set.findViewById(R.id.btnMake).performClick();
		Intent gallery = OrderFlow.next(set);
		OrderFlow.pick(photos);
		FancyEditActivity ed = OrderFlow.start(FancyEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), FancyEditActivity.class).putExtras(gallery.getExtras()));
		AdapterView<?> flow = ed.findViewById(R.id.fancyCoverFlowMain);
		OrderFlow.until(() -> flow.getSelectedView() != null);
		var slots = ed.m_fancyInfo.getPageInfo_list().get(0).getPagePrdImgInfo_list();
		assertFalse(slots.get(1).getPrintFile().m_strCompletePath.isEmpty());
		Bitmap first = BitmapFactory.decodeFile(slots.get(0).getPrintFile().m_strCompletePath);
		assertEquals(200, Color.red(first.getPixel(first.getWidth() / 2, first.getHeight() / 2)), 12);
	}
}
