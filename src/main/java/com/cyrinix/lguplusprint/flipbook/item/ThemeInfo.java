/*
 * Holds one theme entry: its index, its icon and image URLs, and the image's local path, all set
 * by the constructor.
 */
package com.cyrinix.lguplusprint.flipbook.item;

public class ThemeInfo {
	public int tidx;
	public String iconUrl;
	public String imgUrl;
	public String imgLocalPath;
	
	public ThemeInfo(int tidx, String iconUrl, String imgUrl, String imgLocalPath){
		this.tidx = tidx;
		this.iconUrl = iconUrl;
		this.imgUrl = imgUrl;
		this.imgLocalPath = imgLocalPath;
	}
}
