/*
 * Edits a template page whose frames are split into groups, with one image shared by every frame
 * of a group. setupEditStructure builds one blank page for a new work or restores a saved
 * document, then rejects pages whose frames lack a group id. changeSkin runs on an AsyncTask. It
 * parses the new template XML in the background, downloads its resources and swaps the current
 * page's structure. It then puts the backed-up images back, one per group, and reports a result
 * code to the listener. fillSelectedImage maps selected images onto groups the same way.
 */
package app.book;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.config.AppConfig;
import app.config.BookDocument;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.PageTag;
import app.config.SkinManifest;
import app.config.Skin;
import app.download.ResourceDownloader;
import app.editor.ImageFrameManager;
import app.editor.TaskListener;
import app.model3.PageModel;
import app.model3.SelectedImage;
import app.model3.SkinInfo;
import app.print.BookTagUtils;
import app.print.ObjectCopier;
import app.xml.InvalidBelrarelException;
import app.xml.BelrarelParser2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

import app.exception.NotBelrarelException;
import app.exception.PrintException;

public class TemplateEditor extends BookEditor {
    public TemplateEditor(Context c, String editorNum, boolean newWork, AppConfig config, SkinManifest themeXMLObj, BookDocument editStructure) {
        super(c, editorNum, newWork, config, themeXMLObj, editStructure);
    }

    public boolean notDefineGroupId() {
        // Returns true as soon as one page reports an undefined group id; a page whose lookup
        // throws NullPointerException is skipped instead of ending the check.
        Iterator it = allEditData.iterator();
        while (it.hasNext()) {
            try {
                if (((PageModel) it.next()).getEditStructure().notDefineGroupId()) {
                    return true;
                }
            } catch (NullPointerException e) {
            }
        }
        return false;
    }

    @Override
    public int setupEditStructure(BookDocument newEditStructure) {
        // Codes: -1 no theme manager, -3 no document for an existing work, -4 restore failed, -2
        // no pages, -100 a page lacks group ids, 0 success.
        if (mThemeManager == null) {
            return -1;
        }
        if (newWork) {
            rebuildPagesFromTheme();
            // A new work gets exactly one blank page built from the theme.
            createBlankPages(1);
        } else if (newEditStructure == null) {
            return -3;
        } else {
            pendingEditStructure = newEditStructure;
            if (setupFromStructure(newEditStructure) < 0) {
                return -4;
            }
            // Title and author are read only for restored works.
            updateBookTitleAndAuthor();
        }
        if (pages.size() < 1) {
            return -2;
        }
        refreshAllEditData();
        // The group check runs after the refresh because it walks allEditData.
        if (notDefineGroupId()) {
            return -100;
        }
        return 0;
    }

    @Override
    public int maxImageSelectCount() {
        // Each group takes one image, so the limit is the group count of the first page's
        // document, e.g. 3 groups of 2 frames allow 3 images; a null theme manager, page or
        // document gives 0.
        int maxCnt = 0;
        if (mThemeManager != null) {
            SkinInfo firstPage = mThemeManager.getFirstsCurrentPage();
            if (firstPage != null) {
                BookDocument document = firstPage.getmBelrarelXMLObj();
                if (document != null) {
                    maxCnt = document.imageFrameGroupCount();
                }
            }
        }
        Log.d("dev", "group id count : " + maxCnt);
        return maxCnt;
    }

    @Override
    public void findPageSet() {
        mThemeManager.findPage(pageId);
    }

    @Override
    public void changeSkin(Skin skinObj, TaskListener action) {
        // onPreExecute calls onTaskStart on the main thread, doInBackground runs runChangeSkin off
        // it, and onPostExecute hands the code to onTaskComplete.
        new AsyncTask<Void, Void, Integer>() {
            Activity activity;
            ResourceDownloader downLoad;
            BelrarelParser2 parser;

            {
                // This initializer runs when changeSkin builds the task, on the calling thread
                // before execute; a null activity throws here.
                Activity currentPageActivity = TemplateEditor.this.getActivity();
                this.activity = currentPageActivity;
                this.downLoad = new ResourceDownloader(currentPageActivity);
                this.parser = new BelrarelParser2(currentPageActivity.getApplicationContext());
            }

            @Override
            protected void onPostExecute(Integer result) {
                onTaskResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                action.onTaskStart();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                return runChangeSkin(voids);
            }

            protected void onTaskResult(Integer result) {
                action.onTaskComplete(result);
            }

            // The result codes are -1 for unreadable or missing XML and -202, -244, -247 or -248
            // for parse failures. 1 means the same template, with nothing changed. -246 means the new
            // template has an undefined group id. -23003 means the download failed. 0 means
            // success or a null skin.
            public Integer runChangeSkin(Void... voids) {
                BookDocument newBelrarelXML = null;
                AppConfig cfg = TemplateEditor.this.getConfigXMLObj();
                if (skinObj != null) {
                    String templateFilePath = skinObj.getXMLDownloadPath(cfg);
                    // Without an XML path nothing is parsed and newBelrarelXML stays null.
                    if (templateFilePath != null) {
                        String xmlData = TemplateEditor.this.fileReader.readXML(templateFilePath);
                        if (xmlData == null) {
                            return -1;
                        }
                        try {
                            newBelrarelXML = this.parser.parse(xmlData);
                        } catch (NotBelrarelException e) {
                            e.printStackTrace();
                            return -202;
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            return -244;
                        } catch (XmlPullParserException e3) {
                            e3.printStackTrace();
                            return -244;
                        } catch (PrintException e4) {
                            e4.printStackTrace();
                            return -247;
                        } catch (InvalidBelrarelException e5) {
                            e5.printStackTrace();
                            return -248;
                        }
                    }
                    // The same-template test comes before the null check, so reselecting the
                    // current skin returns 1 even without a parsed document.
                    if (TemplateEditor.this.currentPage.equlsTemplete(skinObj)) {
                        Log.d("dev", "equls templet.");
                        return 1;
                    } else if (newBelrarelXML == null) {
                        // A skin without an XML address has no template to switch to.
                        return -1;
                    } else if (newBelrarelXML.notDefineGroupId()) {
                        return -246;
                    } else {
                        this.downLoad.addDownloadList(skinObj, newBelrarelXML, cfg);
                        // A non-null result from download() counts as failure; the page has not
                        // been changed yet at this point.
                        if (this.downLoad.download() != null) {
                            return Integer.valueOf(-23003);
                        }
                        // The backup is taken before the structure is replaced, and the list is
                        // deep-copied so later edits to the page cannot alter the images being put
                        // back.
                        TemplateEditor.this.currentPage.backupEditData();
                        ArrayList<ImageElement2> imgs = (ArrayList) ObjectCopier.deepCopy(TemplateEditor.this.currentPage.getBackupImageList(true, false));
                        HashMap<String, ImageElement2> imgCheckMap = new HashMap();
                        TemplateEditor.this.currentPage.setEditStructure(newBelrarelXML);
                        TemplateEditor.this.currentPage.setSkinTagObj(skinObj);
                        // The frame list is rebuilt so it matches the new structure before images
                        // are added.
                        TemplateEditor.this.currentPage.refreshImageFrameList();
                        if (imgs.size() > 0) {
                            PageModel newPage = TemplateEditor.this.currentPage;
                            if (newPage != null) {
                                BookDocument newStru = newPage.getEditStructure();
                                if (newStru != null) {
                                    int index;
                                    HashMap<String, ArrayList<ImageFrame>> grp = TemplateEditor.this.currentPage.getEditStructure().getImageFrameGroup();
                                    if (grp.size() > 0) {
                                        ImageElement2 tmpImg;
                                        Object id;
                                        // Group keys come out in HashMap iteration order, so which
                                        // backed-up image lands in which group does not follow the
                                        // old layout.
                                        Iterator it = grp.keySet().iterator();
                                        ArrayList<String> ids = new ArrayList();
                                        while (it.hasNext()) {
                                            ids.add((String) it.next());
                                        }
                                        // one backed-up image per frame group, copied into every frame of that group
                                        index = 0;
                                        it = ids.iterator();
                                        while (it.hasNext()) {
                                            id = (String) it.next();
                                            // With 3 images and 2 groups, images 0 and 1 are used
                                            // and the third is dropped; with 1 image and 3 groups,
                                            // only the first group is filled before the loop
                                            // breaks.
                                            if (index < imgs.size()) {
                                                tmpImg = imgs.get(index);
                                                for (ImageFrame obj : grp.get(id)) {
                                                    if (tmpImg != null) {
                                                        // Each frame gets its own deep copy, so frames in a
                                                        // group never share one image object.
                                                        obj.addImage((ImageElement2) ObjectCopier.deepCopy(tmpImg), TemplateEditor.this.getmOnePtPx());
                                                    }
                                                }
                                                index++;
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                    // The new template file name is recorded on the first page
                                    // tag, which happens only when there were images to restore.
                                    PageTag pageTag = newStru.getPage(0);
                                    if (pageTag != null) {
                                        pageTag.setmTemplet(skinObj.getXMLFileName());
                                    }
                                }
                            }
                        }
                    }
                }
                // A null skin also ends here with 0.
                return Integer.valueOf(0);
            }
        }.execute(new Void[0]);
    }

    @Override
    public void fillSelectedImage() {
        // Needs the selection manager, the frame control and its frame lists; otherwise nothing
        // happens.
        if (this.selectedImageManager != null && this.imgAddRemoveControl != null && this.imgAddRemoveControl.imgFrameLists != null) {
            HashMap<String, SelectedImage> tmpSelectLists = this.selectedImageManager.getSelectLists();
            if (tmpSelectLists.size() > 0) {
                Iterator it = tmpSelectLists.keySet().iterator();
                ArrayList<SelectedImage> SelectedImages = new ArrayList();
                HashMap<String, ArrayList<ImageFrameManager.ImageFrame>> frames = this.imgAddRemoveControl.getImgFrameGroupLists();
                String keyStr = null;
                ArrayList<String> frameKey = new ArrayList();
                while (it.hasNext()) {
                    SelectedImage image = tmpSelectLists.get((String) it.next());
                    // Selected images without an id are left out.
                    if (!(image == null || image.getId() == null)) {
                        SelectedImages.add(image);
                    }
                }
                Iterator it2 = frames.keySet().iterator();
                while (it2.hasNext()) {
                    frameKey.add((String) it2.next());
                }
                // Multiple counts are cleared first, so the counts reflect only the images added
                // in this pass.
                this.selectedImageManager.clearAllMultipleCount();
                if (SelectedImages.size() > 0 && frames.size() > 0) {
                    Iterator it3 = frameKey.iterator();
                    int i = 0;
                    ArrayList<ImageFrameManager.ImageFrame> imgframes = null;
                    while (it3.hasNext()) {
                        keyStr = (String) it3.next();
                        imgframes = (ArrayList) frames.get(keyStr);
                        // Image i goes to the i-th group in key order, e.g. 2 images and 3 groups
                        // leave the third group empty.
                        if (i < SelectedImages.size() && i < frames.size()) {
                            Iterator it4 = imgframes.iterator();
                            while (it4.hasNext()) {
                                ImageFrameManager.ImageFrame frame = (ImageFrameManager.ImageFrame) it4.next();
                                // Every frame of the group gets the same image id, quality flag
                                // and EXIF orientation.
                                addImageMultiple(SelectedImages.get(i).getId(), SelectedImages.get(i).isLowQulity(), frame.getImageFrameTagObj(), SelectedImages.get(i).getExifOrientation());
                            }
                            i++;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void removeMultipleImage_selectImageFrame() {
        if (this.selectImageFrame != null) {
            // The selected frame's image id is passed to removeImage as its URL; nothing happens
            // with no selected frame or no id.
            String url = BookTagUtils.getImageId(this.selectImageFrame);
            if (url != null) {
                removeImage(url);
            }
        }
    }
}
