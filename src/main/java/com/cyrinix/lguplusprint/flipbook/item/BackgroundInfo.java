/*
 * Describes one background choice. The constructor used decides its kind: remote, with thumbnail
 * and image URLs and isUpdate true, or bundled, with thumbnail and background resource ids and
 * isUpdate false.
 */
package com.cyrinix.lguplusprint.flipbook.item;

public class BackgroundInfo {
	public String thumbUrl;
	public int thumbResId;
	public String imageUrl;
	public int backResId;	
    public int type;
    
    public boolean isUpdate;
    
	public BackgroundInfo(int type, String thumbUrl, String imageUrl) {
		this.thumbUrl = thumbUrl;
		this.type = type;
		this.imageUrl = imageUrl;
		
		this.isUpdate = true;
	}
	
	public BackgroundInfo(int type, int thumbResId, int backResId) {
		this.thumbResId = thumbResId;
		this.type = type;
		this.backResId = backResId;
		
		this.isUpdate = false;
	}
}
