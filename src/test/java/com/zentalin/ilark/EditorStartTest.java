package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.appstart.views.AppStartActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ViewIds;

/** E1: the editor app's start: permissions, push token, vendor process and version gate, then the web shop's home and cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class EditorStartTest {
	static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	@Test
	public void startOpensWebShopHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		Activity start = Robolectric.buildActivity(AppStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		settle();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
		WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, next.putExtra("loadpage", "cart")).setup().get();
		settle();
		assertEquals(System.getProperty("server.url") + "cart/cart.asp", shadowOf(web.getBaseWebView()).getLastLoadedUrl());
	}
}
