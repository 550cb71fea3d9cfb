/*
 * Holds twelve boolean print settings, each read and written by a plain getter and setter. Five
 * options, namely border, date print, fitting, gloss and retouch, each come with a matching
 * ...Disable flag. The class keeps every pair independent, so setting one flag never changes its
 * partner. autoRotate and imagefullBorderLock have no disable partner.
 */
package app.model3;

public class PrintOptionFlags {
    private boolean autoRotate;
    private boolean border;
    /**
     * Stored separately from border; toggling either one leaves the other as it was.
     */
    private boolean borderDisable;
    private boolean datePrint;
    private boolean datePrintDisable;
    /**
     * The only flag that starts true; every other field starts false.
     */
    private boolean fitting = true;
    private boolean fittingDisable;
    private boolean gloss;
    private boolean glossDisable;
    private boolean imagefullBorderLock;
    private boolean retouch;
    private boolean retouchDisable;

    public boolean isAutoRotate() {
        return this.autoRotate;
    }

    public boolean isBorder() {
        return this.border;
    }

    public boolean isBorderDisable() {
        return this.borderDisable;
    }

    public boolean isDatePrint() {
        return this.datePrint;
    }

    public boolean isDatePrintDisable() {
        return this.datePrintDisable;
    }

    public boolean isFitting() {
        return this.fitting;
    }

    public boolean isFittingDisable() {
        return this.fittingDisable;
    }

    public boolean isGloss() {
        return this.gloss;
    }

    public boolean isGlossDisable() {
        return this.glossDisable;
    }

    public boolean isImagefullBorderLock() {
        return this.imagefullBorderLock;
    }

    public boolean isRetouch() {
        return this.retouch;
    }

    public boolean isRetouchDisable() {
        return this.retouchDisable;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setBorderDisable(boolean borderDisable) {
        this.borderDisable = borderDisable;
    }

    public void setDatePrint(boolean datePrint) {
        this.datePrint = datePrint;
    }

    public void setDatePrintDisable(boolean datePrintDisable) {
        this.datePrintDisable = datePrintDisable;
    }

    public void setFitting(boolean fitting) {
        this.fitting = fitting;
    }

    public void setFittingDisable(boolean fittingDisable) {
        this.fittingDisable = fittingDisable;
    }

    public void setGloss(boolean gloss) {
        this.gloss = gloss;
    }

    public void setGlossDisable(boolean glossDisable) {
        this.glossDisable = glossDisable;
    }

    public void setImagefullBorderLock(boolean imagefullBorderLock) {
        this.imagefullBorderLock = imagefullBorderLock;
    }

    public void setRetouch(boolean retouch) {
        this.retouch = retouch;
    }

    public void setRetouchDisable(boolean retouchDisable) {
        this.retouchDisable = retouchDisable;
    }
}
