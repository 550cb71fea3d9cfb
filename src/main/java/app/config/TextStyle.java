/*
 * Keeps SVG text styling as a map of CSS-like property strings, plus a few fields such as line
 * height and orientation. Setters write string values into the map and getters parse them back.
 * The constructor seeds colour, size, family and alignment, so a fresh instance always has those
 * keys until setStyle swaps the map out.
 */
package app.config;

import app.print.ColorUtils;
import java.util.HashMap;

public class TextStyle extends SvgElement {
	public static final String DEFAULT_FONT_TYPE = "나눔고딕";
	public static final int DEFAULT_FONT_SIZE = 10;
	public static final int[] DEFAULT_FONT_COLOR = { 0, 0, 0 };
	public static final String DEFAULT_TEXT_LAYOUT = "nowrap";

	public static final String STYLE_TEXT_LAYOUT = "text-layout";

	public static enum TextAlign {
		LEFT, CENTER, RIGHT, JUSTIFY, JUSTIFY_WORD, JUSTIFY_LETTER
	}

	private String value;
	private int maxLength;

	/**
	 * Keys are property names such as "font-size" or "text-layout"; values are the strings written
	 * by the setters.
	 */
	private HashMap style = new HashMap();

	private float lineHeight = 1.2f;
	/**
	 * Kept apart from the "font-size" entry; starts at 0 until set.
	 */
	private float defaultFontSize = 0;

	private String textOrientation = "horizontal";

	public static String XML_NAME_DEFAULT_FONT_SIZE = "temp_default_font_size";

	public TextStyle() {
		setColor(DEFAULT_FONT_COLOR[0], DEFAULT_FONT_COLOR[1],
				DEFAULT_FONT_COLOR[2]);
		setFontSize(DEFAULT_FONT_SIZE);
		setFontFamily(DEFAULT_FONT_TYPE);
		setTextAlign(TextAlign.LEFT);
	}

	public int[] getColor() {
		int[] rgb = new int[3];
		ColorUtils.stringToRGB(
				style.containsKey("color") ? (String) style.get("color") : null,
				rgb);
		return rgb;
	}

	public float getDefaultFontSize() {

		return defaultFontSize;
	}

	/**
	 * Strips the single quotes that setFontFamily adds, so "'Arial'" comes back as "Arial".
	 */
	public String getFontFamily() {
		String tmp = (String) style.get("font-family");
		if (tmp != null)
			tmp = tmp.replace("'", "");
		return tmp;
	}

	/**
	 * Falls back to 10 when the entry is missing or cannot be parsed.
	 */
	public float getFontSize() {
		float size;
		try {
			String tmp = (String) style.get("font-size");
			size = tmp != null ? Float.parseFloat(tmp) : 10;
		} catch (NumberFormatException e) {
			size = 10;
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Formats the three parsed channels as two-digit upper-case hex, e.g. 255, 0, 16 gives
	 * "#FF0010".
	 */
	public String getHexColor() {
		int[] rgb = new int[3];
		ColorUtils.stringToRGB(
				style.containsKey("color") ? (String) style.get("color") : null,
				rgb);
		return String.format("#%02X%02X%02X", rgb[0], rgb[1], rgb[2]);
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public HashMap<String, String> getStyle() {
		return style;
	}

	@Override
	public String getTagName() {
		return "text";
	}

	/**
	 * Gives null when the entry is missing or holds a value outside the six known words.
	 */
	public TextAlign getTextAlign() {
		String temp = (String) style.get("text-align");
		TextAlign textAlign = null;
		if ("left".equalsIgnoreCase(temp))
			textAlign = TextAlign.LEFT;
		else if ("center".equalsIgnoreCase(temp))
			textAlign = TextAlign.CENTER;
		else if ("right".equalsIgnoreCase(temp))
			textAlign = TextAlign.RIGHT;
		else if ("justify".equalsIgnoreCase(temp))
			textAlign = TextAlign.JUSTIFY;
		else if ("justify-word".equalsIgnoreCase(temp))
			textAlign = TextAlign.JUSTIFY_WORD;
		else if ("justify-letter".equalsIgnoreCase(temp))
			textAlign = TextAlign.JUSTIFY_LETTER;
		return textAlign;
	}

	public String getTextLayout() {
		return (String) style.get("text-layout");
	}

	public String getTextOrientation() {
		return textOrientation;
	}

	public String getValue() {
		return value;
	}

	public boolean isClip() {
		return this.style.containsKey("text-layout") ? ((String) style
				.get("text-layout")).equalsIgnoreCase("clip") : false;
	}

	/**
	 * Matches "italic" anywhere in the value, ignoring case, so "bold italic" also counts.
	 */
	public boolean isItalic() {
		return this.style.containsKey("font-style")
				&& ((String) style.get("font-style")).toLowerCase().indexOf(
						"italic") > -1;
	}

	public boolean isNowrap() {
		return this.style.containsKey("text-layout") ? ((String) style
				.get("text-layout")).equalsIgnoreCase("nowrap") : false;
	}

	/**
	 * Clip and nowrap share the "text-layout" key, so turning one on replaces the other. Turning
	 * clip off removes the key only when it holds "clip".
	 */
	public void setClip(boolean b) {
		if (b)
			this.style.put("text-layout", "clip");
		else if (isClip()) {
			this.style.remove("text-layout");
		}
	}

	public void setColor(int r, int g, int b) {
		style.put("color", "rgb(" + r + "," + g + "," + b + ")");
	}

	public void setDefaultFontSize(float defaultFontSize) {

		this.defaultFontSize = defaultFontSize;
	}

	public void setFontFamily(String font) {
		if (font != null) {
			if (!font.startsWith("'"))
				font = "'" + font;
			if (!font.endsWith("'"))
				font += "'";
			style.put("font-family", font);
		}
	}

	public void setFontSize(float fontSize) {
		style.put("font-size", String.valueOf(fontSize));
	}

	public void setItalic(boolean b) {
		if (b)
			this.style.put("font-style", "italic");
		else {
			this.style.remove("font-style");
		}
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setNowrap(boolean b) {
		if (b)
			this.style.put("text-layout", "nowrap");
		else if (isNowrap()) {
			this.style.remove("text-layout");
		}
	}

	/**
	 * Takes the given map as is, so later setter calls change the caller's map. lineHeight is read
	 * from "line-height" only when it parses; otherwise the previous value stays.
	 */
	public void setStyle(HashMap<String, String> style) {
		this.style = style;
		if (style != null && style.containsKey("line-height")) {
			String temp = style.get("line-height");
			if (temp != null)
				try {
					lineHeight = Float.parseFloat(temp);
				} catch (NumberFormatException e) {
				}
		}
	}

	/**
	 * Each enum constant maps to the same word getTextAlign parses, so a value survives the round
	 * trip.
	 */
	public void setTextAlign(TextAlign a) {
		String temp = null;
		switch (a) {
		case LEFT:
			temp = "left";
			break;
		case CENTER:
			temp = "center";
			break;
		case RIGHT:
			temp = "right";
			break;
		case JUSTIFY:
			temp = "justify";
			break;
		case JUSTIFY_WORD:
			temp = "justify-word";
			break;
		case JUSTIFY_LETTER:
			temp = "justify-letter";
			break;
		}
		style.put("text-align", temp);
	}

	public void setTextLayout(String value) {
		this.style.put("text-layout", value);
	}

	public void setTextOrientation(String textOrientation) {
		this.textOrientation = textOrientation;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
