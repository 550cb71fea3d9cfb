/*
 * Robolectric tests of the start and bridge screens' refusals and routes, each built straight from
 * an Intent. They read the outcome from shadows: the latest dialog or toast, the next started
 * Intent, or a web view's last loaded URL. EditorFlow.until idles the main looper until a
 * condition holds and returns false once its rounds run out. That is why its result is passed to
 * assertTrue. The last test seeds the media store with two photos, rotates the picker and checks
 * that a pick still counts.
 */
package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.GridView;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.presentation.activities.fancy.ConfigDownAcitivity;
import com.zentalin.ilark.presentation.appstart.views.AppStartActivity;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;
import com.zentalin.ilark.presentation.imageselector.views.ImageSelectorActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.checks.PermissionRequestActivity;
import app.print.ConnectionInfoHolder;
import app.resources.Strings;
import app.resources.ViewIds;

/** The editor app's rules: the version gate, the required permission, unsupported editor types, the scheme's gopage route, and the photo picker turned sideways. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class EditorRulesTest {
    /**
     * JUnit builds a new instance for each test method, so each test reads this field again.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void olderAppStopsAtForcedUpdate() throws Exception {
        // The permission is granted first, so the start gets past its permission step and reaches
        // the version check.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        // The installed version code is set to 300 before the start screen exists; the test
        // expects this to count as too old.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 300;
        Activity start = Robolectric.buildActivity(AppStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(EditorFlow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(Strings.update_uptional), shadowOf(update).getMessage());
        // Tapping the positive button should send the user to the store listing and end the start
        // screen.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent market = EditorFlow.next();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertTrue(start.isFinishing());
    }

    @Test
    public void refusedPermissionEndsTheStart() throws Exception {
        // No permission is granted here, so the start shows its own permission alert; its right
        // button leads on to the system request screen.
        Activity start = Robolectric.buildActivity(AppStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        start.findViewById(ViewIds.showPermissionAlert).findViewById(ViewIds.rightBtn).performClick();
        // next(cls) passes over any other starts, so only the request screen is built.
        Activity ask = Robolectric.buildActivity(PermissionRequestActivity.class, EditorFlow.next(PermissionRequestActivity.class)).setup().get();
        // Result -1 is PackageManager.PERMISSION_DENIED, given for the one permission under
        // request code 1.
        ask.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.READ_MEDIA_IMAGES}, new int[] {-1});
        // This wait is not asserted; the assertTrue after it reports the failure.
        EditorFlow.until(() -> start.isFinishing());
        assertTrue(start.isFinishing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, EditorFlow.next().getAction());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsupportedEditorTypeIsRefused() throws Exception {
        // Type 9999 with no startupUrl; the dialog is read at once, so the refusal must happen
        // during setup.
        Activity bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ilarkeditor://newwork?editorType=9999"))).setup().get();
        assertEquals(app.getString(Strings.notSupportEditor), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refused type must start no screen at all.
        assertNull(shadowOf(bridge).getNextStartedActivity());
    }

    @Test
    public void gopageOpensTheUrlInTheWebShop() throws Exception {
        ConnectionInfoHolder.initConnectionInfo(app.getPackageName(), app, null);
        // The web screen is built before the bridge, so the gopage route loads into this existing
        // instance and its web view records the URL.
        WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        String page = System.getProperty("server.url") + "event/view.asp?id=7";
        Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ilarkeditor://gopage?url=" + Uri.encode(page)))).setup();
        // Read without waiting, so the route must load the page synchronously during the bridge's
        // setup.
        assertEquals(page, shadowOf(web.getBaseWebView()).getLastLoadedUrl());
        // a page of another site stays out of the web shop
        Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ilarkeditor://gopage?url=" + Uri.encode("https://www.example.com/")))).setup();
        // The last loaded URL is unchanged, so the page of another host was not loaded here.
        assertEquals(page, shadowOf(web.getBaseWebView()).getLastLoadedUrl());
    }

    /** Turning the phone rebuilds the photo picker, which shows the album's photos again and takes a pick. */
    @Test
    public void photoPickerTurnedSidewaysKeepsWorking() throws Exception {
        EditorFlow.photos("Prints", 2, 1200, 900);
        // Type 3010 starts with "301", so it passes through ConfigDownAcitivity instead of the
        // Sbook2 loader.
        Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, EditorFlow.scheme("newwork", "3010"))).setup();
        EditorFlow.follow(ConfigDownAcitivity.class);
        GridView albums = EditorFlow.follow(AlbumSelectorActivity.class).findViewById(ViewIds.albumGrid);
        assertTrue(EditorFlow.until(() -> albums.getAdapter() != null));
        albums.performItemClick(null, 0, 0);
        ActivityController<ImageSelectorActivity> images = Robolectric.buildActivity(ImageSelectorActivity.class, EditorFlow.next(ImageSelectorActivity.class)).setup().visible();
        // the album's date row, then its photos
        GridView before = images.get().findViewById(ViewIds.gridview);
        // A count of 3 is one date row plus the two photos.
        assertTrue(EditorFlow.until(() -> before.getAdapter() != null && before.getAdapter().getCount() == 3));
        // The qualifier change only takes effect once recreate() builds a new activity; the grid
        // is then looked up again because the old views belong to the destroyed instance.
        RuntimeEnvironment.setQualifiers("+land");
        images.recreate();
        GridView grid = images.get().findViewById(ViewIds.gridview);
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        // Position 1 is the first photo, since position 0 is the date row.
        grid.performItemClick(null, 1, 1);
        assertTrue(EditorFlow.until(() -> ((GlobalConfig) app).getEditorControl().getImageSelectCount() == 1));
    }
}
