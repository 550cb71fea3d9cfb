/*
 * Drives a smart-photobook build end to end under Robolectric, then tests the time-based page
 * planner directly. The first test begins with a URL-scheme intent. It builds each next screen
 * from the intent its predecessor started, relays the smart-select result back to the loader by
 * hand, and picks photos into the shared BookEditor. It then waits for the build's completion
 * dialog and checks how the pages were filled. The second test feeds synthetic timestamps from
 * photos(...) into one StoryPlan three times and checks the page split each run produces.
 */
package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.BookTitleActivity;
import com.zentalin.ilark.presentation.activities.Sbook2ConfigLoaderActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.SmartBuildActivity;
import com.zentalin.ilark.presentation.activities.SmartSelectActivity;
import com.zentalin.ilark.presentation.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.presentation.imageselector.views.ImageSelectorActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import app.book.BookEditor;
import app.config.ImageFrame;
import app.model3.PageModel;
import app.resources.ViewIds;
import story.grouping.PhotoGrouper;
import story.grouping.StoryPlan;
import story.grouping.TimelineItem;

/** A smart photobook's new work from the URL scheme, built from the picked photos; and the time grouping it pages them by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class SmartBuildTest {
    /**
     * The steps must run in this order: each screen is built from the intent the previous one
     * started, and the loader must exist before it can receive the smart-select result.
     */
    @Test
    public void smartPhotobookIsBuiltFromThePhotos() throws Exception {
        EditorFlow.photos("Trip", 5, 800, 600);
        // pageCount=2 and frameCount=2 set the selection limit asserted below: one cover photo
        // plus two pages of two frames gives 1 + 2 × 2 = 5.
        Uri uri = Uri.parse(EditorFlow.scheme("newwork", "3054") + "&pageCount=2&frameCount=2");
        Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        Sbook2ConfigLoaderActivity loader = EditorFlow.follow(Sbook2ConfigLoaderActivity.class);
        // The intent is kept because receiveResult matches it against the request the loader
        // started, so the result reaches the right request code.
        Intent smartIntent = EditorFlow.next(SmartSelectActivity.class);
        SmartSelectActivity smart = Robolectric.buildActivity(SmartSelectActivity.class, smartIntent).setup().get();
        smart.findViewById(ViewIds.btn_smart_put).performClick();
        // The put button must finish the screen; its result code and intent are read from the
        // shadow only after that.
        assertTrue(smart.isFinishing());
        // Separately built activities do not pass results to each other here, so the smart
        // screen's result is handed to the loader's onActivityResult explicitly.
        shadowOf(loader).receiveResult(smartIntent, shadowOf(smart).getResultCode(), shadowOf(smart).getResultIntent());
        ImageSelectorActivity images = EditorFlow.firstAlbum();
        GridView grid = images.findViewById(ViewIds.gridview);
        // The adapter is filled asynchronously, so the test waits until it exists and holds six
        // entries before clicking any of them.
        EditorFlow.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        // The BookEditor lives on the Application, so the selection made here is the same state
        // the build and editor screens read later.
        BookEditor book = ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl();
        assertEquals("a cover photo and two pages of two", 5, book.maxImageSelectCount());
        grid.performItemClick(null, 0, 0); // the day's row picks its photos
        // Clicking one row should select all five photos at once, which is exactly the limit
        // checked above.
        EditorFlow.until(() -> book.getImageSelectCount() == 5);
        images.findViewById(ViewIds.confirm).performClick();
        EditorFlow.follow(BookTitleActivity.class).findViewById(ViewIds.btn_next).performClick();

        // the build screen's slideshow fades forever: frames wait while it builds
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(SmartBuildActivity.class, EditorFlow.next(SmartBuildActivity.class)).create().start().resume();
        // Using EditorFlow.state() as the message puts the current screen state into the failure
        // report if the dialog never shows.
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // The dialog must carry the completion message, not an error, before the positive button
        // is pressed to open the editor.
        assertTrue(EditorFlow.state(), EditorFlow.state().contains("포토북이 완성되었습니다"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(Sbook2EditActivity.class, EditorFlow.next(Sbook2EditActivity.class)).setup();

        // Two pages match pageCount=2 from the scheme URI.
        assertEquals(2, book.getPages().size());
        Set<String> placed = new HashSet<>();
        for (PageModel page : book.getAllEditDataStructres())
            for (ImageFrame frame : page.getImageFrameList()) {
                // Every frame on every edited page, including any cover, must hold an image; the
                // skin type names the page in the failure message.
                assertNotNull("empty frame on " + page.getSkinType(), frame.getImage());
                placed.add(frame.getImage().getLocalFilePath());
            }
        // Paths go into a set, so a photo placed in two frames counts once. Five distinct paths
        // match the five photos selected.
        assertEquals(5, placed.size());
    }

    /**
     * Each item's tick is taken from the arguments in order, and extraIdx is its position, because
     * size() is read before the add. For example, photos(1000, 1) gives ticks 1000 and 1 with
     * indices 0 and 1.
     */
    static Vector<TimelineItem> photos(double... ticks) {
        Vector<TimelineItem> items = new Vector<>();
        for (double t : ticks) {
            TimelineItem item = new TimelineItem();
            item.tick = t;
            item.extraIdx = items.size();
            items.add(item);
        }
        return items;
    }

    /** The smart book's plan: wanted pages of at most the chosen photos each, keeping photos close in time together. */
    @Test
    public void photosAreGroupedByTimeIntoTheWantedPages() {
        // Both vectors are reused across all three runs, so the later checks rely on run replacing
        // their contents rather than appending.
        Vector<TimelineItem> out = new Vector<>();
        Vector<Integer> pages = new Vector<>();
        StoryPlan plan = new StoryPlan(2, 2, 3, true, 2);
        // The six ticks form two clusters, {0, 1, 2} and {1000, 1001, 1002}, shuffled in the
        // input; the plan must rate this Best and split it three and three.
        assertEquals(PhotoGrouper.Grade.Best, plan.run(photos(1000, 1, 1001, 2, 0, 1002), 0, out, pages));
        assertEquals(Arrays.asList(3, 3), pages);
        // The output is reordered by group: positions 0 to 2 must come from the early cluster and
        // positions 3 to 5 from the late one.
        for (int i = 0; i < 3; i++) assertTrue(out.get(i).tick < 10 && out.get(i + 3).tick > 999);

        // The ticks are 0, 1, 2, 3 and 1000. The time gap alone would give 4 + 1, but no page may
        // exceed three, so only 3 + 2 or 2 + 3 passes.
        plan.run(photos(0, 1, 2, 3, 1000), 0, out, pages);
        assertEquals(2, pages.size());
        assertEquals(5, pages.get(0) + pages.get(1));
        assertTrue(pages.toString(), pages.get(0) <= 3 && pages.get(1) <= 3);

        // Seven photos exceed the six that two pages of at most three can hold, so the plan comes
        // back with no pages.
        plan.run(photos(0, 1, 2, 3, 4, 5, 6), 0, out, pages);
        assertTrue("more photos than the pages hold make no plan", pages.isEmpty());
    }
}
