package app.config;

import java.io.Serializable;

public class GuideSettings implements Serializable {
    private int[] xguide = new int[2];

    public GuideSettings() {
        int[] iArr = this.xguide;
        iArr[0] = 120;
        iArr[1] = 130;
    }

    /**
     * Returns the live array, so caller edits change these guides.
     */
    public int[] getXguide() {
        return this.xguide;
    }
}
