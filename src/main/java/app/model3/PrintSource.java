/*
 * Serializable pair of a source string and an int quality value, read and written directly;
 * quality defaults to 0 and src to null.
 */
package app.model3;

import java.io.Serializable;

public class PrintSource implements Serializable {
    private int printsQuality;
    private String src;

    public int getPrintsQuality() {
        return printsQuality;
    }

    public String getSrc() {
        return src;
    }

    public void setPrintsQuality(int printsQuality) {
        this.printsQuality = printsQuality;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
