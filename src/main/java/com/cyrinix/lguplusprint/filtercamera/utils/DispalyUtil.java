/*
 * Forwards to Utils.DPFromPixel so filter-camera code can call it here.
 */
package com.cyrinix.lguplusprint.filtercamera.utils;

import android.content.Context;

import com.cyrinix.lguplusprint.Utils;

public class DispalyUtil {
	public static int DPFromPixel(Context context, int pxl) {
		return Utils.DPFromPixel(context, pxl);
	}
}
