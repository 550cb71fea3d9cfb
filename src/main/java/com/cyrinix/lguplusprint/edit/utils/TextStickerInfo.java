package com.cyrinix.lguplusprint.edit.utils;

import java.io.Serializable;

/** 문자메세지정보 */
public class TextStickerInfo implements Serializable {
	/**
	 * Fixed explicitly, so serialized stickers keep loading only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String text; // 문자
	public String fontName; // 폰트이름
	public int fontIndex; // 폰트정수값
	public float rule; // 회전각도값
	public boolean isBold; // 굵기
	public boolean isItalic; //斜体
	public boolean isBorder; // 경계설정선 선택여부
	public float shadowSize; // 광선값
	public float alpha; // 투과성
	public int align; // 현시방향
	public int fontColor; // 폰트색
	public int borderColor; // 경계설정선색갈
	public int shadowColor; // 광선색갈
	/**
	 * Uses the same 0/1/2 codes as TextFontInfo.type.
	 */
	public int fontType; // 폰트종류 0:시스템 , 1:내장, 2:다운로드
	public int backPos; // 바탕화면번호
	public float backAlpha; // 배경투명성
}
