/*
 * Adds one page through the page manager and checks that the book, the editor's page pager and the
 * saved document each grow by one. pages counts the book's page list and all is getPageCount; both
 * move by one, e.g. 10 and 12 become 11 and 13. The result goes back from the manager to the
 * editor by hand before anything is checked.
 */
package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cyrinix.lguplusprint.Shown;
import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.PageManager;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.book.BookEditor;
import app.resources.ViewIds;

/** Pages of the photobook editor: a page added in the page manager is in the book and in what is saved to the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class PhotobookPagesTest {
    @Test
    public void addedPageIsSaved() throws Exception {
        Sbook2EditActivity edit = EditorFlow.book(2, 2);
        BookEditor book = ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl();
        int pages = book.getPages().size(), all = book.getPageCount();
        edit.findViewById(ViewIds.btnPageManager).performClick();
        // The manager is built from the intent the editor started, so its result can be returned
        // with that intent.
        Intent intent = EditorFlow.next(PageManager.class);
        PageManager manager = Robolectric.buildActivity(PageManager.class, intent).setup().visible().get();
        ViewGroup grid = manager.findViewById(ViewIds.dgv);
        // The grid must show one cell per page before the add, so the later count compares against
        // a filled grid.
        assertTrue(EditorFlow.until(() -> grid.getChildCount() == pages));
        manager.findViewById(ViewIds.addPage).performClick();
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> grid.getChildCount() == pages + 1));
        manager.findViewById(ViewIds.confirm).performClick();
        // The editor applies the added page only once the manager's result reaches it.
        shadowOf(edit).receiveResult(intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        assertEquals(pages + 1, book.getPages().size());
        assertEquals(all + 1, book.getPageCount());
        // The pager follows the full page count, not the page list.
        assertEquals(all + 1, ((ViewPager) edit.findViewById(ViewIds.rendererPager2)).getAdapter().getCount());
        String xml = EditorFlow.savedXml(EditorFlow.save(edit));
        // The saved count attribute carries the full count.
        assertTrue(xml, xml.contains("<book count=\"" + (all + 1) + "\""));
        // Pieces from split minus one count the page elements.
        assertEquals(pages + 1, xml.split("type=\"page\"").length - 1);
        // The page list's labels under a page are on screen, none 0 px.
        View row = ((ViewGroup) edit.findViewById(ViewIds.pPageNavigationList)).getChildAt(0);
        Shown.assertWhole(row.findViewById(ViewIds.leftPageLabel), row.findViewById(ViewIds.centerPageLabel), row.findViewById(ViewIds.rightPageLabel));
    }
}
