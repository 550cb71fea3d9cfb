/*
 * Shows a dimmed message dialog with a title, content text, optional extra views and left and
 * right buttons. Setters only store values in fields. show first calls super.show, which creates
 * the dialog and binds the views on the first call, then copies the stored title, text, colour,
 * gravity, button labels and listeners into them. Values set after show appear only on the next
 * show, except gravity, which also applies at once.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.Layout;
import app.resources.Styles;
import app.resources.ViewIds;

public class ContentDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private ViewGroup contentsContainer;

    /**
     * Null keeps the layout's own title text, since show only sets a non-null title and setTitle
     * ignores null.
     */
    private String title = null;
    private String content = "";
    private String leftButtonText = "";
    private String rightButtonText = "";

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Applied by show only after setContentTextColor is called, so by default the layout's
     * text colour stays.
     */
    private int contentTextColor = Color.WHITE;
    private boolean contentTextColorSet = false;
    private int contentsGravity = Gravity.CENTER;

    /**
     * Views queued for the container; show adds them and clears the list so a later show does not
     * add them again.
     */
    private ArrayList customContentsViews = new ArrayList();

    /**
     * Listeners are attached here and again in show, so ones given before or after creation both
     * end up on the buttons.
     */
    private void bindViews() {
        this.titleView = findViewById(ViewIds.title);
        this.contentView = findViewById(ViewIds.content);
        this.leftButton = findViewById(ViewIds.leftBtn);
        this.rightButton = findViewById(ViewIds.rightBtn);
        this.contentsContainer = findViewById(ViewIds.contentsContainer);

        if(this.leftClickListener != null) {
            this.leftButton.setOnClickListener(this.leftClickListener);
        }
        if(this.rightClickListener != null) {
            this.rightButton.setOnClickListener(this.rightClickListener);
        }

    }

    public void addCustomContentsView(View customContents) {
        if(customContents == null) return;
        this.customContentsViews.add(customContents);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(Layout.default_dialog);
        getWindow().getAttributes().windowAnimations = Styles.CustomDialogAnimation;
        bindViews();
    }

    /**
     * Null is ignored, so content is never null and show always sets the text.
     */
    public void setContent(String content) {
        if(content == null) return;
        this.content = content;
    }

    public void setContentTextColor(int argb) {
        this.contentTextColor = argb;
        this.contentTextColorSet = true;
    }

    public void setContentsTextGravity(int gravity) {
        this.contentsGravity = gravity;

        if(this.contentView != null) {
            this.contentView.setGravity(gravity);
        }
    }

    /**
     * Stores label and listener; both reach the button at the next show, and a null label leaves
     * the layout text.
     */
    public void setLeftButtonClickListener (String leftButtonText,  View.OnClickListener left) {
        this.leftButtonText = leftButtonText;
        this.leftClickListener = left;
    }

    public void setRightButtonClickListener (String rightButtonText,  View.OnClickListener right) {
        this.rightButtonText = rightButtonText;
        this.rightClickListener = right;
    }

    public ContentDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public void setTitle(String title) {
        if(title == null) return;
        this.title = title;
    }

    @Override
    public void show() {
        // Must come first: on the first call it runs onCreate, and only then are the view fields
        // non-null.
        super.show();

        if(this.title != null && this.titleView != null) {
            this.titleView.setText(this.title);
        }

        if(this.content != null && this.contentView != null) {
            this.contentView.setText(this.content);
            if(this.contentTextColorSet) this.contentView.setTextColor(this.contentTextColor);

            this.contentView.setGravity(this.contentsGravity);

            // Custom views are only added inside the content branch, after the text, colour and
            // gravity are applied.
            if(this.customContentsViews.size() > 0) {
                for(Object o : this.customContentsViews) {
                    this.contentsContainer.addView((View) o);
                }

            }
            this.customContentsViews.clear();
        }

        // An empty label from the defaults still overwrites the layout's button text.
        if(this.leftButtonText != null && this.leftButton != null) {
            this.leftButton.setText(this.leftButtonText);
        }
        if(this.rightButton != null && this.rightButtonText != null) {
            this.rightButton.setText(this.rightButtonText);
        }

        if(this.leftClickListener != null && this.leftButton != null) {
            this.leftButton.setOnClickListener(this.leftClickListener);
        }
        if(this.rightClickListener != null && this.rightButton != null) {
            this.rightButton.setOnClickListener(this.rightClickListener);
        }
    }
}
