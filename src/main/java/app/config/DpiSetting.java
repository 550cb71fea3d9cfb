/*
 * Adds an integer dpi, zero until set, to the fields inherited from ProductSize.
 */
package app.config;

public class DpiSetting extends ProductSize {
    private int dpi;

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
}
