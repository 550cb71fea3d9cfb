/*
 * Carries an integer height and width, a separate flag and a type string in a serializable mutable
 * bean. Height and width start at zero and separate starts false until set.
 */
package app.config;

import java.io.Serializable;

public class ComponentSize implements Serializable{
    private int height;
    private int width;
    private boolean separate;
    /**
     * Starts as "default", so getType is non-null unless setType is given null.
     */
    private String type = "default";

    public int getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSeparate() {
        return separate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSeparate(boolean separate) {
        this.separate = separate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
