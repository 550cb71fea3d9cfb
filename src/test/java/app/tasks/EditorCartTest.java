/*
 * Drives the prints editor's tasks the way its screens start them, under Robolectric, against the
 * local Server: loading config and theme, copying a picked photo, building previews, uploading to
 * the cart, and reopening a saved work. The tasks report back through callbacks posted to the main
 * thread, so each step is awaited with waitFor, which pumps the main looper between polls.
 * loadConfig sets the shared cfg field that the helpers and tests read afterwards. savePrintsOrder
 * calls it first. The cart tests then check the rows Server recorded.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.fancy.ConfigDownAcitivity;
import com.zentalin.ilark.presentation.activities.printseditor.PrintsSelectListActivity;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.belrarel.ResourceStorage;
import app.cartsave.UploadCartImagesTask;
import app.config.AppConfig;
import app.config.TypedItem;
import app.editor.TaskListener;
import app.model3.EditorConfig;
import app.model3.ImageItem3;
import app.model3.PrintSource;
import app.model3.PrintSpec;
import app.print.ImageCopyTask;
import app.printtask.PreviewBuilderTask;
import app.resources.Strings;
import app.resources.ViewIds;
import server.Server;
import app.print.ConnectionInfoHolder;

/** The editor engine's tasks as the screens start them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class EditorCartTest {
	/**
	 * The application object, set by loadConfig; it is null until a test calls that method.
	 */
	GlobalConfig cfg;

	/**
	 * Polls up to 2000 times, 25 ms apart (about 50 seconds), idling the main looper each time so
	 * posted callbacks run; the condition is checked once more after the loop, and the test fails
	 * with "timed out" if it is still false.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The config / theme screen of a new prints work, as the URL scheme opens it; returns it once it moved on. */
	Activity loadConfig(String editor) throws Exception {
		cfg = (GlobalConfig) RuntimeEnvironment.getApplication();
		ConnectionInfoHolder.initConnectionInfo(cfg.getPackageName(), cfg, null);
		cfg.setEditorNum(editor);
		cfg.setIsNewwork(true);
		// The config URL carries the editor number and a user id as query parameters, on top of
		// the base address read from the server.url system property.
		cfg.setConfigXMLUrl(System.getProperty("server.url") + "editor/config.xml?editor=" + editor + "&user=m0001");
		Activity screen = Robolectric.buildActivity(ConfigDownAcitivity.class).setup().get();
		// Returns as soon as the screen queues its next activity; peekNextStartedActivity leaves
		// that intent in the queue so the caller can still take it with getNextStartedActivity.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return screen;
	}

	@Test
	public void configAndThemeAreFetchedParsedAndStored() throws Exception {
		Activity screen = loadConfig("3010");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AlbumSelectorActivity.class.getName(), next.getComponent().getClassName());

		AppConfig config = cfg.getConfigXMLObj();
		assertEquals("3010", config.getEditor().getId());
		assertEquals(System.getProperty("server.url") + "editor/savecartok.asp", config.getStorage().getSaveCartOkUrl());
		// Only the aspect_ratio property is checked; other types are skipped, and if no property
		// has that type the loop asserts nothing.
		for (TypedItem p : config.getEditor().getProperties())
			if ("aspect_ratio".equals(p.getType())) assertEquals(Arrays.asList("1:1", "4:3", "3:2"), p.getValues());
		assertEquals(System.getProperty("server.url") + "editor/skins/cover1.xml", cfg.getThemeXMLObj().getSkinset().get(0).getSkins().get(0).getXml());
		assertNotNull(cfg.getPrintEditorControl());
		ResourceStorage storage = ResourceStorage.getInstance(cfg);
		assertTrue(new File(storage.getAbsolute_dir_resRoot(), "config.xml").isFile());
		assertTrue(new File(storage.getAbsolute_dir_themes(), "theme.xml").isFile());
	}

	/** Picks a photo, copies it as the image grid does, and saves the prints order to the cart from the upload screen. */
	String savePrintsOrder() throws Exception {
		Activity screen = loadConfig("3010");
		// Gives the data directory 100000 blocks with 50000 free and available, so space checks
		// made through StatFs see room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		File photo = new File(cfg.getCacheDir(), "IMG_0001.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 1200x800 JPEG, so later decoding and size checks work on actual pixels.
			Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		PrintSource source = new PrintSource();
		source.setSrc(photo.getAbsolutePath());
		ArrayList<PrintSource> picked = new ArrayList<>();
		picked.add(source);
		Object[] copied = new Object[1];
		new ImageCopyTask(picked, cfg, false, false, screen, new TaskListener() {
			public void onTaskStart() {}
			public void onProgressUpdate(int current, int max, Object result) {}
			public void onTaskComplete(Object result) { copied[0] = result; }
		}).execute();
		waitFor(() -> copied[0] != null);
		// The response message is the failure text, so a non-zero result code shows why the copy
		// failed.
		assertEquals(((app.model3.ApiResponse) copied[0]).getMsg(), 0, ((app.model3.ApiResponse) copied[0]).getResultCode());
		// The preview and upload tasks below are given only cfg and the activity, so adding the
		// photo to cfg's prints editor control is how it reaches them.
		assertTrue(cfg.getPrintEditorControl().add(photo.getAbsolutePath(), cfg, ResourceStorage.getInstance(screen), screen, false));

		// the upload screen's save button: previews, then the upload and the cart steps
		Activity upload = Robolectric.buildActivity(Activity.class).setup().get();
		PreviewBuilderTask preview = new PreviewBuilderTask(cfg, upload, upload);
		preview.execute();
		// No listener is passed, so the preview task is awaited by its AsyncTask status, and the
		// upload starts only after it finishes.
		waitFor(() -> preview.getStatus() == AsyncTask.Status.FINISHED);
		new UploadCartImagesTask(upload, cfg).execute();
		// The end of the upload is seen only through the dialog it shows: the latest alert dialog
		// must be showing, with the save_complete string as its message.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && cfg.getString(Strings.save_complete).equals(shadowOf(d).getMessage().toString());
		});
		return photo.getName();
	}

	@Test
	public void printsOrderIsSavedToTheCartWithItsImagesAndPrintXml() throws Exception {
		savePrintsOrder();
		// The cart row with status ok must carry the product id P3010 for editor 3010.
		Map<String, String> cart = Server.find("editorcarts", "status", "ok");
		assertEquals("P3010", cart.get("pid"));
		String xml = null, source = null;
		for (Map<String, String> f : Server.rows("editorfiles", "sid", cart.get("sid"))) {
			// Only the file name of the recorded URL is used; it is read from the uploads
			// directory under Server.state.
			if (f.get("type").equals("exml")) xml = Files.readString(new File(Server.state, "uploads/" + new File(f.get("url")).getName()).toPath());
			if (f.get("type").equals("source")) source = f.get("url");
		}
		assertNotNull(source);
		// The xml itself is the failure message, so a mismatch prints the whole print XML; it must
		// point at the storage id, hold the source URL in CDATA, and name the preview file.
		assertTrue(xml, xml.contains("location=\"sid\"") && xml.contains("[CDATA[" + source + "]]") && xml.contains("1001_preview.jpg"));
	}

	@Test
	public void savedPrintsWorkIsReopenedFromTheCart() throws Exception {
		savePrintsOrder();
		// These values are read before cfg.init() so they can be compared with the work after it
		// is reopened.
		PrintSpec saved = cfg.getPrintEditorControl().getChildEditorStructures().get(0);
		String sid = cfg.getStoraegeID(), configUrl = cfg.getConfigXMLUrl(), size = saved.getType();
		String photoName = saved.getPrintsEditorStructure().getFileName();
		int copies = saved.getCount();
		// After init, only the editor number, the config URL and a launcher carrying the saved
		// storage id are set, as an openwork launch would leave them.
		cfg.init();
		cfg.setEditorNum("3010");
		cfg.setConfigXMLUrl(configUrl);
		EditorConfig launcher = new EditorConfig();
		launcher.setStorageId(sid);
		cfg.setEditorLauncherUrlSchemeVO(launcher);
		String source = null, thumb = null;
		for (Map<String, String> f : Server.rows("editorfiles", "sid", sid)) {
			if (f.get("type").equals("source")) source = f.get("url");
			if (f.get("type").equals("thumbnail")) thumb = f.get("url");
		}
		// the screen the URL scheme's openwork gives a prints work
		Activity screen = Robolectric.buildActivity(PrintsSelectListActivity.class).setup().get();
		GridView grid = screen.findViewById(ViewIds.gridview);
		// The grid gets a non-empty adapter once the saved work is loaded, which marks the end of
		// the reopening.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		ArrayList<PrintSpec> prints = cfg.getPrintEditorControl().getChildEditorStructures();
		assertEquals(1, prints.size());
		assertEquals(size, prints.get(0).getType());
		assertEquals(copies, prints.get(0).getCount());
		ImageItem3 photo = prints.get(0).getPrintsEditorStructure();
		assertEquals(photoName, photo.getFileName());
		assertEquals(source, photo.getSource());
		assertEquals(thumb, photo.getThumbnail());
		// The thumbnail must also exist as a local file under ResourceStorage, not only as a URL.
		assertTrue(new File(photo.getThumbnailLocalPath(ResourceStorage.getInstance(screen))).isFile());
	}
}
