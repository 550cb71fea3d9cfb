package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Random;

/**
 * The free styles 256 to 261: style k scatters k + 2 framed photos over the canvas, overlapping
 * and tilted, each at a place and angle drawn from a generator seeded with the style, so a style
 * always looks the same. The photos can be dragged to another place.
 */
public class GridImagesViewRandom extends GridImagesView {

	public GridImagesViewRandom(Context context) {
		super(context);
	}

	@Override
	protected boolean isCellMovable() {
		return true;
	}

	@Override
	protected void requestPhotoMenu(OnGridImagesViewListener listener, int index, android.graphics.Point ptParent) {
		listener.onRequestFreePopupMenu(index, ptParent);
	}

	@Override
	protected void buildCells(int gridNumber) {
		int count = Math.max(1, gridNumber - 256 + 2);
		int cols = (int) Math.ceil(Math.sqrt(count)), rows = (count + cols - 1) / cols;
		float w = Math.min(0.9f, 1.2f / cols), h = Math.min(0.9f, 1.2f / rows);
		Random random = new Random(gridNumber);
		for (int i = 0; i < count; i++) {
			PointF c = new PointF((i % cols + 0.5f) / cols + (random.nextFloat() - 0.5f) * 0.1f,
					(i / cols + 0.5f) / rows + (random.nextFloat() - 0.5f) * 0.1f);
			c.x = Math.max(w / 2, Math.min(1 - w / 2, c.x));
			c.y = Math.max(h / 2, Math.min(1 - h / 2, c.y));
			mUnitCells.add(new RectF(c.x - w / 2, c.y - h / 2, c.x + w / 2, c.y + h / 2));
			mAngles.add((random.nextFloat() - 0.5f) * 24f);
		}
	}
}
