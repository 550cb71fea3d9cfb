package com.cyrinix.lguplusprint.edit.utils;

/** 폰트자료구조 */
public class TextFontInfo {
	public String name; // 폰트이름
	public int type; // 0:시스템 , 1:내장, 2:다운로드
	public String path; // 폰트파일명
	/**
	 * Rows with this set get the highlight colour in TextFontAdapter.
	 */
	public boolean isSelect;
}
