package com.cyrinix.lguplusprint.flipbook.item;

/**
 * Mutable record of one template page entry; type starts empty rather than null and every int
 * field starts at zero.
 */
public class TemplateConfPageInfoItem {
	public int id;
	public String type;
	public int sx;
	public int sy;
	public int ex;
	public int ey;
	
	public int width;
	public int height;
	
	public int contentSX;
	public int contentEX;
	
	public TemplateConfPageInfoItem() {
		type = "";
	}
}
