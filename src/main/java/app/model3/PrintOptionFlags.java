package app.model3;

/**
 * Each option has a value and a separate Disable flag. The setters do not link them, so setting a
 * Disable flag leaves the value unchanged.
 */
public class PrintOptionFlags {
    private boolean autoRotate;
    private boolean border;
    private boolean borderDisable;
    private boolean datePrint;
    private boolean datePrintDisable;
    /**
     * Fitting is the only flag that starts true; all the others start false.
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

    public void setAutoRotate(boolean autoRotate2) {
        this.autoRotate = autoRotate2;
    }

    public void setBorder(boolean border2) {
        this.border = border2;
    }

    public void setBorderDisable(boolean borderDisable2) {
        this.borderDisable = borderDisable2;
    }

    public void setDatePrint(boolean datePrint2) {
        this.datePrint = datePrint2;
    }

    public void setDatePrintDisable(boolean datePrintDisable2) {
        this.datePrintDisable = datePrintDisable2;
    }

    public void setFitting(boolean fitting2) {
        this.fitting = fitting2;
    }

    public void setFittingDisable(boolean fittingDisable2) {
        this.fittingDisable = fittingDisable2;
    }

    public void setGloss(boolean gloss2) {
        this.gloss = gloss2;
    }

    public void setGlossDisable(boolean glossDisable2) {
        this.glossDisable = glossDisable2;
    }

    public void setImagefullBorderLock(boolean imagefullBorderLock2) {
        this.imagefullBorderLock = imagefullBorderLock2;
    }

    public void setRetouch(boolean retouch2) {
        this.retouch = retouch2;
    }

    public void setRetouchDisable(boolean retouchDisable2) {
        this.retouchDisable = retouchDisable2;
    }
}
