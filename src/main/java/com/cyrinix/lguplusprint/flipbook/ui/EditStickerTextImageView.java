/*
 * Draws a text sticker over a background bitmap from the app's assets, and while active adds a
 * frame, a resize-and-rotate handle in the bottom-right corner and a delete button in the top-left
 * corner. The context passed to the constructors must implement BaseInputTextInterface; the host
 * receives position, scale, rotation, cursor and selection changes by view id. Outside edit mode,
 * touches go first to a GestureDetector, where a double tap opens text editing, and then to a zone
 * chosen on touch-down: drag, scale-rotate or delete. In edit mode, a tap sets a cursor index, and
 * onDraw blinks the cursor by reposting an invalidate every 500 ms. setText sizes the layout from
 * the text width measured at a fixed 60px, while onDraw derives the font size from the real view
 * height; getTextInfo and setTextInfo copy state to and from a TextStickerInfo.
 */
package com.cyrinix.lguplusprint.flipbook.ui;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;

import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.album.BaseInputTextInterface;
import com.cyrinix.lguplusprint.flipbook.item.TextStickerInfo;

import java.io.IOException;
import java.io.InputStream;

public class EditStickerTextImageView extends RelativeLayout implements
		OnTouchListener {

	/**
	 * stickerType selects the branch in onDraw; with STICKER_NONE only the active frame and
	 * buttons are drawn.
	 */
	public static final int STICKER_NONE = -1;
	public static final int STICKER_IMAGE = 0;
	public static final int STICKER_TEXT = 1;

	int screenWidth = 100;
	int screenHeight = 100;
	public int myWidth;
	public int myHeight;
	/**
	 * Field initialisers run with screenWidth still 100, so margin starts at 100*15/800 = 1 in
	 * integer math; the full constructor recomputes it as screenWidth*25/800, e.g. 25 for an 800px
	 * parent.
	 */
	int margin = (screenWidth * 15) / 800; // 네모 프레임 라인의 margin
	int space = (screenWidth * 10) / 800;
	/**
	 * Mirrors the view's scaleX/scaleY; onDraw and the touch zones divide control sizes and the
	 * frame stroke by it, so the buttons keep one on-screen size after scaling (controlSize 50 at
	 * scale 2 is a 25px local box, drawn 50px on screen).
	 */
	private float mscale = 1;
	/**
	 * _isActive shows the frame and buttons, _isResponse false makes onTouchEvent pass events on,
	 * and _isEditing switches touch to cursor placement and turns on the blinking cursor.
	 */
	boolean _isActive = true;
	boolean _isResponse = true;
	boolean _isEditing = false;
	/**
	 * All alpha fields are fractions from 0 to 1, multiplied by 255 before they go to a Paint.
	 */
	float alpha = 1;
	public int stickerType = STICKER_NONE;
	float shadowAlpha = 1;
	int shadowColor = 0xffffffff;
	float shadowSize = 0;
	float textAlpha = 1;
	private int textBackground = 0;
	int textColor = 0xffffffff;
	Typeface typeface = Typeface.create("System", Typeface.NORMAL);
	float backAlpha = 1;
	int backColor = 0x00000000;
	String text;
	int borderColor = 0xff000000;
	boolean haveBorder = false;
	/**
	 * 1 shifts the text left and 2 shifts it right; any other value keeps it centred.
	 */
	int align = 0;
	boolean boldType = false;
	boolean italicType = false;

	/**
	 * Default is min(100, 6) = 6; the full constructor recomputes it from the parent width, capped
	 * at 100px.
	 */
	int controlSize = Math.min(100, (100 * 50) / 800);
	Bitmap bsticker;
	Bitmap bcontrol;
	Bitmap bdelete;
	GestureDetector mDetector = null;
	/**
	 * Zone fixed on touch-down and used until the next down: 0 drags the body, 1 scales and
	 * rotates, 2 is the delete button.
	 */
	private int touchIn;
	int horzSpace;

	/**
	 * mFirstX/mFirstY track the view's position in its parent; mPrevMoveX/mPrevMoveY hold the
	 * touch-down point in local coordinates and stay fixed during the gesture.
	 */
	private float mFirstX=0;
	private float mFirstY=0;
	private float mPrevMoveX = 0;
	private float mPrevMoveY = 0;

	/**
	 * Character index into text, from 0 to text.length(); onDraw measures the prefix up to it to
	 * place the cursor.
	 */
	int mCursorPos = 0;
	private BaseInputTextInterface mActivityParent;
	private RelativeLayout mLayoutParent = null;
	int mViewId = 0;

	/**
	 * Rotation in degrees accumulated by scaleAndRotateTo and saved by getTextInfo.
	 */
	float mRotate = 0;

	/**
	 * While editing, onDraw reposts this 500 ms ahead, and each run triggers onDraw again, which
	 * keeps the cursor blinking.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
	Handler mHandler = new Handler();
	int rowCount = 1;

	/**
	 * Binds only the host, its parent layout and the id; stickerType stays STICKER_NONE and no
	 * bitmaps, text or gesture detector are set up here.
	 */
	public EditStickerTextImageView(final Context activity, int _viewId) {
		super(activity);

		this.mActivityParent = (BaseInputTextInterface) activity;
		this.mLayoutParent = this.mActivityParent.getParentLayout();
		this.mViewId = _viewId;
	}

	/**
	 * parentWidth and parentHeight bound the area that setText fits the text into; _backIndex
	 * picks the background image.
	 */
	public EditStickerTextImageView(final Context activity, int _viewId,
			String _text, int _backIndex, int parentWidth, int parentHeight) {
		super(activity);

		this.mActivityParent = (BaseInputTextInterface) activity;
		this.mLayoutParent = this.mActivityParent.getParentLayout();
		this.mViewId = _viewId;
		this.screenWidth = parentWidth;
		this.screenHeight = parentHeight;
		controlSize = Math.min(100, (screenWidth * 50) / 800);
		margin = (screenWidth * 25) / 800;
		stickerType = STICKER_TEXT;

		// Index 3 gives images/ground/ground_3.png; if reading fails, bsticker is null and onDraw
		// skips the background.
		String path = String.format("images/ground/ground_%d.png", _backIndex);

		AssetManager assManager = activity.getAssets();
		// 파일읽어들이는중
		try (InputStream open = assManager.open(path)) {
			bsticker = BitmapFactory.decodeStream(open);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}

		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);

		// ViewGroups skip onDraw by default, and this re-enables it.
		setWillNotDraw(false);

		// Must run after margin and the screen size are set, because setText derives the layout
		// size from them.
		setText(_text);

		// onTouchEvent asks this detector first, and an event it reports as handled skips the
		// move, scale and delete handling.
		mDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						mActivityParent.setCurrentStickerImage(EditStickerTextImageView.this);
						mActivityParent.openTextFragment();
						return super.onDoubleTap(e);
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {

						return super.onSingleTapConfirmed(e);
					}
				});

	}

	public void setParentView(RelativeLayout _layout) {
		mLayoutParent = _layout;
	}

	public void setCursorPos(int _pos) {
		mCursorPos = _pos;
		invalidate();
	}

	public float getMyAlpha() {
		return alpha;
	}

	public float getShadowAlpha() {
		return shadowAlpha;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public float getShadowSize() {
		return shadowSize;
	}

	public String getText() {
		return text;
	}

	public float getTextAlpha() {
		return textAlpha;
	}

	public int getTextBackground() {
		return textBackground;
	}

	public int getTextColor() {
		return textColor;
	}

	public boolean isActive() {
		return _isActive;
	}

	public void setBackColor(int _backColor) {
		this.backColor = _backColor;
		invalidate();
	}

	public float getBackAlpha() {
		return backAlpha;
	}

	public void setBackAlpha(float _alpha) {
		this.backAlpha = _alpha;
		invalidate();
	}

	public boolean getBold() {
		return boldType;
	}

	public boolean getItalic() {
		return italicType;
	}

	/**
	 * Rebuilds the style from both flags, then the typeface by fontType: 0 uses the system family,
	 * 1 uses fonts/<name> in the app assets, 2 uses an asset of GlobalConst.FONT_PACKAGE; if that
	 * package is missing, the old typeface is kept. setText then re-fits the layout to the new
	 * glyph widths.
	 */
	public void setBold(boolean _isBold) {
		this.boldType = _isBold;
		int style;
		if (boldType && italicType) {
			style = Typeface.BOLD_ITALIC;
		} else if (boldType) {
			style = Typeface.BOLD;
		} else if (italicType) {
			style = Typeface.ITALIC;
		} else {
			style = Typeface.NORMAL;
		}

		if (fontType == 0) {
			typeface = Typeface.create("System", style);
		} else if (fontType == 1) {
			AssetManager am = getContext().getAssets();
			Typeface font = Typeface.createFromAsset(am,
					String.format("fonts/%s", fontName));
			typeface = Typeface.create(font, style);
		} else if (fontType == 2) {
			try {
				Context otherContext = getContext().createPackageContext(
						GlobalConst.FONT_PACKAGE, 0);
				Typeface font = Typeface.createFromAsset(
						otherContext.getAssets(), fontName);
				typeface = Typeface.create(font, style);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		setText(text);

	}

	/**
	 * Same rebuild as setBold, driven by the italic flag.
	 */
	public void setItalic(boolean _isItalic) {
		this.italicType = _isItalic;
		int style;
		if (boldType && italicType) {
			style = Typeface.BOLD_ITALIC;
		} else if (boldType) {
			style = Typeface.BOLD;
		} else if (italicType) {
			style = Typeface.ITALIC;
		} else {
			style = Typeface.NORMAL;
		}

		if (fontType == 0) {
			typeface = Typeface.create("System", style);
		} else if (fontType == 1) {
			AssetManager am = getContext().getAssets();
			Typeface font = Typeface.createFromAsset(am,
					String.format("fonts/%s", fontName));
			typeface = Typeface.create(font, style);
		} else if (fontType == 2) {
			try {
				Context otherContext = getContext().createPackageContext(
						GlobalConst.FONT_PACKAGE, 0);
				Typeface font = Typeface.createFromAsset(
						otherContext.getAssets(), fontName);
				typeface = Typeface.create(font, style);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		setText(text);

	}

	/**
	 * Draw order matters: translucent fill, background bitmap, shadow, text, border, cursor, and
	 * last the frame and buttons on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int editCursorPos = 0;
		float rx, ry;

		// One Paint is reused for every layer, so its alpha, colour and style are reset before
		// each draw.
		Paint tPaint = new Paint();
		tPaint.setAlpha((int) (alpha * 255.0f));

		int w = getWidth();
		int h = getHeight();

		// Font size is 60% of the inner height; height 100 and margin 10 give 0.6*80 = 48.
		float textSize = (0.6f) * (getHeight() - margin * 2);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(textSize);
		// Measured as a stroke with the border width, so the bounds include the outline.
		textPaint.setStyle(Style.STROKE);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setStrokeWidth(textSize / 30.f);
		textPaint.setAntiAlias(true);
		Rect r = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), r);
		// Half the horizontal space beside the text: width 300 and a 200px-wide text give 50.
		int hsize = (int) ((w - r.right + r.left) / 2.f);
		// Baseline sits two thirds down the inner area: height 100 and margin 10 give 10 + 80*2/3
		// = 63.
		int baseline = (int) (margin + (getHeight() - margin * 2) * 2.0f / 3.0f);

		// Pixel width of the text before the cursor, used to place the cursor line.
		if (_isEditing) {
			Rect tBound = new Rect();
			textPaint.getTextBounds(text, 0, mCursorPos, tBound);
			editCursorPos = tBound.width();
		}

		if (_isActive) {
			Paint cPaint = new Paint();
			cPaint.setColor(0x55FFFFFF);
			cPaint.setStyle(Style.FILL);
			rx = margin;
			ry = margin;
			int lineWidth = w - margin * 2;
			int lineHeight = h - margin * 2;
			RectF rectf = new RectF(rx, ry, rx + lineWidth, ry + lineHeight);
			canvas.drawRoundRect(rectf, 5, 5, cPaint);
		}

		switch (stickerType) {
		case STICKER_IMAGE:
			// 고정비율에 맞게 사이즈 변경이 되지 않았을경우 사이즈 재설정
			float widthPercent = (float) w / (float) myWidth;
			float heightPercent = (float) h / (float) myHeight;
			if (widthPercent != heightPercent) {
				resetSize();
				return;
			}

			if (bsticker != null) {
				rx = margin;
				ry = margin;
				int lineWidth = w - margin * 2;
				int lineHeight = h - margin * 2;
				RectF rectf = new RectF(rx, ry, rx + lineWidth, ry + lineHeight);
				canvas.drawBitmap(bsticker, null, rectf, tPaint);
			}

			break;

		case STICKER_TEXT:
			if (bsticker != null) {
				tPaint.setStyle(Paint.Style.FILL);
				// The background gets its own backAlpha, independent of the text alpha.
				tPaint.setAlpha((int) (backAlpha * 255.0f));
				rx = margin;
				ry = margin;
				int lineWidth = w - margin * 2;
				int lineHeight = h - margin * 2;
				RectF rectf = new RectF(rx, ry, rx + lineWidth, ry + lineHeight);
				canvas.drawBitmap(bsticker, null, rectf, tPaint);
			}

			float halfw = w / 2.0f;
			tPaint.setTextAlign(Align.CENTER);
			tPaint.setAlpha((int) (alpha * 255.0f));

			tPaint.setTypeface(typeface);
			tPaint.setTextSize(textSize);
			tPaint.setStyle(Paint.Style.FILL);
			tPaint.setAntiAlias(true);

			// Moves the text centre by three quarters of the free space minus the margin: hsize 50
			// and margin 10 shift it by 30, so left-aligned text in a 300px view centres at 120.
			if (align == 1) {
				halfw = halfw - (hsize - margin) / 4.f * 3;
			} else if (align == 2) {
				halfw = halfw + (hsize - margin) / 4.f * 3;
			}

			if (text != null && text.length() > 0) {
				if (shadowSize != 0) {

					tPaint.setColor(shadowColor);
					tPaint.setAlpha((int) (shadowAlpha * 255.0f));
					canvas.drawText(text, halfw - shadowSize * 8, baseline
							- shadowSize * 8, tPaint);
				}

				tPaint.setColor(textColor);
				tPaint.setAlpha((int) (textAlpha * 255.0f));
				canvas.drawText(text, halfw, baseline, tPaint);

				// The outline is stroked over the filled glyphs at the same position, so it frames
				// them.
				if (haveBorder) {
					tPaint.setStyle(Style.STROKE);
					tPaint.setStrokeWidth(textSize / 30.f);
					tPaint.setColor(borderColor);
					tPaint.setAlpha((int) (textAlpha * 255.0f));
					canvas.drawText(text, halfw, baseline, tPaint);
				}

			}

			// The cursor is visible only in the first half of each wall-clock second, which makes
			// it blink.
			int t = (int) (System.currentTimeMillis() % 1000);
			if (_isEditing && t < 500) {
				// Text centre minus half the text width is the left edge of the text, and the
				// prefix width is added to it; the line runs from 4/5 to 1/5 of the inner height.
				float startx = halfw + editCursorPos - r.width() / 2;
				int starty = margin;
				float endx = halfw + editCursorPos - r.width() / 2;
				int endy = margin;

				tPaint.setStyle(Paint.Style.STROKE);
				tPaint.setColor(0xffffffff);
				tPaint.setStrokeWidth(5);
				starty = (int) (margin + (getHeight() - margin * 2) * 4.0f / 5.0f);
				endy = (int) (margin + (getHeight() - margin * 2) * 1.0f / 5.0f);
				canvas.drawLine(startx, starty, endx, endy, tPaint);

			}

			break;

		default:
			break;
		}

		// Full opacity so the frame and buttons ignore the sticker's alpha.
		tPaint.setAlpha(0xFF);
		if (_isActive) {

			tPaint.setColor(0xffffffff);
			tPaint.setStyle(Paint.Style.STROKE);
			tPaint.setStrokeWidth(3.f / mscale);
			rx = margin;
			ry = margin;
			int lineWidth = w - margin * 2;
			int lineHeight = h - margin * 2;
			RectF rectf = new RectF(rx, ry, rx + lineWidth, ry + lineHeight);
			canvas.drawRoundRect(rectf, 5, 5, tPaint);

			// Handle box in the bottom-right corner and delete box in the top-left corner, each
			// controlSize/mscale wide to match the touch zones in onTouchEvent.
			rx = w - controlSize / mscale;
			ry = h - controlSize / mscale;
			rectf = new RectF(rx, ry, w, h);
			canvas.drawBitmap(bcontrol, null, rectf, tPaint);

			rx = 0;
			ry = 0;
			rectf = new RectF(rx, ry, controlSize / mscale, controlSize
					/ mscale);
			canvas.drawBitmap(bdelete, null, rectf, tPaint);
		}

		if (_isEditing) {
			// Removing the pending callback first keeps at most one queued, however often onDraw
			// runs.
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, 500);

		}

	}

	/**
	 * Calls the inherited View handler, not this class's onTouchEvent override.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent tEvent) {

		float tempX = tEvent.getX();
		float tempY = tEvent.getY();

		// In edit mode every event is consumed and only the finger lift moves the cursor; dragging
		// and the buttons are off.
		if (_isEditing) {

			if (tEvent.getAction() == MotionEvent.ACTION_UP) {

				if (text.length() <= 0)
					return true;

				// Repeats onDraw's size, baseline and alignment math, so a tap maps to where the
				// text is drawn; both places must change together.
				Rect r = new Rect();
				int w = getWidth();
				int h = getHeight();
				float textSize = (0.6f) * (getHeight() - margin * 2);

				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setTypeface(typeface);
				textPaint.setTextSize(textSize);
				textPaint.setStyle(Style.STROKE);
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setStrokeWidth(textSize / 30.f);
				textPaint.setAntiAlias(true);
				textPaint.getTextBounds(text, 0, text.length(), r);
				int hsize = (int) ((w - r.right + r.left) / 2.f);
				int baseline = (int) (margin + (h - margin * 2) * 2.0f / 3.0f);

				float halfw = w / 2.0f;
				if (align == 1) {
					halfw = halfw - (hsize - margin) / 4.f * 3;
				} else if (align == 2) {
					halfw = halfw + (hsize - margin) / 4.f * 3;
				}

				// Box of the drawn text: centred on halfw, from baseline minus the text height
				// down to the baseline.
				RectF rect = new RectF(halfw - r.width() / 2.f, baseline
						- r.height(), halfw - r.width() / 2.f + r.width(), baseline);

				float sx = tempX;
				float sy = tempY;

				// Only taps within the text's vertical band count: left of the text sets the
				// cursor to 0, right of it to the end, and inside is resolved below.
				boolean isInRange = false;
				if (sy >= rect.top && sy <= rect.bottom) {
					if (sx >= rect.left && sx <= rect.right) {
						isInRange = true;
					} else {
						if (sx < rect.left) {
							mCursorPos = 0;
							mActivityParent.setCursorPosition(0);
							invalidate();
						} else if (sx > rect.right) {
							mCursorPos = text.length();
							mActivityParent.setCursorPosition(text.length());
							invalidate();
						}
					}
				}
				// Starts at the end, so a tap beyond every prefix width leaves the cursor after
				// the last character.
				int token = 0;
				if (isInRange) {
					// 터치 위치에 가장 가까운 글자 경계로 커서 이동
					float pos = sx - rect.left;

					int maxValue = text.length();
					token = maxValue;

					for (int i = 0; i < text.length() + 1; i++) {
						Rect checkBound = new Rect();
						textPaint.getTextBounds(text, 0, i, checkBound);
						// This local shadows the field and holds the width of the first i
						// characters.
						int margin = checkBound.width();

						if (pos < margin) {

							if (i != 0) {
								Rect tRect = new Rect();
								textPaint.getTextBounds(text, 0, i - 1, tRect);
								float tmargin = pos - tRect.width();
								// Picks the nearer boundary: prefix widths 20 and 45 with a tap at
								// 30 compare 10 against 15, so the cursor goes to index 1.
								if (tmargin > (margin - pos)) {
									token = i;
								} else {
									token = i - 1;
								}
							} else {
								token = i;
							}

							break;
						}
					}

					mCursorPos = token;
					mActivityParent.setCursorPosition(token);
					invalidate();

				}
				return true;
			}

			return true;
		}

		// Returning false lets the parent receive the event.
		if (!_isResponse)
			return false;

		if (mDetector != null)
			if (mDetector.onTouchEvent(tEvent))
				return true;

		switch (tEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:

			// Every sticker is deactivated first, then this one is made active below, so only one
			// shows its controls.
			mActivityParent.resetAllStickerActive();

			// Zones use local unscaled coordinates, and dividing by mscale makes them match the
			// drawn button boxes.
			if ((tEvent.getX() < (controlSize / mscale))
					&& (tEvent.getY() < (controlSize / mscale)))
				touchIn = 2;

			else if ((tEvent.getX() > getWidth() - (controlSize / mscale))
					&& (tEvent.getY() > getHeight() - (controlSize / mscale)))
				touchIn = 1;
			else {
				touchIn = 0;

			}

			// Records the start of the gesture: the current view position and the local touch-down
			// point used as the reference by moveTo and scaleAndRotateTo.
			mFirstX = getX();
			mFirstY = getY();
			mPrevMoveX = tempX;
			mPrevMoveY = tempY;

			setActive(true);
			mActivityParent.setCurrentStickerImage(this);
			mActivityParent.showAlphaSeek(-1.0f);

		// The down case falls through to here; with the finger still at the reference point, the
		// move delta is zero and the scale ratio is 1.
		case MotionEvent.ACTION_MOVE:
			if (touchIn == 0) {
				moveTo(tempX, tempY);
			} else if (touchIn == 1) {
				scaleAndRotateTo(tempX, tempY);
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:

			if (touchIn == 0) {
				moveTo(tempX, tempY);
			} else if (touchIn == 1) {
				scaleAndRotateTo(tempX, tempY);
			} else if (touchIn == 2) {
				// Deletes only if the finger is still inside the delete box when it lifts; the
				// host is told before the view leaves its parent.
				if ((tEvent.getX() < (controlSize / mscale))
						&& (tEvent.getY() < (controlSize / mscale))) {

					mActivityParent.deleteSticker(mViewId);
					mLayoutParent.removeView(this);
				}
			}

			break;

		}
		return true;

	}

	/**
	 * Shrinks the stored size by the smaller of the two ratios so the aspect ratio holds: stored
	 * 200x100 in a 300x100 view gives min(1.5, 1) = 1, so it is unchanged.
	 */
	void resetSize() {
		float percent = Math.min((float) getWidth() / (float) myWidth,
				(float) getHeight() / (float) myHeight);

		myWidth = (int) (myWidth * percent);
		myHeight = (int) (myHeight * percent);

		LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight);
		setLayoutParams(params);
	}

	/**
	 * Resets scale to 1 and rotation to 0 but keeps the current position.
	 */
	public void resetView() {

		mscale = 1;
		mFirstX = getX();
		mFirstY = getY();

		setScaleX(mscale);
		setScaleY(mscale);

		setX(mFirstX);
		setY(mFirstY);

		setRotation(0);

	}

	/**
	 * Local touch coordinates are unscaled and unrotated, so the delta from the down point is
	 * scaled by mscale and rotated into parent axes. At 90 degrees, a local move of (10, 0) moves
	 * the view 10px down. Because the view follows the finger, each step measures only the newest
	 * movement.
	 */
	public void moveTo(float newX, float newY) {

		float ty = mFirstY;
		float tx = mFirstX;

		float xd = (newX - mPrevMoveX) * mscale;
		float yd = (newY - mPrevMoveY) * mscale;

		double rx = getRotation() * Math.PI / 180.0;
		double ry = getRotation() * Math.PI / 180.0;

		tx += xd * (float) Math.cos(rx) - yd * (float) Math.sin(ry);
		ty += xd * (float) Math.sin(ry) + yd * (float) Math.cos(ry);

		setX(tx);
		setY(ty);
		mFirstX = tx;
		mFirstY = ty;

		/**
		 * 이동값 전달 이동시 좌표값 정보만 전달하면 됨
		 */
		mActivityParent.setMovedTextInfo(mViewId, mFirstX, mFirstY);

	}

	/**
	 * Sets an absolute position without telling the host, unlike moveTo.
	 */
	public void moveToXY(float x, float y) {

		setX(x);
		setY(y);
		mFirstX = x;
		mFirstY = y;
		

		invalidate();

	}

	public void scaleAndRotateTo(float newX, float newY) {

		// The angle and the length are both measured from the local center. The new scale is the
		// current scale times len2/len1, clamped to 0.01..2.1. For example, len1 100, len2 120 and
		// scale 1 give 1.2.
		float px2 = mPrevMoveX;
		float py2 = mPrevMoveY;
		float px3 = newX;
		float py3 = newY;
		float px4 = myWidth / 2;
		float py4 = myHeight / 2;

		// Both angles are measured in the view's rotating local frame, so their difference is the
		// rotation still owed since the last step; atan2 wrapping across 180 degrees adds a full
		// turn, which looks the same on screen.
		double angle1 = Math.atan2(py2 - py4, px2 - px4);
		double angle2 = Math.atan2(py3 - py4, px3 - px4);

		float len1 = (float) Math.sqrt(Math.abs(px2 - px4) * Math.abs(px2 - px4)
				+ Math.abs(py2 - py4) * Math.abs(py2 - py4));
		float len2 = (float) Math.sqrt(Math.abs(px3 - px4) * Math.abs(px3 - px4)
				+ Math.abs(py3 - py4) * Math.abs(py3 - py4));

		// A down point at the exact centre has no direction or length and would divide by zero.
		if (len1 == 0)
			return;

		// scale
		float nScale = len2 * getScaleX() / len1;
		nScale = Math.max(nScale, 0.01f);
		nScale = Math.min(nScale, 2.1f);

		
		setScaleX(nScale);
		setScaleY(nScale);
		mscale = nScale;

		double degree = (angle2 - angle1) * 180.0 / Math.PI;
		mRotate = (float) (getRotation() + degree);
		setRotation(mRotate);

		/**
		 * scale값과 회전값 전달
		 */
		mActivityParent.setRotatedScaleValueInfo(mViewId, nScale, mRotate);

		invalidate();
	}

	/**
	 * 회전값과 크기값 적용을 위한 함수
	 * 
	 * @param scaleValue
	 *            크기값
	 * @param rotateValue
	 *            회전값
	 */
	public void scaleAndRotateByValue(float scaleValue, float rotateValue) {

		// mRotate is not updated here, so getTextInfo keeps the rotation last set by
		// scaleAndRotateTo or setTextInfo.
		setScaleX(scaleValue);
		setScaleY(scaleValue);
		mscale = scaleValue;

		setRotation(rotateValue);

		invalidate();
	}

	/**
	 * Activating brings the view above its siblings and tells the host its id; deactivating only
	 * redraws.
	 */
	public void setActive(boolean _active) {
		_isActive = _active;

		if (_active) {

			mLayoutParent.bringChildToFront(this);
			mActivityParent.setActivited(mViewId);
		}

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	public void setMyAlpha(float _alpha) {
		this.alpha = _alpha;

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	/**
	 * fontIndex is only stored and round-tripped through TextStickerInfo, with no effect on
	 * drawing.
	 */
	private int fontIndex = 0;
	private int fontType = 0; // 0:system 1:asset 2:font package
	private String fontName = "";

	/**
	 * Stores the font choice and rebuilds the typeface, keeping the current bold and italic flags,
	 * then re-fits the layout through setText.
	 */
	public void setFont(int _index, int _type, String _name) {
		fontIndex = _index;
		fontType = _type;
		fontName = _name;

		int style;
		if (boldType && italicType) {
			style = Typeface.BOLD_ITALIC;
		} else if (boldType) {
			style = Typeface.BOLD;
		} else if (italicType) {
			style = Typeface.ITALIC;
		} else {
			style = Typeface.NORMAL;
		}

		if (_type == 0) {
			typeface = Typeface.create("System", style);
		} else if (_type == 1) {
			AssetManager am = getContext().getAssets();
			Typeface font = Typeface.createFromAsset(am,
					String.format("fonts/%s", fontName));
			typeface = Typeface.create(font, style);
		} else if (_type == 2) {
			try {
				Context otherContext = getContext().createPackageContext(
						GlobalConst.FONT_PACKAGE, 0);
				Typeface font = Typeface.createFromAsset(
						otherContext.getAssets(), fontName);
				typeface = Typeface.create(font, style);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		setText(text);
	}

	/**
	 * Turning responses off also hides the frame and buttons.
	 */
	public void setIsResponse(boolean _response) {
		_isResponse = _response;

		if (_response == false) {
			setActive(false);
		}
	}

	/**
	 * Turning editing on starts the blink cycle at the next onDraw.
	 */
	public void setIsEditing(boolean _edit) {
		_isEditing = _edit;

		invalidate();
	}

	public void setShadowAlpha(float _alpha) {
		shadowAlpha = _alpha;

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	public void setShadowColor(int _color) {
		shadowColor = _color;

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int _align) {
		align = _align;

		invalidate();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int _color) {
		borderColor = _color;

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	public boolean getBorderAvailable() {
		return haveBorder;
	}

	public void setBorderAvailable(boolean _bol) {
		haveBorder = _bol;

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	public void setShadowSize(float _size) {
		shadowSize = _size;

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	/**
	 * split drops trailing empty strings, so "a\n" counts one line, and so does an empty string.
	 */
	private static int countLines(String _text) {
		String[] lines = _text.split("\r\n|\r|\n");
		return lines.length;
	}

	/**
	 * Measures the text at 60px and scales it to fit the parent area: an 800x600 parent and a
	 * 400px-wide text give min(2, 10) = 2, so 800x120 plus margin is 850x145. Empty text has zero
	 * width, which makes the width factor infinite, so the height factor wins and the width
	 * becomes 2*margin.
	 */
	public void setText(String _text) {

		this.text = _text;
		this.rowCount = countLines(_text);

		Paint tPaint = new Paint();
		tPaint.setTypeface(typeface);
		int stdTextSize = 60;
		tPaint.setTextSize(stdTextSize);
		float textWidth = tPaint.measureText(text);
		float textHeight = stdTextSize / 1.0f;
		
		float pric = Math.min(((float) screenWidth / textWidth),
				(float) screenHeight / textHeight);

		int strw = (int) (pric * textWidth);
		int strh = (int) ((pric * textHeight));
		int ww = strw + margin * 2;
		int hh = strh + margin * 2 / 2;
		myWidth = ww;
		myHeight = hh;

		LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight);
		setLayoutParams(params);

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	public void setTextAlpha(float _alpha) {
		textAlpha = _alpha;

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	/**
	 * Reloads the background bitmap for the new index; on a read failure it is null and onDraw
	 * draws no background.
	 */
	public void setTextBackground(int _back) {
		textBackground = _back;

		String path = String.format("images/ground/ground_%d.png", _back);

		AssetManager assManager = getContext().getAssets();
		// 파일읽어들이는중
		try (InputStream open = assManager.open(path)) {
			bsticker = BitmapFactory.decodeStream(open);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	public void setTextColor(int _color) {
		textColor = _color;

		Rect myRect = new Rect(0, 0, getWidth(), getHeight());
		invalidate(myRect);
	}

	/**
	 * 텍스트 데이터 객체 데이터 리턴
	 * 
	 * @return 텍스트 데이터 객체 데이터
	 */
	public TextStickerInfo getTextInfo() {
		TextStickerInfo info = new TextStickerInfo();
		info.mViewId = mViewId;
		info.text = getText();
		info.fontIndex = fontIndex;
		info.fontType = fontType;
		info.fontName = fontName;
		info.fontColor = getTextColor();
		info.borderColor = getBorderColor();
		info.shadowColor = getShadowColor();
		info.shadowSize = getShadowSize();
		info.isBorder = getBorderAvailable();
		info.isBold = getBold();
		info.isItalic = getItalic();
		info.align = getAlign();
		info.alpha = getTextAlpha();
		info.backPos = getTextBackground();
		info.backAlpha = getBackAlpha();

		info.rule = myHeight / myWidth;
		info.myWidth = myWidth;
		info.myHeight = myHeight;
		info.mFirstX = mFirstX;
		info.mFirstY = mFirstY;
		info.mScale = mscale;
		info.mRotate = mRotate;

		info.isResponse = _isResponse;
		info.isActivate = _isActive;
		info.isEditing = _isEditing;

		return info;
	}

	/**
	 * 텍스트 스티커 데이터 객체 생성을위한 함수
	 * 
	 * @param extractTxtInfo
	 *            : 텍스트 스티커 데이터 객체
	 */
	public void setTextInfo(TextStickerInfo extractTxtInfo) {

		this.text = extractTxtInfo.text;
		this.mViewId = extractTxtInfo.mViewId;
		this.fontType = extractTxtInfo.fontType;
		this.fontName = extractTxtInfo.fontName;
		this.fontIndex = extractTxtInfo.fontIndex;
		this.boldType = extractTxtInfo.isBold;
		this.italicType = extractTxtInfo.isItalic;

		int style;
		if (boldType && italicType) {
			style = Typeface.BOLD_ITALIC;
		} else if (boldType) {
			style = Typeface.BOLD;
		} else if (italicType) {
			style = Typeface.ITALIC;
		} else {
			style = Typeface.NORMAL;
		}

		if (this.fontType == 0) {
			typeface = Typeface.create("System", style);
		} else if (fontType == 1) {
			AssetManager am = getContext().getAssets();
			Typeface font = Typeface.createFromAsset(am,
					String.format("fonts/%s", fontName));
			typeface = Typeface.create(font, style);
		} else if (fontType == 2) {
			try {
				Context otherContext = getContext().createPackageContext(
						GlobalConst.FONT_PACKAGE, 0);
				Typeface font = Typeface.createFromAsset(
						otherContext.getAssets(), fontName);
				typeface = Typeface.create(font, style);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		this.textColor = extractTxtInfo.fontColor;
		this.borderColor = extractTxtInfo.borderColor;
		this.shadowColor = extractTxtInfo.shadowColor;
		this.shadowSize = extractTxtInfo.shadowSize;
		this.haveBorder = extractTxtInfo.isBorder;
		this.align = extractTxtInfo.align;
		this.textAlpha = extractTxtInfo.alpha;
		this.backAlpha = extractTxtInfo.backAlpha;
		this.textBackground = extractTxtInfo.backPos;

		String path = String.format("images/ground/ground_%d.png",
				extractTxtInfo.backPos);
		AssetManager assManager = getContext().getAssets();
		// 파일읽어들이는중
		try (InputStream open = assManager.open(path)) {
			bsticker = BitmapFactory.decodeStream(open);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}

		this.myWidth = extractTxtInfo.myWidth;
		this.myHeight = extractTxtInfo.myHeight;
		this.mFirstX = extractTxtInfo.mFirstX;
		this.mFirstY = extractTxtInfo.mFirstY;
		this.mscale = extractTxtInfo.mScale;
		this.mRotate = extractTxtInfo.mRotate;

		invalidate();

	}

}
