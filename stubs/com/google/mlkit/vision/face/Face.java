// Stand-in for ML Kit's Face (ML Kit is served only from Google's Maven, not reachable here).
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
	private final Rect boundingBox;

	Face(Rect boundingBox) {
		this.boundingBox = boundingBox;
	}

	public Rect getBoundingBox() { return boundingBox; }
}
