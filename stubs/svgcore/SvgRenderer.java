// Stand-in for the SVG library's renderer (see SvgException): draws the document tree's shapes
// with their fill, stroke, opacity, transforms and clip paths onto a Canvas.
package svgcore;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import androidx.core.graphics.PathParser;

import java.util.ArrayDeque;

public class SvgRenderer implements SvgTypes {
	protected final Canvas canvas;
	protected final float dpi;
	protected State state = new State();
	private final ArrayDeque<State> stack = new ArrayDeque<State>();
	private BaseSvg document;

	/** The inherited presentation state of the element being drawn. */
	public static class State {
		public boolean hasFill = true, hasStroke = false;
		int fill = Color.BLACK, stroke = Color.BLACK;
		float strokeWidth = 1, opacity = 1, fillOpacity = 1, strokeOpacity = 1;
		boolean evenOdd, display = true, visible = true;
		String clipPath;

		State copy() {
			State s = new State();
			s.hasFill = hasFill; s.hasStroke = hasStroke; s.fill = fill; s.stroke = stroke;
			s.strokeWidth = strokeWidth; s.fillOpacity = fillOpacity; s.strokeOpacity = strokeOpacity;
			s.evenOdd = evenOdd; s.visible = visible;
			return s;
		}
	}

	public SvgRenderer(Canvas canvas, float defaultDPI) {
		this.canvas = canvas;
		this.dpi = defaultDPI;
	}

	protected void debug(String msg) {
		Log.v("SvgRenderer", msg);
	}

	public void renderDocument(BaseSvg document, RenderOptions options) {
		this.document = document;
		if (document.rootElement == null) return;
		canvas.save();
		if (options != null && options.hasViewPort()) document.applyViewBox(canvas, options.viewPort);
		state = new State();
		updateStyleForElement(state, document.rootElement);
		if (document.rootElement.transform != null) canvas.concat(document.rootElement.transform);
		for (SvgNode child : document.rootElement.getChildren()) render(child);
		canvas.restore();
	}

	public void render(SvgNode node) {
		if (!node.rendered) return;
		stack.push(state);
		state = state.copy();
		canvas.save();
		try {
			if (node instanceof PathElement) render((PathElement) node);
			else if (node instanceof Polyline) render((Polyline) node);
			else if (node instanceof Shape) renderShape((Shape) node);
			else if (node instanceof BaseSvgParser.Use) renderUse((BaseSvgParser.Use) node);
			else renderGroup(node);
		} finally {
			canvas.restore();
			state = stack.pop();
		}
	}

	private void renderGroup(SvgNode node) {
		updateStyleForElement(state, node);
		if (!display()) return;
		if (node.transform != null) canvas.concat(node.transform);
		checkForClipPath(node);
		boolean layer = pushLayer();
		for (SvgNode child : node.getChildren()) render(child);
		if (layer) popLayer(node);
	}

	private void renderUse(BaseSvgParser.Use use) {
		updateStyleForElement(state, use);
		if (!display()) return;
		if (use.transform != null) canvas.concat(use.transform);
		canvas.translate(use.x, use.y);
		SvgElement target = find(document.rootElement, use.href);
		if (target != null && target != use) {
			boolean was = target.rendered;
			target.rendered = true;
			render(target);
			target.rendered = was;
		}
	}

	private void renderShape(Shape obj) {
		updateStyleForElement(state, obj);
		if (!display() || !visible()) return;
		if (obj.transform != null) canvas.concat(obj.transform);
		Path path = new Path(obj.path);
		obj.boundingBox = calculatePathBounds(path);
		updateParentBoundingBox(obj);
		checkForGradientsAndPatterns(obj);
		checkForClipPath(obj);
		boolean layer = pushLayer();
		path.setFillType(getFillTypeFromState());
		if (state.hasFill) doFilledPath(obj, path);
		if (state.hasStroke) doStroke(path);
		obj.setClipPath(path);
		if (layer) popLayer(obj);
	}

	public void render(PathElement obj) {
		if (obj.d == null) return;
		updateStyleForElement(state, obj);
		if (!display() || !visible()) return;
		if (obj.transform != null) canvas.concat(obj.transform);
		Path path = new PathConverter(obj.d).getPath();
		if (obj.boundingBox == null) obj.boundingBox = calculatePathBounds(path);
		updateParentBoundingBox(obj);
		checkForGradientsAndPatterns(obj);
		checkForClipPath(obj);
		boolean layer = pushLayer();
		if (state.hasFill) {
			path.setFillType(getFillTypeFromState());
			doFilledPath(obj, path);
		}
		if (state.hasStroke) doStroke(path);
		obj.setClipPath(path);
		renderMarkers(obj);
		if (layer) popLayer(obj);
	}

	public void render(Polyline obj) {
		updateStyleForElement(state, obj);
		if (!display() || !visible()) return;
		if (obj.transform != null) canvas.concat(obj.transform);
		if (obj.points.length < 4) return;
		Path p = makePathAndBoundingBox(obj);
		updateParentBoundingBox(obj);
		p.setFillType(getFillTypeFromState());
		checkForGradientsAndPatterns(obj);
		checkForClipPath(obj);
		boolean layer = pushLayer();
		if (state.hasFill) doFilledPath(obj, p);
		if (state.hasStroke) doStroke(p);
		obj.setClipPath(p);
		renderMarkers(obj);
		if (layer) popLayer(obj);
	}

	protected void updateStyleForElement(State s, SvgNode obj) {
		s.opacity = 1;
		s.display = true;
		s.clipPath = null;
		for (java.util.Map.Entry<String, String> e : obj.style.entrySet()) {
			String v = e.getValue();
			switch (e.getKey()) {
				case "fill":
					s.hasFill = !"none".equals(v);
					if (s.hasFill && !v.startsWith("url(")) s.fill = color(v, s.fill);
					if (v.startsWith("url(")) s.fill = Color.TRANSPARENT;
					break;
				case "stroke":
					s.hasStroke = !"none".equals(v);
					if (s.hasStroke && !v.startsWith("url(")) s.stroke = color(v, s.stroke);
					if (v.startsWith("url(")) s.stroke = Color.TRANSPARENT;
					break;
				case "stroke-width": s.strokeWidth = BaseSvgParser.length(v, s.strokeWidth); break;
				case "opacity": s.opacity = BaseSvgParser.length(v, 1); break;
				case "fill-opacity": s.fillOpacity = BaseSvgParser.length(v, 1); break;
				case "stroke-opacity": s.strokeOpacity = BaseSvgParser.length(v, 1); break;
				case "fill-rule": s.evenOdd = "evenodd".equals(v); break;
				case "display": s.display = !"none".equals(v); break;
				case "visibility": s.visible = "visible".equals(v); break;
				case "clip-path": s.clipPath = v; break;
				default: break;
			}
		}
	}

	/**
	 * Named colours go through Color.parseColor, which knows only a short list, so SVG keywords
	 * such as orange, or currentColor, keep the inherited colour here, unlike AndroidSVG; rgb()
	 * components are truncated and percentages are read as plain numbers, so rgb(100%,0%,0%) gives
	 * 100,0,0.
	 */
	private static int color(String v, int def) {
		try {
			if (v.startsWith("rgb(")) {
				float[] n = BaseSvgParser.numbers(v);
				if (n.length >= 3) return Color.rgb((int) n[0], (int) n[1], (int) n[2]);
			}
			if (v.length() == 4 && v.charAt(0) == '#')
				v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
			return "transparent".equals(v) ? Color.TRANSPARENT : Color.parseColor(v);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	protected boolean display() { return state.display; }

	protected boolean visible() { return state.visible; }

	protected RectF calculatePathBounds(Path path) {
		RectF r = new RectF();
		path.computeBounds(r, true);
		return r;
	}

	protected void updateParentBoundingBox(SvgNode obj) {
		if (obj.parent == null || obj.boundingBox == null) return;
		RectF b = new RectF(obj.boundingBox);
		if (obj.transform != null) obj.transform.mapRect(b);
		if (obj.parent.boundingBox == null) obj.parent.boundingBox = b;
		else obj.parent.boundingBox.union(b);
	}

	/** Gradients and patterns are not drawn here: a fill or stroke that refers to one is left out. */
	protected void checkForGradientsAndPatterns(SvgNode obj) {
		if (state.fill == Color.TRANSPARENT) state.hasFill = false;
		if (state.stroke == Color.TRANSPARENT) state.hasStroke = false;
	}

	/** clip-path="url(#id)": clips to the union of the shapes of that clipPath element. */
	protected void checkForClipPath(SvgNode obj) {
		if (state.clipPath == null || !state.clipPath.startsWith("url(#")) return;
		SvgElement clip = find(document.rootElement, state.clipPath.substring(5, state.clipPath.indexOf(')')));
		if (clip == null) return;
		Path union = new Path();
		// Only direct shape children shape the clip; a group or use inside the clipPath adds
		// nothing here, while AndroidSVG draws those into the clip as well.
		for (SvgNode n : clip.getChildren()) {
			Path p = outline(n);
			if (p == null) continue;
			if (n.transform != null) p.transform(n.transform);
			union.addPath(p);
		}
		canvas.clipPath(union);
	}

	private Path outline(SvgNode n) {
		if (n instanceof PathElement && ((PathElement) n).d != null) return new PathConverter(((PathElement) n).d).getPath();
		if (n instanceof Polyline) return makePathAndBoundingBox((Polyline) n);
		if (n instanceof Shape) return new Path(((Shape) n).path);
		return null;
	}

	private static SvgElement find(SvgNode node, String id) {
		if (node == null || id == null) return null;
		if (node instanceof SvgElement && id.equals(((SvgElement) node).getId())) return (SvgElement) node;
		for (SvgNode c : node.getChildren()) {
			SvgElement f = find(c, id);
			if (f != null) return f;
		}
		return null;
	}

	protected boolean pushLayer() {
		if (state.opacity >= 1) return false;
		canvas.saveLayerAlpha(null, Math.round(Math.max(0, state.opacity) * 255));
		return true;
	}

	protected void popLayer(SvgNode obj) {
		canvas.restore();
	}

	protected Path.FillType getFillTypeFromState() {
		return state.evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING;
	}

	protected void doFilledPath(SvgNode obj, Path path) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setColor(state.fill);
		p.setAlpha(Math.round(Color.alpha(state.fill) * state.fillOpacity));
		canvas.drawPath(path, p);
	}

	/**
	 * The parser stores stroke-linecap and stroke-linejoin, but they are never applied here, so
	 * strokes keep Paint's default butt caps and miter joins, whereas AndroidSVG honours both.
	 */
	protected void doStroke(Path path) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(state.strokeWidth);
		p.setColor(state.stroke);
		p.setAlpha(Math.round(Color.alpha(state.stroke) * state.strokeOpacity));
		canvas.drawPath(path, p);
	}

	/** Markers are not drawn by this stand-in. */
	protected void renderMarkers(SvgNode obj) {
		debug("markers not drawn");
	}

	protected Path makePathAndBoundingBox(Polyline obj) {
		Path p = new Path();
		float[] pts = obj.points;
		if (pts.length >= 2) {
			p.moveTo(pts[0], pts[1]);
			for (int i = 2; i + 1 < pts.length; i += 2) p.lineTo(pts[i], pts[i + 1]);
			if (obj.closed) p.close();
		}
		if (obj.boundingBox == null) obj.boundingBox = calculatePathBounds(p);
		return p;
	}

	/** Path data ("d") to a Path. */
	public static class PathConverter {
		private final String d;

		public PathConverter(String d) {
			this.d = d;
		}

		public Path getPath() {
			try {
				Path p = PathParser.createPathFromPathData(d);
				return p != null ? p : new Path();
			} catch (RuntimeException e) {
				return new Path();
			}
		}
	}
}
