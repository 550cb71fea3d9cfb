/*
 * Mutable pair of a cover index and its image string, both public.
 */
package com.cyrinix.lguplusprint.flipbook.item;

public class AlbumCoverInfo {
	
	public int cidx = 0;
	public String img = "";
	
	public AlbumCoverInfo(int _cidx, String _img) {
		this.cidx = _cidx;
		this.img = _img;
	}
}
