/*
 * Lets the user reorder, add and remove book pages on a draggable thumbnail grid, then commits the
 * edit to the book editor. After onCreate binds the views, a posted call reads the page list and
 * limits from the editor and starts a background task that renders one thumbnail per page, adding
 * each to the grid as it arrives. Drags, adds and removes change the local pages list and the grid
 * together and set pagesChanged, after which labels are renumbered. Confirm writes removed images
 * and the page order back only when something changed. The editor is held weakly, so most steps
 * check it for null first.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.animoto.android.views.OnRearrangeListener;
import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.ExDraggableGridView;

import app.model3.PageModel;
import app.model3.ApiResponse;

import app.print.DisplayUtils;

import app.book.BookEditor;

import app.config.Skin;

import app.dialog.AlertDialogs;
import app.dialog.TooltipView;

import app.editor.ToolbarResizer;
import app.editor.TaskListener;

import app.resources.Dimen;
import app.resources.Layout;
import app.resources.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PageManager extends AppCompatActivity {

    private ExDraggableGridView pageGrid;
    private TextView minPageLabel;
    private TextView maxPageLabel;
    private TextView removePageButton;
    private TextView currentPageLabel;
    private TextView addPageButton;
    private ImageView selectedBox;
    /**
     * -1 means no thumbnail is selected; addPage and the remove button both branch on it.
     */
    private int selectedPosition = (-1);
    private TooltipView tipDialog;
    /**
     * Local page list from the editor; edits happen here until savePageChanges hands it back.
     */
    private ArrayList pages;

    /**
     * Holds what the editor's removePage returned, passed to removeImageMultiple on save.
     */
    private ArrayList removedPages;
    /**
     * Set by any add, remove or drag; confirmEdit saves only when this or the grid's own reorder
     * flag is true.
     */
    private boolean pagesChanged = false;

    private WeakReference bookControlRef;
    /**
     * Limits in page-model units; the labels show them times pageMultiplier, so a max of 10 with
     * multiplier 2 reads 20.
     */
    private int minPageCount;
    private int maxPageCount;
    private int pageMultiplier=2;
    private Toolbar toolbar;
    private ViewGroup bottomMenuContainer;

    private boolean isPortrait = true;
    private boolean supportsAddRemove = true;
    private boolean isPageMoveEnabled = true;
    private float landscapeBottomMenuHeight;
    private float portraitBottomMenuHeight;


    public static String INTENT_EXTRAKEY_PAGE_EDITED = "pageEdited";
    /**
     * Static thumbnail size set in loadPagesFromControl before the first task starts and read on
     * the task's background thread.
     */
    private static float thumbnailWidth;
    private static float thumbnailHeight;

    /**
     * Adds one thumbnail for a page the editor has already created; a null page does nothing. The
     * task's start position only seeds temporary labels, because completion calls
     * updateThumbnailLabels, which renumbers every column, then refreshes the count and hides the
     * add button at the maximum.
     */
    private void addPageFromSkin(PageModel skin) {
        if (skin != null) {
            pagesChanged = true;
            ArrayList<PageModel> additionPage = new ArrayList(1);
            additionPage.add(skin);
            ThumbnailLoaderTask tlt = new ThumbnailLoaderTask(additionPage, pages.size() - 1, new TaskListener() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskComplete(Object obj) {
                    updateThumbnailLabels();
                    updatePageSizeLabel();
                    addPageButton.setVisibility(isMaxPage() ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onProgressUpdate(int progress, int total, Object obj) {

                }
            });

            tlt.execute();
        }
    }

    /**
     * Hides the status bar and resizes the toolbar in landscape, then sets the bottom menu height
     * from the isPortrait field, which both callers set before calling.
     */
    private void adjustBottomMenu(boolean portrait) {
        DisplayUtils.hideStatusBar(!portrait, this);
        ToolbarResizer.resizeToolbar(this, toolbar, !portrait);
        float height = isPortrait ? portraitBottomMenuHeight : landscapeBottomMenuHeight;
        bottomMenuContainer.getLayoutParams().height = (int) height;
    }

    /**
     * Runs posted from onCreate. It reads the limits, multiplier and the list from copyPages,
     * fills the count labels, hides remove since nothing is selected yet, and loads thumbnails
     * starting from label 0, so the first double-page column reads 1 and 2.
     */
    private void loadPagesFromControl() {
        thumbnailWidth = getResources().getDimensionPixelSize(Dimen.page_manager_img_column_width);
        thumbnailHeight = getResources().getDimensionPixelSize(Dimen.page_manager_img_column_height);

        BookEditor bookControl = (BookEditor) bookControlRef.get();
        if (bookControl != null) {
            minPageCount = bookControl.getmMinSize();
            maxPageCount = bookControl.getmMaxSize();
            pageMultiplier = bookControl.getmPer();
            pages = bookControl.copyPages();


            updatePageSizeLabel();
            minPageLabel.setText(String.valueOf(minPageCount * pageMultiplier));
            maxPageLabel.setText(String.valueOf(maxPageCount * pageMultiplier));
            addPageButton.setVisibility(isMaxPage() ?  View.GONE : View.VISIBLE);
            removePageButton.setVisibility(View.GONE);

            ThumbnailLoaderTask tlt = new ThumbnailLoaderTask(pages, 0, new TaskListener() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskComplete(Object obj) {

                }

                @Override
                public void onProgressUpdate(int progress, int total, Object obj) {

                }
            });

            tlt.execute();
        }
    }

    private void initViews() {
        minPageLabel =  findViewById(ViewIds.minPageLabel);
        maxPageLabel =  findViewById(ViewIds.maxPageLabel);
        currentPageLabel =  findViewById(ViewIds.currentPageLabel);
        pageGrid =  findViewById(ViewIds.dgv);

        addPageButton =  findViewById(ViewIds.addPage);
        removePageButton =  findViewById(ViewIds.removePage);
        bottomMenuContainer =  findViewById(ViewIds.bottomMenuContainer);

        pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelectEvent(parent, view, position, id);
            }
        });

        // After a drag the local list is moved to match, selection is cleared because positions
        // shifted, and relabelling is posted to run after the grid has handled the move.
        pageGrid.setOnRearrangeListener(new OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                swapPages(oldIndex,newIndex);
                unselectItem();
                pageGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        updateThumbnailLabels();
                    }
                });

            }
        });
        addPageButton.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
            // The button is hidden at the maximum, yet the click still rechecks the limit.
            if(!isMaxPage()){

                addPage();
            }

            }
        });

        removePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 선택한 이미지가 없으면 페이지 제거 안함.
                if (selectedPosition > -1 && !isMinPage()) {
                    removePage(selectedPosition);
                    unselectItem();
                    updateThumbnailLabels();
                    updatePageSizeLabel();
                    removePageButton.setVisibility(View.GONE);
                    addPageButton.setVisibility(isMaxPage() ? View.GONE : View.VISIBLE);
                }
            }
        });

        supportsAddRemove = ((GlobalConfig) getApplicationContext()).supportPageAddRemove();

        // If the weak editor reference has cleared, the NullPointerException is swallowed and page
        // moving keeps its default of enabled.
        try {
            isPageMoveEnabled = ((BookEditor) bookControlRef.get()).isEnablePageMove();
        } catch (NullPointerException e) {

        }

        // When the app disables add and remove, the count labels and the whole bottom menu are
        // hidden.
        if (!supportsAddRemove) {
            hidePageLabels();
        }
        if(!isPortrait){
            adjustBottomMenu(isPortrait);
        }

        tipDialog = new TooltipView(this, "pageManager");
        tipDialog.setMassage("길게 누른 후 드래그하여 순서를 변경할 수 있습니다.");


        // With moving disabled the drag tip is never shown.
        if (!isPageMoveEnabled) {
            pageGrid.disableMoveItem();
        } else {

            tipDialog.show();
        }
    }

    /**
     * Moves rather than swaps: remove then insert, so [A, B, C] with old 0 and new 2 becomes [B,
     * C, A]. Any drag also dismisses the tip.
     */
    private void swapPages(int oldIndex, int newIndex) {
        if(pages != null){
            PageModel page = (PageModel) pages.get(oldIndex);
            pages.remove(oldIndex);
            pages.add(newIndex,page);
            pagesChanged = true;
            if(tipDialog != null){
                tipDialog.dismiss();
            }
        }

    }

    private void onCancelClicked(View v) {
        cancelEdit();
    }

    private void onConfirmClicked(View v) {
        confirmEdit();
    }

    /**
     * Removed images go to the editor before the new page list replaces its pages. The OK result
     * carries the edited flag; if the editor is gone the activity finishes with no result set.
     */
    private void savePageChanges() {
        BookEditor bookControl = ((BookEditor) bookControlRef.get());
        if (bookControl != null) {
            if(removedPages != null){
                bookControl.removeImageMultiple(removedPages);
            }
            Log.d("cs", "changePage");
            bookControl.changePages(pages);
            setResult(RESULT_OK, getIntent().putExtra(INTENT_EXTRAKEY_PAGE_EDITED, true));

        }

        finish();
    }

    private void setRemoveButtonVisible(boolean visible) {
        removePageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }



    private void cancelEdit() {

        cancel();
        onBackPressed();
    }

    /**
     * An unchanged page set skips the save, so the editor is left untouched.
     */
    private void confirmEdit() {
        if (pagesChanged || pageGrid.isReoderItem()) {
            savePageChanges();
        }
        onBackPressed();
    }

    private void hidePageLabels() {
        minPageLabel.setVisibility(View.GONE);
        maxPageLabel.setVisibility(View.GONE);
        bottomMenuContainer.setVisibility(View.GONE);

        findViewById(ViewIds.maxPageText).setVisibility(View.GONE);
        findViewById(ViewIds.minPageText).setVisibility(View.GONE);
    }

    protected ArrayList getPages() {
        return pages;
    }

    private void cancel() {

    }

    private void initToolbar() {

        Toolbar tb = findViewById(ViewIds.toolbar_pagemanager);
        toolbar = tb;
        View prev = tb.findViewById(ViewIds.actionPrev);
        View confirm = tb.findViewById(ViewIds.confirm);

        prev.setOnClickListener(this::onCancelClicked);
        confirm.setOnClickListener(this::onConfirmClicked);

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }


    /**
     * Two ways to add. With a valid selection, the selected page's skin is copied asynchronously
     * under a non-cancellable progress dialog; otherwise the editor picks the skin and returns the
     * new page at once. Both paths end in addPageFromSkin, which adds the thumbnail.
     */
    public void addPage() {
        BookEditor bookControl = ((BookEditor) bookControlRef.get());
        if (bookControl != null) {

            if (selectedPosition > -1 && pages.size() > selectedPosition) {
                final ProgressDialog p = new ProgressDialog(this);
                p.setMessage("페이지를 추가하는 중입니다.");
                p.setCancelable(false);
                if (!p.isShowing()) {
                    p.show();
                }
                Log.d("cs", "page add : copy skin mode");
                PageModel pageModel = (PageModel) pages.get(selectedPosition);
                Skin skin = pageModel.getSkinTagObj();
                bookControl.addPage(pages, skin, new TaskListener() {
                    @Override
                    public void onTaskStart() {
                        p.show();


                    }

                    @Override
                    public void onTaskComplete(Object obj) {
                        p.dismiss();
                        ApiResponse response = (ApiResponse) obj;
                        // Result code 0 means success with the new PageModel as data; any other
                        // code shows an error dialog with the message, or an empty one when it is
                        // null.
                        if (response.getResultCode() == 0) {
                            PageModel added = (PageModel) response.getData();

                            addPageFromSkin(added);

                        } else {
                            String msg = response.getMsg() == null ? "" : response.getMsg();
                            AlertDialogs.resultDialog(PageManager.this, "오류", msg, null).show();
                        }


                    }

                    @Override
                    public void onProgressUpdate(int progress, int total, Object obj) {

                    }
                });
            } else {
                Log.d("cs", "page add : auto skin mode");
                PageModel s = bookControl.addPage(pages);
                addPageFromSkin(s);

            }


        }
    }

    public int getPageSize() {
        return pages.size();
    }


    /**
     * Renders thumbnails off the UI thread and adds one grid column per bitmap on the UI thread
     * through publishProgress. It iterates a copy taken at construction, so later edits to the
     * source list do not change what is loaded. position is the last label written, growing by one
     * per single page or two per double page.
     */
    class ThumbnailLoaderTask extends AsyncTask<Void, Bitmap, Void> {
        WeakReference sourceRef;
        int position;
        TaskListener listener;
        int progressCount=0;
        int totalCount=0;
        ArrayList<PageModel> snapshot;

        public ThumbnailLoaderTask(ArrayList<PageModel> pathes,int position, TaskListener l) {
            listener = l;
            this.position = position;
            sourceRef = new WeakReference<ArrayList<PageModel>>(pathes);
            snapshot = new ArrayList<PageModel>(pathes);
            totalCount = pathes.size();
        }


        protected Void loadThumbnails(Void... v) {
            // The copy is used only while the weakly held source list is still reachable;
            // otherwise nothing loads and only completion fires.
            ArrayList<PageModel> thumbnails = sourceRef.get() != null ? snapshot : null;
            if (thumbnails != null) {
                int pathCount = thumbnails.size();

                for (int i = 0; i < pathCount; i++) {
                    PageModel thumbnailInfo = thumbnails.get(i);
                    Context context = getApplicationContext();
                    // Each bitmap is published as soon as it is made, so columns appear one at a
                    // time in list order.
                    publishProgress(thumbnailInfo.toBitmap(context, thumbnailWidth, thumbnailHeight));

                }
            }
            return null;
        }

        protected void onLoadComplete(Void v) {
            listener.onTaskComplete(null); // 벡스레드가 완료됬음이 알림
        }

        /**
         * Runs on the UI thread per published bitmap. A null bitmap still adds a column, just
         * without an image; a cleared editor reference stops the column from being added.
         */
        protected void addThumbnailView(Bitmap ... b ) {
            progressCount++;
            Bitmap bitmap = null;
            if(b != null && b.length > 0){
                 bitmap = b[0];
            }

            BookEditor bookControl = (BookEditor)bookControlRef.get();
            if(bookControl ==null) return;

            View column = LayoutInflater.from(pageGrid.getContext()).inflate(Layout.pagemanagercolumn, pageGrid, false);
            TextView left =  column.findViewById(ViewIds.leftLabel);
            TextView right =  column.findViewById(ViewIds.rightLabel);
            TextView single =  column.findViewById(ViewIds.singleLabel);

            ImageView iv =  column.findViewById(ViewIds.pageThumb);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            }

            ViewGroup leftRightContainer =  column.findViewById(ViewIds.doubleLabelContainer);
            boolean singlePageTemplete = bookControl.isSinglePageTemplete();
            single.setVisibility(singlePageTemplete?View.VISIBLE:View.GONE);
            leftRightContainer.setVisibility(!singlePageTemplete?View.VISIBLE:View.GONE);

            // Pre-increment labels from position + 1; with position 0 in double mode the first
            // column gets 1 and 2, the next 3 and 4.
            String pos = String.valueOf(++position);
            if(singlePageTemplete){
                single.setText(pos);
            }else{
                left.setText(pos);
                pos = String.valueOf(++position);
                right.setText(pos);
            }

            pageGrid.addView(column);
            // Reports the highest label so far against the number of pages in the copy.
            listener.onProgressUpdate(position,totalCount,null);

        }
        @Override
        protected Void doInBackground(Void[] params) {
            return loadThumbnails(params);
        }

        @Override
        protected void onPostExecute(Void param) {
            onLoadComplete(param);
        }
        @Override
        protected void onPreExecute() {
            listener.onTaskStart();
            listener.onProgressUpdate(progressCount, totalCount, null);
        }

        @Override
        protected void onProgressUpdate(Bitmap[] param) {
            addThumbnailView(param);
        }
    }

    /**
     * Counts are in page-model units, matching the limits before they are multiplied for display.
     */
    public boolean isMaxPage() {
        return getPageSize() >= maxPageCount;
    }

    public boolean isMinPage() {
        return getPageSize() <= minPageCount;
    }

    /**
     * Only one select box shows at a time: the previous one is hidden before the tapped one
     * appears. Remove is offered only above the minimum count.
     */
    public void itemSelectEvent(AdapterView<?> parent, View view, int position, long id) {

        TextView textView = view.findViewById(ViewIds.leftLabel);

        ImageView selectBox =  view.findViewById(ViewIds.selectBox);
        if (selectedBox != null) selectedBox.setVisibility(View.GONE);
        selectBox.setVisibility(View.VISIBLE);
        selectedBox = selectBox;
        selectedPosition = position;


        if (!isMinPage()) {
            setRemoveButtonVisible(true);
        }
        if(tipDialog != null) tipDialog.dismiss();


    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is handled here without recreating the activity, so the menu is resized in
        // place.
        isPortrait = DisplayUtils.isDisplayPortraitMode(this);
        adjustBottomMenu(isPortrait);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The editor reference and orientation are set before initViews, which reads both.
        if (bookControlRef == null) {
            GlobalConfig config = ((GlobalConfig) getApplicationContext());
            bookControlRef = new WeakReference<BookEditor>(config.getBookControl());
        }
        landscapeBottomMenuHeight = getResources().getDimension(Dimen.sbook2_bottom_menu_landscape_height);
        portraitBottomMenuHeight = getResources().getDimension(Dimen.sbook2_bottom_menu_portrait_height);
        isPortrait = DisplayUtils.isDisplayPortraitMode(this);
        super.onCreate(savedInstanceState);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(Layout.content_page_manager);
        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));


        initToolbar();
        initViews();



        // Loading waits for a posted callback so it runs after onCreate has returned and all views
        // are bound.
        pageGrid.post(new Runnable() {
             @Override
            public void run() {

                 loadPagesFromControl();

            }
        });

    }

    @Override
    protected void onDestroy() {

        // Dropping pages removes this activity's hold on the list the thumbnail task references
        // weakly.
        if (removedPages != null) {
            removedPages.clear();
            removedPages = null;
        }
        pages = null;

        super.onDestroy();


    }

    /**
     * Grid and list are edited at the same index, which must be below the grid's child count. The
     * editor's removePage gets the position and pages, and its return value is kept in
     * removedPages for saving.
     */
    public void removePage(int position) {
        if (position > -1 && pageGrid.getChildCount() > position) {


            BookEditor bookControl = ((BookEditor) bookControlRef.get());
            if (bookControl != null) {
                removedPages = bookControl.removePage(position, pages);

                pagesChanged = true;
                pageGrid.removeViewAt(position);


            }
        }
    }

    /**
     * Clears the selection and hides remove, since no thumbnail is selected afterward.
     */
    public void unselectItem() {

        removePageButton.setVisibility(View.GONE);
        if (selectedBox != null) {
            selectedBox.setVisibility(View.GONE);
            selectedBox = null;
        }
        selectedPosition = (-1);

    }
    /**
     * Shows the page-model count times pageMultiplier, so 5 pages with multiplier 2 shows 10.
     */
    private void updatePageSizeLabel() {
        currentPageLabel.setText(String.valueOf(getPageSize()*pageMultiplier));
    }

    /**
     * Renumbers every grid column by its index. Single pages get i + 1; double pages get 2i + 1
     * and 2i + 2 through the pc counter, so columns 0, 1, 2 read 1-2, 3-4, 5-6.
     */
    private void updateThumbnailLabels() {
        BookEditor bookControl = ((BookEditor) bookControlRef.get());
        if(bookControl == null) return;

        int count = pageGrid.getChildCount();
        int pc=0;
        for (int i = 0; i < count; i++) {

            View child =  pageGrid.getChildAt(i);
            TextView textLabelLeft =  child.findViewById(ViewIds.leftLabel);
            TextView textLabelRight =  child.findViewById(ViewIds.rightLabel);
            TextView singleLabel =  child.findViewById(ViewIds.singleLabel);
            ViewGroup labelContainer = child.findViewById(ViewIds.doubleLabelContainer);
            // 싱글은 그대로 값보여줌
            boolean bViewer = bookControl.isSinglePageTemplete();
             singleLabel.setVisibility(bViewer?View.VISIBLE :View.GONE);
            labelContainer.setVisibility(!bViewer?View.VISIBLE:View.GONE);

            String  pos = String.valueOf(i + 1 + pc);
            if(bViewer){
                singleLabel.setText(pos);
            }else{
                textLabelLeft.setText(pos);
                pos = String.valueOf(i + 2 + pc);
                pc++;
                textLabelRight.setText(pos);
            }

        }
    }

}
