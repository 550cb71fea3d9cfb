/*
 * Runs photo prints for editor 3010 from a newwork link: two 1200×900 photos are seeded in a
 * Prints album, both picked, the 5x7 size chosen, the list and upload screens passed and the
 * upload confirmed. Control moves screen by screen through EditorFlow.follow. The cart screen
 * arrives as the next intent after the completion dialog. The saved cart row for 3010 with status
 * ok must list two 5x7 prints and no 4x6. The options screen's count buttons are checked last,
 * after every screen has run.
 */
package com.zentalin.ilark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrinix.lguplusprint.Shown;
import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.presentation.activities.fancy.ConfigDownAcitivity;
import com.zentalin.ilark.presentation.imageselector.views.ImageSelectorActivity;
import com.zentalin.ilark.presentation.activities.printseditor.PrintsSelectListActivity;
import com.zentalin.ilark.presentation.activities.printseditor.PrintsUploadActivity;
import com.zentalin.ilark.presentation.printoption.views.PrintsOptionActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import app.resources.ViewIds;

/** Photo prints (3010) from the URL scheme: config and theme from the stand-in, photos picked, options, upload and the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class PrintsNewworkTest {
    @Test
    public void newworkPrintsToCart() throws Exception {
        // Seeded before the link opens, so the album grid can show both photos.
        EditorFlow.photos("Prints", 2, 1200, 900);
        Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW, EditorFlow.scheme("newwork", "3010"))).setup();
        EditorFlow.follow(ConfigDownAcitivity.class);
        ImageSelectorActivity images = EditorFlow.firstAlbum();
        GridView grid = images.findViewById(ViewIds.gridview);
        EditorFlow.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Positions 0 and 1 pick both seeded photos, each clicked with its position as id.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        GlobalConfig config = (GlobalConfig) RuntimeEnvironment.getApplication();
        // The selection count may rise later, so it is waited for before being asserted.
        EditorFlow.until(() -> config.getEditorControl().getImageSelectCount() == 2);
        assertEquals(2, config.getEditorControl().getImageSelectCount());
        images.findViewById(ViewIds.confirm).performClick();
        PrintsOptionActivity options = EditorFlow.follow(PrintsOptionActivity.class);
        // the size 5x7, kept to the cart
        Spinner sizes = options.findViewById(ViewIds.printspecSpiner);
        // Two sizes are offered; their order is not assumed.
        EditorFlow.until(() -> sizes.getAdapter() != null && sizes.getCount() == 2);
        // Position 0 is chosen if its text starts with 5x7, otherwise position 1, e.g. items 4x6
        // then 5x7 give 1.
        int big = sizes.getItemAtPosition(0).toString().startsWith("5x7") ? 0 : 1;
        sizes.setSelection(big);
        // Spinner selection reaches its listener through a posted message, so the main looper is
        // idled before next is pressed.
        ShadowLooper.idleMainLooper();
        // The action id is looked up inside the options toolbar, so the click lands on that
        // toolbar's next button.
        options.findViewById(ViewIds.toolBar_all_prints_option).findViewById(ViewIds.actionNext).performClick();
        PrintsSelectListActivity list = EditorFlow.follow(PrintsSelectListActivity.class);
        // The list fills after the screen starts; the label is read once the print editor holds
        // items.
        EditorFlow.until(() -> !config.getPrintEditorControl().isEmpty());
        // The chosen size shows in upper case on the first print's label.
        assertEquals("5X7", ((TextView) EditorFlow.find(list.findViewById(ViewIds.gridview), ViewIds.printSpec)).getText().toString());
        list.findViewById(ViewIds.toolBar_selectList).findViewById(ViewIds.actionNext).performClick();
        PrintsUploadActivity upload = EditorFlow.follow(PrintsUploadActivity.class);
        // the screen draws: each print it shows is set up
        View root = upload.getWindow().getDecorView();
        // Drawing the whole window into a throwaway bitmap makes each shown print set itself up
        // before upload starts.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        upload.findViewById(ViewIds.btn_startUpload).performClick();
        EditorFlow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The first dialog asks to confirm the upload, and its positive button starts it.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reference check skips the confirm dialog, which stays the latest until a new one
        // shows the completion text.
        EditorFlow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("완료"));
        // Closing the completion dialog leads on to the cart screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The cart screen's intent names the page it loads in its loadpage extra.
        Intent cart = EditorFlow.next(WebBrowserActivity.class);
        assertEquals("cart", cart.getStringExtra("loadpage"));
        // Takes the first 3010 cart row whose status is ok.
        Map<String, String> saved = server.Server.rows("editorcarts", "editor", "3010").stream().filter(c -> "ok".equals(c.get("status"))).findFirst().get();
        String xml = EditorFlow.savedXml(saved);
        // With limit -1, split keeps trailing empty pieces, so pieces minus one equals the
        // matches: two prints at 5x7.
        assertEquals(xml, 2, xml.split("id=\"5x7\"", -1).length - 1);
        assertFalse(xml, xml.contains("id=\"4x6\""));
        // The options screen's count buttons were whole, each with its word.
        Shown.assertWorded(options.findViewById(ViewIds.btn_remove_print_count), options.findViewById(ViewIds.btn_add_print_count));
    }
}
