/*
 * Extends a draggable grid so it records whether its children were reordered, measures each child
 * with the grid's own specs before the parent measure runs, and can drop its long-click listener.
 */
package com.zentalin.ilark.presentation.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.animoto.android.views.DraggableGridView;

    /**
     * reorderItem becomes true once reorderChildren() has run. This class never resets it.
     */
    public class ExDraggableGridView extends DraggableGridView {
        private boolean reorderItem = false;

        @Override
        protected void reorderChildren() {
            super.reorderChildren();
            this.reorderItem = true;
        }

        public ExDraggableGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void disableMoveItem() {
            // Clears the long-click listener on the grid itself; listeners on its children stay as
            // they are.
            this.setOnLongClickListener(null);
        }

        public boolean isReoderItem() {
            return reorderItem;
        }

        @Override
         protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
             int childCount = this.getChildCount();
            // Each child gets the grid's unmodified specs, so it may measure as large as the grid.
            for (int c = 0; c < childCount; c++) {
                 View childAt = this.getChildAt(c);
                 childAt.measure(widthMeasureSpec, heightMeasureSpec);
             }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
