// Stand-in for org.askerov.dynamicgrid DynamicGridView (not served by any registry): a GridView whose items can be dragged to a new place in edit mode.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * After startEditMode(position) the item at position follows the finger; crossing another cell
 * moves it there (the adapter's items are reordered and the drag listener told), and lifting the
 * finger reports the drop.
 */
public class DynamicGridView extends GridView {

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	public interface OnDropListener {
		void onActionDrop();
	}

	private OnDragListener mDragListener;
	private OnDropListener mDropListener;
	private boolean mEditMode;
	private int mDragPosition = INVALID_POSITION;
	private float mDownX, mDownY;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDragListener(OnDragListener listener) {
		mDragListener = listener;
	}

	public void setOnDropListener(OnDropListener listener) {
		mDropListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof BaseDynamicGridAdapter)
			setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
	}

	/**
	 * The library lifts a floating image of the cell and animates the other cells. This stub only
	 * fades the cell to half opacity and then moves it with the finger.
	 */
	public void startEditMode(int position) {
		mEditMode = true;
		mDragPosition = position;
		View v = getChildAt(position - getFirstVisiblePosition());
		if (v != null)
			v.setAlpha(0.5f);
		if (mDragListener != null)
			mDragListener.onDragStarted(position);
	}

	public void stopEditMode() {
		mEditMode = false;
		View v = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (v != null) {
			v.setAlpha(1f);
			v.setTranslationX(0);
			v.setTranslationY(0);
		}
		mDragPosition = INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEditMode || mDragPosition == INVALID_POSITION) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
				mDownY = ev.getY();
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (target != INVALID_POSITION && target != mDragPosition && getAdapter() instanceof BaseDynamicGridAdapter) {
				View old = getChildAt(mDragPosition - getFirstVisiblePosition());
				if (old != null) {
					old.setAlpha(1f);
					old.setTranslationX(0);
					old.setTranslationY(0);
				}
				((BaseDynamicGridAdapter) getAdapter()).reorderItems(mDragPosition, target);
				if (mDragListener != null)
					mDragListener.onDragPositionsChanged(mDragPosition, target);
				mDragPosition = target;
				// Dragging near the top or bottom edge does not scroll the grid here, unlike the
				// library's view.
				layoutChildren();
				mDownX = ev.getX();
				mDownY = ev.getY();
			}
			View v = getChildAt(mDragPosition - getFirstVisiblePosition());
			if (v != null) {
				v.setAlpha(0.5f);
				v.setTranslationX(ev.getX() - mDownX);
				v.setTranslationY(ev.getY() - mDownY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDropListener != null)
				mDropListener.onActionDrop();
			else
				stopEditMode();
			return true;
		}
		return true;
	}
}
