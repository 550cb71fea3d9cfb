/*
 * ViewPager whose finger swiping can be switched off at run time, with bounds-checked next and
 * previous page calls that work whether or not swiping is on.
 */
package com.zentalin.ilark.presentation.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 편집 페이지 넘김 뷰: 사물을 옮기거나 확대하는 동안에는 손가락으로 넘기지 못하게 막을 수 있다.
 */
public class SwipeViewPager extends ViewPager {
    private boolean enableSwipe = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enable) {
        this.enableSwipe = enable;
    }

    public boolean getSwipeHorizontalScroll() {
        return enableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, returning false both here and in onTouchEvent leaves touches to child
        // views and stops the pager from dragging.
        return enableSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableSwipe && super.onTouchEvent(ev);
    }

    public void nextPage() {
        // Stops at the last page; with no adapter set, nothing happens.
        if (getAdapter() != null && getCurrentItem() + 1 < getAdapter().getCount()) {
            setCurrentItem(getCurrentItem() + 1);
        }
    }

    public void prevPage() {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1);
        }
    }
}
