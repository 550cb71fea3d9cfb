package com.zentalin.ilark;

import static org.junit.Assert.assertEquals;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.book.TemplateEditor;

/** The ID photo's new work from the URL scheme: config from the stand-in, a photo picked for the frame group, saved to the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class IdPhotoNewworkTest {
    @Test
    public void newworkIdPhotoToCart() throws Exception {
        assertEquals(1, FancyNewworkTest.newwork("3030", 1, TemplateEditor.class).size());
        Map<String, String> cart = EditorFlow.save(FancyNewworkTest.edit);
        assertEquals("3030", cart.get("editor"));
        assertEquals(1, EditorFlow.savedXml(cart).split("type=\"picture\"", -1).length - 1);
    }
}
