/*
 * Opens a two-photo book, selects a frame by tapping the first page's centre, and opens the photo
 * tools on it twice. The first visit turns auto retouch on and rotates the photo so confirm writes
 * a change; the second presses reset and confirms. Index 1 of the image's psfilter array must read
 * 1 after the first visit and 0 after the reset.
 */
package com.zentalin.ilark;

import static org.junit.Assert.*;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.ImageEditActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.book.BookEditor;
import app.config.ImageFrame;
import app.resources.ViewIds;

/** The photobook editor's photo tools (ImageEditActivity) on a photo of the book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolsTest {
    /** The photo tools' 초기화 turns off the auto retouch a photo was saved with. */
    @Test
    public void resetTurnsSavedAutoRetouchOff() throws Exception {
        Sbook2EditActivity edit = EditorFlow.book(2, 2);
        ViewPager pager = edit.findViewById(ViewIds.rendererPager2);
        // The tap repeats until it hits a frame, since the page may not be laid out at first.
        assertTrue(EditorFlow.until(() -> {
            EditorFlow.tapPage(pager, 0.5f, 0.5f);
            return BookEditor.currentSelectDrawTag instanceof ImageFrame;
        }));
        // The frame is held so its image can be read after each visit.
        ImageFrame frame = (ImageFrame) BookEditor.currentSelectDrawTag;
        ImageEditActivity tools = EditorFlow.open(edit, ViewIds.btnClip, ImageEditActivity.class);
        // auto retouch on, and a turn so the tools save
        tools.findViewById(ViewIds.autoRetouch).performClick();
        tools.findViewById(ViewIds.cropRotate).performClick();
        tools.findViewById(ViewIds.btn_rotateRight).performClick();
        tools.findViewById(ViewIds.confirm).performClick();
        // Back in the editor before the frame is read.
        EditorFlow.back(edit, tools);
        assertEquals(1, frame.getImage().getPsFilter()[1]);
        tools = EditorFlow.open(edit, ViewIds.btnClip, ImageEditActivity.class);
        // Reset is pressed on a fresh tools screen that opens on the saved retouch.
        tools.findViewById(ViewIds.resetButton).performClick();
        tools.findViewById(ViewIds.confirm).performClick();
        EditorFlow.back(edit, tools);
        assertEquals(0, frame.getImage().getPsFilter()[1]);
    }
}
