package com.cyrinix.lguplusprint.securepreference;

/**
 * Switch for the secure preferences' debug log (the app turns it on at start).
 */
public class SecurePreferences {
	private static boolean sLoggingEnabled = false;

	public static void setLoggingEnabled(boolean enabled) {
		sLoggingEnabled = enabled;
	}
}
