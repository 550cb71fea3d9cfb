/*
 * Shows a translucent full-screen dialog with a title input, an author input and yes and no
 * buttons. Preset texts, listeners and length limits are kept in fields and pushed into the views
 * when onCreate binds them. The text and listener setters also push at once if the views already
 * exist, but limits are only applied then, so they must be set before the first show.
 * getBookTitleText and getAuthorText read what the user typed, while the getm getters return only
 * the presets.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import app.resources.Layout;
import app.resources.Styles;
import app.resources.ViewIds;

public class BookTitleDialog extends Dialog {


    /**
     * Hint for a disabled input, wrapped as small italic HTML by setInputEnabled.
     */
    private final String unavailableText = "사용할 수 없음";
    String bookTitleText = null;
    String authorText = null;

    private View.OnClickListener noListener;
    private View.OnClickListener yesListener;

    private View noButton;
    private View yesButton;

    private TextInputEditText titleInput;
    private TextInputEditText authorInput;

    private TextView limitTitle;
    private TextView limitAuthor;

    public BookTitleDialog(Context context) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar);

    }

    /**
     * Does nothing before onCreate binds the input; initViews calls it again then.
     */
    private void refreshAuthorText() {
        if(this.authorInput != null) {
            this.authorInput.setText(authorText);
        }
    }

    private void refreshBookTitleText() {
        if(this.titleInput != null) {
            this.titleInput.setText(bookTitleText);
        }
    }

    /**
     * Disabling sets the small italic hint so an empty locked field still says why; enabling
     * clears it. A null view, as before onCreate, is ignored.
     */
    private void setInputEnabled(TextInputEditText edit, boolean enabled) {

        if(edit == null) return;
        edit.setEnabled(enabled);

        Spanned sp = Html.fromHtml("<small><i>"+unavailableText+"</i></small>");
        edit.setHint(enabled ? null :  sp);

    }

    /**
     * Listeners are attached only if already given; setClickListener handles ones that arrive
     * later.
     */
    private void initViews() {
        this.noButton = findViewById(ViewIds.no);
        this.yesButton = findViewById(ViewIds.yes);
        this.titleInput = findViewById(ViewIds.inputTextTitle);
        this.authorInput = findViewById(ViewIds.inputTextAuthor);

        this.limitTitle = findViewById(ViewIds.limitTitle);
        this.limitAuthor = findViewById(ViewIds.limitAuthor);

        if(this.noListener != null) this.noButton.setOnClickListener(this.noListener);
        if(this.yesListener != null) this.yesButton.setOnClickListener(this.yesListener);

        refreshBookTitleText();
        refreshAuthorText();

        updateTitleLimit(this.maxLengthBookTitle);
        updateAuthorLimit(this.maxLengthAuthor);

    }

    private void updateAuthorLimit(int max) {
        updateLengthLimit(this.authorInput, this.limitAuthor, max);
    }

    /**
     * A positive max shows it in brackets in the label and replaces the input's filters with a
     * single LengthFilter, so with max 20 any text past 20 characters is cut. Zero or less, the
     * default, only clears the label hint and leaves the filters as they are.
     */
    private void updateLengthLimit (TextInputEditText edit, TextView limit,  int max) {
        if(edit == null || limit == null) return;
        if(max > 0) {
            limit.setText("("+String.valueOf(max)+"자)");
            edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max)});
        }else {
            limit.setHint("");
        }
    }

    private void updateTitleLimit(int max) {

       updateLengthLimit(this.titleInput, this.limitTitle, max);

    }

    /**
     * Returns the preset from setmAuthorText, not what the user typed.
     */
    public String getmAuthorText() {
        return authorText;
    }

    public String getmBookTitleText() {
        return bookTitleText;
    }

    int maxLengthBookTitle = 0;
    int maxLengthAuthor = 0;

    /**
     * Reads the live input text; returns null until onCreate has bound the view.
     */
    public String getAuthorText() {
        String ret = null;
        if(authorInput != null) {
            ret = authorInput.getText().toString();
        }
        return ret;
    }

    public String getBookTitleText() {
        String ret = null;
        if(titleInput != null) {
            ret = titleInput.getText().toString();
        }
        return ret;
    }

    public int getMaxLengthAuthor() {
        return maxLengthAuthor;
    }

    public int getMaxLengthBookTitle() {
        return maxLengthBookTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes to dim what lies behind at 0.8; the
        // animation style is set on the live attributes after setContentView.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(Layout.dialog_booktitle);

        getWindow().getAttributes().windowAnimations = Styles.CustomDialogAnimation;

        initViews();

    }

    /**
     * Stores both listeners for initViews and applies them at once if the buttons already exist; a
     * null listener clears that button's click handling.
     */
    public void setClickListener(View.OnClickListener no, View.OnClickListener yes) {
        this.noListener = no;
        this.yesListener = yes;
        if(noButton != null) {

            noButton.setOnClickListener(no);
        }
        if(yesButton != null) {

            yesButton.setOnClickListener(yes);
        }
    }

    public void setEnableAuthorView(boolean en) {
        setInputEnabled(this.authorInput, en);
    }

    public void setEnableTitleView(boolean en) {
        setInputEnabled(this.titleInput, en);
    }

    public void setMaxLengthAuthor(int maxLengthAuthor) {
        this.maxLengthAuthor = maxLengthAuthor;
    }

    public void setMaxLengthBookTitle(int maxLengthBookTitle) {
        this.maxLengthBookTitle = maxLengthBookTitle;
    }

    public void setmAuthorText(String mAuthorText) {
        this.authorText = mAuthorText;
        refreshAuthorText();
    }

    public void setmBookTitleText(String mBookTitleText) {
        this.bookTitleText = mBookTitleText;
        refreshBookTitleText();
    }

    public BookTitleDialog(Context context, View.OnClickListener sampleDialogCancel, View.OnClickListener no, View.OnClickListener yes) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.noListener = no;
        this.yesListener = yes;
    }
}
