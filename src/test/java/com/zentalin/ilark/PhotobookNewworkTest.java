package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.Sbook2ConfigLoaderActivity;
import com.zentalin.ilark.presentation.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;
import com.zentalin.ilark.presentation.imageselector.views.ImageSelectorActivity;
import com.zentalin.ilark.presentation.themeselector.views.ThemeSelectorActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ViewIds;

/** E2-E5, E7: a photobook's new work from the URL scheme: config from the stand-in, first theme chosen, two photos picked, edited, saved to the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class PhotobookNewworkTest {
	@Test
	public void newworkPhotobookToCart() throws Exception {
		EditorFlow.photos("Camera", 3, 800, 600);
		Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, EditorFlow.scheme("newwork", "3050"))).setup();
		Sbook2ConfigLoaderActivity loader = EditorFlow.follow(Sbook2ConfigLoaderActivity.class);
		EditorFlow.until(() -> shadowOf(loader).peekNextStartedActivityForResult() != null);
		Intent themeIntent = shadowOf(loader).getNextStartedActivityForResult().intent;
		assertEquals(EditorFlow.state(), ThemeSelectorActivity.class.getName(), themeIntent.getComponent().getClassName());
		ThemeSelectorActivity themes = Robolectric.buildActivity(ThemeSelectorActivity.class, themeIntent).setup().visible().get();
		android.widget.ListView list = themes.findViewById(ViewIds.themeListView);
		EditorFlow.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertTrue(EditorFlow.state(), list.getAdapter().getCount() > 0);
		View theme = EditorFlow.find(list, ViewIds.themeView);
		assertNotNull(theme);
		((View) theme.getParent()).performClick();
		EditorFlow.answer("테마로 바꾸시겠습니까", ViewIds.rightBtn);
		assertTrue(themes.isFinishing());
		shadowOf(loader).receiveResult(themeIntent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
		AlbumSelectorActivity albums = EditorFlow.follow(AlbumSelectorActivity.class);
		GridView albumGrid = albums.findViewById(ViewIds.albumGrid);
		EditorFlow.until(() -> albumGrid.getAdapter() != null);
		assertEquals(1, albumGrid.getAdapter().getCount());
		albumGrid.performItemClick(null, 0, 0);
		ImageSelectorActivity images = Robolectric.buildActivity(ImageSelectorActivity.class, EditorFlow.next(ImageSelectorActivity.class)).setup().visible().get();
		GridView grid = images.findViewById(ViewIds.gridview);
		EditorFlow.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		GlobalConfig config = (GlobalConfig) RuntimeEnvironment.getApplication();
		EditorFlow.until(() -> config.getBookControl().getImageSelectCount() == 2);
		assertEquals(2, config.getBookControl().getImageSelectCount());
		images.findViewById(ViewIds.confirm).performClick();
		EditorFlow.answer("전부 채워지지 않았습니다", ViewIds.rightBtn);
		EditorFlow.answer("자동 조정", ViewIds.leftBtn);
		Sbook2EditActivity edit = EditorFlow.follow(Sbook2EditActivity.class);
		edit.findViewById(ViewIds.goCart).performClick();
		EditorFlow.answer(edit.getString(app.resources.Strings.networkcost_alert), ViewIds.rightBtn);
		EditorFlow.answer(edit.getString(app.resources.Strings.sbook2_go_cart_msg), ViewIds.leftBtn);
		Intent cart = EditorFlow.next(WebBrowserActivity.class);
		assertEquals("cart", cart.getStringExtra("loadpage"));
		assertTrue(server.Server.rows("editorcarts", "editor", "3050").stream().anyMatch(c -> "ok".equals(c.get("status"))));
	}
}
