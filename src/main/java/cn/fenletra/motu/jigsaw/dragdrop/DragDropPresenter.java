/*
 * Host callbacks DragController uses to gate drags and report their start and end.
 */
package cn.fenletra.motu.jigsaw.dragdrop;

public interface DragDropPresenter {
	public boolean isDragDropEnabled();
	public void onDragStarted(DragSource source);
	public void onDropCompleted(DropTarget target, boolean success);
}
