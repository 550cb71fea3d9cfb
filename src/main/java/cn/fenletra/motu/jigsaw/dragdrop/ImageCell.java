/*
 * Image view that serves as both drag source and drop target for DragController. It carries an
 * item type, an index id and an image Uri set by its adapter. Dragging is off until
 * setAllowDrag(true). It accepts every drop, but its enter, exit, drop and completion callbacks do
 * nothing, so the drop's real effects happen in the broadcasts and the presenter.
 */
package cn.fenletra.motu.jigsaw.dragdrop;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ImageCell extends ImageView implements DragSource, DropTarget {
	private ItemType mItemType;
	/**
	 * Off by default, so DragController.startDrag refuses a cell until its adapter enables
	 * dragging.
	 */
	private boolean alowDrag = false;
	/**
	 * -1 until assigned; AlbumAdapter sets position + 100, and DragController broadcasts this
	 * value when a drag enters a jigsaw cell.
	 */
	public int indexId = -1;
	private Uri uri;
	private Context context;

	public ImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ImageCell(Context context) {
		super(context);
		this.context = context;
	}
	
	public ItemType getItemType() {
		return mItemType;
	}

	public void setItemType(ItemType type) {
		this.mItemType = type;
	}
	
	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public Uri getItemUri() {
		return uri;
	}

	public void setItemUri(Uri uri) {
		this.uri = uri;
	}
	public void setAllowDrag(boolean allow)
	{
		this.alowDrag = allow;
	}
	@Override
	public boolean allowDrag() {
		return alowDrag;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean performLongClick() {
		return super.performLongClick();
	}

	/**
	 * Returning null means the system drag carries no clip data.
	 */
	@Override
	public ClipData clipDataForDragDrop() {
		return null;
	}

	@Override
	public View dragDropView() {
		return this;
	}

	@Override
	public void onDragStarted() {
		
	}

	@Override
	public void onDropCompleted(DropTarget target, boolean success) {
		
	}

	/**
	 * Accepts every source, so any drop on a cell sets DragController's success flag.
	 */
	@Override
	public boolean allowDrop(DragSource source) {
		return true;
	}

	@Override
	public void onDragEnter(DragSource source) {
		
	}

	@Override
	public void onDragExit(DragSource source) {
		
	}

	@Override
	public void onDrop(DragSource source) {
		
	}
}
