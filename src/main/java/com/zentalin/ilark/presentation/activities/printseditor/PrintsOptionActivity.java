package com.zentalin.ilark.presentation.activities.printseditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import model.PrintSpecListItem;
import model.PrintsOption;
import model.PrintsPropertyOption;

import spec.PrintSpecItem;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.WebBrowserActivity;

import java.util.ArrayList;

import res.R;

import dialog.LowQualityDialog;

import editor.PrintEditorControl;

import parser.ConfigXmlParser;

import task.TaskListener;

import util.OptionConverter;
import util.PrintSpecSettings;

/**
 * Every option group is a pair of TextView buttons where exactly one is styled as selected; the
 * activity also serves as the click listener for all option, help and count buttons.
 */
public class PrintsOptionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fields below hold the working values shown on screen; they are written to allPrintOption
     * only by saveOptions when the user moves on.
     */
    private String fitting = "paperfull";
    /**
     * Stays null until the spinner reports a selection; both NextStep strategies skip the spec
     * change when it is null.
     */
    private String printSpec;
    private String printSpecId;
    private boolean gloss;
    private boolean border;
    private boolean retouch;
    private boolean printDate = true;
    /**
     * Defaults to 0 and is replaced by the stored count in loadInitData; after that the count
     * buttons never let it drop below 1.
     */
    private int count;
    private boolean borderDisable;
    private boolean fittingDisable;
    private boolean glossDisable;
    private boolean retouchDisable;
    private boolean datePrintDisable;
    private boolean imagefullBorderLock;      // 여백 있음 항상 고정: 이미지 채움 선탬일때

    /**
     * True when opened with the INTENTFLAG__RUN_OPTION extra; it selects LowQualityCheckStep and
     * lets back navigation skip the exit confirmation.
     */
    private boolean runOption = false;
    /**
     * The same object held in GlobalConfig, or a new one built in loadConfigProperty on first run;
     * saveOptions writes the screen values into it.
     */
    private PrintsOption allPrintOption;
    private PrintsPropertyOption printsPropertyOption;       // 기본 값 및 활성화/비활성화 설정 저장
    private GlobalConfig globalConfig;
    private PrintEditorControl printEditorControl;

    private LinearLayout printDateContainer, paperOptionContainer, fittingContainer, borderContainer, retouchContainer;
    private TextView paperOptionLabel;
    private TextView paperFullButton, imageFullButton;
    private ImageButton fittingHelpButton;
    private TextView glossButton, matteButton;
    private ImageButton paperTypeHelpButton;
    private TextView noneBorderButton, borderButton;
    private ImageButton borderHelpButton;
    private TextView noneRetouchButton, retouchButton;
    private ImageButton retouchHelpButton;
    private TextView printDateButton, nonePrintDateButton;
    private ImageButton printDateHelpButton;
    private ImageButton addPrintCountButton, removePrintCountButton;
    private TextView printCountView;
    private Spinner printSpecSpinner;
    /**
     * Labels and items are filled together in initPrintSpec with matching indexes, so a spinner
     * position indexes straight into printSpecItems.
     */
    private ArrayList printSpecLabels = null;
    private ArrayList printSpecItems = null;
    private PrintSpecSelectListener printSpecSelectListener;


    private int paperFullSelectedBg, paperFullUnselectedBg;
    private int imageFullSelectedBg, imageFullUnselectedBg;
    private int glossSelectedBg, glossUnselectedBg;
    private int matteSelectedBg, matteUnselectedBg;
    private int borderSelectedBg, borderUnselectedBg;
    private int noneBorderSelectedBg, noneBorderUnselectedBg;
    private int retouchSelectedBg, retouchUnselectedBg;
    private int noneRetouchSelectedBg, noneRetouchUnselectedBg;
    private int printDateSelectedBg, printDateUnselectedBg;
    private int noneDateSelectedBg, noneDateUnselectedBg;

    /**
     * Text colors for the selected and unselected button of each pair, read from resources in
     * onCreate before any setter runs.
     */
    public int selectTextColor, unSelectTextColor;

    /**
     * Intent extra key; a true value puts the screen in run-option mode.
     */
    public static String INTENTFLAG__RUN_OPTION= "allOptionBtnEvent";

    /**
     * Strategy run by the toolbar's next action; set once in onCreate.
     */
    private NextStep nextStep;
    private LowQualityDialog qualityDialog = null;

    private ProgressDialog progressDialog;

    /**
     * Asks before leaving the editor; confirming either finishes the activity for new work or
     * returns to the web cart, and the negative button only closes the dialog.
     */
    private void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.close_edit_message));
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (globalConfig.isNewwork()) {
                            finish();
                        } else {
                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing WebBrowserActivity
                            // forward and removes the activities above it, so the editor screens
                            // are not left on the stack.
                            Intent intent = new Intent(PrintsOptionActivity.this,WebBrowserActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(WebBrowserActivity.INTENT_KEY, WebBrowserActivity.INTENT_VALUE_CART);
                            // Resets the global editor state before the cart is shown, so the
                            // cleared options are not picked up again.
                            globalConfig.init();
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * With ifFull true the border is forced on and its group hidden; otherwise the group reappears
     * unless the config disables it. Example: fitting "imagefull" with lock on gives border = true
     * and a hidden container, and switching back to "paperfull" shows the container with border
     * still true.
     */
    private void updateBorderContainer(boolean ifFull) {
        if(ifFull) {
            border = true;
            borderContainer.setVisibility(View.GONE);
        } else if (!borderDisable)
            borderContainer.setVisibility(View.VISIBLE);
        // Restyles the border buttons from the current field in both branches, so the screen
        // matches a border value that was just forced.
        setmBorder(border);
    }

    /**
     * The property option is parsed from the config XML only once and cached in GlobalConfig for
     * later screens.
     */
    private void loadOptions() {
        printsPropertyOption = globalConfig.getConfigXMLPrintsPropertyOptionObj();
        if (printsPropertyOption == null) {
            printsPropertyOption = ConfigXmlParser.parsePrintsPropertyOption(globalConfig.getConfigXMLObj());
            globalConfig.setConfigXMLPrintsPropertyOptionObj(printsPropertyOption);
        }

        // 설정 정보로 첫 값과 값에 기반해 감출 요소 결정
        loadConfigProperty(printsPropertyOption);

        // 첫 정보와 실제 저장한 정보로 화면에 적용
        loadInitData(allPrintOption);
        // Runs after loadInitData so the buttons reflect the fields it just loaded, including any
        // border forced by the image-fill lock.
        uiUpdate();
    }

    /**
     * Copies every working field into the given option and stores allPrintOption in GlobalConfig;
     * both callers pass allPrintOption.
     */
    private void saveOptions(PrintsOption option) {
        option.setFitting(fitting);
        option.setGloss(gloss);
        option.setBorder(border);
        option.setCount(count);
        option.setRetouch(retouch);
        option.setPrintDate(printDate);
        option.setPrintSpec(printSpec);
        option.setPrintSpecId(printSpecId); //printSpecId SET

        globalConfig.setAllPrintOption(allPrintOption);
    }

    // config 설정 저장. 옵션의 디폴드 값 가져오는 용도
    public void loadConfigProperty(PrintsPropertyOption property) {
        // 최초 또는 실행 옵션 설정 경우 처리
        if ( (allPrintOption = globalConfig.getAllPrintOption()) == null ) {
            // First run: default values come from the config property when present, else from a
            // blank PrintsOption.
            if (property != null) {
                allPrintOption = OptionConverter.toPrintsOption(property);
            } else {
                allPrintOption = new PrintsOption();
            }
            // A new option starts without a print spec, so the default spec from the editor
            // control applies.
            allPrintOption.setPrintSpec(null);
            allPrintOption.setPrintSpecId(null);
        }
        // Without config properties every disable flag and the border lock stay false, leaving all
        // groups visible and editable.
        if (property == null) return;

        // 가릴 요소 설정
        fittingDisable = property.isFittingDisable();
        borderDisable = property.isBorderDisable();
        glossDisable = property.isGlossDisable();
        retouchDisable = property.isRetouchDisable();
        datePrintDisable = property.isDatePrintDisable();

        // Read here because loadInitData, which runs next, already depends on it.
        imagefullBorderLock = property.isImagefullBorderLock();

        // Disabled groups are hidden, and changeOption also refuses their clicks with a toast.
        if (glossDisable) paperOptionContainer.setVisibility(View.GONE);
        if (fittingDisable) fittingContainer.setVisibility(View.GONE);
        if (borderDisable) borderContainer.setVisibility(View.GONE);
        if (retouchDisable) retouchContainer.setVisibility(View.GONE);
        if (datePrintDisable) printDateContainer.setVisibility(View.GONE);


    }

    /**
     * Copies stored values into the working fields without touching the views; uiUpdate applies
     * them afterwards. With a null option the field defaults are kept.
     */
    public void loadInitData(PrintsOption option) {
        if (option == null) return;
        fitting = option.getFitting();
        gloss = option.isGloss();
        retouch = option.isRetouch();
        printDate = option.isPrintDate();
        count = option.getCount();

        border = option.isBorder();
        // The image-fill lock can override the stored border: stored fitting "imagefull" with
        // border false loads as border true with its group hidden.
        if(imagefullBorderLock) updateBorderContainer(fitting.equalsIgnoreCase("imagefull"));
    }

    // 클릭 이벤트 처리 함수
    public void changeOption(View v)
    {
        // Dispatches on the clicked view's id; ids with no branch, such as the help buttons routed
        // here in onCreate, fall through with no effect.
        int id = v.getId();

        if(id == R.id.btn_paperfull) {

            // Each option branch checks its group's disable flag first and leaves the value
            // unchanged when disabled.
            if(fittingDisable) { notChangeOptionAlert(); return; }
            setmFitting("paperfull");

            // Under the lock the border group follows the fitting just set: hidden and forced on
            // for image fill, shown again for paper fill.
            if(imagefullBorderLock)
            {
                if(fitting!=null)
                    updateBorderContainer(fitting.equalsIgnoreCase("imagefull"));
            }
        } else if(id == R.id.btn_imagefull) {

            if(fittingDisable) { notChangeOptionAlert(); return; }
            setmFitting("imagefull");

            if(imagefullBorderLock)
            {
                if(fitting!=null)
                    updateBorderContainer(fitting.equalsIgnoreCase("imagefull"));
            }

        } else if(id == R.id.btn_glosspaper) {

            if(glossDisable) { notChangeOptionAlert(); return; }
            setmGloss(true);                        // actiity 내부 값과 화면에 적용
        
        } else if(id == R.id.btn_mattepaper) {

            if(glossDisable) { notChangeOptionAlert(); return; }
            setmGloss(false);

        } else if (id == R.id.btn_noneborder) {

            if(borderDisable) { notChangeOptionAlert(); return; }
            setmBorder(false);

        } else if (id == R.id.btn_border) {

            if(borderDisable) { notChangeOptionAlert(); return; }
            setmBorder(true);

        } else if (id == R.id.btn_none_retouch) {

            if(retouchDisable) { notChangeOptionAlert(); return; }
            setMRetouch(false);

        } else if (id == R.id.btn_retouch) {

            if(retouchDisable) { notChangeOptionAlert(); return; }
            setMRetouch(true);

        } else if (id == R.id.btn_print_date) {

            if(datePrintDisable) { notChangeOptionAlert(); return; }
            setmPrintDate(true);

        } else if (id == R.id.btn_none_date) {

            if(datePrintDisable) { notChangeOptionAlert(); return; }
            setmPrintDate(false);

        } else if (id == R.id.btn_add_print_count) {
            // The count is read back from the displayed text, so the view and the field stay in
            // step through setmCount.
            setmCount(Integer.parseInt(printCountView.getText().toString()) + 1);

        } else if (id == R.id.btn_remove_print_count) {
            int c = Integer.parseInt(printCountView.getText().toString()) - 1;
            // Decrement is clamped at 1: displayed "1" gives 0, which is raised back to 1.
            setmCount(c >= 1 ? c : 1);
        }
    }

    @Override
    public void finish() {
        // Every exit path, including the dialogs and back navigation in run-option mode, reports
        // RESULT_OK with the launching intent.
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Fills the spinner from the editor control's spec list and preselects the current default
     * spec. Needs printEditorControl; with none the spinner stays empty.
     */
    public void initPrintSpec() {
        if (printEditorControl == null) return;

        printSpecItems = printEditorControl.allPrintSpectListItemObj();

        ArrayList labels = new ArrayList();

        // Each entry is expected to be a PrintSpecListItem; the label list keeps the same order as
        // printSpecItems.
        for(Object t: printSpecItems) {
            labels.add(((PrintSpecListItem) t).toLabel());
        }

        printSpecLabels = labels;

        // 스피너 초기화
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, printSpecLabels);
        printSpecSpinner.setAdapter(adapter);

        PrintSpecItem selectedItem = printEditorControl.getDefaultItem();
        if (selectedItem == null) return;

        // A spec type not found in the list gives -1, leaving the spinner at its first entry.
        int position = printEditorControl.printSpecItemIndex(selectedItem.getType());
        if (position > -1) printSpecSpinner.setSelection(position);

        // The listener is attached only here, after the default lookup; when there is no default
        // item the method has already returned and spinner changes are not recorded in printSpec.
        if (printSpecSelectListener == null) printSpecSelectListener = new PrintSpecSelectListener();
        printSpecSpinner.setOnItemSelectedListener(printSpecSelectListener);
    }

    /**
     * Next runs the current NextStep; previous behaves like the back key, including the exit
     * confirmation.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar_all_prints_option);
        TextView next = toolbar.findViewById(R.id.actionNext);
        ImageButton prev = toolbar.findViewById(R.id.actionPrev);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               nextActivity();
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void nextActivity() {
        if (nextStep != null) {
            nextStep.nextActivity();
        }
    }

    public void notChangeOptionAlert() {
        Toast.makeText(this, getString(R.string.not_change_option),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // In run-option mode back simply finishes, which returns RESULT_OK through finish;
        // otherwise the user must confirm leaving the editor.
        if (runOption) {
            super.onBackPressed();
        } else {
            showExitConfirmDialog();
        }
    }

    @Override
    public void onClick(View view) {
        changeOption(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prints_option);

        // The application object is the GlobalConfig that holds the shared options and the editor
        // control.
        globalConfig = (GlobalConfig)getApplicationContext();
        printEditorControl = globalConfig.getPrintEditorControl();

        printDateContainer = (LinearLayout) findViewById(R.id.printDateContainer);

        paperOptionContainer = (LinearLayout) findViewById(R.id.paperOptionContainer);
        fittingContainer = (LinearLayout) findViewById(R.id.fittingContainer);
        borderContainer = (LinearLayout) findViewById(R.id.borderContainer);
        retouchContainer = (LinearLayout) findViewById(R.id.retouchContainer);

        // The date group is made visible only for this editor number; otherwise it keeps the
        // visibility set in the layout.
        if(globalConfig.getEditorNum().equalsIgnoreCase("3010")){
            printDateContainer.setVisibility(View.VISIBLE);
        }

        paperOptionLabel = (TextView) findViewById(R.id.paperOptionLabel);
        paperFullButton = (TextView) findViewById(R.id.btn_paperfull);
        imageFullButton = (TextView) findViewById(R.id.btn_imagefull);
        fittingHelpButton = (ImageButton)  findViewById(R.id.btn_helf_fitting);
        glossButton = (TextView) findViewById(R.id.btn_glosspaper);
        matteButton = (TextView) findViewById(R.id.btn_mattepaper);
        paperTypeHelpButton = (ImageButton) findViewById(R.id.btn_helf_paper_type);
        noneBorderButton = (TextView) findViewById(R.id.btn_noneborder);
        borderButton = (TextView) findViewById(R.id.btn_border);
        borderHelpButton = (ImageButton)  findViewById(R.id.btn_helf_border);
        noneRetouchButton = (TextView) findViewById(R.id.btn_none_retouch);
        retouchButton = (TextView) findViewById(R.id.btn_retouch);
        retouchHelpButton = (ImageButton)  findViewById(R.id.btn_help_retouch);
        printDateButton = (TextView)  findViewById(R.id.btn_print_date);
        nonePrintDateButton = (TextView)  findViewById(R.id.btn_none_date);
        printDateHelpButton = (ImageButton)  findViewById(R.id.btn_helf_showdate);
        addPrintCountButton = (ImageButton) findViewById(R.id.btn_add_print_count);
        removePrintCountButton = (ImageButton) findViewById(R.id.btn_remove_print_count);
        printCountView = (TextView) findViewById(R.id.tv_print_count_output_box);
        printSpecSpinner = (Spinner) findViewById(R.id.printspecSpiner);

        // All option, help and count buttons share this activity's onClick, which forwards to
        // changeOption.
        paperFullButton.setOnClickListener(this);
        imageFullButton.setOnClickListener(this);
        fittingHelpButton.setOnClickListener(this);
        glossButton.setOnClickListener(this);
        matteButton.setOnClickListener(this);
        paperTypeHelpButton.setOnClickListener(this);
        noneBorderButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        borderHelpButton.setOnClickListener(this);
        noneRetouchButton.setOnClickListener(this);
        retouchButton.setOnClickListener(this);
        retouchHelpButton.setOnClickListener(this);
        printDateButton.setOnClickListener(this);
        nonePrintDateButton.setOnClickListener(this);
        printDateHelpButton.setOnClickListener(this);
        addPrintCountButton.setOnClickListener(this);
        removePrintCountButton.setOnClickListener(this);

        // Hides the whole spec selector when the settings forbid changing the print spec.
        if (PrintSpecSettings.disableChangePrintSpec(this)) {
            findViewById(R.id.printSpecContainer).setVisibility(View.GONE);
        }


        // Selected buttons use a filled box and unselected ones a stroked box; these ids must be
        // set before loadOptions, since uiUpdate reads them.
        paperFullSelectedBg = imageFullSelectedBg = glossSelectedBg = borderSelectedBg = noneBorderSelectedBg = retouchSelectedBg = noneRetouchSelectedBg = matteSelectedBg = noneDateSelectedBg = R.drawable.fillbox;
        paperFullUnselectedBg = imageFullUnselectedBg = glossUnselectedBg =matteUnselectedBg = borderUnselectedBg =
            noneBorderUnselectedBg= retouchUnselectedBg = noneRetouchUnselectedBg = printDateUnselectedBg = noneDateUnselectedBg = R.drawable.strokebox;
        // printDateSelectedBg is not in the chain above, so it is assigned here.
        printDateSelectedBg = noneDateSelectedBg  = R.drawable.fillbox;
        selectTextColor = getResources().getColor(R.color.print_option_text_color_selected);
        unSelectTextColor = getResources().getColor(R.color.print_option_text_color);


        initToolbar();

        // Defaults to false when the extra is missing, giving the SelectListStep flow.
        runOption = getIntent().getBooleanExtra(INTENTFLAG__RUN_OPTION, false);
        nextStep = runOption ? new LowQualityCheckStep() : new SelectListStep();


         // 초기 준비 작업 및 화면 적용
        loadOptions();
        // Runs after loadOptions so the views and option fields are ready before the spinner is
        // filled.
        initPrintSpec();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Same pattern as the other setters: store the value, then style the chosen button as selected
     * and its partner as unselected.
     */
    public void setMRetouch(boolean retouch) {
        this.retouch = retouch;
        int nextBg, preBg;
        TextView nextView, preView;

        if (retouch) {
            nextBg = retouchSelectedBg;
            preBg = noneRetouchUnselectedBg;
            nextView = retouchButton;
            preView = noneRetouchButton;
        } else {
            nextBg = noneRetouchSelectedBg;
            preBg = retouchUnselectedBg;
            nextView = noneRetouchButton;
            preView = retouchButton;
        }

        // -1 would mean no background to apply; onCreate assigns drawable ids to every background
        // field.
        if (nextBg!=-1) {
            nextView.setBackgroundResource(nextBg);
            nextView.setTextColor(selectTextColor);

        }
        if (preBg != -1 && preView != null) {
            preView.setBackgroundResource(preBg);
            preView.setTextColor(unSelectTextColor);
        }

    }

    public void setmBorder(boolean border) {
        this.border = border;
        int nextBg, preBg;
        TextView nextView, preView;

        if (border) {
            nextBg = borderSelectedBg;
            preBg = noneBorderUnselectedBg;
            nextView = borderButton;
            preView = noneBorderButton;
        } else {
            nextBg = noneBorderSelectedBg;
            preBg = borderUnselectedBg;
            nextView = noneBorderButton;
            preView = borderButton;
        }

        if (nextBg!=-1) {
            nextView.setBackgroundResource(nextBg);
            nextView.setTextColor(selectTextColor);
        }
        if (preBg != -1 && preView != null) {
            preView.setBackgroundResource(preBg);
            preView.setTextColor(unSelectTextColor);
        }
    }

    /**
     * Updates the field and the text together; changeOption reads the next value back from this
     * text.
     */
    public void setmCount(int count) {
        this.count = count;
        printCountView.setText(String.valueOf(count));
    }


    public void setmFitting(String fitting) {
        this.fitting = fitting;
        // A null fitting is stored but leaves both buttons as they were.
        if (fitting==null) return;

        int nextBg, preBg;
        TextView nextView, preView;

        // Any value other than "paperfull" (case-insensitive) is styled as image fill.
        if (fitting.equalsIgnoreCase("paperfull")) {
            nextBg = paperFullSelectedBg;
            preBg = imageFullUnselectedBg;
            nextView = paperFullButton;
            preView = imageFullButton;
        } else {
            nextBg = imageFullSelectedBg;
            preBg = paperFullUnselectedBg;
            nextView = imageFullButton;
            preView = paperFullButton;
        }

        if (nextBg!=-1) {
            nextView.setBackgroundResource(nextBg);
            nextView.setTextColor(selectTextColor);
        }
        if (preBg != -1 && preView != null) {
            preView.setBackgroundResource(preBg);
            preView.setTextColor(unSelectTextColor);
        }

        this.fitting = fitting;
    }

    public void setmGloss(boolean gloss) {
        this.gloss = gloss;
        int nextBg, preBg;
        TextView nextView, preView;

        if (gloss) {
            nextBg = glossSelectedBg;
            preBg = matteUnselectedBg;
            nextView = glossButton;
            preView = matteButton;
        } else {
            nextBg = matteSelectedBg;
            preBg = glossUnselectedBg;
            nextView = matteButton;
            preView = glossButton;
        }

        if (nextBg!=-1) {
            nextView.setBackgroundResource(nextBg);
            nextView.setTextColor(selectTextColor);
        }
        if (preBg != -1 && preView != null) {
            preView.setBackgroundResource(preBg);
            preView.setTextColor(unSelectTextColor);
        }
    }

    public void setmPrintDate(boolean printDate) {
        this.printDate = printDate;
        int nextBg, preBg;
        TextView nextView, preView;

        if (printDate) {
            nextBg = printDateSelectedBg;
            preBg = noneDateUnselectedBg;
            nextView = printDateButton;
            preView = nonePrintDateButton;
        } else {
            nextBg = noneDateSelectedBg;
            preBg = printDateUnselectedBg;
            nextView = nonePrintDateButton;
            preView = printDateButton;
        }

        if (nextBg!=-1) {
            nextView.setBackgroundResource(nextBg);
            nextView.setTextColor(selectTextColor);
        }
        if (preBg != -1 && preView != null) {
            preView.setBackgroundResource(preBg);
            preView.setTextColor(unSelectTextColor);
        }
    }

    /**
     * The dialog is created once and reused; all three of its buttons share qualityDialogListener.
     */
    public void showQualotyLowDialog() {
        if (qualityDialog == null) {
            qualityDialog = new LowQualityDialog(this);
            qualityDialog.setClickListener(qualityDialogListener, qualityDialogListener, qualityDialogListener);
        }
        qualityDialog.show();
    }

    /**
     * Records how the chosen print spec should be applied, based on the pressed dialog button,
     * then finishes the activity.
     */
    View.OnClickListener qualityDialogListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (qualityDialog!=null) {
                qualityDialog.dismiss();
            }

            // The default applies to any button other than yes and no, so a third button means
            // change all.
            PrintsOption.ChangePrintSpecOption changePrintSpecOption = PrintsOption.ChangePrintSpecOption.ALL_CHANGE;

            int i = v.getId();
            if (i == R.id.yes) {
                changePrintSpecOption = PrintsOption.ChangePrintSpecOption.CHAGE;

            } else if (i == R.id.no) {
                changePrintSpecOption = PrintsOption.ChangePrintSpecOption.NOT_CHANGE;
            }

            // Set after saveOptions has already run for this flow, directly on the shared option
            // object.
            if (allPrintOption!=null) allPrintOption.setChangePrintSpecOption(changePrintSpecOption);
            finish();
         }
    };

    /**
     * Applies every working field to its views; the setters store the same values back, so calling
     * it twice is harmless.
     */
    public void uiUpdate() {
        setmFitting(fitting);
        setmGloss(gloss);
        setmBorder(border);
        setMRetouch(retouch);
        setmPrintDate(printDate);
        setmCount(count);
    }

    /**
     * Records the type and id of the chosen spec entry; onTouch returns false so touches are not
     * consumed.
     */
    class PrintSpecSelectListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener  {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The size check guards positions beyond the item list, and a null entry is ignored.
            if(printSpecItems.size() > position) {
                PrintSpecListItem selectedItem = (PrintSpecListItem)printSpecItems.get(position);
                if (selectedItem == null) return;
                printSpec = selectedItem.getType();
                printSpecId = selectedItem.getItemId();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Strategy for the toolbar's next action; the implementation is chosen once in onCreate from
     * runOption.
     */
    interface NextStep {
        void nextActivity();
    }

    /**
     * Default flow: save the options, apply any chosen spec to the editor control, then open the
     * selection list and close this screen.
     */
    class SelectListStep implements NextStep {
        private void navigateToSelectList() {
            Intent intent = new Intent(PrintsOptionActivity.this,PrintsSelectListActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void nextActivity() {
            saveOptions(allPrintOption);

            // A null printSpec leaves the editor control's current spec as it is.
            if (printSpec != null) {
                PrintSpecItem specItem = printEditorControl.getPrintSpecItem(printSpec);
                if (specItem != null) {
                    printEditorControl.setPrintDefaultItemId(specItem.getId());
                    printEditorControl.setmSelectedItemTag(specItem);
                } else {
                    // An unknown spec type is reported with a long toast and the flow continues to
                    // the list without changing the spec.
                    Toast.makeText(PrintsOptionActivity.this,"[오류] 인화 규격 변경 실패 : " + printSpec +"의 규격 config가 존재 하지 않음. ", Toast.LENGTH_LONG).show();
                    navigateToSelectList();
                    return;
                }
            }

            navigateToSelectList();
        }
    }

    /**
     * Run-option flow: save, then if a spec was chosen check the images against it before
     * finishing, asking the user when low-quality images are found.
     */
    class LowQualityCheckStep implements NextStep {
        @Override
        public void nextActivity() {
            saveOptions(allPrintOption);
            // No chosen spec means nothing to check, so the screen closes at once.
            if (printSpec == null) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
                return;
            }

            final PrintSpecItem specItem = printEditorControl.getPrintSpecItem(printSpec);
            // The progress dialog is created once and shown while the asynchronous check runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PrintsOptionActivity.this);
                progressDialog.setMessage("잠시만 기다려 주세요.");
            }
            progressDialog.show();
            if (specItem != null) {
                printEditorControl.checkLowQualityImage(new TaskListener() {
                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onTaskComplete(Object obj) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // obj is unboxed as a boolean, so the task must report a Boolean; true
                        // means low-quality images were found.
                        if ((boolean)obj) {
                            showQualotyLowDialog();
                        } else {
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    }

                    @Override
                    public void onProgressUpdate(int progress, int max, Object obj) {

                    }
                }, specItem);
            } else {
                // A spec type with no config cannot be checked: the dialog is closed, the failure
                // is shown, and the screen finishes as OK.
                progressDialog.dismiss();
                String itemType = printSpec;
                Toast.makeText(PrintsOptionActivity.this,"[오류] 인화 규격 변경 실패 : " + itemType +"의 규격 config가 존재 하지 않음. ", Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        }
    }
}
