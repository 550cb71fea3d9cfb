package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.BookTitleActivity;
import com.zentalin.ilark.presentation.activities.Sbook2ConfigLoaderActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;
import com.zentalin.ilark.presentation.imageselector.views.ImageSelectorActivity;
import com.zentalin.ilark.presentation.themeselector.views.ThemeSelectorActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.book.BookEditor;
import app.model3.ResourceItem;
import app.resources.ViewIds;

/** Test helper: runs the main looper while the editor's background tasks and the server stand-in answer. */
public class EditorFlow {
    static boolean until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 750; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return true;
            Thread.sleep(40);
        }
        return false;
    }

    static String state() {
        return "toast " + ShadowToast.getTextOfLatestToast() + ", dialog "
                + (ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                + (ShadowDialog.getLatestDialog() == null ? "" : ", shown " + ShadowDialog.getLatestDialog().isShowing() + " " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    static String texts(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static Intent next() throws Exception {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started: " + state(), next);
        return next;
    }

    /** The next started activity of this class (earlier starts of others, e.g. those for a result, are passed over). */
    static Intent next(Class<?> cls) throws Exception {
        Intent next = next();
        while (!cls.getName().equals(next.getComponent().getClassName())) next = next();
        return next;
    }

    static <T extends Activity> T follow(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, next(cls)).setup().visible().get();
    }

    /** Waits for a shown dialog holding this text and clicks its button (a ContentDialog's leftBtn / rightBtn). */
    static void answer(String text, int button) throws Exception {
        assertTrue(state(), until(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && holds(d.getWindow().getDecorView(), text);
        }));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    static boolean holds(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The first view with this id under root, searching adapter views' children too. */
    static View find(View root, int id) {
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), id);
            if (v != null) return v;
        }
        return null;
    }

    /** The device's media store: images in an in-memory table, queried with the app's own columns and clauses. */
    public static class Media extends ContentProvider {
        SQLiteDatabase db;
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, _data text, _size integer, bucket_id text, bucket_display_name text, datetaken integer, date_modified integer, date_added integer, orientation integer)");
            return true;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("images", p, s, a, null, null, o); }
        @Override public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, String.valueOf(db.insert("images", null, v))); }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Puts n photos (w x h jpegs) of one folder into the media store. */
    static void photos(String folder, int n, int w, int h) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        if (ctx.getPackageManager().resolveContentProvider("media", 0) == null) Robolectric.setupContentProvider(Media.class, "media");
        for (File d : new File[] {new File("/"), ctx.getFilesDir(), ctx.getCacheDir(), ctx.getExternalFilesDir(null), android.os.Environment.getExternalStorageDirectory(), android.os.Environment.getDataDirectory()})
            org.robolectric.shadows.ShadowStatFs.registerStats(d, 1 << 20, 1 << 19, 1 << 19);
        for (int i = 0; i < n; i++) {
            File f = new File(ctx.getExternalFilesDir(null), folder + i + ".jpg");
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
            ContentValues v = new ContentValues();
            v.put(Images.Media.DATA, f.getAbsolutePath());
            v.put(Images.Media.SIZE, f.length());
            v.put(Images.Media.BUCKET_ID, String.valueOf(folder.hashCode()));
            v.put(Images.Media.BUCKET_DISPLAY_NAME, folder);
            v.put(Images.Media.DATE_TAKEN, 1700000000000L + i);
            v.put(Images.Media.DATE_MODIFIED, 1700000000L + i);
            ctx.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    /** A photobook's new work from the URL scheme up to the editor: the first theme, the first n of an album's photos picked and placed. */
    /** The album selector's first album, opened in the image selector. */
    static ImageSelectorActivity firstAlbum() throws Exception {
        GridView albumGrid = follow(AlbumSelectorActivity.class).findViewById(ViewIds.albumGrid);
        until(() -> albumGrid.getAdapter() != null);
        albumGrid.performItemClick(null, 0, 0);
        return follow(ImageSelectorActivity.class);
    }

    static Sbook2EditActivity book(int photos, int n) throws Exception {
        photos("Camera", photos, 800, 600);
        Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, scheme("newwork", "3050"))).setup();
        Activity loader = follow(Sbook2ConfigLoaderActivity.class);
        until(() -> shadowOf(loader).peekNextStartedActivityForResult() != null);
        Intent themeIntent = shadowOf(loader).getNextStartedActivityForResult().intent;
        Activity themes = Robolectric.buildActivity(ThemeSelectorActivity.class, themeIntent).setup().visible().get();
        chooseTheme(themes, "내지");
        shadowOf(loader).receiveResult(themeIntent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
        Activity images = firstAlbum();
        GridView grid = images.findViewById(ViewIds.gridview);
        // the album's date row, then its photos
        assertTrue(state(), until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == photos + 1));
        assertTrue("the photos show in the grid", until(() -> shown(grid, ViewIds.thumbnailView)));
        BookEditor book = ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl();
        pickPhotos(grid, book, n);
        images.findViewById(ViewIds.confirm).performClick();
        answer("전부 채워지지 않았습니다", ViewIds.rightBtn);
        return toEditor();
    }

    /** Taps the grid's first n photos (after its date row), each once the book holds the one before. */
    static void pickPhotos(GridView grid, BookEditor book, int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            // the grid takes one tap in 500 ms
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            grid.performItemClick(null, i, i);
            int picked = i;
            assertTrue(state(), until(() -> book.getImageSelectCount() == picked));
        }
    }

    /** Picks the theme of this name in the theme list and says yes to the change. */
    static void chooseTheme(Activity themes, String name) throws Exception {
        ListView list = themes.findViewById(ViewIds.themeListView);
        assertTrue(state(), until(() -> find(list, ViewIds.themeView) != null));
        int row = 0;
        while (!holds(list.getChildAt(row), name)) row++;
        ((View) find(list.getChildAt(row), ViewIds.themeView).getParent()).performClick();
        answer("테마로 바꾸시겠습니까", ViewIds.rightBtn);
    }

    /** Whether an image view of this id under root shows a picture. */
    static boolean shown(View root, int id) {
        if (root.getId() == id && root instanceof ImageView && ((ImageView) root).getDrawable() != null) return true;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shown(((ViewGroup) root).getChildAt(i), id)) return true;
        return false;
    }

    /** After the photos: the cover's title screen (title 여름 여행, author 홍길동), then "no" to the face-based auto adjust, to the edit screen. */
    static Sbook2EditActivity toEditor() throws Exception {
        Activity title = follow(BookTitleActivity.class);
        ((android.widget.TextView) title.findViewById(ViewIds.inputTextTitle)).setText("여름 여행");
        ((android.widget.TextView) title.findViewById(ViewIds.inputTextAuthor)).setText("홍길동");
        title.findViewById(ViewIds.btn_next).performClick();
        answer("자동 조정", ViewIds.leftBtn);
        return follow(Sbook2EditActivity.class);
    }

    /** Clicks a button of a screen that starts another for a result; gives the started screen. */
    static <T extends Activity> T open(Activity from, int button, Class<T> cls) throws Exception {
        from.findViewById(button).performClick();
        return Robolectric.buildActivity(cls, next(cls)).setup().visible().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    /** Opens a catalogue screen from the editor's button, picks the named item, confirms and returns. */
    static void apply(Activity from, int button, Class<? extends Activity> cls, String item) throws Exception {
        Activity screen = open(from, button, cls);
        pick(screen, item);
        screen.findViewById(ViewIds.confirm).performClick();
        back(from, screen);
    }

    static void back(Activity from, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Taps the resource of a skin, layout or icon screen's shown group whose file is given, once it is downloaded; waits for the work it starts. */
    static void pick(Activity screen, String file) throws Exception {
        ViewGroup items = screen.findViewById(ViewIds.itemsContainer);
        GridView[] grid = new GridView[1];
        assertTrue(state(), until(() -> {
            for (int i = 0; i < items.getChildCount(); i++)
                if (items.getChildAt(i) instanceof GridView && items.getChildAt(i).getVisibility() == View.VISIBLE && ((GridView) items.getChildAt(i)).getCount() > 0) grid[0] = (GridView) items.getChildAt(i);
            return grid[0] != null;
        }));
        int at = 0;
        while (!file.equals(((ResourceItem) grid[0].getItemAtPosition(at)).getFileName())) at++;
        ResourceItem item = (ResourceItem) grid[0].getItemAtPosition(at);
        assertTrue(until(item::isDownload));
        grid[0].performItemClick(null, at, 0);
        assertTrue(state(), until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Taps the editor's shown page at a point given as fractions of its width and height. */
    static void tapPage(ViewGroup pager, float x, float y) {
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = find(pager.getChildAt(i), ViewIds.bookEditorRenderView);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() * x, page.getHeight() * y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() * x, page.getHeight() * y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Saves the editor's book to the stand-in's cart; gives the saved cart. */
    static Map<String, String> save(Activity edit) throws Exception {
        edit.findViewById(ViewIds.goCart).performClick();
        answer(edit.getString(app.resources.Strings.networkcost_alert), ViewIds.rightBtn);
        answer(edit.getString(app.resources.Strings.sbook2_go_cart_msg), ViewIds.leftBtn);
        assertEquals("cart", next(WebBrowserActivity.class).getStringExtra("loadpage"));
        List<Map<String, String>> carts = server.Server.rows("editorcarts", "status", "ok");
        return carts.get(carts.size() - 1);
    }

    /** The text of the work's XML saved under a cart. */
    static String savedXml(Map<String, String> cart) throws Exception {
        String url = server.Server.rows("editorfiles", "sid", cart.get("sid")).stream().filter(f -> "exml".equals(f.get("type"))).findFirst().get().get("url");
        return new String(Files.readAllBytes(stored(url).toPath()), "UTF-8");
    }

    /** The stand-in's stored file of an upload URL. */
    static File stored(String url) {
        return new File(server.Server.state, url.substring(url.indexOf("uploads/")));
    }

    /** A page of the stand-in as the shell's web view fetches it. */
    static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static Uri scheme(String command, String editor) {
        String startup = System.getProperty("server.url") + "editor/startup.asp?editor=" + editor + "&user=m0001";
        return Uri.parse("ilarkeditor://" + command + "?editorType=" + editor + "&startupUrl=" + Uri.encode(startup));
    }
}
