package app.model3;

/**
 * resultCode starts at 0 and msg empty, so an unset response reads as code 0.
 */
public class ApiResponse {
    private Object data;
    private String msg = "";
    private int resultCode = 0;

    public Object getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setData(Object data2) {
        this.data = data2;
    }

    public void setMsg(String msg2) {
        this.msg = msg2;
    }

    public void setResultCode(int resultCode2) {
        this.resultCode = resultCode2;
    }
}
