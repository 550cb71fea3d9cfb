/*
 * Serializable record for one selectable gallery image. It starts unselected, with thumbid -1 and
 * an empty path and folder id.
 */
package com.cyrinix.lguplusprint.gallery.utils;

import java.io.Serializable;

public class GallerySelectData implements Serializable{

	private static final long serialVersionUID = -6221965047213054760L;

	public long thumbid;
	public String filepath;
	public boolean isSelected;
	public String folderid;
	public int pos;				// 그리드 위치

	public GallerySelectData() {
		thumbid = -1;
		filepath = "";
		isSelected = false;
		folderid = "";
	}

}
