/*
 * Adds no behavior to WidgetViewBase. The one-argument constructor passes null attributes on to
 * the other one.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;

import views.WidgetViewBase;

public class BaseWidgetView extends WidgetViewBase {

    public BaseWidgetView(Context context) {
        this(context, null);
    }

    public BaseWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
