package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Random;

/**
 * The free styles 256 to 261: style k scatters k + 2 framed, tilted photos in loose rows over the
 * canvas, each shifted and turned by a generator seeded with the style, so a style always looks
 * the same. The photos can be dragged to another place.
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
		float w = 0.95f / cols, h = 0.95f / rows;
		Random random = new Random(gridNumber);
		for (int i = 0; i < count; i++) {
			// a short last row is centred
			int inRow = Math.min(cols, count - i / cols * cols);
			PointF c = new PointF((i % cols + 0.5f + (cols - inRow) / 2f) / cols + (random.nextFloat() - 0.5f) * 0.08f,
					(i / cols + 0.5f) / rows + (random.nextFloat() - 0.5f) * 0.08f);
			c.x = Math.max(w / 2 + 0.03f, Math.min(0.97f - w / 2, c.x));
			c.y = Math.max(h / 2 + 0.03f, Math.min(0.97f - h / 2, c.y));
			mUnitCells.add(new RectF(c.x - w / 2, c.y - h / 2, c.x + w / 2, c.y + h / 2));
			mAngles.add((random.nextFloat() - 0.5f) * 24f);
		}
	}
}
