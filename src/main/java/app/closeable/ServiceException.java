/*
 * Unchecked exception that may carry a message, built either with one or with none.
 */
package app.closeable;

public final class ServiceException extends RuntimeException {
    public ServiceException(String str) {
        super(str);
    }

    public ServiceException() {
    }
}
