package com.zentalin.ilark;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.Sbook2ConfigLoaderActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;
import com.zentalin.ilark.presentation.themeselector.views.ThemeSelectorActivity;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.book.BookEditor;
import app.config.ImageFrame;
import app.model3.PageModel;
import app.resources.ViewIds;

/** A photobook turned wide and saved to the stand-in's cart is opened again by the URL scheme's openwork: the editor holds its pages and photos, and the book changes back to the inner-page theme; a title longer than the cover takes is cut. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class OpenworkTest {
    @Test
    public void savedWorkOpensInTheEditor() throws Exception {
        Sbook2EditActivity wide = EditorFlow.book(2, 2);
        changeTheme(wide, "와이드", "page3");
        Map<String, String> cart = EditorFlow.save(wide);
        String xml = EditorFlow.savedXml(cart);
        // the cover, its title and author stay; the inner pages are the wide set's
        assertTrue(xml, xml.contains("type=\"cover\"") && xml.contains("여름 여행") && xml.contains("홍길동") && xml.contains("skinId=\"page3\""));
        Uri uri = Uri.parse(EditorFlow.scheme("openwork", "3050") + "&storageId=" + cart.get("sid"));
        Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        EditorFlow.follow(Sbook2ConfigLoaderActivity.class);
        EditorFlow.follow(AlbumSelectorActivity.class);
        Sbook2EditActivity edit = EditorFlow.follow(Sbook2EditActivity.class);
        BookEditor book = ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl();
        assertFalse(book.isNewWork());
        assertEquals(xml.split("<page ").length - 1, book.getPageCount());
        List<String> photos = photos(book);
        assertEquals(2, photos.size());
        for (String src : photos) assertTrue(src, src.contains("/uploads/") && xml.contains("src=\"" + src + "\""));
        assertEquals(book.getPageCount(), ((ViewPager) edit.findViewById(ViewIds.rendererPager2)).getAdapter().getCount());
        // the reopened wide book changes back to the inner-page theme
        changeTheme(edit, "내지", "page1");
        assertEquals(xml.split("<page ").length - 1, book.getPageCount());
        assertEquals(book.getPageCount(), ((ViewPager) edit.findViewById(ViewIds.rendererPager2)).getAdapter().getCount());
        PageModel cover = book.getAllEditDataStructres().get(0);
        assertEquals("cover", cover.getType());
        assertEquals("여름 여행", cover.getEditStructure().getText("@title"));
        assertEquals("홍길동", cover.getEditStructure().getText("@author"));
        // a title longer than the cover's text box takes is cut to the config's limit
        edit.findViewById(ViewIds.bookTitle).performClick();
        Dialog title = ShadowDialog.getLatestDialog();
        String longTitle = "우리 가족이 함께 떠난 여름 바다 여행 이야기 책";
        ((TextView) title.findViewById(ViewIds.inputTextTitle)).setText(longTitle);
        title.findViewById(ViewIds.yes).performClick();
        assertEquals(longTitle.substring(0, 20), cover.getEditStructure().getText("@title"));
    }

    /** Changes the editor's theme in the theme list; waits until the book's pages come from the theme's skin set. */
    static void changeTheme(Sbook2EditActivity edit, String name, String skinSet) throws Exception {
        ThemeSelectorActivity themes = EditorFlow.open(edit, ViewIds.actionChangeTheme, ThemeSelectorActivity.class);
        EditorFlow.chooseTheme(themes, name);
        EditorFlow.back(edit, themes);
        BookEditor book = ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl();
        assertTrue(EditorFlow.state(), EditorFlow.until(() -> skinSet.equals(book.getThemeSetId()) && !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The photos in the book's frames, page by page. */
    static List<String> photos(BookEditor book) {
        List<String> names = new ArrayList<>();
        for (PageModel page : book.getAllEditDataStructres())
            for (ImageFrame frame : page.getImageFrameList()) if (frame.getImage() != null) names.add(frame.getImage().getSrc());
        return names;
    }

    /** Reopening reads each saved option's editor attribute, such as the psfilter option every saved book holds. */
    @Test
    public void reopenedBookKeepsItsOptionEditor() throws Exception {
        app.config.BookDocument doc = new app.xml.BelrarelParser2(RuntimeEnvironment.getApplication()).parse("<belrarel version=\"3.5\"><book count=\"0\">"
                + "<globaloptions><option name=\"psfilter\" flag=\"on\" editor=\"operator\"><![CDATA[3,2]]></option></globaloptions></book></belrarel>");
        assertEquals("operator", doc.getBook().getGlobalOptionTagObj().getOption().getEditor());
    }
}
