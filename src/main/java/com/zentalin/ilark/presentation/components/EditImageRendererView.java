/*
 * Hosts a crop and adjust editor in an Android view, forwarding drawing, measuring, touch and each
 * edit command to a CropView. The CropView, the book editor and the image frame are held only
 * through weak references, so this view does not keep them alive; each method fetches the CropView
 * afresh and does nothing once it is gone. Colour changes such as brightness, contrast,
 * saturation, effect and retouch level make the CropView reload its bitmap before the redraw,
 * while rotation, crop option, opacity and reset only redraw. init must run before the edit calls
 * have any effect, and onMeasure refits the editor whenever the measured size changes.
 */
package com.zentalin.ilark.presentation.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.book.BookEditor;

import app.config.ImageFrame;

import app.editor.CropView;

import app.belrarel.ResourceStorage;

public class EditImageRendererView extends View {

    private String localPath = "";
    /**
     * Raw WeakReferences; the getters below cast what they hold and give null when the reference
     * was never set or its target was collected.
     */
    private WeakReference bookControlRef;
    private WeakReference cropRotateRendererRef;
    private WeakReference imageFrameTagRef;
    private int viewWidth;
    private int viewHeight;
    private boolean groupEdit = false;

    /**
     * Used after colour adjustments, whose result needs a rebuilt bitmap before it can be drawn.
     */
    private void reloadAndRedraw(){
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null) {
            cropRotateRenderer.reloadBitmap();
        }
        reDraw();
    }

    private BookEditor getBookControl() {
        BookEditor c = null;
        if (bookControlRef!=null) {
            c = (BookEditor)bookControlRef.get();

        }
        return  c;
    }

    private CropView getCropRotateRenderer() {
        CropView renderer = null;
        if (cropRotateRendererRef!=null) {
            renderer = (CropView)cropRotateRendererRef.get();
        }
        return  renderer;
    }

    private ImageFrame getImageFrameTagObj() {
        ImageFrame frame = null;
        if (imageFrameTagRef!=null) {
            frame = (ImageFrame)imageFrameTagRef.get();
        }
        return frame;
    }

    public EditImageRendererView(Context context) {
        super(context);
    }

    /**
     * imageFrameTag must be non-null, since its image path is read right away; a null
     * cropRotateRenderer is allowed and leaves every later call a no-op.
     */
    public void init(BookEditor bookControl, ImageFrame imageFrameTag, CropView cropRotateRenderer) {

        bookControlRef = new WeakReference(bookControl);
        imageFrameTagRef = new WeakReference(imageFrameTag);
        cropRotateRendererRef = new WeakReference(cropRotateRenderer);
        this.localPath = imageFrameTag.getImage()
                            .getLocalPath(ResourceStorage.getInstance(getContext()));
        this.setBackgroundColor(Color.TRANSPARENT);
        if (cropRotateRenderer!=null) {
            // Fits now only when an earlier init and measure already recorded a size; otherwise
            // both sizes are still zero and the fit happens on a later onMeasure that sees a new
            // size.
            if (viewWidth != 0 || viewHeight != 0) {
                cropRotateRenderer.fitRenderer(viewWidth, viewHeight);
            }
            this.invalidate();
        }
    }

    public void rotate(CropView.RotateOption type) {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null) {
            cropRotateRenderer.rotate(type);
            this.reDraw();
        }
    }

    public void selectCropOption(CropView.CropOption option) {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null)
        {
            cropRotateRenderer.selectCropOption(option);
            this.reDraw();
        }
    }

    public EditImageRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditImageRendererView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getAutoRetouch() {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        // Reports level 0 when the CropView is gone.
        return cropRotateRenderer != null ? cropRotateRenderer.getPsFilter() : 0;
    }

    public Bitmap getImgSrc() {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        return cropRotateRenderer != null ? cropRotateRenderer.getOriginalImgSrc() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null)  {
            cropRotateRenderer.runDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if (cropRotateRenderer!=null) {
            // The stored size changes only here and only while a CropView exists, so an unchanged
            // size skips the refit; going from 0x0 to 1080x720 fits once, and a repeat of 1080x720
            // does not.
            if ((viewWidth != measuredWidth) || (viewHeight != measuredHeight)) {
                viewHeight = measuredHeight;
                viewWidth = measuredWidth;
                cropRotateRenderer.fitRenderer(measuredWidth, measuredHeight);
                reDraw();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts true so events are still consumed when no CropView is present.
        boolean result = true;
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null)  {
            result = cropRotateRenderer.onTouchEvent(event);
            invalidate();
        }
        return result;
    }


    public void reDraw(){
        invalidate();
    }

    public void removeBitmap() {
    }

    public void reset(){
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer !=null)  {
            cropRotateRenderer.reset();
            reDraw();
        }
    }

    public void save() {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null) {
            // Saving does not redraw the view.
            cropRotateRenderer.save();
        }
    }

    public void setAutoRetouch(int level) {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null) {
            cropRotateRenderer.setPsFilter(level);
            reloadAndRedraw();
        }
    }

    public void setBrightness(int level) {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null) {
            cropRotateRenderer.setBrightness(level);
            reloadAndRedraw();
        }
    }

    public void setContrast(int level) {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null) {
            cropRotateRenderer.setContrast(level);
            reloadAndRedraw();
        }
    }

    public void setEffectFilter(int filterValue) {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null) {
            cropRotateRenderer.setEffect(filterValue);
            reloadAndRedraw();
        }
    }

    public void setGroupEdit(boolean groupEdit) {
        // The flag is recorded even when no CropView is present to receive it.
        this.groupEdit = groupEdit;
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null) {
            cropRotateRenderer.setGroupEdit(groupEdit);
        }
    }

    public void setOpacity(float level)
    {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null)
        {
            // Unlike the colour levels, opacity only triggers a redraw, not a bitmap reload.
            cropRotateRenderer.setOpacity(level);
            reDraw();
        }
    }

    public void setSaturation(int level) {
        CropView cropRotateRenderer = this.getCropRotateRenderer();
        if (cropRotateRenderer!=null)
        {
            cropRotateRenderer.setSaturation(level);
            reloadAndRedraw();
        }
    }
}
