package app.config;

import java.io.Serializable;

/**
 * Describes one media type with enable and copy flags, both false until set, in a serializable
 * bean.
 */
public class UserMedia implements Serializable {
    private String type;
    private boolean enable;
    private boolean copy;

    public String getType() {
        return type;
    }

    public boolean isCopy() {
        return copy;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setType(String type) {
        this.type = type;
    }
}
