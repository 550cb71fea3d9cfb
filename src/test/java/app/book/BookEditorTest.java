package app.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zentalin.ilark.common.editor.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.config.AppConfig;
import app.config.DpiSetting;
import app.config.ImageFrame;
import app.config.ProductSpec;
import app.config.SkinManifest;
import app.model3.EditorConfig;
import app.model3.ImageItem3;
import app.model3.PageModel;
import app.model3.PrintSpec;
import app.network.ApiClient;
import app.xml.PrintConfigParser;
import app.xml.ThemeXmlParser;
import server.Server;
import story.grouping.SmartGroupingOption;

/**
 * The book engine on the server stand-in's editor config and theme, with the skins of the test
 * fixture (app/book): cover1 (1 frame and a @title text), page1 (1 frame), page2 (2 frames).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class BookEditorTest {
    private Activity activity;
    private AppConfig config;
    private SkinManifest theme;
    /** Reads a skin XML from the fixture by the file name of its URL. */
    private final ApiClient skins = new ApiClient() {
        @Override
        public String readXML(String url) {
            try (java.io.InputStream in = BookEditorTest.class.getResourceAsStream("/app/book/" + url.substring(url.lastIndexOf('/') + 1))) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiClient http = new ApiClient();
        config = new PrintConfigParser().parse(http.readXML(Server.start() + "editor/config.xml?editor=3051"));
        theme = ThemeXmlParser.parse(http.readXML(config.themeXMLUrl()));
        GlobalConfig global = (GlobalConfig) activity.getApplication();
        global.setEditorNum("3051");
        global.setIsNewwork(true);
        global.setConfigXMLObj(config);
        global.setThemeXMLObj(theme);
        global.setEditorLauncherUrlSchemeVO(new EditorConfig());
    }

    private String photo(String name, int w, int h) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", file);
        return file.getAbsolutePath();
    }

    private <T extends BookEditor> T withSkins(T editor) {
        editor.fileReader = skins;
        editor.mThemeManager = new app.editor.ThemePageManager(activity, config, theme, skins);
        return editor;
    }

    private BookEditor newBook() {
        BookEditor editor = withSkins(new BookEditor(activity, "3051", true, config, theme, null));
        assertEquals(0, editor.buildEditStructure());
        editor.initImageAddRemoveHandler();
        return editor;
    }

    /** A new smart book of 3 pages of up to 2 photos, built from the theme's skins. */
    private TimeLineStoryEditor smartBook() throws Exception {
        TimeLineStoryEditor story = withSkins(new TimeLineStoryEditor(activity, "3054", true, config, theme, null));
        assertEquals(0, story.maxImageSelectCount());
        SmartGroupingOption option = new SmartGroupingOption();
        option.setSelPageCount(3);
        option.setSelFrameCount(2);
        story.setSmartGoodsOptionParam(option);
        story.buildTimeLineStory(option);
        assertEquals(0, story.buildEditStructure());
        return story;
    }

    @Test
    public void bookIsBuiltFilledTitledAndSaved() throws Exception {
        BookEditor editor = newBook();
        // cover + product minimum of 2 inner pages, skins handed out in turn
        assertEquals(3, editor.getAllEditDataStructres().size());
        assertEquals("cover", editor.getAllEditDataStructres().get(0).getType());
        PageModel first = editor.getPages().get(0);
        assertTrue(editor.addImage(photo("a.jpg", 1600, 1200), false, first.getImageFrameList().get(0), null));
        ImageFrame cover = editor.getAllEditDataStructres().get(0).getImageFrameList().get(0);
        assertTrue(editor.addImage(photo("b.jpg", 1200, 1600), false, cover, null));

        ArrayList<PageModel> list = editor.copyPages();
        PageModel added = editor.addPage(list);
        assertNotNull(added);
        list.remove(added);
        list.add(0, added);
        editor.changePages(list);
        assertEquals(3, editor.getPages().size());
        assertEquals(added.getObjectID(), editor.getPages().get(0).getObjectID());

        editor.setBookTitle("여름 여행");
        editor.updateBookTitleAndAuthor();
        assertTrue(editor.isExistTitleMacro());

        final Object[] done = new Object[1];
        // the photos are copied only when the phone reports room for them
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
        editor.save(activity, result -> done[0] = "saved");
        for (int i = 0; i < 3000 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("saved", done[0]);
        java.util.List<Map<String, String>> saved = Server.rows("editorfiles", "type", "exml");
        String xml = new ApiClient().readXML(saved.get(saved.size() - 1).get("url"));
        assertEquals(4, xml.split("<page ").length - 1);
        assertTrue(xml.contains("여름 여행"));
        assertEquals(2, xml.split("<image ").length - 1);
    }

    /** After the page set narrows to one skin (findPage, as the template editor picks its page), the next page takes that skin. */
    @Test
    public void pageAfterThePageSetNarrowsTakesItsSkin() {
        BookEditor editor = newBook();
        ArrayList<PageModel> list = editor.copyPages();
        assertNotNull(editor.addPage(list)); // the second of the two page skins is handed out next
        app.editor.ThemePageManager themes = editor.getmThemeManager();
        themes.findPage(null);
        assertEquals(1, themes.getCurrentPageSet().size());
        org.junit.Assert.assertSame(themes.getCurrentPageSet().get(0), themes.getEditPageSkin());
    }

    @Test
    public void placementFollowsFramesCountsAndQuality() throws Exception {
        DpiSetting dpi = new DpiSetting();
        dpi.setDpi(150);
        config.getProduct().setValidpixels(dpi);
        BookEditor editor = newBook();
        // 1 cover + 1 (page1) + 2 (page2) frames
        assertEquals(4, editor.maxImageSelectCount());
        String small = photo("small.jpg", 80, 60);
        assertTrue(editor.isLowQuality(small, 170, 200));
        assertFalse(editor.isLowQuality(photo("big.jpg", 1600, 1200), 170, 200));
        assertEquals(0, editor.checkQualityLow(80, 60));

        for (int i = 0; i < 4; i++) {
            assertFalse(editor.isMaxSelect());
            assertTrue(editor.addImage(photo("p" + i + ".jpg", 400, 300), false, (String) null));
        }
        assertTrue(editor.isMaxSelect());
        // choosing a photo again keeps its one place in the order the smart grouping reads
        editor.addImage(editor.getImageOrderList().get(0).getId(), false, (String) null);
        assertEquals(4, editor.getImageOrderList().size());

        // the same photo in two frames counts once, and removing it from one frame keeps it selected
        ImageFrame a = editor.getImageFrame(false).get(1);
        ImageFrame b = editor.getImageFrame(false).get(2);
        String twice = photo("twice.jpg", 400, 300);
        assertTrue(editor.addImageMultiple(twice, false, a, null));
        assertTrue(editor.addImageMultiple(twice, false, b, null));
        assertEquals(2, editor.getSelectImageCount(twice));
        editor.removeImage(a);
        assertTrue(editor.getSelectedImageManager().isSelected(twice));
        editor.removeImage(b);
        assertFalse(editor.getSelectedImageManager().isSelected(twice));

        TimeLineStoryEditor story = smartBook();
        // 3 pages of up to 2 photos, at least one each, plus the cover frame
        assertEquals(7, story.maxImageSelectCount());
        assertEquals(4, story.minImageSelectCount());
    }

    @Test
    public void printQualityRulesFollowTheSpec() {
        PrintEditor prints = new PrintEditor(config, activity);
        ProductSpec spec = new ProductSpec();
        spec.setSize("4inchx6inch");
        spec.setMinDpi("150");
        spec.setDenyDpi("72");
        assertEquals(1, prints.checkImageQuality(1200, 1800, true, spec));
        assertEquals(1, prints.checkImageQuality(1800, 1200, true, spec));
        assertEquals(0, prints.checkImageQuality(480, 720, true, spec));
        // a photo that fits inside the paper keeps its long side's resolution
        assertEquals(1, prints.checkImageQuality(1200, 400, false, spec));
        assertEquals(0, prints.checkImageQuality(1200, 400, true, spec));
        assertEquals(-1, prints.checkImageQuality(240, 360, true, spec));
    }

    @Test
    public void smartBookGroupsPhotosByTimeIntoPages() throws Exception {
        TimeLineStoryEditor story = smartBook();
        story.initImageAddRemoveHandler();
        // the first photo goes to the cover, the other six are grouped by time into the 3 pages
        for (int i = 0; i < 7; i++) {
            String path = photo("s" + i + ".jpg", 400, 300);
            new File(path).setLastModified(1000000000L + 1000000L * (i < 3 ? i : i * 50));
            assertTrue(story.addImage(path, false, (String) null));
        }
        final Object[] result = new Object[1];
        story.smartProcess(activity, new app.editor.TaskListener() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onProgressUpdate(int progress, int total, Object obj) {
            }

            @Override
            public void onTaskComplete(Object response) {
                result[0] = response;
            }
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, ((app.model3.ApiResponse) result[0]).getResultCode());
        assertEquals(3, story.getPages().size());
        assertEquals(7, story.getImageFrame(true).size());
        assertEquals(7, story.getImageFrame(false).size());
    }

    @Test
    public void cancelledPrintSizeChangeRestoresTheDateColour() {
        ArrayList<ProductSpec> sizes = config.getPrint().getItems();
        sizes.get(0).setDate_fontcolor("#0000ff");
        sizes.get(1).setDate_fontcolor("#ff0000");
        PrintSpec print = new PrintSpec(new ImageItem3(), false);
        assertTrue(print.changePrintSpec(sizes.get(0), activity, null));
        // the print editor backs a print up when it opens it, and restores it when its changes are cancelled
        print.backupPrintSpect();
        assertTrue(print.changePrintSpec(sizes.get(1), activity, null));
        print.restorePrintSpect();
        assertArrayEquals(new int[]{0, 0, 255}, print.getDateFontColor());
    }

    @Test
    public void iconCatalogueIsKeptOnceItsIconsAreDownloaded() throws Exception {
        BookEditor editor = newBook();
        // the icon screen opened twice: the first run reads the catalogue, the second fetches its icons
        for (int run = 0; run < 2; run++) {
            final boolean[] done = new boolean[1];
            editor.startResourceDownloadTask(app.editor.ResourceDownloader.ResType.ICONS, new app.editor.ResourceDownloader.Listener() {
                public void onTaskComplete(app.editor.ResourceDownloader downloader) { done[0] = true; }
                public void onTaskStart() {}
                public void onTaskUpdate(int progress, int total) {}
                public void onTaskUpdate(app.download2.DownloadInfo info) {}
            });
            for (int i = 0; i < 1000 && !done[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(done[0]);
        }
        assertTrue(new File(app.belrarel.ResourceStorage.getInstance(activity).getAbsolute_dir_icons(), "photo.xml").exists());
    }

    /** Taking a layout off a book of two pages removes the frames of both pages. */
    @Test
    public void removedLayoutLeavesNoFrameOnAnyPage() throws Exception {
        String page = "<page width=\"420\" height=\"297\" type=\"page\"><imageFrame x=\"20\" y=\"20\" width=\"170\" height=\"200\">"
                + "<rect x=\"20\" y=\"20\" width=\"170\" height=\"200\"/></imageFrame></page>";
        app.config.BookDocument doc = new app.xml.BelrarelParser2(activity).parse("<belrarel version=\"3.5\"><book count=\"2\">" + page + page + "</book></belrarel>");
        assertEquals(2, doc.getImageFrame().size());
        doc.removeImageFrame();
        assertEquals(0, doc.getImageFrame().size());
    }

    /** An epilogue skin is looked up among the theme's epilogue sets. */
    @Test
    public void epilogueSkinIsFoundInTheEpilogueSets() throws Exception {
        app.print.SkinPageLoader loader = new app.print.SkinPageLoader(activity, config, ThemeXmlParser.parse("<theme version=\"2\">"
                + "<skinset type=\"page\" id=\"P\"><name>내지</name><skin id=\"p\" type=\"page\" xml=\"p.xml\">여름</skin></skinset>"
                + "<skinset type=\"epilog\" id=\"E\"><name>끝</name><skin id=\"e\" type=\"epilog\" xml=\"e.xml\">여름</skin></skinset></theme>"));
        assertEquals("E", loader.getSkinset("epilog", "여름").getId());
    }

    /** A photo whose source height is not known keeps its own bounds instead of ones computed from it. */
    @Test
    public void photoOfUnknownSizeKeepsItsBounds() {
        ImageFrame frame = new ImageFrame();
        frame.setX("10");
        frame.setY("20");
        frame.setWidth("100");
        frame.setHeight("100");
        app.config.ImageElement2 image = new app.config.ImageElement2();
        image.setSrc_width("1600");
        app.print.BookTagUtils.imageTagInImageFrame(image, frame, 1f);
        org.junit.Assert.assertNull(image.getHeight());
    }

    /** The product's calendar is kept as its special-day calendar too. */
    @Test
    public void productCalendarIsKeptAsItsSpecialDays() {
        AppConfig parsed = new PrintConfigParser().parse("<config><product id=\"p\">"
                + "<calendar type=\"lunar\" startdate=\"2027-01\" anniversary=\"true\"/></product></config>");
        assertEquals("lunar", parsed.getProduct().getCalender().getType());
        assertEquals("2027-01", parsed.getProduct().getCalender().getStartdate());
    }

    /** A download the server can't serve leaves the file already there as it was. */
    @Test
    public void failedDownloadKeepsTheExistingFile() throws Exception {
        File kept = new File(activity.getCacheDir(), "kept.xml");
        java.nio.file.Files.write(kept.toPath(), "<theme/>".getBytes("UTF-8"));
        org.junit.Assert.assertThrows(java.io.IOException.class, () -> new app.print.FileDownloader()
                .write(new java.net.URL(Server.start() + "editor/nosuch"), activity.getCacheDir().getPath(), "kept.xml"));
        assertEquals("<theme/>", new String(java.nio.file.Files.readAllBytes(kept.toPath()), "UTF-8"));
    }
}
