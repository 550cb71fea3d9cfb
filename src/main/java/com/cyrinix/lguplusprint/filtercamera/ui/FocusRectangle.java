/*
 * Shows a focus indicator bitmap over a camera preview. setFocusState stores a state code, decodes
 * the matching drawable and requests a redraw, and onDraw paints the bitmap at the stored offset
 * unless the state is 300. States 302 and 303 schedule a handler message that sets the state back
 * to 300 after 500 ms, which hides the indicator on the next draw.
 */
package com.cyrinix.lguplusprint.filtercamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cyrinix.lguplusprint.R;

public class FocusRectangle extends View {
    private static final String TAG = "FocusRectangle";

    private Bitmap focusBitmap;
    Paint drawingPaint;
    Rect touchArea;
    Rect rect;
    private Context context;

    private int FOCUS_STATE;

    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        drawingPaint = new Paint();
        drawingPaint.setColor(Color.WHITE);
        drawingPaint.setStyle(Paint.Style.STROKE);
        drawingPaint.setStrokeWidth(2);

        FOCUS_STATE = 300;

        focusBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.focus_focusing);
    }

    /**
     * Recycles the previous bitmap before decoding the one for 301, 302 or 303; any other state
     * leaves focusBitmap null, so the x,y overload needs one of those three.
     */
    public void decodeBit(){
        if(focusBitmap != null) {
            focusBitmap.recycle();
            focusBitmap = null;
        }

        switch(FOCUS_STATE){

            case 301:
                focusBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.preview_rect_focus_ing);
                break;

            case 302:
                focusBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.preview_rect_focus_failed);
                break;

            case 303:
                focusBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.preview_rect_focus_successed);
                break;
        }
    }

    int x;
    int y;

    @Override
    protected void onDraw(Canvas canvas) {

        // Each draw in state 302 or 303 removes any pending reset and posts a new one, so the 500
        // ms delay restarts on every redraw until the reset runs.
        if(FOCUS_STATE != 300){
            canvas.drawBitmap(focusBitmap, x, y, drawingPaint);
            // failed/succeeded indicators reset to the idle state after a short delay
            if(FOCUS_STATE == 302 || FOCUS_STATE == 303){
                if(mHandler.hasMessages(300)){
                    mHandler.removeMessages(300);
                }
                mHandler.sendEmptyMessageDelayed(300,500);
            }
        }
    }

    public void setFocusState(int FOCUS_STATE){
        this.FOCUS_STATE = FOCUS_STATE;
        decodeBit();
        invalidate();
    }

    public void setFocusState(int FOCUS_STATE, Rect rect){
        this.FOCUS_STATE = FOCUS_STATE;
        decodeBit();
        this.rect = rect;
        invalidate();
    }

    public void setFocusState(int FOCUS_STATE, int x, int y){
        this.FOCUS_STATE = FOCUS_STATE;
        decodeBit();
        // Offsets by half the bitmap size so the image is centered on the given point; e.g. a 100
        // by 100 bitmap at (400, 300) is drawn from (350, 250).
        this.x = x - focusBitmap.getWidth()/2;
        this.y = y - focusBitmap.getHeight()/2;
        invalidate();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view; the reset only changes the state and redraws, leaving the decoded
     * bitmap in place.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 300:
                    FOCUS_STATE = 300;
                    invalidate();
                    break;
            }

        }
    };

}
