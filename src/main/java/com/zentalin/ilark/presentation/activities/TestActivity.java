/*
 * Shows a Renderer view with a mask bitmap and a picture, both decoded from drawable resources,
 * and then asks it to redraw.
 */
package com.zentalin.ilark.presentation.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.DrawableIds;
import app.resources.Layout;
import app.resources.ViewIds;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_response_test);


        Renderer renderer = findViewById(ViewIds.maskRenderer);
        // The view uses a software layer before the mask and picture are assigned, and invalidate
        // then redraws it with both bitmaps.
        renderer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        renderer.setmMask(BitmapFactory.decodeResource(getResources(), DrawableIds.mask13));
        renderer.setPicture(BitmapFactory.decodeResource(getResources(), DrawableIds.ppp));
        renderer.invalidate();
    }
}
