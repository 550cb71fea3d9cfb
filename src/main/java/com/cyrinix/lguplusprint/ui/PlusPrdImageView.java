/*
 * An ImageView that is always square: it takes the width from the normal measure pass and uses it
 * for the height too, so a width measured as 300 gives a 300×300 view.
 */
package com.cyrinix.lguplusprint.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PlusPrdImageView extends ImageView {

    /* Constructor */
    public PlusPrdImageView(Context context) {
        super(context);
    }

    /* Constructor */
    public PlusPrdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* Constructor */
    public PlusPrdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 가로사이즈와 세로사이즈를 같게 변형 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height measure spec is ignored here, so the view's height depends only on its width.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
    
}
