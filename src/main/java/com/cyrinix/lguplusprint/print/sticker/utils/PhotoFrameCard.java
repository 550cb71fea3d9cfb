package com.cyrinix.lguplusprint.print.sticker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.collage.ui.WorkSpace;
import com.cyrinix.lguplusprint.print.sticker.StickerFrameActivity;

/**
 * One photo slot of a sticker frame, showing its photo cropped to fill. A tap finishes a pending
 * swap (WorkSpace.switchSrcNum names the source slot) or opens the slot's menu: the picture menu
 * for an empty slot, the photo menu otherwise. The swap source is outlined.
 */
public class PhotoFrameCard extends ImageView {

	private int m_nNumber;
	private final Paint m_paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PhotoFrameCard(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
		m_paintMark.setStyle(Paint.Style.STROKE);
		m_paintMark.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		m_paintMark.setColor(0xffff874c);
	}

	public void setNumber(int number) {
		m_nNumber = number;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && getContext() instanceof StickerFrameActivity) {
			StickerFrameActivity activity = (StickerFrameActivity) getContext();
			activity.resetAllStickerActive();
			if (WorkSpace.switchSrcNum >= 0) {
				if (WorkSpace.switchSrcNum != m_nNumber)
					activity.switchImage(WorkSpace.switchSrcNum, m_nNumber);
				else
					activity.switchCancel();
			} else if (activity.isShowPopupMenu()) {
				activity.hidePopupMenu();
			} else {
				activity.showPopuMenu(m_nNumber, WorkSpace.imageBitmaps[m_nNumber] == null,
						new Point((int) event.getX(), (int) event.getY()));
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (WorkSpace.switchSrcNum == m_nNumber)
			canvas.drawRect(0, 0, getWidth(), getHeight(), m_paintMark);
	}
}
