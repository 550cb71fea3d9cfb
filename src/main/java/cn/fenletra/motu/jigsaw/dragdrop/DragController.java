/*
 * Connects Android's drag events to the app's own drag source, drop target and presenter callbacks
 * for image cells. startDrag runs first: it accepts only a draggable ImageCell, records it as the
 * current source and starts the system drag. onDrag is registered on each cell, so every event
 * arrives once per listening view. The shared fields mDragSource, mDropTarget, mDragging and
 * mDropSuccess carry one drag from its start to its end. ENTERED and DROP on a jigsaw cell also
 * send local broadcasts, and ENDED reports to the source and the presenter and then clears the
 * state.
 */
package cn.fenletra.motu.jigsaw.dragdrop;

import android.content.Context;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DragController implements View.OnDragListener {
	/**
	 * Host that can block drags and is told when a drag starts and when it completes; may be null,
	 * and every use checks for that.
	 */
	private DragDropPresenter mPresenter;

	/**
	 * Set by the first ACTION_DRAG_STARTED and cleared on ACTION_DRAG_ENDED, so the per-view
	 * copies of those events are acted on only once.
	 */
	private boolean mDragging;
	private boolean mDropSuccess;
	private DragSource mDragSource;
	private DropTarget mDropTarget;
	private Context context;
	public ImageCell selImageCell = null;

	public DragController(Context context, DragDropPresenter presenter) {
		this.context = context;
		mPresenter = presenter;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Returning false to ACTION_DRAG_STARTED unsubscribes this view from the rest of the drag,
		// so a disabled presenter silences every cell.
		if (mPresenter != null && !mPresenter.isDragDropEnabled())
			return false;
		DragSource source = null;
		try {
			source = (DragSource) v;
		} catch (ClassCastException e) {
		}
		// This local shadows the field; the field is written only on enter, drop and the resets,
		// and it is what the end-of-drag callbacks receive.
		DropTarget mDropTarget = null;
		boolean hasDropTarget = true;
		try {
			mDropTarget = (DropTarget) v;
		} catch (ClassCastException e) {
			hasDropTarget = false;
		}
		ImageCell mCell = null;
		try {
			mCell = (ImageCell) v;
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			// Every listening view gets ACTION_DRAG_STARTED, so only the first copy notifies the
			// presenter and resets mDropSuccess.
			if (!mDragging) {
				mDragging = true;
				mDropSuccess = false;
				if (mPresenter != null)
					mPresenter.onDragStarted(this.mDragSource);
			}
			// Returning true keeps this view subscribed to the later events of the drag.
			return true;
		case DragEvent.ACTION_DRAG_ENTERED:
			if (mCell == null)
				return false;
			if (mCell.getItemType() == ItemType.ITEM_JIGSWA) {
				// 广播 enter jigsaw image
				Intent intent = new Intent();
				intent.setAction("com.cyrinix.lguplusprint.enter.image");
				intent.putExtra("indexId", mCell.getIndexId());
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			if (hasDropTarget) {
				mDropTarget.onDragEnter(this.mDragSource);
				this.mDropTarget = mDropTarget;
				return true;
			}
			return false;
		case DragEvent.ACTION_DRAG_EXITED:
			if (hasDropTarget) {
				// Clearing the remembered target here means a drag released outside any cell ends
				// with a null target.
				this.mDropTarget = null;
				mDropTarget.onDragExit(this.mDragSource);
				return true;
			}
			return false;
		case DragEvent.ACTION_DROP:
			if (mCell == null)
				return false;
			if (mCell.getItemType() == ItemType.ITEM_JIGSWA) {
				// 广播 drop jigsaw image
				Intent intent = new Intent();
				intent.setAction("com.cyrinix.lguplusprint.drop.image");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			if (hasDropTarget) {
				// A refused drop is still consumed (returns true), but mDropSuccess stays false,
				// so ENDED reports failure.
				if (mDropTarget.allowDrop(this.mDragSource)) {
					mDropTarget.onDrop(this.mDragSource);
					this.mDropTarget = mDropTarget;
					mDropSuccess = true;
				}
				return true;
			}
			return false;
		case DragEvent.ACTION_DRAG_ENDED:
			boolean success = false;
			// ACTION_DRAG_ENDED also reaches every view; the first one reports and clears
			// mDragging, and the rest then return false.
			if (mDragging) {
				success = true;
				if (this.mDragSource != null) {
					this.mDragSource.onDropCompleted(this.mDropTarget,
							this.mDropSuccess);
				}
				if (mPresenter != null)
					mPresenter.onDropCompleted(this.mDropTarget,
							this.mDropSuccess);
			}
			mDragging = false;
			this.mDragSource = null;
			this.mDropTarget = null;
			return success;
		default:
			break;
		}
		return false;
	}

	/**
	 * Must be called before the system drag begins, because onDrag reads the source only from the
	 * mDragSource field.
	 */
	public boolean startDrag(final View v) {
		try {
			selImageCell = (ImageCell) v;
		} catch (ClassCastException e) {
			selImageCell = null;
		}
		if (selImageCell == null)
			return false;
		DragSource mDragSource = null;
		boolean hasDragSource = true;
		try {
			mDragSource = (DragSource) v;
		} catch (ClassCastException e) {
			hasDragSource = false;
		}
		if (!hasDragSource) {
			return false;
		}
		if (!mDragSource.allowDrag()) {
			return false;
		}
		// Cleared so that the coming ACTION_DRAG_STARTED is treated as a new drag and reaches the
		// presenter.
		mDragging = false;
		mDropSuccess = false;
		this.mDragSource = mDragSource;
		this.mDropTarget = null;

		// Local state is null, so the dragged cell is known only through this controller's fields,
		// not through the event.
		v.startDrag(mDragSource.clipDataForDragDrop(), new View.DragShadowBuilder(v), null, 0);

		return true;
	}
}
