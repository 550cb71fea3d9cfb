/*
 * Drives a new work from a newwork URL scheme link through the config loader, the first album's
 * photo grid and a follow-up dialog into the edit screen, then saves it and checks the saved cart
 * row. newwork seeds three 800×600 photos in a Camera album, picks n of them and returns the
 * distinct local files placed in the book's frames. It leaves the edit screen in the static field
 * edit, so a caller reads edit only after newwork returns.
 */
package com.zentalin.ilark;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.Sbook2ConfigLoaderActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.presentation.imageselector.views.ImageSelectorActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.book.BookEditor;
import app.book.FancyPageEditor;
import app.config.ImageFrame;
import app.model3.PageModel;
import app.resources.ViewIds;

/** The fancy goods' new work from the URL scheme: config from the stand-in, photos picked, placed, saved to the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class FancyNewworkTest {
    /** The editor's new work up to its edit screen, n of 3 photos picked; gives the photo files placed in its frames. */
    static Set<String> newwork(String editor, int n, Class<? extends BookEditor> control) throws Exception {
        // The three photos are seeded before the link opens so the album grid has them to show.
        EditorFlow.photos("Camera", 3, 800, 600);
        Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, EditorFlow.scheme("newwork", editor))).setup();
        EditorFlow.follow(Sbook2ConfigLoaderActivity.class);
        ImageSelectorActivity images = EditorFlow.firstAlbum();
        GridView grid = images.findViewById(ViewIds.gridview);
        // 4 is the date row plus the three seeded photos; the state text becomes the failure
        // message if the grid never fills.
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
        BookEditor book = ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl();
        // Checks that the config chose the expected editor class, e.g. FancyPageEditor for editor
        // 3041.
        assertTrue(control.isInstance(book));
        EditorFlow.pickPhotos(grid, book, n);
        images.findViewById(ViewIds.confirm).performClick();
        // The dialog shown after confirm is answered with its left button before the edit screen
        // is followed.
        EditorFlow.answer("자동 조정", ViewIds.leftBtn);
        edit = EditorFlow.follow(Sbook2EditActivity.class);
        Set<String> placed = new HashSet<>();
        // Empty frames are skipped, and the set drops repeats, so one file in two frames counts
        // once.
        for (PageModel page : book.getAllEditDataStructres())
            for (ImageFrame frame : page.getImageFrameList()) if (frame.getImage() != null) placed.add(frame.getImage().getLocalFilePath());
        return placed;
    }

    /**
     * Shared across tests in the JVM and holds the last edit screen newwork reached.
     */
    static Sbook2EditActivity edit;

    @Test
    public void newworkFancyToCart() throws Exception {
        // Two of the three photos are picked for 3041, so two distinct files must be placed.
        assertEquals(2, newwork("3041", 2, FancyPageEditor.class).size());
        Map<String, String> cart = EditorFlow.save(edit);
        assertEquals("3041", cart.get("editor"));
        assertEquals("a page a photo, printed once each", "2", cart.get("totalcount"));
    }
}
