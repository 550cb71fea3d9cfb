package com.cyrinix.lguplusprint.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import server.Server;

/** Design photobook: the design list, its size and templates from the stand-in, the gallery's picks, the editor, upload and the cart row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalStat.class, shadows = Shop4Flow.QuietSpinner.class)
public class DesignBookOrderTest {
	@Test
	public void designBookReachesTheCart() throws Exception {
		File[] photos = Shop4Flow.photos(2);
		AlbumBunHalEditActivity ed = Shop4Flow.bookEditor(200, AlbumBunHalSizeSettingActivity.class, "가족앨범", photos, AlbumBunHalEditActivity.class, "albumPageItemList");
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
		List<Map<String, String>> rows = Shop4Flow.toCart(ed, AlbumBunHalUploadProgressActivity.class, AlbumBunHalPrintCartActivity.class, 1);
		assertEquals("디자인 포토북 여행", rows.get(0).get("prdname"));
		assertEquals("가족앨범", rows.get(0).get("booktitle"));
		assertEquals("25000", rows.get(0).get("cost"));
		// The uploaded cover (the editor's render of it) shows the cover photo through the cover art.
		String cover = Server.rows("shop4uploads", "cartno", rows.get(0).get("cartno")).stream().filter(r -> r.get("file").endsWith(".png")).findFirst().get().get("file");
		Shop4Flow.shows(cover, 0.5f, 0.5f, SimpleBookOrderTest.colourOf(book.get(1).getPageImageList().get(0).m_strFullPath));
	}
}
