/*
 * Holds a reply whose result type is an untyped object instead of an int code; data and resultType
 * start null, msg starts as an empty string, and every accessor reads or writes its field
 * directly.
 */
package app.model3;

public class ApiResult {
    private Object data;
    private String msg = "";
    private Object resultType;

    public Object getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    public Object getResultType() {
        return this.resultType;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultType(Object resultType) {
        this.resultType = resultType;
    }
}
