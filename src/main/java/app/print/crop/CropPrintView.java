/*
 * Lets the user drag the crop rectangle over a print preview. Touches are handled only when a
 * renderer exists and its paper is full. If cropping is off, a dialog is shown and the touch is
 * declined. A touch down inside the trim area starts a drag, moves shift the rectangle by the
 * finger's travel, and a touch up ends it. onMeasure fits the renderer to the view's measured
 * size.
 */
package app.print.crop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zentalin.ilark.presentation.components.printseditor.PrintRenderView;

import app.element.PrintPreviewRenderer;
import app.resources.Strings;

public class CropPrintView extends PrintRenderView {
    /**
     * True from a touch down inside the trim area until the next touch up; the last touch fields
     * hold the previous position used to compute each move's delta.
     */
    boolean trimming = false;
    float lastTouchX = 0.0f;
    float lastTouchY = 0.0f;

    private void showNotRunCropDialog() {
        new AlertDialog.Builder(getContext()).setMessage(getContext().getString(Strings.not_run_crop)).setPositiveButton(getContext().getString(Strings.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        PrintPreviewRenderer renderer = getPrintsRenderer();
        if (renderer == null) {
            // Returning false on touch down declines the gesture, so the view gets no moves for
            // it.
            return false;
        }
        if (!renderer.isPaperFull()) {
            return false;
        }
        if (!renderer.ismCrop()) {
            showNotRunCropDialog();
            return false;
        } else {
            // Masking drops the pointer index bits; actions other than down, up and move fall
            // through unchanged and are still consumed.
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    float currentX = e.getX();
                    float currentY = e.getY();
                    if (renderer.isTrimArea(currentX, currentY)) {
                        this.trimming = true;
                        this.lastTouchX = currentX;
                        this.lastTouchY = currentY;
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    this.trimming = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.trimming) {
                        currentX = e.getX();
                        currentY = e.getY();
                        float dx = currentX - this.lastTouchX;
                        float dy = currentY - this.lastTouchY;
                        RectF trimrect = renderer.getmTrimRect();
                        RectF imgratc = renderer.getmDrawBitmapRect();
                        // E.g. trim left 10 and right 110 over a bitmap spanning 0 to 200 with dx
                        // = -15 gives left -5, so the horizontal move is dropped while the
                        // vertical one can still apply.
                        float top = trimrect.top + dy;
                        float bottom = trimrect.bottom + dy;
                        float right = trimrect.right + dx;
                        float left = trimrect.left + dx;
                        // each axis only moves while the trim rect stays inside the drawn bitmap
                        if (left < imgratc.left || right > imgratc.right) {
                            left = trimrect.left;
                            right = trimrect.right;
                        }
                        if (top < imgratc.top || bottom > imgratc.bottom) {
                            top = trimrect.top;
                            bottom = trimrect.bottom;
                        }
                        renderer.moveTrimRects(left, top, right, bottom);
                        // The last touch updates even when an axis was blocked, so a blocked move
                        // is lost rather than saved up.
                        this.lastTouchX = currentX;
                        this.lastTouchY = currentY;
                        // Marks the trim as applied before the redraw.
                        renderer.setmTrim(true);
                        invalidate();
                        break;
                    }
                    break;
            }
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        PrintPreviewRenderer renderer = getPrintsRenderer();
        if (renderer != null) {
            // Runs after super.onMeasure so the measured width and height are already set.
            renderer.fitRenderer(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public CropPrintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropPrintView(Context context) {
        super(context);
    }
}
