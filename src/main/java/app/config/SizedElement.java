/*
 * Download record extended with an integer width and height, both 0 until they are set.
 */
package app.config;

public class SizedElement extends DownloadRecord{
	private int width;
	private int height;
	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setWidth(int width) {
		this.width = width;
	}
}
