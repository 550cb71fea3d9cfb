/*
 * Describes one portfolio frame, either by resource ids or by URLs, together with the rectangles
 * for the photo and two text areas.
 */
package com.cyrinix.lguplusprint.print.polariodpack.utils;

import android.graphics.RectF;

public class PortfolioFrameInfo 
{
	/**
	 * Set by the constructor that was used: 0 for the resource-id form, 1 for the URL form.
	 */
	public int type = 0;
	public int thumbid = 0;
	public int resid = 0;
	
	public String thumbUrl;
	public String imgUrl;
	
	public RectF imgRect;
	public RectF textRect1;
	public RectF textRect2;
	
	public PortfolioFrameInfo(int thumbid, int resid, RectF imgRect, RectF textRect1, RectF textRect2)
	{
		this.thumbid = thumbid;
		this.resid = resid;
		this.imgRect = imgRect;
		this.textRect1 = textRect1;
		this.textRect2 = textRect2;
		
		type = 0;
	}
	
	public PortfolioFrameInfo(String thumbUrl, String imgUrl, RectF imgRect, RectF textRect1, RectF textRect2)
	{
		this.thumbUrl = thumbUrl;
		this.imgUrl = imgUrl;
		this.imgRect = imgRect;
		this.textRect1 = textRect1;
		this.textRect2 = textRect2;
		
		type = 1;
	}	
}
