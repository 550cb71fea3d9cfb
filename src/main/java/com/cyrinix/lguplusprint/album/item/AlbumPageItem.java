/*
 * Holds one album page: its template data (type, code, image names and paths, image count),
 * preview paths, sort order and the ordered list of AlbumImageItem slots. A page is either rebuilt
 * from saved JSON, where m_bOk marks a complete parse, or built blank and shaped by
 * setTemplateInfo, which creates one empty slot per template position. setPageImageInfo then
 * places each image into the slot its numInPage selects.
 */
package com.cyrinix.lguplusprint.album.item;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.album.AlbumContents;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPageItem implements Serializable {
    
	public static final long serialVersionUID = -8362875564535314801L;
	
	public int pageType = 0;
	public String type = "";
	public String code = "";
	public String imgPath = "";
	public String imgBackPath = "";
	public String img = "";
	public String imgback = "";
	public int imgcnt = 0;
	public String pageImgMPath = "";
	public String pageImgSPath = "";
	public ArrayList<AlbumImageItem> albumImageList = new ArrayList<AlbumImageItem>();
	
	public long databaseId = -1;
	public long bookId = -1;
	
	
	public boolean isPageChange = false;
	
	public boolean    m_bOk = false;
	
	public int sort;
	
	public AlbumPageItem()
	{
		
	}
	
	/**
	 * A null object returns with the defaults and m_bOk false. Every key except sort is required;
	 * a missing one stops parsing, keeps the fields read so far, and leaves m_bOk false.
	 */
	public AlbumPageItem(JSONObject obj)
	{
		if(obj == null) return;
		try
		{
			pageType = obj.getInt("pageType");
			type = obj.getString("type");
			code = obj.getString("code");
			imgPath = obj.getString("imgPath");
			imgBackPath = obj.getString("imgBackPath");
			img = obj.getString("img");
			imgback = obj.getString("imgback");
			imgcnt = obj.getInt("imgcnt");
			// The JSON keys pageMPath and pageSPath map to the pageImg fields.
			pageImgMPath = obj.getString("pageMPath");
			pageImgSPath = obj.getString("pageSPath");
			pageImgSPath = obj.getString("pageSPath");
			
			sort = obj.optInt("sort", 0);
			
			
			JSONArray arrImage = (JSONArray)obj.get("arrImg");
			for(int i=0; i < arrImage.length(); i++)
			{
				// Slots whose JSON fails to parse are dropped, so the list can be shorter than
				// imgcnt.
				AlbumImageItem image = new AlbumImageItem((JSONObject) arrImage.get(i));
				if(image.isOk())
					albumImageList.add(image);
			}			
			
			m_bOk = true;
		} catch (JSONException e) {
			e.printStackTrace();
			SMLog.e("DEBUG", e);
		}
	}

	public void setPageChange() {
		isPageChange = true;		
	}
	
	public boolean isPageChange() {
		return isPageChange;
	}
	
	/**
	 * A null template does nothing. Otherwise the existing slots are discarded and one blank slot
	 * is created for each template position, in list order.
	 */
	public void setTemplateInfo(GlobalStat.BunhalPhotobookTemplate templeateInfo) {
		if(templeateInfo == null) return;
		type = templeateInfo.getType();
		code = templeateInfo.getCode();
		imgPath = templeateInfo.getImgPath();
		imgBackPath = templeateInfo.getImgBackPath();
		img = templeateInfo.getImg();
		imgback = templeateInfo.getImgBack();
		imgcnt = templeateInfo.getImgCnt();
		
		albumImageList.clear();		
		for(int i = 0; i < templeateInfo.getPagePosList().size(); i++)
		{
			AlbumImageItem image = new AlbumImageItem();
			image.setPosInfo(templeateInfo.getPagePosList().get(i));
			albumImageList.add(image);
		}
	}
	
	public void removePageImageArray() {
		albumImageList.clear();		
	}
	
	/**
	 * Each entry goes to the slot at index getNumInPage, so the slots must already exist, for
	 * example from setTemplateInfo; an entry whose index is out of range is logged and skipped,
	 * and the rest continue.
	 */
	public void setPageImageInfo(ArrayList<AlbumContents.BookPageImageInfo> imageList) {
		for(int i = 0; i < imageList.size(); i++)
		{
			
			try
			{
				AlbumContents.BookPageImageInfo info = imageList.get(i);
				albumImageList.get(info.getNumInPage()).setImageInfo(info);
			}
			catch(Exception e)
			{
				AlbumContents.BookPageImageInfo info = imageList.get(i);
				SMLog.e("DEBUG", e);
			}
		}
	}
	
    public boolean isOk() {
    	return m_bOk;
    }
    
    public void setPageType(int type) {
    	pageType = type;
    }
    
    public int getPageType() {
    	return pageType;
    }
    
    public String getType() {
    	return type;
    }
    
    public String getCode() {
    	return code;
    }
    
    public String getImgPath() {
    	return imgPath;
    }
    
    public String getImgBackPath() {
    	return imgBackPath;
    }
    
    public String getImg() {
    	return img;
    }
    
    public String getImgBack() {
    	return imgback;
    }
    
    public int getImgCnt() {
    	return imgcnt;
    }

    /**
     * Returns the live list, so changes the caller makes alter this page.
     */
    public ArrayList<AlbumImageItem> getPageImageList() {
    	return albumImageList;
    }
    
    public void addAlbumImageItem(AlbumImageItem item)
    {
    	albumImageList.add(item);
    }

	public void setPageImgMPath(String path) {
		pageImgMPath = path;
	}

    public String getPageImgMPath() {
    	return pageImgMPath;
    }
    

	public void setPageImgSPath(String path) {
		pageImgSPath = path;
	}
	
    public String getPageImgSPath() {
    	return pageImgSPath;
    }
    
    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setPageImageList(ArrayList<AlbumImageItem> list) {
    	albumImageList = list;
    }

    public int getSort() {
    	return sort;
    }
    
    public void setSort(int sort) {
    	this.sort = sort;
    }
    
}
