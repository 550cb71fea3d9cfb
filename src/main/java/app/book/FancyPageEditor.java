/*
 * Extends BookEditor for a layout in which the frame count of the first page in the current page
 * set drives the image limit and the number of pages to create. buildFancyPageEditStructure turns
 * a requested frame count into blank pages, refreshes the edit data and then reloads the image
 * frames. setupEditStructure restores pages only when the work is not new.
 */
package app.book;

import android.content.Context;

import app.config.AppConfig;
import app.config.BookDocument;
import app.config.SkinManifest;
import app.config.Skin;
import app.editor.TaskListener;
import app.model3.PageModel;

import java.util.ArrayList;
import java.util.Iterator;

public class FancyPageEditor extends BookEditor {
    public void buildFancyPageEditStructure(int frameCnt) {
        if (maxImageSelectCount() > 0 && mThemeManager.getCurrentPageSet().size() > 0) {
            // The page count is rounded up so every frame fits, e.g. 10 frames with 4 per page
            // gives ceil(2.5) = 3 pages.
            createBlankPages((int) Math.ceil(((double) frameCnt) / ((double) mThemeManager.getCurrentPageSet().get(0).imageFrameCount())));
            refreshAllEditData();
        }
        refreshAllEditData();
        // Frames are reloaded after the refresh so they match the page list just built.
        getImgAddRemoveControl().loadImageFrames();
    }

    @Override
    public void changeSkin(Skin skinObj, TaskListener action) {
        super.changeSkin(skinObj, action);
    }

    @Override
    public int maxImageSelectCount() {
        if (mThemeManager.getCurrentPageSet().size() > 0) {
            // The limit is frames per page times maxPageSize, e.g. 4 × 10 = 40; an empty page set
            // gives 0.
            return mThemeManager.getCurrentPageSet().get(0).imageFrameCount() * maxPageSize;
        }
        return 0;
    }

    @Override
    public void findPageSet() {
        mThemeManager.findPage(pageId);
    }

    public FancyPageEditor(Context c, String editorNum, boolean newWork, AppConfig cfg, SkinManifest themeXMLObj, BookDocument editStructure) {
        super(c, editorNum, newWork, cfg, themeXMLObj, editStructure);
    }

    @Override
    public int getTotalCount() {
        // Sums the print count of each page, skipping null pages and counts of zero or less; a
        // null page list gives 0.
        int cnt = 0;
        ArrayList<PageModel> aps = allEditData;
        if (aps != null) {
            Iterator it = aps.iterator();
            while (it.hasNext()) {
                PageModel page = (PageModel) it.next();
                if (page != null) {
                    int impojCnt = page.getImpojPrintCount();
                    if (impojCnt > 0) {
                        cnt += impojCnt;
                    }
                }
            }
        }
        return cnt;
    }

    @Override
    public int setupEditStructure(BookDocument newEditStructure) {
        // Codes: -1 no theme manager, -3 no document for an existing work, -4 restore failed, -2
        // no pages restored, 0 otherwise; a new work returns 0 without building pages here.
        if (mThemeManager == null) {
            return -1;
        }
        if (!newWork) {
            if (newEditStructure == null) {
                return -3;
            }
            pendingEditStructure = newEditStructure;
            if (setupFromStructure(newEditStructure) < 0) {
                return -4;
            }
            if (pages.size() < 1) {
                return -2;
            }
            refreshAllEditData();
        }
        return 0;
    }
}
