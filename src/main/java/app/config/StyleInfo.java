/*
 * Pairs an id with a style string in a serializable bean; both stay null until set.
 */
package app.config;

import java.io.Serializable;

public class StyleInfo implements Serializable {
    private String id;
    private String style;

    public String getId() {
        return id;
    }

    public String getStyle() {
        return style;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStyle(String style) {
        this.style = style;
    }

}
