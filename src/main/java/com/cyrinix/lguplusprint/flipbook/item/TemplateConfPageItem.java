/*
 * Holds one template page entry: an id, type, name and template count.
 */
package com.cyrinix.lguplusprint.flipbook.item;

public class TemplateConfPageItem {

	public int id;
	public String type = "";
	public String name = "";
	public int templateCount;
}
