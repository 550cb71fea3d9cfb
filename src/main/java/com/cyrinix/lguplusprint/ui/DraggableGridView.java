/*
 * Lays children out in a vertically scrolling grid of equal cells sized from the first child. A
 * long press records the cell under the finger and fires performLongClick, whose onLongClick
 * starts the drag. Each move sets a target cell and lays out again, sliding the cells in between.
 * ACTION_UP then moves the child in the child list, and the dragged child is drawn on top through
 * the custom drawing order.
 */
package com.cyrinix.lguplusprint.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A scrolling grid of child views. A tap reports the child through the item click listener; a
 * long press picks the child up, it follows the finger, and dropping it on another cell moves it
 * there and reports the move to the OnRearrangeListener.
 */
public class DraggableGridView extends ViewGroup implements View.OnLongClickListener {

	private AdapterView.OnItemClickListener m_itemClickListener;
	private OnRearrangeListener m_rearrangeListener;
	private final GestureDetector m_gesture;
	/**
	 * Grid metrics are recomputed by each onMeasure, and hit testing and layout read them.
	 */
	private int m_nColCount = 1, m_nCellW, m_nCellH, m_nGap;
	/**
	 * These are child indices, with -1 meaning no drag or no cell. m_nDownIndex is the cell under
	 * the last long press.
	 */
	private int m_nDragged = -1, m_nTarget = -1, m_nDownIndex = -1;
	/**
	 * Finger position in content coordinates (scroll added), where the dragged child is centred.
	 */
	private int m_nDragX, m_nDragY;

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, getChildDrawingOrder is not consulted.
		setChildrenDrawingOrderEnabled(true);
		setOnLongClickListener(this);
		m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report taps, scrolls and long
				// presses.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = getIndexAt((int) e.getX(), (int) e.getY() + getScrollY());
				if (index >= 0 && m_itemClickListener != null)
					m_itemClickListener.onItemClick(null, getChildAt(index), index, index);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				m_nDownIndex = getIndexAt((int) e.getX(), (int) e.getY() + getScrollY());
				m_nDragX = (int) e.getX();
				m_nDragY = (int) e.getY() + getScrollY();
				performLongClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scrolls only when no child is being dragged. dy is the previous position minus
				// the current one, so adding it follows the finger, clamped to 0..getMaxScroll().
				if (m_nDragged < 0)
					scrollTo(0, Math.max(0, Math.min(getMaxScroll(), getScrollY() + (int) dy)));
				return true;
			}
		});
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		m_itemClickListener = l;
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		m_rearrangeListener = l;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on no cell starts no drag and leaves the long click unhandled.
		if (m_nDownIndex < 0)
			return false;
		m_nDragged = m_nTarget = m_nDownIndex;
		requestLayout();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, child.getLayoutParams().width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().height));
		}
		// Cells take the first child's size; with no measured child they fall back to a square a
		// third of the width. For example, width 1000 with 300-pixel cells gives 3 columns and a
		// gap of (1000 - 900) / 4 = 25. Seven children then make 3 rows, for 3 * 325 + 25 = 1000
		// of content height.
		m_nCellW = getChildCount() > 0 && getChildAt(0).getMeasuredWidth() > 0 ? getChildAt(0).getMeasuredWidth() : width / 3;
		m_nCellH = getChildCount() > 0 && getChildAt(0).getMeasuredHeight() > 0 ? getChildAt(0).getMeasuredHeight() : m_nCellW;
		m_nColCount = Math.max(1, width / Math.max(1, m_nCellW));
		m_nGap = (width - m_nColCount * m_nCellW) / (m_nColCount + 1);
		int rows = (getChildCount() + m_nColCount - 1) / m_nColCount;
		int contentH = rows * (m_nCellH + m_nGap) + m_nGap;
		setMeasuredDimension(width, resolveSize(contentH, heightMeasureSpec));
	}

	/** Left-top of the cell at the given index. */
	private int cellLeft(int index) {
		return m_nGap + (index % m_nColCount) * (m_nCellW + m_nGap);
	}

	private int cellTop(int index) {
		return m_nGap + (index / m_nColCount) * (m_nCellH + m_nGap);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int pos = i;
			// while dragging, the cells between the picked child and the target shift by one
			if (m_nDragged >= 0 && i != m_nDragged) {
				// While a child is dragged, the cells between source and target slide one step
				// toward the source. Dragging child 1 to cell 3 puts children 2 and 3 in cells 1
				// and 2, which frees cell 3.
				if (m_nDragged < m_nTarget && i > m_nDragged && i <= m_nTarget)
					pos = i - 1;
				else if (m_nTarget < m_nDragged && i >= m_nTarget && i < m_nDragged)
					pos = i + 1;
			}
			int x = cellLeft(pos), y = cellTop(pos);
			if (i == m_nDragged) {
				// The dragged child is centred under the finger instead of sitting in a cell.
				x = m_nDragX - m_nCellW / 2;
				y = m_nDragY - m_nCellH / 2;
			}
			child.layout(x, y, x + m_nCellW, y + m_nCellH);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// the dragged child is drawn last, above the others
		if (m_nDragged < 0 || m_nDragged >= childCount)
			return i;
		// With 4 children and child 1 dragged, the drawing order is 0, 2, 3, 1.
		if (i == childCount - 1)
			return m_nDragged;
		return i >= m_nDragged ? i + 1 : i;
	}

	/** Index of the cell under the point (content coordinates), or -1. */
	private int getIndexAt(int x, int y) {
		if (m_nCellW <= 0 || m_nCellH <= 0)
			return -1;
		// Half a gap on each side counts as part of the cell. With gap 25 and 300-pixel cells, x
		// up to 336 is column 0 and 337 starts column 1.
		int col = (x - m_nGap / 2) / (m_nCellW + m_nGap);
		int row = (y - m_nGap / 2) / (m_nCellH + m_nGap);
		if (x < 0 || y < 0 || col >= m_nColCount)
			return -1;
		int index = row * m_nColCount + col;
		return index < getChildCount() ? index : -1;
	}

	private int getMaxScroll() {
		int rows = (getChildCount() + m_nColCount - 1) / m_nColCount;
		// Takes the content height computed as in onMeasure, less the view height, and never goes
		// below 0.
		return Math.max(0, rows * (m_nCellH + m_nGap) + m_nGap - getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, so taps, scrolls and long presses work whether or not a
		// drag is in progress.
		m_gesture.onTouchEvent(event);
		if (m_nDragged < 0)
			return true;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			m_nDragX = (int) event.getX();
			m_nDragY = (int) event.getY() + getScrollY();
			// Positions off the grid keep the last valid target.
			int index = getIndexAt(m_nDragX, m_nDragY);
			if (index >= 0)
				m_nTarget = index;
			requestLayout();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A cancel, or a drop on the starting cell, only ends the drag without reordering.
			if (action == MotionEvent.ACTION_UP && m_nTarget != m_nDragged)
				reorderChildren();
			m_nDragged = m_nTarget = -1;
			requestLayout();
		}
		return true;
	}

	/** Moves the dropped child to its target cell and reports the move. */
	protected void reorderChildren() {
		// Removing the child and then inserting it at the target gives the same order the drag
		// previewed. The listener receives the old index and the new one.
		int from = m_nDragged, to = m_nTarget;
		View child = getChildAt(from);
		removeViewAt(from);
		addView(child, to);
		if (m_rearrangeListener != null)
			m_rearrangeListener.onRearrange(from, to);
	}
}
