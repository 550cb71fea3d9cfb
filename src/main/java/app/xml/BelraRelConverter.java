package app.xml;

import android.content.Context;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.config.BookDocument;
import app.config.FontList;
import app.config.PageCollection;
import app.config.StyleInfo;
import com.jamesmurty.utils.XMLBuilder;

import java.util.ArrayList;

/**
 * Base of the belrarel exporter: holds the context, the editor's config and the builder, and
 * joins the per-page documents of a book into one document.
 */
public class BelraRelConverter {
    protected Context context;
    protected GlobalConfig config;
    protected XMLBuilder xmlBuilder;

    public BelraRelConverter(Context context) {
        this.context = context;
        this.config = (GlobalConfig) context.getApplicationContext();
    }

    /**
     * Returns one document holding the pages of every given document in order, with the fonts of
     * all of them (each id once). Null when the list is empty or a document has no book.
     */
    public BookDocument createBelraRelObj(ArrayList<BookDocument> pageDocs) {
        if (pageDocs == null || pageDocs.isEmpty()) {
            return null;
        }
        BookDocument first = pageDocs.get(0);
        BookDocument doc = new BookDocument();
        doc.setVersion(first.getVersion());
        doc.setUnit(first.getUnit());
        doc.setLastUpdate(first.getLastUpdate());
        doc.setThemeSetId(first.getThemeSetId());
        PageCollection book = new PageCollection();
        FontList defs = new FontList();
        ArrayList<String> fontIds = new ArrayList<String>();
        for (BookDocument pageDoc : pageDocs) {
            if (pageDoc == null || pageDoc.getBook() == null) {
                return null;
            }
            if (book.getGlobalOptionTagObj() == null) {
                book.setGlobalOptionTagObj(pageDoc.getBook().getGlobalOptionTagObj());
            }
            book.getPageTags().addAll(pageDoc.getBook().getPageTags());
            if (pageDoc.getDefs() != null) {
                for (StyleInfo font : pageDoc.getDefs().getFonts()) {
                    if (font != null && !fontIds.contains(font.getId())) {
                        fontIds.add(font.getId());
                        defs.getFonts().add(font);
                    }
                }
            }
        }
        book.setCount(book.getPageTags().size());
        doc.setBook(book);
        doc.setDefs(defs);
        return doc;
    }
}
