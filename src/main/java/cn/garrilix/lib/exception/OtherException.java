/*
 * Checked exception with empty, message, cause, and message-plus-cause constructors, each passing
 * its arguments straight to Exception.
 */
package cn.garrilix.lib.exception;

public class OtherException extends Exception {


	private static final long serialVersionUID = 5509699340596599704L;

	public OtherException() {
        super();
     }
     
     public OtherException(String message) {
        super(message);
     }
     
     public OtherException(Throwable throwable) {
        super(throwable);
     }
     
     public OtherException(String message, Throwable throwable) {
        super(message, throwable);
     }
}
