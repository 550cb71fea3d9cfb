package com.cyrinix.lguplusprint.flipbook.item;

/**
 * Plain mutable record of a photobook's ids, theme and size indexes, page-list bytes and album
 * name.
 */
public class PremiumPhotobook {
	public long id;
	public int fromType;
	public long mainId;
	public int themeIdx;
	public int sizeId;
	public int tidx;
	public byte[] pageList;
	public String albumName;
	public long albumId;
	
	public PremiumPhotobook() {}
}
