/*
 * Serializable holder for cart endpoint URLs plus the user and session identifiers sent with them.
 * Every field is a string that starts null and is set and read through plain accessors with no
 * checks, so callers must fill each value they need before reading it.
 */
package app.model3;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping fields can make previously serialized instances fail to deserialize.
 */
public class CartConfig implements Serializable {

	private String uploadCartImageUrl;
	private String saveCartStartUpUrl;
	private String saveCartOkUrl;
	private String saveCartUpdateUrl;
	private String saveCartCompleteUrl;
	private String openCartFiles;

	/**
	 * Two extra string slots without a URL suffix; their setters store whatever they are given,
	 * null included.
	 */
	private String saveCartCustom1;
	private String saveCartCustom2 ;
	
	/**
	 * Identity values kept alongside the URLs; nothing here links them to any URL, and any of them
	 * can be null.
	 */
	private String userId;
	private String userKey;
	private String sid;
	private String userNum;
	private String siteId;

	public String getOpenCartFiles() {
		return openCartFiles;
	}
	
	public String getSaveCartCompleteUrl() {
		return saveCartCompleteUrl;
	}
	public String getSaveCartCustom1() {
		return saveCartCustom1;
	}
	public String getSaveCartCustom2() {
		return saveCartCustom2;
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
	public String getSid() {
		return sid;
	}
	public String getSiteId() {
		return siteId;
	}
	public String getUploadCartImageUrl() {
		return uploadCartImageUrl;
	}
	public String getUserId() {
		return userId;
	}	
	public String getUserKey() {
		return userKey;
	}
	public String getUserNum() {
		return userNum;
	}
	public void setOpenCartFiles(String openCartFiles) {
		this.openCartFiles = openCartFiles;
	}
	public void setSaveCartCompleteUrl(String saveCartCompleteUrl) {
		this.saveCartCompleteUrl = saveCartCompleteUrl;
	}
	public void setSaveCartCustom1(String saveCartCustom1) {
		this.saveCartCustom1 = saveCartCustom1;
	}
	public void setSaveCartCustom2(String saveCartCustom2) {
		this.saveCartCustom2 = saveCartCustom2;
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
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public void setUploadCartImageUrl(String uploadCartImageUrl) {
		this.uploadCartImageUrl = uploadCartImageUrl;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}
}
