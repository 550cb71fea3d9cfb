/*
 * Holds app-wide constants and one static Bitmap slot, PICTURE, which setPicture overwrites and
 * any caller reads directly.
 */
package com.cyrinix.lguplusprint.flipbook.common;

import android.graphics.Bitmap;

public class MInfoDefine {
	public static final String PICTURE_URL = "picture.jpg";
	public static final int SCALE_UNIT_PIXEL = 0;
	public static final int SCALE_UNIT_DIP = 1;
	public static Bitmap PICTURE = null;
	
	public static void setPicture(final Bitmap p_bm) {
		System.out.println("채팅 이미지 세팅하기getMainBackPicture");
		PICTURE = p_bm;
	}
}
