// Stand-in for the SVG library's parser (see SvgException): builds the document tree from SVG XML.
// Shapes (path, rect, circle, ellipse, line, polyline, polygon), groups, use, clip paths and
// presentation styles are read; text, gradients, patterns, markers, masks and images are kept as
// elements that are not drawn.
package svgcore;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

public abstract class BaseSvgParser implements SvgTypes {
	protected BaseSvg svgDocument;
	protected SvgNode currentElement;
	protected boolean ignoring;
	protected int ignoreDepth;
	protected boolean inMetadataElement;
	protected SvgElementType metadataTag;

	public enum SvgElementType {
		svg, a, circle, clipPath, defs, desc, ellipse, g, image, line, linearGradient, marker, mask, path, pattern,
		polygon, polyline, radialGradient, rect, solidColor, stop, style, SWITCH, symbol, text, textPath, title,
		tref, tspan, use, view, UNSUPPORTED;

		public static SvgElementType fromString(String name) {
			if ("switch".equals(name)) return SWITCH;
			try {
				SvgElementType t = valueOf(name);
				return t == SWITCH ? UNSUPPORTED : t;
			} catch (IllegalArgumentException e) {
				return UNSUPPORTED;
			}
		}
	}

	/** A use element: draws the element it links to, moved by x / y. */
	static class Use extends SvgElement {
		String href;
		float x, y;
	}

	public static BaseSvg getFromString(String svg) throws SvgException {
		return getFromInputStream(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
	}

	public static BaseSvg getFromInputStream(InputStream is) throws SvgException {
		BaseSvgParser parser = new svg.SvgParser();
		InputStream in = is.markSupported() ? is : new BufferedInputStream(is);
		in.mark(4 * 1024 * 1024);
		parser.parseUsingXmlPullParser(in, true);
		if (parser.svgDocument == null || parser.svgDocument.rootElement == null) throw new SvgException("No svg element");
		return parser.svgDocument;
	}

	public abstract void parseUsingXmlPullParser(InputStream is, boolean isInternal) throws SvgException;

	public abstract void startElement(String id, String uri, String localName, String qName, Attributes attributes) throws SvgException;

	public void startDocument() {
		svgDocument = new BaseSvg();
	}

	public void endDocument() {
		currentElement = null;
	}

	public void endElement(String uri, String localName, String qName) {
		if (ignoring) {
			if (--ignoreDepth == 0) ignoring = false;
			return;
		}
		if (!"http://www.w3.org/2000/svg".equals(uri) && !"".equals(uri)) return;
		SvgElementType t = SvgElementType.fromString(localName.length() > 0 ? localName : qName);
		if (t == SvgElementType.title || t == SvgElementType.desc) {
			inMetadataElement = false;
			return;
		}
		if (currentElement != null) currentElement = currentElement.parent;
	}

	public void text(char[] ch, int start, int length) {
		text(new String(ch, start, length));
	}

	public void text(String s) {
		if (currentElement != null && !inMetadataElement) currentElement.text.append(s);
	}

	/**
	 * Processing instructions are only logged here, so an xml-stylesheet instruction loads no CSS,
	 * unlike AndroidSVG, which reads the stylesheet it points to.
	 */
	public void handleProcessingInstruction(String instruction, Map<String, String> attributes) {
		Log.d("SVGParser", "processing instruction not used: " + instruction + " " + attributes);
	}

	public Map<String, String> parseProcessingInstructionAttributes(TextScanner scan) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String tok = scan.nextToken(); tok != null; tok = scan.nextToken()) {
			int eq = tok.indexOf('=');
			if (eq > 0) map.put(tok.substring(0, eq), tok.substring(eq + 1).replaceAll("^[\"']|[\"']$", ""));
		}
		return map;
	}

	public void parseUsingSAX(InputStream is) throws SvgException {
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			f.newSAXParser().parse(is, new DefaultHandler() {
				@Override
				public void startDocument() {
					BaseSvgParser.this.startDocument();
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
					try {
						BaseSvgParser.this.startElement(atts.getValue("id"), uri, localName, qName, atts);
					} catch (SvgException e) {
						throw new SAXException(e);
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					BaseSvgParser.this.endElement(uri, localName, qName);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text(ch, start, length);
				}

				@Override
				public void endDocument() {
					BaseSvgParser.this.endDocument();
				}
			});
		} catch (Exception e) {
			throw new SvgException("SAX parser problem", e);
		}
	}

	// ---- elements

	private <T extends SvgNode> T push(T node, Attributes a, boolean rendered) {
		node.rendered = rendered;
		readStyle(node, a);
		node.parent = currentElement;
		if (currentElement != null) currentElement.children.add(node);
		currentElement = node;
		return node;
	}

	private void shape(Attributes a, Path path) {
		Shape s = push(new Shape(), a, true);
		s.path = path;
	}

	public void parseSvg(Attributes a) {
		Svg svg = new Svg();
		svg.width = length(a.getValue("width"), -1);
		svg.height = length(a.getValue("height"), -1);
		float[] vb = numbers(a.getValue("viewBox"));
		if (vb.length == 4) svg.viewBox = new RectF(vb[0], vb[1], vb[0] + vb[2], vb[1] + vb[3]);
		// A nested svg only becomes a child node, and the renderer draws it as a plain group that
		// ignores its size and view box, whereas AndroidSVG gives a nested svg its own viewport.
		boolean root = svgDocument.rootElement == null;
		push(svg, a, true);
		if (root) svgDocument.rootElement = svg;
	}

	public void parseGroup(Attributes a) { push(new SvgElement(), a, true); }
	public void parseSwitch(Attributes a) { push(new SvgElement(), a, true); }
	public void parseDefs(Attributes a) { push(new SvgElement(), a, false); }
	public void parseSymbol(Attributes a) { push(new SvgElement(), a, false); }
	public void parseClipPath(Attributes a) { push(new SvgElement(), a, false); }

	public void parseUse(Attributes a) {
		Use u = push(new Use(), a, true);
		String href = a.getValue("http://www.w3.org/1999/xlink", "href");
		if (href == null) href = a.getValue("href");
		if (href == null) href = a.getValue("xlink:href");
		u.href = href != null && href.startsWith("#") ? href.substring(1) : href;
		u.x = length(a.getValue("x"), 0);
		u.y = length(a.getValue("y"), 0);
	}

	public void parsePath(Attributes a) {
		push(new PathElement(), a, true).d = a.getValue("d");
	}

	public void parsePolyline(Attributes a) {
		push(new Polyline(), a, true).points = numbers(a.getValue("points"));
	}

	public void parsePolygon(Attributes a) {
		Polyline p = push(new Polyline(), a, true);
		p.points = numbers(a.getValue("points"));
		p.closed = true;
	}

	public void parseRect(Attributes a) {
		float x = length(a.getValue("x"), 0), y = length(a.getValue("y"), 0);
		float w = length(a.getValue("width"), 0), h = length(a.getValue("height"), 0);
		float rx = length(a.getValue("rx"), -1), ry = length(a.getValue("ry"), -1);
		if (rx < 0) rx = Math.max(ry, 0);
		if (ry < 0) ry = rx;
		Path p = new Path();
		if (w > 0 && h > 0) p.addRoundRect(new RectF(x, y, x + w, y + h), Math.min(rx, w / 2), Math.min(ry, h / 2), Path.Direction.CW);
		shape(a, p);
	}

	public void parseCircle(Attributes a) {
		Path p = new Path();
		float r = length(a.getValue("r"), 0);
		if (r > 0) p.addCircle(length(a.getValue("cx"), 0), length(a.getValue("cy"), 0), r, Path.Direction.CW);
		shape(a, p);
	}

	public void parseEllipse(Attributes a) {
		float cx = length(a.getValue("cx"), 0), cy = length(a.getValue("cy"), 0);
		float rx = length(a.getValue("rx"), 0), ry = length(a.getValue("ry"), 0);
		Path p = new Path();
		if (rx > 0 && ry > 0) p.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
		shape(a, p);
	}

	public void parseLine(Attributes a) {
		Path p = new Path();
		p.moveTo(length(a.getValue("x1"), 0), length(a.getValue("y1"), 0));
		p.lineTo(length(a.getValue("x2"), 0), length(a.getValue("y2"), 0));
		shape(a, p);
	}

	// Kept in the tree so their content nests, but not drawn by this stand-in.
	public void parseMarker(Attributes a) { push(new SvgElement(), a, false); }
	public void parseLinearGradient(Attributes a) { push(new SvgElement(), a, false); }
	public void parseRadialGradient(Attributes a) { push(new SvgElement(), a, false); }
	public void parseStop(Attributes a) { push(new SvgElement(), a, false); }
	public void parseText(Attributes a) { push(new SvgElement(), a, false); }
	public void parseTSpan(Attributes a) { push(new SvgElement(), a, false); }
	public void parseTRef(Attributes a) { push(new SvgElement(), a, false); }
	public void parseTextPath(Attributes a) { push(new SvgElement(), a, false); }
	public void parseStyle(Attributes a) { push(new SvgElement(), a, false); }
	public void parseMask(Attributes a) { push(new SvgElement(), a, false); }
	public void parsePattern(Attributes a) { push(new SvgElement(), a, false); }
	public void parseImage(Attributes a) {
		Image img = push(new Image(), a, false);
		img.href = a.getValue("http://www.w3.org/1999/xlink", "href");
	}
	public void parseSolidColor(Attributes a) { push(new SvgElement(), a, false); }
	public void parseView(Attributes a) { push(new SvgElement(), a, false); }

	// ---- attribute values

	private static final String[] STYLE_ATTRS = {"fill", "stroke", "stroke-width", "opacity", "fill-opacity",
			"stroke-opacity", "fill-rule", "display", "visibility", "clip-path", "stroke-linecap", "stroke-linejoin"};

	/**
	 * Only the listed presentation attributes, the inline style attribute and transform are read;
	 * rules from style elements and class selectors, which AndroidSVG applies, never reach
	 * node.style here.
	 */
	private static void readStyle(SvgNode node, Attributes a) {
		for (String s : STYLE_ATTRS) {
			String v = a.getValue(s);
			if (v != null) node.style.put(s, v.trim());
		}
		String css = a.getValue("style");
		if (css != null)
			for (String decl : css.split(";")) {
				int c = decl.indexOf(':');
				if (c > 0) node.style.put(decl.substring(0, c).trim(), decl.substring(c + 1).trim());
			}
		String t = a.getValue("transform");
		if (t != null) node.transform = transform(t);
	}

	/**
	 * Only the leading number is read and any unit is dropped, so "2cm", "12pt" and "50%" become
	 * 2, 12 and 50, while AndroidSVG converts physical units with the render DPI and resolves
	 * percentages against the viewport.
	 */
	static float length(String v, float def) {
		if (v == null) return def;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?)").matcher(v);
		return m.find() ? Float.parseFloat(m.group(1)) : def;
	}

	static float[] numbers(String v) {
		if (v == null || v.trim().isEmpty()) return new float[0];
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?").matcher(v);
		float[] out = new float[v.length()];
		int n = 0;
		while (m.find()) out[n++] = Float.parseFloat(m.group());
		return java.util.Arrays.copyOf(out, n);
	}

	static Matrix transform(String v) {
		Matrix m = new Matrix();
		java.util.regex.Matcher t = java.util.regex.Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)").matcher(v);
		while (t.find()) {
			float[] n = numbers(t.group(2));
			Matrix s = new Matrix();
			switch (t.group(1)) {
				case "matrix":
					if (n.length == 6) s.setValues(new float[]{n[0], n[2], n[4], n[1], n[3], n[5], 0, 0, 1});
					break;
				case "translate":
					if (n.length > 0) s.setTranslate(n[0], n.length > 1 ? n[1] : 0);
					break;
				case "scale":
					if (n.length > 0) s.setScale(n[0], n.length > 1 ? n[1] : n[0]);
					break;
				case "rotate":
					if (n.length == 3) s.setRotate(n[0], n[1], n[2]);
					else if (n.length > 0) s.setRotate(n[0]);
					break;
				case "skewX":
					if (n.length > 0) s.setSkew((float) Math.tan(Math.toRadians(n[0])), 0);
					break;
				case "skewY":
					if (n.length > 0) s.setSkew(0, (float) Math.tan(Math.toRadians(n[0])));
					break;
				default:
					break;
			}
			m.preConcat(s);
		}
		return m;
	}

	/** Splits text at white space. */
	public static class TextScanner {
		private final String[] tokens;
		private int i;

		public TextScanner(String text) {
			tokens = text == null ? new String[0] : text.trim().split("\\s+");
		}

		public String nextToken() {
			while (i < tokens.length && tokens[i].isEmpty()) i++;
			return i < tokens.length ? tokens[i++] : null;
		}
	}

	/** The attributes of the pull parser's current start tag, seen as SAX attributes. */
	public static class PullParserAttributes implements Attributes {
		private final XmlPullParser parser;

		public PullParserAttributes(XmlPullParser parser) {
			this.parser = parser;
		}

		public int getLength() { return parser.getAttributeCount(); }
		public String getURI(int i) { return parser.getAttributeNamespace(i); }
		public String getLocalName(int i) { return parser.getAttributeName(i); }
		public String getQName(int i) {
			String p = parser.getAttributePrefix(i);
			return p == null ? parser.getAttributeName(i) : p + ":" + parser.getAttributeName(i);
		}
		public String getType(int i) { return "CDATA"; }
		public String getValue(int i) { return parser.getAttributeValue(i); }
		public int getIndex(String uri, String localName) {
			for (int i = 0; i < getLength(); i++)
				if (localName.equals(getLocalName(i)) && (uri == null || uri.equals(getURI(i)))) return i;
			return -1;
		}
		public int getIndex(String qName) {
			for (int i = 0; i < getLength(); i++) if (qName.equals(getQName(i)) || qName.equals(getLocalName(i))) return i;
			return -1;
		}
		public String getType(String uri, String localName) { return getIndex(uri, localName) < 0 ? null : "CDATA"; }
		public String getType(String qName) { return getIndex(qName) < 0 ? null : "CDATA"; }
		public String getValue(String uri, String localName) { int i = getIndex(uri, localName); return i < 0 ? null : getValue(i); }
		public String getValue(String qName) { int i = getIndex(qName); return i < 0 ? null : getValue(i); }
	}
}
