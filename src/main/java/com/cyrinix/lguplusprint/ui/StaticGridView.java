/*
 * A GridView that measures itself at the full height of all its rows instead of scrolling
 * internally. It measures with an AT_MOST spec of the largest size a view can report. It then
 * copies the resulting height into its layout params so that the parent lays it out at that
 * height.
 */
package com.cyrinix.lguplusprint.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class StaticGridView extends GridView
{

    public StaticGridView(Context context)
    {
        super(context);
    }

    public StaticGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StaticGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // Measure with the largest possible height so that all rows are laid out
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);

        ViewGroup.LayoutParams params = getLayoutParams();
        // This needs layout params to be present, so the view must already be attached to a
        // parent; the stored height keeps parent layouts in step with the content.
        params.height = getMeasuredHeight();
    }
}
