/*
 * Shows one draggable collage sticker, either an asset image or a line of text over a background
 * image, and lets the user move, scale, rotate and delete it by touch. Each constructor loads the
 * bitmap, then fits the content into WorkSpace.width by WorkSpace.height plus a margin on each
 * side to get myWidth and myHeight. onDraw paints the content and, while active, a border, a
 * control handle at bottom-right and a delete handle at top-left. onTouchEvent sorts each press
 * into one of those regions and then calls moveTo or scaleAndRotateTo. The class shares static
 * state with WorkSpace: layerStickers, currentStickerImageView, mainActivity and
 * resetAllStickerActive.
 */
package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.collage.ui.WorkSpace;

import java.io.IOException;
import java.io.InputStream;

public class StickerImageView  extends RelativeLayout  implements View.OnTouchListener {

	/**
	 * Values of stickerType. They choose the drawing branch in onDraw.
	 */
	public static final int STICKER_IMAGE = 0;
	public static final int STICKER_NONE = -1;
	public static final int STICKER_TEXT = 1;
	
	/**
	 * Layout size in pixels: the fitted content plus margin on each side. setText and resetSize
	 * recompute it.
	 */
	public int myWidth,myHeight;
	/**
	 * _isActive shows the border and the handles. _isResponse set to false makes onTouchEvent
	 * ignore every touch.
	 */
	boolean _isActive = true,_isResponse = true;
	float alpha = 1.0f;
	Bitmap bcontrol;
	Bitmap bdelete;
	Bitmap bsticker;

	/**
	 * Handle size grows by 50 px per 480 px of screen width, capped at 100. For example, 720 gives
	 * 75. The handles are drawn and hit-tested at controlSize/mscale so that they keep this
	 * on-screen size under view scaling.
	 */
	int controlSize = Math.min(100, WorkSpace.screenWidth*50/480);


	private int fontNum = 0;

	GestureDetector mDetector = null;  
	private float mFirstX = 0;
	private float mFirstY = 0;
	private float mPrevMoveX = 0;
	private float mPrevMoveY = 0;
	
	
	private float mscale = 1.0f;
	/**
	 * Padding around the content, 25 px per 480 px of screen width. For example, 720 gives 37
	 * after integer division.
	 */
	int margin = WorkSpace.screenWidth*25/480;
	
	float shadowAlpha = 1.0f;
	int shadowColor = 0xffffffff;
	float shadowSize = 0f;
	
	public int stickerType = STICKER_NONE;
	String text;
	float textAlpha = 1.0f;
	private int textBackground = 0;
	int textColor = 0xffffffff;
	/**
	 * Region of the last press: 0 is the body (move), 1 is the bottom-right control (scale and
	 * rotate), 2 is the top-left delete handle.
	 */
	private int touchIn = 0;
	Typeface typeface = Typeface.create("System", Typeface.BOLD);

	
	
	public StickerImageView(Context context) {
		super(context);
	}
	
	/**
	 * Image sticker loaded from images/stickers/s<type>/s<position>.png. The fit ratio keeps the
	 * aspect. For example, a 200x100 image in a 600x600 workspace gets ratio min(3,6)=3, so
	 * 600x300 plus margins. The view then starts at scale 0.5.
	 */
	public StickerImageView(Context context,int type,int position) {
		super(context);
		stickerType = STICKER_IMAGE;
		String filename = String.format("images/stickers/s%d/s%d.png",type,position);
		AssetManager assetManager = context.getAssets();
  		InputStream inputStream = null;
  		try {
  			inputStream = assetManager.open(filename);
  			bsticker = BitmapFactory.decodeStream(inputStream);
  		} catch (IOException e) {
  			bsticker = null;
  			e.printStackTrace();
  		} finally {
  			Utils.closeQuietly(inputStream);
  		}
		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
		
		float w = bsticker.getWidth();
		float h = bsticker.getHeight();
		float ratio = Math.min(WorkSpace.width/w, WorkSpace.height/h);
		myWidth = (int) (w*ratio)+margin*2;
		myHeight = (int) (h*ratio)+margin*2;
		
		LayoutParams params = new LayoutParams(myWidth, myHeight);
		params.addRule(CENTER_IN_PARENT);
		this.setLayoutParams(params);

		mscale = 0.5f;
		setWillNotDraw(false);
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		this.setScaleX(mscale);
		this.setScaleY(mscale);
	}

	
	/**
	 * Text sticker over images/ground/ground_<textBack>.png. Only this constructor creates
	 * mDetector, so only text stickers react to a double tap, which marks this sticker as
	 * WorkSpace.currentStickerImageView and opens the text editor.
	 */
	public StickerImageView(Context context,String text,int textBack) {
		super(context);
		stickerType = STICKER_TEXT;
		textBackground = textBack;
		String filename = String.format("images/ground/ground_%d.png",textBack);
		AssetManager assetManager = context.getAssets();
  		InputStream inputStream = null;
  		try {
  			inputStream = assetManager.open(filename);
  			bsticker = BitmapFactory.decodeStream(inputStream);
  		} catch (IOException e) {
  			bsticker = null;
  			e.printStackTrace();
  		} finally {
  			Utils.closeQuietly(inputStream);
  		}
		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
		setWillNotDraw(false);
		
		// Sizing is left to setText, because the box depends on the measured text width.
		setText(text);
		
		mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {  
			@Override  
			public boolean onDoubleTap(MotionEvent e) {  
				WorkSpace.currentStickerImageView = StickerImageView.this;
				WorkSpace.mainActivity.openTextFragment();
				return super.onDoubleTap(e);
			}

			@Override  
			public boolean onSingleTapConfirmed(MotionEvent e) {  
				return super.onSingleTapConfirmed(e);  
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
		return this.text;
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
	 * Drag step. mPrevMoveX/Y are set only on a press, so dx is the finger's offset from the press
	 * point in local, unscaled coordinates. Multiplying by mscale converts it to screen pixels,
	 * and rotating by the view angle turns it into parent axes. The view then follows the finger,
	 * which shrinks the offset.
	 */
	void moveTo(float x,float y) {
		float dx = (x-mPrevMoveX)*mscale;
		float dy = (y-mPrevMoveY)*mscale;
		
		// 회전 반영
		float rotatedX = dx*(float) Math.cos(this.getRotation()*Math.PI/180.0) - dy*(float) Math.sin(this.getRotation()*Math.PI/180.0);
		dy = dy*(float) Math.cos(this.getRotation()*Math.PI/180.0) + dx*(float) Math.sin(this.getRotation()*Math.PI/180.0);
		dx = rotatedX;
		
		mFirstX += dx;
		mFirstY += dy;
		this.setX(mFirstX);
		this.setY(mFirstY);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setAlpha((int)(alpha*255));

		float cw = getWidth();
		float ch = getHeight();
		switch (stickerType) {
			case STICKER_IMAGE:
				// If the laid-out aspect differs from myWidth:myHeight, resetSize shrinks the
				// target to fit, and this frame is skipped until the new layout arrives.
				if (cw/ (float)myWidth != ch/ (float)myHeight) {
					resetSize();
					return;
				}
				
				if (bsticker != null) {
					RectF rectSrc = new RectF(margin, margin, cw-margin, ch-margin);
					canvas.drawBitmap(bsticker, null, rectSrc, paint);
				}

				break;
			case STICKER_TEXT:
				if (bsticker != null) {
					RectF rectSrc = new RectF(margin, margin, cw-margin, ch-margin);
					canvas.drawBitmap(bsticker, null, rectSrc, paint);
				}
				// Font size is 60% of the inner height. The baseline sits at 2/3 of the height
				// less half the margin, and the text is centred at 0.45 of the width.
				float fontSize = (getHeight()-margin*2)*0.6f;
				paint.setTypeface(typeface);
				paint.setTextSize(fontSize);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.CENTER);
				if (text!=null && text.length()>0) {
                    float dy = ch*2.f/3-margin/2;
					if (shadowSize != 0) {
						paint.setColor(shadowColor);
						// setColor replaces the paint's alpha, so each alpha has to be set after
						// its colour. The shadow is drawn first, up and left by 8*shadowSize, so
						// that the text covers it.
						paint.setAlpha((int)(shadowAlpha*255));
						canvas.drawText(text, cw/2.f*0.9f-8.f*shadowSize, dy-8.f*shadowSize, paint);
					}
					paint.setColor(textColor);
					paint.setAlpha((int)(textAlpha*255));
					canvas.drawText(text, cw/2.f*0.9f, dy, paint);
				}
				break;
			default:
				break;
		}
		
		// Opaque again, so the border and handles are not faded by the sticker alpha.
		paint.setAlpha(255);
		if (_isActive == false) return;
		
		paint.setColor(0xff4c4c4c);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		RectF rectSrc = new RectF(margin, margin, cw-margin, ch-margin);
		canvas.drawRoundRect(rectSrc, 5, 5, paint);
		
		// The handle rectangles match the hit boxes in onTouchEvent: bottom-right for the control,
		// top-left for delete.
		rectSrc = new RectF(cw-controlSize/mscale,ch-controlSize/mscale,cw,ch);
		canvas.drawBitmap(bcontrol, null, rectSrc, paint);
		
		rectSrc = new RectF(0,0,controlSize/mscale,controlSize/mscale);
		canvas.drawBitmap(bdelete, null, rectSrc, paint);
	
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_isResponse == false) return false;
		if (mDetector != null) {
			if (mDetector.onTouchEvent(event))
				return true;
		}
		
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				// Every sticker is deactivated first, so that after setActive(true) this one is
				// the only active sticker.
				WorkSpace.resetAllStickerActive();
				WorkSpace.mainActivity.hidePopupMenu();
				
				if (event.getX()< controlSize / mscale && event.getY() < controlSize/mscale) {
					touchIn = 2;
				}
				else if (event.getX()> this.getWidth()-controlSize/mscale && event.getY() > this.getHeight()-controlSize/mscale) {
					touchIn = 1;
				}
				else
					touchIn = 0;
				
				// Drag origin is the view's current position and the press point in local
				// coordinates.
				mFirstX = this.getX();
				mFirstY = this.getY();
				mPrevMoveX = x;
				mPrevMoveY = y;
				
				setActive(true);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				// A delete needs both the press and the release inside the delete box. Lifting the
				// finger elsewhere cancels it.
				if (touchIn == 2) {
					if (event.getX()< controlSize / mscale && event.getY() < controlSize/mscale) {
						WorkSpace.layerStickers.removeView(this);
					}
				}
				break;
			default:
				return true;
		}		
		
		// Down, move and up all reach here. On a press the delta is zero, because x and y equal
		// the stored press point.
		if (touchIn == 0)
			moveTo(x,y);
		else if (touchIn == 1) {
			scaleAndRotateTo(x,y);
		}

		
		
		return true;
		
	}

	/**
	 * Shrinks the target by the smaller of actual/target ratios. For example, a target of 600x300
	 * laid out at 400x300 gives ratio 0.667, so 400x200. The new params drop CENTER_IN_PARENT.
	 */
	void resetSize() {
		float ratio = Math.min((float) getWidth() / (float) myWidth, (float) getHeight() / (float) myHeight);
		myWidth *= ratio;
		myHeight *= ratio;
		LayoutParams params = new LayoutParams(myWidth, myHeight);
		this.setLayoutParams(params);
	}

	/**
	 * Returns the sticker to scale 1, rotation 0 and its layout position.
	 */
	public void resetView() {
		mscale = 1.0f;
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		this.setScaleX(mscale);
		this.setScaleY(mscale);
		this.setX(mFirstX);
		this.setY(mFirstY);
		this.setRotation(0);
	}
	
	/**
	 * Scale follows the ratio of the current to the previous distance from the view centre. For
	 * example, 150/100 at scale 0.5 gives 0.75, clamped to [0.01, 1.1]. Rotation uses angles about
	 * the centre too.
	 */
	void scaleAndRotateTo(float x,float y) {
		float mid_x = myWidth/2;
		float mid_y = myHeight/2;
		double theta1 = Math.atan2(mPrevMoveY-mid_y,mPrevMoveX-mid_x);
		double theta2 = Math.atan2(y-mid_y,x-mid_x);
		float r1 = (float) Math.sqrt((mPrevMoveX-mid_x)*(mPrevMoveX-mid_x)+(mPrevMoveY-mid_y)*(mPrevMoveY-mid_y));
		float r2 = (float) Math.sqrt((x-mid_x)*(x-mid_x)+(y-mid_y)*(y-mid_y));
		
		// A zero starting radius would divide by zero in the scale ratio.
		if (r1 == 0) return;
		
		mscale = r2*this.getScaleX()/r1;
		mscale = Math.max(mscale, 0.01f);
		mscale = Math.min(mscale, 1.1f);
		this.setScaleX(mscale);
		this.setScaleY(mscale);
		this.setRotation((float) (this.getRotation() + (theta2-theta1)*180/Math.PI));
		this.invalidate();
	}

	/**
	 * An active sticker is brought to the front of layerStickers, so it draws above the others.
	 */
	public void setActive(boolean active) {
		_isActive = active;
		if (active)
			WorkSpace.layerStickers.bringChildToFront(this);
		this.invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}

	/**
	 * Overrides the view alpha. The value is used only by onDraw's bitmap paint, because the text
	 * uses textAlpha and the border is drawn opaque.
	 */
	@Override
	public void setAlpha(float a) {
		alpha = a;
		this.invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}

	/**
	 * Font 0 is bold system. Other values load fonts/<WorkSpace.fontNames[num]>. setText runs
	 * again because the width of the text depends on the typeface.
	 */
	public void setFont(int num) {
		fontNum = num;
		if (fontNum == 0)
			typeface = Typeface.create("System", Typeface.BOLD);
		else
			typeface = Typeface.createFromAsset(getContext().getAssets(),String.format("fonts/%s",WorkSpace.fontNames[num]));
		setText(text);
	}
	
	public void setIsResponse(boolean val) {
		_isResponse = val;
		// A sticker that ignores touches also loses its handles.
		if (val == false) setActive(false);
	}
	
	
	public void setShadowAlpha(float a) {
		shadowAlpha = a;
		this.invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}
	
	public void setShadowColor(int c) {
		shadowColor = c;	
		this.invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}

	public void setShadowSize(float size) {
		shadowSize = size;
		this.invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}

	/**
	 * The text is measured at 100 px and assumed 100 px tall, then fitted into the workspace. For
	 * example, width 400 in 800x600 gives ratio min(2,6)=2, so 800x200 plus margins.
	 */
	public void setText(String s) {
		this.text = s;
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(100);
		float width = paint.measureText(s);
		float height = 100;
		float ratio = Math.min(WorkSpace.width/width, WorkSpace.height/height);
		myWidth = (int) (width*ratio)+margin*2;
		myHeight = (int) (height*ratio)+margin*2;
		
		LayoutParams params = new LayoutParams(myWidth, myHeight);
		params.addRule(CENTER_IN_PARENT);
		this.setLayoutParams(params);
		
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		this.invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}

	public void setTextAlpha(float a) {
		textAlpha = a;
		this.invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}
	
	/**
	 * Reloads the background. If loading fails, bsticker is null and onDraw draws the text alone.
	 */
	public void setTextBackground(int backgroundNum) {
		textBackground = backgroundNum;
		String filename = String.format("images/ground/ground_%d.png",backgroundNum);
		AssetManager assetManager = getContext().getAssets();
  		InputStream inputStream = null;
  		try {
  			inputStream = assetManager.open(filename);
  			bsticker = BitmapFactory.decodeStream(inputStream);
  		} catch (IOException e) {
  			bsticker = null;
  			e.printStackTrace();
  		} finally {
  			Utils.closeQuietly(inputStream);
  		}
		this.invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}
	
	public void setTextColor(int c) {
		textColor = c;
		this.invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}


}
