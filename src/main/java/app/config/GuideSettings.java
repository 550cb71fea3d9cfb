/*
 * Holds a two-slot int array preset to 120 and 130; getXguide returns the array itself, so edits
 * by callers persist.
 */
package app.config;

import java.io.Serializable;

public class GuideSettings implements Serializable {
    private int[] xguide = new int[2];

    public GuideSettings() {
        this.xguide[0] = 120;
        this.xguide[1] = 130;
    }

    public int[] getXguide() {
        return this.xguide;
    }
}
