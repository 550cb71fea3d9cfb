/*
 * Mutable settings holder for an app id, several service URLs, a blue-app flag and a version-check
 * flag. Every value is read and written through plain getters and setters that do no validation.
 */
package app.model3;

public class AppConfig {
	/**
	 * Package-private and starting false, so code in app.model3 can change it directly without
	 * calling setBlueApp.
	 */
	boolean blueApp = false;

	private String appId;
	private String baseUrl;
	private String homeUrl;
	private String versionServerUrl;
	private String cartUrl;
	private String inputTypeFileUrl;
	private String userCertUrl;
	/**
	 * Starts false and stays false until setVersionCheckAvailable(true) is called. Every URL
	 * string field starts null until its setter runs.
	 */
	private boolean versionCheckAvailable;

	public String getAppId() {
		return appId;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getCartUrl() {
		return cartUrl;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public String getInputTypeFileUrl() {
		return inputTypeFileUrl;
	}

	public String getUserCertUrl() {
		return userCertUrl;
	}

	public String getVersionServerUrl() {
		return versionServerUrl;
	}

	public boolean isBlueApp() {
		return blueApp;
	}

	public boolean isVersionCheckAvailable() {
		return versionCheckAvailable;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setBlueApp(boolean blueApp) {
		this.blueApp = blueApp;
	}

	public void setCartUrl(String cartUrl) {
		this.cartUrl = cartUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public void setInputTypeFileUrl(String inputTypeFileUrl) {
		this.inputTypeFileUrl = inputTypeFileUrl;
	}

	public void setUserCertUrl(String userCertUrl) {
		this.userCertUrl = userCertUrl;
	}

	public void setVersionCheckAvailable(boolean versionCheckAvailable) {
		this.versionCheckAvailable = versionCheckAvailable;
	}

	public void setVersionServerUrl(String versionServerUrl) {
		this.versionServerUrl = versionServerUrl;
	}
}
