package com.cyrinix.lguplusprint.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import server.Server;

/** S13 design photobook: the design list, its size and templates from the stand-in, the gallery's picks, the editor, upload and the cart row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalStat.class, shadows = Shop4Flow.QuietSpinner.class)
public class DesignBookOrderTest {
	@Test
	public void designBookReachesTheCart() throws Exception {
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the AAR's manifest entry, not merged here
		File[] photos = Shop4Flow.photos(2);
		Intent home = new Intent(RuntimeEnvironment.getApplication(), AlbumTemplateSelectActivity.class).putExtra("key_which_type", 200);
		AlbumTemplateSelectActivity list = Shop4Flow.start(AlbumTemplateSelectActivity.class, home);
		GridView grid = list.findViewById(R.id.gridAlbums);
		Shop4Flow.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgTemplate).performClick();
		list.findViewById(R.id.btnTopRight).performClick();
		Intent size = Shop4Flow.next(list);
		assertEquals(AlbumBunHalSizeSettingActivity.class.getName(), size.getComponent().getClassName());
		AlbumBunHalSizeSettingActivity s = Shop4Flow.start(AlbumBunHalSizeSettingActivity.class, size);
		Shop4Flow.until(() -> ((android.widget.Spinner) s.findViewById(R.id.spinnersize)).getCount() == 1);
		s.findViewById(R.id.btnMake).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.editInput)).setText("가족앨범");
		name.findViewById(R.id.btnOk).performClick();
		AlbumGalleryActivity g = Shop4Flow.start(AlbumGalleryActivity.class, Shop4Flow.next(s));
		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) g.addPhoto(i + 1, photos[i % photos.length].getPath(), null);
		g.findViewById(R.id.txtBtnRight).performClick();
		AlbumBunHalEditActivity ed = Shop4Flow.start(AlbumBunHalEditActivity.class, Shop4Flow.next(g));
		Shop4Flow.until(() -> !((List<?>) ReflectionHelpers.getField(ed, "albumPageItemList")).isEmpty());
		// The screen shows the spreads: the cover-flow's and the page strip's.
		AdapterView<?> flow = ed.findViewById(R.id.fancyCoverFlowMain);
		Shop4Flow.until(() -> ((GridView) ed.findViewById(R.id.lstFrames)).getChildCount() > 0 && flow.getSelectedView() != null);
		assertTrue(flow.getSelectedView().getHeight() > 50);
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
		AlbumBunHalUploadProgressActivity up = Shop4Flow.start(AlbumBunHalUploadProgressActivity.class, Shop4Flow.next(ed));
		Intent cart = Shop4Flow.next(up);
		AlbumBunHalPrintCartActivity c = Shop4Flow.start(AlbumBunHalPrintCartActivity.class, cart);
		c.findViewById(R.id.btnSaveCart).performClick();
		assertEquals("com.cyrinix.lguplusprint.info.CartListNewActivity", Shop4Flow.next(c).getComponent().getClassName());
		List<Map<String, String>> rows = Server.rows("cart", "cartno", cart.getStringExtra("key_cart_no"));
		assertEquals(1, rows.size());
		assertEquals("디자인 포토북 여행", rows.get(0).get("prdname"));
		assertEquals("가족앨범", rows.get(0).get("booktitle"));
		assertEquals("25000", rows.get(0).get("cost"));
		// The uploaded cover (the editor's render of it) shows the cover photo through the cover art.
		String cover = Server.rows("shop4uploads", "cartno", cart.getStringExtra("key_cart_no")).stream().filter(r -> r.get("file").endsWith(".png")).findFirst().get().get("file");
		Shop4Flow.shows(cover, 0.5f, 0.5f, SimpleBookOrderTest.colourOf(book.get(1).getPageImageList().get(0).m_strFullPath));
	}
}
