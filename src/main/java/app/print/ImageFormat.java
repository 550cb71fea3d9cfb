/*
 * Two image encodings, JPG and PNG, as plain enum constants.
 */
package app.print;

public enum ImageFormat {
	JPG, PNG
}
