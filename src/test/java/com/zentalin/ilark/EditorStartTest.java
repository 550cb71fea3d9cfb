package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.appstart.views.AppStartActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** E1: the editor app's start (permission, push token, vendor process, version gate against the stand-in), then the web shop's home and cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class EditorStartTest {
	@Test
	public void startOpensWebShop() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		Robolectric.buildActivity(AppStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent next = EditorFlow.next(WebBrowserActivity.class);
		WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, next).setup().get();
		assertEquals(System.getProperty("server.url"), shadowOf(web.getBaseWebView()).getLastLoadedUrl());
		assertSame(web, ((GlobalConfig) app).getActivities().get("WebbrowserActivity"));

		WebBrowserActivity cart = Robolectric.buildActivity(WebBrowserActivity.class, new Intent(next).putExtra("loadpage", "cart")).setup().get();
		EditorFlow.until(() -> shadowOf(cart.getBaseWebView()).getLastLoadedUrl().endsWith("cart/cart.asp"));
		assertEquals(System.getProperty("server.url") + "cart/cart.asp", shadowOf(cart.getBaseWebView()).getLastLoadedUrl());
	}
}
