// Stand-in for MeetMe's Android-HorizontalListView (not served by any registry): the horizontal list of the HListView stand-in, with MeetMe's members.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.widget.AbsHListView;

public class HorizontalListView extends AbsHListView {

	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	/** Current horizontal scroll position, in pixels. */
	public int mCurrentX;
	private OnScrollStateChangedListener mStateListener;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mStateListener = listener;
	}

	public int getmCurrentX() {
		return mCurrentX;
	}

	public void scrollTo(int x) {
		scrollTo(x, 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		mCurrentX = getScrollX();
	}

	@Override
	protected void setScrollState(int state) {
		super.setScrollState(state);
		if (mStateListener != null)
			mStateListener.onScrollStateChanged(OnScrollStateChangedListener.ScrollState.values()[state]);
	}
}
