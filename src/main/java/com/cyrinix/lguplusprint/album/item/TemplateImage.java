package com.cyrinix.lguplusprint.album.item;

/**
 * One sample page image of a photobook: its kind, remote URL and downloaded local path.
 */
public class TemplateImage {
	private int mType;
	private String mImageUrl = "";
	private String mImagePath = "";

	public void setType(int type) { mType = type; }
	public void setImageUrl(String url) { mImageUrl = url; }
	public String getImageUrl() { return mImageUrl; }
	public void setImagePath(String path) { mImagePath = path; }
	public String getImagePath() { return mImagePath; }
}
