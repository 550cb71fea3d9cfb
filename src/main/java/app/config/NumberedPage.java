/*
 * Extends PageTag with seven plain int settings: min, max, base, inc, skin count, scale and per.
 * Each getter and setter reads or writes one field directly with no range checks, and every value
 * is 0 until set. getSc and setSc use the scale field; getSkincount and setSkincount use
 * skinCount.
 */
package app.config;

public class NumberedPage extends PageTag {

    private int min;
    private int max;
    private int base;
    private int inc;
    private int skinCount;
    private int scale;
    private int per;

    public int getBase() {
        return base;
    }

    public int getInc() {
        return inc;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getPer() {
        return per;
    }

    public int getSc() {
        return scale;
    }

    public int getSkincount() {
        return skinCount;
    }

    public void setBase(int b) {
        this.base = b;
    }

    public void setInc(int i) {
        this.inc = i;
    }

    public void setMax(int m) {
        this.max = m;
    }

    public void setMin(int m) {
        this.min = m;
    }

    public void setPer(int p) {
        this.per = p;
    }

    public void setSc(int s) {
        this.scale = s;
    }

    public void setSkincount(int s) {
        this.skinCount = s;
    }
}
