/*
 * No-op base callback. Subclasses override clickImage, and handleMessage returns false.
 */
package com.cyrinix.lguplusprint.gallery.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ImageClickCallBack implements Handler.Callback {


	public void clickImage(View v) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
