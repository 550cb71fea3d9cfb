package app.api;

import java.io.IOException;

/** Plain GET requests to the print-shop server. */
public interface ApiService {
	String get(String urlStr) throws IOException;
}
