/*
 * Serializable page set made of a count, a book-wide option object and a list of page tags.
 * resetElementId walks each page's draw tags and has every element reset its own id. The count is
 * stored separately and is not derived from the list size.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

public class PageCollection implements Serializable {
    private int count;
    private BookOption globalOptionTagObj;
    private ArrayList pageTags = new ArrayList();

    public int getCount() {
        return this.count;
    }

    public BookOption getGlobalOptionTagObj() {
        return this.globalOptionTagObj;
    }

    public ArrayList<PageTag> getPageTags() {
        return this.pageTags;
    }

    public void resetElementId() {
        if (this.pageTags != null) {
            // Null pages and pages without a draw-tag list are skipped.
            for (PageTag pageTag : (ArrayList<PageTag>) this.pageTags) {
                if (pageTag != null) {
                    ArrayList<SvgElement> drawTags = pageTag.getDrawTags();
                    if (drawTags != null) {
                        // Each element resets itself; containers such as TextFrameTag go on to
                        // reset their children.
                        for (SvgElement drawTag : drawTags) {
                            drawTag.resetElementId();
                        }
                    }
                }
            }
        }
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void setGlobalOptionTagObj(BookOption bookOption) {
        this.globalOptionTagObj = bookOption;
    }
}
