package com.zentalin.ilark;

import static org.junit.Assert.assertEquals;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** E2-E5, E7: a photobook's new work from the URL scheme: config from the stand-in, first theme chosen, two photos picked, edited, saved to the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class PhotobookNewworkTest {
	@Test
	public void newworkPhotobookToCart() throws Exception {
		Sbook2EditActivity edit = EditorFlow.book(3, 2);
		assertEquals(2, ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl().getImageSelectCount());
		Map<String, String> cart = EditorFlow.save(edit);
		assertEquals("3050", cart.get("editor"));
	}
}
