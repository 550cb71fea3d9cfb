/*
 * Wraps android.util.Log with one static switch shared by all callers, so closeAllLogs silences
 * every level until openAllLogs is called.
 */
package cn.garrilix.lib;

import android.util.Log;

public class Pwog {
	private static boolean logEnabled = true;
	public static void closeAllLogs(){
		logEnabled = false;
	}
	public static void openAllLogs() {
		logEnabled =true;
	}
	public static void d(String tag, String msg) {
		if (logEnabled) {
			Log.d(tag, msg);
		}
	}
	public static void w(String tag, String msg) {
		if (logEnabled) {
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (logEnabled) {
			Log.e(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (logEnabled) {
			Log.i(tag, msg);
		}
	}
}
