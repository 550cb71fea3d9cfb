/*
 * Shows a print preview by handing all drawing to a PrintPreviewRenderer that init creates, while
 * the view only forwards its measured size, redraw requests and reload calls to it. init must run
 * before the first draw, because onDraw calls the renderer with no null check; onMeasure and
 * reload skip their work until the renderer exists. The low-quality flag is cached in the view,
 * taken from the renderer on init and reload.
 */
package com.zentalin.ilark.presentation.components.printseditor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.editor.TaskListener;
import app.element.PrintPreviewRenderer;
import app.model3.PrintSpec;

public class PrintRenderView extends View {

    private boolean qualityLow;

    private PrintPreviewRenderer renderer;

    public PrintRenderView(Context context) {
        super(context);
    }

    public PrintPreviewRenderer getPrintsRenderer() {
        return renderer;
    }

    /**
     * Each call replaces any earlier renderer. The bitmap loads asynchronously, and its completion
     * callback only calls invalidate, so the view redraws once the image has loaded.
     */
    public void init(PrintSpec spec, float width, float height, boolean roundEdges){

        renderer = new PrintPreviewRenderer();
        renderer.init(spec, width, height, getContext(), roundEdges, false);
        // The quality flag is read here and again on reload. setmQualityLow can overwrite it later.
        qualityLow = renderer.checkQualityLow();

        renderer.loadBitmap(new TaskListener() {

            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Object result) {

                invalidate();
            }

            @Override
            public void onProgressUpdate(int type, int total, Object progress) {

            }

        });
    }

    public PrintRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Re-reads the spec size on the existing renderer. Unlike reload, it leaves the cached
     * low-quality flag as it was.
     */
    public void chagePrintSpecData(){
        renderer.reloadPrintSpecSize();
        invalidate();
    }

    public boolean ismQualityLow() {
        return qualityLow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        if(renderer != null){
            renderer.fitRenderer(width, height);
        }
    }

    public void reload() {
        if (renderer != null) {
            renderer.reload();
            qualityLow = renderer.checkQualityLow();
        }
    }

    public void setmQualityLow(boolean mQualityLow) {
        this.qualityLow = mQualityLow;
    }
}
