// Stand-in for the SVG library's document tree (see SvgException): the node types shared by the
// document, its parser and its renderer.
package svgcore;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

public interface SvgTypes {
	class SvgNode {
		SvgNode parent;
		final ArrayList<SvgNode> children = new ArrayList<SvgNode>();
		final HashMap<String, String> style = new HashMap<String, String>();
		public Matrix transform;
		public RectF boundingBox;
		Path clipPath;
		boolean rendered = true;
		final StringBuilder text = new StringBuilder();

		public SvgNode getParent() { return parent; }
		public ArrayList<SvgNode> getChildren() { return children; }
		public Path getClipPath() { return clipPath; }
		public void setClipPath(Path path) { clipPath = path; }
	}

	class SvgElement extends SvgNode {
		String id;

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
	}

	/** The root svg element: its size and view box. */
	class Svg extends SvgElement {
		float width = -1, height = -1;
		RectF viewBox;

		/** Drops the image elements of the tree, releasing what they hold. */
		public void removeImageData() {
			removeImages(this);
		}

		private static void removeImages(SvgNode node) {
			for (int i = node.children.size() - 1; i >= 0; i--) {
				if (node.children.get(i) instanceof Image) node.children.remove(i);
				else removeImages(node.children.get(i));
			}
		}
	}

	/** An image element (not drawn by this stand-in). */
	class Image extends SvgElement {
		String href;
	}

	class PathElement extends SvgElement {
		public String d;
	}

	class Polyline extends SvgElement {
		public float[] points = new float[0];
		boolean closed;
	}

	/** rect, circle, ellipse and line, kept as their outline. */
	class Shape extends SvgElement {
		Path path;
	}
}
