package com.cyrinix.lguplusprint.flipbook;

import android.content.Context;
import android.graphics.RectF;

import com.cyrinix.lguplusprint.gallery.utils.GalleryListSelectAdapter;
import com.cyrinix.lguplusprint.gallery.utils.GallerySelectData;

import java.util.List;

/** The strip of picked photos of the flip-book gallery: the gallery's strip without a frame. */
public class FlipbookGalleryListSelectAdapter extends GalleryListSelectAdapter {
	public FlipbookGalleryListSelectAdapter(Context context, List<GallerySelectData> aListArray, int aImageSize) {
		super(context, aListArray, aImageSize, 0, new RectF[0]);
	}
}
