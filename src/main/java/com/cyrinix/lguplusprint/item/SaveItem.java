/*
 * Plain holder of a saved entry's name, id, type, day and selection flag.
 */
package com.cyrinix.lguplusprint.item;

public class SaveItem {

	public String mName;
	public long mId;
	public boolean mSelected = false;
	public int mType;
	public String mDay;

}
