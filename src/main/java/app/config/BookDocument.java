/*
 * Holds one book being edited: format strings, font definitions, two edit-area rectangles and a
 * PageCollection whose pages each carry a draw list of SvgElement objects. Most methods walk every
 * page's draw list and filter by instanceof. They treat ImageFrame objects as frames grouped by
 * getId, and TextFrameTag objects as text fields keyed by a macro label. backupBook stores a deep
 * copy that restoreBook swaps back in and then drops, so a restore must follow a backup or book
 * becomes null. Several page-index helpers catch exceptions and return defaults instead.
 */
package app.config;

import android.graphics.RectF;
import android.util.Log;

import app.print.ObjectCopier;
import app.print.SerializableRect;
import app.print.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BookDocument implements Serializable {

    private String version;
    private String unit;
    private String xmlStringData;
    private FontList defs;
    private PageCollection book;
    /**
     * The getter hands back this same object typed as RectF, so edits made through it change the
     * stored area.
     */
    private SerializableRect editAreaPt = new SerializableRect();

    public void setmEditAreaPt(float left, float top, float right, float bottom) {
        this.editAreaPt.set(left, top, right, bottom);
    }

    public RectF getmEditAreaPt() {
        return this.editAreaPt;
    }

    /**
     * Kept apart from editAreaPt and exposed the same way, as the live object rather than a copy.
     */
    private SerializableRect textEditAreaPt  = new SerializableRect();
    public void setmTextEditAreaPt(float left, float top, float right, float bottom) {
        this.textEditAreaPt.set(left, top, right, bottom);
    }
    public RectF getmTextEditAreaPt() {
        return this.textEditAreaPt;
    }

    private String lastUpdate;
    private String themeSetId;


    /**
     * Does nothing when no book is loaded; otherwise the page collection does the reassignment.
     */
    public void resetElementId() {
        if (book != null) {
            book.resetElementId();
        }
    }

    /**
     * Removes every ImageFrame from every page in two passes. Element IDs are gathered first
     * because deleting from a draw list while a for-each loop walks it would throw
     * ConcurrentModificationException. Removal matches getElementId, not the group ID that the
     * grouping methods use.
     */
    public void removeImageFrame() {
        if (book != null) {
            if (book.getPageTags() == null) return;

            ArrayList<String> IdList = new ArrayList<String>();
            for (PageTag pag : book.getPageTags()) {
                for (SvgElement elem : pag.getDrawTags()) {
                    if (elem instanceof ImageFrame) {
                        IdList.add(elem.getElementId());
                    }
                }
            }

            // each collected frame is removed from the page that holds it
            for (String Id : IdList) {
                if (Id != null) {
                    for (PageTag pag : book.getPageTags()) {
                        // removeDrawElement drops only the first match, so stopping at the first
                        // page that succeeds removes one frame per collected ID. Two frames
                        // sharing an element ID appear twice in IdList and are both removed.
                        if (pag.removeDrawElement(Id)) break;
                    }
                }
            }

        }
    }

    public void backupBook() {
        if(book!= null) {
            // The deep copy keeps later edits to book out of the backup; with no book the previous
            // backup stays as it was.
            backup = (PageCollection) ObjectCopier.deepCopy(book);
        }
    }

    public void restoreBook() {
        // Without a prior backupBook call, backup is null and the book is cleared; because backup
        // is cleared here, a second restore in a row also leaves book null.
        book = backup;
        backup = null;
    }

    private PageCollection backup;

    /**
     * getPageType yields an empty string for a bad index, so this check and isCorver are then both
     * false; the comparison ignores case.
     */
    public boolean isPage(int idx) {
        String type = getPageType(idx);
        return "page".equalsIgnoreCase(type);
    }
    public boolean isCorver(int idx) {
        String type = getPageType(idx);
        return "cover".equalsIgnoreCase(type);
    }


    /**
     * Counts distinct non-empty group IDs, using map keys as a set: frames with IDs "a", "a", "b"
     * and "" give 2. Unlike some of the other frame methods, it does not check getPageTags for
     * null.
     */
    public int imageFrameGroupCount() {
        HashMap<String, String> IdMap = new HashMap<String, String>();

        if (book != null) {
            for (PageTag pag : book.getPageTags()) {
                for (SvgElement elem : pag.getDrawTags()) {
                    if (elem instanceof ImageFrame) {
                        ImageFrame frame = (ImageFrame) elem;
                        String Id = frame.getId();
                        if (Id != null && Id.length() > 0) {
                            IdMap.put(Id, "");
                        }
                    }
                }
            }
        }
        return IdMap.size();

    }

    /**
     * Returns true as soon as any ImageFrame on any page has a null or empty group ID, and false
     * when there are no frames or no book.
     */
    public boolean notDefineGroupId() {
        if (book != null) {
            for (PageTag pag : book.getPageTags()) {
                for (SvgElement elem : pag.getDrawTags()) {
                    if (elem instanceof ImageFrame) {
                        ImageFrame frame = (ImageFrame) elem;
                        String Id = frame.getId();
                        if (Id == null) {
                            return true;
                        }
                        if (Id.length() < 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts every ImageFrame, so each grouped frame is counted: with IDs "a", "a", "b" this gives
     * 3 where imageFrameGroupCount gives 2. Null pages are skipped.
     */
    public int imageFrameCount() {
        int Ct = 0;
        if (book != null) {
            for (PageTag pag : book.getPageTags()) {
                if (pag != null) {
                    for (SvgElement elem : pag.getDrawTags()) {
                        if(
                            elem != null) {
                            if (elem instanceof ImageFrame) {
                                Ct++;
                            }
                        }
                    }
                }
            }
        }
        return Ct;
    }

    /**
     * New frames always go to the first page; with an empty page list, get(0) throws
     * IndexOutOfBoundsException.
     */
    public void addImageFrame(ImageFrame frame) {
        if (book != null && book.getPageTags() != null) {
            book.getPageTags().get(0).addDrawTag(frame);
        }
    }
    /**
     * Targets the same first page as the single-frame version and appends in list order; an empty
     * list changes nothing.
     */
    public void addImageFrame(ArrayList<ImageFrame> frames) {
        if (book != null && frames != null && book.getPageTags() != null) {
            if (frames.size() > 0) {
                PageTag page = book.getPageTags().get(0);
                for (ImageFrame frm : frames) {
                    page.addDrawTag(frm);
                }
            }
        }
    }

    /**
     * The list is new, but it holds the frames themselves in page order and then draw order, so
     * changes made to them affect the book.
     */
    public ArrayList<ImageFrame> getImageFrame() {
        ArrayList<ImageFrame> frames = new ArrayList<ImageFrame>();

        if (book != null) {
            if (book.getPageTags() == null) return frames;

            for (PageTag pag : book.getPageTags()) {
                for (SvgElement elem : pag.getDrawTags()) {
                    if (elem instanceof ImageFrame) {
                        frames.add((ImageFrame) elem);
                    }
                }
            }
        }
        return frames;
    }

    /**
     * The group ID match is exact and case-sensitive here, while PageTag's group sync methods
     * ignore case; a null findId yields an empty list.
     */
    public ArrayList<ImageFrame> getImageFrame(String findId) {
        ArrayList<ImageFrame> frames = new ArrayList<ImageFrame>();

        if (book != null && findId != null) {
            if (book.getPageTags() == null) return frames;

            for (PageTag pag : book.getPageTags()) {
                for (SvgElement elem : pag.getDrawTags()) {
                    if (elem instanceof ImageFrame) {
                        ImageFrame frame = (ImageFrame) elem;
                        String Id = frame.getId();
                        if (Id != null && Id.length() > 0) {
                            if (Id.equals(findId)) {
                                frames.add(frame);
                            }
                        }

                    }
                }
            }
        }
        return frames;
    }

    /**
     * Groups frames by getId, keeping page and draw order within each list; frames with a null or
     * empty ID are left out.
     */
    public HashMap<String, ArrayList<ImageFrame>> getImageFrameGroup() {
        HashMap<String, ArrayList<ImageFrame>> frames = new HashMap<String, ArrayList<ImageFrame>>();
        if (book != null) {
            if (book.getPageTags() == null) return frames;

            for (PageTag pag : book.getPageTags()) {
                for (SvgElement elem : pag.getDrawTags()) {
                    if (elem instanceof ImageFrame) {
                        ImageFrame frm = (ImageFrame) elem;
                        String Id = frm.getId();
                        if (Id != null && Id.length() > 0) {
                            if (!frames.containsKey(Id)) {
                                frames.put(Id, new ArrayList<ImageFrame>());
                            }
                            frames.get(Id).add(frm);
                        }
                    }
                }
            }

        }
        return frames;
    }

    public ArrayList<ImageFrame> getLayout() {
        return getImageFrame();
    }


    /**
     * An index at or past the page count is ignored; a negative one passes the size check and get
     * throws. book must be non-null.
     */
    public void addDrawTag(int pagidx, SvgElement elemt) {
        if (book.getPageTags() != null && book.getPageTags().size() > pagidx) {
            PageTag pg = book.getPageTags().get(pagidx);
            pg.addDrawTag(elemt);
        }
    }

    // sel: 0 = background image, 1 = skin background, 2 = either
    public int getBackgroundIdx(int sel) {
        // Only the first page is scanned. The result is the draw-list index of the first element
        // whose image matches sel, whether that element is a bare ImageElement2 or an ImageFrame
        // holding one. It is -1 if nothing matches or if sel is outside 0 to 2.
        int bgimageidx = -1;

        if (book != null && book.getPageTags() != null && book.getPageTags().size() > 0) {
            PageTag page = book.getPageTags().get(0);
            if (page != null && page.getDrawTags() != null) {
                ArrayList<SvgElement> ar = page.getDrawTags();
                for (int i = 0; i < ar.size(); ++i) {
                    SvgElement elment = ar.get(i);
                    ImageElement2 img = null;
                    if (elment instanceof ImageElement2) {
                        img = (ImageElement2) elment;
                    } else if (elment instanceof ImageFrame) {
                        ImageFrame fram = (ImageFrame) elment;
                        if (fram != null) {
                            img = fram.getImage();
                        }
                    }

                    if (img != null) {
                        if (sel == 0) {
                            if (img.isBackground()) {
                                bgimageidx = i;
                            }
                        } else if (sel == 1) {
                            if (img.isSkinTypeBackground()) {
                                bgimageidx = i;
                            }
                        } else if (sel == 2) {
                            if (img.isBackground()) {
                                bgimageidx = i;
                            } else if (img.isSkinTypeBackground()) {
                                bgimageidx = i;
                            }
                        }
                    }
                    // Breaking on the first hit makes the earliest index win: with [text, frame
                    // holding a skin background, background image], sel 2 gives 1 and sel 0 gives
                    // 2.
                    if (bgimageidx != -1) break;
                }
            }
        }
        return bgimageidx;
    }


    public void setXmlStringData(String xmlData) {
        this.xmlStringData = xmlData;
    }

    public String getXmlStringData() {
        return xmlStringData;
    }

    /**
     * Both setters write through setText, so every text frame labelled with the macro, in any
     * letter case, receives the value.
     */
    public void setBookAuthor(String value) {
        setText(value, "@author");
    }

    public void setBookTitle(String value) {
        setText(value, "@title");
    }

    /**
     * Returns the value of the first text frame whose macro equals the argument exactly, searching
     * pages in order; null if none matches or macro is null.
     */
    public String getText(String macro) {
        if (macro == null)
            return null;

        if (book != null) {
            for (PageTag pag : book.getPageTags()) {
                if (pag != null && pag.getDrawTags() != null) {
                    ArrayList<SvgElement> elems = pag.getDrawTags();
                    if (elems != null) {
                        for (SvgElement elem : elems) {
                            if (elem instanceof TextFrameTag) {
                                TextFrameTag tf = (TextFrameTag) elem;
                                if (tf != null) {
                                    TextStyle text = tf.getText();
                                    String macro_lbl = tf.getMacro();

                                    if (text != null && macro_lbl != null) {
                                        if (macro_lbl.equals(macro)) {
                                            if (text != null)
                                                return text.getValue();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public void setText(String value, String macro) {
        if (macro == null)
            return;

        ArrayList<TextStyle> copydraw = new ArrayList<TextStyle>();

        if (book != null) {
            for (PageTag pag : book.getPageTags()) {
                if (pag != null && pag.getDrawTags() != null) {
                    ArrayList<SvgElement> elems = pag.getDrawTags();
                    if (elems != null) {
                        for (SvgElement elem : elems) {
                            if (elem instanceof TextFrameTag) {
                                TextFrameTag tf = (TextFrameTag) elem;
                                if (tf != null) {
                                    TextStyle text = tf.getText();
                                    String macro_lbl = tf.getMacro();

                                    if (text != null && macro_lbl != null) {
                                        if (macro_lbl.equalsIgnoreCase(macro)) {
                                            copydraw.add(text);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        for (TextStyle st : copydraw) {
            st.setValue(value);
        }
    }

    /**
     * Uses the same case-sensitive conditions as getText, so it is true exactly when getText would
     * find the macro.
     */
    public boolean existMacro(String macro) {
        if (macro == null)
            return false;

        if (book != null) {
            for (PageTag pag : book.getPageTags()) {
                if (pag != null && pag.getDrawTags() != null) {
                    ArrayList<SvgElement> elems = pag.getDrawTags();
                    if (elems != null) {
                        for (SvgElement elem : elems) {
                            if (elem instanceof TextFrameTag) {
                                TextFrameTag tf = (TextFrameTag) elem;
                                if (tf != null) {
                                    TextStyle text = tf.getText();
                                    String macro_lbl = tf.getMacro();

                                    if (text != null && macro_lbl != null) {
                                        if (macro_lbl.equals(macro)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public PageCollection getBook() {
        return book;
    }

    public void setBook(PageCollection book) {
        this.book = book;
    }

    public FontList getDefs() {
        return defs;
    }

    public void setDefs(FontList defs) {
        this.defs = defs;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getThemeSetId() {
        return themeSetId;
    }

    public void setThemeSetId(String themeSetId) {
        this.themeSetId = themeSetId;
    }

    /**
     * Defaults to 1. A missing book, or a null link in the page, import wrapper or import object
     * chain, is caught and also gives 1, as does an index past the end. A negative index passes
     * the size check and reaches get.
     */
    public int getPrintCount(int pag_idx) {
        int cnt = 1;
        try {
            if (book.getPageTags().size() > pag_idx) {
                cnt = book.getPageTags().get(pag_idx).getImpo_j().getImpo_j_obj().getCount();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return cnt;
    }

    /**
     * Writes nothing when the index is past the end or any link in the chain is null; that
     * NullPointerException is caught and printed.
     */
    public void setPrintCount(int pag_idx, int count) {

        try {
            if (book.getPageTags().size() > pag_idx) {
                book.getPageTags().get(pag_idx).getImpo_j().getImpo_j_obj().setCount(count);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "" for a negative or out-of-range index or a missing book, but returns null when the
     * page exists and has no type set.
     */
    public String getPageType(int pag_idx) {

        if (pag_idx < 0) return "";

        String type = "";
        try {
            type = getBook().getPageTags().get(pag_idx).getType();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Negative indexes are ignored; out-of-range indexes and a missing book are caught and
     * printed.
     */
    public void setPageType(int pag_idx, String type) {
        if (pag_idx < 0) return;

        try {
            getBook().getPageTags().get(pag_idx).setType(type);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no book or the index is at or past the end; a negative index is
     * not checked and reaches get.
     */
    public PageTag getPage(int page) {

        PageTag tag = null;
        if (book != null && book.getPageTags().size() > page) {
            tag = book.getPageTags().get(page);
        }
        return tag;
    }

    /**
     * Compares UrlUtils.getFileName of the page's stored template with that of the skin's XML
     * path, case-sensitively. The page already stores the getFileName form, and it is applied
     * again here. A null skin, a null result or an index outside the page list gives false.
     */
    public boolean equlsTemplet(Skin skin, int sel) {
        if (book == null) return false;

        if (skin != null && sel < book.getPageTags().size() && sel > -1) {

            PageTag page = book.getPageTags().get(sel);
            String name = UrlUtils.getFileName(page.getmTemplet());

            String changeTempletName = UrlUtils.getFileName(skin.getXml());

            if (name != null && changeTempletName != null) {
                Log.d("dev", "equlsTemplet currentTempletName : "+name+ " changeTempletName / "+changeTempletName );
                return name.equals(changeTempletName);
            }
        }
        return false;

    }


    /**
     * True when there is no book or the book has no pages; any page at all makes it false.
     */
    public boolean emptyPage() {
        boolean empty = true;
        if (book != null) {
            if(book.getPageTags().size() >= 1) {
                return false;
            }
        }

        return empty;

    }



}
