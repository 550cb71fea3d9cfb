/*
 * Holds one photo slot on an album page: which local image fills it, where the slot sits, how the
 * image is cropped and rotated, and its upload state. An item either starts blank from the default
 * constructor and is then filled through setPosInfo, setImageInfo or setUnionSelectInfo, or is
 * rebuilt from saved JSON, where m_bOk records whether every required key was read. switchImage,
 * deleteImage and the trim methods change the image and crop in place, and the class is
 * Serializable, so its public fields travel with it.
 */
package com.cyrinix.lguplusprint.album.item;

import android.graphics.Rect;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.album.AlbumContents;

import java.io.Serializable;

import org.json.JSONObject;

public class AlbumImageItem implements Serializable {
	
	private static final long serialVersionUID = -2888842976927811868L;

	/**
	 * Values for m_nUploadStatus; new items start at UPLOAD_READY.
	 */
	public static final int UPLOAD_CANCEL = -2;
	public static final int UPLOAD_ERROR = -1;
	public static final int UPLOAD_READY = 0;
	public static final int UPLOAD_START = 1;
	public static final int UPLOAD_FINISH = 2;	
	
	public long pageId;
	public long databaseId;
	public int pageNumTemp;
	
	public String 	m_strExternalId;	//이미지 Id값
	public int 		m_nPageIndex;	//페이지넘버
	public String	m_strFullPath;
	public String 	m_strLocalPath;//컨텐츠 절대경로.
	public boolean 	haveImage;
	public boolean 	haveEdge;
	public boolean 	isTrimming;
	public boolean isSelect;
	// 로컬 (thumb(?)) id..
	public long 		m_lLocalThumbId;	
	
	public boolean	m_bOk;
	
	public String   m_strUploadType;
	public String	m_strPageCode;			//templeatee페이지 코드
	public int		m_nUploadStatus;		//-2 : cancel, -1 : bad, 0 : init, 1 : upload, 2 : success
	public boolean 	isChanged;
	
	public int pageType;
	public int pageNum;
	public int imageNum;
	public int posType;
	public int x;
	public int y;
	public int w;
	public int h;

	public int trimX;
	public int trimY;
	public int trimWidth;
	public int trimHeight;
	public int rotation;
	
	/**
	 * m_bOk stays false here, so isOk is false for items built this way; the position and crop
	 * fields keep Java's default of 0.
	 */
	public AlbumImageItem()
	{
		m_strExternalId = "";
		m_nPageIndex = -1;
		m_strFullPath = "";
		m_strLocalPath = "";
		haveImage = false;
		haveEdge = true;
		isTrimming = false;
		isSelect = false;
		m_bOk = false;

		m_strUploadType = "";
		m_strPageCode = "";		
		m_nUploadStatus = UPLOAD_READY;
		isChanged = false;
	}
	
	/**
	 * Rebuilds an item from JSON. Every key except m_strFullPath and Border is required; if one is
	 * missing or has the wrong type, parsing stops there, fields read before it keep their values,
	 * and m_bOk stays false.
	 */
	public AlbumImageItem(JSONObject obj)
	{
		m_strExternalId = "";
		m_nPageIndex = -1;
		m_strLocalPath = "";

		m_strFullPath = "";
		haveEdge = true;
		isSelect = false;
		m_strUploadType = "";
		m_strPageCode = "";			
		isChanged = false;
		
		m_nUploadStatus = UPLOAD_READY;
		
		try
		{							      	  
			m_lLocalThumbId = obj.getLong("m_lLocalThumbId");
			m_strExternalId = obj.getString("m_strExternalId");
			m_nPageIndex = obj.getInt("m_nPageIndex");
			m_strLocalPath = obj.getString("m_strLocalPath");
			if(obj.has("m_strFullPath"))
			{
				m_strFullPath = obj.getString("m_strFullPath");
			}
			pageType = obj.getInt("pageType");
			pageNum = obj.getInt("pageNum");
			posType = obj.getInt("posType");
			haveImage = obj.getBoolean("haveImage");
			imageNum = obj.getInt("imageNum");
			
			x = obj.getInt("x");
			y = obj.getInt("y");
			w = obj.getInt("w");
			h = obj.getInt("h");
			
			trimX = obj.getInt("trimX");
			trimY = obj.getInt("trimY");
			trimWidth = obj.getInt("trimWidth");
			trimHeight = obj.getInt("trimHeight");
			isTrimming = obj.getBoolean("isTrimming");
			
			rotation = obj.getInt("rotation");
			
			// Border is optional: "Y" keeps the edge, any other value removes it, and when the key
			// is absent haveEdge stays true.
			if(obj.has("Border") != false)
			{
				if(obj.getString("Border").equals("Y"))
				{
					haveEdge = true;
				}
				else
				{
					haveEdge = false;
				}
			}			
		}
		catch(Exception e)
		{
			m_bOk = false;
			return;
		}
		m_bOk = true;
	}
	
	public String getPath()
	{
		return m_strLocalPath;
	}

	public String getFullPath()
	{
		return m_strFullPath;
	}
	
	
	
	public void setUnionSelectInfo(AlbumContents.AlbumUnionSelectInfo info) {
		m_lLocalThumbId = info.m_lLocalThumbId;
		m_strExternalId = info.m_strExternalId;
		m_nPageIndex = info.m_nPageIndex;
		m_strLocalPath = info.m_strLocalPath;
		
		haveImage = true;
		
	}
	
	/**
	 * Unlike the constructors, this sets the local path and external id to null rather than "", so
	 * getPath returns null afterwards; the full path, position and crop are kept.
	 */
	public void deleteImage() {
		m_lLocalThumbId = 0;
		m_strExternalId = null;
		m_nPageIndex = -1;
		m_strLocalPath = null;		
		haveImage = false;
		
	}
	
	/**
	 * Copies the slot position; the template's image number is shifted down by one, so 1 becomes
	 * 0.
	 */
	public void setPosInfo(GlobalStat.TemplatePagePosInfo posInfo) {
		imageNum = posInfo.getImgNum() - 1;
		x = posInfo.getX();
		y = posInfo.getY();
		w = posInfo.getW();
		h = posInfo.getH();
		
	}

	/**
	 * The thumb id, page index and page fields are always copied, but a null external id, local
	 * path or full path keeps the current value.
	 */
	public void setImageInfo(AlbumContents.BookPageImageInfo info) {
		m_lLocalThumbId = info.m_lLocalThumbId;
		if(info.m_strExternalId != null)
		{
			m_strExternalId = info.m_strExternalId;
		}
		
		m_nPageIndex = info.m_nPageIndex;
		if(info.m_strLocalPath != null)
		{
			m_strLocalPath = info.m_strLocalPath;
		}
		
		if(info.m_strFullPath != null)
		{
			m_strFullPath = info.m_strFullPath;
		}
		
		pageType = info.getPageType();
		pageNum = info.getPageNum();
		posType = info.getPosType();
		haveImage = info.haveImage();		
		
	}
	
	/**
	 * A null path is ignored and the current one is kept; setFullPath behaves the same way.
	 */
	public void setLocalPath(String strPath)
	{
		if(strPath != null)
		{
			m_strLocalPath = strPath;
		}
	}
	
	public void setFullPath(String strPath)
	{
		if(strPath != null)
		{
			m_strFullPath = strPath;
		}
	}

    public void setPageType(int type) {
    	pageType = type;
    }
    
    public void setPageNume(int num) {
    	pageNum = num;
    }
    
    public void setImageNum(int num)
    {
    	imageNum = num;
    }

    public void setPosType(int type)
    {
    	posType = type;
    }

    public void setHaveImage(boolean bHave) {
    	haveImage = bHave;
    }

    public int getPageType() {
    	return pageType;
    }
    
    public int getPageNum() {
    	return pageNum;
    }
    
    public int getImageNum() {
    	return imageNum;
    }
    
    public int getPosType() {
    	return posType;
    }
    
    
    public boolean haveImage() {
    	return haveImage;
    }

    public boolean isOk() {
    	return m_bOk;
    }
    
    
	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}
	
	/**
	 * Return the same values as getW and getH.
	 */
	public int getWidth() {
		return w;
	}
	
	public int getHeight() {
		return h;
	}
	
	public void setTrimX(int x) {
		trimX = x;
	}

	public int getTrimX() {
		return trimX;
	}

	public void setTrimY(int y) {
		trimY = y;
	}
	
	public int getTrimY() {
		return trimY;
	}

	public void setTrimWidth(int w) {
		trimWidth = w;
	}

	public int getTrimWidth() {
		return trimWidth;
	}

	/**
	 * Takes the crop from the rect's left, top, width and height and marks the item as trimmed.
	 */
	public void setTrimRect(Rect rect) {
		trimX = rect.left; 
		trimY = rect.top;
		trimWidth = rect.width();
		trimHeight = rect.height();
		isTrimming = true;
	}
	
	public void setTrimInfo(int x, int y, int width, int height) {
		trimX = x;
		trimY = y;
		trimWidth = width;
		trimHeight = height;
		isTrimming = true;
	}
	
	public void setTrimHeight(int h) {
		trimHeight = h;
	}
	
	public int getTrimHeight() {
		return trimHeight;
	}
	
	public void deleteTrimInfo()
	{
		trimX = 0;
		trimY = 0;
		trimWidth = 0;
		trimHeight = 0;
		isTrimming = false;
	}
	
	/**
	 * Scales the crop in place; each int is multiplied as a float and truncated, so trimX 101 with
	 * ratio 0.5 becomes 50. The item is marked as trimmed even if it was not before.
	 */
	public void resizeTrimInfo(float sizeRatio)
	{
		trimX *= sizeRatio;
		trimY *= sizeRatio;
		trimWidth *= sizeRatio;
		trimHeight *= sizeRatio;
		isTrimming = true;
		
	}

	public boolean isTrimming() {
		return isTrimming;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public void setRotation(int degree)
	{
		rotation = degree;
	}
	
	public void setSelected(boolean isSelected)
	{
		this.isSelect = isSelected;
	}
	
	public boolean isSelected()
	{
		return isSelect;
	}
	
	/**
	 * Takes over another item's image, meaning its ids, paths, presence flag and rotation, while
	 * this slot keeps its own position and crop.
	 */
	public void switchImage(AlbumImageItem item)
	{
		m_lLocalThumbId = item.m_lLocalThumbId;
		m_strExternalId = item.m_strExternalId;
		m_nPageIndex = item.m_nPageIndex;
		m_strLocalPath = item.m_strLocalPath;
		m_strFullPath = item.m_strFullPath;
		haveImage = item.haveImage;
		rotation = item.rotation;
	}
}
