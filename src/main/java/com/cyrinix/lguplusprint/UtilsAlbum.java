/*
 * Static helpers for album building: skin image paths chosen by type index, and checks on how many
 * photos were picked. Both WithMsg variants show a toast naming the first rule that fails.
 */
package com.cyrinix.lguplusprint;

import android.content.Context;
import android.widget.Toast;

public class UtilsAlbum {
	public static String getAlbumCodeByIdx(Context ac, int size_idx) {
		String ret = "";
		
		return ret;
	}
	
	/**
	 * Example: wrapName "red" with index 1 gives SKIN_DIR_FULL + "album_red_first_front.png".
	 * Indexes 6 to 9 and any other index not listed return an empty string. SKIN_DIR_FULL is
	 * joined directly, with no separator added.
	 */
	public static String getPathOfImportedAlbum(String wrapName, int nTypeIdx) {
		String path = "";
		switch(nTypeIdx) {
		case 0:
			path = String.format("%salbum_%s.png", GlobalConst.SKIN_DIR_FULL, wrapName);
			break;
		case 1:
			path = String.format("%salbum_%s_first_front.png", GlobalConst.SKIN_DIR_FULL, wrapName);
			break;
		case 2:
			path = String.format("%salbum_%s_first_back.png", GlobalConst.SKIN_DIR_FULL, wrapName);
			break;
		case 3:
			path = String.format("%salbum_%s_last_front.png", GlobalConst.SKIN_DIR_FULL, wrapName);
			break;
		case 4:
			path = String.format("%salbum_%s_last_back.png", GlobalConst.SKIN_DIR_FULL, wrapName);
			break;
		case 5:
			path = String.format("%salbum_%s_first_back01.png", GlobalConst.SKIN_DIR_FULL, wrapName);
			break;
		case 10:
			path = String.format("%salbum_%s_prologue.png", GlobalConst.SKIN_DIR_FULL, wrapName);
			break;
		case 11:
			path = String.format("%salbum_%s_epilogue.png", GlobalConst.SKIN_DIR_FULL, wrapName);
			break;	
		}
		
		return path;
	}

	/**
	 * True only for an odd count from 25 to 81 inclusive: 25 and 81 pass, 26 and 83 fail.
	 */
	public static boolean isFullAlbum(int count){
		boolean rtn = false;
		if(count >= 25 && count <= 81) {
			if(count%2 != 0) { //홀수
				rtn = true;
			} 
		}
		
		return rtn;
	}
	
	/**
	 * Uses the same rule as isFullAlbum, checking minimum, then maximum, then parity. So 82
	 * reports the maximum, not the extra photo.
	 */
	public static boolean isFullAlbumWithMsg(Context ac, int count){
		if(count < 25){
			Toast.makeText(ac, String.format("최소 %d장의 사진을 선택해 주세요", 25), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(count > 81){
			Toast.makeText(ac, String.format("최대 %d장의 사진을 선택해 주세요", 81), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(count % 2 == 0){
			Toast.makeText(ac, "사진을 한 장 더 선택해 주세요.", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	public static boolean isFullAlbumBunhal(int count, int nNumSrcPathMax, int numSrcPathMin) {
		return false;
	}
	
	/**
	 * Checks only the inclusive range and not parity. With min 10 and max 20, a count of 9 reports
	 * the minimum and 21 reports the maximum.
	 */
	public static boolean isFullAlbumBunhalWithMsg(Context ac, int count, int nNumSrcPathMax, int numSrcPathMin){
		if(count < numSrcPathMin){
			Toast.makeText(ac, String.format("최소 %d장의 사진을 선택해 주세요", numSrcPathMin), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(count > nNumSrcPathMax) {
			Toast.makeText(ac, String.format("최대 %d장의 사진을 선택해 주세요", nNumSrcPathMax), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
}
