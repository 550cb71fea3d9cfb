package app.config;

import java.io.Serializable;

/**
 * Four strings, null until set and stored as given; value is never parsed or checked against name.
 */
public class NamedOption implements Serializable {
    private String editor;
    private String flag;
    private String name;
    private String value;

    public String getEditor() {
        return this.editor;
    }

    public String getFlag() {
        return this.flag;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public void setEditor(String str) {
        this.editor = str;
    }

    public void setFlag(String str) {
        this.flag = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setValue(String str) {
        this.value = str;
    }
}
