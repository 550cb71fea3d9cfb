/*
 * Holds a product's width and height as plain ints; both are 0 until set, and no unit or check is
 * applied.
 */
package app.config;

import java.io.Serializable;

/** A product's size as given in config.xml. */
public class ProductSize implements Serializable {
	private int width;
	private int height;

	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
}
