/*
 * Supplies a ViewPager with page views, each a zoomable BookEditorRenderView that draws one
 * PageModel. instantiateItem inflates the page, reuses or creates the ItemBitmapCache for that
 * position, and registers the renderer by position. If the cache is not loaded yet, or a reload
 * was requested, it loads it in an AsyncTask and then redraws. destroyItem drops the renderer and
 * frees the cache, except for the page currently shown. In single-page mode each model is listed
 * twice, so its left and right halves become separate pages.
 */
package app.editor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zentalin.ilark.presentation.activities.Sbook2EditActivity.PreviewMode;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;
import com.zentalin.ilark.presentation.components.ExZoomView;
import com.zentalin.ilark.presentation.components.SwipeViewPager;

import app.model3.PageModel;

import bitmapcache.ItemBitmapCache;

import app.listener.PageLoadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.config.BookDocument;

import android.util.SparseArray;

import app.resources.Layout;
import app.resources.ViewIds;

import app.editor.EditActions;

import app.element.PageRenderer.PageDirection;

import app.print.ImageUtils;

import app.belrarel.ResourceStorage;

public class EditorPagerAdapter extends PagerAdapter {
	/**
	 * The activity and the editor are held weakly so the adapter does not keep them alive;
	 * instantiateItem resolves them on each call.
	 */
	protected WeakReference activityRef;
	protected WeakReference editorRef;
	private SwipeViewPager viewPager;

	protected ArrayList items = new ArrayList();
	protected BookEditorRenderView.WorkMode renderMode = BookEditorRenderView.WorkMode.IMAGE_SELECTOR;
	/**
	 * Maps each instantiated position to its renderer; getRenderer returns null for positions not
	 * currently built.
	 */
	protected SparseArray renderers = new SparseArray();
	protected PreviewMode pageMode = PreviewMode.DOUBLE;
	/**
	 * Maps each position to its bitmap cache. An entry outlives destroyItem only for the current
	 * page, so that page can be rebuilt without reloading.
	 */
	private SparseArray imageBuffers = new SparseArray();
	/**
	 * A one-shot flag: the next instantiateItem that sees it forces a load and clears it.
	 */
	private boolean reloadImage = false;
	private int lastPosition = 0;

	private boolean unusedFlag = false;
	/**
	 * Gates only the call that shows the progress indicator; the call that hides it in
	 * onPostExecute always runs when a listener exists.
	 */
	private boolean showProgress = true;
	private PageLoadListener progressListener;
    
    private boolean showTargetImageFrame = false;

	public EditorPagerAdapter(Activity activity, ArrayList<PageModel> list, EditActions editor, BookEditorRenderView.WorkMode mode, PreviewMode pageMode) {
		this.activityRef = new WeakReference(activity);
		if (editor != null) {
			editorRef = new WeakReference(editor);
		}
		renderMode = mode;
		this.pageMode = pageMode;

		// Progress is reported only when the activity implements PageLoadListener.
		if(activity instanceof PageLoadListener) {
			progressListener = (PageLoadListener) activity;
		}

		this.setEditDataStr(list);
	}

	/**
	  * 이미지 버퍼 삭제
	  */
	public void  clearCurrentImageBuffer() {
		// Does nothing until setViewPager has supplied a pager. Otherwise it frees the cache of
		// the page now showing.
		if(viewPager != null) {
			int pos = viewPager.getCurrentItem();
			if(pos > -1) {
				removeItem(pos);
			}
		}
	}

	boolean isCurrentPage(int pos) {
		if(viewPager == null) {
			return false;
		}

		if(viewPager.getCurrentItem() == pos ) {
			return true;
		}
		return false;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching the buffer before dropping the renderer stops the view from drawing bitmaps
		// that may be destroyed next. The current page's cache is kept, so a rebuild after
		// notifyDataSetChanged reuses it.
		container.removeView((LinearLayout) object);
		if (renderers.get(position) != null) {
			((BookEditorRenderView) renderers.get(position)).setImgBuffer(null);
			renderers.remove(position);
		}

		if(!isCurrentPage(position))
			removeItem(position);
	}

	@Override
	public int getCount() {
		return  this.items != null? this.items.size():0;
	}

	public PageModel getItem(int position) {
		// Returns null when the list is null or the position is past its end.
		if (this.items != null && this.items.size() > position)
			return (PageModel) items.get(position);
		return  null;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes every page be destroyed and rebuilt on
		// notifyDataSetChanged, so list or flag changes reach all pages.
		return  POSITION_NONE;
	}

	  
	public BookEditorRenderView getRenderer(int pageNo) {
		return (renderers.get(pageNo) != null)?((BookEditorRenderView)renderers.get(pageNo)) : null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Log.d("dev", "[] create pos : " + position);
		
		Context context = null;
		
		if (this.activityRef != null)
			context = (Context) activityRef.get();
	
		EditActions editObj = null;
		if (this.editorRef != null) {
			editObj =  (EditActions) editorRef.get();
		}
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(Layout.column_bookrenderer,null);
		
		final BookEditorRenderView renderView = (BookEditorRenderView) view.findViewById(ViewIds.bookEditorRenderView);
		final ExZoomView zoomView = (ExZoomView) view.findViewById(ViewIds.zoomView);
		zoomView.setParentViewPager(viewPager);
		zoomView.getZoom();

		BookDocument pageStrutercture = ((PageModel)items.get(position)).getEditStructure();

		// In double mode a page shows both halves. In single mode the list holds each model twice,
		// so even positions draw the left half and odd positions the right. For example, position
		// 5 is the third model's right half.
		PageDirection pageDirection = PageDirection.DOUBLE;
        if(pageMode == PreviewMode.SINGLE) { // 단면일때..
			pageDirection = (position % 2 == 0)? PageDirection.LEFT : PageDirection.RIGHT;
		}

        renderView.setShowTargetImageFrame(isShowTargetImageFrame());
        
		ItemBitmapCache bitmapCache = (ItemBitmapCache) imageBuffers.get(position);
		// Caches are created lazily per position, so the two positions of one model in single mode
		// get separate caches.
		if(bitmapCache == null) {
			bitmapCache = new ItemBitmapCache((PageModel) items.get(position), ImageUtils.SAMPLING_PIXEL, ResourceStorage.getInstance(context));
			imageBuffers.put(position, bitmapCache);
		}
		final ItemBitmapCache cache = bitmapCache;


		// The renderer gets the cache before it has loaded; onPostExecute attaches it again and
		// redraws once the bitmaps are ready.
		renderView.init(pageStrutercture, editObj, this.renderMode, pageDirection, (ItemBitmapCache) imageBuffers.get(position));

		container.addView(view);


		renderers.put(position, renderView);

		// The flag is cleared at once, so a single reload request affects only the page built
		// next. The load runs in doInBackground off the main thread. Attaching the buffer and
		// redrawing happen in onPostExecute on the main thread.
		if(cache.loadComplete() == false || reloadImage) {
			reloadImage = false;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if(showProgress) {
						if (progressListener != null) {
							progressListener.showPageLoadProgress(true);
						}
					}
				}
				@Override
				protected Void doInBackground(Void... params) {
					cache.load();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					renderView.setImgBuffer(cache);
					renderView.reDrawEelement();
					if (progressListener != null) {
						progressListener.showPageLoadProgress(false);
					}

				}
			}.execute();
		}

		this.lastPosition = position;
		return view;
	}

	public  boolean isReloadImage() {
		return reloadImage;
	}

	public  boolean isShowTargetImageFrame() {
		return showTargetImageFrame;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so identity comparison matches the two.
		return arg0 == arg1;
	}

	public void reloadImgBufferItem() {
	}

	public void  removeAllBitmap() {
	}


	/**
	 * Destroys the cache and forgets it; a position with no cache is a no-op.
	 */
	public void removeItem(int position) {
		if(imageBuffers.get(position) != null) {
			((ItemBitmapCache)imageBuffers.get(position)).destroy();
			imageBuffers.remove(position);
		}
	}


	public void setEditDataStr(ArrayList<PageModel> list) {
		// Double mode keeps the caller's list by reference. Any other mode builds a new list with
		// each model added twice, so [A, B] becomes [A, A, B, B], or four pages. A null or empty
		// input gives an empty list.
		if(this.pageMode == PreviewMode.DOUBLE){
			this.items = list;
		}else {
			this.items = new ArrayList<>();
			if(list != null && list.size() > 0) {
				for (PageModel item : list) {
					this.items.add(item);
					this.items.add(item);
				}
			}
		}

		reloadImgBufferItem();
	}


	public void setReloadImage(boolean reloadImage) {
		this.reloadImage = reloadImage;
	}


	public void setShowTargetImageFrame(boolean showTargetImageFrame) {
		this.showTargetImageFrame = showTargetImageFrame;
	}

	/**
	 * isCurrentPage and clearCurrentImageBuffer rely on this pager. Zoom views built in
	 * instantiateItem receive whichever pager is set at that moment.
	 */
	public void setViewPager(SwipeViewPager pager) {viewPager = pager;}
}
