package cn.garrilix.lib;

import android.util.Log;

public class Pwog {
	/**
	 * One switch for all tags; while false, all four methods drop their messages.
	 */
	private static boolean is = true;
	public static void closeAllLogs(){
		is = false;
	}
	public static void openAllLogs() {
		is =true;
	}
	public static void d(String pw, String subItem) {
		if (is) {
			Log.d(pw, subItem);
		}
	}
	public static void w(String pw, String subItem) {
		if (is) {
			Log.w(pw, subItem);
		}
	}
	
	public static void e(String pw, String subItem) {
		if (is) {
			Log.e(pw, subItem);
		}
	}
	
	public static void i(String pw, String subItem) {
		if (is) {
			Log.i(pw, subItem);
		}
	}
}
