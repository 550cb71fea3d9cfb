package app.exception;

/** config.xml could not be read into the editor's settings. */
public class ConfigParseException extends RuntimeException {
	public ConfigParseException(String message) {
		super(message);
	}
}
