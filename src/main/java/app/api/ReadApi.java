package app.api;

import java.io.IOException;

/** Reads a named file from the server. */
public interface ReadApi {
	String read(String urlStr, String name) throws IOException;
}
