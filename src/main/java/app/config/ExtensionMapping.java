/*
 * Serializable holder pairing an id and a value with a list of extension strings; the list starts
 * empty and has no setter, so it changes only through the list getExts returns.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

public class ExtensionMapping implements Serializable {
    private String id;
    private String value;
    private ArrayList exts = new ArrayList();

    /**
     * Returns the live raw list, not a copy, typed as strings; nothing here checks that its
     * elements really are strings.
     */
    public ArrayList<String> getExts() {
        return this.exts;
    }

    public String getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setValue(String str) {
        this.value = str;
    }
}
