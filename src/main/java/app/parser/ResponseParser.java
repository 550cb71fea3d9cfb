package app.parser;

import app.config.ServerResponse;

/** Reads a server's XML answer. */
public interface ResponseParser {
	ServerResponse parse(String xmlData);
}
