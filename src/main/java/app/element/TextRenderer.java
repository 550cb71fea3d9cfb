/*
 * Draws the text of a TextStyle element onto an Android Canvas. The constructor takes the font
 * loader and device dpi from the application's BookEditor and copies the text. Then init copies
 * angle and bounds from the RenderElement and loads font, size, alignment, color and line height
 * into the Paint. runDraw rotates about the shape centre and draws each newline-separated line,
 * stepping down by lineHeight times the text size. saveCoord writes the edited text back to the
 * TextStyle, and destroy drops references so later init and runDraw calls return early.
 */
package app.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.book.BookEditor;
import app.config.SvgElement;
import app.config.TextStyle;
import app.config.TextStyle.TextAlign;
import app.print.FontManager;
import app.print.NumberUtils;
import app.print.RotatedRectF;
import app.print.TextWrapper;

import java.util.HashMap;

public class TextRenderer extends BaseFrame implements ViewElement {
	String fontFamily = null;
	String fontSize = null;
	String fontStyle = null;
	/**
	 * Stays LEFT unless the style has a text-align key.
	 */
	TextAlign textAlign = TextAlign.LEFT;
	int spacing = 0;
    private Context context;
    private TextStyle drawElement;
    private PageRenderer host;
    private RenderElement element;
    private Paint paint;
    /**
     * Bounds as last synced from the element; runDraw compares widths against it to decide whether
     * to rewrap.
     */
    private RectF initCoord;
    private String textValue;
    private int deviceDpi;
    private TextWrapper lineWrapper;

	private FontManager typefaceLoader;
	Typeface typeface = null;

	/**
	 * Remains 0 until a font-size value parses as a float.
	 */
	float textSize = 0;
	private int[] colorRGB = new int[3];
	/**
	 * Color as loaded from the TextStyle, held apart from colorRGB, which the setters can replace.
	 */
	private int[] originalColorRGB = new int[3];

	private boolean autoWrap = false;

	/**
	 * Multiplier on text size for the distance between baselines, replaced by the TextStyle's
	 * value in loadFontStyle.
	 */
	private float lineHeight = 1.2f;
	private boolean nowrap;

	public TextRenderer(Context context, PageRenderer host, TextStyle drawElement, RenderElement element) {
        this.context = context;

        BookEditor bookControl = ((GlobalConfig) context.getApplicationContext()).getBookControl();
		typefaceLoader = bookControl.getTypeFaceLoader();

		this.drawElement = drawElement;
		this.host = host;
        this.shape = new RotatedRectF();
		this.initCoord = new RotatedRectF();
		this.element = element;
		textValue = this.drawElement.getValue();
        this.paint = new Paint();
		this.paint.setAntiAlias(true);
		// Must come after paint and typefaceLoader are assigned, because loadFontStyle writes into
		// the Paint and queries the loader.
		this.init();

		deviceDpi = bookControl.getDeviceDpi();
        lineWrapper = new TextWrapper(1f);
    }

	// Copies angle and coordinates from the render element into the shape and initial coordinates
	private void syncCoord(){
		if(this.drawElement == null) return;
		if(this.element != null){
			angle = element.getAngle();
			RectF coord = element.getCoord();
			if(coord != null){
				if(shape == null){
					shape = new RotatedRectF();
				}
				shape.set(coord.left, coord.top, coord.right, coord.bottom);
				// Keeps a copy of the synced bounds so later setCoord calls can be detected as a
				// width change.
				initCoord.set(shape.left, shape.top, shape.right, shape.bottom);
			}
		}
	}

	private void rotate(Canvas g){
		if(g == null) return;
		if(this.angle != 0f && this.shape != null){
			// Pivot is the shape centre, so a shape (10,20,110,60) rotates about (60,40).
			float cx = this.shape.left + this.shape.width() / 2;
			float cy = this.shape.top + this.shape.height() / 2;

			g.rotate(this.angle, cx, cy);
		}
	}

	@Override
	public void destroy() {
        // With drawElement null afterwards, init and runDraw return without touching the cleared
        // fields.
        super.destroy();
        this.context = null;
		this.host = null;
		this.typefaceLoader = null;
		this.drawElement = null;
		this.initCoord = null;
		this.paint = null;
		this.element = null;

        lineWrapper = null;

		fontFamily = null;
		fontSize = null;
		fontStyle = null;

		typeface = null;

		colorRGB = null;
		originalColorRGB = null;
	}

	public boolean existText() {
		// Checks the value stored on the TextStyle, not the possibly edited textValue.
		return !(drawElement == null || drawElement.getValue() == null || drawElement.getValue().length() <= 0);
	}

	@Override
	public float getAngle() {
		if(this.drawElement != null){
			// Parses the angle string stored on the TextStyle; the angle field used by rotate is
			// set separately by syncCoord and setAngle.
			return NumberUtils.stringToFloat(this.drawElement.getAngle());
		}
		return 0;
	}

	public int[] getColorRGB() {
		return colorRGB;
	}

	@Override
	public RectF getCoord() {
		return this.shape;
	}

    @Override
    public SvgElement getDrawElement() {
        return this.drawElement;
    }

	public int[] getOriginalColorRGB() {
		return originalColorRGB;
	}

	@Override
	public void init() {
		if (this.drawElement == null)
			return;

		this.syncCoord();
		this.loadFontStyle();
	}

	public void insertNewLine() {
		// Needs a numeric font-size from the style, which is parsed again here; the wrapper
		// returns the text with breaks fitted to the current shape width.
		this.textValue = lineWrapper.insertNewline(shape.width(), typeface, Float.parseFloat(fontSize), textValue);
	}

	public boolean isClip() {
		if(this.drawElement != null){
			return this.drawElement.isClip();
		}
		return false;
	}

	public void loadFontStyle() {
		this.lineHeight = drawElement.getLineHeight();

		HashMap<String, String> drawStyle = this.drawElement.getStyle();

		// Each key only overwrites its field when present, so missing keys keep earlier or default
		// values.
		if (drawStyle.containsKey("font-family")) {
			this.fontFamily = drawStyle.get("font-family");
		}
		if (drawStyle.containsKey("font-size")) {
			this.fontSize = drawStyle.get("font-size");

			if (this.fontSize != null) {
				try {
					this.textSize = Float.parseFloat(fontSize);
				} catch (java.lang.NumberFormatException ignore) {
                    ignore.printStackTrace();
				}
			}
		}
		if (drawStyle.containsKey("font-style")) {
			this.fontStyle = drawStyle.get("font-style");
		}

		if (drawStyle.containsKey("text-align")) {
			this.textAlign = drawElement.getTextAlign();
			Paint.Align align = this.toPaintTextAlign(textAlign);
			paint.setTextAlign(align);
		}

		this.colorRGB = this.drawElement.getColor();
		this.originalColorRGB = this.drawElement.getColor();
		paint.setTextSize(textSize);
		if (fontFamily != null) {
			// The typeface is applied only when the loader knows a font file for the family and
			// returns a typeface; otherwise the Paint's default stays.
			String fontPath = typefaceLoader.getFontFileName(fontFamily);
			if (fontPath != null) {
				typeface = typefaceLoader.getTypeface(fontFamily);
				if (typeface != null) {
					paint.setTypeface(typeface);
				}
			}
		}

		if (fontStyle != null && fontStyle.equalsIgnoreCase("italic")) {
			// Italic is imitated by slanting glyphs horizontally.
			paint.setTextSkewX(-0.4f);
		}
		this.nowrap = this.drawElement.isNowrap();
	}

	public void loadTextValue() {
		this.textValue = this.drawElement.getValue();
	}

	@Override
    public void runDraw(Canvas canvas) {
		if (canvas == null || this.drawElement == null)
			return;
		
		// save and restore bracket the rotation and translation so they do not carry over to other
		// drawing on this canvas.
		canvas.save();
		rotate(canvas);

		if (this.textValue != null) {
			// Color is read at every draw, so setColorRGB takes effect on the next call.
			this.paint.setColor(Color.rgb(this.colorRGB[0], this.colorRGB[1], this.colorRGB[2]));

			Log.d("dev", "fontSize : " + this.fontSize);

			Log.d("dev", "drawFontSize : " + this.textSize);

			float fontSize = this.textSize;

			float x = this.shape.left;
			float y;
            // First baseline sits one text size below the top: top 20 with size 30 gives y 50, and
            // with lineHeight 1.2 the next baseline is 86.
            y = this.shape.top + fontSize;

			float textHeight = this.lineHeight * fontSize;

			if (this.textAlign != null) {
				if (this.textAlign == TextAlign.CENTER) {
					// The Paint's CENTER alignment anchors text at x, so x moves to the shape's
					// middle.
					x += (this.shape.width() / 2);
				} else if (this.textAlign == TextAlign.RIGHT) {
					x = this.shape.right;
				}
			}

            // Lifts every line by 14% of the text size, for example 4.2 px at size 30.
            canvas.translate(0, (float) -(0.14 * fontSize));

			if (this.paint != null) {

				// Rewrapping happens only after the width differs from the synced bounds and
				// autoWrap is on.
				if (shape.width() != initCoord.width()) {
					if (this.autoWrap) {
						this.insertNewLine();
					}
				}
				// Each newline-separated segment is drawn as its own line, so "a\nb" draws two
				// lines.
				String[] lines = this.textValue.split("\n");
				for (String line : lines) {
					if (line != null) {
						canvas.drawText(line, x, y, this.paint);

						y += textHeight;
					}
				}
			}
		}
		canvas.restore();
	}

	@Override
	public void saveCoord() {
		if (this.drawElement != null) {
			// Only the text is written back; the shape is not stored on the TextStyle.
			this.drawElement.setValue(this.textValue);
		}
	}

    @Override
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setColorRGB(int r, int g, int b) {
		// Writes into the current array in place; it needs colorRGB non-null, so not after
		// destroy.
		this.colorRGB[0] = r;
		this.colorRGB[1] = g;
		this.colorRGB[2] = b;
	}

	@Override
	public void setCoord(float left, float top, float width, float height) {
		// Takes width and height, so (10,20,100,40) becomes the rectangle (10,20,110,60);
		// initCoord is left as it was.
		this.shape.set(left, top, left + width, top + height);
	}

	public void setTextValue(String value) {
		this.textValue = value;
	}

	public Paint.Align toPaintTextAlign(TextAlign align) {
		if (align != null) {
			if (align == TextAlign.CENTER)
				return Paint.Align.CENTER;
			else if (align == TextAlign.LEFT)
				return Paint.Align.LEFT;
			else if (align == TextAlign.RIGHT)
				return Paint.Align.RIGHT;
		}
		// Returns null for a null align or one not matched above.
		return null;
	}

    public void setColorRGB(int[] colorRGB) {
		// Keeps the caller's array itself, and runDraw reads indices 0 to 2, so it needs at least
		// three entries.
		this.colorRGB = colorRGB;
    }
}
