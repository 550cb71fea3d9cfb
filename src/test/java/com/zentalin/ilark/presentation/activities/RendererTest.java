/*
 * Checks that a bitmap handed to the mask renderer after its first layout and draw still schedules
 * a redraw.
 */
package com.zentalin.ilark.presentation.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.zentalin.ilark.common.editor.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources.ViewIds;

/** The mask renderer as TestActivity shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class RendererTest {
    @Test
    public void pictureSetAfterTheFirstDrawIsDrawnAgain() {
        Renderer renderer = Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(ViewIds.maskRenderer);
        // Idling runs the posted layout and draw first, so the invalidations they cause are
        // already spent.
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is cleared so that only an invalidation caused by setPicture can make the
        // assertion pass.
        shadowOf(renderer).clearWasInvalidated();
        renderer.setPicture(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertTrue(shadowOf(renderer).wasInvalidated());
    }
}
