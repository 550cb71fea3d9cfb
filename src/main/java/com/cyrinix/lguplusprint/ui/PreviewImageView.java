/*
 * Shows a bitmap fitted inside the view at its own aspect ratio and draws a centered frame with an
 * X_ASPECT:Y_ASPECT ratio over it. init must run after layout, because it reads
 * getWidth()/getHeight(). It scales the bitmap, takes ownership of the original and computes the
 * image and crop rectangles. The crop rectangle is the largest one with that ratio that fits
 * inside the scaled image. onDraw paints nothing until init has set a positive view size. After
 * that it draws the scaled bitmap and four lines that outline the crop rectangle.
 */
package com.cyrinix.lguplusprint.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class PreviewImageView extends ImageView {
	
	int rotate = 0;
	Bitmap bitmap = null;

	/* Constructor */
	public PreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	float m_nViewWidth = 0;
	float m_nViewHeight = 0;
	float m_fImageLeft = 0;
	float m_fImageTop = 0;
	float m_fImageRight = 0;
	float m_fImageBottom = 0;
	
	float m_fScaleWidth = 0;
	float m_fScaleHeight = 0;
	
	float m_fCropLeft;
	float m_fCropTop;
	float m_fCropRight;
	float m_fCropBottom;
	
	float m_fCropWidthHalf;
	float m_fCropHeightHalf;
	float m_fCropCenterX;
	float m_fCropCenterY;
	Paint pnt;
	public float X_ASPECT = 3f;
	public float Y_ASPECT = 5f;
	
	int m_nStrokeWidth = 3;
	float m_fHalfStrokeWidth = 3f;
	boolean m_bBorderOn = false;

    public void init(Context context, Bitmap bmOriginal, float xAspect, float yAspect, boolean bBorderOn) {
		X_ASPECT = xAspect;
		Y_ASPECT = yAspect;
		// Re-initialising frees the previously scaled bitmap before a new one is made.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		m_nViewWidth = getWidth();
		m_nViewHeight = getHeight();
		m_bBorderOn = bBorderOn;
		if (m_bBorderOn) {
			// The stroke scales with the view width: a 320 px wide view gets 10 px with the border
			// on (320/32) and 2 px without it (320/150 truncated).
			m_nStrokeWidth = (int) (m_nViewWidth / 32f);
		} else {
			m_nStrokeWidth = (int) (m_nViewWidth / 150f);
		}
		m_fHalfStrokeWidth = m_nStrokeWidth /2f;
    	m_context = context;
		m_fCropCenterX = m_nViewWidth / 2f;
		m_fCropCenterY = m_nViewHeight / 2f;
		
		// Letterboxing: a 1000×500 view (ratio 2) with a 400×400 bitmap (ratio 1) takes this
		// branch, giving 500×500 drawn from x=250 to x=750.
		if((m_nViewWidth / m_nViewHeight) > ((float)bmOriginal.getWidth()/bmOriginal.getHeight())) {
			m_fScaleHeight = m_nViewHeight;
			m_fScaleWidth = m_fScaleHeight * ((float)bmOriginal.getWidth()/bmOriginal.getHeight());
			m_fImageLeft = (m_nViewWidth - m_fScaleWidth) / 2f;
			m_fImageTop = 0;
			m_fImageRight = (m_nViewWidth + m_fScaleWidth) / 2f;
			m_fImageBottom = (m_nViewHeight);
		} else {
			m_fScaleWidth = m_nViewWidth;
			m_fScaleHeight = m_fScaleWidth * ((float)bmOriginal.getHeight()/bmOriginal.getWidth());
			m_fImageLeft = 0;
			m_fImageTop = (m_nViewHeight - m_fScaleHeight) / 2f;
			m_fImageRight = (m_nViewWidth);
			m_fImageBottom = (m_nViewHeight + m_fScaleHeight) / 2f;
		}
		
		// Continuing that example with the default 3:5 ratio, 500·5/3 ≈ 833 is not below 500, so
		// the half-height is 250 and the half-width is 150, giving a 300×500 frame.
		if((m_fScaleWidth * Y_ASPECT/X_ASPECT) < m_fScaleHeight) {
			m_fCropWidthHalf = m_fScaleWidth / 2f;
			m_fCropHeightHalf = m_fCropWidthHalf * Y_ASPECT/X_ASPECT;
		} else {
			m_fCropHeightHalf = m_fScaleHeight / 2f;
			m_fCropWidthHalf = m_fCropHeightHalf * X_ASPECT/Y_ASPECT;
		}
		
        // If createScaledBitmap returns the same instance, recycling the original would destroy
        // the bitmap being shown, so it is recycled only when a new copy was made.
        bitmap = Bitmap.createScaledBitmap(bmOriginal, (int)m_fScaleWidth, (int)m_fScaleHeight, true);
        if (!bitmap.equals(bmOriginal)) {
            bmOriginal.recycle();
        }

        m_fCropLeft = (m_fCropCenterX - m_fCropWidthHalf);
        m_fCropRight = (m_fCropCenterX + m_fCropWidthHalf);
        m_fCropTop = (m_fCropCenterY - m_fCropHeightHalf);
        m_fCropBottom = (m_fCropCenterY + m_fCropHeightHalf);

        pnt = new Paint();
        if (m_bBorderOn) {
			pnt.setColor(0xFFFFFFFF);
		} else {
			pnt.setColor(0xFFFF0000);
		}
		pnt.setStrokeWidth(m_nStrokeWidth);
    }
    
	Context m_context;

	@Override
	public void onDraw(Canvas canvas) {
        // Before init runs, the size fields are 0 and bitmap is null, so this guard prevents
        // drawing a null bitmap.
        if(m_nViewWidth > 0 && m_nViewHeight > 0) {
            canvas.drawBitmap(bitmap, m_fImageLeft, m_fImageTop, null);
            m_fCropLeft = (m_fCropCenterX - m_fCropWidthHalf);
            m_fCropRight = (m_fCropCenterX + m_fCropWidthHalf);
            m_fCropTop = (m_fCropCenterY - m_fCropHeightHalf);
            m_fCropBottom = (m_fCropCenterY + m_fCropHeightHalf);

            // The horizontal lines are inset by half a stroke and the vertical ones are shortened
            // by a full stroke. This keeps the whole frame inside the crop rectangle and stops the
            // corners from being painted twice.
            canvas.drawLine(m_fCropLeft, (m_fCropTop) + m_fHalfStrokeWidth, (m_fCropRight), (m_fCropTop) + m_fHalfStrokeWidth, pnt);
            canvas.drawLine((m_fCropRight) - m_fHalfStrokeWidth, (m_fCropTop) + m_nStrokeWidth, (m_fCropRight) - m_fHalfStrokeWidth, (m_fCropBottom) - m_nStrokeWidth, pnt);
            canvas.drawLine(m_fCropLeft + m_fHalfStrokeWidth, (m_fCropTop) + m_nStrokeWidth, m_fCropLeft + m_fHalfStrokeWidth, (m_fCropBottom) - m_nStrokeWidth, pnt);
            canvas.drawLine(m_fCropLeft, (m_fCropBottom) - m_fHalfStrokeWidth, (m_fCropRight), (m_fCropBottom) - m_fHalfStrokeWidth, pnt);
        }
	}
	
	/**
	 * Encodes the given bitmap as JPEG at quality 100; it does not touch the view's own state.
	 */
	public byte[] bitmapToByteArray( Bitmap $bitmap ) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
		$bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream) ;
		return stream.toByteArray() ;
	}

}
