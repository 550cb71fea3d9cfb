/*
 * Holds one photo slot on an album page: frame placement and border, the chosen local image and
 * optional filter file, crop rectangle, face point, rotation, and upload bookkeeping. The JSON
 * constructor restores a saved slot and sets m_bOk only when every key is present, so callers can
 * drop incomplete entries. Setters keep the related flags in step. Choosing a new path clears
 * filter, face and trimming state, and setting a crop turns trimming on and puts the face point at
 * the crop centre. switchTemplate and switchImage each copy one half of another item, frame or
 * picture, so the two halves can be exchanged separately.
 */
package com.cyrinix.lguplusprint.flipbook.item;

import android.graphics.Rect;

import com.android.motu.tool.SMLog;

import java.io.Serializable;

import org.json.JSONObject;

public class AlbumImageItem implements Serializable {
	private static final long serialVersionUID = 2068121922077766535L;
	private int id;
	private int x;
	private	int y;
	private int width;
	private int height;
	private int faceX;
	private int faceY;
	private int isFaceDetect = 0;	// 0 : 처리하기전, 1: 얼굴 위치 찾았음, 2 : 얼굴 위치 찾지 못했음 
	/**
	 * Crop rectangle, used while isTrimming is true and zeroed by deleteTrimInfo.
	 */
	private int trimX;
	private int trimY;
	private int trimWidth;
	private int trimHeight;
	private boolean isTrimming = false;
	private int rotation;
	
	private String m_strLocalPath = "";
	/**
	 * setPath sets this true only for a non-empty path; delete and switchImage change it together
	 * with m_strLocalPath.
	 */
	private boolean haveImage = false;
	
	private boolean isFilter = false;
	private String m_strFilterPath = "";
	
	/**
	 * Upload file and index start empty and change only when given a non-null value.
	 */
	private String m_strUploadFile = "";
	private String m_strUploadIdx = "";
	
	private boolean m_bBorder = false;
	private boolean isSelect = false;
	
	public int m_nPageNum;
	public int m_nImgNum;
	
	/**
	 * Set by the JSON constructor: true only if every key parsed.
	 */
	public boolean m_bOk = false;
	
	public String imgGB = "I";
	/**
	 * Codes kept in m_nUploadStatus; cancel and error are negative, ready is 0, and start and
	 * finish follow upward.
	 */
	public static final int UPLOAD_CANCEL = -2;
	public static final int UPLOAD_ERROR = -1;
	public static final int UPLOAD_READY = 0;
	public static final int UPLOAD_START = 1;
	public static final int UPLOAD_FINISH = 2;
	public int m_nUploadStatus = UPLOAD_READY;
	
	public AlbumImageItem() { }
	
	/**
	 * Keys are read in order, and the first missing or mistyped one throws. That leaves m_bOk
	 * false, keeps the fields read before it, and leaves the rest at their defaults. The JSON keys
	 * border and faceType fill m_bBorder and isFaceDetect.
	 */
	public AlbumImageItem(JSONObject jsonTmp) {
		try {
			this.id = jsonTmp.getInt("id");
			this.x = jsonTmp.getInt("x"); 
			this.y = jsonTmp.getInt("y"); 
			this.width = jsonTmp.getInt("width"); 
			this.height = jsonTmp.getInt("height");
			this.m_strLocalPath = jsonTmp.getString("m_strLocalPath");
			this.haveImage = jsonTmp.getBoolean("haveImage");
			this.m_bBorder = jsonTmp.getBoolean("border");
			this.isFilter = jsonTmp.getBoolean("isFilter");
			this.m_strFilterPath = jsonTmp.getString("m_strFilterPath");
			this.faceX = jsonTmp.getInt("faceX");
			this.faceY = jsonTmp.getInt("faceY");
			this.isFaceDetect = jsonTmp.getInt("faceType");
			this.trimX = jsonTmp.getInt("trimX");
			this.trimY = jsonTmp.getInt("trimY");
			this.trimWidth = jsonTmp.getInt("trimWidth");
			this.trimHeight = jsonTmp.getInt("trimHeight");
			this.isTrimming = jsonTmp.getBoolean("isTrimming");
			
			this.rotation = jsonTmp.getInt("rotation");
			
			m_bOk = true;
		} catch (Exception e) {
			m_bOk = false;
		}
	}
	
	public void setId(int _id) { this.id = _id; }
	public int getId() { return this.id; }
	
	/**
	 * A null or empty path clears the image. In every case the filter, face point and trimming
	 * flag are reset, because they belonged to the earlier picture; the trim numbers themselves
	 * stay as they are.
	 */
	public void setPath(String _path) {
		if ((_path == null) || _path.equals("")) { 
			this.m_strLocalPath = ""; 
			this.haveImage = false;
		} else {
			this.m_strLocalPath = _path;
			this.haveImage = true;
		}
		deleteFilter();
		
		faceX = 0;
		faceY = 0;
		isFaceDetect = 0;
		isTrimming = false;
	}
	public String getPath() { return m_strLocalPath; }
	public boolean haveImage() { return haveImage; }
	
	/**
	 * Stores the crop and reuses its centre as the face point, marked as found (1). For example,
	 * Rect(100,50,300,250) gives trim 100,50 at 200x200 and face 200,150.
	 */
	public void setCropRect(Rect rect) {
		SMLog.e("DEBUG", String.format("AlbumImageItem.setCropRect rect:%s", rect));
		trimX = rect.left;
		trimY = rect.top;
		trimWidth = rect.width();
		trimHeight = rect.height();
		
		isTrimming = true;
		
		faceX = rect.centerX();
		faceY = rect.centerY();
		isFaceDetect = 1;
	}
	
	/**
	 * Null is ignored, so the earlier filter stays.
	 */
	public void setFilterPath(String strPath) {
		if (strPath != null) {
			this.m_strFilterPath = strPath;
			this.isFilter = true;
		}
	}
	public String getFilterPath() { return m_strFilterPath; }
	public boolean isFilter() { return isFilter; }
	
	public void deleteFilter() {
		this.m_strFilterPath = "";
		this.isFilter = false;
	}
	
	public String getUploadFile() { return m_strUploadFile; }
	public void setUploadFile(String _filepath) { if (_filepath != null) m_strUploadFile = _filepath; }
	
	public String getUploadIdx() { return m_strUploadIdx; }
	public void setUploadIdx(String _idx) { if (_idx != null) m_strUploadIdx = _idx; }
	
	public void setX(int _x) { this.x = _x; }
	public int getX() { return this.x; }
	public void setY(int _y) { this.y = _y; }
	public int getY() { return this.y; }
	public void setWidth(int _width) { this.width = _width; }
	public int getWidth() { return this.width; }
	public void setHeight(int _height) { this.height = _height; }
	public int getHeight() { return this.height; }
	
	public int getFaceX() { return this.faceX; }
	public int getFaceY() { return this.faceY; }
	/**
	 * Marks the face as found (1) at the given point.
	 */
	public void setFaceInfo(int _faceX, int _faceY) {
		this.faceX = _faceX; 
		this.faceY = _faceY; 
		isFaceDetect = 1;
	}
	public int isFaceDetect() { return isFaceDetect; }
	/**
	 * Marks the face as not found (2) and zeroes the point.
	 */
	public void setFaceNoDetect() {
		faceX = 0; 
		faceY = 0; 
		isFaceDetect = 2; 
	}
	
	public void setTrimX(int _trimX) { this.trimX = _trimX; }
	public int getTrimX() { return this.trimX; }
	public void setTrimY(int _trimY) { this.trimY = _trimY; }
	public int getTrimY() { return this.trimY; }
	public void setTrimWidth(int _trimWidth) { this.trimWidth = _trimWidth; }
	public int getTrimWidth() { return this.trimWidth; }
	/**
	 * Unlike setCropRect, this turns trimming on without moving the face point or changing face
	 * state.
	 */
	public void setTrimInfo(int _trimX, int _trimY, int _trimWidth, int _trimHeight) { 
		trimX = _trimX; 
		trimY = _trimY; 
		trimWidth = _trimWidth; 
		trimHeight = _trimHeight;
		
		isTrimming = true;
	}
	public void setTrimHeight(int _trimHeight) { this.trimHeight = _trimHeight; }
	public int getTrimHeight() { return this.trimHeight; }
	
	/**
	 * Also returns face state to unprocessed (0) with a zero point.
	 */
	public void deleteTrimInfo() { 
		trimX = 0; 
		trimY = 0; 
		trimWidth = 0; 
		trimHeight = 0; 
		isTrimming = false;
		
		faceX = 0;
		faceY = 0;
		isFaceDetect = 0;
	}
	
	/**
	 * Multiplies crop and face coordinates by dstWidth as a scale factor, truncating toward zero:
	 * with 0.5, trimX 301 becomes 150. Trimming is set on even if no crop existed, and face state
	 * is unchanged.
	 */
	public void resizeTrimInfo(float dstWidth) { 
		trimX = (int)((float) trimX * dstWidth);
		trimY = (int)((float) trimY * dstWidth);
		trimWidth = (int)((float) trimWidth * dstWidth);
		trimHeight = (int)((float) trimHeight * dstWidth);

		isTrimming = true;
		
		faceX = (int)((float) faceX * dstWidth);
		faceY = (int)((float) faceY * dstWidth);
	}
	public boolean isTrimming() { return this.isTrimming; }
	
	public void clearTrimming() {
		
	}
	
	public int getRotation() { return this.rotation; }
	public void setRotation(int _rotation) { this.rotation = _rotation; }
	
	public void setBorder(boolean _isBorder) { this.m_bBorder = _isBorder; }
	public boolean isBorder() { return this.m_bBorder; }
	
	public void setSelected(boolean isSelect) { this.isSelect = isSelect; }
	public boolean isSelected() { return this.isSelect; }
	
	/**
	 * Copies only frame placement and border; image, crop and face data of this item stay.
	 */
	public void switchTemplate(AlbumImageItem sourceImg) {
		this.id = sourceImg.getId();
		this.x = sourceImg.getX();
		this.y = sourceImg.getY();
		this.width = sourceImg.getWidth();
		this.height = sourceImg.getHeight();
		this.m_bBorder = sourceImg.isBorder();
	}
	
	/**
	 * Copies picture, filter, rotation and face state, but not the crop values or isTrimming, so
	 * this item keeps its own crop settings.
	 */
	public void switchImage(AlbumImageItem sourceImg) {
		this.haveImage = sourceImg.haveImage();
		this.m_strLocalPath = sourceImg.getPath();
		this.isFilter = sourceImg.isFilter();
		this.m_strFilterPath = sourceImg.getFilterPath();
		this.rotation = sourceImg.getRotation();
		this.faceX = sourceImg.getFaceX();
		this.faceY = sourceImg.getFaceY();
		this.isFaceDetect = sourceImg.isFaceDetect();
	}
	
	/**
	 * Clears the picture and filter and turns trimming off; the face point, rotation and trim
	 * numbers are left in place.
	 */
	public void delete() {
		this.haveImage = false;
		this.m_strLocalPath = "";
		this.isFilter = false;
		this.m_strFilterPath = "";
		this.isTrimming = false;
	}
}
