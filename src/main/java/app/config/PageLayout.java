/*
 * Serializable set of layout strings for the page parts named by its fields, plus an integer type.
 * The strings are stored as given and default to null.
 */
package app.config;

import java.io.Serializable;

public class PageLayout implements Serializable {
    private String corver;
    private String epilog;
    private String method;
    private String page;
    private String prolog;
    /**
     * Starts at 1 rather than 0, so an object never given a type reads back as 1.
     */
    private int type = 1;

    public String getCorver() {
        return this.corver;
    }

    public String getEpilog() {
        return this.epilog;
    }

    public String getMethod() {
        return this.method;
    }

    public String getPage() {
        return this.page;
    }

    public String getProlog() {
        return this.prolog;
    }

    public int getType() {
        return this.type;
    }

    public void setCorver(String str) {
        this.corver = str;
    }

    public void setEpilog(String str) {
        this.epilog = str;
    }

    public void setMethod(String str) {
        this.method = str;
    }

    public void setPage(String str) {
        this.page = str;
    }

    public void setProlog(String str) {
        this.prolog = str;
    }

    public void setType(int i) {
        this.type = i;
    }
}
