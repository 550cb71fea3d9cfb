/*
 * Wraps a page renderer in an Android view: init picks the renderer kind and its frame and touch
 * flags from the work mode, and the view then forwards drawing, measuring and touch events to it.
 * The renderer is built with the last measured size, which is zero before the first measure, and
 * onMeasure refits it on every measure pass. Every invalidate also asks the parent for a layout,
 * so redraws caused by touch lead to a fresh measure and refit. Calls that reach the renderer are
 * skipped while it is null, that is before init or after unInit.
 */
package com.zentalin.ilark.presentation.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import bitmapcache.ItemBitmapCache;

import app.config.BookDocument;

import app.editor.EditActions;
import app.editor.ImageSelectionView;

import app.element.PageRenderer;

public class BookEditorRenderView extends View {

    /**
     * Selects the renderer in init: IMAGE_SELECTOR builds an ImageSelectionView, while RENDER_ONLY
     * and EDIT build a plain PageRenderer, and only RENDER_ONLY turns touch off.
     */
    public enum WorkMode {
        IMAGE_SELECTOR, EDIT,RENDER_ONLY
    }
    private  int   viewWidth;
    private  int   viewHeight;

    private  boolean touchEnabled;
    /**
     * Passed to runDraw on every draw; only EDIT mode sets it true.
     */
    private  boolean drawFrame;

    public  WorkMode workMode = WorkMode.IMAGE_SELECTOR;
    private  PageRenderer.PageDirection pageMode = PageRenderer.PageDirection.DOUBLE;

    private PageRenderer renderer;
    /**
     * Kept here so a value set before init still reaches the renderer that init creates.
     */
    private  boolean showTargetImageFrame = false;

    private void initialize() {
    }

    public PageRenderer  getBookRenderer() {
        return renderer;
    }

    public void init(BookDocument book, EditActions editor,
                     WorkMode workMode, PageRenderer.PageDirection pageMode, ItemBitmapCache cache) {

        // A null book leaves the earlier renderer, modes and flags unchanged.
        if(book==null) { return;}

        this.pageMode = pageMode;
        this.workMode = workMode;
        boolean drawDoubleFrameBorder = false;

        if (this.workMode == WorkMode.IMAGE_SELECTOR) {
            this.drawFrame = false;
            this.touchEnabled = true;
            // The view's context must be an Activity here, otherwise the cast throws
            // ClassCastException.
            this.renderer = new ImageSelectionView((Activity)this
                    .getContext(), book, viewWidth,
                    viewHeight, editor,  this, this.pageMode, cache);
            drawDoubleFrameBorder = true;
        }
        else if (this.workMode == WorkMode.RENDER_ONLY) {
            this.drawFrame = false;
            this.touchEnabled = false;
            this.renderer = new PageRenderer(this.getContext(), book,
                    viewWidth, viewHeight, editor, this,  this.pageMode, cache);
            this.renderer.setTouchDisable(!this.touchEnabled);
        }
        else {
            this.drawFrame = true;
            this.touchEnabled = true;
            this.renderer = new PageRenderer(this.getContext(), book,
                    viewWidth, viewHeight, editor, this,  this.pageMode, cache);
            drawDoubleFrameBorder = true;
        }

        // The frame border is on for IMAGE_SELECTOR and EDIT and off for RENDER_ONLY.
        if (drawDoubleFrameBorder) {
            renderer.setShowFrameBorder(true);
        }
        else {
            renderer.setShowFrameBorder(false);
        }

        renderer.setShowTargetImageFrame(showTargetImageFrame);

    }

    public void setImgBuffer(ItemBitmapCache cache) {
        if(renderer!=null){
        renderer.setImgBuffer(cache);
        }
    }

    public BookEditorRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public   BookEditorRenderView(Context context) {
        super(context);
        this.initialize();
    }
    public void clearSelectElement(){
        if(renderer!=null) {
            renderer.selectElement(null);
        }
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
        ViewParent parent = getParent();
        if (parent!=null) {
            // The parent layout request makes a later pass call onMeasure, which refits the
            // renderer to the current size.
            parent.requestLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(renderer!=null) {
            renderer.runDraw(canvas, drawFrame);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h =  this.getMeasuredHeight();
        int w =  this.getMeasuredWidth();
        this.viewWidth = w;
        this.viewHeight = h;
        if(renderer!=null) {
            renderer.fitRenderer(w, h,this.pageMode);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When touch is off or no renderer exists, events fall through to the default View
        // handling.
        if (this.touchEnabled && renderer != null) {
            boolean k=renderer.touchEventListener(event);
            invalidate();
            return k;
        }
        else  {
            return super.onTouchEvent(event);
        }

    }

    public void reDrawEelement() {
        try {
            // A null renderer ends in the caught NullPointerException, and the view is still
            // invalidated.
            renderer.initElementRenderer();
        } catch (NullPointerException npe) {}
        this.invalidate();
    }

    public  void refreshBackgroundColor( ) {
        if (renderer!=null) {
          renderer.loadBackgroundColor();
            this.invalidate();
        }
    }

    public  void setRendererSize(int width,int height ) {
        // Only passes the size along; unlike onMeasure it neither refits nor invalidates.
        if (renderer != null) {
            renderer.setViewWidth(width);
            renderer.setViewHeight(height);
        }

    }

    public void  setShowTargetImageFrame(boolean showTargetImageFrame) {
        this.showTargetImageFrame = showTargetImageFrame;
        if (this.renderer != null) {
            this.renderer.setShowTargetImageFrame(showTargetImageFrame);
        }
    }

    public void unInit() {
        if (this.renderer != null) {
            this.renderer.unInit();
        }
        // After this, every renderer call in this view is skipped until init runs again.
        this.renderer = null;
    }

}
