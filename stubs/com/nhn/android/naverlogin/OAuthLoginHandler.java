// Stand-in for the Naver ID Login SDK callback (sign-in service, not rebuilt): told whether a login succeeded.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
	public abstract void run(boolean success);
}
