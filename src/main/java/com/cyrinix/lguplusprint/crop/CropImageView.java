/*
 * Shows a photo fitted inside the view with a movable, fixed-aspect crop frame on top, then writes
 * the chosen region of the source image to a JPEG file. init decodes and rotates the source,
 * scales it to fit the view, and sets up a centered crop rectangle stored as a center point plus
 * half-sizes. onTouchEvent changes those values, and onDraw turns them into edge coordinates,
 * which the next touch and the save both read. TaskFilter and TaskSave run the slow work off the
 * UI thread behind a progress dialog. TaskSave maps the crop from view pixels onto a larger decode
 * of the source and reports back to the hosting activity.
 */
package com.cyrinix.lguplusprint.crop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.print.print.PrintTrimmingActivity;
import com.lightbox.android.photoprocessing.PhotoProcessing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CropImageView extends ImageView {
	/**
	 * Values for the mode argument of setRotate; any other value leaves the rotation unchanged.
	 */
	public static int _RIGHT_ = 1;
	public static int _LEFT_ = 2;

	/**
	 * Number of quarter turns applied to the source, kept in 0..3; init and TaskSave multiply it
	 * by 90 to get degrees.
	 */
	int rotate = 0;
	
	/**
	 * After a successful init, holds the rotated source scaled to exactly m_fScaleWidth by
	 * m_fScaleHeight; it is drawn at m_fImageLeft/m_fImageTop and is the input to TaskFilter.
	 */
	Bitmap bitmap = null;
	/**
	 * Filtered copy of bitmap made by TaskFilter; onDraw uses it only while nFilterId is positive.
	 */
	Bitmap bitmapFilter = null;

	private String m_strOutFilePath;
	private String m_strInFilePath;

	/**
	 * Zero means no filter; positive ids go to PhotoProcessing.applyEffect, both for the preview
	 * and for the saved file.
	 */
	int nFilterId = 0;

	/**
	 * While true, onDraw hides the crop frame and its handles.
	 */
	boolean isShowFilter = false;

	float m_nViewWidth = 0;
	float m_nViewHeight = 0;
	
	/**
	 * Rectangle of the displayed image in view coordinates; every grow and move is clamped to it.
	 */
	float m_fImageLeft = 0;
	float m_fImageTop = 0;
	float m_fImageRight = 0;
	float m_fImageBottom = 0;
	
	/**
	 * Size of the displayed image; TaskSave divides by these values to map view pixels onto the
	 * full decode.
	 */
	float m_fScaleWidth = 0;
	float m_fScaleHeight = 0;
	
	/**
	 * Crop width:height ratio, kept as m_fCropHeightHalf = m_fCropWidthHalf * Y_ASPECT / X_ASPECT
	 * whenever the frame is resized.
	 */
	public float X_ASPECT = 3.5f;
	public float Y_ASPECT = 5.0f;
	
	/**
	 * Edges are derived from the center and half-sizes; onDraw recomputes them, and touch hit
	 * tests and TaskSave read the values from the last draw.
	 */
	float m_fCropLeft;
	float m_fCropTop;
	float m_fCropRight;
	float m_fCropBottom;
	float m_fCropWidthHalf;
	float m_fCropHeightHalf;

	float m_fCropCenterX;
	float m_fCropCenterY;
	
	/**
	 * Floor that a shrinking drag snaps to; the width floor is DEP and the height floor follows
	 * the aspect ratio.
	 */
	float m_fMinCropWidthHalf;
	float m_fMinCropHeightHalf;
	
	Paint pnt;
	
	Context m_context;
	/**
	 * Serves both as the touch tolerance around each crop edge and as the minimum crop half-width.
	 */
	static int DEP = 30;
	/**
	 * Offsets that center a handle bitmap on a crop edge.
	 */
	int m_nHalfWidth_mark = 0;
	int m_nHalfHeight_mark = 0;
	/**
	 * Used only by the whole-frame move; the resize branches declare their own locals with the
	 * same names.
	 */
	float dx = 0, dy = 0;
	/**
	 * Finger position from the previous event, so each ACTION_MOVE applies only the delta since
	 * then.
	 */
	float oldx, oldy;
	Bitmap hBmp, wBmp;
	/**
	 * Edge flags (left, right, top, bottom) and the whole-frame move flag, chosen on ACTION_DOWN
	 * and cleared on ACTION_UP.
	 */
	boolean bex, bey, bsx, bsy, bMove = false;

	public CropImageView(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Turning left from 0 gives (0 + 4 - 1) % 4 = 3. Re-running init rebuilds the display and
	 * resets the crop frame to its centered maximum; because the filter flag is passed as true, an
	 * active filter is reapplied.
	 */
	public void setRotate(final Context context, int mode) {
		if (mode == _RIGHT_) {
			rotate = (rotate + 1) % 4;
		} else if (mode == _LEFT_) {
			rotate = (rotate + 4 - 1) % 4;
		}

		init(context, m_strInFilePath, m_strOutFilePath, X_ASPECT, Y_ASPECT, true);
	}

	/**
	 * Must run after layout, since it reads the view size. It frees earlier bitmaps first, so
	 * calling it again replaces the state.
	 */
	public void init(Context context, String src_geo, String dst_file_path, float xAspect, float yAspect, boolean isShowFilter)
	{
		m_strInFilePath = src_geo;
		m_strOutFilePath = dst_file_path;

		X_ASPECT = xAspect;
		Y_ASPECT = yAspect;
		
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		
		if (bitmapFilter != null) {
			bitmapFilter.recycle();
			bitmapFilter = null;
		}
		
		// If the view has not been laid out yet, these are 0 and the setup block below is skipped;
		// onDraw then draws nothing.
		m_nViewWidth = getWidth();
		m_nViewHeight = getHeight();
		
		m_context = context;

		Bitmap getBitmap = Utils.getSafeDecodeBitmap(m_strInFilePath, 1024);
		bitmap = getBitmap;
		
		if (bitmap != null && m_nViewWidth > 0 && bitmap.getWidth() > 0 && m_nViewHeight > 0 && bitmap.getHeight() > 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotate * 90);
			getBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			// Bitmap.createBitmap can return the source itself when nothing changes, so the input
			// is recycled only when a new object was made.
			if(!getBitmap.equals(bitmap)){
				bitmap.recycle();
				bitmap = null;
			}
			
			m_fCropCenterX = m_nViewWidth / 2;
			m_fCropCenterY = m_nViewHeight / 2;
			
			m_fMinCropWidthHalf = DEP;
			// With the default 3.5:5 ratio the height floor is 30 * 5 / 3.5 ≈ 42.86.
			m_fMinCropHeightHalf = m_fMinCropWidthHalf * Y_ASPECT / X_ASPECT;

			// Fits the image by its limiting side. Example: a 1080x1500 view and a 2000x1000
			// bitmap give 0.72 < 2.0, so the else branch sets width 1080, height 540, and
			// top/bottom 480/1020.
			if ((m_nViewWidth / m_nViewHeight) > ((float)getBitmap.getWidth() / getBitmap.getHeight())) {
				m_fScaleHeight = m_nViewHeight;
				m_fScaleWidth = m_fScaleHeight * ((float)getBitmap.getWidth() / getBitmap.getHeight());
				
				m_fImageLeft = (m_nViewWidth - m_fScaleWidth) / 2.0f;
				m_fImageTop = 0;
				m_fImageRight = (m_nViewWidth + m_fScaleWidth) / 2.0f;
				m_fImageBottom = m_nViewHeight;
			} else {
				m_fScaleWidth = m_nViewWidth;
				m_fScaleHeight = m_fScaleWidth * ((float)getBitmap.getHeight() / getBitmap.getWidth());
				
				m_fImageLeft = 0;
				m_fImageTop = (m_nViewHeight - m_fScaleHeight) / 2.0f;
				m_fImageRight = m_nViewWidth;
				m_fImageBottom = (m_nViewHeight + m_fScaleHeight) / 2.0f;
			}
			
			// Starts the crop as the largest frame of the target ratio that fits the image. In the
			// example, 1080 * 5 / 3.5 ≈ 1543 is not below 540, so the half-height is 270 and the
			// half-width is 270 * 3.5 / 5 = 189.
			if ((m_fScaleWidth * Y_ASPECT / X_ASPECT) < m_fScaleHeight) {
				m_fCropWidthHalf = m_fScaleWidth / 2.0f;
				m_fCropHeightHalf = m_fCropWidthHalf * Y_ASPECT / X_ASPECT;
			} else {
				m_fCropHeightHalf = m_fScaleHeight / 2.0f;
				m_fCropWidthHalf = m_fCropHeightHalf * X_ASPECT / Y_ASPECT;
			}
			
			// Replaces bitmap with a copy at display size; the float sizes are truncated to whole
			// pixels.
			bitmap = Bitmap.createScaledBitmap(getBitmap, (int)m_fScaleWidth, (int)m_fScaleHeight, true);
			if(!bitmap.equals(getBitmap)){
				getBitmap.recycle();
			}
			
			m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
			m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
			m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
			m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;

			// Handle images drawn on the middle of each crop edge; they are decoded again on every
			// successful init.
			hBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.camera_crop_height);
			wBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.camera_crop_width);
			m_nHalfWidth_mark = wBmp.getWidth() / 2;
			m_nHalfHeight_mark = hBmp.getHeight() / 2;

			pnt = new Paint();
			pnt.setColor(Color.MAGENTA);
			pnt.setStrokeWidth(3);

			// Without an active filter, only a redraw is needed; otherwise TaskFilter redraws when
			// it finishes.
			if(isShowFilter && nFilterId > 0){
				new TaskFilter(nFilterId).execute();
			} else {
				invalidate();
			}
		}
	}
	
	/**
	 * Zero redraws from the unfiltered bitmap. Any other id starts a new background filter pass
	 * over the current display bitmap.
	 */
	public void setFilter(int filterId){
		nFilterId = filterId;

		if(filterId == 0){
			invalidate();
		} else {
			new TaskFilter(nFilterId).execute();
		}
	}

	public void setShowFilter(){
		isShowFilter = true;
		invalidate();
	}

	public void setDismissFilter(){
		isShowFilter = false;
		invalidate();
	}

	/**
	 * Draws only after init has recorded a nonzero view size, which also ensures bitmap and pnt
	 * have been created.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (m_nViewWidth > 0 && m_nViewHeight > 0) {
			// bitmapFilter is drawn whenever a filter id is set and it is ready. TaskFilter fills it
			// asynchronously.
			if(nFilterId > 0 && bitmapFilter != null) {
				canvas.drawBitmap(bitmapFilter, m_fImageLeft, m_fImageTop, null);
			} else {
				canvas.drawBitmap(bitmap, m_fImageLeft, m_fImageTop, null);
			}
			
			// Edges are rebuilt from the center and half-sizes on every draw, so the touch code
			// can change only those four values.
			m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
			m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
			m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
			m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;
			
			if (!isShowFilter) {
				// top border line
				canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropRight, m_fCropTop, pnt);

				// right border line
				canvas.drawLine(m_fCropRight, m_fCropTop, m_fCropRight, m_fCropBottom, pnt);

				// left border line
				canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropLeft, m_fCropBottom, pnt);

				// bottom border line
				canvas.drawLine(m_fCropLeft, m_fCropBottom, m_fCropRight, m_fCropBottom, pnt);

				// The top and bottom handles sit centered on the horizontal edges, and the left
				// and right handles on the vertical edges.
				canvas.drawBitmap(hBmp, (m_fCropRight + m_fCropLeft) / 2 - m_nHalfWidth_mark, m_fCropTop - m_nHalfHeight_mark, null);
				canvas.drawBitmap(hBmp, (m_fCropRight + m_fCropLeft) / 2 - m_nHalfWidth_mark, m_fCropBottom - m_nHalfHeight_mark, null);
				canvas.drawBitmap(wBmp, m_fCropLeft - m_nHalfWidth_mark, (m_fCropBottom + m_fCropTop) / 2 - m_nHalfHeight_mark, null);
				canvas.drawBitmap(wBmp, m_fCropRight - m_nHalfWidth_mark, (m_fCropBottom + m_fCropTop) / 2 - m_nHalfHeight_mark, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			oldx = x;
			oldy = y;
			
			// An edge is grabbed if the touch falls within DEP of it. With the left edge at 300,
			// any x in (270, 330) sets bsx. A touch near a corner sets one horizontal and one
			// vertical flag.
			if (x > m_fCropLeft - DEP && x < m_fCropLeft + DEP) {
				bsx = true;
			} else if (x > m_fCropRight - DEP && x < m_fCropRight + DEP) {
				bex = true;
			}
			if (y > m_fCropTop - DEP && y < m_fCropTop + DEP) {
				bsy = true;
			} else if (y > m_fCropBottom - DEP && y < m_fCropBottom + DEP) {
				bey = true;
			}

			// Grabbing an edge wins over moving. Moving needs a touch at least DEP inside every
			// edge, so a touch in neither zone does nothing until ACTION_UP.
			if (bsx || bex || bsy || bey) {
				bMove = false;
			} else if (x > m_fCropLeft + DEP && x < m_fCropRight - DEP && y > m_fCropTop + DEP && y < m_fCropBottom - DEP) {
				bMove = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (bsx) {
				if (x > oldx) {	// reduce width
					float dx = x - oldx;
					// A shrink that would pass the floor snaps both half-sizes to their minimums.
					// It updates the old position and returns early, skipping the other branches
					// for this event.
					if ((m_fCropWidthHalf - dx) < m_fMinCropWidthHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						invalidate();

						oldx = x;
						oldy = y;

						return true;
					}

					// The center stays fixed, so both side edges move in by dx, and the height
					// follows the ratio.
					m_fCropWidthHalf -= dx;
					m_fCropHeightHalf = m_fCropWidthHalf * Y_ASPECT / X_ASPECT;

					invalidate();
				} else {	// increase width
					// Growth is split evenly between the two sides, each clamped to the room left
					// before the image border, and the height gain is split between top and
					// bottom.
					float dxLeft = oldx - x;
					float dxRight;

					if (m_fCropCenterX - m_fCropWidthHalf - dxLeft < m_fImageLeft) {
						dxLeft = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
					}

					if (m_fCropCenterX + m_fCropWidthHalf + dxLeft > m_fImageRight) {
						dxRight = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);
					} else {
						dxRight = dxLeft;
					}

					// Example with 3.5:5: dxLeft = dxRight = 7 gives dyTotal = 14 * 5 / 3.5 = 20,
					// so 10 goes to the top and 10 to the bottom.
					float dyTotal = (dxLeft + dxRight) * Y_ASPECT / X_ASPECT;
					float dyTop = dyTotal / 2;

					if (m_fCropCenterY - m_fCropHeightHalf - dyTop < m_fImageTop) {
						dyTop = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
					}

					// Whatever the top could not take, because it reached the image top, goes to
					// the bottom.
					float dyBottom = dyTotal - dyTop;

					if (m_fCropCenterY + m_fCropHeightHalf + dyBottom > m_fImageBottom) {
						dyBottom = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);

						// shrink the horizontal growth to keep the aspect ratio
						float ratio = (dyTop + dyBottom) / dyTotal;
						dxLeft *= ratio;
						dxRight *= ratio;
					}

					// Continuing the example with only 4 pixels free below: dyBottom = 4, ratio =
					// 14 / 20 = 0.7, and dxLeft = dxRight = 4.9. The half-width grows by 4.9, the
					// half-height by 7, and the center moves up by 3, keeping the 3.5:5 ratio.
					m_fCropWidthHalf += (dxLeft + dxRight) / 2;
					m_fCropCenterX -= (dxLeft - dxRight) / 2;
					m_fCropHeightHalf += (dyTop + dyBottom) / 2;
					m_fCropCenterY -= (dyTop - dyBottom) / 2;

					invalidate();
				}
			}

			// Mirror of the left-edge case: a drag to the right grows the frame, and a drag to the
			// left shrinks it about a fixed center.
			if (bex) {
				if(x < oldx){	// reduce width
					float dx = oldx - x;
					
					if ((m_fCropWidthHalf - dx) < m_fMinCropWidthHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						invalidate();

						oldx = x;
						oldy = y;
						
						return true;
					}

					m_fCropWidthHalf -= dx;
					m_fCropHeightHalf = m_fCropWidthHalf * Y_ASPECT / X_ASPECT;

					invalidate();
				} else {	// increase width
					float dxRight = x - oldx;
					float dxLeft;

					if (m_fCropCenterX + m_fCropWidthHalf + dxRight > m_fImageRight) {
						dxRight = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);
					}

					if (m_fCropCenterX - m_fCropWidthHalf - dxRight < m_fImageLeft) {
						dxLeft = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
					} else {
						dxLeft = dxRight;
					}

					float dyTotal = (dxLeft + dxRight) * Y_ASPECT / X_ASPECT;
					float dyTop = dyTotal / 2;

					if (m_fCropCenterY - m_fCropHeightHalf - dyTop < m_fImageTop) {
						dyTop = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
					}

					float dyBottom = dyTotal - dyTop;

					if (m_fCropCenterY + m_fCropHeightHalf + dyBottom > m_fImageBottom) {
						dyBottom = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);

						// shrink the horizontal growth to keep the aspect ratio
						float ratio = (dyTop + dyBottom) / dyTotal;
						dxLeft *= ratio;
						dxRight *= ratio;
					}

					m_fCropWidthHalf += (dxLeft + dxRight) / 2;
					m_fCropCenterX -= (dxLeft - dxRight) / 2;
					m_fCropHeightHalf += (dyTop + dyBottom) / 2;
					m_fCropCenterY -= (dyTop - dyBottom) / 2;

					invalidate();
				}
			}

			// Vertical counterpart: the height is driven by the drag, the width follows the ratio,
			// and any horizontal clamp scales back the vertical growth.
			if (bsy) {
				if (y > oldy) { // reduce height
					float dy = y - oldy;
					
					if ((m_fCropHeightHalf - dy) < m_fMinCropHeightHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						invalidate();

						oldx = x;
						oldy = y;
						
						return true;
					}

					m_fCropHeightHalf -= dy;
					m_fCropWidthHalf = m_fCropHeightHalf * X_ASPECT / Y_ASPECT;
					
					invalidate();
				} else {	// increase height
					float dyTop = oldy - y;
					float dyBottom;

					if (m_fCropCenterY - m_fCropHeightHalf - dyTop < m_fImageTop) {
						dyTop = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
					}

					if (m_fCropCenterY + m_fCropHeightHalf + dyTop > m_fImageBottom) {
						dyBottom = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);
					} else {
						dyBottom = dyTop;
					}

					// Example with 3.5:5: dyTop = dyBottom = 10 gives dxTotal = 20 * 3.5 / 5 = 14,
					// half of it proposed for each side.
					float dxTotal = (dyTop + dyBottom) * X_ASPECT / Y_ASPECT;
					float dxLeft = dxTotal / 2;

					if (m_fCropCenterX - m_fCropWidthHalf - dxLeft < m_fImageLeft) {
						dxLeft = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
					}

					float dxRight = dxTotal - dxLeft;

					if (m_fCropCenterX + m_fCropWidthHalf + dxRight > m_fImageRight) {
						dxRight = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);

						// shrink the vertical growth to keep the aspect ratio
						float ratio = (dxLeft + dxRight) / dxTotal;
						dyTop *= ratio;
						dyBottom *= ratio;
					}

					m_fCropWidthHalf += (dxLeft + dxRight) / 2;
					m_fCropCenterX -= (dxLeft - dxRight) / 2;
					m_fCropHeightHalf += (dyTop + dyBottom) / 2;
					m_fCropCenterY -= (dyTop - dyBottom) / 2;

					invalidate();
				}
			}

			// Mirror of the top-edge case: a drag down grows the frame, and a drag up shrinks it.
			if (bey) {
				if (y < oldy) { // reduce height
					float dy = oldy - y;
					
					if ((m_fCropHeightHalf - dy) < m_fMinCropHeightHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						invalidate();

						oldx = x;
						oldy = y;
						
						return true;
					}

					m_fCropHeightHalf -= dy;
					m_fCropWidthHalf = m_fCropHeightHalf * X_ASPECT / Y_ASPECT;
					
					invalidate();
				} else {	// increase height
					float dyBottom = y - oldy;
					float dyTop;

					if (m_fCropCenterY + m_fCropHeightHalf + dyBottom > m_fImageBottom) {
						dyBottom = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);
					}

					if (m_fCropCenterY - m_fCropHeightHalf - dyBottom < m_fImageTop) {
						dyTop = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
					} else {
						dyTop = dyBottom;
					}

					float dxTotal = (dyTop + dyBottom) * X_ASPECT / Y_ASPECT;
					float dxLeft = dxTotal / 2;

					if (m_fCropCenterX - m_fCropWidthHalf - dxLeft < m_fImageLeft) {
						dxLeft = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
					}

					float dxRight = dxTotal - dxLeft;

					if (m_fCropCenterX + m_fCropWidthHalf + dxRight > m_fImageRight) {
						dxRight = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);

						// shrink the vertical growth to keep the aspect ratio
						float ratio = (dxLeft + dxRight) / dxTotal;
						dyTop *= ratio;
						dyBottom *= ratio;
					}

					m_fCropWidthHalf += (dxLeft + dxRight) / 2;
					m_fCropCenterX -= (dxLeft - dxRight) / 2;
					m_fCropHeightHalf += (dyTop + dyBottom) / 2;
					m_fCropCenterY -= (dyTop - dyBottom) / 2;

					invalidate();
				}
			}

			// dx and dy are positive when the finger moves left or up. Each is cut so the frame
			// stops at the image border. Example: with the left crop edge 5 pixels from the
			// image's left, dx = 12 becomes 5.
			if (bMove) {
				dx = oldx - x;
				dy = oldy - y;
				
				if (dx > 0) {
					if (m_fCropCenterX - m_fCropWidthHalf - dx < m_fImageLeft)
						dx = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
				} else {
					if (m_fCropCenterX + m_fCropWidthHalf - dx > m_fImageRight)
						dx = m_fCropCenterX + m_fCropWidthHalf - m_fImageRight;
				}

				if (dy > 0) {
					if (m_fCropCenterY - m_fCropHeightHalf - dy < m_fImageTop)
						dy = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
				} else {
					if (m_fCropCenterY + m_fCropHeightHalf - dy > m_fImageBottom)
						dy = m_fCropCenterY + m_fCropHeightHalf - m_fImageBottom;
				}
				
				m_fCropCenterX -= dx;
				m_fCropCenterY -= dy;
			}

			// Runs for every ACTION_MOVE that was not ended by a snap-to-minimum, so the next
			// delta is measured from here.
			invalidate();
			oldx = x;
			oldy = y;

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Clears every mode, so the next gesture starts a fresh hit test.
			bsx = bex = bsy = bey = bMove = false;
		} else {
			// Other actions are not consumed, and the grab flags stay set.
			return false;
		}
		
		return true;
	}

	/**
	 * Crops using the frame edges from the last onDraw; TaskSave reports the result through a
	 * toast or the hosting activity.
	 */
	public void save()
	{		
		System.gc();
		
		new TaskSave().execute();		
	}

	/**
	 * True when the point is outside the displayed image rectangle; points on its border count as
	 * inside.
	 */
	private boolean IsOutOfImage(float x, float y)
	{
		if (x < m_fImageLeft)
			return true;
		else if (x > m_fImageLeft + m_fScaleWidth)
			return true;
		
		if (y < m_fImageTop)
			return true;
		else if (y > m_fImageTop + m_fScaleHeight)
			return true;
		
		return false;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 into memory.
	 */
	public byte[] bitmapToByteArray(Bitmap $bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
		$bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream) ;
		return stream.toByteArray() ;
	}

	/**
	 * Applies the filter on a worker thread while a non-cancelable progress dialog blocks the UI.
	 */
	private class TaskFilter extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		public TaskFilter(int filterId){
			// Writes the outer nFilterId, so the id used in the background is the one given here.
			nFilterId = filterId;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(m_context, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				// Filters the display-size bitmap, not the source, so the preview matches the
				// on-screen size. Any exception turns into a toast instead of a redraw.
				bitmapFilter = PhotoProcessing.applyEffect(nFilterId, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(m_context, R.string.msg_err_unknown, Toast.LENGTH_SHORT).show();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * Decodes the source again at higher resolution, applies the same rotation and filter, cuts
	 * the crop region, and writes it to m_strOutFilePath.
	 */
	private class TaskSave extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = new ProgressDialog(m_context, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Crop rectangle relative to the displayed bitmap's top-left corner, truncated to
			// whole pixels.
			int left = (int) (m_fCropLeft - m_fImageLeft);
			int top = (int) (m_fCropTop - m_fImageTop);
			int right = (int) (m_fCropRight - m_fImageLeft);
			int bottom = (int) (m_fCropBottom - m_fImageTop);
			
			// Clamped to the displayed image, since float error can push an edge slightly outside
			// it.
			if (left < 0)
				left = 0;
			
			if (top < 0)
				top = 0;
			
			if (right > m_fScaleWidth)
				right = (int) m_fScaleWidth;
			
			if (bottom > m_fScaleHeight)
				bottom = (int) m_fScaleHeight;
			
			float cut_w = (right - left);
			float cut_h = (bottom - top);

			 if (cut_w <= 0 || cut_h <= 0 || left >= m_fScaleWidth || top >= m_fScaleHeight || right <= 0 || bottom <= 0) {
				 m_bIsFailed = true;
			 }
			
			Bitmap bmp;

			try {
				// Tries a decode with the argument 2048, and if that throws, falls back to 1024;
				// rotation is applied here because the source file is unrotated.
				bmp = Utils.getSafeDecodeBitmapWithRotate(m_strInFilePath, 2048, rotate * 90);
			} catch (Exception e) {
				// retry at a lower resolution
				try {
					bmp = Utils.getSafeDecodeBitmapWithRotate(m_strInFilePath, 1024, rotate * 90);
				} catch (Exception e2) {
					e2.printStackTrace();
					m_bIsFailed = true;
					return null;
				}
			}

			try{
				// The filter runs on the large decode, so the saved image is filtered at full
				// resolution rather than copied from the preview.
				if(nFilterId > 0){
					bmp = PhotoProcessing.applyEffect(nFilterId, bmp);
				}
				
				float dw = bmp.getWidth();
				float dh = bmp.getHeight();
				 
				// Scales view-pixel coordinates to decode pixels. Example: a displayed width of
				// 1080 and a decode width of 2048 map left = 300 to (int)(300 * 2048 / 1080) =
				// 568.
				Bitmap cropedImg = Bitmap.createBitmap(bmp, (int)(left * dw / m_fScaleWidth), (int)(top * dh / m_fScaleHeight), (int)(cut_w * dw / m_fScaleWidth), (int)(cut_h * dh / m_fScaleHeight));

				byte[] jpegBytes = bitmapToByteArray(cropedImg);
				File file = new File(m_strOutFilePath);
				FileOutputStream outStream = new FileOutputStream(file);
				try {
					outStream.write(jpegBytes);
					outStream.flush();
				} finally {
					outStream.close();
				}

				// The large decode is freed unless createBitmap returned it as the crop itself.
				if(!bmp.equals(cropedImg)){
					bmp.recycle();
				}

				cropedImg.recycle();
			} catch (Exception e){
				e.printStackTrace();
				m_bIsFailed = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = null;
			
			if (m_bIsFailed) {
				Toast.makeText(m_context, R.string.msg_err_unknown, Toast.LENGTH_SHORT).show();
			} else {
				// Picks the callback by matching the context's class name against the two known
				// activities; any other host gets no callback.
				final String className = m_context.getClass().getName();
				
				if (className.endsWith(PrintTrimmingActivity.class.getName())) {
					((PrintTrimmingActivity)m_context).finishSaveFromCropView();
				} else if (className.endsWith(CropImageActivity.class.getName())) {
					((CropImageActivity)m_context).finishSaveFromCropView();
				}
			}
		}
	}

}
