/*
 * Holds one event banner's index and its image and event URLs; callers fill the bitmap field.
 */
package com.cyrinix.lguplusprint.item;

import android.graphics.Bitmap;

public class Event_Item {



	public int index;
	public String img_Url;
	public String event_Url;
	public Bitmap bitmap;

	public Event_Item(int index, String img_Url, String event_Url){
		this.index = index;
		this.img_Url = img_Url;
		this.event_Url = event_Url;
	}

}
