/*
 * Screen for editing a book's title and author before moving on to an editor. onCreate picks a
 * navigator from the application's GlobalConfig, binds the views, then loadBookInfo copies the
 * title, author, length limits and macro flags from the shared BookEditor into the inputs. The
 * next button runs saveBookTitleInfo, which strips emoticons, writes both values back to the
 * BookEditor and then calls the navigator, either at once or after the removal notice is
 * dismissed. ConfirmNavigator asks a two-button question first, while SmartBuildNavigator opens
 * SmartBuildActivity directly.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;

import app.book.BookEditor;
import app.dialog.AlertDialogs;
import app.dialog.ContentDialog;
import app.contract.EditorStep;
import app.resources.Layout;
import app.resources.ViewIds;
import app.print.DisplayUtils;
import app.print.EmoticonFilter;

public class BookTitleActivity extends AppCompatActivity {

    private TextInputEditText inputTextTitle;
    private TextInputEditText inputTextAuthor;
    private TextView mTitleLimitText;
    private TextView mAuthorLimitText;
    private View nextBtn;
    /**
     * Assigned once in onCreate before any view can be clicked, so goNextActivity can call it
     * without a null check.
     */
    EditorStep navigator;

    /**
     * Created lazily on first use and then reused, so later createConfirmDialog calls keep the
     * first listeners.
     */
    private ContentDialog confirmDialog;

    /**
     * Wrapped in small italic HTML and used as the hint of a disabled input.
     */
    private final String mNotAvailableText = "사용할 수 없음";
    String mBookTitleText = null;
    String mAuthorText = null;
    /**
     * Zero or negative means no length filter is installed for that input.
     */
    int mMaxLengthBookTitle = 0;
    int mMaxLengthAuthor = 0;

    /**
     * Left empty so the back button cannot leave this screen; the only way forward is the next
     * button.
     */
    @Override
    public void onBackPressed() {
        // 백버튼 제어함.
    }

    private void goNextActivity(){

        navigator.nextActivity();

    }

    /**
     * With max 20 the label reads "(20자)" and the input's filters are replaced by a single
     * 20-character LengthFilter; with max 0 only the label's hint is cleared and the existing
     * filters stay.
     */
    private void applyInputLimit(TextInputEditText input, TextView limitText, int max) {
        if (input == null || limitText == null) {
            return;
        }

        if (max > 0) {
            limitText.setText("(" + String.valueOf(max) + "자)");
            InputFilter[] inputFilterArray = new InputFilter[1];
            inputFilterArray[0] = new InputFilter.LengthFilter(max);
            input.setFilters(inputFilterArray);
        } else {
            limitText.setHint("");
        }
    }

    private void applyTitleLimit(int max) {
        applyInputLimit(inputTextTitle, mTitleLimitText, max);
    }

    private void applyAuthorLimit(int max) {
        applyInputLimit(inputTextAuthor, mAuthorLimitText, max);
    }

    private void initView() {
        inputTextTitle = (TextInputEditText) findViewById(ViewIds.inputTextTitle);
        inputTextAuthor = (TextInputEditText) findViewById(ViewIds.inputTextAuthor);
        mTitleLimitText = (TextView) findViewById(ViewIds.limitTitle);
        mAuthorLimitText = (TextView) findViewById(ViewIds.limitAuthor);

        nextBtn = findViewById(ViewIds.btn_next);
        nextBtn.setOnClickListener(view -> onNextClicked(view));

        // Tapping the background hides the soft keyboard.
        findViewById(ViewIds.rootContainer).setOnClickListener(view -> onRootTouched(view));
    }

    private void onNextClicked(View view){



        // This listener runs only if emoticons were removed, so navigation then waits for the
        // notice's button.
        saveBookTitleInfo( (dialog,which) -> onConfirmNext(dialog,which));
    }

    private void onConfirmNext(DialogInterface dialog, int which){
        goNextActivity();

    }

    /**
     * Used when the app is not in smart photobook mode; the left button opens Sbook2EditActivity,
     * the right button opens SmartBuildActivity.
     */
    class ConfirmNavigator implements EditorStep{

        @Override
        public void nextActivity() {
            showConfirmDialog(
                    (view)-> onSbook2Chosen(view),
                    (view)-> onSmartBuildChosen(view)
            );
        }
        private void onSbook2Chosen(View view) {

            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }

            Intent intent = new Intent(BookTitleActivity.this, Sbook2EditActivity.class);
            startActivity(intent);
            finish();
            // Both choices finish this screen and the album selector; SmartBuildNavigator does not
            // make this second call.
            AlbumSelectorActivity.finishImageSelectActivity();
        }

        private void onSmartBuildChosen(View view) {

            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            Intent intent = new Intent(BookTitleActivity.this, SmartBuildActivity.class);
            startActivity(intent);
            finish();
            AlbumSelectorActivity.finishImageSelectActivity();

        }
    }

    /**
     * Used when GlobalConfig reports smart photobook mode; it shows no dialog.
     */
    class SmartBuildNavigator implements EditorStep{
        @Override
        public void nextActivity() {
            Intent intent = new Intent(BookTitleActivity.this, SmartBuildActivity.class);
            startActivity(intent);
            finish();
        }
    }


    private void showConfirmDialog(View.OnClickListener buttonOne, View.OnClickListener buttonTwo) {
        // Must come before show(), since confirmDialog is null until the first creation.
        createConfirmDialog(buttonOne, buttonTwo);
        confirmDialog.show();
    }

    private void showIconRemovedDialog(DialogInterface.OnClickListener listener) {
        // 다이얼로그 보여주기
        AlertDialogs.resultDialog(this, "알림", "입력된 이모티콘, 특수문자는 실제 상품 제작시 인쇄되지 않을 수 있어 삭제되었습니다. ", listener).show();
    }

    private void createConfirmDialog(View.OnClickListener buttonOne, View.OnClickListener buttonTwo) {

        if (confirmDialog != null) {
            return;
        }
        confirmDialog = new ContentDialog(this);
        confirmDialog.setContent("사진 자동 조정 기능을 사용하겠습니까? \n 이 기능은 얼굴을 탐지하여 사진의 위치를 자동으로 조정합니다.");
        confirmDialog.setLeftButtonClickListener("아니오", buttonOne);
        confirmDialog.setRightButtonClickListener("예", buttonTwo);
    }


    /**
     * With no BookEditor every field keeps null or 0 and the inputs stay as the layout defines
     * them.
     */
    private void loadBookInfo() {

        BookEditor bookControl = ((GlobalConfig) getApplicationContext()).getBookControl();

        if(bookControl == null)
            return;

        bookControl.loadBookTitleAndAuthor();

        String szTitle = bookControl.getBookTitle();
        String szAuthor = bookControl.getBookAuthor();
        int max_title = bookControl.getmTitleInputLimit();
        int max_author = bookControl.getmAuthorInputLimit();

        // These setters already refresh the inputs, so the refresh calls below repeat that work.
        setmBookTitleText(szTitle);
        setmAuthorText(szAuthor);
        setMaxLengthBookTitle(max_title);
        setMaxLengthAuthor(max_author);

        // An input stays editable only when the BookEditor reports the matching macro; otherwise
        // it is disabled and shows the unavailable hint.
        boolean bEnableTitle = bookControl.isExistTitleMacro();
        boolean bEnableAuthor = bookControl.isExistAuthorMacro();
        setEnableTitleView(bEnableTitle);
        setEnableAuthorView(bEnableAuthor);

        refreshTitleView();
        refreshAuthorView();
        // Limits are installed after the text is set, so the filter governs later edits rather
        // than trimming the loaded text.
        applyTitleLimit(mMaxLengthBookTitle);
        applyAuthorLimit(mMaxLengthAuthor);

    }

    private void refreshTitleView() {

        String szTitle = mBookTitleText;

        if (this.inputTextTitle != null) {
            this.inputTextTitle.setText(szTitle);
        }

    }

    private void refreshAuthorView() {

        String szAuthor = mAuthorText;

        if (this.inputTextAuthor != null) {
            this.inputTextAuthor.setText(szAuthor);
        }
    }

    private void setInputEnabled(TextInputEditText input, boolean enabled) {
        if (input == null) {
            return;
        }
        input.setEnabled(enabled);
        // A null hint removes the hint again when an input is re-enabled.
        input.setHint(enabled ? null : Html.fromHtml("<small><i>" + mNotAvailableText + "</i></small>"));
    }

    private void onRootTouched(View view){

        DisplayUtils.hideKeyboard(view, this.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge is set on the window before the layout is inflated, and the system bar
        // padding is applied to the root afterwards.
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(Layout.activity_book_title);
        DisplayUtils.applySystemBarPadding(findViewById(ViewIds.rootContainer));
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), findViewById(ViewIds.rootContainer));



        // The navigator is chosen before initView so it exists before the next button gets its
        // listener.
        if(((GlobalConfig) getApplicationContext()).isSmartPhotobookEditor()){
            navigator = new SmartBuildNavigator();
        }else{
            navigator = new ConfirmNavigator();
        }
        initView();

        loadBookInfo();
    }

    /**
     * Returns null only when the view is missing; otherwise it returns the current text, which may
     * be empty.
     */
    public String getBookTitleText() {

        String szText = null;

        if (this.inputTextTitle != null) {


            szText = this.inputTextTitle.getText().toString();

        }

        return szText;
    }

    public void setmBookTitleText(String szText) {

        mBookTitleText = szText;

        refreshTitleView();
    }

    public String getAuthorText() {

        String szText = null;

        if (this.inputTextAuthor != null) {

            szText = this.inputTextAuthor.getText().toString();
        }

        return szText;
    }

    public void setmAuthorText(String szText) {

        mAuthorText = szText;
        refreshAuthorView();
    }

    /**
     * Only stored; it takes effect when loadBookInfo passes it to applyTitleLimit.
     */
    public void setMaxLengthBookTitle(int value) {
        mMaxLengthBookTitle = value;
    }

    public void setMaxLengthAuthor(int value) {
        mMaxLengthAuthor = value;
    }

    public void setEnableTitleView(boolean bEnable) {

        setInputEnabled(inputTextTitle, bEnable);
    }

    public void setEnableAuthorView(boolean bEnable) {

        setInputEnabled(inputTextAuthor, bEnable);

    }
    /**
     * Saves first, then moves on. If emoticons were stripped, navigation waits until the notice is
     * acknowledged through iconRemovedListener. With no BookEditor it returns without saving or
     * moving on, so the next button does nothing.
     */
    public void saveBookTitleInfo(DialogInterface.OnClickListener iconRemovedListener) {

        // Reads the current input text, not the cached mBookTitleText or mAuthorText.
        BookEditor bookControl = ((GlobalConfig) getApplicationContext()).getBookControl();

        if(bookControl == null)
            return;

        String szBookTitle = getBookTitleText();
        String szAuthor = getAuthorText();

        boolean bIconRemoved = false;
        // If removeUnicodeIcon returns a different string, for example "Trip" for "Trip😀", the
        // filtered value is kept and the flag is set; an unchanged string leaves the flag alone.
        if(szBookTitle != null){
            String filteredBookTitle = EmoticonFilter.removeUnicodeIcon(szBookTitle, this.getApplicationContext());
            if(!szBookTitle.equals(filteredBookTitle)){
                szBookTitle = filteredBookTitle;
                bIconRemoved = true;
            }
        }

        if(szAuthor != null){
            String filteredAuthor = EmoticonFilter.removeUnicodeIcon(szAuthor, this.getApplicationContext());
            if(!szAuthor.equals(filteredAuthor)){
                szAuthor = filteredAuthor;
                bIconRemoved = true;
            }
        }
        // 책제목, 저자명의 이모티콘을 제거하고 책정보를 업데이트한다.
        bookControl.setBookTitle(szBookTitle);
        bookControl.setBookAuthor(szAuthor);
        // The values are stored before any dialog or navigation, so they are saved even if the
        // notice is never dismissed.
        bookControl.updateBookTitleAndAuthor();

        // One flag covers both fields, so a single notice appears even when both the title and the
        // author were changed.
        if(bIconRemoved == true){
            showIconRemovedDialog(iconRemovedListener);
        }else{
            goNextActivity();
        }
    }

}
