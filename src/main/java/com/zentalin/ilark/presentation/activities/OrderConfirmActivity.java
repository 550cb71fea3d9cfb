/*
 * Shows a read-only preview of the whole book before it is added to the cart, then drives saving
 * and the cart hand-off. onCreate locks the orientation, finds views, sets up the toolbar and
 * posts init so the pager has its laid-out size. init fits the pager to the first page's
 * proportions, builds a render-only PageNavigator in double mode and wires three steps: the upload
 * button opens a confirmation dialog, confirming removes blank user image frames and saves the
 * book, and completion opens a dialog that either goes to the cart web page or stays.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import app.book.BookEditor;

import app.dialog.ContentDialog;

import app.editor.PageNavigator;

import app.layout.RectUtils;

import app.print.DisplayUtils;

import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import photo.effect.CompletionCallback;

public class OrderConfirmActivity extends AppCompatActivity {

    private ViewPager pageViewPager;
    private PageNavigator bookRendererAdapter;
    private TextView currentPageLabel;
    private TextView maxPageLabel;

    private BookEditor bookControl;
    private GlobalConfig globalConfig;


    private ContentDialog saveCompleteDialog;


    private View uploadButton;

    private ContentDialog cartConfirmDialog;


    private void onBackClicked(View btn)
    {
        onBackPressed();
    }


    private void init() {
        globalConfig = (GlobalConfig) getApplicationContext();
        bookControl = globalConfig.getBookControl();

        // This screen always previews in DOUBLE mode, so the SINGLE branch of fitPreviewContainer
        // is not taken from here.
        Sbook2EditActivity.PreviewMode previewMode = Sbook2EditActivity.PreviewMode.DOUBLE;
        fitPreviewContainer(pageViewPager, previewMode);

        // The navigator drives the pager and updates the current and total page labels; page
        // selection is turned off, and the render-only adapter is sized from the pager's current
        // width and height.
        bookRendererAdapter = new PageNavigator(this, pageViewPager, bookControl, null, null, currentPageLabel, maxPageLabel,  null, null);
        bookRendererAdapter.setPageMargin(30);
        bookRendererAdapter.setPageSelect(false);
        int pageCount = bookControl.getPageCount();
        bookRendererAdapter.setTotalPageLabel(pageCount);
        bookRendererAdapter.setAdapter(BookEditorRenderView.WorkMode.RENDER_ONLY, previewMode, pageViewPager.getWidth(), pageViewPager.getHeight());

        cartConfirmDialog = new ContentDialog(this);
        cartConfirmDialog.setTitle(getString(Strings.savequestionCart));
        cartConfirmDialog.setContent(getString(Strings.networkcost_alert));
        cartConfirmDialog.setLeftButtonClickListener(getString(Strings.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartConfirmDialog.dismiss();
            }
        });
        // Confirming removes blank user image frames first and refreshes the pages only if any
        // were removed, so the preview matches what gets saved. The save callback then shows the
        // completion dialog.
        cartConfirmDialog.setRightButtonClickListener(getString(Strings.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartConfirmDialog.dismiss();
                if (bookControl != null) {
                    if(bookControl.removeBlankUserImageFrame()){
                        refreshRenderer();
                    }
                    bookControl.save(OrderConfirmActivity.this, new CompletionCallback() {
                        @Override
                        public void complete(Object o) {
                            showSaveCompleteDialog();
                        }
                    });
                }
            }
        });

        saveCompleteDialog = new ContentDialog(this);
        saveCompleteDialog.setTitle(getString(Strings.sbook2_saveCompleteMassage));

        // The left button opens the cart page before dismissing the dialog; the right button only
        // dismisses it, leaving the user on this screen.
        saveCompleteDialog.setLeftButtonClickListener(getString(Strings.sbook2_go_cart_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goWebView();
                if (saveCompleteDialog != null) {
                    saveCompleteDialog.dismiss();
                }
            }
        });

        saveCompleteDialog.setRightButtonClickListener(getString(Strings.sbook2_edit_continue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveCompleteDialog != null) {
                    saveCompleteDialog.dismiss();
                }
            }
        });

        // The dialog is shown only when it is not already showing, so repeated taps do not stack
        // copies.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartConfirmDialog != null) {
                    if (!cartConfirmDialog.isShowing()) {
                        cartConfirmDialog.show();

                    }
                }
            }
        });



    }

    private void initToolbar(){
        Toolbar toolbar =findViewById(ViewIds.toolBar_confirmorder);
        ImageButton btnBack = toolbar.findViewById(ViewIds.actionPrev);
        btnBack.setOnClickListener(v->onBackClicked(v));

        // Edge-To-Edge: 상태바 패딩 적용
        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }


    /**
     * Builds a container rect from the pager's current size and fits the first page's rect into
     * it, then resizes the pager to the result. In SINGLE mode the page's left and right edges are
     * halved first, so a page spanning 0 to 800 becomes 0 to 400.
     */
    public void fitPreviewContainer(ViewPager pager, Sbook2EditActivity.PreviewMode previewMode)
    {
        Rect containerRect = new Rect(0, 0, pager.getWidth(), pager.getHeight());

        RectF pageSize = bookControl.getFirstPageSize();
        if (previewMode == Sbook2EditActivity.PreviewMode.SINGLE) {
            pageSize.left = pageSize.left / 2.0F;
            pageSize.right = pageSize.right / 2.0F;
        }
        if (pageSize != null) {
            Rect innerFit = RectUtils.innerFit(containerRect, RectUtils.rectF2Rect(pageSize));
            ViewGroup.LayoutParams pageViewPagerParams = new LinearLayout.LayoutParams(innerFit.width(), innerFit.height());
            pager.setLayoutParams(pageViewPagerParams);
        }
    }

    /**
     * CLEAR_TOP finishes any activities above an existing WebBrowserActivity in the task and shows
     * that one; after starting it, globalConfig.init() is called.
     */
    public void goWebView(){
        Intent i = new Intent(this, WebBrowserActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("loadpage",  "cart");
        startActivity(i);
        globalConfig.init();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-To-Edge: 상태바 투명 처리
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);

        setContentView(Layout.activity_order_confirm);

        // Edge-To-Edge: 네비게이션 바 패딩 적용
        View rootContainer = findViewById(ViewIds.rootContainer);
        DisplayUtils.applyNavigationBarPadding(rootContainer);

        // Unlike the editing screens, this one locks orientation without checking the
        // dynamic-orientation setting.
        DisplayUtils.setScreenOrientation(OrderConfirmActivity.this, false);

        currentPageLabel = findViewById(ViewIds.tv_current_page);
        maxPageLabel = findViewById(ViewIds.tv_max_page);
        pageViewPager = findViewById(ViewIds.bookRendererPager);
        uploadButton = findViewById(ViewIds.btn_startUpload);

        initToolbar();

        // init reads the pager's width and height, so it is posted to run after the pager has been
        // laid out.
        pageViewPager.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }


    /**
     * Tells the adapter to reload page bitmaps before notifying it, so pages already on screen are
     * redrawn after blank frames are removed.
     */
    public void refreshRenderer()
    {
        bookRendererAdapter.setRefreshBitmapData(true);
        bookRendererAdapter.notifyDataSetChanged();
    }

    /**
     * Skips showing the dialog if it is already on screen.
     */
    public void showSaveCompleteDialog() {
        if (saveCompleteDialog != null) {
            if (!saveCompleteDialog.isShowing()) {
                saveCompleteDialog.show();
            }
        }
    }

}
