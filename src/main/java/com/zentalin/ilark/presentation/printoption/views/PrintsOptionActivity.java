/*
 * Print option screen covering fitting, paper finish, border, retouch, date stamp, copy count and
 * print spec. It forwards each user action to a PrintOptionViewModel and redraws itself from the
 * values that model publishes. onCreate binds the views, builds the model and attaches the
 * observers, and only after that asks the model to load its settings. Each option is a pair of
 * toggle buttons that one set*UI method restyles together, and each option group with a disable
 * flag is hidden while that flag is true. Every call to finish returns RESULT_OK with the
 * launching intent as data.
 */
package com.zentalin.ilark.presentation.printoption.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dialog.ThreeButtonDialog;
import app.model3.ItemLabel;
import app.print.DisplayUtils;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.printseditor.PrintsSelectListActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import printoption.PrintOptionViewModel;
import printoption.PrintOptionViewModelFactory;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class PrintsOptionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key that onCreate reads with getBooleanExtra, so a missing extra counts as
     * false, and hands to the view model factory.
     */
    public static String INTENT_FLAG_RUN_OPTION = "byAllOptionButton";

    /**
     * Package-private so PrintSpecSelectedListener can forward spinner picks. It is created in
     * onCreate, so no callback that uses it may run before that.
     */
    PrintOptionViewModel viewModel;

    /**
     * The progress dialog and the low-quality dialog are both built on first use and reused after
     * that; null means the dialog was never needed yet.
     */
    private ProgressDialog progressDialog;
    private ThreeButtonDialog lowQualityDialog = null;


    private LinearLayout printDateContainer, fittingContainer, paperOptionContainer, borderContainer, retouchContainer;

    private TextView paperFullButton, imageFullButton, glossPaperButton, mattePaperButton, retouchButton, noneRetouchButton;
    private TextView borderButton, noneBorderButton, printDateButton, noneDateButton, printCountText;
    private Spinner printSpecSpinner;
    private ImageButton fittingHelpButton, paperTypeHelpButton, borderHelpButton, retouchHelpButton, showDateHelpButton, addPrintCountButton, removePrintCountButton;

    /**
     * Background drawable for each button of each two-button option. onCreate gives every selected
     * slot fillbox and every unselected slot strokebox, and the set*UI methods skip a button whose
     * value is -1.
     */
    private int paperFullUnselectedBg;
    private int imageFullUnselectedBg;
    private int paperFullSelectedBg;
    private int imageFullSelectedBg;
    private int noneBorderUnselectedBg;
    private int borderUnselectedBg;
    private int noneBorderSelectedBg;
    private int borderSelectedBg;
    private int noneRetouchUnselectedBg;
    private int retouchUnselectedBg;
    private int noneRetouchSelectedBg;
    private int retouchSelectedBg;
    private int matteUnselectedBg;
    private int matteSelectedBg;
    private int glossUnselectedBg;
    private int glossSelectedBg;

    private int printDateUnselectedBg;
    private int noneDateUnselectedBg;
    private int printDateSelectedBg;
    private int noneDateSelectedBg;

    /**
     * Resolved once in onCreate before any observer is attached, because the set*UI methods apply
     * these colours together with the backgrounds.
     */
    public int selectTextColor;
    public int unSelectTextColor;


    /**
     * Starts the web browser screen on its cart page, with FLAG_ACTIVITY_CLEAR_TOP so an existing
     * browser instance in the task is brought forward and the activities above it are cleared. The
     * model's initGlobalConfig runs just before the start.
     */
    private void openCartPage() {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loadpage", "cart");
        viewModel.initGlobalConfig();
        startActivity(intent);
    }




    /**
     * Toolbar "next" only tells the model; this method opens no screen itself.
     */
    private void onNextClicked(View view) {
        viewModel.onNextClick();
    }

    /**
     * The toolbar back button goes through onBackPressed, so it obeys the same canGoBack check and
     * close confirmation as the system back key.
     */
    private void onPrevClicked(View view) {
        onBackPressed();
    }

    /**
     * Same rule in all five visibility observers: true means the option is disabled, so its
     * container becomes GONE and gives up its space; false makes it visible.
     */
    private void updatePaperOptionVisibility(Boolean value) {
        paperOptionContainer.setVisibility(value?View.GONE:View.VISIBLE);
    }

    private void updateFittingVisibility(Boolean value) {
        fittingContainer.setVisibility(value?View.GONE:View.VISIBLE);
    }

    /**
     * A null value is ignored, so an unset state neither opens nor closes the dialog. True shows
     * it, and false dismisses it if it is open.
     */
    private void updateLowQualityAlert(Boolean value) {
        if(value == null) {
            return;
        }

        if(value) {
            showLowQualityAlertDialog();
        } else {
            dismissLowQualityAlertDialog();
        }
    }

    /**
     * The emitted value is ignored. Any non-null emission closes the screen with RESULT_OK and the
     * intent that started it.
     */
    private void finishWithResult(Integer unused) {
        if(unused == null) {
            return;
        }

        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Each non-null message is shown once as a long toast and then reported back through
     * toastMessageHandled.
     */
    private void showToast(String message) {
        if(message == null) {
            return;
        }
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
        viewModel.toastMessageHandled();
    }

    /**
     * Any non-null emission opens the print list screen and closes this one.
     */
    private void handleNextActivity(Integer unused) {
        if (unused == null) {
            return;
        }

        goNextActivity();
    }

    private void updateBorderVisibility(Boolean value) {
        borderContainer.setVisibility(value?View.GONE:View.VISIBLE);
    }

    private void updateRetouchVisibility(Boolean value) {
        retouchContainer.setVisibility(value?View.GONE:View.VISIBLE);
    }

    private void updatePrintDateVisibility(Boolean value) {
        printDateContainer.setVisibility(value?View.GONE:View.VISIBLE);
    }

    /**
     * Only passes the value back to the model's imageFullBorderLockHandled; the views are not
     * changed here.
     */
    private void updateImageFullBorderLock(Boolean value) {
        viewModel.imageFullBorderLockHandled(value);
    }

    /**
     * On true, shows the "cannot change option" toast and then acknowledges it to the model, so
     * one true emission gives one toast.
     */
    private void checkPrintOptionLocked(Boolean isWorking) {
        if (isWorking) {
            notChangeOptionAlert();
            viewModel.notifyPrintOptionLockedHandled();
        }
    }

    /**
     * Method reference target that turns each spec into its spinner text.
     */
    private static String printSpecLabel(ItemLabel itemLabel) {
        return itemLabel.toLabel();
    }

    /**
     * A null list is ignored. The adapter keeps the label order, so spinner position n is
     * itemLabels index n, and that index is what the listener later sends to the model.
     */
    private void setPrintSpecList(ArrayList<ItemLabel> itemLabels) {
        if (itemLabels == null) {
            return;
        }

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemLabels.stream()
                .map(PrintsOptionActivity::printSpecLabel)
                .collect(Collectors.toList()));
        printSpecSpinner.setAdapter(adapter);
        // -1 from the model means nothing is stored, so the spinner keeps its default first item.
        // For example, a stored 2 selects the third label.
        int pos = viewModel.getSelectedPrintSpecPos();
        if (pos > -1) {
            printSpecSpinner.setSelection(pos);
        }
        // The listener is attached only after the adapter and the restored selection are set. Each
        // new list emission creates a fresh adapter and replaces the listener.
        printSpecSpinner.setOnItemSelectedListener(new PrintSpecSelectedListener(this));
    }

    /**
     * Null is ignored. On true the dialog is shown; on false it is dismissed only if it is
     * showing, so a false that arrives before any show does nothing.
     */
    private void updateWaitProgress(Boolean showsProgress) {
        if (showsProgress == null) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("잠시만 기다려 주세요.");
        }
        if (showsProgress) {
            progressDialog.show();
        } else if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog arguments are unused. New work is simply closed, while existing work sends the
     * user to the cart page instead.
     */
    private void onCloseConfirmed(DialogInterface unused1, int unused2) {
        if (viewModel.isNewWork()) {
            finish();
        } else {
            openCartPage();
        }
    }

    /**
     * Empty on purpose of the code: choosing cancel only closes the dialog and keeps the screen
     * open.
     */
    private static void onCloseCancelled(DialogInterface unused1, int unused2) {
    }

    /**
     * Each of the three low-quality choices reports to the model and then closes the screen, which
     * returns RESULT_OK through finish.
     */
    private void onLowQualityNoClicked(View unused) {
        viewModel.onQualityRowNoButtonClick();
        finish();
    }

    private void onLowQualityYesClicked(View unused) {
        viewModel.onQualityRowYesButtonClick();
        finish();

    }

    private void onLowQualityAllClicked(View unused) {
        viewModel.onQualityRowAllButtonClick();
        finish();
    }

    /**
     * Confirmation shown when the model does not allow a plain back. The positive button runs
     * onCloseConfirmed, and the negative button only closes the dialog.
     */
    private void showCloseEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(Strings.close_edit_message));
        builder.setPositiveButton(
                        getString(Strings.confirm),
                        (unused1, unused2) -> onCloseConfirmed(unused1, unused2))
                .setNegativeButton("취소", (unused1, unused2) -> onCloseCancelled(unused1, unused2))
                .show();

    }

    /**
     * Finishes right after starting the list screen, so going back from the list does not return
     * here.
     */
    private void goNextActivity() {
        Intent intent = new Intent(this, PrintsSelectListActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void dismissLowQualityAlertDialog() {
        if (lowQualityDialog != null && lowQualityDialog.isShowing()) {
            lowQualityDialog.dismiss();
        }
    }


    /**
     * Every call to finish, including the low-quality choices and the next-screen path, passes
     * through here. So the caller receives RESULT_OK with the intent that started this screen.
     */
    @Override
    public void finish() {
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Must run after setContentView because it looks the toolbar up in the inflated layout. It
     * also adjusts the toolbar's status bar padding and icon colour for the edge-to-edge window
     * set up in onCreate.
     */
    public void initToolbar() {
        final Toolbar toolbar = findViewById(ViewIds.toolBar_all_prints_option);
        TextView next = (TextView) toolbar.findViewById(ViewIds.actionNext);
        ImageButton prev = (ImageButton) toolbar.findViewById(ViewIds.actionPrev);
        next.setOnClickListener(view -> onNextClicked(view));
        prev.setOnClickListener(view -> onPrevClicked(view));
        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }


    //낫 체인지 옵션 얼럿
    public void notChangeOptionAlert() {
        Toast toast = Toast.makeText(this, getString(Strings.not_change_option), Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onBackPressed() {
            // When the model allows it, the default back handling runs; otherwise the user must
            // confirm closing.
            if (viewModel.canGoBack()) {
                super.onBackPressed();
            } else {
                showCloseEditDialog();
            }
    }


    // 뷰의 이벤트를 vm에 전달
    @Override
    public void onClick(View view) {
        // Paper full sends fitting false and image full sends true; glossy sends true and matte
        // sends false. An id with no branch here makes no model call, and that includes the help
        // buttons registered in onCreate.
        int id = view.getId();
        if (id == ViewIds.btn_paperfull) {
            viewModel.onSetPaperFittingTypeClick(false);
        } else if (id == ViewIds.btn_imagefull) {
            viewModel.onSetPaperFittingTypeClick(true);
        } else if (id == ViewIds.btn_glosspaper) {
            viewModel.onSetGlossPaperClick(true);
        } else if (id == ViewIds.btn_mattepaper) {
            viewModel.onSetGlossPaperClick(false);
        } else if (id == ViewIds.btn_noneborder) {
            viewModel.onSetBorderClick(false);
        } else if (id == ViewIds.btn_border) {
            viewModel.onSetBorderClick(true);
        } else if (id == ViewIds.btn_none_retouch) {
            viewModel.onSetRetouchClick(false);
        } else if (id == ViewIds.btn_retouch) {
            viewModel.onSetRetouchClick(true);
        } else if (id == ViewIds.btn_print_date){
            viewModel.onSetDatePrintClick(true);
        } else if(id == ViewIds.btn_none_date){
            viewModel.onSetDatePrintClick(false);
        } else if(id == ViewIds.btn_add_print_count){
            viewModel.onAddPrintCountClick();
        } else if(id == ViewIds.btn_remove_print_count){
            viewModel.onSubtractPrintCountClick();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(Layout.activity_prints_option);
        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));
        // The application object must be a GlobalConfig, or this cast throws ClassCastException.
        // The run-option extra defaults to false.
        viewModel = new PrintOptionViewModelFactory((GlobalConfig) getApplicationContext(), getIntent().getBooleanExtra(INTENT_FLAG_RUN_OPTION, false)).createVM(this);

        printDateContainer = (LinearLayout)findViewById(ViewIds.printDateContainer);
        paperOptionContainer = (LinearLayout)findViewById(ViewIds.paperOptionContainer);
        fittingContainer = (LinearLayout)findViewById(ViewIds.fittingContainer);
        borderContainer = (LinearLayout)findViewById(ViewIds.borderContainer);
        retouchContainer = (LinearLayout)findViewById(ViewIds.retouchContainer);


        // Only switches the date row on. When the feature is unavailable, the layout's own
        // visibility stays, and updatePrintDateVisibility can still change it later.
        if (viewModel.datePrintControlAvailable()) {
            printDateContainer.setVisibility(View.VISIBLE);
        }

        paperFullButton = (TextView) findViewById(ViewIds.btn_paperfull);
        imageFullButton = (TextView) findViewById(ViewIds.btn_imagefull);
        fittingHelpButton = (ImageButton) findViewById(ViewIds.btn_helf_fitting);
        glossPaperButton = (TextView) findViewById(ViewIds.btn_glosspaper);
        mattePaperButton = (TextView) findViewById(ViewIds.btn_mattepaper);
        paperTypeHelpButton = (ImageButton) findViewById(ViewIds.btn_helf_paper_type);
        noneBorderButton = (TextView) findViewById(ViewIds.btn_noneborder);
        borderButton = (TextView) findViewById(ViewIds.btn_border);
        borderHelpButton = (ImageButton) findViewById(ViewIds.btn_helf_border);
        noneRetouchButton = (TextView) findViewById(ViewIds.btn_none_retouch);
        retouchButton= (TextView) findViewById(ViewIds.btn_retouch);
        retouchHelpButton = (ImageButton) findViewById(ViewIds.btn_help_retouch);
        printDateButton = (TextView) findViewById(ViewIds.btn_print_date);
        noneDateButton = (TextView) findViewById(ViewIds.btn_none_date);
        showDateHelpButton = (ImageButton) findViewById(ViewIds.btn_helf_showdate);
        addPrintCountButton = (ImageButton) findViewById(ViewIds.btn_add_print_count);
        removePrintCountButton = (ImageButton) findViewById(ViewIds.btn_remove_print_count);
        printCountText = (TextView) findViewById(ViewIds.tv_print_count_output_box);
        printSpecSpinner = (Spinner) findViewById(ViewIds.printspecSpiner);



        // All seventeen controls share this activity as their click listener, so onClick tells
        // them apart by view id.
        paperFullButton.setOnClickListener(this);
        imageFullButton.setOnClickListener(this);
        fittingHelpButton.setOnClickListener(this);
        glossPaperButton.setOnClickListener(this);
        mattePaperButton.setOnClickListener(this);
        paperTypeHelpButton.setOnClickListener(this);
        noneBorderButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        borderHelpButton.setOnClickListener(this);
        noneRetouchButton.setOnClickListener(this);
        retouchButton.setOnClickListener(this);
        retouchHelpButton.setOnClickListener(this);
        printDateButton.setOnClickListener(this);
        noneDateButton.setOnClickListener(this);
        showDateHelpButton.setOnClickListener(this);
        addPrintCountButton.setOnClickListener(this);
        removePrintCountButton.setOnClickListener(this);


        // Hides the whole spec picker when the model says the spec cannot change. setPrintSpecList
        // still fills the spinner.
        if(viewModel.printSpecChangeDisabled(this)) {
            findViewById(ViewIds.printSpecContainer).setVisibility(View.GONE);
        }

        // All option pairs use the same two drawables: fillbox marks the selected button and
        // strokebox the unselected one.
        paperFullUnselectedBg = DrawableIds.strokebox;
        imageFullUnselectedBg = DrawableIds.strokebox;
        paperFullSelectedBg = DrawableIds.fillbox;
        imageFullSelectedBg = DrawableIds.fillbox;

        noneBorderUnselectedBg = DrawableIds.strokebox;
        borderUnselectedBg = DrawableIds.strokebox;
        noneBorderSelectedBg = DrawableIds.fillbox;
        borderSelectedBg = DrawableIds.fillbox;

        noneRetouchUnselectedBg = DrawableIds.strokebox;
        retouchUnselectedBg = DrawableIds.strokebox;
        noneRetouchSelectedBg = DrawableIds.fillbox;
        retouchSelectedBg = DrawableIds.fillbox;

        printDateUnselectedBg = DrawableIds.strokebox;
        noneDateUnselectedBg = DrawableIds.strokebox;
        printDateSelectedBg = DrawableIds.fillbox;
        noneDateSelectedBg = DrawableIds.fillbox;

        matteUnselectedBg = DrawableIds.strokebox;
        matteSelectedBg = DrawableIds.fillbox;
        glossUnselectedBg = DrawableIds.strokebox;
        glossSelectedBg = DrawableIds.fillbox;


        selectTextColor = getResources().getColor(ColorResources.print_option_text_color_selected);
        unSelectTextColor = getResources().getColor(ColorResources.print_option_text_color);


        // Runs after the content view is set, because it needs the toolbar view.
        initToolbar();

        // The disable flags drive whether each option container is visible.
        viewModel.getGlossDisable().observe(this, this::updatePaperOptionVisibility);
        viewModel.getFittingDisable().observe(this, this::updateFittingVisibility);
        viewModel.getBorderDisable().observe(this, this::updateBorderVisibility);
        viewModel.getRetouchDisable().observe(this, this::updateRetouchVisibility);
        viewModel.getDatePrintDisable().observe(this, this::updatePrintDateVisibility);

        // Value sources redraw the toggles and the count; the event sources that follow drive the
        // dialogs, toasts and navigation.
        viewModel.getImageFullBorderLock().observe(this, this::updateImageFullBorderLock);
        viewModel.getFitting().observe(this, this::setFittingUI);
        viewModel.getGloss().observe(this, this::setGlossUI);
        viewModel.getBorder().observe(this, this::setBorderUI);
        viewModel.getRetouch().observe(this, this::setRetouchUI);
        viewModel.getPrintDate().observe(this, this::setPrintDateUI);
        viewModel.getCount().observe(this, this::setCountUI);
        viewModel.shouldNotifyPrintOptionLocked().observe(this, this::checkPrintOptionLocked);
        viewModel.printSpecList().observe(this, this::setPrintSpecList);
        viewModel.showsWaitProgress().observe(this, this::updateWaitProgress);
        viewModel.showsLowQualityPictureAlert().observe(this, this::updateLowQualityAlert);
        viewModel.onFinishForResultOk().observe(this, this::finishWithResult);
        viewModel.onToastMessage().observe(this, this::showToast);
        viewModel.onNextActivity().observe(this, this::handleNextActivity);
        // Runs last, once every observer is attached and every field the observers read has been
        // set.
        viewModel.loadConfig();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's observers from each listed model source when the screen is
        // destroyed.
        super.onDestroy();
        viewModel.getFitting().removeObservers(this);
        viewModel.getGloss().removeObservers(this);
        viewModel.getBorder().removeObservers(this);
        viewModel.getRetouch().removeObservers(this);
        viewModel.getPrintDate().removeObservers(this);
        viewModel.getCount().removeObservers(this);
        viewModel.shouldNotifyPrintOptionLocked().removeObservers(this);
        viewModel.printSpecList().removeObservers(this);
        viewModel.showsWaitProgress().removeObservers(this);
        viewModel.showsLowQualityPictureAlert().removeObservers(this);
        viewModel.onFinishForResultOk().removeObservers(this);
        viewModel.onToastMessage().removeObservers(this);
        viewModel.onNextActivity().removeObservers(this);
    }



    /**
     * True selects the border button and false selects no-border; the other button of the pair
     * gets the unselected background and colour. For example, false gives no-border fillbox and
     * border strokebox.
     */
    public void setBorderUI(boolean border) {
        int unselectBtnBg, selectBtnBg;
        TextView selectBtn, unselectBtn;
        if (border){
            selectBtnBg = borderSelectedBg;
            unselectBtnBg = noneBorderUnselectedBg;
            selectBtn = borderButton;
            unselectBtn = noneBorderButton;
        } else {
            selectBtnBg = noneBorderSelectedBg;
            unselectBtnBg = borderUnselectedBg;
            selectBtn = noneBorderButton;
            unselectBtn = borderButton;
        }

        if (selectBtnBg != -1){
            selectBtn.setBackgroundResource(selectBtnBg);
            selectBtn.setTextColor(selectTextColor);
        }

        if (unselectBtnBg != -1 && unselectBtn != null){
            unselectBtn.setBackgroundResource(unselectBtnBg);
            unselectBtn.setTextColor(unSelectTextColor);
        }
    }

    /**
     * Shows the number as plain decimal text, so 3 becomes "3".
     */
    public void setCountUI(int count) {
        printCountText.setText(String.valueOf(count));
    }

    /**
     * Null is ignored. Only "paperfull", compared ignoring case, selects paper full; "PaperFull"
     * does too. Any other text, even an empty string, selects image full.
     */
    public void setFittingUI(String fitting) {
        if (fitting == null) {
            return;
        }

        int selectBtnBg, unselectBtnBg;
        TextView selectBtn, unselectBtn;

        if (fitting.equalsIgnoreCase("paperfull")){
            selectBtnBg = paperFullSelectedBg;
            unselectBtnBg = imageFullUnselectedBg;
            selectBtn = paperFullButton;
            unselectBtn = imageFullButton;
        } else {
            selectBtnBg = imageFullSelectedBg;
            unselectBtnBg = paperFullUnselectedBg;
            selectBtn = imageFullButton;
            unselectBtn = paperFullButton;
        }

        if (selectBtnBg != -1){
            selectBtn.setBackgroundResource(selectBtnBg);
            selectBtn.setTextColor(selectTextColor);
        }
        if (unselectBtnBg != -1 && unselectBtn != null) {
            unselectBtn.setBackgroundResource(unselectBtnBg);
            unselectBtn.setTextColor(unSelectTextColor);
        }

    }

    /**
     * True marks glossy as selected and matte as unselected; false does the reverse.
     */
    public void setGlossUI(boolean gloss) {
        int selectBtnBg, unselectBtnBg;
        TextView selectBtn, unselectBtn;

        if (gloss){
            selectBtnBg = glossSelectedBg;
            unselectBtnBg = matteUnselectedBg;
            selectBtn = glossPaperButton;
            unselectBtn = mattePaperButton;
        } else {
            selectBtnBg = matteSelectedBg;
            unselectBtnBg = glossUnselectedBg;
            selectBtn = mattePaperButton;
            unselectBtn = glossPaperButton;
        }

        if (selectBtnBg != -1){
            selectBtn.setBackgroundResource(selectBtnBg);
            selectBtn.setTextColor(selectTextColor);
        }

        if (unselectBtnBg != -1 && unselectBtn != null) {
            unselectBtn.setBackgroundResource(unselectBtnBg);
            unselectBtn.setTextColor(unSelectTextColor);
        }
    }

    /**
     * True marks the date-stamp button as selected and false marks no-date; the other button of
     * the pair is restyled as unselected.
     */
    public void setPrintDateUI(boolean printDate) {
        int selectBtnBg, unselectBtnBg;
        TextView selectBtn, unselectBtn;

        if (printDate){
            selectBtnBg = printDateSelectedBg;
            unselectBtnBg = noneDateUnselectedBg;
            selectBtn = printDateButton;
            unselectBtn = noneDateButton;
        } else {
            selectBtnBg = noneDateSelectedBg;
            unselectBtnBg = printDateUnselectedBg;
            selectBtn = noneDateButton;
            unselectBtn = printDateButton;
        }
        if (selectBtnBg != -1){
            selectBtn.setBackgroundResource(selectBtnBg);
            selectBtn.setTextColor(selectTextColor);
        }
        if (unselectBtnBg != -1 && unselectBtn != null) {
            unselectBtn.setBackgroundResource(unselectBtnBg);
            unselectBtn.setTextColor(unSelectTextColor);
        }
    }

    /**
     * True marks retouch as selected and false marks no-retouch, with the same select and unselect
     * styling as the other toggles.
     */
    public void setRetouchUI(boolean retouch) {
        int selectBtnBg, unselectBtnBg;
        TextView selectBtn, unselectBtn;

        if (retouch) {
            selectBtnBg = retouchSelectedBg;
            unselectBtnBg = noneRetouchUnselectedBg;
            selectBtn = retouchButton;
            unselectBtn = noneRetouchButton;
        } else {
            selectBtnBg = noneRetouchSelectedBg;
            unselectBtnBg = retouchUnselectedBg;
            selectBtn = noneRetouchButton;
            unselectBtn = retouchButton;
        }

        if (selectBtnBg != -1) {
            selectBtn.setBackgroundResource(selectBtnBg);
            selectBtn.setTextColor(selectTextColor);
        }
        if (unselectBtnBg != -1 && unselectBtn != null) {
            unselectBtn.setBackgroundResource(unselectBtnBg);
            unselectBtn.setTextColor(unSelectTextColor);
        }
    }

    /**
     * Built once, with listeners in the order no, yes, all. The isShowing check means repeated
     * true emissions do not show it again while it is already open.
     */
    public void showLowQualityAlertDialog() {
        if (lowQualityDialog == null) {
            lowQualityDialog = new ThreeButtonDialog(this);
            lowQualityDialog.setClickListener(
                    (btn) -> onLowQualityNoClicked(btn),
                    (btn) -> onLowQualityYesClicked(btn),
                    (btn) -> onLowQualityAllClicked(btn)
            );
        }

        if (!lowQualityDialog.isShowing()) {
            lowQualityDialog.show();
        }
    }
}
