/*
 * Immutable pair of a prefix and a parameter value that result() joins into one string.
 */
package app.model3;

public class ParamPair {
    private final String param;
    private final String paramPrefix;

    public ParamPair(String paramPrefix, String param) {
        this.paramPrefix = paramPrefix;
        this.param = param;
    }

    public String getParam() {
        return this.param;
    }

    public String getParamPrefix() {
        return this.paramPrefix;
    }

    /**
     * Concatenates prefix then param, skipping whichever is null: "&id=" and "42" give "&id=42",
     * null and "42" give "42"; only when both are null is null returned.
     */
    public String result() {
        if (this.paramPrefix == null && this.param == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        if (this.paramPrefix != null) {
            sb.append(this.paramPrefix);
        }
        if (this.param != null) {
            sb.append(this.param);
        }
        return sb.toString();
    }
}
