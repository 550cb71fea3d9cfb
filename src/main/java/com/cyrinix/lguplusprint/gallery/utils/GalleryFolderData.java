/*
 * Describes one folder for the folder grid: its thumbnail path, name, id, photo count and selected
 * count.
 */
package com.cyrinix.lguplusprint.gallery.utils;

public class GalleryFolderData {
	public String thumbFilepath;
	
	public String name;
	public String folderid;
	
	public int count = 0;
	public int nSelCount = 0;
}
