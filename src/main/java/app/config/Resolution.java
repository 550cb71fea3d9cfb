/*
 * Serializable holder for one int resolution, read and written through getResoultion and
 * setResoultion.
 */
package app.config;

import java.io.Serializable;

public class Resolution implements Serializable {

    private int resolution;

    public int getResoultion() {
        return resolution;
    }

    public void setResoultion(int resoultion) {
        this.resolution = resoultion;
    }
}
