package app.exception;

/** The XML given to a page parser is not in the BelraRel page format. */
public class NotBelrarelException extends Exception {
	public NotBelrarelException(String message) {
		super(message);
	}
}
