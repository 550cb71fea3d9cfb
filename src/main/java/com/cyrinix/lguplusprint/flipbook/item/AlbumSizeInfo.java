package com.cyrinix.lguplusprint.flipbook.item;

import com.cyrinix.lguplusprint.GlobalStat;

import java.util.ArrayList;
import java.util.List;

/**
 * One flip-book size from FPBookInfo's "sizeinfo" (field names are its JSON keys).
 */
public class AlbumSizeInfo {
	String size;
	int price;
	int addprice;
	ArrayList<GlobalStat.SMSampleImgInfo> sampleinfo = new ArrayList<GlobalStat.SMSampleImgInfo>();

	public String getSize() { return size; }
	public int getPrice() { return price; }
	public int getAddprice() { return addprice; }
	public List<GlobalStat.SMSampleImgInfo> getSampleinfo() { return sampleinfo; }
}
