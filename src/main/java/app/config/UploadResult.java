/*
 * Holds the outcome of an upload: a result code, a text payload, and a list of ImageFile entries
 * describing the uploaded images. addImageFile appends to the list, and both getters return that
 * same live list. ImageFile is a plain holder whose dimensions and size are strings and whose EXIF
 * orientation is an int. Unlike the other classes here, neither type implements Serializable.
 */
package app.config;

import java.util.ArrayList;

public class UploadResult {
	private String resultCode;
	private String resultCdata;
	/**
	 * Raw list created with the object, so it is empty rather than null before any image is added.
	 */
	private ArrayList imageFiles = new ArrayList();
	
	/**
	 * Appends without checks, so duplicates and null entries are kept.
	 */
	public void addImageFile(ImageFile imageFile){
		imageFiles.add(imageFile);
	}
	
	/**
	 * Returns the same list as getImageFiles.
	 */
	public ArrayList<ImageFile> getImageFIles(){
		return imageFiles;
	}
	
	
	public ArrayList<ImageFile> getImageFiles() {
		return imageFiles;
	}
	public String getResultCdata() {
		return resultCdata;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCdata(String resultCdx) {
		this.resultCdata = resultCdx;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Static nested class, so instances exist without an enclosing UploadResult.
	 */
	public static class ImageFile{
		private String id;
		private String size;
		private String width;
		private String height;
		/**
		 * 0 until setExifOrientation is called.
		 */
		private int exifOrientation=0;
		private String imgPath;
		private String thumbPath;
		private String date;
		private String name;
		
		public String getDate() {
			return date;
		}
		public int getExifOrientation() {
			return exifOrientation;
		}
		public String getHeight() {
			return height;
		}
		public String getId() {
			return id;
		}
		public String getImgPath() {
			return imgPath;
		}
	
		public String getName() {
			return name;
		}
		public String getSize() {
			return size;
		}
		public String getThumbPath() {
			return thumbPath;
		}
		public String getWidth() {
			return width;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public void setExifOrientation(int exifOrientation) {
			this.exifOrientation = exifOrientation;
		}
		public void setHeight(String height) {
			this.height = height;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setImgPath(String imgPath) {
			this.imgPath = imgPath;
		}
	
		public void setName(String name) {
			this.name = name;
		}
		public void setSize(String size) {
			this.size = size;
		}
		public void setThumbPath(String thumbPath) {
			this.thumbPath = thumbPath;
		}
		public void setWidth(String width) {
			this.width = width;
		}
	}
}
