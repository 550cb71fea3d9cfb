/*
 * Page surface view that swallows touch input and forwards two display flags to the inherited
 * cropView. The flags are stored when set and reapplied after every surfaceChanged, so values
 * given before cropView exists still reach it.
 */
package app.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.book.BookEditor;
import app.config.SvgElement;
import app.model3.PageModel;
import bitmapcache.ItemBitmapCache;

public class CropEditView extends PageSurfaceView {


    public CropEditView(Context context, BookEditor project, PageModel page, ItemBitmapCache bitmapCache) {
        super(context,project,page, bitmapCache);
    }
    public CropEditView(Context context, BookEditor project, PageModel page, SvgElement element, ItemBitmapCache bitmapCache) {
        super(context,project,page, bitmapCache);
        this.svgElement = element;
    }

    private boolean showCropPoints = true;
    private boolean touchDisabled = false;
    SvgElement svgElement;

    /**
     * Returns true without calling super, so every touch is consumed and none reaches the
     * inherited handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Empty override: saving coordinates does nothing in this view.
     */
    @Override
    public void saveCoord() {

    }

    /**
     * The flag is kept so a renderer set up later gets it.
     */
    public void setShowCropPointArea(boolean show) {
        this.showCropPoints = show;
        if(this.cropView != null) {
            this.cropView.setDrawCropPoint(show);
        }
    }

    /**
     * Stored as well as applied, so surfaceChanged can hand it to a cropView created later.
     */
    public void setTouchDisable(boolean td) {
        this.touchDisabled = td;
        if(this.cropView != null) {
            this.cropView.setTouchDisable(touchDisabled);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder,format,width,height);
        if(this.cropView != null) {
            this.cropView.setDrawCropPoint(this.showCropPoints);
            this.cropView.setTouchDisable(this.touchDisabled);
        }
    }
}
