/*
 * Describes one photo for the image grid; a selNo above 0 marks the photo as selected and gives
 * its number.
 */
package com.cyrinix.lguplusprint.gallery.utils;

public class GalleryImageData {
	public long thumbid;
	public String thumbpath = "";
	public String filepath;
	public long filesize;
	public String folderid = "";
	public int selNo = -1;
}
