/*
 * Lets the user edit print options for the images held by the application's shared PrintEditor,
 * one image at a time: fitting, border, retouch, date print, copy count and print size. Each image
 * index gets a PrintOptionState in optionStates and a cached CropPrintView in renderViews, both
 * created the first time that index is loaded. Every option button updates the state, the preview
 * renderer and the button backgrounds together. Confirm writes each stored state, including a trim
 * rectangle in source pixels, back into the image's PrintSpec. Back or cancel restores the
 * PrintSpec backups on a background task before closing.
 */
package com.zentalin.ilark.presentation.activities.printseditor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.book.PrintEditor;
import app.belrarel.EditorTypes;
import app.config.ProductSpec;
import app.dialog.ContentDialog;
import app.editor.TaskListener;
import app.editor.ToolbarResizer;
import app.element.PrintPreviewRenderer;
import app.layout.PrintConfigLoader;
import app.model3.ItemLabel;
import app.model3.PrintOptionFlags;
import app.model3.PrintSpec;
import app.print.DisplayUtils;
import app.print.PrintSettings;
import app.print.crop.CropPrintView;
import app.resources.ColorResources;
import app.resources.Dimen;
import app.resources.DrawableIds;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;
import app.xml.PrintConfigParser;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.printseditor.PrintRenderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Option clicks from the ten option buttons all come to onClick, which sends them to changeOption;
 * the previous and next buttons have their own listeners.
 */
public class PrintsImageEditorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Taken from GlobalConfig in onCreate; its child PrintSpec list is indexed by the same index
     * used by currentIndex, optionStates and renderViews.
     */
    private PrintEditor printEditorControl;

    private LinearLayout printDateContainer;
    private LinearLayout fittingContainer;
    private LinearLayout borderContainer;
    private LinearLayout retouchContainer;

    private Spinner printSpecSpinner;
    private TextView paperfullButton;
    private TextView imagefullButton;
    private TextView noneBorderButton;
    private TextView borderButton;
    private TextView noneRetouchButton;
    private TextView retouchButton;
    private TextView printDateButton;
    private TextView noneDateButton;
    private ImageButton addCountButton;
    private ImageButton removeCountButton;
    private TextView printCountText;
    private ImageButton prevButton;
    private ImageButton nextButton;

    private LinearLayout imageContainer;

    private PrintSpecSpinnerListener spinnerListener;
    private TextView currentPageLabel;
    private TextView maxPageLabel;

    /**
     * Index of the image on screen, read from the "editDataIdx" extra and kept within the child
     * list by prevImage and nextImage; -1 when the extra is absent.
     */
    private int currentIndex;
    private PrintSpec currentEditorStructure;
    private Toolbar toolbar;
    // 라벨 배경 이미지 리소스
    private int paperfullOffBg;
    private int imagefullOffBg;
    private int paperfullOnBg;
    private int imagefullOnBg;
    private int noneBorderOffBg;
    private int borderOffBg;
    private int noneBorderOnBg;
    private int borderOnBg;
    private int noneRetouchOffBg;
    private int retouchOffBg;
    private int noneRetouchOnBg;
    private int retouchOnBg;
    private int printDateOffBg;
    private int noneDateOffBg;
    private int printDateOnBg;
    private int noneDateOnBg;
    //글씨 색상 리소스
    int selectedTextColor;
    int textColor;

    /**
     * Keys are boxed image indexes and values are PrintOptionState; an entry exists only for
     * images that were loaded, and confirm and back iterate exactly these keys.
     */
    private HashMap optionStates = new HashMap();
    /**
     * Keys are boxed image indexes and values are CropPrintView instances, reused so a page keeps
     * its preview and trim when the user returns to it.
     */
    private HashMap renderViews = new HashMap();
    private boolean portraitMode;
    /**
     * Built on first use and reused; its button listeners are replaced on each show so they act on
     * the current arguments.
     */
    private ContentDialog qualityLowDialog = null;

    /**
     * ItemLabel entries from the PrintEditor, in spinner order, so a spinner position is also an
     * index into this list.
     */
    private ArrayList printSpecItems = null;
    /**
     * Labels built from printSpecItems in the same order, used as the spinner's adapter data.
     */
    private ArrayList spinnerLabels = null;

    // Property options
    private boolean fittingDisabled;
    private boolean borderDisabled;
    private boolean glossDisabled;
    private boolean retouchDisabled;
    private boolean datePrintDisabled;
    /**
     * When set, choosing imagefull forces the border on and hides the border controls through
     * updateBorderState; choosing paperfull shows them again unless borderDisabled.
     */
    private boolean imageFullBorderLock;

    /**
     * Must run after the four containers are found in onCreate and before load, because
     * loadInitData and updateBorderState read imageFullBorderLock and borderDisabled.
     */
    private void applyPropertyOptions(){

        GlobalConfig globalConfig = (GlobalConfig)this.getApplicationContext();

        PrintOptionFlags printsPropOption = globalConfig.getConfigXMLPrintsPropertyOptionObj();
        // Uses the option object cached in GlobalConfig, falling back to parsing the config XML;
        // if both give null, every flag stays false and no container is hidden.
        if( printsPropOption == null ){
            printsPropOption = PrintConfigParser.parsePrintsPropertyOption(globalConfig.getConfigXMLObj());
        }

        // Disabled groups are made INVISIBLE, not GONE, so the layout keeps their space;
        // changeOption still checks the same flags and shows a toast if one is clicked.
        if( printsPropOption != null ){

            fittingDisabled = printsPropOption.isFittingDisable();
            borderDisabled = printsPropOption.isBorderDisable();
            glossDisabled = printsPropOption.isGlossDisable();
            retouchDisabled = printsPropOption.isRetouchDisable();
            datePrintDisabled = printsPropOption.isDatePrintDisable();
            imageFullBorderLock = printsPropOption.isImagefullBorderLock();

            if( fittingDisabled ){
                fittingContainer.setVisibility(View.INVISIBLE);
            }

            if( borderDisabled ){
                borderContainer.setVisibility(View.INVISIBLE);
            }

            if( retouchDisabled ){
                retouchContainer.setVisibility(View.INVISIBLE);
            }

            if( datePrintDisabled ){
                printDateContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the position of the first item whose type matches case-insensitively, or -1 for a
     * null type, no list or no match; for items typed A, B, C and type "b" the result is 1.
     */
    private int findPrintSpecIndex(String type){

        if( type == null ){
            return -1;
        }

        if( printSpecItems != null ){
            int index = 0;
            for( Object o : printSpecItems ){
                ItemLabel item = (ItemLabel)o;
                // Null entries are skipped but still counted, so the index stays aligned with
                // spinner positions.
                if( item != null && item.getType().equalsIgnoreCase(type) ){
                    return index;
                }
                index++;
            }
        }

        return -1;
    }

    /**
     * Moves the spinner back to the type the spec already has; touched is false by then, so the
     * listener does not treat this as a new choice.
     */
    private void selectPrintSpec(PrintSpec printSpec){
        if( printSpec != null ){
            int index = findPrintSpecIndex(printSpec.getType());
            if( index > -1 ){
                printSpecSpinner.setSelection(index);
            }
        }
    }

    /**
     * Runs only when both a state and a render view exist for the index, meaning the page was
     * loaded and shown.
     */
    private void applyOptionStateToStructure(int index){
        if( optionStates.containsKey(index) ) {
            if( renderViews.containsKey(index) ) {
                PrintPreviewRenderer renderer = ((CropPrintView) renderViews.get(index)).getPrintsRenderer();
                PrintOptionState state = (PrintOptionState) optionStates.get(index);
                PrintSpec printSpec = getCopiesPrintEditorStructure(index);

                // 변경 가능하도록 우선 백업은 비활성화 시켜둔다.
                printSpec.setBackup(false);

                printSpec.setFitting(state.getmFitting());
                printSpec.setBorder(state.ismBorder());
                printSpec.setCount(state.getmCount());
                printSpec.setRetouch(state.ismRetouching());
                printSpec.setDatePrint(state.ismPrintDate());

                // Default region: the whole source image starting at the origin, e.g. a 4000 by
                // 3000 source gives x 0, y 0, w 4000, h 3000.
                int x = 0;
                int y = 0;
                int w = printSpec.getPrintsEditorStructure().getSource_width();
                int h = printSpec.getPrintsEditorStructure().getSource_height();

                // Reads the inner class's fitting field directly; only paperfull with the
                // renderer's trim on replaces the full-image region.
                if( state.fitting.equalsIgnoreCase("paperfull") ){

                    printSpec.setTrim(renderer.ismTrim());

                    // When trim is off in paperfull mode, the full source region set above is
                    // kept.
                    if( renderer.ismTrim() ){
                        RectF renderRect = renderer.getmDrawBitmapRect();
                        RectF trimRect = renderer.getmTrimRect();

                        // The trim rectangle is in the drawn bitmap's on-screen coordinates; the
                        // factor from source width and drawn width converts it into source pixels.
                        float scale = PrintConfigLoader.calcScalePercent(printSpec.getPrintsEditorStructure().getSource_width(), renderRect.width());

                        float trim_l = PrintConfigLoader.scale(trimRect.left, scale);
                        float trim_t = PrintConfigLoader.scale(trimRect.top, scale);
                        float trim_w = PrintConfigLoader.scale(trimRect.width(), scale);
                        float trim_h = PrintConfigLoader.scale(trimRect.height(), scale);

                        // Rounded to whole pixels with Math.round, so 12.5 becomes 13 and 12.4
                        // becomes 12.
                        x = Math.round(trim_l);
                        y = Math.round(trim_t);
                        w = Math.round(trim_w);
                        h = Math.round(trim_h);
                    }
                }
                else{
                    // Imagefull uses the whole image, so any trim the renderer held is dropped.
                    printSpec.setTrim(false);
                }

                // The same region is written both as the print region and as the center-trim
                // region.
                printSpec.setX(x);
                printSpec.setY(y);
                printSpec.setWidth(w);
                printSpec.setHeight(h);

                printSpec.setCenterTrim_X(x);
                printSpec.setCenterTrim_Y(y);
                printSpec.setCenterTrim_Width(w);
                printSpec.setCenterTrim_Height(h);
            }
        }
    }

    /**
     * Full mode forces the border on and hides its controls. Otherwise the controls come back, unless
     * the config disabled them, but the stored border value is kept. This setBorder variant updates the backgrounds only, not
     * the text colors.
     */
    private void updateBorderState(boolean fullMode, PrintOptionState option){
        if( fullMode ){
            option.setmBorder(true);
            borderContainer.setVisibility(View.INVISIBLE);
        }
        else if( !borderDisabled ){
            borderContainer.setVisibility(View.VISIBLE);
        }
        setBorder(option, option.ismBorder());
    }

    /**
     * Passes true to the resizer when the display is not portrait.
     */
    private void updateToolbarLayout(boolean isPortraitMode){
        if( toolbar != null ){
            ToolbarResizer.resizeToolbar(this, toolbar, !isPortraitMode);
        }
    }

    /**
     * The PrintSpec decides whether the change succeeds; the state type and preview are updated
     * only on success, so a failed change leaves the old size everywhere.
     */
    private void applyPrintSpec(int index, ProductSpec productSpec, PrintSpec printSpec){
        if( productSpec == null ){
            return;
        }

        // 프린트 스펙을 변경한다.
        if( printSpec.changePrintSpec(productSpec, getApplicationContext(), (PrintOptionState)optionStates.get(index)) ) {
            // 변경에 성공했을 경우, 옵션 상태를 업데이트 한다.
            if (optionStates.containsKey(index)) {
                ((PrintOptionState) optionStates.get(index)).setType(productSpec.getType());

                // 그리고 렌더링도 새롭게 한다.
                PrintRenderView renderView = (PrintRenderView) renderViews.get(index);
                if (renderView != null) {
                    renderView.chagePrintSpecData();
                }
            }
        }
    }

    //확정
    private void onConfirmClicked(View view) {

        // Every visited page has a state, so each one is written back; pages never loaded keep
        // their PrintSpec as it was.
        Iterator iter = optionStates.keySet().iterator();
        while (iter.hasNext()) {
            Integer idx = (Integer) iter.next();
            applyOptionStateToStructure(idx);
        }

        this.setResult(RESULT_OK, getIntent());
        this.finish();
    }

    /**
     * Goes through onBackPressed so the toolbar back button also restores the backups.
     */
    private void onCancelClicked(View view) {
        onBackPressed();
    }

    //========================================
    //          page 별 정보 저장
    //========================================
    //프린트 스펙 구조를 가지고 옴.
    public PrintSpec getCopiesPrintEditorStructure(int idx) {
        // Returns null for any index outside the child list, including the -1 given when the
        // intent has no index.
        if( 0 <= idx && idx < printEditorControl.getChildEditorStructures().size() ){
            return printEditorControl.getChildEditorStructures().get(idx);
        }
        else{
            return null;
        }
    }

    /**
     * Only the first load of an index builds its state; later visits keep the user's edits instead
     * of rereading the PrintSpec.
     */
    public void loadInitData(int idx, PrintSpec printSpec){
        if( printSpec == null ){
            return;
        }

        // The backup is taken once, before any edit, so restorePrintSpecData can bring the spec
        // back to its values before this screen.
        if( optionStates.containsKey(idx) == false ){
            PrintOptionState printOptionState = new PrintOptionState();
            optionStates.put(idx, printOptionState);

            // 백업 기능을 활성화한다.
            if( printSpec.isBackup() == false ) {
                printSpec.backupPrintSpect();
            }

            printOptionState.setmFitting(printSpec.getFitting());
            printOptionState.setmBorder(printSpec.isBorder());
            printOptionState.setmRetouching(printSpec.isRetouch());
            printOptionState.setmPrintDate(printSpec.isDatePrint());
            printOptionState.setmCount(printSpec.getCount());
            printOptionState.setType(printSpec.getType());

            // An image already in imagefull mode gets its border forced on and the border controls
            // hidden right away.
            if( imageFullBorderLock ){
                updateBorderState(printOptionState.getmFitting().equalsIgnoreCase("imagefull"), printOptionState);
            }
        }
    }

    /**
     * Restores every visited page's PrintSpec from its backup, then reports completion;
     * onBackPressed uses it to close only after the restore.
     */
    public void restorePrintSpecData(TaskListener taskListener) {

        // The key iterator is taken on the calling thread and then walked inside doInBackground.
        final Iterator iterator = optionStates.keySet().iterator();

        // Called synchronously, before the task starts.
        taskListener.onTaskStart();

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {

                // Pages without a PrintSpec at their index are skipped.
                while( iterator.hasNext() ) {
                    int idx = (Integer) iterator.next();
                    PrintSpec printSpec = getCopiesPrintEditorStructure(idx);
                    if (printSpec != null) {
                        printSpec.restorePrintSpect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, so the listener can finish the activity
                // from here.
                taskListener.onTaskComplete(null);
            }
        };

        asyncTask.execute();

    }

    /**
     * Stores the border choice for the index, then marks the chosen button with the filled
     * background and selected text color and the other with the outline background and normal
     * color; nothing happens if the index has no state.
     */
    public void setBorder(int idx, boolean mode) {
        if( optionStates.containsKey(idx) ){
            ((PrintOptionState)optionStates.get(idx)).setmBorder(mode);
            int activeBg;
            int otherBg;
            TextView activeButton;
            TextView otherButton;

            // true selects the border button, false the no-border button.
            if( mode ) {
                activeBg = borderOnBg;
                activeButton = borderButton;
                otherBg = noneBorderOffBg;
                otherButton = noneBorderButton;
            }
            else {
                activeBg = noneBorderOnBg;
                activeButton = noneBorderButton;
                otherBg = borderOffBg;
                otherButton = borderButton;
            }

            // A background of -1 leaves that button unchanged.
            if( activeBg != -1 ) {
                activeButton.setBackgroundResource(activeBg);
                activeButton.setTextColor(selectedTextColor);
            }
            if( otherBg != -1 && otherButton != null ) {
                otherButton.setBackgroundResource(otherBg);
                otherButton.setTextColor(textColor);
            }
        }
    }

    /**
     * Shown when the quality check for a new print size returns less than 1; cancel puts the
     * spinner back to the spec's current type, confirm applies the new size.
     */
    public void showQualotyLowDialog(final int index, final ProductSpec selectedProductSpec, final PrintSpec targetPrintSpec){

        // Title and message are set only when the dialog is first built.
        if( qualityLowDialog == null ) {
            qualityLowDialog = new ContentDialog(this);

            qualityLowDialog.setTitle("알림");
            qualityLowDialog.setContent("인화 사이즈 변경으로 인해 인쇄시 품질이 저하됩니다. 계속하시겠습니까?");
        }

        // Listeners are set on every call so they capture this call's index and specs, not those
        // of an earlier call.
        qualityLowDialog.setLeftButtonClickListener(getString(Strings.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qualityLowDialog.dismiss();
                selectPrintSpec(targetPrintSpec);
            }
        });

        // Same path as a size change that passes the quality check.
        qualityLowDialog.setRightButtonClickListener(getString(Strings.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qualityLowDialog.dismiss();
                applyPrintSpec(index, selectedProductSpec, targetPrintSpec);
            }
        });

        qualityLowDialog.show();
    }

    /**
     * Border setter that works on a state object directly rather than an index; used by
     * updateBorderState, so it also covers states not yet stored in optionStates.
     */
    public void setBorder(PrintOptionState option, boolean mode) {
        if( option == null ){
            return;
        }

        option.setmBorder(mode);

        int activeBg;
        int otherBg;
        View activeButton;
        View otherButton;

        if( mode ) {
            activeBg = borderOnBg;
            activeButton = borderButton;
            otherBg = noneBorderOffBg;
            otherButton = noneBorderButton;
        }
        else {
            activeBg = noneBorderOnBg;
            activeButton = noneBorderButton;
            otherBg = borderOffBg;
            otherButton = borderButton;
        }

        if( activeBg != -1 ) {
            activeButton.setBackgroundResource(activeBg);
        }
        if( otherBg != -1 && otherButton != null ) {
            otherButton.setBackgroundResource(otherBg);
        }
    }

    /**
     * Changes one option for the current page: checks the group's disabled flag, updates the state
     * and button looks, sets the same option on the preview renderer, then redraws the preview.
     */
    public void changeOption(View w) {

        // No render view means the page was never shown, so there is nothing to update.
        if( renderViews.containsKey(currentIndex) == false ){
            return;
        }

        PrintPreviewRenderer renderer = ((CropPrintView)renderViews.get(currentIndex)).getPrintsRenderer();

        View renderView = (View)renderViews.get(currentIndex);
        if( renderer == null ){
            return;
        }

        // Fitting changes the renderer's paperfull flag; with imageFullBorderLock the border
        // controls are then hidden or shown to match.
        if( w.getId() == ViewIds.btn_paperfull ) {
            if( fittingDisabled ){
                notChangeOptionAlert();
                return;
            }
            setFitting(currentIndex, "paperfull");
            renderer.setPaperfull(true);
            // The NullPointerException catch covers a state whose fitting is null.
            if( imageFullBorderLock ){
                if( optionStates.containsKey(currentIndex) ) {
                    PrintOptionState state = (PrintOptionState) optionStates.get(currentIndex);
                    try {
                        updateBorderState(
                                state.getmFitting().equalsIgnoreCase("imagefull"),
                                state);
                    }
                    catch ( NullPointerException e ){
                        e.printStackTrace();
                    }
                }
            }
        }
        else if( w.getId() == ViewIds.btn_imagefull ) {
            if( fittingDisabled ){
                notChangeOptionAlert();
                return;
            }
            setFitting(currentIndex, "imagefull");
            renderer.setPaperfull(false);
            if( imageFullBorderLock ){
                if( optionStates.containsKey(currentIndex) ){
                    PrintOptionState state = (PrintOptionState)optionStates.get(currentIndex);
                    try {
                        updateBorderState(
                                state.getmFitting().equalsIgnoreCase("imagefull"),
                                state);
                    }
                    catch ( NullPointerException e ){
                        e.printStackTrace();
                    }
                }
            }
        }
        else if( w.getId() == ViewIds.btn_noneborder ) {
            // Border, retouch and date buttons follow the same pattern: refuse with a toast when
            // disabled, otherwise update state and renderer.
            if( borderDisabled ){
                notChangeOptionAlert();
                return;
            }
            setBorder(currentIndex, false);
            renderer.setmBoader(false);
        }
        else if( w.getId() == ViewIds.btn_border ) {
            if( borderDisabled ){
                notChangeOptionAlert();
                return;
            }
            setBorder(currentIndex, true);
            renderer.setmBoader(true);
        }
        else if( w.getId() == ViewIds.btn_none_retouch ) {
            if( retouchDisabled ){
                notChangeOptionAlert();
                return;
            }
            setRetouch(currentIndex, false);
            renderer.setmRetouch(false);
        }
        else if( w.getId() == ViewIds.btn_retouch ) {
            if( retouchDisabled ){
                notChangeOptionAlert();
                return;
            }
            setRetouch(currentIndex, true);
            renderer.setmRetouch(true);
        }
        else if( w.getId() == ViewIds.btn_print_date ) {
            if( datePrintDisabled ){
                notChangeOptionAlert();
                return;
            }
            setPrintDate(currentIndex, true);
            renderer.setmDatePrint(true);
        }
        else if( w.getId() == ViewIds.btn_none_date ) {
            if( datePrintDisabled ){
                notChangeOptionAlert();
                return;
            }
            setPrintDate(currentIndex, false);
            renderer.setmDatePrint(false);
        }
        else if( w.getId() == ViewIds.btn_add_print_count ) {
            // The count is read back from the text box, which setCount keeps in step with the
            // state; adding has no upper limit.
            int count = Integer.parseInt(printCountText.getText().toString());
            count++;
            setCount(currentIndex, count);
        }
        else if( w.getId() == ViewIds.btn_remove_print_count ) {
            // Removing stops at 1: a shown count of 1 becomes 0 and is raised back to 1.
            int count = Integer.parseInt(printCountText.getText().toString());
            count--;
            if (count < 1) {
                count = 1;
            }
            setCount(currentIndex, count);
            // Returns before invalidate because the count is not drawn in the preview.
            return;
        }

        // Redraws the preview so the renderer's new option is visible.
        if( renderView != null ) {
            renderView.invalidate();
        }
    }

    /**
     * The container shows one preview at a time: any current child is removed, then the cached
     * view for the index is added, or a new one is built and cached.
     */
    public void initImageRender(int idx){
        PrintSpec printSpec = getCopiesPrintEditorStructure(idx);
        if( imageContainer.getChildCount() > 0 ){
            imageContainer.removeAllViews();
        }

        CropPrintView printView;

        // Reusing the cached view keeps the renderer's trim and options from the earlier visit.
        if( renderViews.containsKey(idx) ) {
            printView = (CropPrintView)renderViews.get(idx);
        }
        else {
            printView = new CropPrintView(this);
            printView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // The view size comes from dimension resources; the last argument is passed as false.
            printView.init(printSpec,
                    this.getResources().getDimensionPixelSize(Dimen.prints_imageeditor_view_w),
                    this.getResources().getDimension(Dimen.prints_imageeditor_view_h),
                    false);
            renderViews.put(idx, printView);
        }
        imageContainer.addView(printView);
    }

    /**
     * Fills the spinner from the PrintEditor's print size list and selects the current page's
     * size; does nothing if no PrintEditor was found.
     */
    public void initSpiner(){
        if( printEditorControl == null ){
            return;
        }

        printSpecItems = printEditorControl.allPrintSpectListItemObj();

        // Built in the same order as printSpecItems so spinner positions map to item indexes.
        spinnerLabels = new ArrayList();

        for( Object o : printSpecItems ){
            ItemLabel label = (ItemLabel)o;
            spinnerLabels.add(label.toLabel());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                spinnerLabels);

        printSpecSpinner.setAdapter(adapter);

        spinnerListener = new PrintSpecSpinnerListener();

        // One listener handles both events: the touch sets a flag so only a user's choice, not
        // setSelection, changes the print size.
        printSpecSpinner.setOnTouchListener(spinnerListener);
        printSpecSpinner.setOnItemSelectedListener(spinnerListener);

        // This selection happens before any touch, so the listener ignores it.
        PrintSpec printSpec = getCopiesPrintEditorStructure(currentIndex);
        if( printSpec != null ){
            int index = findPrintSpecIndex(printSpec.getType());
            if( index > -1 ){
                printSpecSpinner.setSelection(index);
            }
        }

    }

    /**
     * Confirm applies all edits and returns RESULT_OK; back goes through onBackPressed, which
     * restores the backups first.
     */
    public void initToolbar(){

        toolbar = findViewById(ViewIds.toolbar_printsImageEdit);

        ImageButton backBtn = (ImageButton) toolbar.findViewById(ViewIds.actionPrev);
        TextView confirmBtn = (TextView) toolbar.findViewById(ViewIds.actionConfirm);

        // Toolbar padding and status bar icon color are set after the listeners.
        confirmBtn.setOnClickListener(v -> onConfirmClicked(v));
        backBtn.setOnClickListener(v -> onCancelClicked(v));

        DisplayUtils.applyStatusBarPadding(toolbar);

        // 툴바 배경에 따라 상태바 아이콘 색상 설정
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    /**
     * false when the index has no state; otherwise true only for an imagefull fitting, compared
     * case-insensitively.
     */
    public boolean isImageFull(int index){
        if( optionStates.containsKey(index) ){
            return ((PrintOptionState)optionStates.get(index)).getmFitting().equalsIgnoreCase("imagefull");
        }

        return false;
    }

    //사진 불러오고 표시
    public void load(int idx){
        // Order matters: loadInitData creates the state that uiUpdate reads, and initImageRender
        // then shows the preview; nothing happens when the index has no PrintSpec.
        PrintSpec printSpec = getCopiesPrintEditorStructure(idx);

        if( printSpec != null ){
            loadInitData(idx, printSpec);
            uiUpdate(idx);
            initImageRender(idx);
        }
    }

    /**
     * Moves to the next image, stopping at the last one; reloads only when the index really
     * changed.
     */
    public void nextImage(){
        int originIndex = currentIndex;

        currentIndex++;

        // With 5 images and index 4, the step gives 5, clamped back to 4, and the method returns
        // without reloading.
        if( currentIndex >= printEditorControl.getChildEditorStructures().size() ){
            currentIndex = printEditorControl.getChildEditorStructures().size() - 1;
        }

        // Covers an empty list, where size - 1 is -1.
        if( currentIndex < 0 ){
            currentIndex = 0;
        }

        // Staying on the same page would rebuild the view for nothing, so it returns.
        if( originIndex == currentIndex ){
            return;
        }

        //다음 이미지 불러오기를 위해 구조 객체 맞춰줌
        currentEditorStructure = getCopiesPrintEditorStructure(currentIndex);

        load(currentIndex);
    }

    /**
     * Shown when an option is clicked while its group is disabled by the config.
     */
    public void notChangeOptionAlert(){
        Toast.makeText(this, getString(Strings.not_change_option),Toast.LENGTH_SHORT).show();
    }

    /**
     * Does not close at once: the backups are restored on a background task and the default back
     * handling runs only when it completes.
     */
    @Override
    public void onBackPressed() {
        this.restorePrintSpecData(new TaskListener() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onProgressUpdate(int progress, int MaxValue, Object value) {

            }

            @Override
            public void onTaskComplete(Object result) {
                // Calls the superclass method so the override is not entered again.
                PrintsImageEditorActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        changeOption(v);
    }

    /**
     * Only the toolbar is adjusted on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("dev", "ConfigurationChanged");

        // Kept in a field and passed to the toolbar resizer.
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        updateToolbarLayout(portraitMode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-Edge 호환성 설정
        DisplayUtils.applyEdgeToEdge(getWindow());

        // 상태바 투명 적용
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);

        this.setContentView(Layout.activity_prints_image_editor);

        // 네비게이션바 영역에 패딩 적용
        View rootView = findViewById(ViewIds.rootContainer);
        DisplayUtils.applyNavigationBarPadding(rootView);

        // The application object is cast to GlobalConfig, which provides the editor type, the
        // PrintEditor and the print options.
        GlobalConfig globalConfig = (GlobalConfig)this.getApplicationContext();
        printDateContainer = (LinearLayout)findViewById(ViewIds.printDateContainer);
        fittingContainer = (LinearLayout)findViewById(ViewIds.fittingContainer);
        borderContainer = (LinearLayout)findViewById(ViewIds.borderContainer);
        retouchContainer = (LinearLayout)findViewById(ViewIds.retouchContainer);

        /// 3010기라 인화일 존재함
        if(globalConfig.getEditorNum().equalsIgnoreCase(EditorTypes.PRINTS_EDITOR)){
            // The date print controls are made visible only when the editor type equals
            // PRINTS_EDITOR.
            printDateContainer.setVisibility(View.VISIBLE);
        }

        printSpecSpinner = (Spinner)findViewById(ViewIds.spinner);

        // Must be set before initSpiner and load, which both read it.
        printEditorControl =  globalConfig.getPrintEditorControl();

        paperfullButton = (TextView)findViewById(ViewIds.btn_paperfull);
        imagefullButton = (TextView)findViewById(ViewIds.btn_imagefull);
        noneBorderButton = (TextView)findViewById(ViewIds.btn_noneborder);
        borderButton = (TextView)findViewById(ViewIds.btn_border);
        noneRetouchButton = (TextView)findViewById(ViewIds.btn_none_retouch);
        retouchButton = (TextView)findViewById(ViewIds.btn_retouch);
        printDateButton = (TextView)findViewById(ViewIds.btn_print_date);
        noneDateButton = (TextView)findViewById(ViewIds.btn_none_date);
        addCountButton = (ImageButton)findViewById(ViewIds.btn_add_print_count);
        removeCountButton = (ImageButton)findViewById(ViewIds.btn_remove_print_count);
        printCountText = (TextView)findViewById(ViewIds.tv_print_count_output_box);
        prevButton = (ImageButton)findViewById(ViewIds.btn_prev);
        nextButton = (ImageButton)findViewById(ViewIds.btn_next);

        imageContainer = (LinearLayout)findViewById(ViewIds.imageviewContainer);

        currentPageLabel = (TextView)findViewById(ViewIds.currentPageLabel);
        maxPageLabel = (TextView)findViewById(ViewIds.maxPageLabel);

        // The activity itself is the listener, so these clicks reach changeOption through onClick.
        paperfullButton.setOnClickListener(this);
        imagefullButton.setOnClickListener(this);
        noneBorderButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        noneRetouchButton.setOnClickListener(this);
        retouchButton.setOnClickListener(this);
        printDateButton.setOnClickListener(this);
        noneDateButton.setOnClickListener(this);
        addCountButton.setOnClickListener(this);
        removeCountButton.setOnClickListener(this);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prevImage();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextImage();
            }
        });

        // All selected backgrounds are fillbox and all unselected ones are strokebox.
        paperfullOffBg = DrawableIds.strokebox;
        imagefullOffBg = DrawableIds.strokebox;
        paperfullOnBg = DrawableIds.fillbox;
        imagefullOnBg = DrawableIds.fillbox;

        noneBorderOffBg = DrawableIds.strokebox;
        borderOffBg = DrawableIds.strokebox;
        noneBorderOnBg = DrawableIds.fillbox;
        borderOnBg = DrawableIds.fillbox;

        noneRetouchOffBg = DrawableIds.strokebox;
        retouchOffBg = DrawableIds.strokebox;
        noneRetouchOnBg = DrawableIds.fillbox;
        retouchOnBg = DrawableIds.fillbox;

        printDateOffBg = DrawableIds.strokebox;
        noneDateOffBg = DrawableIds.strokebox;
        printDateOnBg = DrawableIds.fillbox;
        noneDateOnBg = DrawableIds.fillbox;

        selectedTextColor = getResources().getColor(ColorResources.print_option_text_color_selected);
        textColor = getResources().getColor(ColorResources.print_option_text_color);

        // When changing the print size is not allowed, the whole size container is hidden.
        if( PrintSettings.disableChangePrintSpec(this) ){
            View container = findViewById(ViewIds.printSpecificationsContainer);
            container.setVisibility(View.INVISIBLE);
        }

        initToolbar();

        Intent intent = getIntent();

        // -1 when the intent has no index, in which case load finds no PrintSpec and shows
        // nothing.
        currentIndex = intent.getIntExtra("editDataIdx", -1);
        currentEditorStructure = getCopiesPrintEditorStructure(currentIndex);

        // Runs before load so uiUpdate has a spinner with items to select from.
        initSpiner();

        // Runs before load so the option flags are known when the first page's state is built.
        applyPropertyOptions();

        // Loads the starting page: its state, button looks and preview.
        load(currentIndex);

        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        // The toolbar is resized at start only in landscape; portrait keeps the layout's toolbar.
        if( portraitMode == false ){
            updateToolbarLayout(portraitMode);
        }
    }

    //이미지 이전
    public void prevImage(){
        // Moves to the previous image, stopping at 0; reloads only when the index really changed.
        int originIndex = currentIndex;

        currentIndex--;

        // At index 0 this gives -1, clamped back to 0, so the method returns without reloading.
        if( currentIndex < 0 ){
            currentIndex = 0;
        }

        if( originIndex == currentIndex ){
            return;
        }

        //다음 이미지 불러오기를 위해 구조 객체 맞춰줌
        currentEditorStructure = getCopiesPrintEditorStructure(currentIndex);

        load(currentIndex);
    }

    /**
     * Stores the count for the index and shows it in the text box, which the add and remove
     * buttons read as the current count.
     */
    public void setCount(int idx, int count){
        if( optionStates.containsKey(idx) ) {
            ((PrintOptionState) optionStates.get(idx)).setmCount(count);

            printCountText.setText(String.valueOf(count));
        }
    }

    //paperfull, imagefull 선택
    public void setFitting(int idx, String mode) {
        // Stores the fitting mode and marks the matching button; a null mode is stored but the
        // buttons are left as they are.
        if( optionStates.containsKey(idx) ) {
            PrintOptionState state = (PrintOptionState) optionStates.get(idx);
            state.setmFitting(mode);
            if( mode == null ){
                return;
            }

            int activeBg;
            int otherBg;
            TextView activeButton;
            TextView otherButton;

            // Any value other than "paperfull", case-insensitively, is shown as imagefull.
            if( mode.equalsIgnoreCase("paperfull") ) {
                activeBg = paperfullOnBg;
                activeButton = paperfullButton;
                otherBg = imagefullOffBg;
                otherButton = imagefullButton;
            }
            else {
                activeBg = imagefullOnBg;
                activeButton = imagefullButton;
                otherBg = paperfullOffBg;
                otherButton = paperfullButton;
            }

            if( activeBg != -1 ){
                activeButton.setBackgroundResource(activeBg);
                activeButton.setTextColor(selectedTextColor);
            }
            if( otherBg != -1 && otherButton != null ){
                otherButton.setBackgroundResource(otherBg);
                otherButton.setTextColor(textColor);
            }


            state.setmFitting(mode);
        }
    }

    /**
     * Stores the date print choice for the index: true selects the date button, false the no-date
     * button, each with the filled background and selected color.
     */
    public void setPrintDate(int idx, boolean mode){
        if( optionStates.containsKey(idx) ) {
            ((PrintOptionState)optionStates.get(idx)).setmPrintDate(mode);
            int activeBg;
            int otherBg;
            TextView activeButton;
            TextView otherButton;

            if( mode ) {
                activeBg = printDateOnBg;
                activeButton = printDateButton;
                otherBg = noneDateOffBg;
                otherButton = noneDateButton;
            }
            else {
                activeBg = noneDateOnBg;
                activeButton = noneDateButton;
                otherBg = printDateOffBg;
                otherButton = printDateButton;
            }

            if( activeBg != -1 ) {
                activeButton.setBackgroundResource(activeBg);
                activeButton.setTextColor(selectedTextColor);
            }
            if( otherBg != -1 && otherButton != null ) {
                otherButton.setBackgroundResource(otherBg);
                otherButton.setTextColor(textColor);
            }
        }
    }

    /**
     * Stores the retouch choice for the index: true selects the retouch button, false the
     * no-retouch button, each with the filled background and selected color.
     */
    public void setRetouch(int idx, boolean mode){
        if( optionStates.containsKey(idx) ) {
            ((PrintOptionState) optionStates.get(idx)).setmRetouching(mode);
            int activeBg;
            int otherBg;
            TextView activeButton;
            TextView otherButton;

            if( mode ) {
                activeBg = retouchOnBg;
                activeButton = retouchButton;
                otherBg = noneRetouchOffBg;
                otherButton = noneRetouchButton;
            }
            else {
                activeBg = noneRetouchOnBg;
                activeButton = noneRetouchButton;
                otherBg = retouchOffBg;
                otherButton = retouchButton;
            }

            if( activeBg != -1 ) {
                activeButton.setBackgroundResource(activeBg);
                activeButton.setTextColor(selectedTextColor);
            }
            if( otherBg != -1 && otherButton != null ) {
                otherButton.setBackgroundResource(otherBg);
                otherButton.setTextColor(textColor);
            }
        }
    }

    /**
     * Makes every option button, the count box, the spinner and the page labels show the stored
     * state; does nothing when the index has no state.
     */
    public void uiUpdate(int idx){
        if( optionStates.containsKey(idx) == false ){
            return;
        }

        PrintOptionState state = (PrintOptionState)optionStates.get(idx);
        setFitting(idx, state.getmFitting());
        setBorder(idx, state.ismBorder());
        setRetouch(idx, state.ismRetouching());
        setPrintDate(idx, state.ismPrintDate());
        setCount(idx, state.getmCount());
        if( state.getType() != null ) {

            // Uses currentIndex; load is called with currentIndex by onCreate, nextImage and
            // prevImage, so it matches idx there.
            PrintSpec printSpec = getCopiesPrintEditorStructure(currentIndex);
            if( printSpec != null ){

                int itemIndex = printEditorControl.printSpecItemIndex(printSpec.getType());
                if( itemIndex > -1 ) {
                    printSpecSpinner.setSelection(itemIndex);
                }
            }
        }

        // Page labels are refreshed even when the spec type is null.
        updatePageIndexLabel();
    }

    /**
     * The page shown is 1-based: index 0 shows "1"; the total comes from the PrintEditor's child
     * count.
     */
    public void updatePageIndexLabel(){
        if( currentPageLabel != null ) {
            currentPageLabel.setText(String.valueOf(currentIndex + 1));
        }
        if( maxPageLabel != null ) {
            maxPageLabel.setText(String.valueOf(printEditorControl.getChildEditDataCount()));
        }
    }

    /**
     * One page's edited options, kept apart from its PrintSpec until confirm writes them back.
     */
    public class PrintOptionState {
        private boolean datePrint;
        private boolean border;
        private boolean retouch;
        private String fitting;
        private int count;
        private String type;
        /**
         * Defaults before loadInitData copies the PrintSpec values in: paperfull, date print on,
         * border and retouch off, count 0, no type.
         */
        public PrintOptionState(){
            fitting = "paperfull";
            datePrint = true;
        }

        public String getType() {
            return type;
        }

        public boolean ismBorder() {
            return border;
        }

        public boolean ismPrintDate() {
            return datePrint;
        }

        public boolean ismRetouching() {
            return retouch;
        }

        public int getmCount() {
            return count;
        }

        public String getmFitting() {
            return fitting;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setmBorder(boolean border) {
            this.border = border;
        }

        public void setmCount(int count) {
            this.count = count;
        }

        public void setmFitting(String fitting) {
            this.fitting = fitting;
        }

        public void setmPrintDate(boolean datePrint) {
            this.datePrint = datePrint;
        }

        public void setmRetouching(boolean retouching) {
            this.retouch = retouching;
        }
    }

    /**
     * Handles print size changes from the spinner, letting through only selections that follow a
     * user's touch.
     */
    class PrintSpecSpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        /**
         * Set by a touch, cleared by the next selection, so each touch allows one size change.
         */
        boolean touched = false;

        /**
         * Ignores selections made by setSelection; after a touch it finds the chosen product spec
         * and applies it, or asks first when the quality check fails.
         */
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // The flag is cleared before the checks below, so an early return still needs a new
            // touch to allow the next change.
            if (touched == false) {
                return;
            } else {
                touched = false;
            }

            // 프린트 스펙을 정한다.
            PrintSpec printSpect = getCopiesPrintEditorStructure(currentIndex);
            ProductSpec selectedProductSpec = null;

            Log.d("dev", "change print spec.");

            String type = null;
            // A position past the end of the list leaves type null.
            if( printSpecItems.size() > i ) {
                ItemLabel label = (ItemLabel)printSpecItems.get(i);

                if( label == null ){
                    return;
                }

                type = label.getType();
                if( type == null ){
                    return;
                }
            }

            // Nothing changes when the PrintEditor has no product spec for the chosen type.
            selectedProductSpec = printEditorControl.getPrintSpecItem(type);
            if( selectedProductSpec == null ){
                return;
            }

            // The index is captured now so the dialog acts on this page even if the user moves on
            // first.
            int targetIndex = -1;
            targetIndex = currentIndex;

            if( printSpect != null ){

                // 동일 사이즈가 선택됬을 경우 무시한다.
                if( printSpect.getType().equalsIgnoreCase(selectedProductSpec.getType()) ){
                    return;
                }

                // 이미지 퀄리티를 검사한다.
                int qualityLevel = printEditorControl.checkImageQuality(
                        printSpect.getWidth(),
                        printSpect.getHeight(),
                        printSpect.isImageFull(),
                        selectedProductSpec);

                //퀄리티가 낮을 경우 경고창
                if( qualityLevel < 1 ){
                    // A level below 1 asks the user first; otherwise the new size is applied at
                    // once.
                    showQualotyLowDialog(targetIndex, selectedProductSpec, printSpect);
                }
                else{
                    applyPrintSpec(targetIndex, selectedProductSpec, printSpect);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }


        /**
         * Returns false so the spinner still gets the touch and opens its drop-down as usual.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            touched = true;
            return false;
        }
    }
}
