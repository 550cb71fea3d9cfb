// Stand-in for at.grabner:circleprogress CircleProgressView (not served by any registry): a ring filled to the value with a text in the middle.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mValue;
	private float mMaxValue = 100;
	private String mText = "";

	/**
	 * Unlike the library, which reads its cpv_ attributes, this stub passes attrs only to View, so
	 * the colours, stroke width, text size and maximum of 100 are fixed.
	 */
	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(6 * density);
		mRimPaint.setColor(0xffdddddd);
		mBarPaint.set(mRimPaint);
		mBarPaint.setColor(0xffe6007e);
		mTextPaint.setColor(0xff333333);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(18 * density);
	}

	public void setValue(float value) {
		mValue = Math.max(0, Math.min(mMaxValue, value));
		invalidate();
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mRimPaint.getStrokeWidth();
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		mRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		canvas.drawArc(mRect, 0, 360, false, mRimPaint);
		canvas.drawArc(mRect, -90, 360 * mValue / mMaxValue, false, mBarPaint);
		canvas.drawText(mText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
	}
}
