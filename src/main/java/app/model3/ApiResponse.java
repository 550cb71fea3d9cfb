/*
 * Holds one server reply: a payload of any type, a message that starts as an empty string and an
 * integer result code that starts at 0, each read and written directly.
 */
package app.model3;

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

    public void setData(Object data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
