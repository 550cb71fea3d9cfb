/*
 * Declares what the text editing panel needs from its screen: closing it, showing an error,
 * showing or hiding the confirm button, and reaching the font spinners, alignment buttons and
 * max-length label views.
 */
package app.editor;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public interface EditorHost {
    void finish();
    void showError(String message);
    void confirmButtonVisible(boolean visible);

    Spinner getFontSizeSpinner();
    Spinner getFontTypeSpinner();
    Button getTextAlignLeft();
    Button getTextAlignCenter();
    Button getTextAlignRight();

    LinearLayout getMaxLabelContainer();
    TextView getMaxLabelView();
}
