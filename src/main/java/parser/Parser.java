package parser;

import app.config.BookDocument;

/** Reads a page document from its XML text. */
public interface Parser {
	BookDocument parse(String xml) throws Exception;
}
