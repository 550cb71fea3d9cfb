/*
 * Expandable view contract that adds a settable component id hint to ExpandableBase.
 */
package ui.expandable;

public interface Expandable extends ExpandableBase {
    int getExpandedComponentIdHint();
    @Override
    boolean isExpanded();
    @Override
    boolean setExpanded(boolean expanded);

    void setExpandedComponentIdHint(int resId);
}
