/*
 * Lets the user pick a skin for the current page of the book being edited, with a preview pager
 * above a grid of skin samples. onCreate looks up the views, wires the toolbar and title, and
 * posts init so that it runs after the first layout. init takes the shared BookEditor from the
 * application, copies its edit data and builds a PageNavigator over that copy. It then starts
 * loading the skin sample list, with this activity as the listener. onTaskStart and onTaskComplete
 * drive the progress dialog and fill the grid groups, and selectResource applies a chosen skin to
 * the page being shown. confirm hands the copy back to the editor, while back or cancel just
 * closes.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.book.BookEditor;
import app.book.CalendarBookController;
import app.dialog.AlertDialogs;
import app.download2.DownloadInfo;
import app.editor.PageNavigator;
import app.editor.RefreshUiListener;
import app.editor.ResourcePanel;
import app.editor.SkinGroupPage;
import app.editor.TaskListener;
import app.model3.PageModel;
import app.model3.SkinItem;
import app.belrarel.PageSectionType;
import app.print.DisplayUtils;
import app.print.SkinDownloadManager;
import app.print.UrlUtils;
import app.resources.Dimen;
import app.resources.Layout;
import app.resources.ViewIds;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as three listeners at once: the skin download listener, the resource panel that supplies
 * the grid containers, and the target for UI refreshes.
 */
public  class SkinActivity extends  AppCompatActivity implements SkinDownloadManager.SkinTaskListener, ResourcePanel, RefreshUiListener {

    /**
     * Read by loadIntent; a missing or empty value keeps the title the toolbar layout already has.
     */
    public static final String INTENT_OPT_ACTIVITY_TITLE_TEXT = "activityTitleText"; //이 액티비티의 역할을 알맞는 이름으로 세팅해 준다.

    private ImageButton prevButton, nextButton;
    private TextView frontPageLabel, totalPageLabel, lastPageLabel;

    private ProgressDialog progressDialog, loadingDialog;
    private LinearLayout resourceGroupContainer;
    private FrameLayout itemsContainer;
    private ViewGroup resourceGroupParent;

    /**
     * Weak reference to the application's editor; init, confirm and selectResource each
     * dereference it and stop when it has been cleared.
     */
    private WeakReference bookControlRef;
    private PageModel currentPage;
    /**
     * Working copy from copyEditData for the current page's skin type; only confirm passes it back
     * through changeEditData, so leaving any other way discards it.
     */
    private ArrayList editData;
    // The pager's list: editData, or for a calendar the current page alone.
    private ArrayList renderList;



    private ViewPager rendererPager;
    private ViewGroup rendererContainer;
    private PageNavigator pageRenderAdapter;

    private SkinGroupPage skinGrid;
    private String skinSetId;
    private TextView titleView;
    private boolean isPortrait;

    /**
     * Stays PAGE until init reads the real skin type from the current page.
     */
    private PageSectionType skinType = PageSectionType.PAGE;

    /**
     * Assumes portrait until applyOrientationLayout measures the display.
     */
    public SkinActivity() {
        isPortrait = true;
    }

    /**
     * Runs at the end of init and on every configuration change. It sizes the renderer area from
     * portrait or landscape dimensions, hides the status bar only in landscape, and resizes the
     * bottom menu.
     */
    private void applyOrientationLayout() {
        isPortrait = DisplayUtils.isDisplayPortraitMode(this);

        int rendererHeightRes = isPortrait
                ? app.resources.Dimen.sbook2_skin_activity_renderer_portrait_height
                : app.resources.Dimen.sbook2_skin_activity_renderer_landscape_height;
        int rendererHeight = getResources().getDimensionPixelSize(rendererHeightRes);

        DisplayUtils.hideStatusBar(!isPortrait, this);

        LinearLayout.LayoutParams rendererParams =
                (LinearLayout.LayoutParams) rendererContainer.getLayoutParams();
        rendererParams.height = rendererHeight;

        // setBottomMenuSize reads the isPortrait field just assigned above, so the argument and
        // the field agree here.
        setBottomMenuSize(isPortrait);
    }


    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    private void onConfirmButtonClick(View v) {
        confirm();
    }

    @Override
    public void onTaskComplete(SkinDownloadManager manager) {
        // A null dialog means uninit has already run in onDestroy, so a late download callback is
        // ignored.
        if (progressDialog == null) return;
        progressDialog.dismiss();
        skinGrid.setSkinSampleFileDownloader(manager);
        ArrayList<String> arrDownloadGroup = new ArrayList<>();
        // With a frame count list, every group name already in the grid is queued; otherwise only
        // the first name is.
        if(manager.isExistFrameCountList()) {
            //여러개의 액자 구성.
            for(String frameId : skinGrid.getGroupNames()) {
                arrDownloadGroup.add(frameId);
            }
        }
        else {
            arrDownloadGroup.add(skinGrid.getGroupNames().get(0));
        }

        // Keys of the manager's group item map are appended after those names, and null entries
        // are skipped when the groups are added below.
        if(manager.getGroupItemList() != null) {
            for(String frameId : manager.getGroupItemList().keySet()) {
                arrDownloadGroup.add(frameId);
            }
        }

        for(String frameId : arrDownloadGroup) {
            if(frameId != null) skinGrid.addGroup(frameId);
        }

        // The first group is selected only when at least one name was collected.
        if(arrDownloadGroup.size() > 0) skinGrid.selectGroup(0);

    }

    @Override
    public void onTaskUpdate(DownloadInfo downloadInfo) {

    }

    /**
     * Runs from the post in onCreate because the pager's width and height, passed to setAdapter
     * below, are only known after layout. A missing editor or page, or a non-page when the editor
     * allows design changes on pages only, shows a toast and closes the screen.
     */
    private void init() {
        BookEditor bookControl = (BookEditor) bookControlRef.get();
        if (bookControl == null) {
            Toast.makeText(this, "BookControl 객체가 존재하지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        currentPage = bookControl.getCurrentPage();
        skinSetId = bookControl.getCurrentPageSkinsetId();
        if (currentPage == null) {
            Toast.makeText(this, "페이지가 선택되지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        } else if (!currentPage.isPage() && bookControl.designChangePageOnly()) {
            Toast.makeText(this, getString(app.resources.Strings.dontSkinChange), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        editData = bookControl.copyEditData(currentPage.getSkinType());

        // For a calendar book the pager shows only the copied page whose object ID matches the
        // current page, ignoring case. The loop stops at the first match and skips elements that
        // fail the cast, so the list is empty when nothing matches.
        if (bookControl instanceof app.book.CalendarBookController) {
            ArrayList<PageModel> editTargetList = new ArrayList<>();
            PageModel target;
            for (Object o : editData) {
                try {
                    target = (PageModel) o;

                    if (target.getObjectID().equalsIgnoreCase(currentPage.getObjectID())) {
                        editTargetList.add(target);
                        break;
                    }
                } catch (Exception e) {
                }
            }
            // renderList must be the same list the navigator holds, because
            // updateCurrentSelectItemUI indexes it with the navigator's page indices.
            renderList = editTargetList;
            pageRenderAdapter = new PageNavigator(this, rendererPager, bookControl, prevButton, nextButton, frontPageLabel, totalPageLabel, lastPageLabel, null, editTargetList);
        } else {
            renderList = editData;
            pageRenderAdapter = new PageNavigator(this, rendererPager, bookControl, prevButton, nextButton, frontPageLabel, totalPageLabel, lastPageLabel, null, editData);
        }
        // The total label uses the book's full page count, even when the calendar pager holds a
        // single page.
        pageRenderAdapter.setTotalPageLabel(bookControl.getPageCount());
        pageRenderAdapter.setAdapter(BookEditorRenderView.WorkMode.IMAGE_SELECTOR, Sbook2EditActivity.PreviewMode.DOUBLE, rendererPager.getWidth(), rendererPager.getHeight());


        // A negative index means the page was not found, and the pager stays where it is.
        int selectedIndex = pageRenderAdapter.indexAt(currentPage);
        if(selectedIndex > -1) pageRenderAdapter.movePage(selectedIndex);

        // The dialog must exist before startMakeSkinSampleList, because onTaskStart calls show on
        // it without a null check.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("불러오는 중..");
        progressDialog.setCancelable(false);

        skinType = bookControl.getCurrentPage().getSkinType();
        skinGrid = new SkinGroupPage(this, this, bookControl);
        skinGrid.enableInfinityGridColumn(this.getResources().getDimension(Dimen.sbook2_skin_column_width), getResources().getDimension(Dimen.sbook2_skin_column_spacing));
        skinGrid.setItemColumsResId(Layout.skin_column);

        // At this point this only marks the current skin in the grid; no redraw is posted.
        updateCurrentSelectItemUI(selectedIndex, false);

        // calDate stays null when the page has no skin tag object, since the resulting
        // NullPointerException is caught.
        String calDate = null;
        try {
            calDate = currentPage.getSkinTagObj().getCalDate();
        } catch (NullPointerException npe) {

        }

        bookControl.startMakeSkinSampleList(skinType, calDate, this);
        // Called after skinGrid exists, so setBottomMenuSize can also switch its thumbnail view.
        applyOrientationLayout();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar_sbook2_skin);
        View confirm = toolbar.findViewById(ViewIds.confirm);
        View back = toolbar.findViewById(ViewIds.actionPrev);
        SkinActivity skinActivity = this;
        titleView = toolbar.findViewById(ViewIds.toolbar_title);
        back.setOnClickListener(v -> skinActivity.onBackButtonClick(v));
        confirm.setOnClickListener(v -> skinActivity.onConfirmButtonClick(v));

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }


    public void cancel() {
        finish();
    }

    /**
     * If the editor has been cleared, no result is set and the caller sees the default cancelled
     * result.
     */
    public void confirm() {
        BookEditor bookControl = (BookEditor) bookControlRef.get();
        if (bookControl != null) {
            if (editData != null)
                bookControl.changeEditData(skinType, editData);
            // The launching intent is reused as the result data, with SKIN_CHANGE set to true.
            Intent intent = getIntent();
            intent.putExtra("SKIN_CHANGE", true);
            setResult(RESULT_OK, intent);

        }
        finish();
    }

    @Override
    public LinearLayout getmResourceGroupContainer() {
        return resourceGroupContainer;
    }

    @Override
    public FrameLayout getmResourceItemContainer() {
        return itemsContainer;
    }

    public void loadIntent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_OPT_ACTIVITY_TITLE_TEXT);
        // Depends on initToolbar having set titleView, which onCreate ensures by calling it first.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel, which finishes without returning editData to the editor.
        cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is fixed before super.onCreate when the editor config disallows dynamic
        // orientation.
        if (!BookEditor.EditorConfig.dynamicScreenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        super.onCreate(savedInstanceState);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(Layout.activity_skin);
        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(app.resources.Strings.loading_msg));
        loadingDialog.setCancelable(false);

        // The application object must be a GlobalConfig; the editor is held only weakly so this
        // screen does not keep it alive.
        GlobalConfig globalConfig = (GlobalConfig) getApplicationContext();
        bookControlRef = new WeakReference(globalConfig.getBookControl());

        resourceGroupContainer = findViewById(ViewIds.resourceGroup);
        itemsContainer = findViewById(ViewIds.itemsContainer);
        resourceGroupParent = findViewById(ViewIds.resourceGropParent);



        rendererPager = findViewById(ViewIds.bookRendererPager);
        prevButton = findViewById(ViewIds.prevBtn);
        nextButton = findViewById(ViewIds.nextBtn);
        frontPageLabel = findViewById(ViewIds.frontPageLabel);
        totalPageLabel = findViewById(ViewIds.totalPageLabel);
        lastPageLabel = findViewById(ViewIds.learPageLabel);
        rendererContainer = findViewById(ViewIds.rendererContainer);

        initToolbar();
        loadIntent();

        // Posting delays init until the view hierarchy has been laid out.
        resourceGroupContainer.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // uninit clears the dialog and grid, so callbacks that arrive after destruction return
        // early.
        uninit();
    }

    @Override
    public void onTaskStart() {
        // Relies on init having created progressDialog before the sample list load starts.
        if (progressDialog.isShowing() == false) progressDialog.show();
    }


    @Override
    public void refreshUI() {
        // Re-marks the skin of the page the pager is showing and posts a grid redraw.
        if (pageRenderAdapter != null) updateCurrentSelectItemUI(pageRenderAdapter.getCurrentPageIndex(),true);
    }

    @Override
    public void selectResource(final Object resource) {
        // The resource must be a SkinItem. The editor's current page is set to the page the pager
        // shows, so that changeSkin applies to that page.
        SkinItem skinItem = (SkinItem) resource;
        int currentIndex = pageRenderAdapter.getCurrentPageIndex();

        if (currentIndex < 0) return;
        PageModel selectedPage = pageRenderAdapter.getCurrentItem();
        if (selectedPage == null) return;
        BookEditor bookControl = (BookEditor) bookControlRef.get();
        if (bookControl == null) return;
        bookControl.setCurrentPage(selectedPage);
        bookControl.changeSkin(skinItem.getSkinTagObj(), new TaskListener() {
            @Override
            public void onProgressUpdate(int current, int total, Object state) {

            }

            @Override
            public void onTaskComplete(Object taskResult) {
                // A result of 0 reloads the pager and grid; a negative result shows an error
                // dialog; a positive result only dismisses the progress dialog.
                Integer result = (Integer) taskResult;
                if (progressDialog == null) return;
                progressDialog.dismiss();
                if (result == 0) {
                    pageRenderAdapter.notifyDataSetChanged();
                    refreshUI();
                } else if (result < 0) {
                    String message = "";
                    // Only -246 has extra text; any other negative code shows the code alone, so
                    // -5 gives the error prefix, then -5 and a trailing space.
                    if (result == -246) {
                        message = "그룹 아이디가 지정되지 않은 사진틀이 있는 템플릿은 사용할 수 없습니다.";
                    }
                    String errMessage = "[오류]"+result+" "+message;

                    AlertDialogs.resultDialog(SkinActivity.this, errMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }

            @Override
            public void onTaskStart() {
                if (progressDialog.isShowing() == false) progressDialog.show();
            }
        });
    }

    /**
     * The height comes from the isPortrait field, and the parameter only controls the grid's
     * thumbnail view; every caller in this class passes the field, so both agree.
     */
    public void setBottomMenuSize(boolean isPortrait) {
        int height;
        if (this.isPortrait) {
            height = getResources().getDimensionPixelSize(Dimen.sbook2_skin_activity_bottom_menu_portrait_height);
        } else {
            height = getResources().getDimensionPixelSize(Dimen.sbook2_skin_activity_bottom_menu_landscape_height);
        }
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) resourceGroupParent.getLayoutParams();
        param.height = height;

        if (skinGrid != null) {
            skinGrid.setShowThumbnailView(isPortrait);
        }
    }

    /**
     * Clears references after destruction; the null checks in onTaskComplete and
     * updateCurrentSelectItemUI depend on these fields being null.
     */
    public void uninit() {
        progressDialog = null;
        resourceGroupContainer = null;
        skinGrid = null;
        itemsContainer = null;
        currentPage = null;
        skinSetId = null;
    }

    /**
     * Looks up the page in renderList, takes the file name of its XML path through
     * UrlUtils.getFileName, and marks the grid item with that resource name as selected. After an
     * update, the grid redraw is posted to the pager so that it runs after the pending change.
     */
    public void updateCurrentSelectItemUI(int selectedIndex, boolean isAfterUpdate) {
        if(skinGrid == null) return;

        PageModel _currentPage = selectedIndex > -1 ? (PageModel)renderList.get(selectedIndex) : null;

        if(_currentPage != null) {
            String xml = _currentPage.getXML();
            String xmlFileName = UrlUtils.getFileName(xml);
            skinGrid.setSelectedItemResName(xmlFileName);
            if(isAfterUpdate) rendererPager.post(new Runnable() {
                public void run() {
                    skinGrid.invalidateItemView();
                }
            });
        }
    }


}
