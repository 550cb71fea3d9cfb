/*
 * Checked exception built like OtherException: its four constructors take nothing, a message, a
 * cause, or both, and hand them unchanged to Exception.
 */
package cn.garrilix.lib.exception;

/**
 * SD卡剩余空间不足时
 *
 */
public class SDCardFullException extends Exception {


	private static final long serialVersionUID = -1387209667953537584L;

	public SDCardFullException() {
        super();
     }
     
     public SDCardFullException(String message) {
        super(message);
     }
     
     public SDCardFullException(Throwable throwable) {
        super(throwable);
     }
     
     public SDCardFullException(String message, Throwable throwable) {
        super(message, throwable);
     }
}
