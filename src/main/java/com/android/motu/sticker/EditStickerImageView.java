/*
 * Shows one draggable sticker (an image, or text drawn over a background picture) inside the
 * parent activity's sticker layout, and lets the user move, scale, rotate, select and delete it by
 * touch. Each constructor loads the bitmaps and sizes the view with layout params, and onDraw
 * paints the content plus, while active, a frame and two corner buttons. onTouchEvent decides on
 * touch down which corner was hit, keeps that choice in touchIn, and routes later moves to moveTo
 * or scaleAndRotateTo. Those change the view's own translation, scale and rotation rather than its
 * layout size, so mscale and mFirstX/mFirstY must stay in step with getScaleX and getX.
 */
package com.android.motu.sticker;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.phonecase.CasePreviewActivity;

import java.io.IOException;
import java.io.InputStream;

public class EditStickerImageView extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Values held in stickerType, chosen by the constructor used; STICKER_NONE stays only for the
	 * one-argument constructor.
	 */
	public static final int STICKER_IMAGE = 0;
	public static final int STICKER_NONE = -1;
	public static final int STICKER_TEXT = 1;
	
	String text ;
	int screenWidth = 100;
	int screenHeight = 100;

	boolean _isActive = true;
	boolean _isResponse = true;
	
	float alpha = 1.0f;
	/**
	 * Evaluated with the default screenWidth of 100, giving 10, and recomputed by the sizing
	 * constructors from the real width; for a 480 width it is 50, for 1080 it would be 112 and is
	 * capped at 100.
	 */
	int controlSize = Math.min(100, screenWidth * 50 / 480);

	private int fontNum = 0;
	GestureDetector mDetector = null;

	private float mFirstX = 0;
	private float mFirstY = 0;

	private float mPrevMoveX = 0;
	private float mPrevMoveY = 0;
	
	
	private CasePreviewActivity mActivityParent;
	private RelativeLayout mLayoutParent;
	
	/**
	 * Padding between the view edge and the sticker content, scaled from a 480-pixel reference
	 * width; it is 5 with the default width and 25 for a width of 480.
	 */
	int margin = screenWidth * 25 / 480;

	/**
	 * Mirrors the view's scaleX/scaleY; on-screen sizes such as the control buttons and stroke
	 * width are divided by it so they keep a constant apparent size.
	 */
	private float mscale = 1.0f;

	float shadowAlpha = 1.0f;
	int shadowColor = Color.WHITE;
	float shadowSize = 0;

	public int stickerType = STICKER_NONE;
	Bitmap bsticker, bcontrol, bdelete;
	float textAlpha = 1.0f;

	private int textBackground = 0;
	int textColor = Color.WHITE;
	/**
	 * Which part was hit on touch down: 0 moves, 1 is the bottom-right scale and rotate handle, 2
	 * is the top-left delete button.
	 */
	private int touchIn = 0;

	Typeface typeface = Typeface.create("System", Typeface.BOLD);

	/**
	 * Unscaled layout size including the margin on both sides; scaleAndRotateTo takes its centre
	 * from these values.
	 */
	public int myWidth, myHeight;

	public EditStickerImageView(Context context) {
		super(context);
		mActivityParent = (CasePreviewActivity)context;
		mLayoutParent = mActivityParent.mLayoutSticker;
	}   
	
	/**
	 * Sizes the view so the image keeps its aspect ratio at two thirds of the fit-to-screen size.
	 * Example: a 200x100 bitmap on a 480x800 area gives wr 2.4, hr 8, r 1.6, margin 25, so the
	 * view is 370x210, then it is shown at half scale.
	 */
	public EditStickerImageView(Context context, int stickerIndex, int rWidth, int rHeight) {
		super(context);
		mActivityParent = (CasePreviewActivity)context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		screenWidth = rWidth; screenHeight = rHeight;
		controlSize = Math.min(100, screenWidth * 50/480);
		margin = screenWidth * 25/480;

		stickerType = STICKER_IMAGE;
		GlobalStat gs = (GlobalStat)context.getApplicationContext();

		try {
			// stickerIndex picks a resource id from the application's sticker table.
			bsticker = BitmapFactory.decodeResource(getResources(), gs.mSticker[stickerIndex]);
		} catch (Exception e) {
			bsticker = null;
			e.printStackTrace();
		}
		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);

		float w = bsticker.getWidth();
		float h = bsticker.getHeight();

		float wr = screenWidth / w;
		float hr = screenHeight / h;

		float r = Math.min(wr, hr) / 1.5f;

		myWidth = (int)(w * r) + margin * 2;
		myHeight = (int)(h * r) + margin * 2;

		android.widget.RelativeLayout.LayoutParams lp = new LayoutParams(myWidth, myHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lp);
		mscale = 0.5f;
		setWillNotDraw(false);

		// Taken before layout, so these are normally 0; moveTo adds to them only after
		// onTouchEvent reloads them from getX/getY on touch down.
		mFirstX = getLeft();
		mFirstY = getTop();
		
		setScaleX(mscale); setScaleY(mscale);
	}
	
	public EditStickerImageView(Context context, String uri, int rWidth, int rHeight) {
		super(context);
		mActivityParent = (CasePreviewActivity)context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		screenWidth = rWidth; screenHeight = rHeight;
		controlSize = Math.min(100, screenWidth * 50/480);
		margin = screenWidth * 25/480;

		stickerType = STICKER_IMAGE;

		Point outsize = new Point();

		// Size budget passed to the helper that decodes the bitmap, which reports its size in
		// outsize.
		int bsize = 96*96*10;			
		String u = "file://" + uri;
		bsticker = CommonUtils.getBitmapWithSize(Uri.parse(u), context, bsize, outsize);

		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);

		float w = bsticker.getWidth();
		float h = bsticker.getHeight();

		float wr = screenWidth / w;
		float hr = screenHeight / h;

		float r = Math.min(wr, hr) / 1.5f;

		myWidth = (int)(w * r) + margin * 2;
		myHeight = (int)(h * r) + margin * 2;

		android.widget.RelativeLayout.LayoutParams lp = new LayoutParams(myWidth, myHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(lp);
		mscale = 0.5f;
		setWillNotDraw(false);

		mFirstX = getLeft();
		mFirstY = getTop();
		
		setScaleX(mscale); setScaleY(mscale);
	}
	
	
	/**
	 * Text sticker: stickerIndex selects the background picture from the assets, and setText then
	 * derives the view size from the text width.
	 */
	public EditStickerImageView(Context context, String text, int stickerIndex, int rWidth, int rHeight) {
		super(context);
		mActivityParent = (CasePreviewActivity)context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		screenWidth = rWidth; screenHeight = rHeight;
		controlSize = Math.min(100, screenWidth * 50/480);
		margin = screenWidth * 25/480;
		
		stickerType = STICKER_TEXT;
		String fileName = String.format("images/ground/ground_%d.png", stickerIndex);
		AssetManager  assetManager = context.getAssets();
		try (InputStream bug = assetManager.open(fileName)) {
			bsticker = BitmapFactory.decodeStream(bug);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		
		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);

		setWillNotDraw(false);
		// Must come after the bitmaps and margin are set, since it sizes the layout params from
		// margin and screenWidth.
		setText(text);

		// double tap makes this the current sticker
		mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return super.onSingleTapConfirmed(e);
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mActivityParent.currentImageStickerView = EditStickerImageView.this;
				return super.onDoubleTap(e);
			}
		});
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
	 * Finger deltas come in the view's own scaled and rotated coordinates, so they are scaled by
	 * mscale and rotated by the view's angle into parent coordinates. mPrevMoveX/Y are not
	 * updated: as the view follows the finger, the finger's local position drifts back to the down
	 * point, so each call applies only the remaining offset.
	 */
	void moveTo(float x, float y) {
		float dx = (x - mPrevMoveX) * mscale;
		float dy = (y - mPrevMoveY) * mscale;

		float cos = (float) Math.cos(getRotation() * Math.PI / 180.0);
		float sin = (float) Math.sin(getRotation() * Math.PI / 180.0);
		float px = cos * dx - sin * dy;
		float py = sin * dx + cos * dy;
		mFirstX = mFirstX + px;
		mFirstY = mFirstY + py;
		setX(mFirstX); setY(mFirstY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		
		// One alpha for both the image and the text background; the text colour later replaces it
		// with textAlpha.
		p.setAlpha((int)(alpha * 255));
		
		float w = getWidth();
		float h = getHeight();
		
		// Translucent white fill behind the content marks the selected sticker.
		if (_isActive) {
			Paint pr = new Paint();
			pr.setColor(0x55FFFFFF);
			pr.setStyle(Paint.Style.FILL);		
			canvas.drawRoundRect(new RectF(margin, margin, w - margin, h - margin), 5, 5, pr);
		}

		switch (stickerType) {
		case STICKER_IMAGE :
			
			// If layout gave a size whose proportions differ from myWidth x myHeight, new params
			// are requested and this frame draws nothing. Example: 300x210 laid out against
			// 370x210 gives 0.81 and 1.0.
			float old = w / (float)myWidth;
			float nw = h / (float)myHeight;
			if(old != nw) {
				resetSize();
				return;
			}
			
			if(bsticker != null) {
				canvas.drawBitmap(bsticker, null, new RectF(margin, margin, w - margin, h - margin), p);
			}
			
			
			break;
			
		case STICKER_TEXT :
			if(bsticker != null) {
				canvas.drawBitmap(bsticker, null, new RectF(margin, margin, w - margin, h - margin), p);
			}

			// Font height is 60% of the inner height; the x position sits at 90% of the centre and
			// the baseline at two thirds of the height minus half the margin, using integer
			// halving of margin.
			float fontSize = (getHeight() - margin * 2) * 0.6f;

			p.setTypeface(typeface);
			p.setTextSize(fontSize);
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);
			p.setTextAlign(Paint.Align.CENTER);
			if(text != null && text.length() > 0) {
				// The shadow is the same text drawn first, shifted up and left by eight times
				// shadowSize, so the main text covers it.
				if(shadowSize != 0) {
					p.setColor(shadowColor);
					p.setAlpha((int)(shadowAlpha * 255));
					canvas.drawText(text, w / 2.0f * 0.9f - shadowSize * 8f, h * 2 / 3.0f - margin / 2 - shadowSize * 8f, p);
				}

				p.setColor(textColor);
				p.setAlpha((int)(textAlpha * 255));
				canvas.drawText(text, w / 2.0f * 0.9f, h * 2 / 3.0f - margin / 2, p);
			}
			break;
		}

		// Resets alpha so the frame and buttons are opaque whatever the sticker alpha is.
		p.setAlpha(255);
		
		if (!_isActive)
			return;

		p.setColor(0xFFFFFFFF);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(3.0f / mscale);
		canvas.drawRoundRect(new RectF(margin, margin, w - margin, h - margin), 5, 5, p);
		// Scale and rotate handle in the bottom-right corner and delete button in the top-left;
		// onTouchEvent tests the same rectangles.
		canvas.drawBitmap(bcontrol, null, new RectF(w - controlSize / mscale, h - controlSize / mscale, w, h), p);
		canvas.drawBitmap(bdelete, null, new RectF(0, 0, controlSize / mscale, controlSize / mscale), p);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While responses are off the event is not consumed, so it passes on to views beneath.
		if (!_isResponse)
			return false;

		// Only the text constructor creates the detector; a consumed event, such as a confirmed
		// double tap, skips the move and scale handling.
		if (mDetector != null && mDetector.onTouchEvent(event) == true) {
			return true;
		}

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_DOWN:
			// The parent clears the other stickers before this one is marked active below.
			mActivityParent.resetAllImageStickerActive();

			// top-left corner deletes, bottom-right corner scales and rotates, elsewhere moves
			if (event.getX() < controlSize / mscale && event.getY() < controlSize / mscale) {
				touchIn = 2;
			} else if (event.getX() > getWidth() - controlSize / mscale && event.getY() > getHeight() - controlSize / mscale) {
				touchIn = 1;
			} else {
				touchIn = 0;
			}

			// Starts each gesture from the current on-screen position, since moveTo accumulates
			// onto these.
			mFirstX = getX();
			mFirstY = getY();

			mPrevMoveX = x;
			mPrevMoveY = y;
			setActive(true);
			mActivityParent.currentImageStickerView = EditStickerImageView.this;
			// falls through
		case MotionEvent.ACTION_MOVE:
			
			if(touchIn == 0) moveTo(x, y);
			else if(touchIn == 1) scaleAndRotateTo(x, y);
			
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_UP:
			if(touchIn == 0) moveTo(x, y);
			else if(touchIn == 1 ) scaleAndRotateTo(x, y);
			else if(touchIn == 2) {
				if (event.getX() < controlSize / mscale && event.getY() < controlSize / mscale) {
					mLayoutParent.removeView(this);
				}
			}
			
			break;
		}

		return true;
	}
	
	/**
	 * Shrinks both dimensions by the smaller of the actual/expected ratios to bring the layout
	 * back to the stored aspect. Example: 300x210 against 370x210 gives 0.81, so about 300x170.
	 * The new params drop the centring rule.
	 */
	void resetSize() {
		float old = (float)getWidth() / (float)myWidth;
		float nw = (float)getHeight() / (float)myHeight;
		float mr = Math.min(old, nw);
		myWidth = (int)(myWidth * mr);
		myHeight = (int)(myHeight * mr);
		
		android.widget.RelativeLayout.LayoutParams lp = new LayoutParams(myWidth, myHeight);
		this.setLayoutParams(lp);
	}
	
	/**
	 * Returns to full scale, no rotation and the layout position, discarding any drag.
	 */
	public void resetView() {
		mscale = 1.0f;
		
		mFirstX = getLeft();
		mFirstY = getTop();
		
		setScaleX(mscale); setScaleY(mscale);
		setX(mFirstX); setY(mFirstY);
		
		setRotation(0);
	}

	void scaleAndRotateTo(float x, float y) {
		// Integer halving of the layout size; touch coordinates are local to the view, so this is
		// its unscaled centre.
		float centerX = myWidth / 2;
		float centerY = myHeight / 2;

		// Angles are measured from the centre, as the distance is.
		double BB = Math.atan2(mPrevMoveY - centerY, mPrevMoveX - centerX);
		double CC = Math.atan2(y - centerY, x - centerX);

		float prevLength = (float) Math.sqrt((mPrevMoveX - centerX) * (mPrevMoveX - centerX) + (mPrevMoveY - centerY) * (mPrevMoveY - centerY));
		float currentLength = (float) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
		
		// A down point exactly at the centre gives no length to scale from, and the division below
		// would be by zero.
		if (prevLength == 0) return;

		
		// New scale is the old one times the ratio of distances from the centre, clamped to 0.01
		// to 1.1. Example: lengths 50 then 60 at scale 0.5 give 0.6.
		mscale = Math.min( 1.1f, Math.max(currentLength * getScaleX() / prevLength, 0.01f));
		
		setScaleX(mscale); setScaleY(mscale);
		
		// Adds the angle swept around the centre; as with moveTo, the view's own turn pulls the
		// local finger angle back toward the down point.
		setRotation((float) (getRotation() + (CC - BB) * 180.0 / Math.PI));

		invalidate();

	}

	public void setActive(boolean active) {
		_isActive = active;

		if (active) {
			// Raises the sticker above its siblings and tells local receivers that a sticker image
			// was selected.
			mLayoutParent.bringChildToFront(this);
			final Intent intent = new Intent();
			intent.setAction("com.cyrinix.lguplusprint.select.sticker_image");
			LocalBroadcastManager.getInstance(mActivityParent).sendBroadcast(intent);
		}

		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setMyAlpha(float myAlpha) {
		this.alpha = myAlpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setFont(int idx) {
		fontNum = idx;
		// Only font 0 sets a typeface here; other values keep the current one but are stored and
		// still resize the text.
		if(fontNum == 0) typeface = Typeface.create("System", Typeface.BOLD);

		setText(text);
	}

	public void setIsResponse(boolean r) {
		_isResponse = r;
		// A sticker that stops responding also loses its frame and controls.
		if (_isResponse == false) setActive(false);
	}

	public void setShadowAlpha(float shadowAlpha) {
		this.shadowAlpha = shadowAlpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setShadowColor(int color) {
		shadowColor = color;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setShadowSize(float shadowSize) {
		this.shadowSize = shadowSize;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setText(String text) {
		this.text = text;

		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setTextSize(100);
		// Width is measured at a 100-pixel size and scaled to fit the screen area. Example: 250
		// pixels wide on 480x800 gives a of 1.92, so with margin 25 the view is 530x242.
		float r = p.measureText(text);
		float wr = screenWidth / r;
		float hr = screenHeight / 100.0f;
		float a = Math.min(wr, hr);
		myWidth = (int)(r * a) + margin * 2;
		myHeight = (int)(100 * a) + margin * 2;
		
		android.widget.RelativeLayout.LayoutParams lp = new LayoutParams(myWidth, myHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lp);
		
		// Taken right after new params are set, before layout runs, so these hold the previous
		// layout position.
		mFirstX = getLeft();
		mFirstY = getTop();

		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setTextAlpha(float textAlpha) {
		this.textAlpha = textAlpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setTextBackground(int textBackground) {
		this.textBackground = textBackground;
		
		// Reloads the background picture from the assets for the new index; a missing file leaves
		// bsticker null, and onDraw then draws the text alone.
		String fileName = String.format("images/ground/ground_%d.png", textBackground);
		AssetManager  assetManager = this.getContext().getAssets();
		try (InputStream bug = assetManager.open(fileName)) {
			bsticker = BitmapFactory.decodeStream(bug);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

}
