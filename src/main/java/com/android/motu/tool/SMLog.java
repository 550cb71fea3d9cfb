/*
 * Logs an error: for a Throwable, its message with the stack trace; for anything else, its string
 * form, with null logged as "null".
 */
package com.android.motu.tool;

import android.util.Log;

public class SMLog {
	public static void e(String tag, Object msg) {
		if (msg instanceof Throwable)
			Log.e(tag, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
		else
			Log.e(tag, String.valueOf(msg));
	}
}
