/*
 * Stand-in for the Blue App vendor's sign-in service (guest login), which can't be had: it accepts any guest id the
 * app builds (the device's ANDROID_ID and "_") and refuses an empty one, so the vendor step of the app start runs.
 */
package app.login;

public class LoginClient {
	/** 0 when the guest is signed in, a negative code otherwise. */
	public int guestLogin(String guestId) {
		return guestId == null || guestId.length() < 2 ? -1 : 0;
	}
}
