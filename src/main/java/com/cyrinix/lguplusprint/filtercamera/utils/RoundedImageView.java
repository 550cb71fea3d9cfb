/*
 * Draws the image clipped to a rounded rectangle, then strokes a border along that same outline;
 * setBorderColor changes only the stroke and redraws.
 */
package com.cyrinix.lguplusprint.filtercamera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to a rounded rectangle and outlined by a border whose colour marks the
 * selected thumbnail.
 */
public class RoundedImageView extends ImageView {

	private final Paint m_paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path m_path = new Path();
	private final RectF m_rect = new RectF();
	private float m_fRadius;
	private float m_fBorderWidth;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Radius 5dp and border 2dp scale with density, e.g. 10px and 4px at density 2.
		float density = context.getResources().getDisplayMetrics().density;
		m_fRadius = 5 * density;
		m_fBorderWidth = 2 * density;
		m_paintBorder.setStyle(Paint.Style.STROKE);
		m_paintBorder.setStrokeWidth(m_fBorderWidth);
		m_paintBorder.setColor(0xffffffff);
	}

	public void setBorderColor(int color) {
		m_paintBorder.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is centred on its path, so insetting by half its width keeps the whole border
		// inside the view; at 4px the rectangle starts at 2px.
		float half = m_fBorderWidth / 2;
		m_rect.set(half, half, getWidth() - half, getHeight() - half);
		m_path.reset();
		m_path.addRoundRect(m_rect, m_fRadius, m_fRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(m_path);
		super.onDraw(canvas);
		// Restoring first leaves the border unclipped, so its outer half is not cut away.
		canvas.restore();
		canvas.drawRoundRect(m_rect, m_fRadius, m_fRadius, m_paintBorder);
	}
}
