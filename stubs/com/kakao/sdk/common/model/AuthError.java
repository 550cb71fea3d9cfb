// Stand-in for the Kakao SDK's AuthError (sign-in service, not rebuilt): the error that reports the service as unavailable.
package com.kakao.sdk.common.model;

public class AuthError extends RuntimeException {
	private final int statusCode;

	public AuthError(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
