/*
 * Keeps the selected photos in a single static list and reports whether a given thumb id is among
 * them, using a linear scan that stops at the first match.
 */
package com.cyrinix.lguplusprint.gallery.utils;

import java.util.ArrayList;
import java.util.Iterator;

public class GalleryGlobalData {
	public static ArrayList<GallerySelectData> stSelectedFiles = new ArrayList<GallerySelectData>();
	
	public static boolean isSelectedFile(long aThumbId){
		Iterator iter = stSelectedFiles.iterator();
		
		while(iter.hasNext()){
			GallerySelectData aData = (GallerySelectData)iter.next();
			if(aData.thumbid == aThumbId)
				return true;
		}
		
		return false;
	}
}
