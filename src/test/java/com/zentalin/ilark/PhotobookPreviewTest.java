/*
 * Opens the preview from the editor on a portrait device, then turns it to landscape after resume.
 * configurationChange under the +land qualifier recreates the preview the way a rotation does, and
 * visible() then attaches the new instance to a window. The check waits until that instance's
 * pager holds at least one page.
 */
package com.zentalin.ilark;

import static org.junit.Assert.*;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.PreviewActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.resources.ViewIds;

/** The photobook editor's preview, opened on a portrait device: it asks for landscape, so it is started again before its first frame, and the second one shows the book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class PhotobookPreviewTest {
    @Test
    public void previewRestartedForLandscapeShowsTheBook() throws Exception {
        Sbook2EditActivity edit = EditorFlow.book(2, 2);
        edit.findViewById(ViewIds.actionGoPreview).performClick();
        Intent intent = EditorFlow.next(PreviewActivity.class);
        // Built without visible, so no frame is drawn before the turn.
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, intent).create().start().resume();
        // The qualifier changes first so configurationChange applies a landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        preview.configurationChange();
        preview.visible();
        ViewPager pager = preview.get().findViewById(ViewIds.bookRendererPager);
        assertTrue(EditorFlow.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0));
    }
}
