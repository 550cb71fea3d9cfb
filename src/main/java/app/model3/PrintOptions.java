/*
 * Holds per-order print choices with defaults of one copy, fitting "paperfull", gloss on, border,
 * date, retouch and border lock off, and ALL_CHANGE as the change option. printSpec and
 * printSpecId are public as well as having setters, so they can be written either way.
 */
package app.model3;

public class PrintOptions {
    private boolean border = false;
    private ChangeOption changePrintSpecOption = ChangeOption.ALL_CHANGE;
    /**
     * Stored as given; zero or negative counts are not rejected here.
     */
    private int count = 1;
    /**
     * A free string rather than the boolean PrintOptionFlags uses; no value is checked when it is
     * set.
     */
    private String fitting = "paperfull";
    private boolean gloss = true;
    private boolean imagefullBorderLock = false;
    private boolean printDate = false;
    public String printSpec = null;
    public String printSpecId = null;
    private boolean retouch = false;

    /**
     * Three constants for changePrintSpecOption, which starts at ALL_CHANGE; referenced by their
     * names exactly as spelled.
     */
    public enum ChangeOption {
        ALL_CHANGE,
        CHAGE,
        NOT_CHANGE
    }

    public ChangeOption getChangePrintSpecOption() {
        return this.changePrintSpecOption;
    }

    public int getCount() {
        return this.count;
    }

    public String getFitting() {
        return this.fitting;
    }

    public String getPrintSpec() {
        return this.printSpec;
    }

    public String getPrintSpecId() {
        return this.printSpecId;
    }

    public boolean isBorder() {
        return this.border;
    }

    public boolean isGloss() {
        return this.gloss;
    }

    public boolean isImagefullBorderLock() {
        return this.imagefullBorderLock;
    }

    public boolean isPrintDate() {
        return this.printDate;
    }

    public boolean isRetouch() {
        return this.retouch;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setChangePrintSpecOption(ChangeOption chagePrintSpecOption) {
        this.changePrintSpecOption = chagePrintSpecOption;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFitting(String fitting) {
        this.fitting = fitting;
    }

    public void setGloss(boolean gloss) {
        this.gloss = gloss;
    }

    public void setImagefullBorderLock(boolean isImagefullBorderLock) {
        this.imagefullBorderLock = isImagefullBorderLock;
    }

    public void setPrintDate(boolean printDate) {
        this.printDate = printDate;
    }

    public void setPrintSpec(String printSpec) {
        this.printSpec = printSpec;
    }

    public void setPrintSpecId(String printSpecId) {
        this.printSpecId = printSpecId;
    }

    public void setRetouch(boolean retouch) {
        this.retouch = retouch;
    }
}
