/*
 * Serializable description of a text item: its value, id, source, font name, size and color, a
 * width and height, and a useMacroFront flag. Every accessor stores and returns its field
 * unchanged.
 */
package app.config;

import java.io.Serializable;

public class TextElement implements Serializable {
	private String value;
	private String id;
	private String src;
	private String fontName;
	/**
	 * Font size, width and height are ints that read 0 until set, and useMacroFront reads false.
	 */
	private int fontSize;
	private int width;
	private int height;
	private String fontColor;
	
	private boolean useMacroFront;
	
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	
	public boolean isUseMacroFront() {
		return useMacroFront;
	}
	public void setUseMacroFront(boolean useMacroFront) {
		this.useMacroFront = useMacroFront;
	}
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
}
