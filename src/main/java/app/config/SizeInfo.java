/*
 * Serializable size description in which every dimension and flag is kept as a string, including
 * width, height, unit and value. Nothing here parses numbers or checks that a unit fits the
 * dimensions, so readers must convert the strings themselves and handle null for any field left
 * unset.
 */
package app.config;

import java.io.Serializable;

public class SizeInfo implements Serializable {
    private String clipPrint;
    private String cutted;
    /**
     * Held as text, so a value such as "210" must be parsed before any arithmetic.
     */
    private String height;
    private String textLimit;
    private String unit;
    private String value;
    private String width;

    public String getClipPrint() {
        return this.clipPrint;
    }

    public String getCutted() {
        return this.cutted;
    }

    public String getHeight() {
        return this.height;
    }

    public String getTextLimit() {
        return this.textLimit;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getValue() {
        return this.value;
    }

    public String getWidth() {
        return this.width;
    }

    public void setClipPrint(String str) {
        this.clipPrint = str;
    }

    public void setCutted(String str) {
        this.cutted = str;
    }

    public void setHeight(String str) {
        this.height = str;
    }

    public void setTextLimit(String str) {
        this.textLimit = str;
    }

    public void setUnit(String str) {
        this.unit = str;
    }

    public void setValue(String str) {
        this.value = str;
    }

    public void setWidth(String str) {
        this.width = str;
    }
}
