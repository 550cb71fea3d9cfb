/*
 * A callback that reports an item moving from oldIndex to newIndex.
 */
package com.cyrinix.lguplusprint.ui;

public interface OnRearrangeListener {
	public void onRearrange(int oldIndex, int newIndex);
}
