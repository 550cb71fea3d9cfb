package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.Sbook2ConfigLoaderActivity;
import com.zentalin.ilark.presentation.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.presentation.activities.fancy.ConfigDownAcitivity;
import com.zentalin.ilark.presentation.appstart.views.AppStartActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ViewIds;
import server.Server;

/** The editor app's start (permission, push token, vendor process, version gate against the stand-in), then the web shop: its start page's links open the editors, its pages' file input reaches the stand-in, the cart page opens; a startup address that fails offers a retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class EditorStartTest {
    @Test
    public void startOpensWebShop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted, the start goes on to launch the web shell and skips its
        // permission alert.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.buildActivity(AppStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = EditorFlow.next(WebBrowserActivity.class);
        WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, next).setup().visible().get();
        String home = shadowOf(web.getBaseWebView()).getLastLoadedUrl();
        assertEquals(System.getProperty("server.url"), home);
        // The application keeps its live screens in a map; the shell must register itself under
        // this key.
        assertSame(web, ((GlobalConfig) app).getActivities().get("WebbrowserActivity"));
        // the web view fills the screen
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getBaseWebView().getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getBaseWebView().getLayoutParams().width);
        assertEquals(View.VISIBLE, web.getBaseWebView().getVisibility());

        // each editor link of the start page, tapped in the shell, opens that editor
        Matcher links = Pattern.compile("href=\"(ilarkeditor://[^\"]+)\"").matcher(EditorFlow.get(home));
        while (links.find()) {
            // The hrefs come from HTML, so "&amp;" must become "&" before the query is parsed.
            Uri link = Uri.parse(links.group(1).replace("&amp;", "&"));
            // A true result means the shell takes over the link instead of loading it; it should
            // launch an Intent instead.
            assertTrue(shadowOf(web.getBaseWebView()).getWebViewClient().shouldOverrideUrlLoading(web.getBaseWebView(), tap(link)));
            Intent view = EditorFlow.next();
            // The Intent is checked through the package manager, so the manifest's scheme filter
            // must route it to the bridge.
            assertEquals(URLSchemeBridgeActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            Robolectric.buildActivity(URLSchemeBridgeActivity.class, view).setup();
            String editor = link.getQueryParameter("editorType");
            // Types starting with "301" go to ConfigDownAcitivity and the rest to the Sbook2
            // loader: 3010 goes to the first, 3050 to the second.
            EditorFlow.next(editor.startsWith("301") ? ConfigDownAcitivity.class : Sbook2ConfigLoaderActivity.class);
            // The application keeps the type of the editor opened last.
            assertEquals(editor, ((GlobalConfig) app).getEditorNum());
        }

        // a page's file input (the bridge's openFile): the photo picked goes to the stand-in
        web.new WebAppInterface().openFile("profile");
        // Idling lets the picker start be recorded, so the started-for-result Intent below exists.
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(EditorFlow.until(() -> Server.find("webfiles", "name", "profile") != null));
        assertEquals("3", Server.find("webfiles", "name", "profile").get("size"));

        // new Intent(next) copies the shell's start Intent and only adds loadpage "cart".
        WebBrowserActivity cart = Robolectric.buildActivity(WebBrowserActivity.class, new Intent(next).putExtra("loadpage", "cart")).setup().get();
        EditorFlow.until(() -> shadowOf(cart.getBaseWebView()).getLastLoadedUrl().endsWith("cart/cart.asp"));
        assertEquals(System.getProperty("server.url") + "cart/cart.asp", shadowOf(cart.getBaseWebView()).getLastLoadedUrl());
    }

    /**
     * A tapped main-frame GET with no headers and no redirect, as a user's tap on a link would
     * produce.
     */
    static WebResourceRequest tap(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void failedStartupOffersARetry() throws Exception {
        Uri uri = Uri.parse("ilarkeditor://newwork?editorType=3050&startupUrl=" + Uri.encode(System.getProperty("server.url") + "editor/nostartup.asp"));
        Activity bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(retry).getMessage()).contains("404"));
        // After the positive button and an idle of the looper, the bridge is expected to be
        // finishing.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(bridge.isFinishing());
    }
}
