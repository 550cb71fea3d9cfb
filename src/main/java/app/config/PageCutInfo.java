/*
 * Serializable holder of four page settings: page type, cutting line, text clipping and type.
 * Every field is a plain string with no parsing or defaults, so an unset value reads back as null.
 */
package app.config;

import java.io.Serializable;

public class PageCutInfo implements Serializable {
    private String pagetype;
    private String cuttingline;
    private String textclipping;
    private String type;

    public String getCuttingline() {
        return this.cuttingline;
    }

    public String getPagetype() {
        return this.pagetype;
    }

    public String getTextclipping() {
        return this.textclipping;
    }

    public String getType() {
        return this.type;
    }

    public void setCuttingline(String str) {
        this.cuttingline = str;
    }

    public void setPagetype(String str) {
        this.pagetype = str;
    }

    public void setTextclipping(String str) {
        this.textclipping = str;
    }

    public void setType(String str) {
        this.type = str;
    }
}
