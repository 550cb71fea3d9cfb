/*
 * Extends UserInfo with a source image file, its thumbnail file and a hash string for each. The
 * thumbnail hash is read and written through getThumbailHash and setThumbailHash, and every field
 * starts null.
 */
package app.model3;

import java.io.File;

public class ImageItem extends UserInfo {
	private File source;
	private File thumbnail;
	private String sourceHash;
	private String thumbnailHash;
	
	public File getSource() {
		return source;
	}

	public String getSourceHash() {
		return sourceHash;
	}

	public String getThumbailHash() {
		return thumbnailHash;
	}

	public File getThumbnail() {
		return thumbnail;
	}

	public void setSource(File source) {
		this.source = source;
	}

	public void setSourceHash(String sourceHash) {
		this.sourceHash = sourceHash;
	}

	public void setThumbailHash(String thumbailHash) {
		this.thumbnailHash = thumbailHash;
	}

	public void setThumbnail(File thumbnail) {
		this.thumbnail = thumbnail;
	}
	

}
