// Stand-in for it.sephiroth HListView's AbsHListView (not served by any registry): a horizontally scrolling list of adapter views.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's items out left to right, creates views only for the items in sight
 * (recycling the others), scrolls and flings with the finger and reports taps as item clicks.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

	/**
	 * Unlike the library's list, this one has no overscroll or edge glow: scrolling stops hard at
	 * either end, because every scroll position is clamped between 0 and getMaxScrollX().
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	private OnScrollListener mScrollListener;
	/** Left edge of each measured item; one more entry than items measured. */
	private final List<Integer> mOffsets = new ArrayList<Integer>();
	private final SparseArray<List<View>> mScrap = new SparseArray<List<View>>();
	private int mFirstPosition;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mDragging;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mDragging = true;
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				scrollTo(getScrollX() + (int) dx, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				measureUpTo(Integer.MAX_VALUE);
				mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, getMaxScrollX(), 0, 0);
				setScrollState(OnScrollListener.SCROLL_STATE_FLING);
				postInvalidateOnAnimation();
				return true;
			}

			// Only taps become item clicks in this stub. A long press reaches no long-click
			// listener, and no item shows a pressed state, unlike the library.
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						int pos = mFirstPosition + i;
						performItemClick(child, pos, mAdapter.getItemId(pos));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		mScrap.clear();
		super.scrollTo(0, 0);
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position starts at the left edge (or as far as the list goes). */
	@Override
	public void setSelection(int position) {
		// Only the scroll offset moves here, and no item becomes the selected one, unlike the
		// library's setSelection.
		if (mAdapter == null)
			return;
		position = Math.max(0, Math.min(position, mAdapter.getCount()));
		measureUpTo(position);
		scrollTo(mOffsets.get(Math.min(position, mOffsets.size() - 1)), 0);
	}

	private void reset() {
		removeAllViewsInLayout();
		mOffsets.clear();
		mOffsets.add(getPaddingLeft());
		mFirstPosition = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int contentWidth() {
		return mOffsets.get(mOffsets.size() - 1) + getPaddingRight();
	}

	protected int getMaxScrollX() {
		return Math.max(0, contentWidth() - getWidth());
	}

	/** Measures items until their extent reaches x (content coordinates) or all are measured. */
	private void measureUpTo(int x) {
		while (mOffsets.size() - 1 < getCount() && mOffsets.get(mOffsets.size() - 1) <= x) {
			int pos = mOffsets.size() - 1;
			View v = obtainView(pos);
			mOffsets.add(mOffsets.get(pos) + v.getMeasuredWidth());
			recycle(v, pos);
		}
	}

	private View obtainView(int pos) {
		int type = mAdapter.getItemViewType(pos);
		List<View> scrap = type >= 0 ? mScrap.get(type) : null;
		View convert = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1) : null;
		View v = mAdapter.getView(pos, convert, this);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null)
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		int h = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
		int hSpec = h > 0 ? getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
				getPaddingTop() + getPaddingBottom(), lp.height) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int wSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(wSpec, hSpec);
		return v;
	}

	private void recycle(View v, int pos) {
		int type = mAdapter.getItemViewType(pos);
		if (type < 0)
			return;
		List<View> scrap = mScrap.get(type);
		if (scrap == null)
			mScrap.put(type, scrap = new ArrayList<View>());
		scrap.add(v);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getCount() > 0) {
			View v = obtainView(0);
			int h = v.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			recycle(v, 0);
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(h, height) : h;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			removeAllViewsInLayout();
			mFirstPosition = 0;
		}
		fill();
	}

	/** Adds the items that came into sight and recycles those that left it. */
	private void fill() {
		if (mAdapter == null || getWidth() == 0)
			return;
		int left = getScrollX(), right = left + getWidth();
		measureUpTo(right);
		while (getChildCount() > 0 && getChildAt(0).getRight() <= left) {
			recycle(getChildAt(0), mFirstPosition++);
			removeViewInLayout(getChildAt(0));
		}
		while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= right) {
			recycle(getChildAt(getChildCount() - 1), mFirstPosition + getChildCount() - 1);
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		if (getChildCount() == 0) {
			mFirstPosition = 0;
			while (mFirstPosition < mOffsets.size() - 2 && mOffsets.get(mFirstPosition + 1) <= left)
				mFirstPosition++;
		}
		while (mFirstPosition > 0 && mOffsets.get(mFirstPosition) > left)
			addItem(--mFirstPosition, 0);
		int last = mFirstPosition + getChildCount();
		while (last < mOffsets.size() - 1 && mOffsets.get(last) < right)
			addItem(last++, -1);
		if (mScrollListener != null)
			mScrollListener.onScroll(this, mFirstPosition, getChildCount(), getCount());
	}

	private void addItem(int pos, int index) {
		View v = obtainView(pos);
		addViewInLayout(v, index, v.getLayoutParams(), true);
		int top = getPaddingTop(), x = mOffsets.get(pos);
		// Items sit edge to edge with nothing between them, so the dividers the library's
		// horizontal list draws between items are absent in this stub.
		v.layout(x, top, x + v.getMeasuredWidth(), top + v.getMeasuredHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		measureUpTo(x + getWidth());
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
		fill();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		} else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			if (mScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
		return true;
	}

	protected void setScrollState(int state) {
		if (state == mScrollState)
			return;
		mScrollState = state;
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(this, state);
	}
}
