// Stand-in for com.edmodo.cropper CropImageView (the served 1.0.1 lacks setCropWindow / getBitmapRect): an image with a movable, resizable crop window.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view and a crop window over it. Dragging inside the window moves
 * it, dragging a corner resizes it (keeping the aspect ratio when it is fixed). Crop rectangles
 * given and returned are in pixels of the bitmap shown.
 */
public class CropImageView extends View {

	private static final int MOVE = 4;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBitmap;
	private final RectF mBitmapRect = new RectF();
	private final RectF mCrop = new RectF();
	private RectF mPendingWindow;
	private int mAspectX = 1, mAspectY = 1;
	private boolean mFixedAspect;
	private int mGuidelines = 1;
	private int mHandle = -1;
	private float mLastX, mLastY;
	private final float mTouchRadius, mMinSize;

	public CropImageView(Context context) {
		this(context, null);
	}

	/**
	 * Unlike the library, this stub does not read the cropper's XML attributes (guidelines, fixed
	 * aspect ratio, aspect X and Y, image resource), so they start at 1, free, 1 and 1 and change
	 * only through the setters.
	 */
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchRadius = 24 * density;
		mMinSize = 40 * density;
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(0xffffffff);
		mLinePaint.setStrokeWidth(2 * density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mCrop.setEmpty();
		mBitmapRect.setEmpty();
		layoutBitmap();
		invalidate();
	}

	public void setAspectRatio(int aspectX, int aspectY) {
		if (aspectX <= 0 || aspectY <= 0)
			return;
		mAspectX = aspectX;
		mAspectY = aspectY;
		if (mFixedAspect)
			resetCrop();
	}

	public void setFixedAspectRatio(boolean fixed) {
		mFixedAspect = fixed;
		resetCrop();
	}

	/** 0: no guidelines, 1: while touching, 2: always. */
	public void setGuidelines(int guidelines) {
		mGuidelines = guidelines;
		invalidate();
	}

	/** Where the bitmap is drawn in the view; empty until it is laid out. */
	public Rect getBitmapRect() {
		Rect r = new Rect();
		mBitmapRect.round(r);
		return r;
	}

	/** Places the crop window on the given rectangle of the bitmap (in its pixels). */
	public void setCropWindow(float left, float top, float right, float bottom) {
		mPendingWindow = new RectF(left, top, right, bottom);
		applyPendingWindow();
	}

	/** The crop window in pixels of the bitmap. */
	public RectF getActualCropRect() {
		if (mBitmap == null || mBitmapRect.isEmpty())
			return new RectF();
		float s = mBitmap.getWidth() / mBitmapRect.width();
		RectF r = new RectF((mCrop.left - mBitmapRect.left) * s, (mCrop.top - mBitmapRect.top) * s,
				(mCrop.right - mBitmapRect.left) * s, (mCrop.bottom - mBitmapRect.top) * s);
		r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		return r;
	}

	public Bitmap getCroppedImage() {
		RectF r = getActualCropRect();
		int w = Math.max(1, (int) r.width()), h = Math.max(1, (int) r.height());
		return Bitmap.createBitmap(mBitmap, (int) r.left, (int) r.top, Math.min(w, mBitmap.getWidth() - (int) r.left),
				Math.min(h, mBitmap.getHeight() - (int) r.top));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutBitmap();
	}

	private void layoutBitmap() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0)
			return;
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		float w = mBitmap.getWidth() * scale, h = mBitmap.getHeight() * scale;
		mBitmapRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		resetCrop();
		applyPendingWindow();
	}

	/** The largest window of the aspect ratio (or the whole bitmap when free), centred. */
	private void resetCrop() {
		if (mBitmapRect.isEmpty())
			return;
		mCrop.set(mBitmapRect);
		if (mFixedAspect) {
			float ratio = (float) mAspectX / mAspectY;
			float w = Math.min(mBitmapRect.width(), mBitmapRect.height() * ratio), h = w / ratio;
			mCrop.set(mBitmapRect.centerX() - w / 2, mBitmapRect.centerY() - h / 2, mBitmapRect.centerX() + w / 2,
					mBitmapRect.centerY() + h / 2);
		}
		invalidate();
	}

	private void applyPendingWindow() {
		if (mPendingWindow == null || mBitmap == null || mBitmapRect.isEmpty())
			return;
		float s = mBitmapRect.width() / mBitmap.getWidth();
		mCrop.set(mBitmapRect.left + mPendingWindow.left * s, mBitmapRect.top + mPendingWindow.top * s,
				mBitmapRect.left + mPendingWindow.right * s, mBitmapRect.top + mPendingWindow.bottom * s);
		mCrop.intersect(mBitmapRect);
		mPendingWindow = null;
		invalidate();
	}

	/**
	 * In this stub one View draws the bitmap, the shade and the window itself, whereas the
	 * library's CropImageView is a FrameLayout holding an ImageView and a separate overlay view.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled() || mBitmapRect.isEmpty())
			return;
		canvas.drawBitmap(mBitmap, null, mBitmapRect, mPaint);
		mPaint.setColor(0xaa000000);
		canvas.drawRect(mBitmapRect.left, mBitmapRect.top, mBitmapRect.right, mCrop.top, mPaint);
		canvas.drawRect(mBitmapRect.left, mCrop.bottom, mBitmapRect.right, mBitmapRect.bottom, mPaint);
		canvas.drawRect(mBitmapRect.left, mCrop.top, mCrop.left, mCrop.bottom, mPaint);
		canvas.drawRect(mCrop.right, mCrop.top, mBitmapRect.right, mCrop.bottom, mPaint);
		mPaint.setColor(0xff000000);
		canvas.drawRect(mCrop, mLinePaint);
		if (mGuidelines == 2 || (mGuidelines == 1 && mHandle >= 0)) {
			for (int i = 1; i < 3; i++) {
				float x = mCrop.left + mCrop.width() * i / 3, y = mCrop.top + mCrop.height() * i / 3;
				canvas.drawLine(x, mCrop.top, x, mCrop.bottom, mLinePaint);
				canvas.drawLine(mCrop.left, y, mCrop.right, y, mLinePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || mBitmapRect.isEmpty())
			return false;
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		// In this stub only the four corners and the inside of the window can be grabbed, while
		// the library also lets each of the four edges be dragged on its own.
		case MotionEvent.ACTION_DOWN:
			mHandle = -1;
			float[][] corners = { { mCrop.left, mCrop.top }, { mCrop.right, mCrop.top }, { mCrop.left, mCrop.bottom },
					{ mCrop.right, mCrop.bottom } };
			for (int i = 0; i < 4 && mHandle < 0; i++)
				if (Math.hypot(x - corners[i][0], y - corners[i][1]) < mTouchRadius)
					mHandle = i;
			if (mHandle < 0 && mCrop.contains(x, y))
				mHandle = MOVE;
			mLastX = x;
			mLastY = y;
			invalidate();
			return mHandle >= 0;
		case MotionEvent.ACTION_MOVE:
			if (mHandle == MOVE)
				moveBy(x - mLastX, y - mLastY);
			else if (mHandle >= 0)
				dragCorner(mHandle, x, y);
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandle = -1;
			invalidate();
			return true;
		}
		return false;
	}

	private void moveBy(float dx, float dy) {
		dx = Math.max(mBitmapRect.left - mCrop.left, Math.min(mBitmapRect.right - mCrop.right, dx));
		dy = Math.max(mBitmapRect.top - mCrop.top, Math.min(mBitmapRect.bottom - mCrop.bottom, dy));
		mCrop.offset(dx, dy);
	}

	/** Moves corner (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right); the opposite one stays. */
	private void dragCorner(int corner, float x, float y) {
		boolean right = corner == 1 || corner == 3, bottom = corner >= 2;
		float ax = right ? mCrop.left : mCrop.right, ay = bottom ? mCrop.top : mCrop.bottom;
		float maxW = right ? mBitmapRect.right - ax : ax - mBitmapRect.left;
		float maxH = bottom ? mBitmapRect.bottom - ay : ay - mBitmapRect.top;
		float w = Math.max(mMinSize, Math.min(maxW, Math.abs(x - ax)));
		float h = Math.max(mMinSize, Math.min(maxH, Math.abs(y - ay)));
		if (mFixedAspect) {
			float ratio = (float) mAspectX / mAspectY;
			h = w / ratio;
			if (h > maxH) {
				h = maxH;
				w = h * ratio;
			}
		}
		mCrop.set(right ? ax : ax - w, bottom ? ay : ay - h, right ? ax + w : ax, bottom ? ay + h : ay);
	}
}
