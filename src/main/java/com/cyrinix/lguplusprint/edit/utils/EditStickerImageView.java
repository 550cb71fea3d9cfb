/*
 * A sticker view placed in the host BaseStickerActivity's sticker layout that the user can drag,
 * scale, rotate and delete. It shows either a bitmap (from an asset, a given Bitmap or a file) or
 * a text string over an asset background. The sizing constructors fit the content to the screen
 * and add a margin on every side, and image stickers start at half scale. onDraw paints the
 * content, and for the active sticker a highlight, a border, a bottom-right control button and a
 * top-left delete button. onTouchEvent picks move, scale/rotate or delete on touch-down and
 * applies it through moveTo or scaleAndRotateTo.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.BaseStickerActivity;
import com.cyrinix.lguplusprint.R;

import java.io.IOException;
import java.io.InputStream;

public class EditStickerImageView extends RelativeLayout implements
		View.OnTouchListener {
	Bitmap bsticker, bcontrol, bdelete;
	/**
	 * stickerType picks the onDraw branch; STICKER_NONE, left by the single-argument constructor,
	 * matches neither branch.
	 */
	public static final int STICKER_IMAGE = 0, STICKER_TEXT = 1, STICKER_NONE = -1;
	private BaseStickerActivity mActivityParent;
	private RelativeLayout mLayoutParent;
	private ColorMatrixColorFilter mColorMatrixColorFilter;
	/**
	 * These defaults apply only until a sizing constructor replaces them, and the initializers for
	 * controlSize and margin below are computed from them.
	 */
	int screenWidth = 100, screenHeight = 100;
	String text;
	boolean _isActive = true, _isResponse = true;

	float alpha = 1, // alpha
			shadowAlpha = 1, shadowSize = 0, textAlpha = 1;
	int textColor = Color.WHITE, shadowColor = Color.WHITE;
	/**
	 * From the defaults this gives min(100, 10) = 10; the sizing constructors recompute it, e.g. a
	 * width of 1080 gives min(100, 112) = 100.
	 */
	int controlSize = Math.min(100, 100 * 50 / 480);
	Typeface typeface = Typeface.create("System", Typeface.BOLD);
	public int myWidth, myHeight;
	public int stickerType = STICKER_NONE;

	/**
	 * The inset around the content on every side, in unscaled local pixels; 1080 wide gives 27000
	 * / 480 = 56.
	 */
	int margin = screenWidth * 25 / 480;

	/**
	 * mFirstX/mFirstY track the view's position in the parent, mPrevMoveX/mPrevMoveY the
	 * touch-down point in local coordinates, and mscale mirrors scaleX/scaleY.
	 */
	private float mFirstX = 0, mFirstY = 0, mPrevMoveX = 0, mPrevMoveY = 0,
			mscale = 1;
	/**
	 * touchIn is set on touch-down: 0 drag, 1 scale/rotate, 2 delete.
	 */
	private int touchIn = 0, textBackground = 0;

	GestureDetector mDetector = null;
	private int fontNum = 0;

	public EditStickerImageView(Context context) {
		super(context);
		// The context must be a BaseStickerActivity, or this cast throws; its sticker layout
		// becomes the parent used by setActive and for deletion.
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		mColorMatrixColorFilter = null;
	}

	// Image sticker from the bundled assets (group id, sticker id)
	public EditStickerImageView(Context context, int groupId, int stickerId,
			int screenWidth, int screenHeight) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.controlSize = Math.min(100, screenWidth * 50 / 480);
		this.margin = this.screenWidth * 25 / 480;
		this.stickerType = STICKER_IMAGE;
		String strQPath = String.format("images/stickers/s%d/s%d.png",
				groupId, stickerId);
		// try-with-resources closes the asset stream after decoding.
		try (InputStream is = context.getAssets().open(strQPath)) {
			bsticker = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);
		// Example: a 300x200 sticker on a 1080x1920 screen gives scale = min(3.6, 9.6) / 1.5 =
		// 2.4, so the view is 112+720 = 832 by 112+480 = 592.
		float w = bsticker.getWidth(), h = bsticker.getHeight(), scale = Math
				.min(this.screenWidth / w, this.screenHeight / h) / 1.5f;
		myWidth = margin * 2 + (int) (w * scale);
		myHeight = margin * 2 + (int) (h * scale);
		RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
				myWidth, myHeight);
		rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(rlLayoutParams);
		// The view starts at half scale; onDraw divides the button size and stroke width by
		// mscale, so they keep their on-screen size.
		mscale = 0.5f;
		this.setWillNotDraw(false);
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		this.setScaleX(mscale);
		this.setScaleY(mscale);
	}

	// Image sticker from a bitmap
	public EditStickerImageView(Context context, Bitmap bitmap,
			int screenWidth, int screenHeight) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.controlSize = Math.min(100, screenWidth * 50 / 480);
		this.margin = this.screenWidth * 25 / 480;
		this.stickerType = STICKER_IMAGE;
		Point sPoint = new Point();
		// Only a reference to the caller's bitmap is kept, and onDraw draws it directly.
		bsticker = bitmap;
		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);
		float w = bsticker.getWidth(), h = bsticker.getHeight(), scale = Math
				.min(this.screenWidth / w, this.screenHeight / h) / 1.5f;
		myWidth = margin * 2 + (int) (w * scale);
		myHeight = margin * 2 + (int) (h * scale);
		RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
				myWidth, myHeight);
		rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(rlLayoutParams);
		mscale = 0.5f;
		this.setWillNotDraw(false);
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		this.setScaleX(mscale);
		this.setScaleY(mscale);
	}

	// Image sticker from an image file path
	public EditStickerImageView(Context context, String strQPath,
			int screenWidth, int screenHeight) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.controlSize = Math.min(100, screenWidth * 50 / 480);
		this.margin = this.screenWidth * 25 / 480;
		this.stickerType = STICKER_IMAGE;
		Point sPoint = new Point();
		bsticker = CommonUtils.getBitmapWithSize(Uri.parse("file://"
				+ strQPath), context, 92160,
				sPoint);
		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);
		float w = bsticker.getWidth(), h = bsticker.getHeight(), scale = Math
				.min(this.screenWidth / w, this.screenHeight / h) / 1.5f;
		myWidth = margin * 2 + (int) (w * scale);
		myHeight = margin * 2 + (int) (h * scale);
		RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
				myWidth, myHeight);
		rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(rlLayoutParams);
		mscale = 0.5f;
		this.setWillNotDraw(false);
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		this.setScaleX(mscale);
		this.setScaleY(mscale);
	}

	// Text sticker (text, background position, screenWidth, screenHeight)
	public EditStickerImageView(Context context, String text, int Position,
			int screenWidth, int screenHeight) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.controlSize = Math.min(100, screenWidth * 50 / 480);
		this.margin = this.screenWidth * 25 / 480;
		this.stickerType = STICKER_TEXT;
		// Position selects the background asset ground_N, which is the same naming
		// setTextBackground uses. The textBackground field is not set here, so getTextBackground
		// returns 0 until setTextBackground is called.
		String strQPath = String.format("images/ground/ground_%d.png", Position);
		try (InputStream is = context.getAssets().open(strQPath)) {
			bsticker = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);

		this.setWillNotDraw(false);
		// setText measures the string and sets the layout size from screenWidth, screenHeight and
		// margin, so it must run after those are assigned.
		this.setText(text);
		// Only text stickers get a detector, and onTouchEvent passes each event to it first; a
		// double tap makes this the activity's current sticker.
		mDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return super.onSingleTapConfirmed(e);
					}

					@Override
					public boolean onDoubleTap(MotionEvent event) {
						mActivityParent.currentStickerImageView = EditStickerImageView.this;
						return super.onDoubleTap(event);
					}
				});
	}

	public void setParentView(RelativeLayout parent) {
		this.mLayoutParent = parent;
	}

	public int getFontNum() {
		return fontNum;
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

	/**
	 * The finger's offset from mPrevMoveX/mPrevMoveY is in the view's unscaled, unrotated
	 * coordinates. Multiplying by mscale turns it into parent pixels, and rotating it by the
	 * view's angle gives the parent-space offset. Example: at 90 degrees and mscale 0.5, a local
	 * (10, 0) becomes (5, 0) and then (0, 5), which moves the view down 5 px.
	 */
	void moveTo(float x, float y) {
		float dx, dy;
		dx = x - mPrevMoveX;
		dy = y - mPrevMoveY;
		dx *= mscale;
		dy *= mscale;
		float cos = (float) Math.cos(Math.PI * this.getRotation() / 180);
		float sin = (float) Math.sin(Math.PI * this.getRotation() / 180);
		// rotate the local delta into parent coordinates
		float rotatedX = dx * cos - dy * sin;
		float rotatedY = dx * sin + dy * cos;
		mFirstX += rotatedX;
		mFirstY += rotatedY;
		this.setX(mFirstX);
		this.setY(mFirstY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAlpha((int) (this.alpha * 255));
		float w, h;

		w = this.getWidth();
		h = this.getHeight();
		if (_isActive) {
			// translucent highlight behind the active sticker
			Paint p = new Paint();
			p.setColor(0x55FFFFFF);
			p.setStyle(Paint.Style.FILL);
			// The highlight fills only the content area inside the margin, leaving the margin for
			// the button bitmaps.
			RectF aaa = new RectF(margin, margin, w - margin, h - margin);
			canvas.drawRoundRect(aaa, 5.0f, 5.0f, p);
		}
		paint.setColorFilter(mColorMatrixColorFilter);
		switch (stickerType) {
		case STICKER_IMAGE:
			// The image is drawn only while the current size keeps the myWidth:myHeight ratio,
			// compared with exact float equality. Otherwise resetSize refits the layout and this
			// pass draws nothing. Example: laid out at 200x100 with myWidth 200 and myHeight 120,
			// the ratios are 1 and 0.833, so the size becomes 166x100.
			if (w / myWidth == h / myHeight) {
				if (bsticker != null) {
					canvas.drawBitmap(bsticker, null, new RectF(margin, margin,
							w - margin, h - margin), paint);
				}
			} else {
				this.resetSize();
				return;
			}
			break;
		case STICKER_TEXT:
			if (bsticker != null) {
				canvas.drawBitmap(bsticker, null, new RectF(margin, margin,
						w - margin, h - margin), paint);
			}
			// The text height is 60% of the content height; a 382 px tall view with a margin of 56
			// gives 270 * 0.6 = 162.
			float size = (getHeight() - margin * 2) * 0.6f;
			paint.setTypeface(typeface);
			paint.setTextSize(size);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			if (this.text != null && this.text.length() > 0) {
				if (shadowSize != 0) {
					// shadow text, offset up-left by the shadow size
					paint.setColor(shadowColor);
					paint.setAlpha((int) (255 * shadowAlpha));
					// Each unit of shadowSize moves the shadow 8 px left and 8 px up from the main
					// text position.
					canvas.drawText(text, w / 2f * 0.9f - shadowSize * 8,
							h * 2f / 3f - margin / 2 - shadowSize * 8, paint);
				}
				paint.setColor(textColor);
				paint.setAlpha((int) (255 * textAlpha));
				canvas.drawText(text, w / 2f * 0.9f, h * 2f / 3f - margin / 2,
						paint);
			}
			break;
		}
		// Clearing the filter and alpha makes the border and buttons draw opaque and unfiltered,
		// whatever the sticker's alpha.
		paint.setColorFilter(null);
		paint.setAlpha(255);

		if (!_isActive)
			return;
		// border and control/delete buttons only for the active sticker
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// A 3 px stroke divided by mscale stays 3 px on screen; at 0.5 it is 6 local pixels.
		paint.setStrokeWidth(3.0f / mscale);
		canvas.drawRoundRect(new RectF(margin, margin, w - margin, h - margin),
				5.0f, 5.0f, paint);
		// Each button is a square of controlSize / mscale local pixels, e.g. 100 / 0.5 = 200,
		// which shows as 100 on screen. These squares match the hit tests in onTouchEvent.
		canvas.drawBitmap(bcontrol, null,
				new RectF(w - controlSize / mscale, h - controlSize / mscale,
						w, h), paint);
		canvas.drawBitmap(bdelete, null,
				new RectF(0, 0, controlSize / mscale, controlSize / mscale),
				paint);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// This forwards to View's own onTouchEvent, not to the override below.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-responsive sticker returns false, so its touches go to the views beneath it.
		if (!_isResponse)
			return false;
		if (mDetector != null) {
			if (mDetector.onTouchEvent(event))
				return true;
		}
		float x, y;
		x = event.getX();
		y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// Touching an inactive sticker asks the activity to show its menu and an alpha seek
			// bar preset to this sticker's alpha.
			if (!_isActive) {
				mActivityParent.showMenu();
				mActivityParent.showAlphaSeek(alpha);
			}
			// This runs before setActive(true) below, so whatever the reset does, this view ends
			// as the active one.
			mActivityParent.resetAllStickerActiveKeepAlpha();
			if (event.getX() < controlSize / mscale
					&& event.getY() < controlSize / mscale) {
				// delete button (top-left)
				touchIn = 2;
			} else if (event.getX() > getWidth() - controlSize / mscale
					&& event.getY() > getHeight() - controlSize / mscale) {
				// scale/rotate button (bottom-right)
				touchIn = 1;
			} else {
				// move
				touchIn = 0;
			}
			// The touch-down point equals x and y here, so the move or scale call after the switch
			// makes no net change on this event.
			mFirstX = this.getX();
			mFirstY = this.getY();
			mPrevMoveX = event.getX();
			mPrevMoveY = event.getY();
			this.setActive(true);
			mActivityParent.currentStickerImageView = this;
			break;
		// MOVE leaves the switch so the code below applies the gesture. mPrevMoveX/mPrevMoveY are
		// not updated, so offsets are measured from the touch-down point.
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_UP:
			// On release the gesture is applied once more, and the method returns before the
			// shared code below.
			if (touchIn == 0) {
				// drag
				moveTo(x, y);
			} else if (touchIn == 1) {
				// scale and rotate
				scaleAndRotateTo(x, y);
			} else {
				// delete when released on the delete button
				if (event.getX() < controlSize / mscale
						&& event.getY() < controlSize / mscale) {
					// Lifting the finger outside the delete square leaves the sticker in place.
					mLayoutParent.removeView(this);
				}
			}
			return true;
		// Other actions are consumed without moving or scaling the view.
		default:
			return true;
		}
		// This is reached only for the down and move actions.
		if (touchIn == 0) {
			moveTo(x, y);
		} else if (touchIn == 1) {
			scaleAndRotateTo(x, y);
		}
		return true;
	}

	/**
	 * myWidth and myHeight shrink by the smaller of the actual-to-stored ratios, and *= casts back
	 * to int, which truncates. The new LayoutParams drop CENTER_IN_PARENT.
	 */
	void resetSize() {
		float sc = Math.min(this.getWidth() / (float) (myWidth),
				this.getHeight() / (float) (myHeight));
		myWidth *= sc;
		myHeight *= sc;
		this.setLayoutParams(new RelativeLayout.LayoutParams(myWidth, myHeight));
	}

	/**
	 * Returns the view to full scale and no rotation, at its laid-out position.
	 */
	public void resetView() {
		mscale = 1;
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		this.setScaleX(mscale);
		this.setScaleY(mscale);
		this.setX(mFirstX);
		this.setY(mFirstY);
		this.setRotation(0);
	}

	/**
	 * New scale is the current scale times the ratio of the current and touch-down distances from
	 * the center. Example: 100 px at scale 0.5, now 150 px, gives 0.75, clamped to 0.01..1.1.
	 * Rotation adds the change in angle measured about the center.
	 */
	void scaleAndRotateTo(float x, float y) {
		float centerX, centerY, obj, length, length_old;
		double angle, angle_old;
		// The center uses integer division of the stored size in local coordinates; local touch
		// points are unscaled, so the center does not move as mscale changes.
		centerX = myWidth / 2;
		centerY = myHeight / 2;
		angle = Math.atan2(mPrevMoveY - centerY, mPrevMoveX - centerX);
		angle_old = Math.atan2(y - centerY, x - centerX);
		length = (float) Math.sqrt((mPrevMoveX - centerX)
				* (mPrevMoveX - centerX) + (mPrevMoveY - centerY)
				* (mPrevMoveY - centerY));
		obj = x - centerX;
		length_old = y - centerY;
		length_old = (float) Math.sqrt(obj * obj + length_old * length_old);
		// A touch-down exactly on the center gives zero distance, and returning here avoids
		// dividing by it.
		if (length == 0)
			return;
		mscale = length_old * this.getScaleX() / length;
		if (mscale < 0.01f) {
			mscale = 0.01f;
		} else if (mscale > 1.1f) {
			mscale = 1.1f;
		}
		this.setScaleX(mscale);
		this.setScaleY(mscale);
		// The rotation changes by the difference between the two atan2 angles, converted from
		// radians to degrees.
		this.setRotation((float) (this.getRotation() + (angle_old - angle) * 180 / Math.PI));
		this.invalidate();
	}

	/**
	 * Bringing the view to the front makes the active sticker draw over the others in the parent.
	 * Invalidating the whole view makes the highlight and buttons appear or disappear.
	 */
	public void setActive(boolean bActive) {
		this._isActive = bActive;
		if (bActive)
			mLayoutParent.bringChildToFront(this);
		this.invalidate(new Rect(0, 0, this.getWidth(), this
				.getHeight()));
	}

	/**
	 * onDraw multiplies this value by 255, and nothing here clamps it to 0..1.
	 */
	public void setMyAlpha(float af) {
		this.alpha = af;
		this.invalidate(new Rect(0, 0, this.getWidth(), this
				.getHeight()));
	}

	/**
	 * The number is always stored, but only 0 sets the typeface here. setText then redoes the
	 * sizing with whatever typeface is current.
	 */
	public void setFont(int fontNum) {
		this.fontNum = fontNum;
		if (fontNum == 0)
			typeface = Typeface.create("System", Typeface.BOLD);
		
		setText(text);
	}

	/**
	 * Turning response off also deactivates the view, so its border and buttons are no longer
	 * drawn.
	 */
	public void setIsResponse(boolean bIsResponse) {
		this._isResponse = bIsResponse;
		if (!bIsResponse)
			setActive(false);
	}

	public void setShadowAlpha(float shadowAlpha) {
		this.shadowAlpha = shadowAlpha;
		this.invalidate(new Rect(0, 0, this.getWidth(), this
				.getHeight()));
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		this.invalidate(new Rect(0, 0, this.getWidth(), this
				.getHeight()));
	}

	public void setShadowSize(float shadowSize) {
		this.shadowSize = shadowSize;
		this.invalidate(new Rect(0, 0, this.getWidth(), this
				.getHeight()));
	}

	/**
	 * The text is measured at a 100 px size and scaled to fit the screen. Example: a width of 400
	 * on a 1080x1920 screen gives min(2.7, 19.2) = 2.7, so the view is 112+1080 = 1192 by 112+270
	 * = 382.
	 */
	public void setText(String text) {
		this.text = text;
		Paint paint = new Paint();
		float size = 100;
		paint.setTextSize(size);
		paint.setTypeface(typeface);
		float w = paint.measureText(text), h = size;
		float scale = Math.min(screenWidth / w, screenHeight / h);

		myWidth = margin * 2 + (int) (w * scale);
		myHeight = margin * 2 + (int) (h * scale);
		RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
				myWidth, myHeight);
		rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(rlLayoutParams);
		// The stored position is reset to the layout position, so later drags start from there.
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		this.invalidate(new Rect(0, 0, this.getWidth(), this
				.getHeight()));
	}

	public void setTextAlpha(float textAlpha) {
		this.textAlpha = textAlpha;
		this.invalidate(new Rect(0, 0, this.getWidth(), this
				.getHeight()));
	}

	/**
	 * There is no invalidate here; the filter takes effect on the next redraw.
	 */
	public void setColorFilter(
			ColorMatrixColorFilter colorMatrixColorFilter) {
		this.mColorMatrixColorFilter = colorMatrixColorFilter;
	}

	/**
	 * If the ground_N asset cannot be opened, bsticker becomes null, and onDraw then draws only
	 * the text.
	 */
	public void setTextBackground(int textBackground) {
		this.textBackground = textBackground;
		String strQPath = String.format("images/ground/ground_%d.png",
				textBackground);
		try (InputStream is = getContext().getAssets().open(strQPath)) {
			bsticker = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		this.invalidate(new Rect(0, 0, this.getWidth(), this
				.getHeight()));
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		this.invalidate(new Rect(0, 0, this.getWidth(), this
				.getHeight()));
	}
}
