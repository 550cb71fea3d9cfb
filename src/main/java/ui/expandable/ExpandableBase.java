package ui.expandable;

/**
 * A view that can be expanded and collapsed; ExpandableHelper keeps that state for it.
 */
public interface ExpandableBase {
    boolean isExpanded();

    boolean setExpanded(boolean expanded);
}
