/*
 * Replaces element selection with removal on a tap. The renderer looks for an image frame at the
 * touched point. If the hosting context implements ImageRemoveListener, it reports that frame's
 * image as an original file name.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.book.BookEditor;
import app.config.BookDocument;
import app.element.ElementFrame;
import app.element.PageRenderer;
import app.element.ViewElement;
import bitmapcache.ItemBitmapCache;

public class ImageSelectionView extends PageRenderer {

    public ImageSelectionView(Activity activity, BookDocument document, float width, float max_height,
                              EditActions edit_callbacks, View canvasView,
                              PageRenderer.PageDirection pageDirection, ItemBitmapCache cacheManager) {
        super(activity, document, width, max_height, edit_callbacks, canvasView, pageDirection, cacheManager);
    }

    @Override
    public void selectElement(float x, float y) {

        Context context = getContext();
        BookEditor controller = getBookControl();

        // Without a context or an editor there is no listener to call and no thumbnail maker to
        // resolve names, so the tap is ignored.
        if (context == null || controller == null) return;

        // Selection is cleared both here and in EditActions before the hit test, so no element
        // stays selected after any tap, even when nothing is removed.
        selectedElement = null;

        EditActions.setCurrentSelectElement(null);

        ViewElement element = getElement(x, y);

        if (element != null && element instanceof ElementFrame) {
            ElementFrame frame = (ElementFrame)element;

            if (frame.getFrameType() == ElementFrame.FrameType.IMAGE_FRAME){
                String original = getSrc(frame);

                if (original != null) {
                    if (context instanceof ImageRemoveListener) {
                        // The frame's source goes through the thumbnail maker to get the original
                        // file name, which is the name the listener receives.
                        original = controller.getmThumbnailMaker().getOriginalFileName(original);
                        ((ImageRemoveListener)context).removeImage(original);
                    }
                }
            }
        }
    }
}
