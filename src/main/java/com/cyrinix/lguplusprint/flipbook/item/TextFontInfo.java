package com.cyrinix.lguplusprint.flipbook.item;

/**
 * Plain font entry; isSelect marks the chosen one.
 */
public class TextFontInfo {

	public String name; // font name
	public String path; // font file path
	public int type;
	public boolean isSelect; // select flag
}
