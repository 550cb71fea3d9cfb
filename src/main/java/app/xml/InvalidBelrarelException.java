package app.xml;

/** A BelraRel page document whose content is inconsistent (e.g. a frame without its rectangle). */
public class InvalidBelrarelException extends Exception {
	public InvalidBelrarelException(String message) {
		super(message);
	}
}
