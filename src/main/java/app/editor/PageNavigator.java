/*
 * Drives a ViewPager of book pages in an editor and keeps its arrows and page labels in step with
 * it. The activity, pager, book editor, page list, arrows and callbacks are all held through weak
 * references, so any of them can read as null after collection. setAdapter builds the
 * EditorPagerAdapter and must run before the methods that use the adapter without a null check.
 * Arrow clicks call prevPage or nextPage to move the pager. The pager's page-change listener then
 * hides the arrows once, rewrites the front and rear labels, clears selections, records the page,
 * tells the book editor and asks the activity to refresh its UI.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.zentalin.ilark.presentation.activities.EditActivityView;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity.PreviewMode;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;
import com.zentalin.ilark.presentation.components.BookEditorRenderView.WorkMode;
import com.zentalin.ilark.presentation.components.SwipeViewPager;

import app.book.BookEditor;
import app.config.SvgElement;
import app.editor.adapter.EditorPagerAdapter;
import app.element.PageRenderer;
import app.element.ViewElement;
import app.model3.PageModel;
import app.print.DisplayUtils;
import app.resources.AnimationResources;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class PageNavigator {
    public static final int PAGEMARGIN_NORMAL = 30;
    /**
     * Each reference field is also left null or empty when its target is missing; itemsRef in
     * particular stays null when a constructor gets a null book editor.
     */
    private WeakReference activityRef;
    private WeakReference pagerRef;
    private WeakReference bookDataRef;
    /**
     * The page list used for bounds in nextPage, for labels in onPageSelected and for indexAt; it
     * is chosen by the constructor or replaced by setItems.
     */
    private WeakReference itemsRef;
    private WeakReference leftArrowRef;
    private WeakReference rightArrowRef;
    private WeakReference callbacksRef;

    private EditorPagerAdapter adapter;
    /**
     * Loaded by every constructor and played when invisibleArrowButton hides the arrows.
     */
    private Animation arrowAnimation;

    /**
     * Both are updated only in onPageSelected while page selection is enabled; currentPage starts
     * at 0, so the first selection also clears the selection on page 0.
     */
    private int currentPage;
    private int previousPage;
    /**
     * Set by the first page selection; nothing in this class makes the arrows visible again after
     * that.
     */
    private boolean arrowsHidden;
    /**
     * Each array holds views that all show the same text, so several layouts can mirror one label.
     */
    private TextView[] frontPageLabels;
    private TextView[] rearPageLabels;
    private TextView[] totalPageLabels;
    /**
     * When false, onPageSelected still rewrites the labels but skips clearing selections, page
     * bookkeeping and the UI refresh.
     */
    private boolean pageSelectEnabled = true;
    /**
     * Replaced by setAdapter, which also passes it to the new adapter.
     */
    private Sbook2EditActivity.PreviewMode previewMode = Sbook2EditActivity.PreviewMode.DOUBLE;

    /**
     * Copied into the adapter only when setAdapter runs, so a change takes effect with the next
     * adapter.
     */
    private boolean showTargetImageFrame = false;



    /**
     * Wraps each single label view in a one-element array; the page list becomes the book editor's
     * full edit data.
     */
    public PageNavigator(Activity activity, ViewPager pager, BookEditor bookEditor, View leftArrow, View rightArrow, TextView frontPageLabel, TextView totalPageLabel, TextView rearPageLabel, EditActions callbacks) {
        this(activity, pager, bookEditor, leftArrow, rightArrow, new TextView[] { frontPageLabel }, new TextView[] { totalPageLabel }, new TextView[] { rearPageLabel }, callbacks);
    }

    /**
     * Same wrapping, but with a caller-supplied page list.
     */
    public PageNavigator(Activity activity, ViewPager pager, BookEditor bookEditor, View leftArrow, View rightArrow, TextView frontPageLabel, TextView totalPageLabel, TextView rearPageLabel, EditActions callbacks, ArrayList<PageModel> items) {
        this(activity, pager, bookEditor, leftArrow, rightArrow, new TextView[] { frontPageLabel }, new TextView[] { totalPageLabel }, new TextView[] { rearPageLabel }, callbacks, items);
    }

    /**
     * Same wrapping; usePages selects which book editor list is used.
     */
    public PageNavigator(Activity activity, ViewPager pager, BookEditor bookEditor, View leftArrow, View rightArrow, TextView frontPageLabel, TextView totalPageLabel, TextView rearPageLabel, EditActions callbacks, boolean usePages) {
        this(activity, pager, bookEditor, leftArrow, rightArrow, new TextView[] { frontPageLabel }, new TextView[] { totalPageLabel }, new TextView[] { rearPageLabel }, callbacks, usePages);
    }

    /**
     * With a non-null book editor the page list is getAllEditDataStructres(); otherwise itemsRef
     * stays null.
     */
    public PageNavigator(Activity activity, ViewPager pager, BookEditor bookEditor, View leftArrow, View rightArrow,
                         TextView[] frontPageLabels,
                         TextView[] totalPageLabels, TextView[] rearPageLabels, EditActions callbacks) {
        this.activityRef = new WeakReference(activity);
        this.pagerRef = new WeakReference(pager);
        this.bookDataRef = new WeakReference(bookEditor);
        if (bookEditor != null) {
            this.itemsRef = new WeakReference(bookEditor.getAllEditDataStructres());
        }
        this.leftArrowRef = new WeakReference(leftArrow);
        this.rightArrowRef = new WeakReference(rightArrow);
        // Instance field initialisers run before this body, so the click listeners already exist
        // when they are attached here.
        attachArrows(leftArrow, rightArrow);
        this.totalPageLabels = totalPageLabels;
        this.rearPageLabels = rearPageLabels;
        this.frontPageLabels = frontPageLabels;
        this.callbacksRef = new WeakReference(callbacks);
        if (pager != null) {
            pager.addOnPageChangeListener(this.pageChangeListener);
            // ViewPager raises a limit below 1 to 1, so the neighbouring pages are still kept.
            pager.setOffscreenPageLimit(0);
        }
        this.arrowAnimation = AnimationUtils.loadAnimation(activity, AnimationResources.arrowinvisible);
    }

    /**
     * The supplied list is stored only when bookEditor is non-null, but it must be non-null in any
     * case because its size is read directly below.
     */
    public PageNavigator(Activity activity, ViewPager pager, BookEditor bookEditor, View leftArrow, View rightArrow, TextView[] frontPageLabels,
                         TextView[] totalPageLabels, TextView[] rearPageLabels, EditActions callbacks, ArrayList<PageModel> items) {
        this.activityRef = new WeakReference(activity);
        this.pagerRef = new WeakReference(pager);
        this.bookDataRef = new WeakReference(bookEditor);
        if (bookEditor != null) {
            this.itemsRef = new WeakReference(items);
        }
        this.leftArrowRef = new WeakReference(leftArrow);
        this.rightArrowRef = new WeakReference(rightArrow);
        attachArrows(leftArrow, rightArrow);
        // With zero or one page both arrows become GONE; any exception, such as from a null arrow
        // view, is swallowed. Example: a one-page list hides both arrows.
        if (items.size() < 2) {
            try {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
        this.totalPageLabels = totalPageLabels;
        this.rearPageLabels = rearPageLabels;
        this.frontPageLabels = frontPageLabels;
        this.callbacksRef = new WeakReference(callbacks);
        if (pager != null) {
            pager.addOnPageChangeListener(this.pageChangeListener);
            pager.setOffscreenPageLimit(0);
        }
        this.arrowAnimation = AnimationUtils.loadAnimation(activity, AnimationResources.arrowinvisible);
    }

    /**
     * usePages true takes bookEditor.getPages(); false takes getAllEditDataStructres().
     */
    public PageNavigator(Activity activity, ViewPager pager, BookEditor bookEditor, View leftArrow, View rightArrow, TextView[] frontPageLabels,
                         TextView[] totalPageLabels, TextView[] rearPageLabels, EditActions callbacks, boolean usePages) {
        this.activityRef = new WeakReference(activity);
        this.pagerRef = new WeakReference(pager);
        this.bookDataRef = new WeakReference(bookEditor);
        if (bookEditor != null) {
            if (!usePages) {
                this.itemsRef = new WeakReference(bookEditor.getAllEditDataStructres());
            } else {
                this.itemsRef = new WeakReference(bookEditor.getPages());
            }
        }

        this.leftArrowRef = new WeakReference(leftArrow);
        this.rightArrowRef = new WeakReference(rightArrow);
        attachArrows(leftArrow, rightArrow);
        this.totalPageLabels = totalPageLabels;
        this.rearPageLabels = rearPageLabels;
        this.frontPageLabels = frontPageLabels;
        this.callbacksRef = new WeakReference(callbacks);
        if (pager != null) {
            pager.addOnPageChangeListener(this.pageChangeListener);
            pager.setOffscreenPageLimit(0);
        }
        this.arrowAnimation = AnimationUtils.loadAnimation(activity, AnimationResources.arrowinvisible);
    }

    /**
     * Returns the adapter's renderer for position i, whatever the current page is; needs
     * setAdapter first.
     */
    public BookEditorRenderView currentRendererView(int i) {
        return this.adapter.getRenderer(i);
    }

    /**
     * Null until setAdapter has run.
     */
    public PageModel getCurrentItem() {
        return this.adapter != null ? this.adapter.getItem(getCurrentPageIndex()) : null;
    }

    /**
     * Returns 0 when the pager is gone, which callers cannot tell apart from the first page.
     */
    public int getCurrentPageIndex() {
        ViewPager pager = this.pagerRef != null ? (ViewPager) this.pagerRef.get() : null;
        return pager != null ? pager.getCurrentItem() : 0;
    }

    public PageModel getItem(int index) {
        return this.adapter != null ? this.adapter.getItem(index) : null;
    }

    public PreviewMode getPreviewMode() {
        return this.previewMode;
    }

    /**
     * Pager's measured height, which is 0 before layout or once the pager is collected.
     */
    public int getRenderViewPaperHeight() {
        ViewPager pgr = this.pagerRef != null ? (ViewPager) this.pagerRef.get() : null;
        if (pgr != null) {
            return pgr.getHeight();
        }
        return 0;
    }

    /**
     * Pager's measured width, 0 before layout or once the pager is collected.
     */
    public int getRenderViewPaperWidth() {
        ViewPager pgr = this.pagerRef != null ? (ViewPager) this.pagerRef.get() : null;
        if (pgr != null) {
            return pgr.getWidth();
        }
        return 0;
    }

    /**
     * Returns the position of the first page whose object ID matches ignoring case, or -1 for a
     * null item, a missing list or no match. Null entries are skipped but still counted: IDs
     * [null, "a1", "B2"] with item "b2" give 2.
     */
    public int indexAt(PageModel item) {
        ArrayList<PageModel> items = this.itemsRef != null ? (ArrayList) this.itemsRef.get() : null;
        if (item == null || items == null) {
            return -1;
        }
        String objID = item.getObjectID();
        int idx = 0;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            PageModel pageItem = (PageModel) it.next();
            if (pageItem != null && pageItem.getObjectID().equalsIgnoreCase(objID)) {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    /**
     * When clearSelection is true, the current selection is cleared before redrawing. Needs the adapter to be
     * set.
     */
    public void invalidateCurrentRenderer(boolean clearSelection) {
        // When the adapter has no renderer for the current position nothing happens.
        BookEditorRenderView currentRenderer = this.adapter.getRenderer(getCurrentPageIndex());
        if (currentRenderer != null) {
            if (clearSelection) {
                currentRenderer.clearSelectElement();
            }
            currentRenderer.invalidate();
        }

    }

    /**
     * INVISIBLE keeps the arrows' layout space, unlike the GONE used by the list constructor.
     */
    public void invisibleArrowButton() {
        View leftArrowView = this.leftArrowRef != null ? (View) this.leftArrowRef.get() : null;
        View rightArrowView = this.rightArrowRef != null ? (View) this.rightArrowRef.get() : null;
        if (leftArrowView != null) {
            leftArrowView.startAnimation(this.arrowAnimation);
            leftArrowView.setVisibility(View.INVISIBLE);
        }
        if (rightArrowView != null) {
            rightArrowView.setAnimation(this.arrowAnimation);
            rightArrowView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns false when the pager is gone, already on that page or throws; ViewPager clamps
     * out-of-range positions, so true means a move was requested, not that the exact index was
     * reached.
     */
    public boolean movePage(int page) {
        ViewPager pager = this.pagerRef != null ? (ViewPager) this.pagerRef.get() : null;
        if (pager != null) {
            if (pager.getCurrentItem() == page) {
                return false;
            }
            try {
                pager.setCurrentItem(page);
                return true;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Moves only if the next index is within the page list: on page 3 of 5 the target 4 is below 5
     * and moves, on page 4 the target 5 does not. The list must be present whenever the pager is.
     */
    public void nextPage() {
        ArrayList<PageModel> items = this.itemsRef != null ? (ArrayList) this.itemsRef.get() : null;
        ViewPager pager = this.pagerRef != null ? (ViewPager) this.pagerRef.get() : null;
        if (pager != null) {
            int page = pager.getCurrentItem() + 1;
            if (page < items.size()) {
                try {
                    pager.setCurrentItem(page);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Jumps to the given page when it is below the list size; negative values also pass this check
     * and ViewPager clamps them to 0.
     */
    public void nextPage(int page) {
        ArrayList<PageModel> items = this.itemsRef != null ? (ArrayList) this.itemsRef.get() : null;
        ViewPager pager = this.pagerRef != null ? (ViewPager) this.pagerRef.get() : null;
        if (pager != null) {
            if (page < items.size()) {
                try {
                    pager.setCurrentItem(page);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * No-op before setAdapter.
     */
    public void notifyDataSetChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void prevPage() {
        ViewPager pager = this.pagerRef != null ? (ViewPager) this.pagerRef.get() : null;
        if (pager != null) {
            int page = pager.getCurrentItem() - 1;
            // From page 0 the target is -1, which passes this check; ViewPager clamps it to 0, so
            // the pager stays on the first page.
            if (page >= -1) {
                try {
                    pager.setCurrentItem(page);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The index from getCurrentPageIndex is never negative, so the guard always passes; a missing
     * adapter or renderer is absorbed by the caught NullPointerException.
     */
    public void refreshBackgroundColor() {
        int currentPageIdex = getCurrentPageIndex();
        if (currentPageIdex > -1) {
            try {
                this.adapter.getRenderer(currentPageIdex).refreshBackgroundColor();
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Does the same work as refreshBackgroundColor, calling the renderer's refreshBackgroundColor.
     */
    public void refreshOpacity() {
        int currentPageIdex = getCurrentPageIndex();
        if (currentPageIdex > -1) {
            try {
                this.adapter.getRenderer(currentPageIdex).refreshBackgroundColor();
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Acts only once an adapter exists, and then needs the book editor still reachable. It clears
     * the static selection, swaps in the book editor's full edit data (even after a usePages
     * constructor), hands that same list to the adapter so both share it, then forces an image
     * reload with an empty buffer before notifying.
     */
    public void reloadAdapterDataset() {
        BookEditor bookEditor = this.bookDataRef != null ? (BookEditor) this.bookDataRef.get() : null;
        if (this.adapter != null) {
            BookEditor.currentSelectElement = null;
            setItems(bookEditor.getAllEditDataStructres());
            ArrayList<PageModel> items = this.itemsRef != null ? (ArrayList) this.itemsRef.get() : null;
            this.adapter.setEditDataStr(items);
            this.adapter.setReloadImage(true);
            this.adapter.clearCurrentImageBuffer();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs setAdapter first.
     */
    public void removeAllBitmap() {
        this.adapter.removeAllBitmap();
    }

    /**
     * Looks up the view element matching the SVG element on the current page's renderer and
     * selects it when found; returns that renderer, or null when there is none.
     */
    public BookEditorRenderView selectElement(final SvgElement se) {
        BookEditorRenderView currentRenderer = this.adapter.getRenderer(getCurrentPageIndex());
        if (currentRenderer != null) {
            PageRenderer bookRenderer = currentRenderer.getBookRenderer();
            final ViewElement elm = bookRenderer.getElement(se);
            if (elm != null) {
                bookRenderer.selectElement(elm);
            }
        }

        return currentRenderer;
    }

    /**
     * Builds a fresh adapter on every call from whatever the weak references still hold; the pager
     * must be present since its setAdapter is called unconditionally.
     */
    public void setAdapter(final WorkMode workMode, final PreviewMode previewMode, final int frontPagePreviewSize, final int rearPagePreviewSize) {
        this.previewMode = previewMode;
        final ViewPager pager = this.pagerRef != null ? (ViewPager) this.pagerRef.get() : null;
        final Activity activity = this.activityRef != null ? (Activity) this.activityRef.get() : null;
        final ArrayList<PageModel> items = this.itemsRef != null ? (ArrayList) this.itemsRef.get() : null;
        final EditActions callbacks = this.callbacksRef != null ? (EditActions) this.callbacksRef.get() : null;

        this.adapter = new EditorPagerAdapter(activity, items, callbacks, workMode, previewMode);
        if (pager != null && pager instanceof SwipeViewPager) {
            // A SwipeViewPager also gets a link back from the adapter.
            this.adapter.setViewPager((SwipeViewPager) pager);
        }
        this.adapter.setShowTargetImageFrame(this.showTargetImageFrame);
        pager.setAdapter(this.adapter);
        if (previewMode == PreviewMode.SINGLE) {
        }
        // Setting an adapter does not report page 0 as selected, so the first page's labels are
        // written here.
        if (items != null && items.size() > 0) {
            updatePageLabels(items.get(0).getmLabel());
        }
    }

    /**
     * A null array leaves the labels as they are; entry 0 goes to the front labels, entry 1 to the
     * rear, and a missing or null entry becomes "". Example: {"3"} shows front "3" and rear "".
     */
    private void updatePageLabels(String[] pageLabels) {
        String label1 = null;
        String label2 = null;
        if (pageLabels == null) return;
        label1 = pageLabels[0];
        if (pageLabels.length > 1) {
            label2 = pageLabels[1];
        }
        label1 = label1 == null ? "" : label1;
        label2 = label2 == null ? "" : label2;
        setFrontPageLabel(label1);
        setLearPageLabel(label2);
    }

    /**
     * Writes the number as text into every non-null front label.
     */
    public void setFrontPageLabel(int pageNmb) {
        TextView pageLabel = null;
        if (this.frontPageLabels != null) {
            for (int iy = 0; iy < this.frontPageLabels.length; iy++) {
                pageLabel = this.frontPageLabels[iy];
                if (pageLabel != null) {
                    pageLabel.setText(String.valueOf(pageNmb));
                }
            }
        }
    }

    /**
     * A null text is shown as "".
     */
    public void setFrontPageLabel(String pageNmb) {
        TextView pageLabel = null;
        if (this.frontPageLabels != null) {
            if (pageNmb == null) {
                pageNmb = "";
            }
            for (int iy = 0; iy < this.frontPageLabels.length; iy++) {
                pageLabel = this.frontPageLabels[iy];
                pageLabel.setText(pageNmb);
            }
        }
    }

    /**
     * Held only weakly, so the caller must keep the list referenced elsewhere; the adapter is not
     * updated here, as reloadAdapterDataset does that.
     */
    public void setItems(ArrayList<PageModel> items) {
        this.itemsRef = new WeakReference(items);
    }

    /**
     * Writes the number as text into every rear label.
     */
    public void setLearPageLabel(int pageNmb) {
        TextView pageLabel = null;
        if (this.rearPageLabels != null) {
            for (int iy = 0; iy < this.rearPageLabels.length; iy++) {
                pageLabel = this.rearPageLabels[iy];
                pageLabel.setText(String.valueOf(pageNmb));
            }
        }
    }


    /**
     * A null text is shown as "", and null label views are skipped.
     */
    public void setLearPageLabel(String pageNmb) {
        TextView pageLabel = null;
        if (this.rearPageLabels != null) {
            if (pageNmb == null) {
                pageNmb = "";
            }
            for (int iy = 0; iy < this.rearPageLabels.length; iy++) {
                pageLabel = this.rearPageLabels[iy];
                if (pageLabel != null) {
                    pageLabel.setText(pageNmb);
                }
            }
        }
    }

    /**
     * ViewPager takes the margin in pixels, as the gap between pages.
     */
    public void setPageMargin(int margin) {
        ViewPager pager = this.pagerRef != null ? (ViewPager) this.pagerRef.get() : null;
        if (pager != null) {
            pager.setPageMargin(margin);
        }
    }

    public void setPageSelect(boolean isEnable) {
        this.pageSelectEnabled = isEnable;
    }

    /**
     * Ignored before setAdapter.
     */
    public void setRefreshBitmapData(boolean isReloading) {
        if (this.adapter != null) {
            this.adapter.setReloadImage(isReloading);
        }
    }

    /**
     * Stored only; applied when setAdapter next builds an adapter.
     */
    public void setShowTargetImageFrame(boolean showTargetImageFrame) {
        this.showTargetImageFrame = showTargetImageFrame;
    }

    /**
     * Writes the number as text into every non-null total label.
     */
    public void setTotalPageLabel(int pageNmb) {
        TextView pageLabel = null;
        if (this.totalPageLabels != null) {
            for (int ix = 0; ix < this.totalPageLabels.length; ix++) {
                pageLabel = this.totalPageLabels[ix];
                if (pageLabel != null) {
                    pageLabel.setText(String.valueOf(pageNmb));
                }
            }
        }
    }

    /**
     * Registered on the pager by each constructor that gets a non-null pager.
     */
    OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(final int position) {
            Log.d("dev", "onPageSelected : " + position);
            ArrayList<PageModel> items = (ArrayList) itemsRef.get();
            BookEditor bookEditor = bookDataRef != null ? (BookEditor) bookDataRef.get() : null;
            Context activity = activityRef != null ? (Context) activityRef.get() : null;
            if (!arrowsHidden) {
                invisibleArrowButton();
                arrowsHidden = true;
            }
            if (previewMode != PreviewMode.SINGLE) {
            }
            // Blank labels are used when the list is gone or the position is past its end, e.g.
            // position 2 with two pages.
            String pageLabels[] = { "", "" };
            if (items != null && items.size() > position) {
                PageModel pageItem = items.get(position);
                pageLabels = pageItem.getmLabel();
            }
            updatePageLabels(pageLabels);

            if (PageNavigator.this.pageSelectEnabled) {
                if (adapter != null) {
                    // Clear the selection on the previously shown page and on the newly selected one
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    // currentPage still holds the previous position here, because it is updated
                    // only further down.
                    list.add(currentPage);
                    list.add(position);
                    for(Integer idx : list) {
                        BookEditorRenderView ren = adapter.getRenderer(idx);
                        if( ren != null ) {
                            ren.clearSelectElement();
                            ren.invalidate();
                        }
                    }
                }

                // The old value is saved before currentPage is overwritten.
                previousPage = currentPage;
                currentPage = position;
                // Needs both the adapter and the book editor to be present at this point.
                bookEditor.setCurrentPage(adapter.getItem(currentPage));
                // An EditActivityView is refreshed first; otherwise a RefreshUiListener is, and
                // any other context gets no refresh.
                if (activity instanceof EditActivityView) {
                    ((EditActivityView) activity).refreshUI();
                } else if (activity instanceof RefreshUiListener) {
                    ((RefreshUiListener) activity).refreshUI();
                }
            }
            // Runs on every selection, whether or not page selection is enabled.
            DisplayUtils.showMemoryInfo(activity);
        }
    };
    /**
     * The left arrow goes back a page and the right arrow forward; null views are skipped.
     */
    private void attachArrows(View leftArrow, View rightArrow) {
        if (leftArrow != null) leftArrow.setOnClickListener(prevClickListener);
        if (rightArrow != null) rightArrow.setOnClickListener(nextClickListener);
    }

    /**
     * Arrow click handlers, set on the arrow views by the constructors; a caller may replace them.
     */
    OnClickListener prevClickListener = new OnClickListener() {
        // Goes back one page through prevPage.
        public void onClick(View v) {
            PageNavigator.this.prevPage();
        }
    };
    OnClickListener nextClickListener = new OnClickListener() {
        // Goes forward one page through nextPage, bounded by the page list size.
        public void onClick(View v) {
            PageNavigator.this.nextPage();
        }
    };
}
