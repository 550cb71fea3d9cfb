package com.zentalin.ilark;

import static org.junit.Assert.*;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.resources.ViewIds;

/** E2-E5, E7: a photobook's new work from the URL scheme: config from the stand-in, first theme chosen, two photos picked, edited, saved to the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class PhotobookNewworkTest {
	@Test
	public void newworkPhotobookToCart() throws Exception {
		Sbook2EditActivity edit = EditorFlow.book(3, 2);
		assertEquals(2, ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl().getImageSelectCount());
		// the first page is drawn inside the window, in the space left by the bars
		ViewPager pager = edit.findViewById(ViewIds.rendererPager2);
		View page = EditorFlow.find(pager, ViewIds.bookEditorRenderView);
		int[] at = new int[2];
		page.getLocationInWindow(at);
		assertEquals(0, pager.getCurrentItem());
		int window = edit.getWindow().getDecorView().getHeight();
		assertTrue(page.getHeight() > window / 2 && at[1] + page.getHeight() <= window);
		Map<String, String> cart = EditorFlow.save(edit);
		assertEquals("3050", cart.get("editor"));
	}
}
