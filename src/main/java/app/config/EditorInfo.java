/*
 * Serializable holder of an int editor type plus pCode and pName strings, defaulting to 0 and
 * null; the accessors read and write the fields directly.
 */
package app.config;

import java.io.Serializable;

public class EditorInfo implements Serializable {

    private int editorType;
    private String pCode;
    private String pName;

    public int getEditorType() {
        return editorType;
    }

    public String getpCode() {
        return pCode;
    }

    public String getpName() {
        return pName;
    }

    public void setEditorType(int editorType) {
        this.editorType = editorType;
    }

    public void setpCode(String pCode) {
        this.pCode = pCode;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }
}
