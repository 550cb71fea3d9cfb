package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyrinix.lguplusprint.collage.ui.WorkSpace;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage canvas: a background (colour, tiled pattern or stretched picture) with one photo
 * cell per slot of the layout that the subclass builds for a grid number. Cells show
 * WorkSpace.imageBitmaps by index, cropped to fill, with the corner radius, line thickness and
 * shadow set from the revision panel. A tap on an empty cell asks for a picture, a tap on a photo
 * asks for the photo menu, and while WorkSpace.switchSrcNum names a source cell a tap on another
 * cell swaps the two photos. The sticker layer is added as a child above the cells.
 */
public abstract class GridImagesView extends RelativeLayout {

	public interface OnGridImagesViewListener {
		void onRequestImagePopupMenu(int nSelNumber, Point ptPos);

		void onRequestFreePopupMenu(int nSelNumber, Point ptPos);

		void onRequestPopupMenu(int nSelNumber, Point ptPos);

		void onSelectedSticker(StickerImageView siv);
	}

	/** Cell rectangles in units of the canvas (0..1 on each axis). */
	protected final List<RectF> mUnitCells = new ArrayList<RectF>();
	/** Rotation of each cell in degrees. */
	protected final List<Float> mAngles = new ArrayList<Float>();
	protected final List<CellView> mCells = new ArrayList<CellView>();
	protected int mGridNumber;

	private OnGridImagesViewListener mListener;
	private int mBgColor = Color.WHITE;
	private Bitmap mBgImage;
	private int mBgType;
	private Drawable mBorder;
	private boolean mExporting;
	private int mTouchIndex = -1;
	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final GestureDetector mGesture;

	public GridImagesView(Context context) {
		super(context);
		setWillNotDraw(false);
		if (context instanceof OnGridImagesViewListener)
			mListener = (OnGridImagesViewListener) context;
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mTouchIndex = getCellIndexAt(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onCellTapped(getCellIndexAt(e.getX(), e.getY()), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mTouchIndex >= 0 && isCellMovable()) {
					mUnitCells.get(mTouchIndex).offset(-dx / getWidth(), -dy / getHeight());
					layoutCells();
				}
				return true;
			}
		});
	}

	/** Fills mUnitCells and mAngles with the layout of the given grid number. */
	protected abstract void buildCells(int gridNumber);

	/** Whether a cell can be dragged to another place. */
	protected boolean isCellMovable() {
		return false;
	}

	/** Asks the listener for the menu of a photo; free layouts use their own menu. */
	protected void requestPhotoMenu(OnGridImagesViewListener listener, int index, Point ptParent) {
		listener.onRequestPopupMenu(index, ptParent);
	}

	public void setGridNumber(int gridNumber) {
		mGridNumber = gridNumber;
		mUnitCells.clear();
		mAngles.clear();
		buildCells(gridNumber);
		for (CellView cell : mCells)
			removeView(cell);
		mCells.clear();
		for (int i = 0; i < mUnitCells.size(); i++) {
			CellView cell = new CellView(getContext(), i);
			mCells.add(cell);
			addView(cell, i, new RelativeLayout.LayoutParams(0, 0));
		}
		requestLayout();
		invalidate();
	}

	public int getImageViewCount() {
		return mUnitCells.size();
	}

	public void setSize(int width, int height) {
		WorkSpace.width = width;
		WorkSpace.height = height;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			setLayoutParams(lp);
		}
		if (WorkSpace.layerStickers != null && WorkSpace.layerStickers.getParent() == this) {
			ViewGroup.LayoutParams slp = WorkSpace.layerStickers.getLayoutParams();
			slp.width = width;
			slp.height = height;
			WorkSpace.layerStickers.setLayoutParams(slp);
		}
		requestLayout();
	}

	public void setImageBitmap(Bitmap bitmap, int index) {
		if (index < 0 || index >= WorkSpace.imageBitmaps.length)
			return;
		WorkSpace.imageBitmaps[index] = bitmap;
		if (index < mCells.size())
			mCells.get(index).invalidate();
	}

	public void setCornerRadious(float radius) {
		WorkSpace.cornerRadius = radius;
		invalidateChilds();
	}

	public void setLineThickness(float thickness) {
		WorkSpace.lineThinkness = thickness;
		layoutCells();
	}

	public void setShadowSize(float size) {
		WorkSpace.shadowSize = size;
		invalidateChilds();
	}

	/** Plain background in WorkSpace.selColors[index]. */
	public void setCustomBackgroundColorId(int index) {
		WorkSpace.bgColorNum = index;
		WorkSpace.bgImageType = -1;
		WorkSpace.mBgBitmap = null;
		mBgColor = WorkSpace.selColors[Math.max(0, Math.min(index, WorkSpace.selColors.length - 1))];
		mBgImage = null;
		invalidate();
	}

	/** Background picture from a resource: type 0 tiles it, other types stretch it. */
	public void setCustomBackgroundImageId(int type, int resId) {
		WorkSpace.bgImageType = type;
		WorkSpace.bgImageNum = resId;
		WorkSpace.mBgBitmap = null;
		setBackgroundImage(type, BitmapFactory.decodeResource(getResources(), resId));
	}

	/** Background picture from a downloaded file; it is not restored when the view is rebuilt. */
	public void setCustomBackgroundImagePath(int type, String path) {
		WorkSpace.bgImageType = 3;
		WorkSpace.mBgBitmap = null;
		setBackgroundImage(type, BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path));
	}

	/** Background picture picked from the gallery, stretched; kept in WorkSpace.mBgBitmap. */
	public void setCustomeBackgroundImageBitmap(Bitmap bitmap) {
		WorkSpace.bgImageType = -1;
		WorkSpace.mBgBitmap = bitmap;
		setBackgroundImage(1, bitmap);
	}

	public void setCustomeBackgroundImageBitmapRefresh() {
		setBackgroundImage(1, WorkSpace.mBgBitmap);
	}

	private void setBackgroundImage(int type, Bitmap bitmap) {
		mBgType = type;
		mBgImage = bitmap;
		invalidate();
	}

	/** Frame drawn over the whole collage; a negative id means none. */
	public void setCustomBorderId(int resId) {
		WorkSpace.borderImageNum = resId;
		mBorder = resId > 0 ? getResources().getDrawable(resId) : null;
		invalidate();
	}

	public void recalcChilds() {
		requestLayout();
		invalidate();
	}

	public void invalidateChilds() {
		for (CellView cell : mCells)
			cell.invalidate();
	}

	/** Renders the collage into a bitmap fitted into width x height, without the edit marks. */
	public Bitmap getContentBitmap(int width, int height) {
		float scale = Math.min((float) width / getWidth(), (float) height / getHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(getWidth() * scale)),
				Math.max(1, Math.round(getHeight() * scale)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(scale, scale);
		mExporting = true;
		try {
			draw(canvas);
		} finally {
			mExporting = false;
		}
		return bitmap;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutCells();
	}

	/** Places each cell: grids keep a gap of the line thickness between and around the cells. */
	protected void layoutCells() {
		int w = getWidth(), h = getHeight();
		float gap = isCellMovable() ? 0 : WorkSpace.lineThinkness * Math.min(w, h);
		float cw = w - gap, ch = h - gap;
		for (int i = 0; i < mCells.size(); i++) {
			RectF u = mUnitCells.get(i);
			CellView cell = mCells.get(i);
			cell.layout(Math.round(gap / 2 + u.left * cw + gap / 2), Math.round(gap / 2 + u.top * ch + gap / 2),
					Math.round(gap / 2 + u.right * cw - gap / 2), Math.round(gap / 2 + u.bottom * ch - gap / 2));
			cell.setRotation(mAngles.get(i));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBgImage != null && !mBgImage.isRecycled()) {
			if (mBgType == 0) {
				mBgPaint.setShader(new BitmapShader(mBgImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
				canvas.drawRect(0, 0, getWidth(), getHeight(), mBgPaint);
				mBgPaint.setShader(null);
			} else {
				canvas.drawBitmap(mBgImage, null, new Rect(0, 0, getWidth(), getHeight()), mBgPaint);
			}
		} else {
			canvas.drawColor(mBgColor);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mBorder != null) {
			mBorder.setBounds(0, 0, getWidth(), getHeight());
			mBorder.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGesture.onTouchEvent(event);
		return true;
	}

	/** Index of the topmost cell under the point (view coordinates), or -1. */
	public int getCellIndexAt(float x, float y) {
		for (int i = mCells.size() - 1; i >= 0; i--) {
			CellView cell = mCells.get(i);
			float[] pt = { x - cell.getLeft(), y - cell.getTop() };
			Matrix inverse = new Matrix();
			cell.getMatrix().invert(inverse);
			inverse.mapPoints(pt);
			if (pt[0] >= 0 && pt[1] >= 0 && pt[0] < cell.getWidth() && pt[1] < cell.getHeight())
				return i;
		}
		return -1;
	}

	/** Completes a pending swap, or asks the listener for the menu that fits the cell. */
	protected void onCellTapped(int index, float x, float y) {
		if (index < 0)
			return;
		int src = WorkSpace.switchSrcNum;
		if (src >= 0) {
			WorkSpace.switchSrcNum = -1;
			if (src != index && src < mCells.size()) {
				Bitmap bitmap = WorkSpace.imageBitmaps[src];
				WorkSpace.imageBitmaps[src] = WorkSpace.imageBitmaps[index];
				WorkSpace.imageBitmaps[index] = bitmap;
				android.net.Uri uri = WorkSpace.imageUris[src];
				WorkSpace.imageUris[src] = WorkSpace.imageUris[index];
				WorkSpace.imageUris[index] = uri;
			}
			invalidateChilds();
			return;
		}
		if (mListener == null)
			return;
		if (WorkSpace.imageBitmaps[index] == null)
			mListener.onRequestImagePopupMenu(index, new Point((int) x, (int) y));
		else
			requestPhotoMenu(mListener, index, new Point((int) x + getLeft(), (int) y + getTop()));
	}

	/** One photo slot: draws WorkSpace.imageBitmaps[index] cropped to fill it. */
	protected class CellView extends View {
		private final int mIndex;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		private final Path mPath = new Path();
		private final RectF mRect = new RectF();

		CellView(Context context, int index) {
			super(context);
			mIndex = index;
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float frame = isCellMovable() ? WorkSpace.lineThinkness * Math.min(getWidth(), getHeight()) : 0;
			float radius = isCellMovable() ? 0 : Math.min(WorkSpace.cornerRadius, Math.min(getWidth(), getHeight()) / 2f);
			float shadow = WorkSpace.shadowSize * getResources().getDisplayMetrics().density;
			mRect.set(shadow, shadow, getWidth() - shadow, getHeight() - shadow);
			mPaint.setColor(isCellMovable() ? Color.WHITE : 0xffeeeeee);
			if (shadow > 0)
				mPaint.setShadowLayer(shadow, shadow / 2, shadow / 2, 0x80000000);
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
			mPaint.clearShadowLayer();
			mRect.inset(frame, frame);
			Bitmap bitmap = WorkSpace.imageBitmaps[mIndex];
			canvas.save();
			mPath.reset();
			mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
			canvas.clipPath(mPath);
			if (bitmap != null && !bitmap.isRecycled()) {
				float scale = Math.max(mRect.width() / bitmap.getWidth(), mRect.height() / bitmap.getHeight());
				float bw = bitmap.getWidth() * scale, bh = bitmap.getHeight() * scale;
				canvas.drawBitmap(bitmap, null, new RectF(mRect.centerX() - bw / 2, mRect.centerY() - bh / 2,
						mRect.centerX() + bw / 2, mRect.centerY() + bh / 2), mPaint);
			} else if (!mExporting && WorkSpace.bitmapAddImage != null) {
				Bitmap add = WorkSpace.bitmapAddImage;
				canvas.drawBitmap(add, mRect.centerX() - add.getWidth() / 2f, mRect.centerY() - add.getHeight() / 2f, mPaint);
			}
			canvas.restore();
			if (!mExporting && WorkSpace.switchSrcNum == mIndex) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
				mPaint.setColor(0xffff874c);
				canvas.drawRoundRect(mRect, radius, radius, mPaint);
				mPaint.setStyle(Paint.Style.FILL);
			}
		}
	}
}
