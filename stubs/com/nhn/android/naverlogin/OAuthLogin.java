// Stand-in for the Naver ID Login SDK (sign-in service, not rebuilt): Naver login is not available, every attempt ends unsuccessful.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

public class OAuthLogin {

	private static final OAuthLogin INSTANCE = new OAuthLogin();
	private static final String NOT_AVAILABLE = "Naver login is not available in this build";
	private String mLastErrorCode = "";
	private String mLastErrorDesc = "";

	public static OAuthLogin getInstance() {
		return INSTANCE;
	}

	/** Reports the login as not successful, as a cancelled login would. */
	public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
		fail();
		handler.run(false);
	}

	/** No login has succeeded, so there is no token. */
	public String getAccessToken(Context context) {
		return null;
	}

	public String requestApi(Context context, String accessToken, String url) {
		fail();
		return null;
	}

	public void logout(Context context) {
	}

	public boolean logoutAndDeleteToken(Context context) {
		fail();
		return false;
	}

	public String getLastErrorCode(Context context) {
		return mLastErrorCode;
	}

	public String getLastErrorDesc(Context context) {
		return mLastErrorDesc;
	}

	private void fail() {
		mLastErrorCode = "NOT_AVAILABLE";
		mLastErrorDesc = NOT_AVAILABLE;
	}
}
