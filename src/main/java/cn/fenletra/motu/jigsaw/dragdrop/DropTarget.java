/*
 * Contract for a view that accepts, tracks and receives drops.
 */
package cn.fenletra.motu.jigsaw.dragdrop;

import android.view.View;

public interface DropTarget {
	public View dragDropView();
	public boolean allowDrop(DragSource source);
	public void onDragEnter(DragSource source);
	public void onDragExit(DragSource source);
	public void onDrop(DragSource source);
}
