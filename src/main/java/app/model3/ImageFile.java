/*
 * Describes one image: its file, copy and thumbnail names, the full path of its original, a
 * print-quality number and an SNS flag, with accessor pairs and no logic. snsFile is
 * package-visible, so classes in app.model3 can also change it directly.
 */
package app.model3;

public class ImageFile {
	private String fileName;
	private String copyFileName;
	private String thumbNailName;
	private String originalFullPath; // originalImage
	/**
	 * Stays 0 until setPrintQuality is called.
	 */
	private int printQuality;

	boolean snsFile=false;

	public ImageFile() {

	}

	public String getCopyFileName() {
		return copyFileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getOriginalFullPath() {
		return originalFullPath;
	}

	public int getPrintQuality() {
		return printQuality;
	}

	public String getThumbNailName() {
		return thumbNailName;
	}

	public boolean isSnsFile() {
		return snsFile;
	}

	public void setCopyFileName(String copyFileName) {
		this.copyFileName = copyFileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setOriginalFullPath(String originalFullPath) {
		this.originalFullPath = originalFullPath;
	}

	public void setPrintQuality(int printQuality) {
		this.printQuality = printQuality;
	}

	public void setSnsFile(boolean snsFile) {
		this.snsFile = snsFile;
	}

	public void setThumbNailName(String thumbNailName) {
		this.thumbNailName = thumbNailName;
	}
}
