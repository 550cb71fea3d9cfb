package app.exception;

/** A failure while building the printed form of a document (unchecked, as its callers catch it around calls that do not declare it). */
public class PrintException extends RuntimeException {
	public PrintException(String message) {
		super(message);
	}
}
