/*
 * Tracks expand state and an id hint for one view. Whenever that state actually changes, it asks a
 * CoordinatorLayout parent to re-dispatch the view's dependent views. The constructor casts the
 * given ExpandableBase to View, so it must be a View. State survives recreation through a Bundle
 * under the keys expanded and expandedComponentIdHint.
 */
package ui.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandableHelper {
    private final View view;
    private boolean expanded = false;
    private int expandedComponentIdHint = 0;

    public ExpandableHelper(ExpandableBase expandable) {
        this.view = (View) expandable;
    }

    private void notifyParentOfChange() {
        // A parent that is not a CoordinatorLayout, including null when the view is detached, gets
        // no notification.
        ViewParent parent = this.view.getParent();
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout)parent).dispatchDependentViewsChanged(this.view);
        }

    }

    public int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void onRestoreInstanceState(Bundle bundle) {
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        // Only a restored expanded state notifies the parent; restoring collapsed matches the
        // default and sends nothing.
        if (this.expanded) {
            this.notifyParentOfChange();
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return bundle;
    }

    /**
     * Returns true and notifies only on an actual change; setting the same state twice returns
     * false the second time.
     */
    public boolean setExpanded(boolean expand) {
        if (this.expanded != expand) {
            this.expanded = expand;
            this.notifyParentOfChange();
            return true;
        } else {
            return false;
        }
    }

    public void setExpandedComponentIdHint(int resId) {
        this.expandedComponentIdHint = resId;
    }
}
