/*
 * Shows a read-only, landscape, full-screen double-page preview of the current book with previous
 * and next paging. onCreate forces the orientation, binds the views and toolbar, then posts init,
 * which sizes the pager to the book's first page and builds a PageNavigator over the editor taken
 * from the application object. The navigator drives the buttons and page labels and reports
 * loading through showPageLoadProgress. On destroy, unInit frees its bitmaps and drops references.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;

import app.listener.PageLoadListener;

import app.resources.Layout;
import app.resources.ViewIds;

import app.print.DisplayUtils;

import app.book.BookEditor;

import app.editor.PageNavigator;

import app.layout.RectUtils;

public class PreviewActivity extends AppCompatActivity implements PageLoadListener{
    private int currentPage = 0;
    private BookEditor bookControl;
    private PageNavigator previewAdapter;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView totalPageLabel;
    private TextView frontPageLabel;
    private TextView lastPageLabel;
    private GlobalConfig globalConfig;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private void onBackClicked(View v){
        onBackPressed();
    }
    private void init(){
        // Starting page from the launching intent; 0 means the front, and movePage is then
        // skipped.
        this.currentPage = getIntent().getIntExtra("currentPage", 0);
        globalConfig = (GlobalConfig)this.getApplicationContext();
        bookControl = globalConfig.getBookControl();
        // The pager is fitted first, since setAdapter is then given the pager's width and height.
        fitPreviewContainer(viewPager,Sbook2EditActivity.PreviewMode.DOUBLE);
        previewAdapter = new PageNavigator(this, viewPager, this.bookControl,
                prevButton, nextButton, frontPageLabel, totalPageLabel, lastPageLabel ,null);

        // Pages are spaced 30 apart and page selection is off, matching the RENDER_ONLY work mode
        // used below.
        previewAdapter.setPageMargin(30);
        previewAdapter.setPageSelect(false);

        int pageCount = bookControl.getPageCount();
        previewAdapter.setTotalPageLabel(pageCount);
        previewAdapter.setAdapter(BookEditorRenderView.WorkMode.RENDER_ONLY, Sbook2EditActivity.PreviewMode.DOUBLE,
                viewPager.getWidth(), viewPager.getHeight());

        if (currentPage != 0)
            previewAdapter.movePage(currentPage);



    }

    private void initToolbar() {


        Toolbar tb = findViewById(ViewIds.toolbar_sbook2_preview);
        toolbar = tb;
        View prev = tb.findViewById(ViewIds.actionPrev);
        prev.setOnClickListener(this::onBackClicked);
        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);

    }

    /**
     * Fits the first page's rectangle inside the pager's current bounds with RectUtils.innerFit
     * and gives the pager that exact width and height. In SINGLE mode the rectangle's left and
     * right edges are halved first.
     */
    public void fitPreviewContainer(ViewPager renderView, Sbook2EditActivity.PreviewMode mode) {
        Rect r = new Rect(0, 0, renderView.getWidth(), renderView.getHeight());
        RectF rf = bookControl.getFirstPageSize();
        if(mode == Sbook2EditActivity.PreviewMode.SINGLE){
            rf.left = rf.left/2;
            rf.right = rf.right/2;
        }

        if (rf != null) {
            Rect bookInnerFit = RectUtils.innerFit(r, RectUtils.rectF2Rect(rf));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    bookInnerFit.width(), bookInnerFit.height());


            renderView.setLayoutParams(lp);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape in either direction, following the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(Layout.activity_preview);
        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.viewPager = (ViewPager) findViewById(ViewIds.bookRendererPager);
        this.prevButton = (ImageButton) findViewById(ViewIds.prevBtn);
        this.nextButton = (ImageButton) findViewById(ViewIds.nextBtn);
        this.frontPageLabel = (TextView) findViewById(ViewIds.frontPageLabel);
        this.totalPageLabel = (TextView) findViewById(ViewIds.totalPageLabel);
        this.lastPageLabel = (TextView) findViewById(ViewIds.learPageLabel);
        this.progressBar = findViewById(ViewIds.pageLoadProgress);

        initToolbar();

        // init reads the pager's width and height, so it is posted rather than run directly in
        // onCreate.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    @Override
    protected void onDestroy() {
        unInit();
        super.onDestroy();

    }

    @Override
    public void showPageLoadProgress(boolean show) {
        // INVISIBLE keeps the bar's layout space so nothing shifts.
        if(progressBar != null) progressBar.setVisibility(show?View.VISIBLE: View.INVISIBLE);

    }

    /**
     * Releases the navigator's bitmaps before dropping view and editor references.
     */
    public void unInit() {
        if (previewAdapter != null) previewAdapter.removeAllBitmap();
        frontPageLabel = null;
        lastPageLabel = null;
        totalPageLabel = null;
        bookControl = null;
        previewAdapter = null;
        prevButton = null;
        nextButton = null;
        toolbar = null;

    }

}
