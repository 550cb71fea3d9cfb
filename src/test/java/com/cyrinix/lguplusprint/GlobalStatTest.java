/*
 * Tests of the GlobalStat application's stored catalogue and member state. JSON strings in the
 * shapes the server returns are passed to setters, and typed getters are checked: lookups by id or
 * name, copies that do not share state, asset-based templates, and values that stay typed after a
 * Gson round trip. Member fields go through UtilsMe and the shared preferences, and a photobook is
 * saved and read back through DatabaseHelper. Every test works on `gs`, the application instance
 * Robolectric creates for it.
 */
package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.cyrinix.lguplusprint.utils.DatabaseHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class GlobalStatTest {
	private final GlobalStat gs = (GlobalStat) RuntimeEnvironment.getApplication();

	@Test
	public void startInitialisesImageLoaderDatabaseAndPaths() {
		// Starting the application has already initialised the image loader, created the database
		// and set the cache path.
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(Arrays.asList(gs.databaseList()).contains(GlobalConst.DATABASE_NAME));
		assertTrue(GlobalConst.CACHE_DIR.endsWith("/.imory"));
	}

	/** SizeInfo.asp's arrays as MainMenuActivity / PrintSizeListActivity store them. */
	@Test
	public void printSizesParseFromServerArrays() {
		// The first price is a JSON number and the second a string; both are read back as the
		// strings "190" and "220".
		gs.setPrintSizeInfo("[{\"sizeid\":1,\"sizenm\":\"3.5x5\",\"resolution\":\"1050x1500\",\"price\":190},"
				+ "{\"sizeid\":2,\"sizenm\":\"4x6\",\"resolution\":\"1200x1800\",\"price\":\"220\"}]");
		gs.setPrintCollageSizeInfo("[{\"sizeid\":7,\"sizenm\":\"4x6\",\"resolution\":\"1200x1800\",\"price\":300}]");
		GlobalStat.PrintSizeInfo info = gs.getPrintSizeInfoBySizeId(1);
		assertEquals("190", info.m_lPrice);
		// The size name "3.5x5" is split into the aspects 3.5 and 5.
		assertArrayEquals(new float[] { 3.5f, 5f }, info.getSizeAspects(), 0f);
		// Writing into the returned array does not change the next call's result, so each call
		// returns a fresh array.
		info.getSizeAspects()[0] = 487F;
		assertEquals(3.5f, info.getSizeAspects()[0], 0f);
		assertEquals("220", gs.getPrintSizeInfo().get(1).m_lPrice);
		// An id with no entry gives null instead of throwing.
		assertNull(gs.getPrintSizeInfoBySizeId(99));
		assertEquals(7, gs.getPrintCollageSizeInfoBySizeNm("4x6").m_nSizeId);
		assertNull(gs.getPrintCollageSizeInfoBySizeNm("3x5"));
		// a landscape photo is measured against the size's long and short sides
		assertEquals(info.getQualityString(1050, 1500), info.getQualityString(1600, 1100));
		// 1050x1500 meets the size's resolution exactly, while 600x800 and 300x400 each fall into
		// different quality levels.
		assertNotEquals(info.getQualityColor(1050, 1500), info.getQualityColor(600, 800));
		assertNotEquals(info.getQualityString(600, 800), info.getQualityString(300, 400));
	}

	/** The member state MemberInfo / logout go through (UtilsMe). */
	@Test
	public void userStateThroughUtilsMe() {
		UtilsMe.setUserId(gs, "kim");
		UtilsMe.setUserPoint(gs, "1200");
		UtilsMe.setUserName(gs, "김철수");
		assertEquals("kim", UtilsMe.getUserId(gs));
		assertEquals("1200", UtilsMe.getUserPoint(gs));
		// After deletion the name reads as "" and the point as a string that parses to 0.
		UtilsMe.deleteUserInfo(gs);
		assertEquals("", UtilsMe.getUserName(gs));
		assertEquals(0, Integer.parseInt(UtilsMe.getUserPoint(gs)));
		gs.setSessionKey("S1");
		// The session key is written to the app's preference file under `PREF_KEY_SESSIONKEY`.
		assertEquals("S1", gs.getSharedPreferences(GlobalConst.PREFERENCE_NAME, 0).getString(GlobalConst.PREF_KEY_SESSIONKEY, null));
	}

	/** The template set AlbumSizeSettingActivity builds and the book it edits. */
	@Test
	public void photobookTemplatesAndSelectedBook() throws Exception {
		// Four entries are given (cover, two pages and an epilogue); none has the type "prol".
		gs.setBunHalTemplateListInfo("[{\"type\":\"cover\",\"code\":\"c\",\"imgcnt\":1,\"img\":\"a\",\"posinfo\":[{\"imgnum\":1,\"sx\":10,\"sy\":20,\"ex\":110,\"ey\":220}]},"
				+ "{\"type\":\"page\",\"img\":\"p1\",\"posinfo\":[]},{\"type\":\"epil\",\"img\":\"e\"},{\"type\":\"page\",\"img\":\"p2\",\"posinfo\":[]}]");
		GlobalStat.TemplatePagePosInfo pos = gs.getBunhalTemplateInfo("cover").getPagePosList().get(0);
		// Width and height come from end minus start: 110-10 gives 100 and 220-20 gives 200.
		assertArrayEquals(new int[] { 10, 20, 100, 200, 1 }, new int[] { pos.getX(), pos.getY(), pos.getW(), pos.getH(), pos.getImgNum() });
		// The page list holds only the "page" entries, so index 1 is "p2".
		assertEquals(2, gs.getBunhalTemplatePageList().size());
		assertEquals("p2", gs.getBunhalTemplatePageInfo(1).getImg());
		assertNull(gs.getBunhalTemplateInfo("prol"));

		GlobalStat.SelectPhotoBookInfo book = gs.selectPhotoInfo;
		book.setAlbumName("여행");
		book.setAlbumId(System.currentTimeMillis());
		book.setMinPage(20);
		assertTrue(gs.setBunhalSelectBookInfo(book));
		GlobalStat.SelectPhotoBookInfo copy = gs.getBunhalSelectBookInfo();
		// The getter returns a copy, so setting addPage on it leaves the stored book at 0.
		copy.setAddPage(2);
		assertEquals(0, gs.getBunhalSelectBookInfo().getAddPage());
		// Even with this string field cleared both before and after the save, the getter returns
		// the copy's addPage of 2.
		gs.m_strBunhalSelectPhotoBookInfo = null;
		gs.setBunhalSelectBookInfo(copy);
		gs.m_strBunhalSelectPhotoBookInfo = null;
		assertEquals(2, gs.getBunhalSelectBookInfo().getAddPage());

		// The helper opens the app's own database name and version.
		DatabaseHelper db = new DatabaseHelper(gs, GlobalConst.DATABASE_NAME, null, GlobalConst.DATABASE_VERSION);
		SQLiteDatabase sql = db.getWritableDatabase();
		// The book is saved under main id 77 and read back by that id.
		db.insertPhotobookProduct(sql, 77, copy);
		GlobalStat.SelectPhotoBookInfo saved = db.getPhotobookByMainId(sql, 77);
		assertEquals(copy.getAlbumId(), saved.getAlbumId());
		assertEquals("여행", saved.getAlbumName());
		assertEquals(20, saved.getMinPage());
		sql.close();
	}

	/** Server list, local paths written back as Gson (PolariodPack / StickerFrameList), typed positions. */
	@Test
	public void catalogueRewrittenWithGsonKeepsTypes() {
		// The sticker has two positions and an imgcnt of 2.
		gs.setStickerInfo("[{\"lstimg\":\"http://h/a.png\",\"orgimg\":\"o\",\"thimg\":\"t\",\"imgcnt\":2,"
				+ "\"imgposinfo\":[{\"x\":1,\"y\":2,\"w\":30,\"h\":40},{\"x\":5,\"y\":6,\"w\":7,\"h\":8}]}]");
		ArrayList<GlobalStat.StickerInfo> list = gs.getStickerInfo();
		list.get(0).setLstimg("file:///x/a.png");
		// The list, with a local file path put in, is written back as Gson JSON and parsed again
		// by the same setter.
		gs.setStickerInfo(new Gson().toJson(list));
		GlobalStat.StickerInfo s = gs.getStickerInfo().get(0);
		assertEquals("file:///x/a.png", s.getLstimg());
		// The element can still be cast to ImagePosInfo after the round trip; the second
		// position's w is 7.
		GlobalStat.ImagePosInfo p = (GlobalStat.ImagePosInfo) s.getImgposinfo().get(1);
		assertEquals(7f, p.getW(), 0f);
		assertEquals(2, s.getImgcnt());
	}

	/** CalendarDataNew.asp's paramset as CalendarDetailNewActivity stores it. */
	@Test
	public void landCalendarFromParamset() {
		// csy is empty and sx has a leading space, so the parser has to cope with both.
		gs.setCalendarCoverPosNew("{\"rt\":\"success\",\"cover\":\"http://h/c.png\",\"cover_yn\":\"Y\",\"csx\":\"10\",\"csy\":\"\",\"cex\":\"310\",\"cey\":\"420\","
				+ "\"calendarinfo\":[{\"midx\":\"3\",\"monthnm\":\"1\",\"sx\":\" 5\",\"sy\":\"6\",\"ex\":\"105\",\"ey\":\"206\",\"img\":\"m1\"}]}");
		GlobalStat.LandCalendarDataNew data = gs.getLandCalendarDataNew();
		assertEquals("Y", data.getCover_yn());
		// Cover width is cex minus csx, 310-10 = 300; height is 420, since the empty csy counts as
		// 0.
		assertEquals(300, data.getCoverRect().width());
		assertEquals(420, data.getCoverRect().height());
		// No memo_yn is sent, and it defaults to "N".
		assertEquals("N", data.getMemo_yn());
		GlobalStat.LandCalendarInfoNew m = data.getMcInfoList().get(0);
		assertEquals(3, m.getMidx());
		assertEquals("1", m.getMonthName());
		// Page height is ey minus sy, 206-6 = 200.
		assertEquals(200, m.getPageRect().height());
	}

	/** FPBookInfo's paramset (AlbumThemeActivity) and the flip-book page templates in assets. */
	@Test
	public void flipBookInfoAndTemplates() {
		// The theme's idx and the cover's cidx end up in the `tidx` and `cidx` fields.
		gs.setFlipBookThemeInfo("{\"rt\":\"success\",\"maxpage\":40,\"basicpage\":20,\"themeinfo\":[{\"idx\":3,\"icon\":\"i\",\"img\":\"b\"}],"
				+ "\"sizeinfo\":[{\"size\":\"8x8\",\"price\":15000,\"addprice\":500,\"sampleinfo\":[{\"ptype\":\"커버\",\"imgurl\":\"u\"}]}],"
				+ "\"coverinfo\":[{\"cidx\":5,\"img\":\"c\"}]}");
		assertEquals(3, gs.getBookThemeList().get(0).tidx);
		assertEquals(500, gs.getBookSizeList().get(0).getAddprice());
		assertEquals("u", gs.getBookSizeList().get(0).getSampleinfo().get(0).getImgurl());
		assertEquals(5, gs.getCoverSizeList().get(0).cidx);
		assertEquals(40, gs.getBookMaxPage());
		// Page templates come from assets: index 0 has height 472, index 1 gives null, and there
		// are 6 page templates.
		assertEquals(472, gs.getTemplateConfPageInfo(gs, 0, "page").height);
		assertNull(gs.getTemplateConfPageInfo(gs, 1, "page"));
		assertEquals(6, gs.getTemplateConfPageListByType(gs, "page").size());
		assertEquals(436, gs.getAlbumTemplateList(gs, gs.getAlbumPageTemplateXmlName(1, 2), 1).get(1).getX());
		assertEquals(1, gs.getAlbumTemplateList(gs, gs.getAlbumCoverTemplateXmlName(1, 1), 0).size());
	}
}
