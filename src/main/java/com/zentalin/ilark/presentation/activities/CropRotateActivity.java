/*
 * Crops, rotates and flips the image element currently selected in the book editor. onCreate binds
 * both the portrait and the landscape button sets and reads the group-edit flag, then posts
 * toolbar setup and init until after layout. init converts the selection to an ImageFrame, adds an
 * ImageEditView to the renderer container and gives both button sets to a RotateController.
 * Confirm saves through the edit view, re-inits the selected element and returns RESULT_OK.
 * Orientation changes switch which button container is visible.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.book.BookEditor;
import app.config.ImageFrame;
import app.dialog.ImageEditView;
import app.editor.EditActions;
import app.editor.CropView;
import app.editor.RotateController;
import app.editor.ToolbarResizer;
import app.element.ViewElement;
import app.print.DisplayUtils;
import app.resources.Layout;
import app.resources.ViewIds;

public class CropRotateActivity extends AppCompatActivity {

    /**
     * Intent extra key for a boolean, read with default false and passed to the edit view's
     * setGroupEdit.
     */
    public static final String ENABLE_GROUP_EDIT = "enableGroupEdit";
    private ViewGroup rotatePortraitContainer;
    private ViewGroup rotateLandscapeContainer;
    private BookEditor bookControl;

    private View rotateLeftButton;
    private View rotateRightButton;
    private View flipLeftRightButton;
    private View flipTopBottomButton;

    private View rotateLeftLandscapeButton;
    private View rotateRightLandscapeButton;
    private View flipLeftRightLandscapeButton;
    private View flipTopBottomLandscapeButton;

    private Toolbar toolbar;


    /**
     * Result of converting BookEditor.currentSelectElement; init finishes the activity when it is
     * null.
     */
    private ImageFrame currentElement;

    private RotateController cropOptionController;

    private boolean portrait = true;

    private boolean groupEdit = false;
    private ImageEditView cropView;
    private LinearLayout rendererContainer;

    /**
     * Syncs the UI with the orientation: in landscape the status bar is hidden and the toolbar
     * resized, and the matching button container is shown. Called at the end of init and on
     * configuration changes.
     */
    private void updateLayoutForOrientation() {
        portrait = DisplayUtils.isDisplayPortraitMode(this);
        DisplayUtils.hideStatusBar(!portrait, this);
        ToolbarResizer.resizeToolbar(this, toolbar, !portrait);
        setBottomMenuMode(portrait);
    }

    private void readGroupEditExtra() {
        Intent intent = getIntent();
        groupEdit = intent.getBooleanExtra(ENABLE_GROUP_EDIT, false);
    }

    /**
     * Forwards to the edit view; it does nothing before init creates the view or after unInit
     * clears it.
     */
    public void imageRotate(CropView.RotateOption op) {
        if (cropView != null) {
            cropView.rotate(op);
        }
    }


    public void selectCropOption(CropView.CropOption op) {
        if (cropView != null) {
            cropView.selectCropOption(op);
        }
    }

    private void init() {
        GlobalConfig config = (GlobalConfig) getApplicationContext();
        bookControl = config.getBookControl();
        // Reads the editor's static selection; a non-image selection converts to null and ends the
        // activity.
        currentElement = EditActions.bookRendererImpl2ImageFrameTagObj(BookEditor.currentSelectElement);

        if (currentElement == null) {
            Toast.makeText(this, "현재 선택된 객체가 이미지가 아님.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The edit view works on the editor and the selected frame and fills the renderer
        // container.
        cropView = new ImageEditView(this, bookControl, currentElement);
        cropView.setGroupEdit(groupEdit);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        cropView.setLayoutParams(viewParams);
        rendererContainer.addView(cropView);

        // Each array pairs the portrait and landscape button for the same action, so one
        // controller serves both layouts.
        cropOptionController = new RotateController(this,
                new View[]{rotateLeftButton, rotateLeftLandscapeButton}, new View[]{rotateRightButton, rotateRightLandscapeButton},
                new View[]{flipLeftRightButton, flipLeftRightLandscapeButton}, new View[]{flipTopBottomButton, flipTopBottomLandscapeButton});

        updateLayoutForOrientation();

    }

    private void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar_sbook2_croprotate);

        View confirmButton = toolbar.findViewById(ViewIds.confirm);
        View prevButton = toolbar.findViewById(ViewIds.actionPrev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit is saved before setResult and finish, so the caller sees the saved
                // element.
                cropRotateSave();
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    /**
     * With no edit view nothing is saved. Otherwise the selected element is re-initialised after
     * saving.
     */
    public void cropRotateSave() {
        if (cropView != null) {
            cropView.save();

            ViewElement element = BookEditor.currentSelectElement;

            if (element != null) {
                element.init();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (!BookEditor.EditorConfig.dynamicScreenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        setContentView(Layout.activity_crop_rotate);
        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));
        rotatePortraitContainer = (ViewGroup) findViewById(ViewIds.rotateContentContainer_portrait);
        rotateLandscapeContainer = (ViewGroup) findViewById(ViewIds.rotateContentContainer_landscape);
        rendererContainer = (LinearLayout) findViewById(ViewIds.rendererContainer);

        rotateLeftButton = findViewById(ViewIds.btn_rotateLeft);
        rotateRightButton = findViewById(ViewIds.btn_rotateRight);
        flipLeftRightButton = findViewById(ViewIds.btn_changeLeftRight);
        flipTopBottomButton = findViewById(ViewIds.btn_changeTopBottom);

        rotateLeftLandscapeButton = findViewById(ViewIds.btn_rotateLeft_landscape);
        rotateRightLandscapeButton = findViewById(ViewIds.btn_rotateRight_landscape);
        flipLeftRightLandscapeButton = findViewById(ViewIds.btn_changeLeftRight_landscape);
        flipTopBottomLandscapeButton = findViewById(ViewIds.btn_changeTopBottom_landscape);
        readGroupEditExtra();
        // Deferred to after layout; the toolbar listeners are attached only then too.
        rendererContainer.post(new Runnable() {

            @Override
            public void run() {
                initToolbar();
                init();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // unInit runs before super.onDestroy and releases the edit view's bitmap.
        unInit();

        super.onDestroy();
    }

    /**
     * Both containers are hidden first, so exactly one is visible afterwards.
     */
    public void setBottomMenuMode(boolean portrait) {
        rotatePortraitContainer.setVisibility(View.GONE);
        rotateLandscapeContainer.setVisibility(View.GONE);

        ViewGroup container = portrait ? rotatePortraitContainer : rotateLandscapeContainer;

        container.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the bitmap and drops references, which makes later imageRotate, selectCropOption
     * and cropRotateSave calls do nothing.
     */
    public void unInit() {
        if (cropView != null) {
            cropView.removeBitmap();

        }
        bookControl = null;
        rotateLeftButton = null;
        rotateRightButton = null;
        flipLeftRightButton = null;
        flipTopBottomButton = null;
        cropOptionController = null;
        currentElement = null;
        rendererContainer = null;
        cropView = null;
    }
}
