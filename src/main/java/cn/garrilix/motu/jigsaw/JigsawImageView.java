/*
 * Draws one jigsaw cell. In mask mode the photo is composited offscreen through a mask bitmap,
 * placed by the view's image matrix plus a fixed rotation; every cell then gets an outline for the
 * hover or edit state. The outline comes from the clip path, then a supplied border bitmap, then a
 * 15-pixel rectangle, and hover outranks edit. Most setters call invalidate; setImageVisible and
 * setScaleRate do not, so their changes show on the next redraw.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.garrilix.motu.image.MyPaint;
import cn.fenletra.motu.jigsaw.dragdrop.ImageCell;

import com.cyrinix.lguplusprint.R;

public class JigsawImageView extends ImageCell {
	private Context mContext = null;
	private boolean isSelected = false; // 是否选中
	private boolean isMouseOver = false; // 是否鼠标悬停
	private boolean isEditModel = false; // 拼图的三种状态：空白待编辑、编辑好、悬停
	private boolean isFreeModel = false; // 是否为自由样式
	/**
	 * When set, the hover or edit outline follows this path instead of a border bitmap or
	 * rectangle.
	 */
	private Path mClipPath = null;


	private Bitmap mScaleBitmap;
	private Bitmap mMaskBitmap = null;
	/**
	 * Offscreen buffer the size of the mask; the photo and mask are combined here before reaching
	 * the screen canvas.
	 */
	private Bitmap mResultBitmap = null;
	private Canvas mResultCanvas = null;
	private MyPaint mMaskPaint = null;
	private MyPaint mPaintInMaskMode = null;
	private float mRotateDegree = 0;

	private Bitmap mBorderEdit = null;
	private Bitmap mBorderOver = null;

	private float scaleRate;
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Kept so onDraw can composite it; while it is null, mask mode draws no image.
		mBitmap = bm;
	}

	private Bitmap mBitmap = null;
	public int bitmapWidth; // 插入bitmap的原始宽度
	public int bitmapHeight; // 插入bitmap的原始高度
	private int mRadiusX = 0; // Path圆角幅度
	private int mRadiusY = 0;
	private boolean mEmboss = false;
	private MaskFilter mEmbossMaskFilter = null;

	private boolean mIsImageVisible = true;
	private int mAlpha = 255;

	public JigsawImageView(Context context, Path clipPath) {
		this(context);
		mClipPath = clipPath;
	}

	public JigsawImageView(Context context, Bitmap maskBitmap, float rotation) {
		this(context);
		mMaskBitmap = maskBitmap;

		// The mask must be non-null; its size fixes the buffer, so any part of the photo beyond
		// the mask's bounds is cropped.
		mResultBitmap = Bitmap.createBitmap(mMaskBitmap.getWidth(),
				mMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		mResultCanvas = new Canvas(mResultBitmap);

		// DST_IN keeps already drawn pixels only where the mask is opaque, scaling their alpha by
		// the mask's alpha.
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		mMaskPaint = new MyPaint();
		mMaskPaint.setXfermode(xfermode);
		mPaintInMaskMode = new MyPaint();
		mRotateDegree = rotation;
	}

	public JigsawImageView(Context context, Bitmap maskBitmap, float rotation,
			Bitmap border, Bitmap tmpBorder) {
		this(context, maskBitmap, rotation);
		mRotateDegree = rotation;
		// With no clip path, these bitmaps are drawn at 0,0 in place of the rectangle outline:
		// border for the edit state, tmpBorder for hover.
		mBorderEdit = border;
		mBorderOver = tmpBorder;
	}

	public JigsawImageView(Context context) {
		super(context);
		mContext = context;
		// Every constructor chains here, so each instance uses matrix scaling, which lets onDraw
		// reuse getImageMatrix().
		mScaleBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.accessoryoperater)).getBitmap();
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public JigsawImageView(Context context, int radiusX, int radiusY,
			boolean emboss) {
		this(context);
		mRadiusX = radiusX;
		mRadiusY = radiusY;
		// A path is created only when both radii are positive; otherwise mClipPath stays null and
		// the border bitmap or rectangle outline is used.
		if (mRadiusX > 0 && mRadiusY > 0) {
			mClipPath = new Path();
		}

		mEmboss = emboss;
		if (mEmboss) {
			// Light from direction (1,1,1), ambient 0.5, specular 9, blur radius 0.5.
			mEmbossMaskFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 },
					0.5f, 9, 0.5f);
		}

	}

	@Override
	public void setSelected(boolean bSelected) {
		if (bSelected != isSelected) {
			isSelected = bSelected;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if(mBitmap != null) {
			if (mMaskBitmap != null) {
				// Copied so the rotation doesn't alter the view's own matrix.
				Matrix m = new Matrix(getImageMatrix());

				// Pre-rotation turns the photo about its own centre before the view matrix places
				// it, e.g. a 400x300 bitmap spins about (200,150); integer division drops half
				// pixels.
				m.preRotate(mRotateDegree, (mBitmap.getWidth()) / 2, (mBitmap.getHeight()) / 2);

				// Clear Canvas
				mResultCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);

				// Draw Image.
				if (mIsImageVisible) {
					mResultCanvas.drawBitmap(mBitmap, m, null);
				} else {
					// When hidden, a white fill, still cut to the mask shape, stands in for the
					// photo.
					mResultCanvas.drawColor(Color.WHITE);
				}

				// Must follow the photo, because DST_IN acts only on pixels already in the buffer.
				mResultCanvas.drawBitmap(mMaskBitmap, 0, 0, mMaskPaint);

				// 设置图片透明度 >>
				mPaintInMaskMode.setAlpha(mAlpha);

				// Paint result bitmap.
				canvas.drawBitmap(mResultBitmap, 0, 0, mPaintInMaskMode);
			}
		}
		
		int width = getWidth();
		int height = getHeight();

		MyPaint ringPaint = new MyPaint();
		ringPaint.setStrokeWidth(15);
		ringPaint.setStyle(Paint.Style.STROKE);

		// Hover is checked first, so a hovered cell shows the hover colour even in edit mode.
		if (isMouseOver) {
			ringPaint.setColor(mContext.getResources().getColor(
					R.color.jigsaw_choose));
			if (mClipPath != null) {
				canvas.drawPath(mClipPath, ringPaint);
			} else {
				if (mBorderOver != null) {
					canvas.drawBitmap(mBorderOver, 0, 0, null);
				} else {
					canvas.drawRect(new RectF(0, 0, width, height), ringPaint);
				}
			}
		} else if (isEditModel()) {
			ringPaint.setColor(mContext.getResources().getColor(
					R.color.jigsaw_edit));
			if (mClipPath != null) {
				canvas.drawPath(mClipPath, ringPaint);
			} else {
				if (mBorderEdit != null) {
					canvas.drawBitmap(mBorderEdit, 0, 0, null);
				} else {
					canvas.drawRect(new RectF(0, 0, width, height), ringPaint);
				}
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		mAlpha = alpha;
	}

	public void setMouseOver(boolean bMouseOver) {
		if (bMouseOver != isMouseOver) {
			isMouseOver = bMouseOver;
			invalidate();
		}

	}

	public void setFreeModel(boolean isFree) {
		if (isFreeModel != isFree) {
			isFreeModel = isFree;
			invalidate();
		}
	}

	/**
	 * Unlike the other state setters, this redraws even when the value is unchanged.
	 */
	public void setEditModel(boolean isEdit) {
		isEditModel = isEdit;
		invalidate();
	}

	public boolean isEditModel() {
		return isEditModel;
	}

	public void setScaleRate(float s) {
		scaleRate = s;
	}

	public float getScaleRate() {
		return scaleRate;
	}

	public boolean getSelected() {
		return isSelected;
	}

	public void setImageVisible(boolean isVisible) {
		mIsImageVisible = isVisible;
	}
}
