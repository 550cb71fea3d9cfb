/*
 * Shows a picture cut to the shape of a mask inside a fixed 300 by 300 pixel area of the view.
 * setmMask runs the mask through convertMask, which turns brightness into transparency. onDraw
 * then paints that mask and draws the picture over it with SRC_IN, so the picture keeps only the
 * mask's coverage. Nothing is drawn until both bitmaps are set, and each setter calls invalidate
 * to redraw.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class Renderer extends View {
    /**
     * Holds the converted result of convertMask, not the bitmap passed to setmMask.
     */
    Bitmap mask;
    Bitmap picture;

    public Renderer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Renderer(Context context) {
        super(context);
        init(context);
    }

    public Renderer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mask != null && picture != null) {
            // Each bitmap's full bounds are scaled into the same dst square, so bitmaps of
            // different sizes line up but are stretched to fit.
            Rect src = new Rect(0, 0, mask.getWidth(), mask.getHeight());
            RectF dst = new RectF(0.f, 0.f, 300f, 300f);
            Paint paint = new Paint();
            canvas.drawBitmap(mask, src, dst, paint);
            // The mode is set only after the mask is drawn, so the picture drawn next is kept
            // where the mask is opaque and weighted by its alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            src = new Rect(0, 0, picture.getWidth(), picture.getHeight());
            canvas.drawBitmap(picture, src, dst, paint);
        }
    }

    public void setPicture(Bitmap pic) {
        this.picture = pic;
        invalidate();
    }

    /**
     * Returns a new ARGB_8888 bitmap, or null for null input. Each fully opaque, non-black pixel
     * gets alpha 255 minus its average channel value, so white becomes fully transparent. Black
     * pixels and pixels that are already translucent are copied unchanged.
     */
    public Bitmap convertMask(Bitmap toTransform) {
        if (toTransform == null) {
            return null;
        } else {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            int[] pixels = new int[(width * height)];

            toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
            int a;
            int r;
            int g;
            int b;
            int total;

            for (int i = 0; i < pixels.length; i++) {
                a = (pixels[i] >> 24) & 0xFF;
                r = (pixels[i] >> 16) & 0xFF;
                g = (pixels[i] >> 8) & 0xFF;
                b = pixels[i] & 0xFF;
                total = r + g + b;
                if(total > 0 && a == 255) {
                    // Integer division truncates. For r=200, g=100, b=0 the average is 300/3 =
                    // 100, so the new alpha is 155 and the colour channels stay as they were.
                    a = Math.round(total/3);
                    pixels[i] = Color.argb(255-a, r, g, b);
                }
            }
            return Bitmap.createBitmap(pixels, toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    public void setmMask(Bitmap mMask) {
        this.mask = convertMask(mMask);
        invalidate();
    }
}
