/*
 * Base for gallery screens: it holds the selected folder and date, and declares photo-list hooks
 * that do nothing here so subclasses can override them.
 */
package com.cyrinix.lguplusprint;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseGalleryActivity extends FragmentActivity {
	public String				mSelFolder = "";
	public String				mSelFolderName = "";
	
	public int				mSelYear = 0;
	public int				mSelMonth = 0;
	public int				mSelDay = 0;
	
	public boolean m_bAdd2PageAlarm = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void addPhotoToListAnimation(Rect smallImageRect, Bitmap loadedImage, long id, String uri, String mini_uri) {
		
	}
	
	public void addPhoto(long id, String uri, String mini_uri) {

	}

	public void setAllCheckbox(boolean bCheckAll) {

	}

	public void removeOneSelect(long id, String uri) {

	}
	
	public void refreshList() {

	}
	
	/**
	 * The default -1 here and the default 1 from checkAddAvailable are what callers get unless a
	 * subclass overrides them.
	 */
	public int getPosForItem(long id, String uri) {
		return -1;
	}
	
	public int checkAddAvailable(long id) {
		return 1;
	}
}
