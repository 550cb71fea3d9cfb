// Stand-in for the Kakao SDK's UserApiClient (sign-in service, not rebuilt): there is no signed-in Kakao user, every call ends with an AuthError.
package com.kakao.sdk.user;

import com.kakao.sdk.common.model.AuthError;
import com.kakao.sdk.user.model.User;

public class UserApiClient {

	public interface UserCallback {
		Object invoke(User user, Throwable error);
	}

	public interface ErrorCallback {
		Object invoke(Throwable error);
	}

	private static final UserApiClient INSTANCE = new UserApiClient();

	public static UserApiClient getInstance() {
		return INSTANCE;
	}

	public void me(UserCallback callback) {
		callback.invoke(null, notSignedIn());
	}

	public void unlink(ErrorCallback callback) {
		callback.invoke(notSignedIn());
	}

	public void logout(ErrorCallback callback) {
		callback.invoke(notSignedIn());
	}

	private static AuthError notSignedIn() {
		return new AuthError(401, "Kakao login is not available in this build");
	}
}
