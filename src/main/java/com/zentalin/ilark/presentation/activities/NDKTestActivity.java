/*
 * Test screen that runs a native colour filter with random parameters on a bundled drawable and
 * shows the result scaled to fill a custom view. onCreate decodes the drawable, keeps it
 * unfiltered and makes a mutable ARGB_8888 copy for display. Each press of the effect button
 * recopies from the original, so effects do not stack, filters the copy in place and redraws.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ndk.EffectFilter;

import java.util.Random;

import app.resources.DrawableIds;
import app.resources.Layout;
import app.resources.ViewIds;

public class NDKTestActivity extends AppCompatActivity {

    Bitmap originalBitmap;
    Bitmap filteredBitmap;


    EffectView effectView;

    /**
     * Reads every pixel into an int array, lets EffectFilter.presetVariable change the array, and
     * writes it back; setPixels needs the mutable copies made in onClick and onCreate.
     */
    public void bitmap2EffectColor(Bitmap sourceBitmap) {

        int sourceW = sourceBitmap.getWidth();
        int sourceH = sourceBitmap.getHeight();

        int maskW = sourceW;
        int maskH = sourceH;

        final int imagePixelCount = maskW * maskH;

        int[] pixel = new int[imagePixelCount];

        sourceBitmap.getPixels(pixel, 0, sourceW, 0, 0, sourceW, sourceH);

        int[] params = new int[6];

        Random r = new Random();

        params[0] = 0;
        // params 1, 2 and 5 are the remainder of an absolute value modulo 3, 17 and 100; params 3
        // and 4 keep their sign, so they lie between -99 and 99.
        params[1] = Math.abs(r.nextInt()) % 3;
        params[2] = Math.abs(r.nextInt()) % 17;
        params[3] = r.nextInt() % 100;
        params[4] = r.nextInt() % 100;
        params[5] = Math.abs(r.nextInt()) % 100;

        EffectFilter.presetVariable(pixel, maskW, maskH, params);


        sourceBitmap.setPixels(pixel, 0, sourceW, 0, 0, sourceW, sourceH);
    }


    public void onClick(View view) {
        if (view.getId() == ViewIds.btnEffectColor) {
            // Starts again from the untouched original, so each press applies exactly one filter
            // pass.
            filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap2EffectColor(filteredBitmap);

            effectView.invalidate();
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(Layout.activity_ndktest);

        originalBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.test);
        filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        effectView = new EffectView(this);
        effectView.setBackgroundColor(Color.WHITE);

        FrameLayout layout = (FrameLayout) findViewById(ViewIds.mainLayout);
        // Index 0 puts the view beneath the layout's other children, such as the effect button.
        layout.addView(effectView, 0);
    }

    protected class EffectView extends View {

        public EffectView(Context context) {
            super(context);

        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);

            Rect targetRect = new Rect(0, 0, getWidth(), getHeight());
            // A null source rect draws the whole bitmap, stretched to the view's bounds.
            canvas.drawBitmap(filteredBitmap, null, targetRect, null);
        }
    }

}
