/*
 * Holds one row of the day list: type 0 is a date header; any other type is a strip of up to six
 * photos, described by the parallel six-slot arrays.
 */
package com.cyrinix.lguplusprint.gallery.utils;

public class GalleryDayData {
	public int type = 0;
	
	public String strDate;
	public String strYear;
	public String strNumber;
	public int count = 0;
	
	public long[] thumbids = new long[6];
	public String[] filepaths = new String[6];
	public String[] folderids = new String[6];
	public int[] selids = new int[6];
}
