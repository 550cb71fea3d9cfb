/*
 * A sticker view placed in a parent RelativeLayout that shows either an image decoded from assets
 * or a text label drawn with a chosen typeface, colours, shadow, border and background bitmap. The
 * hosting Context must implement BaseInputTextInterface; the constructors cast it and take the
 * parent layout from it, and touch handling reports selection, caret moves and deletion back to
 * it. Touches drag the body, scale and rotate through the bottom-right handle, or remove the view
 * through the top-left handle. In editing mode, taps set a caret index instead, and onDraw keeps
 * the caret blinking by reposting a redraw. myWidth/myHeight come from the constructors or setText
 * and feed the layout params, the pivot and the aspect check in onDraw, while mscale sizes the
 * handles.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.print.polariodpack.BaseInputTextInterface;

import java.io.IOException;
import java.io.InputStream;

public class EditStickerTextImageView extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Values of stickerType: they choose which branch of onDraw runs. A view built with the
	 * one-argument constructor keeps STICKER_NONE and draws only the frame.
	 */
	public static final int STICKER_IMAGE = 0;
	public static final int STICKER_TEXT = 1;
	public static final int STICKER_NONE = -1;
	
	int screenWidth = 100;
	int screenHeight = 100;
	/**
	 * Margin and spacing scale from a 480-pixel-wide reference; with the default width of 100 the
	 * margin is 100*25/480 = 5 px, and the second constructor recomputes both from the real screen
	 * width.
	 */
	int margin = screenWidth * 25 / 480;
	int space = screenWidth * 10 / 480;
	public int myWidth;
	public int myHeight;
	boolean _isActive = true;
	boolean _isResponse = true;
	boolean _isEditing = false;
	float alpha = 1.0f;
	/**
	 * Handle size in pixels, capped at 100; for a 1080 px screen, 1080*50/480 = 112, which is
	 * capped to 100.
	 */
	int controlSize = Math.min(100, 100 * 50 / 480);
	private int fontIndex = 0;
	private int fontType = 0;
	private String fontName = "";
	
	/**
	 * bsticker is the sticker image or, for text stickers, the background bitmap; bcontrol and
	 * bdelete are drawn in the corner handles.
	 */
	Bitmap bsticker,bcontrol,bdelete;
	GestureDetector mDetector = null;
	private float mFirstX = 0;
	private float mFirstY = 0;
	private float mPrevMoveX = 0;
	private float mPrevMoveY = 0;

	private float mscale = 1.0f;
	float shadowAlpha = 1.0f;
	int shadowColor = 0xffffffff;
	float shadowSize = 0;
	public int stickerType = STICKER_NONE;
	String text;
	float textAlpha = 1.0f;
	private int textBackground = 0;
	int textColor = 0xffffffff;

	/**
	 * Which area the current gesture started in: 0 body (drag), 1 bottom-right handle
	 * (scale/rotate), 2 top-left handle (delete).
	 */
	private int touchIn = 0;
	Typeface typeface = Typeface.create("System", Typeface.NORMAL);
	float backAlpha = 1.0f;
	int backColor = 0;
	int borderColor = 0xff000000;
	boolean haveBorder = false;
	int align = 0;
	boolean boldType = false;
	boolean italicType = false;
	/**
	 * Caret position as a character index into text; onDraw turns it into an x offset by measuring
	 * the prefix of that length.
	 */
	int mCursorPos = 0;
	int horzSpace;
	/**
	 * Posted by onDraw while editing so the view redraws every 500 ms, which toggles the caret.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
	private BaseInputTextInterface mActivityParent;
	private RelativeLayout mLayoutParent;
	private Handler mHandler = new Handler();
	int rowCount = 1;
	public void setParentView(RelativeLayout parentView){
		mLayoutParent = parentView;
		
	}
	public void setCursorPos(int pos){
		mCursorPos = pos;
		this.invalidate();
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
	public void setBackColor(int color){
		backColor = color;
		this.invalidate();
	}
	public float getBackAlpha(){
		return backAlpha;
	}
	public void setBackAlpha(float alpha){
		backAlpha = alpha;
		this.invalidate();
	}
	public boolean getBold(){return boldType;}
	public boolean getItalic(){return italicType;}
	public void setBold(boolean isBold){
		boldType = isBold;
		int style = Typeface.NORMAL;
		if(boldType && italicType)style = Typeface.BOLD_ITALIC;
		else if(boldType) style = Typeface.BOLD;
		else if(italicType) style = Typeface.ITALIC;
		// Type 0 uses a system family, type 1 a file under the app's fonts/ assets, type 2 an
		// asset from the CommonUtils.FONT_PACKAGE package; if that package is missing the previous
		// typeface stays.
		if(fontType == 0)typeface = Typeface.create("System", style);
		else if(fontType == 1) typeface = Typeface.create(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName)),style);
		else if(fontType == 2){
			try {
				typeface = Typeface.create(Typeface.createFromAsset(getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0).getAssets(),fontName), style);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Re-measures with the new typeface so the view's size follows the changed glyph widths.
		setText(text);
	}
	public void setItalic(boolean isItalic){
		italicType = isItalic;
		int style = Typeface.NORMAL;
		if(boldType && italicType)style = Typeface.BOLD_ITALIC;
		else if(boldType) style = Typeface.BOLD;
		else if(italicType) style = Typeface.ITALIC;
		if(fontType == 0)typeface = Typeface.create("System", style);
		else if(fontType == 1) typeface = Typeface.create(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName)),style);
		else if(fontType == 2){
			try {
				typeface = Typeface.create(Typeface.createFromAsset(getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0).getAssets(),fontName), style);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		setText(text);
	}
	
	void moveTo(float inX, float inY) {
		// The offset is taken from the touch-down point; the view follows the finger, so the
		// finger stays near that local point and each call adds only the new movement.
		inX -= mPrevMoveX;
		inY -= mPrevMoveY;

		// Touch coordinates are local to the scaled view, so multiplying by mscale turns them into
		// parent pixels.
		inX *= mscale;
		inY *= mscale;

		float x = mFirstX;
		float y = mFirstY;
		// Rotates the local offset into parent axes; at 90 degrees a local offset of (10, 0) at
		// scale 0.5 becomes (0, 5), moving the view down by 5 px.
		x += inX * (float) Math.cos(getRotation() * Math.PI / 180)
				- inY * (float) Math.sin(getRotation() * Math.PI / 180);
		y += inX * (float) Math.sin(getRotation() * Math.PI / 180)
				+ inY * (float) Math.cos(getRotation() * Math.PI / 180);

		mFirstX = x;
		mFirstY = y;
		setX(mFirstX);
		setY(mFirstY);
	}
	public EditStickerTextImageView(Context context) {
		super(context);
		// Throws ClassCastException if the Context does not implement BaseInputTextInterface.
		mActivityParent = (BaseInputTextInterface) context;
		mLayoutParent = mActivityParent.getParentLayout();
	}
	public EditStickerTextImageView(Context context,int curScene, int curSticker,int sWidth, int sHeight) {
		super(context);
		mActivityParent = (BaseInputTextInterface) context;
		mLayoutParent = mActivityParent.getParentLayout();
		screenWidth = sWidth;
		screenHeight = sHeight;
		controlSize = Math.min(100, screenWidth * 50 / 480);
		margin = screenWidth * 25 / 480;
		space = screenWidth * 10 / 480;
		
		stickerType = STICKER_IMAGE;
		// The scene and sticker indexes pick the asset file; if it cannot be opened, bsticker is
		// set to null.
		String path = String.format("images/stickers/s%d/s%d.png", curScene,
				curSticker);
		try (InputStream istr = context.getAssets().open(path)) {
			bsticker = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		bcontrol = BitmapFactory.decodeResource(getResources(),R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),R.drawable.image_delete_button);

		float stickerW = bsticker.getWidth();
		float stickerH = bsticker.getHeight();
		// Fits the sticker inside the screen keeping its aspect; a 200x100 sticker on a 480x800
		// screen gets min(2.4, 8) = 2.4, giving 480x240 plus two margins.
		float stickerScale = Math.min(screenWidth / stickerW, screenHeight / stickerH);
		myWidth = (int) (stickerW * stickerScale) + margin * 2;
		myHeight = (int) (stickerH * stickerScale) + margin * 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myWidth,myHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(layoutParams);
		// Image stickers start at half size; the handles are drawn at controlSize / mscale so they
		// still appear controlSize pixels wide on screen.
		mscale = 0.5f;
		setWillNotDraw(false);
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		this.setScaleX(mscale);
		this.setScaleY(mscale);
	}
	public EditStickerTextImageView(Context context,String text, int background, int sWidth, int sHeight) {
		super(context);
		mActivityParent = (BaseInputTextInterface) context;
		mLayoutParent = mActivityParent.getParentLayout();
		screenWidth = sWidth;
		screenHeight = sHeight;
		controlSize = Math.min(100, screenWidth * 50 / 480);
		margin = screenWidth * 25 / 480;
		
		stickerType = STICKER_TEXT;
		String path = String.format("images/ground/ground_%d.png", background);
		try (InputStream istr = context.getAssets().open(path)) {
			bsticker = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		bcontrol = BitmapFactory.decodeResource(getResources(),R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),R.drawable.image_delete_button);
		setWillNotDraw(false);
		// setText computes the view size from the text measured with the current typeface, so it
		// runs after the bitmaps are loaded.
		setText(text);

		// Only text stickers get a gesture detector; a double tap makes this the current sticker
		// and asks the host to open text editing.
		mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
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
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAlpha((int) (alpha * 255));
		int W = getWidth();
		int H = getHeight();
		// Text size is 60% of the inner height, and the baseline below sits at two thirds of the
		// inner height.
		float startSize = (getHeight()-margin*2) * 0.6f;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTypeface(typeface);
		p.setTextSize(startSize);
		p.setStyle(Paint.Style.STROKE);
		p.setTextAlign(Paint.Align.CENTER);
		p.setStrokeWidth(startSize / 30);
		p.setAntiAlias(true);
		
		Rect mRect = new Rect();
		// image stickers have no text
		if (text != null) {
			p.getTextBounds(text, 0, text.length(), mRect);
		}
		// Half of the horizontal space left beside the measured text; the align shift below uses
		// it.
		int right = (int) ((W - mRect.right + mRect.left) / 2.0f);
		int bottom = (((mRect.bottom - mRect.top) / 2));

		bottom = (int) (margin + (H-margin*2)*2.0f/3);
		
		int cursorPos = 0;
		// The caret offset is the pixel width of the text before mCursorPos, measured with the
		// same paint as the text bounds.
		if(_isEditing){
			Rect cursorRect = new Rect();
			p.getTextBounds(text,0,mCursorPos,cursorRect);
			cursorPos = cursorRect.width();
		}
		
		if (_isActive) {
			Paint lPaint = new Paint();
			lPaint.setColor(0x55ffffff);
			lPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(new RectF(margin, margin,
					W - margin, H - margin), 5, 5, lPaint);
		}
		
		if(stickerType == STICKER_IMAGE){
			// If layout gave the view a width/height ratio other than myWidth:myHeight, resetSize
			// shrinks the stored size to fit and requests a new layout, and this frame draws
			// nothing else.
			if((float)W/myWidth != (float)H/myHeight){
				this.resetSize();
				return;
			}
			if (bsticker != null) {

				canvas.drawBitmap(bsticker, null, new RectF(margin, margin, W
						- margin, H - margin), paint);
			}
		}else if(stickerType == STICKER_TEXT){
			if (bsticker != null) {
				paint.setStyle(Paint.Style.FILL);
				// The background bitmap uses backAlpha, so its opacity is set apart from the
				// text's.
				paint.setAlpha((int)(backAlpha*255));
				canvas.drawBitmap(bsticker, null, new RectF(margin, margin, W
						- margin, H - margin), paint);
			}
			int line = 0;
			float iRight = W / 2.0f;
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAlpha((int)(alpha*255));
			paint.setTypeface(typeface);
			paint.setTextSize(startSize);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			// Alignment -1 or 1 moves the text centre by three quarters of the free space; with
			// W=300, text width 200, margin 10: right=50, so the shift is (50-10)*3/4 = 30 px.
			if(align == -1){
				iRight -= (right - margin) / 4.0f*3;
			}else if(align == 1){
				iRight += (right - margin) / 4.0f*3;
			}
			if(text != null && text.length() >0){
					boolean hShadow = (shadowSize != 0);
					if (hShadow) {
						paint.setColor(shadowColor);
						paint.setAlpha((int) (shadowAlpha * 255));
						// The shadow is the same text drawn shadowSize*8 px up and to the left,
						// before the fill so it sits underneath.
						canvas.drawText(this.text, iRight - shadowSize * 8,
								bottom - shadowSize * 8, paint);
					}
					paint.setColor(textColor);
					paint.setAlpha((int) (textAlpha * 255));
					canvas.drawText(this.text, iRight,
							bottom + startSize * line * 1.4f, paint);
					// The border is the same string stroked over the fill, with a stroke width of
					// 1/30 of the text size.
					if (haveBorder) {
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(startSize / 30);
						paint.setColor(borderColor);
						paint.setAlpha((int) (textAlpha * 255));
						canvas.drawText(this.text, iRight,
								bottom + startSize * line * 1.4f, paint);
					}
			}
			// The caret is drawn only in the first 500 ms of each second; combined with the 500 ms
			// repost below this makes it blink.
			int nTime = (int) (System.currentTimeMillis() % 1000);
			if(_isEditing && nTime < 500){
				// The text is centred on iRight, so its left edge is iRight minus half its width,
				// and the caret sits cursorPos pixels past that edge.
				float x = iRight + cursorPos - mRect.width()/2;
				int y = (int) (margin + (H-margin*2)*1.0f/5);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(5);
				canvas.drawLine(x, (int) (margin + (H-margin*2)*4.0f/5), x, y, paint);
			}
		}
		paint.setAlpha(255);
		if (_isActive) {
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			// Stroke width and handle sizes are divided by mscale so they keep a steady on-screen
			// size whatever the view's scale.
			paint.setStrokeWidth(3/mscale);
			canvas.drawRoundRect(new RectF(margin, margin, W - margin, H - margin), 5, 5, paint);
			canvas.drawBitmap(bcontrol, null, new RectF(W - controlSize / mscale,
					H - controlSize / mscale, W, H), paint);
			canvas.drawBitmap(bdelete, null, new RectF(00, 00, controlSize / mscale,
					controlSize / mscale), paint);
		}
		
		if(_isEditing){
			// Removing before posting keeps at most one pending redraw even though onDraw runs
			// often.
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, 500);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {

		// Calls RelativeLayout's own onTouchEvent directly, so events delivered through this
		// listener skip the drag, scale and delete handling below.
		return super.onTouchEvent(me);
	}
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		float inX = me.getX();
		float inY = me.getY();
		// While editing, every event is consumed, so the sticker cannot be moved; only a finger
		// lift on non-empty text moves the caret.
		if(_isEditing){
			if(me.getAction() == MotionEvent.ACTION_UP && text.length()>0){
				int W = getWidth();
				int H = getHeight();
				float startSize = (getHeight()-margin*2) * 0.6f;
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setTypeface(typeface);
				p.setTextSize(startSize);
				p.setStyle(Paint.Style.STROKE);
				p.setTextAlign(Paint.Align.CENTER);
				p.setStrokeWidth(startSize / 30);
				p.setAntiAlias(true);
				
				Rect mRect = new Rect();
				p.getTextBounds(text, 0, text.length(), mRect);
				int right = (W - mRect.right + mRect.left) / 2;
				int bottom = (margin + (int) ((H-margin*2)*2.0f/ 3));


				// Rebuilds the text box exactly as onDraw places it (left edge, align shift,
				// baseline), so hit testing matches what is shown.
				float textMiddle = W / 2.0f - mRect.width()/2.0f;
				if(align == -1){
					textMiddle -= (right-margin)/4.f*3;
				}else if(align == 1){
					textMiddle += (right-margin)/4.f*3;
				}
				float textTop = bottom - mRect.height();
				float textRight = textMiddle + mRect.width();
				float textBottom = bottom;
				if(inY >= textTop && inY <= textBottom){
					if(inX >= textMiddle && inX <= textRight){
						
						inX -= textMiddle;
						int minPos = text.length();
						// Finds the first prefix wider than the tap, then picks the nearer
						// boundary; prefix widths 0, 10, 22 and a tap at 14 stop at i=2, with
						// dLeft 4 and dRight 8, so the caret goes to 1. A tap past all prefixes
						// keeps the text length.
						for(int i = 0;i < text.length() + 1;i++){
							Rect bs = new Rect();
							p.getTextBounds(text,0,i,bs);
							if(inX < bs.width()){
								minPos = i;
								if(i != 0){
									Rect bss = new Rect();
									p.getTextBounds(text,0,i-1,bss);
									float dLeft = inX - bss.width();
									float dRight = bs.width() - inX; 
									if(dLeft > dRight)minPos = i;
									else minPos = i - 1;
								}
								break;
							}
						}
						mCursorPos = minPos;
						mActivityParent.setCursorPosition(minPos);
						invalidate();
					}else if(inX < textMiddle){
						mCursorPos = 0;
						mActivityParent.setCursorPosition(0);
						invalidate();
					}else if(inX > textRight){
						mCursorPos = text.length();
						mActivityParent.setCursorPosition(text.length());
						invalidate();
					}
				}
			}
			return true;
		}
		
		// When the host turns response off, touches are declined so they reach views underneath.
		if(_isResponse == false)return false;
		if (mDetector != null)
			if(mDetector.onTouchEvent(me))return true;
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (me.getAction() != MotionEvent.ACTION_MOVE) {
				mActivityParent.resetAllStickerActive();
				// Handle areas are divided by mscale because event coordinates are in the view's
				// unscaled space.
				if (me.getX() < controlSize / mscale && me.getY() < controlSize / mscale) {
					touchIn = 2;
				} else if (me.getX() > getWidth() - controlSize / mscale
						&& me.getY() > getHeight() - controlSize / mscale) {
					touchIn = 1;
				} else {
					touchIn = 0;
				}
				// Stores the position and the down point in the view's own coordinates; moveTo and
				// scaleAndRotateTo measure from here for the rest of the gesture.
				mFirstX = getX();
				mFirstY = getY();
				mPrevMoveX = inX;
				mPrevMoveY = inY;
				// Making this sticker active deactivates the others through the host call above
				// and brings this one to the front.
				setActive(true);
				mActivityParent.setCurrentStickerImage(this);
				mActivityParent.showAlphaSeek(-1.0f);
			}
			if (touchIn == 0)
				moveTo(inX, inY);
			else if (touchIn == 1)
				scaleAndRotateTo(inX, inY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			// The lift also applies the last movement, so the final position matches the finger.
			if(touchIn == 0) moveTo(inX, inY);
			else if(touchIn == 1) scaleAndRotateTo(inX, inY);
			else if (touchIn == 2
					&& me.getX() < controlSize / mscale
					&& me.getY() < controlSize / mscale) {
				// Deletion happens only if both the press and the lift fall in the top-left
				// handle, so sliding off it cancels the delete.
				mActivityParent.hideAlphabar();
				mLayoutParent.removeView(this);
				
			}
			break;
		}
		return true;
	}

	void resetSize(){
		// Takes the smaller of the two ratios so the stored size shrinks to fit inside the current
		// layout with its aspect kept.
		float rate = Math.min((float)getWidth() / (float)myWidth, (float)getHeight() / (float)myHeight); 
		myWidth *= rate;
		myHeight *= rate;
		
		setLayoutParams(new LayoutParams(myWidth, myHeight));
	}
	public void resetView(){
		// Clears scale, rotation and drag offset, putting the view back at its laid-out position
		// at full size.
		mscale = 1.0f;
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		setScaleX(mscale);
		setScaleY(mscale);
		setX(mFirstX);
		setY(mFirstY);
		setRotation(0.0f);
	}
	void scaleAndRotateTo(float inX, float inY) {
		// The pivot is the centre of the unscaled size, which is also where the view scales and
		// rotates by default.
		float pivotX = myWidth/2;
		float pivotY = myHeight/2;

		// The change in angle of the finger around the centre, from the down point to now, becomes
		// the added rotation.
		double preAngle = Math.atan2(mPrevMoveY - pivotY, mPrevMoveX - pivotX);
		double curAngle = Math.atan2(inY - pivotY, inX - pivotX);

		// Distances are measured from the centre of the unscaled size, as are the angles above.
		float preDis = (float) Math.sqrt((mPrevMoveX - pivotX)
				* (mPrevMoveX - pivotX) + (mPrevMoveY - pivotY)
				* (mPrevMoveY - pivotY));
		float curDis = (float) Math.sqrt((inX - pivotX) * (inX - pivotX)
				+ (inY - pivotY) * (inY - pivotY));

		// A down point exactly on the centre would divide by zero, so the call does nothing.
		if (preDis == 0)
			return;

		mscale = getScaleX();
		// The scale follows the ratio of distances and is clamped to 0.01 to 1.1; with preDis 50,
		// curDis 60 and scale 0.5 the new scale is 0.6.
		mscale *= (curDis / preDis);
		mscale = Math.max(mscale, 0.01f);
		mscale = Math.min(mscale, 1.1f);
		setScaleX(mscale);
		setScaleY(mscale);

		setRotation((float) (getRotation() + (curAngle - preAngle) * 180 / Math.PI));
		this.invalidate();
	}

	public void setActive(boolean act) {
		_isActive = act;
		// Activating raises this child above its siblings in the parent so it draws on top.
		if (act == true){
			mLayoutParent.bringChildToFront(this);
		}
		this.invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}

	public void setMyAlpha(float alpha) {
		this.alpha = alpha;
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	public void setFont(int index,int type,String name){
		fontIndex = index;
		fontType = type;
		fontName = name;
		int style = Typeface.NORMAL;
		if(boldType && italicType)style = Typeface.BOLD_ITALIC;
		else if(boldType) style = Typeface.BOLD;
		else if(italicType) style = Typeface.ITALIC;
		if(type == 0)typeface = Typeface.create("System", style);
		else if(type == 1) typeface = Typeface.create(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName)),style);
		else if(type == 2){
			try {
				typeface = Typeface.create(Typeface.createFromAsset(getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0).getAssets(),fontName), style);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		setText(text);
	}
	public void setIsResponse(boolean isResponse){
		_isResponse = isResponse;
		// Turning response off also clears the active frame and handles.
		if(isResponse == false)setActive(false);
	}
	public void setIsEditing(boolean isEditing){
		_isEditing = isEditing;
		invalidate();
	}
	public void setShadowAlpha(float alpha){
		shadowAlpha = alpha;
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	public void setShadowColor(int color){
		shadowColor = color;
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	public int getAlign(){return align;}
	public void setAlign(int align){
		this.align = align;
		invalidate();
	}
	public int getBorderColor(){return borderColor;}
	public void setBorderColor(int color){
		this.borderColor = color;
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	public boolean getBorderAvailable(){return haveBorder;}
	public void setBorderAvailable(boolean isShow){
		this.haveBorder = isShow;
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	public void setShadowSize(float size){
		this.shadowSize = size;
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	private static int countLines(String str) {
		// Counts lines split on any of the three line-ending forms; split drops trailing empty
		// pieces, so "a\n" counts as 1 and "" as 1.
		String[] lines = str.split("\r\n|\r|\n");
		return lines.length;
	}
	public void setText(String text) {
		float scale = 1;
		// While editing, the height budget is cut to a third, so the sticker is laid out smaller.
		if(_isEditing)scale = 3;
		this.text = text;
		rowCount = countLines(text);
		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setTextSize(100);
		float textWidth = p.measureText(text);
		// Measured at text size 100, the width is fitted to screenWidth and the height to
		// screenHeight/100 divided by the editing factor; text 240 px wide on a 480x300 screen
		// gives min(2, 3) = 2.
		float textScale = Math.min(screenWidth / textWidth, screenHeight/100.0f/scale);
		myWidth = (int) (textWidth*textScale)+margin*2;
		myHeight = (int) (100.0f*textScale)+margin*2;
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(myWidth,myHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(layoutParams);
		// The new layout params centre the view again, so the drag origin is reset from the
		// current left/top.
		this.mFirstX = this.getLeft();
		this.mFirstY = this.getTop();
		
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	public void setTextAlpha(float alpha){
		this.textAlpha = alpha;
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	public void setTextBackground(int back){
		textBackground = back;
		String path = String.format("images/ground/ground_%d.png", back);
		// If the background asset cannot be opened, bsticker becomes null and onDraw draws no
		// background.
		try (InputStream istr = getContext().getAssets().open(path)) {
			bsticker = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	public void setTextColor(int color){
		textColor = color;
		invalidate(new Rect(0, 0, this.getWidth(), this.getHeight()));
	}
	/**
	 * Copies the text styling into a TextStickerInfo so it can later be restored with setTextInfo.
	 */
	public TextStickerInfo getTextInfo(){
		TextStickerInfo info = new TextStickerInfo();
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
		info.rule = myHeight/myWidth;
		return info;
	}
	/**
	 * Restores styling from a snapshot; the text is assigned directly, without setText, so
	 * myWidth, myHeight and the layout params keep their current values.
	 */
	public void setTextInfo(TextStickerInfo info){
		this.text = info.text;
		this.fontType = info.fontType;
		this.fontName = info.fontName;
		this.fontIndex	= info.fontIndex;
		this.boldType = info.isBold;
		this.italicType = info.isItalic;
		int style = Typeface.NORMAL;
		if(boldType && italicType)style = Typeface.BOLD_ITALIC;
		else if(boldType) style = Typeface.BOLD;
		else if(italicType) style = Typeface.ITALIC;
		// The typeface is rebuilt from the restored font fields and the bold/italic style, with
		// the same three font sources as setFont.
		if(fontType == 0)typeface = Typeface.create("System", style);
		else if(fontType == 1) typeface = Typeface.create(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName)),style);
		else if(fontType == 2){
			try {
				typeface = Typeface.create(Typeface.createFromAsset(getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0).getAssets(),fontName), style);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		this.textColor = info.fontColor;
		this.borderColor = info.borderColor;
		this.shadowColor = info.shadowColor;
		this.shadowSize = info.shadowSize;
		this.haveBorder = info.isBorder;
		this.align = info.align;
		this.textAlpha = info.alpha;
		this.backAlpha = info.backAlpha;
		this.textBackground = info.backPos;

		String path = String.format("images/ground/ground_%d.png", info.backPos);
		try (InputStream istr = getContext().getAssets().open(path)) {
			bsticker = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		invalidate();
	}
}
