/*
 * A plain width and height pair, public and mutable after construction.
 */
package com.cyrinix.lguplusprint.gallery.utils;

public class ImgSize {
	public int width;
	public int height;

	public ImgSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
