/*
 * Holds one user's identifiers as a serializable bean: site id, user id, user number, sid and user
 * key, all strings with plain getters and setters. Nothing validates them, so any field may be
 * null until it is set.
 */
package app.model3;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private String siteId;
	private String userId;
	private String userNum;
	private String sid;
	private String userKey;

	public String getSid() {
		return sid;
	}

	public String getSiteId() {
		return siteId;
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

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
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
