/*
 * Draws mSize dots in a row centred in the view, each with a radius of a quarter of the view's
 * height. The dot at mPosition is dark gray and the rest are light gray.
 */
package com.cyrinix.lguplusprint.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under a banner gallery: one dot per page, the current one filled dark.
 */
public class GalleryNavigator extends View {
    private int mSize;
    private int mPosition;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GalleryNavigator(Context context) {
        super(context);
    }

    public GalleryNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        mSize = size;
        // A new dot count can change how wide the row is, so layout is requested.
        requestLayout();
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dot centres are three radii apart, so a height of 20 gives radius 5 and spacing 15.
        float r = getHeight() / 4f, gap = r * 3;
        // The first centre is chosen so the row is centred. With width 100 and 3 dots it is (100 -
        // 30) / 2 = 35, and the next two follow at 50 and 65.
        float x = (getWidth() - gap * (mSize - 1)) / 2f;
        for (int i = 0; i < mSize; i++) {
            mPaint.setColor(i == mPosition ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + gap * i, getHeight() / 2f, r, mPaint);
        }
    }
}
