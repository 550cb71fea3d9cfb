/*
 * Feeds a RecyclerView strip of page thumbnails for the book editor and keeps one page marked as
 * selected. The constructor takes the BookEditor from the application's GlobalConfig, keeps the
 * activity, recycler, editor and page list through weak references, and installs a
 * LinearLayoutManager. setAdapter must then install one of the two adapters, which bind each row's
 * page labels, a tap handler calling the activity's movePage, a background-loaded image and the
 * selection check. Both adapters record the holder bound at each position, so showSelectCheck can
 * move the check directly, after which positioningCorrection scrolls the selection fully into
 * view.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;

import app.book.BookEditor;
import app.config.BookDocument;
import app.element.PageRenderer;
import app.model3.PageModel;
import app.belrarel.ResourceStorage;
import app.print.ImageUtils;
import app.resources.Dimen;
import app.resources.Layout;
import app.resources.ViewIds;

import bitmapcache.ItemBitmapCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import android.util.SparseArray;

public class PageNavigator {
    private WeakReference recyclerRef;
    private WeakReference bookControlRef;
    /**
     * Points at the list fetched from the editor; if nothing else holds that list it can be
     * collected, after which getItemCount returns 0.
     */
    private WeakReference dataSetRef;
    private WeakReference activityRef;
    boolean autoScroll = true;
    int pendingPosition = -1;
    private boolean busy = false;
    private LinearLayoutManager layoutManager;
    private boolean reloading = false;

    /**
     * Selected page position, read by each bind to show or hide the check and moved by
     * showSelectCheck.
     */
    int selectedPosition = 0;
    /**
     * Set by setAdapter; RenderModeAdapter picks per-page directions only when this is SINGLE.
     */
    private Sbook2EditActivity.PreviewMode adapterMode = Sbook2EditActivity.PreviewMode.DOUBLE;
    /**
     * Chooses which adapter setAdapter installs: ImageModeAdapter when true, RenderModeAdapter
     * when false.
     */
    private boolean useImageMode = true;

    /**
     * Uses completely visible positions, so a half-shown selected row also counts as off screen.
     * With rows 3 to 6 fully visible and 8 selected, the view scrolls to 8; if no row is fully
     * visible, both finders return RecyclerView.NO_POSITION (-1) and any selected position of 0 or
     * more triggers the scroll.
     */
    public void positioningCorrection() {
        int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePos = layoutManager.findLastCompletelyVisibleItemPosition();
        // scroll only when the selected page is not fully visible
        if ((selectedPosition < firstVisiblePos) || (selectedPosition > lastVisiblePos)) {
            if (selectedPosition > firstVisiblePos) {
                layoutManager.scrollToPosition(selectedPosition);
            } else {
                layoutManager.scrollToPosition(selectedPosition);
            }
        }
    }

    /**
     * Lets showSelectCheck fetch the holder currently bound at a position without knowing which
     * adapter is installed; null means no row is bound there.
     */
    interface ViewHolderProvider {
        public PageViewHolder getViewHolder(int position);
    }

    /**
     * Caches a row's views by id; each adapter casts renderer to the view type it expects, an
     * ImageView or a BookEditorRenderView.
     */
    public static final class PageViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rootView;
        FrameLayout pageLabelFrame;
        TextView leftPageLabel;
        TextView rightPageLabel;
        TextView centerPageLabel;
        View renderer = null;
        ImageView selectCheck;

        /**
         * Element 0 is the left label and element 1 the right; when they match, the label is
         * centered instead. Example: {"3","4"} shows 3 left and 4 right, {"5","5"} shows 5
         * centered, and {"5"} shows 5 left with an empty right, because the missing right label
         * becomes "". A null array leaves the labels untouched, and an empty array fails on
         * element 0.
         */
        private void setPageLabels(String[] pageLabels) {
            if (pageLabels == null) {
                return;
            }
            int size = pageLabels.length;
            String centerLabel = pageLabels[0];
            String rightLabel = (size > 1) ? pageLabels[1] : "";
            if (centerLabel == null) {
                centerLabel = "";
            }
            String leftLabel = centerLabel;

            if (rightLabel == null) {
                rightLabel = "";
            }
            if (leftLabel.equals(rightLabel)) {
                centerPageLabel.setText(leftLabel);
                leftPageLabel.setText("");
                rightPageLabel.setText("");
            } else {
                centerPageLabel.setText("");
                leftPageLabel.setText(leftLabel);
                rightPageLabel.setText(rightLabel);
            }
        }

        public PageViewHolder(View row) {
            super(row);
            this.rootView = (ViewGroup) row;
            this.pageLabelFrame = (FrameLayout) row.findViewById(ViewIds.pageLabelFrame);
            this.renderer = row.findViewById(ViewIds.renderer);
            this.leftPageLabel = (TextView) row.findViewById(ViewIds.leftPageLabel);
            this.rightPageLabel = (TextView) row.findViewById(ViewIds.rightPageLabel);
            this.centerPageLabel = (TextView) row.findViewById(ViewIds.centerPageLabel);
            this.selectCheck = (ImageView) row.findViewById(ViewIds.selectCheck);
        }

        /**
         * GONE removes the check from layout rather than only hiding it.
         */
        public void showSelectCheck(boolean showFlag) {
            selectCheck.setVisibility(showFlag ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Shows each page as a bitmap thumbnail decoded off the main thread; bound holders are tracked
     * in a SparseArray keyed by adapter position.
     */
    public class ImageModeAdapter extends RecyclerView.Adapter implements ViewHolderProvider {
        private SparseArray viewHolders = new SparseArray();
        private BookEditorRenderView.WorkMode renderMode = BookEditorRenderView.WorkMode.RENDER_ONLY;
        /**
         * Thumbnail size passed to toBitmap; 250 stays only when no context is available as the
         * adapter is built, otherwise dimension resources replace it.
         */
        public float imgW = 250;
        public float imgH = 250;

        int lastBoundPosition = -1;

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            View row = LayoutInflater.from(container.getContext()).inflate(Layout.mpod3_pagenavigation_imagemode_row, container, false);
            PageViewHolder holder = new PageViewHolder(row);

            return holder;
        }

        /**
         * getContext is the outer navigator's, so this reads the activity's resources through its
         * weak reference.
         */
        public ImageModeAdapter() {
            Context context = getContext();
            if (context != null) {
                imgW = context.getResources().getDimensionPixelSize(Dimen.page_navigation_image_column_w);
                imgH = context.getResources().getDimensionPixelSize(Dimen.page_navigation_image_column_h);

            }
        }

        @Override
        public PageViewHolder getViewHolder(int position) {
            Object obj = viewHolders.get(position);
            return (PageViewHolder) obj;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;

            final View rootView = pageViewHolder.rootView;
            final ImageView imageView = (ImageView) pageViewHolder.renderer;

            BookEditor bookController;

            if (bookControlRef != null) {
                bookController = ((BookEditor) bookControlRef.get());
                if (bookController != null) {
                    // Labels come from the editor for this position; with the editor gone, the row
                    // keeps its previous labels.
                    String pageLabels[] = bookController.getPageLabelArray(position, false);
                    pageViewHolder.setPageLabels(pageLabels);
                }
            }
            // The listener captures the bind-time position; a rebind replaces it, so a tap reports
            // the page last bound to this row.
            rootView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickView) {
                    Sbook2EditActivity activity = (Sbook2EditActivity) activityRef.get();
                    if (activity != null) {
                        activity.movePage(position);
                    }
                }
            });

            final Context context = getContext();

            if (dataSetRef != null && context != null) {
                final ArrayList<PageModel> list = (ArrayList<PageModel>) dataSetRef.get();
                // AsyncTask.execute runs tasks one at a time on a shared background thread, so
                // thumbnails decode in bind order.
                AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        Bitmap thumb = null;
                        if (list != null) {
                            PageModel pageImage = list.get(position);
                            thumb = pageImage.toBitmap(context, imgW, imgH);
                        }
                        return thumb;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        // A holder recycled and rebound while decoding fails this check: bound to
                        // page 4 and then rebound to 12, it drops its page-4 bitmap instead of
                        // overwriting page 12.
                        if (bitmap != null && pageViewHolder.getAdapterPosition() == position) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                };
                task.execute();
            }

            // Set on each bind because recycled holders carry the check state of whatever page
            // they showed before.
            pageViewHolder.showSelectCheck(((selectedPosition == position) ? true : false));
            // Registered so getViewHolder finds it; onViewRecycled removes the entry before the
            // holder is reused.
            viewHolders.put(position, pageViewHolder);
            lastBoundPosition = position;
        }

        @Override
        public int getItemCount() {
            // Reads the weak list each time, so a list swapped in by reloadDataset is picked up on
            // the next layout pass.
            ArrayList<PageModel> list = (ArrayList<PageModel>) dataSetRef.get();
            return (list != null) ? list.size() : 0;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // SparseArray.indexOfValue compares by identity, giving the key this holder was stored
            // under, or -1 when it was never registered.
            int index = viewHolders.indexOfValue(holder);
            int position = (index >= 0) ? viewHolders.keyAt(index) : -1;

            if (viewHolders.get(position) != null) {
                if (((PageNavigator.PageViewHolder) viewHolders.get(position)).renderer instanceof ImageView) {
                    ImageView img = (ImageView) ((PageNavigator.PageViewHolder) viewHolders.get(position)).renderer;
                    // Dropping the bitmap keeps a recycled row from holding the previous
                    // thumbnail.
                    img.setImageBitmap(null);
                }
                viewHolders.remove(position);
            }
        }
    }

    /**
     * Renders each page live in a BookEditorRenderView whose image cache is filled off the main
     * thread; bound holders are tracked in a HashMap keyed by position.
     */
    public class RenderModeAdapter extends RecyclerView.Adapter implements ViewHolderProvider {
        private HashMap viewHolders = new HashMap();
        private BookEditorRenderView.WorkMode renderMode = BookEditorRenderView.WorkMode.RENDER_ONLY;

        int lastBoundPosition = -1;

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            View row = LayoutInflater.from(container.getContext()).inflate(Layout.mpod3_pagenavigation_row, container, false);
            PageViewHolder holder = new PageViewHolder(row);

            return holder;
        }

        @Override
        public PageViewHolder getViewHolder(int position) {
            Object obj = viewHolders.get(position);
            return (PageViewHolder) obj;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;

            final View rootView = pageViewHolder.rootView;
            final BookEditorRenderView renderer = (BookEditorRenderView) pageViewHolder.renderer;
            BookEditor bookController;

            if (bookControlRef != null) {
                bookController = ((BookEditor) bookControlRef.get());
                if (bookController != null) {
                    String pageLabels[] = bookController.getPageLabelArray(position, false);
                    pageViewHolder.setPageLabels(pageLabels);
                }
            }
            // Without a page list, only the labels, the check and the holder registration below
            // happen: no tap handler and no render.
            if (dataSetRef != null) {
                ArrayList<PageModel> list = (ArrayList<PageModel>) dataSetRef.get();
                PageModel pageImage = list.get(position);
                final BookDocument editStructure = pageImage.getEditStructure();
                PageRenderer.PageDirection direction = PageRenderer.PageDirection.DOUBLE;
                // In SINGLE mode even positions render LEFT and odd ones RIGHT, so position 3 is
                // RIGHT; any other mode renders DOUBLE.
                if (adapterMode == Sbook2EditActivity.PreviewMode.SINGLE) {
                    direction = (position % 2 == 0) ? PageRenderer.PageDirection.LEFT : PageRenderer.PageDirection.RIGHT;
                }
                Context context = getContext();
                // Returning here also skips the check, the tap handler and the holder
                // registration, so getViewHolder will not find this row.
                if (context == null) {
                    return;
                }

                // A fresh cache is made for each bind; the renderer is initialised with it before
                // loading, and gets it as its image buffer only after load finishes.
                final ItemBitmapCache bitmapCache = new ItemBitmapCache(pageImage, ImageUtils.SAMPLING_PIXEL, ResourceStorage.getInstance(context));
                renderer.init(editStructure, null, renderMode, direction, bitmapCache);

                rootView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View clickView) {
                        Sbook2EditActivity activity = (Sbook2EditActivity) activityRef.get();
                        if (activity != null) {
                            activity.movePage(position);
                        }
                    }
                });
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        bitmapCache.load();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Skips a holder rebound to another page while the cache loaded, so one
                        // page's images never reach another page's renderer.
                        if (pageViewHolder.getAdapterPosition() != position) {
                            return;
                        }

                        renderer.setImgBuffer(bitmapCache);

                        renderer.reDrawEelement();
                    }
                };
                task.execute();
            }
            pageViewHolder.showSelectCheck(((selectedPosition == position) ? true : false));
            viewHolders.put(position, pageViewHolder);
            lastBoundPosition = position;
        }

        @Override
        public int getItemCount() {
            ArrayList<PageModel> list = (ArrayList<PageModel>) dataSetRef.get();
            return (list != null) ? list.size() : 0;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // positionOf scans the map for this exact holder and returns -1 when it is absent,
            // which containsKey then rejects.
            int position = positionOf(holder);

            if (viewHolders.containsKey(position)) {
                if (((PageViewHolder) viewHolders.get(position)).renderer instanceof BookEditorRenderView) {
                    BookEditorRenderView renderView = (BookEditorRenderView) ((PageViewHolder) viewHolders.get(position)).renderer;
                    // unInit undoes the init done at bind before the holder is reused.
                    renderView.unInit();
                }
                viewHolders.remove(position);
            }
        }

        private int positionOf(RecyclerView.ViewHolder holder) {
            for (Object key : viewHolders.keySet()) {
                if (viewHolders.get(key) == holder) {
                    return (Integer) key;
                }
            }
            return -1;
        }
    }

    /**
     * The recycler is read straight back from the weak reference while the caller still holds it,
     * so it is non-null here. No adapter is set yet; setAdapter has to run before reloadDataset or
     * showSelectCheck, which use the adapter without a null check.
     */
    public PageNavigator(final Sbook2EditActivity activity, RecyclerView recycler, boolean isVertical) {
        activityRef = new WeakReference(activity);
        recyclerRef = new WeakReference(recycler);
        // The application object must be a GlobalConfig for this cast to succeed.
        BookEditor bookController = ((GlobalConfig) activity.getApplicationContext()).getBookControl();
        bookControlRef = new WeakReference(bookController);
        ArrayList<PageModel> list = bookController.getAllEditDataStructres();
        dataSetRef = new WeakReference(list);
        layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        layoutManager.setOrientation((isVertical) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);


        RecyclerView ocoroRecycler = (RecyclerView) recyclerRef.get();
        ocoroRecycler.setLayoutManager(layoutManager);
    }

    public Context getContext() {
        // Null once the activity is collected; the adapters check for that.
        Context context = (activityRef != null) ? (Context) activityRef.get() : null;
        return context;
    }

    /**
     * The mode is stored before the new adapter is created so that its binds read it; each call
     * builds a fresh adapter and discards the previous holder map.
     */
    public void setAdapter(Sbook2EditActivity.PreviewMode mode) {
        this.adapterMode = mode;
        if (recyclerRef != null) {
            RecyclerView ocoroRecycler = (RecyclerView) recyclerRef.get();
            if (ocoroRecycler != null) {
                ocoroRecycler.setAdapter((useImageMode) ? new PageNavigator.ImageModeAdapter() : new PageNavigator.RenderModeAdapter());
            }
        }
    }

    public void notifyDataSetChanged() {
        // The NullPointerException catch turns a collected recycler or a missing adapter into a
        // no-op.
        try {
            ((RecyclerView) recyclerRef.get()).getAdapter().notifyDataSetChanged();
        } catch (NullPointerException e) {
        }
    }

    public void removeAllBufferImage() {
    }

    /**
     * Fetches the page list again from the editor and rebinds every row so the adapters read the
     * new list; does nothing once the editor is collected.
     */
    public void reloadDataset() {
        BookEditor bookController = (BookEditor) bookControlRef.get();
        if (bookController != null) {
            ArrayList<PageModel> list = bookController.getAllEditDataStructres();
            dataSetRef = new WeakReference(list);
            if (recyclerRef != null) {
                RecyclerView recyclerView = (RecyclerView) recyclerRef.get();
                if (recyclerView != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Example: moving from 2 to 7 hides the check on the holder at 2 and shows it on 7, where
     * those rows are bound; unbound rows pick up the state on their next bind because
     * selectedPosition is updated below. The scroll runs even when the recycler is gone, since the
     * layout manager is held strongly.
     */
    public void showSelectCheck(int position) {
        RecyclerView recyclerView = (RecyclerView) recyclerRef.get();
        if (recyclerView != null) {
            int lastSelected = selectedPosition;
            int currentSelected = position;
            ViewHolderProvider provider = (ViewHolderProvider) recyclerView.getAdapter();
            PageViewHolder lastPageViewHolder = provider.getViewHolder(lastSelected);
            PageViewHolder currentPageVieHolder = provider.getViewHolder(currentSelected);
            if (lastPageViewHolder != null) {
                lastPageViewHolder.showSelectCheck(false);
            }
            if (currentPageVieHolder != null) {
                currentPageVieHolder.showSelectCheck(true);
            }
        }
        selectedPosition = position;
        positioningCorrection();
    }
}
