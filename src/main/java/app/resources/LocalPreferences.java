/*
 * Keeps two boolean flags in private shared preferences named "LocalVariable": whether camera
 * permission was requested, and whether to show the notification popup; setters save with apply.
 */
package app.resources;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalPreferences {
	private SharedPreferences preferences;
	public LocalPreferences(Context mContext) {
		preferences = mContext.getSharedPreferences("LocalVariable", Context.MODE_PRIVATE);
	}

	public boolean hasRequestedCameraPermission() {
		return	preferences.getBoolean("requestCameraPermission", false);
	}

	public void setHasRequestedCameraPermission(boolean isRequested) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("requestCameraPermission", isRequested);
		editor.apply();
	}

	public void setShowsNotificationPopup(boolean showsNotificationPopup) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("showsNotificationPopup", showsNotificationPopup);
		editor.apply();
	}

	public boolean showsNotificationPopup() {
		// Defaults to true, unlike the camera flag, so the popup shows until false is stored.
		return preferences.getBoolean("showsNotificationPopup", true);
	}
}
