/*
 * Turns a SeekBar upright so that it runs bottom to top. onMeasure measures with the specs swapped
 * and swaps the result, and onSizeChanged passes the swapped sizes up. onDraw rotates the canvas
 * -90 degrees before the normal drawing. Touches map the y coordinate to progress, with the top
 * giving max.
 */
package com.cyrinix.lguplusprint.collage.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {	

	  public VerticalSeekBar(Context context) {
	      super(context);
	  }

	  public VerticalSeekBar(Context context, AttributeSet attrs,
	          int defStyle) {
	      super(context, attrs, defStyle);
	  }

	  public VerticalSeekBar(Context context, AttributeSet attrs) {
	      super(context, attrs);
	  }

	  protected void onDraw(Canvas c) {
	      c.rotate(-90);
	      // After the -90 rotation the content lies above the canvas. Shifting by the height
	      // brings it back into view.
	      c.translate(-getHeight(),0);

	      super.onDraw(c);
	  }

	  @Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    try {
	      super.onMeasure(heightMeasureSpec, widthMeasureSpec);
	      setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	    } catch (Exception ex) {}

	  }

	  @Override
	  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(h, w, oldh, oldw);
	  }

	  /**
	   * Sets the progress and moves the thumb with it: the rotated bar places the thumb only when
	   * its size is recalculated.
	   */
	  public synchronized void setProgressAndThumb(int progress) {
	      setProgress(progress);
	      onSizeChanged(getWidth(), getHeight(), 0, 0);
	  }

	  /**
	   * Kept so that onTouchEvent can call the listener directly.
	   */
	  private OnSeekBarChangeListener mListener;

	  @Override
	  public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
	      mListener = l;
	      super.setOnSeekBarChangeListener(l);
	  }

	  /** setProgress reports fromUser false, so a touch is handed to the listener as the user's. */
	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	      if(!isEnabled()){
	          return false;
	      }

	      switch(event.getAction()){

	      case MotionEvent.ACTION_DOWN:
	      case MotionEvent.ACTION_MOVE:
	      case MotionEvent.ACTION_UP:
	          // Progress comes from y, inverted. For example, with max 100 and height 400, y=100
	          // gives 100-25=75.
	          setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
	          // The thumb is repositioned by recalculating the size, as in setProgressAndThumb.
	          onSizeChanged(getWidth(), getHeight(), 0, 0);
	          if (mListener != null) mListener.onProgressChanged(this, getProgress(), true);
	          break;

	      case MotionEvent.ACTION_CANCEL:
	          break;
	      }

	      return true;
	  }
}
