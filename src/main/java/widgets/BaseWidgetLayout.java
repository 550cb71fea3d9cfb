/*
 * Adds no behavior to WidgetLayoutBase. The one-argument constructor delegates to the other one
 * with null attributes.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;

import layouts.WidgetLayoutBase;

public class BaseWidgetLayout extends WidgetLayoutBase {

    public BaseWidgetLayout(Context context) {
        this(context, null);
    }

    public BaseWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
