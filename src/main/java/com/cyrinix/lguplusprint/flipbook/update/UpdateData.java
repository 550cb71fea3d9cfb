/*
 * Plain holder of public fields for one update entry, with no logic of its own.
 */
package com.cyrinix.lguplusprint.flipbook.update;

public class UpdateData {

	public String name, imageUrl, thumbnailUrl, progb, point, paygb, buygb, sxs,exs,sys,eys,sampleimg;
	public int count, pidx, type;
	public float sx , ex, sy ,ey;
	public boolean isCheck;
	
	public UpdateData() {
		
	}
	
}
