/*
 * Holds the print option screen's state as LiveData: loadConfig fills the disable flags and
 * current values from GlobalConfig, click handlers change those values subject to the flags, and
 * save copies them back into a PrintOptions object handed to GlobalConfig. onNextClick then either
 * finishes with a result, sometimes after an asynchronous low-quality image check that raises an
 * alert, or opens the next screen, depending on backEnabled. One-shot events reach the view as
 * incrementing counters or as values that the matching Handled method resets. loadConfig must run
 * before save or setChangePrintSpecOption, because printOption is assigned only there.
 */
package printoption;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.ItemLabel;
import app.model3.PrintOptionFlags;
import app.model3.PrintOptions;

import app.print.PrintOptionMapper;
import app.print.PrintSettings;

import app.config.ProductSpec;

import app.editor.TaskListener;

import app.xml.PrintConfigParser;
import app.belrarel.EditorTypes;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class PrintOptionViewModel extends ViewModel {


    /**
     * When a disable flag is true, the matching onSet...Click handler leaves the value unchanged
     * and raises the locked notice instead. All flags start false until loadConfig copies them
     * from the config flags.
     */
    private MutableLiveData<Boolean> fittingDisable = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> borderDisable = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> glossDisable = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> retouchDisable = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> datePrintDisable = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> imageFullBorderLock = new MutableLiveData<>(false);

    /**
     * Fitting holds one of the strings "paperfull" or "imagefull", and isImageFull compares it
     * ignoring case.
     */
    private MutableLiveData<String> fitting  = new MutableLiveData<>("paperfull");
    private MutableLiveData<Boolean> border = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> gloss = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> retouch = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> printDate = new MutableLiveData<>(true);
    private MutableLiveData<Integer> count = new MutableLiveData<>(1);
    private MutableLiveData<Boolean> shouldNotifyLocked = new MutableLiveData<>(false);
    /**
     * Both start null. true shows the progress or the alert, and false hides it.
     */
    private MutableLiveData<Boolean> waitProgress = new MutableLiveData<>(null);
    private MutableLiveData<Boolean> lowQualityAlert = new MutableLiveData<>(null);

    private MutableLiveData<PrintOptionFlags> propertyOption = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ItemLabel>> printSpecs = new MutableLiveData<>(null);

    /**
     * These are event counters: each call adds one, going from null to 1, then 2, and so on, so
     * every request reaches observers as a new value.
     */
    private MutableLiveData<Integer> finishForResult = new MutableLiveData<>(null);
    private MutableLiveData<Integer> nextActivity = new MutableLiveData<>(null);
    private MutableLiveData<String> toastMessage = new MutableLiveData<>(null);
    private final GlobalConfig globalConfig;
    /**
     * Assigned only in loadConfig. save writes the current LiveData values into it.
     */
    private PrintOptions printOption;

    /**
     * Chooses the path onNextClick takes: finish with a result when true, or open the next screen
     * when false.
     */
    private final boolean backEnabled;
    /**
     * Stays null until onPrintSpecListClick picks an entry. save and onNextClick use it only when
     * it has been set.
     */
    private ItemLabel selectedPrintSpec;

    public PrintOptionViewModel(GlobalConfig globalConfig, boolean backEnabled) {
        this.globalConfig = globalConfig;
        this.backEnabled = backEnabled;
    }

    /**
     * True only when a spec has been picked and its type differs, ignoring case, from the spec
     * stored in printOption. Any null part counts as unchanged.
     */
    private boolean isPrintSpecChanged() {
        if (selectedPrintSpec != null && selectedPrintSpec.getType() != null
                && printOption != null) {
            return !selectedPrintSpec.getType()
                    .equalsIgnoreCase(printOption.getPrintSpec());
        }

        return false;
    }

    public void callOnFinishForResultOk() {
        finishForResult.setValue(
                finishForResult.getValue() != null ? finishForResult.getValue() + 1 : 1
        );
    }

    public void callOnNextActivity() {
        nextActivity.setValue(
                nextActivity.getValue() != null ? nextActivity.getValue() + 1 : 1
        );
    }

    /**
     * 뒤로 갈 수 있는지 여부.
     */
    public boolean canGoBack() {
        return backEnabled;
    }

    /**
     * True only when GlobalConfig's editor number equals the prints editor type, ignoring case.
     */
    public boolean datePrintControlAvailable() {
        return globalConfig.getEditorNum().equalsIgnoreCase(EditorTypes.PRINTS_EDITOR);
    }

    public LiveData<Boolean> getBorder() {
        return border;
    }

    public LiveData<Boolean> getBorderDisable() {
        return borderDisable;
    }

    public LiveData<Integer> getCount() {
        return count;
    }

    public LiveData<Boolean> getDatePrintDisable() {
        return datePrintDisable;
    }

    public LiveData<String> getFitting() {
        return fitting;
    }

    public LiveData<Boolean> getFittingDisable() {
        return fittingDisable;
    }

    public LiveData<Boolean> getGloss() {
        return gloss;
    }

    public LiveData<Boolean> getGlossDisable() {
        return glossDisable;
    }

    public LiveData<Boolean> getImageFullBorderLock() {
        return imageFullBorderLock;
    }

    public LiveData<Boolean> getPrintDate() {
        return printDate;
    }

    public LiveData<Boolean> getRetouch() {
        return retouch;
    }

    public LiveData<Boolean> getRetouchDisable() {
        return retouchDisable;
    }

    /**
     * Finds the index of the default product spec by counting each label up to the match. For
     * labels A, B, C with default B, the counter goes to 0, then to 1, and breaks, so the result
     * is 1. Returns -1 when there is no list or no default item.
     */
    public int getSelectedPrintSpecPos() {
        if (printSpecList().getValue() == null) {
            return -1;
        }

        ProductSpec productSpec = globalConfig.getPrintEditorControl().getDefaultItem();
        if (productSpec == null) {
            return -1;
        }

        AtomicInteger i = new AtomicInteger(-1);
        for (ItemLabel label : Objects.requireNonNull(printSpecList().getValue())) {
            i.incrementAndGet();
            // A label with a null type throws here but has already been counted, so later indices
            // stay aligned with the list.
            try {
                if (label.getType().equalsIgnoreCase(productSpec.getType())) {
                    break;
                }
            } catch (NullPointerException e) {
                // items without a type are skipped
            }
        }
        return i.get();
    }

    /**
     * Clears the border only when the argument is true and the fitting is currently image-full. A
     * false argument does nothing.
     */
    public void imageFullBorderLockHandled(boolean newValue) {
        if (newValue) {
            if (isImageFull()) {
                setBorder(false);
            }
        }
    }

    public void initGlobalConfig() {
        globalConfig.init();
    }

    public boolean isImageFull() {
        return "imagefull".equalsIgnoreCase(fitting.getValue());
    }

    public boolean isNewWork() {
        return globalConfig.isNewwork();
    }

    /**
     * Parses the print property flags from the config XML only once and caches them on
     * GlobalConfig, so later calls reuse the parsed object.
     */
    public void loadConfig() {
        if (globalConfig.getConfigXMLPrintsPropertyOptionObj() == null) {
            globalConfig.setConfigXMLPrintsPropertyOptionObj(PrintConfigParser.parsePrintsPropertyOption(globalConfig.getConfigXMLObj()));
        }

        propertyOption.setValue(globalConfig.getConfigXMLPrintsPropertyOptionObj());
        final PrintOptionFlags flags = propertyOption.getValue();
        if (flags != null) {
            fittingDisable.setValue(flags.isFittingDisable());
            borderDisable.setValue(flags.isBorderDisable());
            glossDisable.setValue(flags.isGlossDisable());
            retouchDisable.setValue(flags.isRetouchDisable());
            datePrintDisable.setValue(flags.isDatePrintDisable());
            imageFullBorderLock.setValue(flags.isImagefullBorderLock());
        }

        // Values come first from options already saved on GlobalConfig, then from the config
        // flags, and finally from a default PrintOptions.
        final PrintOptions options;
        if (globalConfig.getAllPrintOption() == null) {
            if (flags != null) {
                options = PrintOptionMapper.toPrintsOption(flags);
            } else {
                options = new PrintOptions();
            }
        } else {
            options = globalConfig.getAllPrintOption();
        }

        this.printOption = options;
        fitting.setValue(options.getFitting());
        gloss.setValue(options.isGloss());
        retouch.setValue(options.isRetouch());
        printDate.setValue(options.isPrintDate());
        count.setValue(options.getCount());
        // Border is set last, through setBorder, so the image-full lock sees the fitting loaded
        // above. With fitting imagefull and the lock on, a saved border of true becomes false.
        setBorder(options.isBorder());

        if (globalConfig.getPrintEditorControl() != null) {
            printSpecs.setValue(
                    globalConfig.getPrintEditorControl()
                            .allPrintSpectListItemObj()
            );
        }
    }

    /**
     * Paired with notifyPrintOptionLockedHandled, which resets the flag to false.
     */
    public void notifyPrintOptionLocked() {
        shouldNotifyLocked.setValue(true);
    }

    public void notifyPrintOptionLockedHandled() {
        shouldNotifyLocked.setValue(false);
    }

    /**
     * Unboxes count, which starts at 1 and is only ever set from an int here, so it does not hold
     * null.
     */
    public void onAddPrintCountClick() {
        count.setValue(count.getValue() + 1);
    }

    public LiveData<Integer> onFinishForResultOk() {
        return finishForResult;
    }

    public LiveData<Integer> onNextActivity() {
        return nextActivity;
    }

    public void onNextClick() {
        if (backEnabled) {
            // The change check runs before save because save copies the selected spec into
            // printOption, after which the two types would always match.
            final boolean isChanged = isPrintSpecChanged();
            save();
            if (!isChanged) {
                callOnFinishForResultOk();
            } else {
                // 저품질 이미지 경고
                final ProductSpec cfg = globalConfig.getPrintEditorControl()
                        .getPrintSpecItem(selectedPrintSpec.getType());
                waitProgress.setValue(true);
                if (cfg != null) {
                    // The check runs asynchronously. Its completion hides the progress and then
                    // either raises the low-quality alert, whose buttons record a ChangeOption on
                    // printOption, or finishes with a result.
                    globalConfig.getPrintEditorControl()
                            .checkLowQualityImage(new TaskListener() {
                                @Override
                                public void onTaskStart() {

                                }

                                @Override
                                public void onProgressUpdate(int current, int max, Object result) {

                                }

                                @Override
                                public void onTaskComplete(Object checkLowQualityImage) {
                                    waitProgressHandled();

                                    // The task result must be a Boolean. The cast unboxes it and
                                    // throws on null or on any other type.
                                    final boolean showsLowQuality = (boolean)
                                            checkLowQualityImage;
                                    if (showsLowQuality) {
                                        lowQualityAlert.setValue(true);
                                    } else {
                                        callOnFinishForResultOk();
                                    }
                                }
                            }, cfg);
                } else {
                    // Reports the missing spec config through the toast event and still finishes
                    // with a result.
                    toastMessage.setValue("[오류] 인화 규격 변경 실패. 인화 규격 config가 존재 하지 않음.");
                    callOnFinishForResultOk();
                }
            }
        }
        else {
            save();

            // If a spec was picked, it becomes the print editor's default item before the next
            // screen opens. If none was picked, the existing default stays.
            if (selectedPrintSpec != null) {
                final ProductSpec cfg = globalConfig.getPrintEditorControl()
                        .getPrintSpecItem(selectedPrintSpec.getType());
                if (cfg != null) {
                    globalConfig.getPrintEditorControl()
                            .setPrintDefaultItemId(cfg.getId());
                    globalConfig.getPrintEditorControl().setmSelectedItemTag(cfg);
                } else {
                    toastMessage.setValue("[오류] 인화 규격 변경 실패. 인화 규격 config가 존재 하지 않음.");
                }
            }

            callOnNextActivity();
        }
    }

    public void onPrintSpecListClick(int pos) {
        // Negative positions and a missing list are ignored. A position past the end throws from
        // ArrayList.get.
        if (pos < 0 || printSpecList().getValue() == null) {
            return;
        }

        selectedPrintSpec = printSpecList().getValue().get(pos);
    }

    public void onQualityRowAllButtonClick() {
        lowQualityAlert.setValue(false);
        setChangePrintSpecOption(PrintOptions.ChangeOption.ALL_CHANGE);
    }

    public void onQualityRowNoButtonClick() {
        lowQualityAlert.setValue(false);
        setChangePrintSpecOption(PrintOptions.ChangeOption.NOT_CHANGE);
    }

    public void onQualityRowYesButtonClick() {
        lowQualityAlert.setValue(false);
        setChangePrintSpecOption(PrintOptions.ChangeOption.CHAGE);
    }

    public void onSetBorderClick(boolean nv) {
        if (Boolean.TRUE.equals(borderDisable.getValue())) {
            notifyPrintOptionLocked();
        } else {
            setBorder(nv);
        }
    }

    public void onSetDatePrintClick(boolean nv) {
        if (Boolean.TRUE.equals(datePrintDisable.getValue())) {
            notifyPrintOptionLocked();
        } else {
            setPrintDate(nv);
        }
    }

    public void onSetGlossPaperClick(boolean nv) {
        if (Boolean.TRUE.equals(glossDisable.getValue())) {
            notifyPrintOptionLocked();
        } else {
            setGloss(nv);
        }
    }

    /**
     * true selects imagefull and false selects paperfull. With the image-full lock on, choosing
     * imagefull disables and clears the border, while choosing paperfull restores borderDisable to
     * the config flag, or to false when no flags were loaded.
     */
    public void onSetPaperFittingTypeClick(boolean nv) {
        if (Boolean.TRUE.equals(fittingDisable.getValue())) {
            notifyPrintOptionLocked();
        } else {
            setFitting(nv ? "imagefull" : "paperfull");

            if (Boolean.TRUE.equals(imageFullBorderLock.getValue())) {
                if (nv) {
                    borderDisable.setValue(true);
                    setBorder(false);
                } else {
                    borderDisable.setValue(
                            propertyOption != null && propertyOption.getValue() != null
                                    ?
                                    propertyOption.getValue().isBorderDisable() : false
                    );
                }
            }
        }
    }

    public void onSetRetouchClick(boolean nv) {
        if (Boolean.TRUE.equals(retouchDisable.getValue())) {
            notifyPrintOptionLocked();
        } else {
            setRetouch(nv);
        }
    }

    /**
     * Never goes below 1: from 1, max(0, 1) keeps the count at 1.
     */
    public void onSubtractPrintCountClick() {
        count.setValue(
                Math.max(
                        count.getValue() - 1,
                        1
                )
        );
    }

    public LiveData<String> onToastMessage() {
        return this.toastMessage;
    }

    public boolean printSpecChangeDisabled(Context context) {
        return PrintSettings.disableChangePrintSpec(context);
    }

    public LiveData<ArrayList<ItemLabel>> printSpecList() {
        return printSpecs;
    }

    /**
     * Each boolean is stored as true only when its LiveData holds TRUE, so a null value saves as
     * false. The print spec is overwritten only when one was picked.
     */
    public void save() {
        printOption.setFitting(fitting.getValue());
        printOption.setGloss(Boolean.TRUE.equals(gloss.getValue()));
        printOption.setBorder(Boolean.TRUE.equals(border.getValue()));
        printOption.setCount(count.getValue());
        printOption.setRetouch(Boolean.TRUE.equals(retouch.getValue()));
        printOption.setPrintDate(Boolean.TRUE.equals(printDate.getValue()));

        if (selectedPrintSpec != null) {
            printOption.setPrintSpec(selectedPrintSpec.getType());
            printOption.setPrintSpecId(selectedPrintSpec.getItemId());
        }

        globalConfig.setAllPrintOption(printOption);
    }

    /**
     * While the lock is on and the fitting is imagefull, every request is stored as false. For
     * example, setBorder(true) still leaves border false.
     */
    public void setBorder(boolean border) {
        if (Boolean.TRUE.equals(imageFullBorderLock.getValue()) && isImageFull()) {
            this.border.setValue(false);
        } else {
            this.border.setValue(border);
        }
    }

    /**
     * Reached from the low-quality alert buttons after save has already run in onNextClick and
     * passed printOption to GlobalConfig.
     */
    public void setChangePrintSpecOption(PrintOptions.ChangeOption option) {
        printOption.setChangePrintSpecOption(option);
    }

    public void setCount(int count) {
        this.count.setValue(count);
    }

    public void setFitting(String fitting) {
        this.fitting.setValue(fitting);
    }

    public void setGloss(boolean gloss) {
        this.gloss.setValue(gloss);
    }

    public void setPrintDate(boolean printDate) {
        this.printDate.setValue(printDate);
    }

    public void setRetouch(boolean retouch) {
        this.retouch.setValue(retouch);
    }

    public LiveData<Boolean> shouldNotifyPrintOptionLocked() {
        return shouldNotifyLocked;
    }

    public LiveData<Boolean> showsLowQualityPictureAlert() {
        return lowQualityAlert;
    }

    public LiveData<Boolean> showsWaitProgress() {
        return waitProgress;
    }

    /**
     * Setting null marks the toast as consumed. Observers receive that null value too.
     */
    public void toastMessageHandled() {
        this.toastMessage.setValue(null);
    }

    public void waitProgressHandled() {
        waitProgress.setValue(false);
    }

}
