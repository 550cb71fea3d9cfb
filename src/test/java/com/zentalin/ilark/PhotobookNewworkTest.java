package com.zentalin.ilark;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.ChangeBackgroundActivity;
import com.zentalin.ilark.presentation.activities.IconActivity;
import com.zentalin.ilark.presentation.activities.ImageEditActivity;
import com.zentalin.ilark.presentation.activities.LayoutActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.SkinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.util.Map;

import javax.imageio.ImageIO;

import app.book.BookEditor;
import app.config.ImageFrame;
import app.resources.ViewIds;
import server.Server;

/** A photobook's new work from the URL scheme: config from the stand-in, first theme chosen, two photos picked; a skin, a layout, an icon, a text box, a crop, a background image and the title applied in the editor; saved to the stand-in's cart with every page's preview, the cover's showing its title within its box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalConfig.class)
public class PhotobookNewworkTest {
    @Test
    public void newworkPhotobookToCart() throws Exception {
        Sbook2EditActivity edit = EditorFlow.book(3, 2);
        assertEquals(2, ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl().getImageSelectCount());
        // the first page is drawn inside the window, in the space left by the bars
        ViewPager pager = edit.findViewById(ViewIds.rendererPager2);
        View page = EditorFlow.find(pager, ViewIds.bookEditorRenderView);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        assertEquals(0, pager.getCurrentItem());
        int window = edit.getWindow().getDecorView().getHeight();
        assertTrue(page.getHeight() > window / 2 && at[1] + page.getHeight() <= window);

        // a skin with two frames on the first inner spread, a layout of two on the next
        pager.setCurrentItem(1);
        EditorFlow.apply(edit, ViewIds.skin, SkinActivity.class, "page2.png");
        pager.setCurrentItem(2);
        EditorFlow.apply(edit, ViewIds.layout, LayoutActivity.class, "page2.png");

        // an icon, then the photo of the spread's first frame turned right
        pager.setCurrentItem(1);
        IconActivity icon = EditorFlow.open(edit, ViewIds.fab3, IconActivity.class);
        EditorFlow.pick(icon, "icon1.png");
        EditorFlow.back(edit, icon);
        // a text box from + → 글; a photo tapped after it shows the photo's tools again
        edit.findViewById(ViewIds.fab2).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((TextView) text.findViewById(ViewIds.inputText)).setText("바다");
        text.findViewById(ViewIds.yes).performClick();
        assertTrue(EditorFlow.until(() -> !text.isShowing()));
        EditorFlow.tapPage(pager, 0.5f, 0.3f);
        assertTrue(BookEditor.currentSelectDrawTag instanceof ImageFrame);
        assertTrue(edit.findViewById(ViewIds.btnClip).isShown());
        ImageEditActivity crop = EditorFlow.open(edit, ViewIds.btnClip, ImageEditActivity.class);
        crop.findViewById(ViewIds.cropRotate).performClick();
        crop.findViewById(ViewIds.btn_rotateRight).performClick();
        crop.findViewById(ViewIds.confirm).performClick();
        EditorFlow.back(edit, crop);

        // a background image of the catalogue on the first inner spread
        pager.setCurrentItem(1);
        // it shows on the background screen's page before 확인
        ChangeBackgroundActivity background = EditorFlow.open(edit, ViewIds.background, ChangeBackgroundActivity.class);
        EditorFlow.pick(background, "bg_cover.png");
        View shown = background.findViewById(ViewIds.bookRendererPager);
        assertTrue(EditorFlow.until(() -> blue(shown) > shown.getWidth() * shown.getHeight() / 5));
        background.findViewById(ViewIds.confirm).performClick();
        EditorFlow.back(edit, background);

        // the cover's title
        assertEquals(View.VISIBLE, edit.findViewById(ViewIds.bookTitle).getVisibility());
        edit.findViewById(ViewIds.bookTitle).performClick();
        Dialog title = ShadowDialog.getLatestDialog();
        // as long as the limit lets in, in full-width letters
        ((TextView) title.findViewById(ViewIds.inputTextTitle)).setText("우리가족의여름바다여행이야기를담은사진책");
        title.findViewById(ViewIds.yes).performClick();

        Map<String, String> cart = EditorFlow.save(edit);
        assertEquals("3050", cart.get("editor"));
        String xml = EditorFlow.savedXml(cart);
        String[] pages = xml.split("<page ");
        assertEquals(4, pages.length);
        assertTrue(pages[1], pages[1].contains("우리가족의여름바다여행이야기를담은사진책"));
        assertTrue(pages[2], pages[2].contains("skinId=\"page2\"") && pages[2].contains("rotate-flip=\"rotate90\"") && pages[2].contains("filename=\"icon1.png\"") && pages[2].contains("바다")
                && pages[2].contains("filename=\"bg_cover.png\""));
        assertTrue(pages[3], pages[3].contains("<layout>page2</layout>"));
        assertEquals(3, Server.rows("editorfiles", "sid", cart.get("sid")).stream().filter(f -> "preview".equals(f.get("type"))).count());
        // the cover's preview shows the title in light letters on the cover's colour, within its box: the columns of the (black) photo frame above it (the page's light margin aside)
        String preview = Server.rows("editorfiles", "sid", cart.get("sid")).stream().filter(f -> "preview".equals(f.get("type"))).findFirst().get().get("url");
        BufferedImage cover = ImageIO.read(EditorFlow.stored(preview));
        int mid = cover.getHeight() / 2, left = 0, right = cover.getWidth() - 1, light = 0, outside = 0;
        while ((cover.getRGB(left, mid) >> 16 & 0xff) > 20) left++;
        while ((cover.getRGB(right, mid) >> 16 & 0xff) > 20) right--;
        for (int y = cover.getHeight() * 3 / 4; y < cover.getHeight() * 5 / 6; y++)
            for (int x = 0; x < cover.getWidth(); x++) if ((cover.getRGB(x, y) >> 8 & 0xff) > 200 && (cover.getRGB(x, mid) >> 8 & 0xff) < 200) {
                light++;
                if (x < left || x > right) outside++;
            }
        assertTrue("the cover's title is drawn", light > 100);
        assertEquals("the title stays within its box", 0, outside);
        // the cart page the shell opens next lists the book, with a link that reopens it
        assertTrue(EditorFlow.get(System.getProperty("server.url") + "cart/cart.asp").contains("ilarkeditor://openwork?editorType=3050&amp;storageId=" + cart.get("sid")));
    }

    /** The count of the view's drawn pixels in blue, the colour of the catalogue's bg_cover.png (the page's own background is cream). */
    static int blue(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++) if (Color.blue(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x, y)) > 60) n++;
        return n;
    }
}
