// Stand-in for the SVG library's render options (see SvgException): the viewport to render into.
package svgcore;

import android.graphics.RectF;

public class RenderOptions {
	public RectF viewPort;

	public RenderOptions() {
	}

	public RenderOptions(RenderOptions other) {
		if (other != null && other.viewPort != null) viewPort = new RectF(other.viewPort);
	}

	public boolean hasViewPort() {
		return viewPort != null;
	}

	public RenderOptions viewPort(float x, float y, float width, float height) {
		viewPort = new RectF(x, y, x + width, y + height);
		return this;
	}
}
