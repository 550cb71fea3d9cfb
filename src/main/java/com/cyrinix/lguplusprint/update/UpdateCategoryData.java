package com.cyrinix.lguplusprint.update;

/**
 * A downloadable sticker category: its name, thumbnail URL and whether it is picked.
 */
public class UpdateCategoryData {
	public String name;
	public String imageUrl;
	public boolean checked;
}
