/*
 * Shows the current book's pages in a RecyclerView list and returns the chosen page to the caller.
 * onCreate binds the views, then posts init, which takes the book editor from the application
 * object and builds the list controller in DOUBLE mode. The controller reports loading through
 * showPageLoadProgress, and finishActivity packs the selected page and direction into the result.
 * On destroy, uninit frees the controller's buffered images and drops references.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.listener.PageLoadListener;

import app.resources.Layout;
import app.resources.ViewIds;

import app.print.DisplayUtils;

import app.book.BookEditor;

import app.editor.PageListController;

public class PageListActivity extends AppCompatActivity implements PageLoadListener {
    /**
     * Built in the posted init, so it stays null until that runs; uninit checks for this.
     */
    private PageListController pageListAdapter;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private GlobalConfig globalConfig;
    private RecyclerView pageRecyclerView;
    private BookEditor bookControl;
    private TextView pageCountLabel;
    /**
     * Read from the editor once in init and shown in the toolbar label; it is not refreshed later.
     */
    private int pageCount;

    public static String INTENTKEY_PAGE_DIRECTION = "direction";
    public static String INTENTKEY_SELECT_POSITION = "selectPosition";

    private boolean isPortrait = true;



    /**
     * Hides the status bar only in landscape; rerun on every configuration change because rotation
     * is handled in place.
     */
    private void updateStatusBar() {
        isPortrait = DisplayUtils.isDisplayPortraitMode(this);
        DisplayUtils.hideStatusBar(!isPortrait, this);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }


    private void initDeferred() {
        init();
    }

    private void uninit() {
        if (pageListAdapter != null) {
            pageListAdapter.removeAllBufferImage();
        }
        toolbar = null;
        globalConfig = null;
        bookControl = null;
        pageRecyclerView = null;
        pageCountLabel = null;
        pageListAdapter = null;
    }

    /**
     * Writes the page and direction into the intent that started this activity and returns it as
     * an OK result.
     */
    public void finishActivity(int page, boolean direction) {
        Intent intent = getIntent();
        intent.putExtra(INTENTKEY_SELECT_POSITION, page);
        intent.putExtra(INTENTKEY_PAGE_DIRECTION, direction);
        setResult(RESULT_OK, intent);
        finish();

    }

    public void init() {
        globalConfig = (GlobalConfig) getApplicationContext();
        bookControl = globalConfig.getBookControl();

        pageCount = bookControl.getPageCount();
        pageCountLabel.setText(String.valueOf(pageCount));

        pageListAdapter = new PageListController(this, pageRecyclerView);
        pageListAdapter.setAdapter(Sbook2EditActivity.PreviewMode.DOUBLE);
        updateStatusBar();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Orientation is fixed unless the editor config allows it to follow the device.
        if(!BookEditor.EditorConfig.dynamicScreenOrientation){
            DisplayUtils.setScreenOrientation(this, false);
        }

        setContentView(Layout.activity_page_list);
        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));

        progressBar = findViewById(ViewIds.pageLoadProgress);

        Toolbar tb = findViewById(ViewIds.toolbar_sbook2_pagelist);
        toolbar = tb;
        pageCountLabel = tb.findViewById(ViewIds.pageCount);
        pageRecyclerView = findViewById(ViewIds.list);

        tb.findViewById(ViewIds.actionPrev).setOnClickListener(this::onBackClicked);


        // Queued on the label's message queue so init runs after onCreate has bound every view it
        // reads.
        pageCountLabel.post(this::initDeferred);

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);

    }

    @Override
    protected void onDestroy() {
        uninit();
        super.onDestroy();
    }

    @Override
    public void showPageLoadProgress(boolean show) {
        if (progressBar != null) {
            // INVISIBLE rather than GONE keeps the bar's space so the layout does not shift when
            // it toggles.
            progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

    }
}
