/*
 * Holds six string settings for cart handling as a serializable bean: five URLs and one for
 * opening cart files, each with a plain getter and setter. No setter checks or derives a value, so
 * every field stays null until it is set and callers must null-check before use.
 */
package app.model3;

import java.io.Serializable;

public class CartUrls implements Serializable {
	
	/**
	 * The only field without the Url suffix; it is read and written through getOpenCartFiles and
	 * setOpenCartFiles like the others.
	 */
	private String openCartFiles;
	private String uploadCartImageUrl; 
	private String saveCartStartUpUrl;
	private String saveCartUpdateUrl;
	private String saveCartCompleteUrl; 
	private String saveCartOkUrl;

	public String getOpenCartFiles() {
		return openCartFiles;
	}

	public String getSaveCartCompleteUrl() {
		return saveCartCompleteUrl;
	}


	public String getSaveCartOkUrl() {
		return saveCartOkUrl;
	}

	public String getSaveCartStartUpUrl() {
		return saveCartStartUpUrl;
	}

	public String getSaveCartUpdateUrl() {
		return saveCartUpdateUrl;
	}

	public String getUploadCartImageUrl() {
		return uploadCartImageUrl;
	}

	public void setOpenCartFiles(String openCartFiles) {
		this.openCartFiles = openCartFiles;
	}

	public void setSaveCartCompleteUrl(String saveCartCompleteUrl) {
		this.saveCartCompleteUrl = saveCartCompleteUrl;
	}


	public void setSaveCartOkUrl(String saveCartOkUrl) {
		this.saveCartOkUrl = saveCartOkUrl;
	}

	public void setSaveCartStartUpUrl(String saveCartStartUpUrl) {
		this.saveCartStartUpUrl = saveCartStartUpUrl;
	}

	public void setSaveCartUpdateUrl(String saveCartUpdateUrl) {
		this.saveCartUpdateUrl = saveCartUpdateUrl;
	}

	public void setUploadCartImageUrl(String uploadCartImageUrl) {
		this.uploadCartImageUrl = uploadCartImageUrl;
	}
}
