/*
 * Opens a photobook in the editor, selects a frame by tapping the page's centre, then swaps its
 * photo through the two-step single-photo selector. The album screen and the photo screen are
 * built from the intents the editor and the album screen send. Their results are handed back by
 * hand with receiveResult in the order the screens close: from photos to albums, then from albums
 * to the editor. The check compares the frame's file name before and after.
 */
package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.imageselector.views.SingleAlbumSelectorActivity;
import com.zentalin.ilark.presentation.imageselector.views.SingleSubImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.book.BookEditor;
import app.config.ImageFrame;
import app.editor.adapter.EditorPagerAdapter;
import app.model3.DateImageItem;
import app.resources.ViewIds;

/** In the photobook editor a placed photo is tapped, changed, and the photo picked in the single-frame selector takes its frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class FrameReplaceTest {
    @Test
    public void pickedPhotoReplacesTheFramesPhoto() throws Exception {
        // The album holds three photos, counted below with its date row.
        Sbook2EditActivity edit = EditorFlow.book(3, 2);
        BookEditor book = ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl();
        ViewPager pager = edit.findViewById(ViewIds.rendererPager2);
        // The renderer of the page now shown receives the taps.
        View page = ((EditorPagerAdapter) pager.getAdapter()).getRenderer(pager.getCurrentItem());
        // a tap on the page's middle, once the page has drawn its frames, selects the frame there
        assertTrue(EditorFlow.until(() -> {
            // A down and an up at the same centre point, 50 ms apart, make one tap; each try
            // builds fresh events with the current time.
            long t = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
            return BookEditor.currentSelectDrawTag instanceof ImageFrame;
        }));
        // Change is pressed while the frame is selected, and the album selector it starts is
        // caught as the next intent.
        edit.findViewById(ViewIds.imgChange).performClick();
        ImageFrame frame = book.getmSelectImageFrame();
        assertNotNull(EditorFlow.state(), frame.getImage());
        // The old name is kept to show the swap in the failure message.
        String before = frame.getImage().getFileName();
        Intent single = EditorFlow.next(SingleAlbumSelectorActivity.class);
        // Built from the intent the editor sent, so its result can later go back with that same
        // intent.
        SingleAlbumSelectorActivity albums = Robolectric.buildActivity(SingleAlbumSelectorActivity.class, single).setup().visible().get();
        Intent sub = EditorFlow.next(SingleSubImageSelectorActivity.class);
        SingleSubImageSelectorActivity images = Robolectric.buildActivity(SingleSubImageSelectorActivity.class, sub).setup().visible().get();
        GridView grid = images.findViewById(ViewIds.gridview);
        // the album's date row and its three photos
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
        // The scan starts at the grid's first item and steps until a path ends in Camera0.jpg.
        int unused = 0;
        while (!String.valueOf(((DateImageItem) grid.getAdapter().getItem(unused)).getImageSrcPath()).endsWith("Camera0.jpg")) unused++;
        // Clicking the item with its position as id picks it; the photo screen then finishes.
        grid.performItemClick(null, unused, unused);
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> images.isFinishing()));
        // The photo screen's result goes to the album screen, which finishes in turn.
        shadowOf(albums).receiveResult(sub, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        assertTrue(albums.isFinishing());
        // The album screen's result reaches the editor under the intent that started it, so the
        // picked photo goes into the selected frame.
        shadowOf(edit).receiveResult(single, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        // The same frame object read earlier now points at Camera0.jpg.
        assertTrue(before + " -> " + frame.getImage().getFileName(), frame.getImage().getFileName().endsWith("Camera0.jpg"));
    }
}
