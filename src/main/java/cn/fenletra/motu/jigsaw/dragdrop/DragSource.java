/*
 * Contract for a view that can begin a drag and learn its outcome.
 */
package cn.fenletra.motu.jigsaw.dragdrop;

import android.content.ClipData;
import android.view.View;

public interface DragSource {
	public View dragDropView();
	public boolean allowDrag();
	public void onDragStarted();
	public ClipData clipDataForDragDrop();
	public void onDropCompleted(DropTarget target, boolean success);
}
