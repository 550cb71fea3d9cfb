package com.android.motu.ui.jigsaw;

/**
 * 선택 콜백 인터페이스
 */
public interface ISelectCallback {

	/**
	 * 선택된 index 콜백
	 * @param index 선택된 index
	 */
	public abstract void onSelectedIndex(int index);

}
