/*
 * Fills a vertical RecyclerView with rendered previews of every page of the book held by the
 * application, and reports a tap to the activity as the page position plus which half of the
 * screen was touched. The constructor registers every page model with a BitmapLoader. The adapter
 * made by setAdapter binds each row's render view either from a bitmap already loaded or through
 * an asynchronous load, and frees the bitmap and render view when the row is recycled.
 * boundPosition on each holder lets a late load callback tell whether its row has since been
 * reused.
 */
package app.editor;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.book.BookEditor;
import app.config.BookDocument;
import app.element.PageRenderer;
import app.model3.PageModel;
import app.print.DisplayUtils;
import app.listener.PageLoadListener;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import bitmapcache.BitmapLoader;
import bitmapcache.ItemBitmapCache;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.PageListActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;

import java.util.ArrayList;
import java.util.HashMap;

public class PageListController {
	private PageLoadListener pageLoadView;

	private BitmapLoader bitmapBuffer;

	private PageListActivity activity;
	private RecyclerView recyclerView;

	private ProgressDialog loadingDialog;

	// page data section
	private BookEditor bookControl;
	private ArrayList editDataList;

	private Sbook2EditActivity.PreviewMode viewMode = Sbook2EditActivity.PreviewMode.DOUBLE;

	/**
	 * True until the first bind, which therefore always goes through an asynchronous load even
	 * when a bitmap is already buffered.
	 */
	boolean initialLoad = true;
	int lastPosition = -1;
	private boolean reverseScroll = false;

	/**
	 * Maps a position to the render view last bound there, so recycling can uninit it; a rebind at
	 * the same position overwrites the entry.
	 */
	private HashMap renderViews = new HashMap();
	private boolean showProgress = false;

	public PageListController(PageListActivity activity, RecyclerView recyclerView) {
		this.activity = activity;
		this.recyclerView = recyclerView;
		if (activity instanceof PageLoadListener) {
			this.pageLoadView = (PageLoadListener) activity;
		}

		GlobalConfig app = (GlobalConfig) this.activity.getApplicationContext();

		this.loadingDialog = new ProgressDialog(activity);
		this.loadingDialog.setMessage(activity.getString(Strings.loading_msg));
		this.loadingDialog.setCancelable(false);

		bookControl = app.getBookControl();

		editDataList = bookControl.getAllEditDataStructres();
		bitmapBuffer = new BitmapLoader(activity.getApplicationContext());
		bitmapBuffer.setReadOffset(5);

		for (PageModel model : (ArrayList<PageModel>) editDataList) {
			this.bitmapBuffer.add(0, model);
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		this.recyclerView.setLayoutManager(layoutManager);
	}

	public void removeAllBufferImage() {
		if (this.bitmapBuffer != null) {
			this.bitmapBuffer.removeAllBufferImage();
		}
	}

	/**
	 * viewMode is read at bind time, so it is stored before the new adapter is attached.
	 */
	public void setAdapter(Sbook2EditActivity.PreviewMode viewMode) {
		this.viewMode = viewMode;
		PageAdapter adapter = new PageAdapter();
		recyclerView.setAdapter(adapter);
	}

	public class PageAdapter extends RecyclerView.Adapter {
		private BookEditorRenderView.WorkMode renderMode = BookEditorRenderView.WorkMode.RENDER_ONLY;

		int lastBoundPosition = -1;

		/**
		 * 페이지 번호를 표시한다.
		 */
		private void setPageLabels(String[] labels, TextView leftLabel, TextView rightLabel) {
			// With null labels the views keep whatever text they had; a single label leaves the
			// right label empty, and null entries show as empty text.
			if (labels == null) {
				return;
			}

			String leftPageLabel = labels[0];
			String rightPageLabel = labels.length > 1 ? labels[1] : "";

			leftPageLabel = leftPageLabel == null ? "" : leftPageLabel;
			rightPageLabel = rightPageLabel == null ? "" : rightPageLabel;

			leftLabel.setText(leftPageLabel);
			rightLabel.setText(rightPageLabel);
		}

		@Override
		public int getItemCount() {
			return editDataList.size();
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			final PageViewHolder viewHolder = (PageViewHolder) holder;
			final View rootLayout = viewHolder.rootLayout;
			final BookEditorRenderView renderView = viewHolder.renderView;
			viewHolder.boundPosition = position;
			TextView leftLabel = viewHolder.leftLabel;
			TextView rightLabel = viewHolder.rightLabel;

			String[] labels = bookControl.getPageLabelArray(position, false);

			setPageLabels(labels, leftLabel, rightLabel);

			PageModel bookData = (PageModel) editDataList.get(position);
			BookDocument pageData = bookData.getEditStructure();

			PageRenderer.PageDirection viewDirection = PageRenderer.PageDirection.DOUBLE;

			// In single mode each row shows one side: even positions are left pages and odd ones
			// right, e.g. position 3 gives RIGHT.
			if (viewMode == Sbook2EditActivity.PreviewMode.SINGLE) {
				viewDirection = (position % 2) == 0 ? PageRenderer.PageDirection.LEFT : PageRenderer.PageDirection.RIGHT;
			}

			ItemBitmapCache bitmap = null;

			if (bitmapBuffer.getItemCount() > 0) {
				bitmap = bitmapBuffer.get(position);
			}

			renderView.init(pageData, null, renderMode, viewDirection, bitmap);
			Log.w("dev", "onBildViewHolder Position : " + position);

			// Consuming every event, ACTION_DOWN included, is what lets ACTION_UP reach this
			// listener. The side is measured against half the screen width: on a 1080-pixel screen
			// a release at x = 300 is left of 540, so isHalfLeft is true.
			rootLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					event.getY();

					float screenWidth = DisplayUtils.getScreenWidth(activity);
					float screenHalf = screenWidth / 2.0f;

					if (event.getAction() == MotionEvent.ACTION_UP) {
						boolean isHalfLeft = x < screenHalf;
						activity.finishActivity(position, isHalfLeft);
					}
					return true;
				}
			});

			// A buffered bitmap is drawn straight away; otherwise it is loaded asynchronously and
			// drawn in the callback.
			if (bitmapBuffer.isLoded(position) && initialLoad != true) {
				renderView.setImgBuffer(bitmapBuffer.get(position));
				renderView.reDrawEelement();
				Log.w("dev", " bmp readed pos : " + position);
			} else {
				initialLoad = false;
				boolean reverseScrollTemp = false;
				// Direction is inferred from the previous bind: last 4 then 3 gives true, 3 then 4
				// gives false, and rebinding the same position keeps the earlier value.
				if (lastBoundPosition == position) {
					reverseScrollTemp = reverseScroll;
				} else if (lastBoundPosition > position) {
					reverseScrollTemp = true;
				}
				lastBoundPosition = position;
				reverseScroll = reverseScrollTemp;
				bitmapBuffer.asyncLoadBitmap(position, new BitmapLoader.LoadCallback() {

					@Override
					public void onStart() {
						if (showProgress == true && pageLoadView != null) {
							pageLoadView.showPageLoadProgress(true);
						}
					}

					@Override
					public void onColmplete(boolean result) {
						// The spinner is hidden whatever the result is. While the holder is still
						// bound to this position, its render view gets whatever the buffer holds.
						if (pageLoadView != null) {
							pageLoadView.showPageLoadProgress(false);
						}
						// The holder may have been recycled or rebound to another row while
						// loading, and drawing then would put this page in the wrong row.
						if (viewHolder.boundPosition != position) {
							return;
						}
						renderView.setImgBuffer(bitmapBuffer.get(position));
						renderView.reDrawEelement();
					}

					@Override
					public void doInBackground() {

					}
				});
			}

			// Also updated after buffered binds, so the next direction check compares against the
			// latest row bound.
			lastBoundPosition = position;
			renderViews.put(position, renderView);
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			super.onViewRecycled(holder);
			// getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item is no longer
			// in the adapter, and renderViews then holds nothing for it; resetting boundPosition
			// makes any load still pending for this holder skip drawing.
			int position = holder.getAdapterPosition();
			((PageViewHolder) holder).boundPosition = -1;
			bitmapBuffer.removeBufferImage(position);
			if (renderViews.containsKey(position)) {
				((BookEditorRenderView) renderViews.get(position)).unInit();
				renderViews.remove(position);
			}
		}

		@Override
		public PageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			android.content.Context context = viewGroup.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);

			View view = inflater.inflate(Layout.pagelistrow, viewGroup, false);
			return new PageViewHolder(view);
		}
	}

	/**
	 * The item view is cast to LinearLayout, so the row layout's root has to be one; boundPosition
	 * stays -1 while the holder shows no row.
	 */
	public static final class PageViewHolder extends RecyclerView.ViewHolder {
		BookEditorRenderView renderView = null;
		int boundPosition = -1;
		LinearLayout rootLayout;
		TextView leftLabel;
		TextView rightLabel;

		public PageViewHolder(View itemView) {
			super(itemView);
			this.rootLayout = (LinearLayout) itemView;
			this.renderView = (BookEditorRenderView) itemView.findViewById(ViewIds.pageView);
			this.leftLabel = (TextView) itemView.findViewById(ViewIds.leftPageLabel);
			this.rightLabel = (TextView) itemView.findViewById(ViewIds.rightPageLabel);
		}
	}

}
