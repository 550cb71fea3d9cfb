/*
 * Holds a bitmap plus a flag requiring its rotated form be used.
 */
package com.cyrinix.lguplusprint.contents;

import android.graphics.Bitmap;

public class InfoImage
{
	public boolean m_bMustUseRotated = false;
	public Bitmap m_bmp = null;
	
	public InfoImage()
	{
		m_bMustUseRotated = false;
	}

}
