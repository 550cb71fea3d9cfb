// Stand-in for the Kakao SDK's LoginClient (sign-in service, not rebuilt): KakaoTalk login is not available and every login ends with an AuthError.
package com.kakao.sdk.auth;

import android.content.Context;

import com.kakao.sdk.common.model.AuthError;

public class LoginClient {

	/** Callback of a login: a token, or the error why there is none. */
	public interface TokenCallback {
		Object invoke(OAuthToken token, Throwable error);
	}

	/** Token of a finished login; never handed out by this stand-in. */
	public static class OAuthToken {
	}

	private static final LoginClient INSTANCE = new LoginClient();

	public static LoginClient getInstance() {
		return INSTANCE;
	}

	public boolean isKakaoTalkLoginAvailable(Context context) {
		return false;
	}

	public void loginWithKakaoTalk(Context context, TokenCallback callback) {
		callback.invoke(null, unavailable());
	}

	public void loginWithKakaoAccount(Context context, TokenCallback callback) {
		callback.invoke(null, unavailable());
	}

	static AuthError unavailable() {
		return new AuthError(503, "Kakao login is not available in this build");
	}
}
