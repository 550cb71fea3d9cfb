/*
 * Records one file to upload for a page and image slot: whether it is a thumbnail, its local path
 * and its upload status.
 */
package com.cyrinix.lguplusprint.fancy.model;

public class FancyUploadFile {
	
	/** 出错 */
	public static final int UPLOAD_ERROR = -1;
	/** 上载失败 */
	public static final int UPLOAD_FAIL = -2;
	public static final int UPLOAD_CANCEL = -3;
	/**
	 * Status starts at UPLOAD_READY; the failure codes are negative, and the progress codes are
	 * zero or above.
	 */
	public static final int UPLOAD_READY = 0;
	public static final int UPLOAD_START = 1;
	public static final int UPLOAD_FINISH = 2;
	
	public int pageNum;
	public int imageNum;
	/** 缩略图与否 */
	public boolean IsThumb = false;
	
	/** 上传状态 */
	public int m_nUploadStatus = UPLOAD_READY;
	
	/** 要上传的文件地址 */
	public String m_UploadFilePath;
	
    /**
    *  构造函数
    */
    public FancyUploadFile (int pageNum, int imageNum, boolean IsThumb, String upLoadFilePath)
    {
    	this.pageNum = pageNum;
    	this.imageNum = imageNum;
        this.IsThumb = IsThumb;
        m_UploadFilePath = upLoadFilePath;
    }
    
}
