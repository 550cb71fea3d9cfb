/*
 * Walks a calendar's new work from a URL-scheme launch to the cart, using EditorFlow helpers to
 * follow screens and to wait on conditions. The bridge starts the config loader, which asks for a
 * start month on a screen of its own. The test chooses the month and hands that screen's result
 * back to the loader itself. Photos are then picked in the first album, the fill warning is
 * answered, and the editor is checked: the page strip's layout, the page count, the months of the
 * first and last pages, and the editor field of the saved cart row.
 */
package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.cyrinix.lguplusprint.Shown;
import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.InputYearMonthActivity;
import com.zentalin.ilark.presentation.activities.Sbook2ConfigLoaderActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.URLSchemeBridgeActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.book.BookEditor;
import app.resources.ViewIds;

/** A calendar's new work from the URL scheme: start month chosen, photos picked, month pages from that month, saved to the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class CalendarNewworkTest {
    @Test
    public void newworkCalendarStartsAtTheChosenMonth() throws Exception {
        // Two 800 x 600 photos in a "Camera" album, for the picker further on.
        EditorFlow.photos("Camera", 2, 800, 600);
        Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, EditorFlow.scheme("newwork", "3060"))).setup();
        Activity loader = EditorFlow.follow(Sbook2ConfigLoaderActivity.class);
        // The loader requests the month screen only after its own loading, so the test waits for
        // that request before taking the intent.
        EditorFlow.until(() -> shadowOf(loader).peekNextStartedActivityForResult() != null);
        Intent ymIntent = shadowOf(loader).getNextStartedActivityForResult().intent;
        assertEquals(InputYearMonthActivity.class.getName(), ymIntent.getComponent().getClassName());
        // visible() attaches the month screen's window, so its pickers and button act as they
        // would on screen.
        Activity ym = Robolectric.buildActivity(InputYearMonthActivity.class, ymIntent).setup().visible().get();
        NumberPicker year = ym.findViewById(ViewIds.picker_year), month = ym.findViewById(ViewIds.picker_month);
        // three months of skins, two a calendar: starts 2027-01 or 2027-02
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> month.getMaxValue() == 2));
        assertEquals(2027, year.getMaxValue());
        // Choosing month 2 of 2027 makes the calendar start at 2027-02, the later of the two
        // allowed starts.
        month.setValue(2);
        ym.findViewById(ViewIds.btn_ok).performClick();
        // The month screen was built apart from the loader, so its result code and intent are
        // handed to the loader here.
        shadowOf(loader).receiveResult(ymIntent, shadowOf(ym).getResultCode(), shadowOf(ym).getResultIntent());

        Activity images = EditorFlow.firstAlbum();
        GridView grid = images.findViewById(ViewIds.gridview);
        // EditorFlow.state() gives the failure message if the wait runs out before the grid shows
        // three items.
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        BookEditor book = ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl();
        EditorFlow.pickPhotos(grid, book, 2);
        images.findViewById(ViewIds.confirm).performClick();
        // Two photos leave slots unfilled, so the dialog with this text appears; its right button
        // goes on to the editor.
        EditorFlow.answer("전부 채워지지 않았습니다", ViewIds.rightBtn);
        Sbook2EditActivity edit = EditorFlow.toEditor();
        // the page strip's rows stand whole in the strip
        ViewGroup strip = edit.findViewById(ViewIds.pPageNavigationList);
        assertTrue(EditorFlow.until(() -> strip.getChildCount() > 0));
        Shown.assertWhole(strip.getChildAt(0));

        // Four pages: the first is dated 2027-02 (the chosen start) and the fourth 2027-03, the
        // month after.
        assertEquals(4, book.getPages().size());
        assertEquals("202702", book.getPages().get(0).getSkinTagObj().calDateYearMonth());
        assertEquals("202703", book.getPages().get(3).getSkinTagObj().calDateYearMonth());
        Map<String, String> cart = EditorFlow.save(edit);
        // The saved cart row records the editor code that the scheme was opened with.
        assertEquals("3060", cart.get("editor"));
    }
}
