/*
 * Hosts a full-page renderer over the book's current page so the user can move an object toward
 * the front or rear and then save its coordinates. onCreate prepares the window, layout and
 * toolbar, reads the preview mode, page side and start option from the intent, and posts init to
 * the renderer container so it runs after layout. init builds the PageSurfaceView, wires the
 * bottom menu, applies the orientation layout and loads the page bitmap into slot 0 of a
 * BitmapLoader, handing it to the renderer when loading completes. Confirm saves coordinates and
 * returns RESULT_OK; onDestroy drops the shared references and releases slot 0.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.PageModel;

import app.renderer.RendererHost;

import app.book.BookEditor;

import app.print.DisplayUtils;

import app.dialog.PageSurfaceView;

import app.editor.ToolbarResizer;

import app.resources.Layout;

import app.resources.Strings;

import app.resources.ViewIds;

import bitmapcache.BitmapLoader;

public class ObjectTransformActivity extends AppCompatActivity implements RendererHost {

    /**
     * Holds the orientation last applied by applyOrientationLayout; starts as portrait until init
     * runs.
     */
    private boolean portraitMode = true;

    private LinearLayout rendererContainer;
    private ViewGroup bottomMenuPortrait;
    private ViewGroup bottomMenuLandscape;
    private Button frontPortraitButton;
    private Button rearPortraitButton;
    private View frontLandscapeButton;
    private View rearLandscapeButton;

    private BitmapLoader bitmapBuffer;

    private ProgressDialog loadingDialog;

    private BookEditor bookControl;

    private PageModel currentPage;

    private PageSurfaceView renderer;

    private Toolbar toolbar;

    /**
     * Read from the launching intent in onCreate; pageDirection is read only in SINGLE preview
     * mode, so in other modes it stays null when passed to the renderer. startOption 1 routes to
     * text editing, 2 to image selection, and the default 0 does neither.
     */
    private Sbook2EditActivity.PreviewMode previewMode;
    private BookEditor.Side pageDirection;
    private int startOption;

    /**
     * Applies toolbar size, status bar visibility and bottom menu together for the current
     * orientation. It dereferences the bottom menu fields, so it must run only after init has
     * looked them up.
     */
    private void applyOrientationLayout() {
        boolean isPortrait = DisplayUtils.isDisplayPortraitMode(this);
        portraitMode = isPortrait;

        ToolbarResizer.resizeToolbar(this, toolbar, !isPortrait);
        DisplayUtils.hideStatusBar(!isPortrait, this); // 가로모드: 상태바(status bar) 숨김 (Edge-To-Edge)
        setBottomMenuMode(isPortrait);
    }

    /**
     * Synchronous refresh that stops the canvas thread, reloads the draw elements and restarts the
     * thread; it does nothing until init has created the renderer.
     */
    public void refreshRenderer()
    {
        if (renderer != null) {
            renderer.stopCanvasThread();
            renderer.loadDrawElement();
            renderer.runCanvanThread();
        }
    }

    /**
     * Stops drawing at once, reloads the page bitmap in slot 0, and only in the load callback
     * rebuilds draw and child elements, recentres the frame, stores child coordinates and restarts
     * the canvas thread. onActivityResult calls this for every start option except 1.
     */
    public void refreshRenderer(boolean loadAfterRefresh)
    {
        if (renderer != null) {
            renderer.stopCanvasThread();
        }

        bitmapBuffer.asyncLoadBitmap(0, new BitmapLoader.LoadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void doInBackground() {

            }

            @Override
            public void onColmplete(boolean isSuccess) {
                // uninit sets renderer to null, so this check covers a load that finishes after
                // the activity has been destroyed.
                if (renderer != null) {
                    renderer.loadDrawElement();
                    renderer.loadChildElement();
                    renderer.centerFitFrame();
                    renderer.saveCoordinateChild();
                    renderer.runCanvanThread();
                }
            }
        });
    }

    /**
     * Runs from the posted Runnable, after the renderer container has been laid out. With no
     * current page it shows a toast and finishes, returning before any view is built, so the rest
     * of the method can rely on currentPage being non-null.
     */
    private void init() {
        bookControl = ((GlobalConfig) getApplicationContext()).getBookControl();
        currentPage = bookControl.getCurrentPage();
        if (currentPage == null) {
            Toast.makeText(this, "페이지가 선택되지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        // The null argument is passed to PageSurfaceView as is; the view fills the container
        // through MATCH_PARENT params.
        renderer = new PageSurfaceView(this, bookControl, currentPage, null);
        renderer.setPageDirection(pageDirection);

        LinearLayout.LayoutParams rendererParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        renderer.setLayoutParams(rendererParam);

        rendererContainer.addView(renderer);


        bottomMenuPortrait = findViewById(ViewIds.bottomMenuContainer_portrait);
        bottomMenuLandscape = findViewById(ViewIds.BottomMenuContainer_landscape);
        frontPortraitButton = findViewById(ViewIds.btnFront_portrait);
        rearPortraitButton = findViewById(ViewIds.btnRear_portrait);
        frontLandscapeButton = findViewById(ViewIds.btnFront_landscape);
        rearLandscapeButton = findViewById(ViewIds.btnRear_landscpae);


        // The front and rear buttons get listeners only when combineEditMode is on. The portrait
        // menu shown here is then reset by applyOrientationLayout, which hides both menus and
        // shows the one for the current orientation.
        if(BookEditor.EditorConfig.combineEditMode){
            bottomMenuPortrait.setVisibility(View.VISIBLE);
            frontPortraitButton.setOnClickListener(clickListener);
            rearPortraitButton.setOnClickListener(clickListener);
            frontLandscapeButton.setOnClickListener(clickListener);
            rearLandscapeButton.setOnClickListener(clickListener);
        }


        // Must follow the findViewById calls above because setBottomMenuMode uses both menu
        // containers.
        applyOrientationLayout();

        // Option 1 routes to text editing and option 2 asks bookControl to open image selection.
        // The result comes back through onActivityResult, which branches on the same startOption.
        if(startOption == 1){
            goTextEditInputActivity();
        }else if(startOption== 2){
            bookControl.goSimpleImageSelectActivity(this);
        }


        // Index 0 holds the current page's bitmap; refreshRenderer reloads the same index and
        // uninit removes it.
        bitmapBuffer = new BitmapLoader(this);
        bitmapBuffer.add(0, currentPage);
        // The renderer receives the bitmap only in the completion callback, so until then it draws
        // without an image buffer.
        bitmapBuffer.asyncLoadBitmap(0, new BitmapLoader.LoadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void doInBackground() {

            }

            @Override
            public void onColmplete(boolean isSuccess) {
                if (renderer != null) {
                    renderer.setImgBuffer(bitmapBuffer.get(0));
                    renderer.refresh();
                }
            }
        });
    }

    /**
     * Cancel goes through onBackPressed so the cancel hook runs before the activity closes.
     * Confirm saves coordinates and returns the launching intent as the result with RESULT_OK.
     */
    private void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar_sbook2_objecttransform);
        View confirmButton = toolbar.findViewById(ViewIds.confirm);
        View cancelButton = toolbar.findViewById(ViewIds.actionCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                Intent i = getIntent();
                i.putExtra("true",true);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        // With edge-to-edge drawing the toolbar sits under the status bar, so it is padded by the
        // status bar height and the icon colour follows its background.
        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }





    /**
     * Shared by all four buttons. The portrait and landscape front buttons both map to FRONT, the
     * rear buttons to REAR, and any other view returns without a change. bookControl then moves
     * the object in that direction, and the renderer reloads its draw elements to show the new
     * order.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BookEditor.Direction direction = null;

            if (v == frontPortraitButton || v == frontLandscapeButton) {
                direction = BookEditor.Direction.FRONT;
            } else if (v == rearPortraitButton || v == rearLandscapeButton) {
                direction = BookEditor.Direction.REAR;
            } else {
                return;
            }

            bookControl.moveObject(direction);
            renderer.loadDrawElement();

        }
    };


    public void cancel() {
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
        renderer.setLayoutParams(rendererParam);
    }

    @Override
    public void goTextEditInputActivity() {

    }

    /**
     * Results other than RESULT_OK are ignored. Start option 1 reloads only text attributes; every
     * other option reloads the page bitmap through the asynchronous refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (startOption == 1) {
            reloadText();
        } else {
            refreshRenderer(startOption == 2);
        }
    }

    /**
     * Runs cancel first; the default back handling then finishes without setting a result, so the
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

        applyOrientationLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);

        // Orientation is locked unless the editor allows the screen to rotate.
        if (!BookEditor.EditorConfig.dynamicScreenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }

        setContentView(Layout.activity_object_transform);

        View rootLayout = findViewById(ViewIds.rootContainer);
        DisplayUtils.applyNavigationBarPadding(rootLayout);

        rendererContainer = findViewById(ViewIds.rendererContainer);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(Strings.loading_msg));
        loadingDialog.setCancelable(false);

        initToolbar();

        Intent i = getIntent();
        previewMode = (Sbook2EditActivity.PreviewMode) i.getSerializableExtra("previewMode");
        if (previewMode == Sbook2EditActivity.PreviewMode.SINGLE) {
            pageDirection = (BookEditor.Side) i.getSerializableExtra("pageDirection");
        }
        startOption = i.getIntExtra("ActivityStratOption",0);
        // Posting to the container delays init until the view is attached and laid out, so the
        // renderer is created inside a container that already has a size.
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


    public void reloadText() {
        if (renderer != null) {
            renderer.loadTextAttribute();
        }
    }

    public void save() {
        renderer.saveCoord();
    }

    /**
     * Hides both menus before showing one, so exactly one is visible whatever the previous state
     * was.
     */
    public void setBottomMenuMode(boolean isPortrait) {
        bottomMenuPortrait.setVisibility(View.GONE);
        bottomMenuLandscape.setVisibility(View.GONE);

        if (isPortrait) {
            bottomMenuPortrait.setVisibility(View.VISIBLE);
        } else {
            bottomMenuLandscape.setVisibility(View.VISIBLE);
        }
    }

    /**
     * bitmapBuffer is null when init never reached the loader, for example after finishing on a
     * missing page, so slot 0 is released only when it exists.
     */
    public void uninit() {
        bookControl = null;
        currentPage = null;
        rendererContainer = null;
        renderer = null;
        if (bitmapBuffer != null) {
            bitmapBuffer.removeItem(0);
        }
        bitmapBuffer = null;
    }
}
