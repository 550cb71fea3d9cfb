package app.model3;

/**
 * msg starts empty, while data and resultType start null; both are plain Object, so callers must
 * cast.
 */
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

    public void setData(Object data2) {
        this.data = data2;
    }

    public void setMsg(String msg2) {
        this.msg = msg2;
    }

    public void setResultType(Object resultType2) {
        this.resultType = resultType2;
    }
}
