// Stand-in for the SVG library's document class (see SvgException): the parsed tree, its size, and
// rendering to a canvas or Picture.
package svgcore;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

public class BaseSvg implements SvgTypes {
	public Svg rootElement;
	/**
	 * renderDPI is only handed to SvgRenderer, which never reads it, so lengths given in physical
	 * units are not converted by it as they are in AndroidSVG.
	 */
	public float renderDPI = 96f;
	AspectMode aspectMode = AspectMode.FIT;

	public Svg getRootElement() { return rootElement; }

	private RectF box() {
		if (rootElement == null) return new RectF(0, 0, 0, 0);
		if (rootElement.viewBox != null) return rootElement.viewBox;
		return new RectF(0, 0, Math.max(getDocumentWidth(), 0), Math.max(getDocumentHeight(), 0));
	}

	/**
	 * When the width attribute is absent, this falls back to the view box width, whereas
	 * AndroidSVG returns -1 there; getDocumentHeight does the same for the height.
	 */
	public float getDocumentWidth() {
		if (rootElement == null) return -1;
		return rootElement.width >= 0 ? rootElement.width : (rootElement.viewBox != null ? rootElement.viewBox.width() : -1);
	}

	public float getDocumentHeight() {
		if (rootElement == null) return -1;
		return rootElement.height >= 0 ? rootElement.height : (rootElement.viewBox != null ? rootElement.viewBox.height() : -1);
	}

	public void setDocumentWidth(float width) {
		if (rootElement == null) return;
		if (rootElement.viewBox == null) rootElement.viewBox = box();
		rootElement.width = width;
	}

	public void setDocumentHeight(float height) {
		if (rootElement == null) return;
		if (rootElement.viewBox == null) rootElement.viewBox = box();
		rootElement.height = height;
	}

	public void setDocumentPreserveAspectRatio(AspectMode mode) {
		aspectMode = mode;
	}

	/** The view box mapped onto the viewport, as the canvas transform to draw with. */
	void applyViewBox(Canvas canvas, RectF viewPort) {
		RectF vb = box();
		if (vb.width() <= 0 || vb.height() <= 0) return;
		float sx = viewPort.width() / vb.width(), sy = viewPort.height() / vb.height();
		canvas.translate(viewPort.left, viewPort.top);
		if (aspectMode == AspectMode.FIT) {
			float s = Math.min(sx, sy);
			canvas.translate((viewPort.width() - vb.width() * s) / 2, (viewPort.height() - vb.height() * s) / 2);
			sx = sy = s;
		}
		canvas.scale(sx, sy);
		canvas.translate(-vb.left, -vb.top);
	}

	public void renderToCanvas(Canvas canvas) {
		renderToCanvas(canvas, null);
	}

	public void renderToCanvas(Canvas canvas, RenderOptions options) {
		if (options == null) options = new RenderOptions();
		if (!options.hasViewPort()) options.viewPort(0, 0, canvas.getWidth(), canvas.getHeight());
		new SvgRenderer(canvas, renderDPI).renderDocument(this, options);
	}

	public Picture renderToPicture() {
		return renderToPicture((RenderOptions) null);
	}

	public Picture renderToPicture(RenderOptions options) {
		int w = (int) Math.ceil(getDocumentWidth()), h = (int) Math.ceil(getDocumentHeight());
		if (w <= 0 || h <= 0) {
			RectF vb = box();
			w = Math.max(1, (int) Math.ceil(vb.width()));
			h = Math.max(1, (int) Math.ceil(vb.height()));
		}
		return renderToPicture(w, h, options);
	}

	public Picture renderToPicture(int width, int height) {
		return renderToPicture(width, height, null);
	}

	public Picture renderToPicture(int width, int height, RenderOptions options) {
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(width, height);
		RenderOptions o = new RenderOptions(options);
		if (!o.hasViewPort()) o.viewPort(0, 0, width, height);
		new SvgRenderer(canvas, renderDPI).renderDocument(this, o);
		picture.endRecording();
		return picture;
	}
}
