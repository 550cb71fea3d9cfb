/*
 * Lets the user change the opacity of the selected image on the current page with a seek bar,
 * showing the result in a CropEditView that has touch and editing UI turned off. onCreate finds
 * views, reads the preview settings, builds the toolbar and posts init so it runs after layout.
 * init resolves the selection to an ImageElement2 (directly or through an ImageFrame), backs up
 * its opacity, builds the renderer, sets the seek bar from the current opacity and loads the page
 * bitmap into slot 0 while a loading dialog is shown. Seek bar moves write opacity straight to the
 * element; confirm keeps it, while back restores the backup.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.PageModel;

import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.SvgElement;

import app.resources.Strings;
import app.resources.Layout;
import app.resources.ViewIds;

import app.book.BookEditor;

import app.dialog.CropEditView;

import app.editor.ToolbarResizer;

import app.print.DisplayUtils;

import bitmapcache.BitmapLoader;

public class OpacityActivity extends AppCompatActivity  {
    private boolean portraitMode = true;

    /**
     * Each seek bar step is 0.01 opacity, so progress 0 to 100 covers opacity 0.0 to 1.0.
     */
    public static final int OPACITY_SEEKBAR_MAX = 100;

    private ViewGroup rendererContainer;
    private BitmapLoader bitmapBuffer;

    private ImageElement2 targetImage;

    private BookEditor bookControl;

    private PageModel currentPage;

    private GlobalConfig globalConfig;

    private CropEditView opacityRenderer;

    private Toolbar toolbar;

    private ProgressDialog loadingDialog;

    private ProgressDialog waitDialog;

    private SeekBar opacitySeekBar;

    private Sbook2EditActivity.PreviewMode previewMode;
    private BookEditor.Side pageDirection;

    /**
     * Resizes the toolbar and hides the status bar in landscape; it runs from init and again on
     * every configuration change.
     */
    private void applyToolbarLayout() {
        boolean isPortrait = DisplayUtils.isDisplayPortraitMode(this);
        portraitMode = isPortrait;

        ToolbarResizer.resizeToolbar(this, toolbar, !isPortrait);
        BookEditor.Side pageSide = BookEditor.Side.NONE;
        DisplayUtils.hideStatusBar(!isPortrait, this); // 가로모드: 상태바(status bar) 숨김 (Edge-To-Edge)
    }

    /**
     * Both failure paths call errorExit and return before any renderer or listener is created.
     */
    private void init() {
        bookControl = ((GlobalConfig) getApplicationContext()).getBookControl();
        currentPage = bookControl.getCurrentPage();
        if (currentPage == null) {
            errorExit("페이지가 선택되지 않음");
            return;
        }

        // The selection comes from the static BookEditor.currentSelectDrawTag. An ImageFrame is
        // unwrapped to its image, an ImageElement2 is used directly, and any other type leaves
        // targetImage null.
        SvgElement selectedElement = BookEditor.currentSelectDrawTag;
        if (selectedElement instanceof ImageFrame) { // Image Selected
            ImageFrame imageFrame = (ImageFrame) selectedElement;
            targetImage = imageFrame.getImage();
        } else if (selectedElement instanceof ImageElement2){
            targetImage = (ImageElement2) selectedElement;
        }

        if (targetImage == null) {
            errorExit("선택한 객체를 찾을 수 없음.");
            return;
        }

        // The backup is taken before the seek bar can change anything, so cancel can restore the
        // value the image had on entry.
        targetImage.backupOpacity();

        // The crop view is used only for display: crop points, touch handling and the add UI are
        // all turned off.
        opacityRenderer = new CropEditView(this, bookControl, currentPage, targetImage, null);
        opacityRenderer.setPageDirection(pageDirection);
        opacityRenderer.setShowCropPointArea(false);
        opacityRenderer.setTouchDisable(true);
        opacityRenderer.setShowAddUi(false);

        LinearLayout.LayoutParams rendererParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        opacityRenderer.setLayoutParams(rendererParam);
        rendererContainer.addView(opacityRenderer);

        applyToolbarLayout();

        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("불러오는 중..");
        waitDialog.setCancelable(false);

        // Opacity 0.5 gives 0.5 / 0.01 = 50. The quotient is rounded, so a value just under a
        // whole number lands on that whole number.
        opacitySeekBar.setMax(OPACITY_SEEKBAR_MAX);
        float nowOpacityFloatValue = targetImage.getOpacity();
        int percent = Math.round(nowOpacityFloatValue / 0.01f);
        opacitySeekBar.setProgress(percent);

        // The listener is attached after setProgress, so setting the initial position does not
        // write the opacity back to the image.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        bitmapBuffer = new BitmapLoader(this);
        bitmapBuffer.add(0, currentPage);
        // The loading dialog is shown when loading starts and dismissed on completion whether or
        // not loading succeeded. The renderer receives the slot 0 bitmap only if it still exists.
        bitmapBuffer.asyncLoadBitmap(0, new BitmapLoader.LoadCallback() {
            @Override
            public void onStart() {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void doInBackground() {

            }

            @Override
            public void onColmplete(boolean isSuccess) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (opacityRenderer != null) {
                    opacityRenderer.setImgBuffer(bitmapBuffer.get(0));
                    opacityRenderer.refresh();
                }
            }
        });
    }

    /**
     * The previous button routes through onBackPressed, so leaving this way restores the backed-up
     * opacity.
     */
    private void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar_sbook2_opacity);
        View confirmButton = toolbar.findViewById(ViewIds.confirm);
        View cancelButton = toolbar.findViewById(ViewIds.actionPrev);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    /**
     * Puts back the opacity saved by backupOpacity in init; only onBackPressed calls this.
     */
    public void cancel() {
        targetImage.restoreOpacity();
    }

    /**
     * Leaves the new opacity on the image and returns the launching intent with OPACITY_CHANGE set
     * to true. Because it finishes directly, cancel is not run and the backup is not restored.
     */
    public void confirm() {
        Intent i = getIntent();
        i.putExtra("OPACITY_CHANGE", true);
        setResult(Activity.RESULT_OK, i);
        finish();
    }


    public void errorExit(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Sizes the renderer to the container's measured pixels; before the container has been
     * measured both values are 0.
     */
    public void fitRendererSize()
    {
        int containerWidth = rendererContainer.getMeasuredWidth();
        int containerHeight = rendererContainer.getMeasuredHeight();
        LinearLayout.LayoutParams rendererParam = new LinearLayout.LayoutParams(containerWidth, containerHeight);
        opacityRenderer.setLayoutParams(rendererParam);
    }

    /**
     * Restores the opacity first; the default back handling then finishes without a result, so the
     * caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        cancel();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyToolbarLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);

        setContentView(Layout.activity_opacity);

        View rootLayout = findViewById(ViewIds.rootContainer);
        DisplayUtils.applyNavigationBarPadding(rootLayout);

        // Orientation is locked unless the editor allows the screen to rotate.
        if (!BookEditor.EditorConfig.dynamicScreenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(Strings.loading_msg));
        loadingDialog.setCancelable(false);

        Intent i = getIntent();

        globalConfig = (GlobalConfig) getApplicationContext();
        bookControl = globalConfig.getBookControl();

        rendererContainer = findViewById(ViewIds.rendererContainer);
        opacitySeekBar = findViewById(ViewIds.opacitySeekbar);

        previewMode = (Sbook2EditActivity.PreviewMode) i.getSerializableExtra("previewMode");
        if (previewMode == Sbook2EditActivity.PreviewMode.SINGLE) {
            pageDirection = (BookEditor.Side) i.getSerializableExtra("pageDirection");
        }


        initToolbar();

        // init needs the container to have been laid out, so it is posted instead of being called
        // directly.
        rendererContainer.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        uninit();
    }

    /**
     * Maps seek bar progress to opacity, for example 37 to 0.37. The product is computed in double
     * and then cast to float. The null check ignores changes made before init has found an image.
     */
    public void selectOpacity(int progressValue)
    {
        float nowOpacityFloatValue = (float) (0.01 * progressValue);

        if (targetImage != null) {
            targetImage.setOpacity(nowOpacityFloatValue);
        }
    }

    /**
     * The null check on bitmapBuffer covers init exiting before the loader was created; slot 0 is
     * released only when it exists.
     */
    public void uninit() {
        bookControl = null;
        globalConfig = null;
        waitDialog = null;
        opacityRenderer = null;
        opacitySeekBar = null;
        currentPage = null;
        rendererContainer = null;
        targetImage = null;
        if (bitmapBuffer != null) {
            bitmapBuffer.removeItem(0);
        }
        bitmapBuffer = null;
    }

}
