/*
 * Full-screen viewer for picking one image. A ViewPager shows the large images and a RecyclerView
 * shows thumbnails, both driven by LargeImageViewerControl through the LargeViewHost getters. The
 * image list and the initially selected path come from the GlobalConfig application object.
 * confirm returns the current image's path to the caller as the selectImgPath extra with
 * RESULT_OK. Setup is posted to the thumbnail list, so the control is created after onCreate
 * returns.
 */
package com.zentalin.ilark.presentation.imageselector.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.editor.LargeImageViewerControl;
import app.editor.LargeViewHost;
import app.model3.DateImageItem;
import app.model3.ImageItem2;
import app.model3.SnsImageItem;
import app.print.DisplayUtils;
import app.resources.Layout;
import app.resources.ViewIds;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;

public class ImageLargeViewSelectorActivity extends AppCompatActivity implements LargeViewHost {

    private ViewPager largeViewPager;
    private RecyclerView thumbListView;
    private LayoutInflater inflater;
    private ArrayList imgList;
    private String selectImgFilePath;

    private LargeImageViewerControl imageViewAdapter;

    @Override
    public ViewPager getLargeViewPaper(){
        return largeViewPager;
    }

    @Override
    public RecyclerView getThumbListView(){
        return thumbListView;
    }

    private void updateStatusBar(boolean isPortrait){
        DisplayUtils.hideStatusBar(!isPortrait, this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateStatusBar(DisplayUtils.isDisplayPortraitMode(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        setContentView(Layout.activity_large_image_selector);
        Log.d("dev","***largeImageSelectorActivity onCreate() ");
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        largeViewPager = (ViewPager) findViewById(ViewIds.imgViewPager);
        thumbListView = (RecyclerView) findViewById(ViewIds.thumbListContainer);
        initToolbar();

        // Until this posted init runs, imageViewAdapter is null and confirm does nothing.
        thumbListView.post(new Runnable(){
            @Override
            public void run() {
                init();
            }
        });
        updateStatusBar(DisplayUtils.isDisplayPortraitMode(this));
    }

    private void init(){
        GlobalConfig app = (GlobalConfig) getApplicationContext();
        imgList = app.getImgList();
        selectImgFilePath = app.getSelectImgFilePath();

        // When GlobalConfig has no list, a one-item list is built from the selected path alone, so
        // the viewer still has an image to show.
        if(imgList == null){
            imgList = new ArrayList<>();
            imgList.add(new DateImageItem(false, selectImgFilePath));
        }

        // With fewer than two images there is nothing to switch between, so the thumbnail strip is
        // hidden.
        if(imgList.size() < 2){
            View container = findViewById(ViewIds.thumbListContainer);
            container.setVisibility(View.GONE);
        }

        // The multi-select flag defaults to false when the caller did not set the extra.
        boolean imageMultiSelectMode = getIntent().getBooleanExtra("imageMultiSelectMode", false);
        imageViewAdapter = new LargeImageViewerControl(this, selectImgFilePath, imgList, imageMultiSelectMode);
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(ViewIds.toolbar_largeimageselector);
        View confirmBtn = toolbar.findViewById(ViewIds.confirm);
        toolbar.findViewById(ViewIds.actionPrev).setOnClickListener((v)-> onBackClicked(v));
        confirmBtn.setOnClickListener((v) -> onConfirmClicked(v));

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    private void onBackClicked(View v){
        ImageLargeViewSelectorActivity.this.onBackPressed();
    }

    private void onConfirmClicked(View v){
        confirm();
    }

    /**
     * Leaves the screen open without a result when nothing is current, or when an SNS image has no
     * thumbnail file yet. Otherwise it reuses the launching Intent to carry the result.
     */
    @Override
    public void confirm() {
        if (imageViewAdapter != null) {
            ImageItem2 currentItem = imageViewAdapter.getCurrentItem();
            if (currentItem == null) {
                return;
            }
            if (currentItem.isSnsImage()) {
                SnsImageItem snsImageItem = (SnsImageItem) currentItem;

                if (snsImageItem.snsImageInfo.existThumbnailFile() == false) {
                    return;
                }
            }

            String imagePath = imageViewAdapter.getCurrentImagePath();

            Intent i = getIntent();
            i.putExtra("selectImgPath", imagePath);
            setResult(RESULT_OK, i);
            finish();
        }
    }


}
