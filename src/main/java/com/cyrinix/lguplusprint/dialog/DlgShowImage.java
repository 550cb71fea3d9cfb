/*
 * Shows one image, fetched from the given URL by Picasso, in a full-screen dialog. Each decoded
 * bitmap passes through an inner transformation that scales it to the screen width with its aspect
 * ratio kept, and the result goes into the ImageTouchView. On success the loading indicator gives
 * way to the image; on failure a short toast appears and the dialog closes itself. The URL is
 * fixed at construction and the load starts in onCreate, so each new dialog makes its own request.
 */
package com.cyrinix.lguplusprint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.ui.ImageTouchView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class DlgShowImage extends Dialog {
    Context mContext;
    String m_strUrl;
    public DlgShowImage(Context context, String strUrl) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mContext = context;
        m_strUrl = strUrl;
    }

    /**
     * Scales the bitmap to the current screen width and keeps its aspect ratio. For a 1000x1500
     * source on a 720-pixel-wide screen the ratio is 1.5, so the result is 720x1080. The width
     * lookup casts the dialog's context to Activity, so the dialog must be built with an Activity.
     */
    private Transformation matchWidthTransformation = new Transformation() {
        int targetWidth;
        @Override public Bitmap transform(Bitmap source) {
            targetWidth = Utils.getScreenWidth((Activity)mContext);
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        // Picasso caches transformed results under this key, so it carries the width last computed
        // in transform.
        @Override public String key() {
            return "matchWidthTransformation" + String.valueOf(targetWidth);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(lpWindow.flags, lpWindow.flags);

        setContentView(R.layout.dlg_showimage);

        Picasso.get()
                .load(m_strUrl)
                .transform(matchWidthTransformation)
                .into(((ImageTouchView)findViewById(R.id.imgPhoto)), new Callback() {
                    @Override
                    public void onSuccess() {
                        findViewById(R.id.imgPhoto).setVisibility(View.VISIBLE);
                        findViewById(R.id.progLoading).setVisibility((View.GONE));
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(mContext, "이미지를 로드할수 없습니다.", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });
    }
}
