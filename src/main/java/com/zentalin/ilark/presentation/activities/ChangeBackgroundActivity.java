/*
 * Lets the user change page backgrounds on a working copy of the book editor's pages, using
 * downloaded background images, a colour picker or an opacity slider. onCreate binds views, keeps
 * the application's BookEditor behind a WeakReference and posts init, which copies the pages,
 * builds the PageNavigator and BackgroundGroupSelector, and starts the background resource
 * download. The ResourceDownloader callbacks show progress and then fill the panel with the
 * downloaded groups plus the opacity and colour groups. Each edit points BookEditor at the current
 * page from the copy before changing it. confirm writes the copy back with changePages, while back
 * only finishes; most methods read pageController and pages, so they need init to have run.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;
import com.zentalin.ilark.presentation.components.SwipeViewPager;

import app.model3.PageModel;
import app.model3.ResourceItem;

import app.book.BookEditor;
import app.download2.DownloadInfo;
import app.dialog.ColorPickerDialog;
import app.dialog.ColorSelectListener;
import app.editor.BackgroundGroupSelector;
import app.editor.OpacityController;
import app.editor.OpacityListener;
import app.editor.PageNavigator;
import app.editor.RefreshUiListener;
import app.editor.ResourceDownloader;
import app.editor.GroupSelectorBase;
import app.editor.ResourcePanel;
import app.editor.TaskListener;
import app.print.DisplayUtils;
import app.resources.Dimen;
import app.resources.DrawableIds;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChangeBackgroundActivity extends AppCompatActivity implements ResourceDownloader.Listener, ResourcePanel, RefreshUiListener {

    /**
     * Labels of the two built-in panel groups: onTaskComplete uses index 1 for the opacity group
     * and index 0 for the background colour group.
     */
    public static final String[] STATIC_GROUPNAME = {"배경색", "투명도"};

    private Toolbar toolbar;
    private ProgressDialog loadingDialog;

    private SwipeViewPager bookPager;
    private ImageButton prevButton;
    private ImageButton nextButton;

    private TextView frontPageLabel;
    private TextView totalPageLabel;
    private TextView pageLabel;

    private PageNavigator pageController;
    /**
     * Working copy from BookEditor.copyPages, indexed like the pager and cast to PageModel on each
     * read; edits land here and reach the book only when confirm passes the list to changePages.
     */
    private ArrayList pages;
    /**
     * Horizontal download progress dialog with max 100, created in init before the download
     * starts, shown by onTaskStart, fed percentages by onTaskUpdate, dismissed in onTaskComplete
     * and set to null by uninit.
     */
    private ProgressDialog taskProgressDialog;

    private OpacityController opacityController;

    private ViewGroup rendererContainer;
    private ViewGroup rendererWrapper;
    private LinearLayout bottomMenuParent;
    private LinearLayout resourceGroupContainer;
    private FrameLayout resourceItemContainer;
    /**
     * Every use calls get() and returns early or skips when the editor is gone.
     */
    private WeakReference bookControlRef;
    /**
     * Null until init builds it and again after uninit, which is why callbacks check it before
     * use.
     */
    private GroupSelectorBase resourcePanel;
    private ViewGroup opacityView;
    /**
     * Written by updateLayoutSizes; setBottomMenuSize reads this field, not its parameter, to
     * choose the menu height.
     */
    private boolean portrait = true;

    /**
     * Passed to asyncChangeBackground by selectResource. The dialog field is created in
     * onTaskStart, so onTaskComplete relies on that call having come first.
     */
    TaskListener resourceTaskCallback = new TaskListener() {
        ProgressDialog dialog;

        @Override
        public void onTaskStart() {
            dialog = new ProgressDialog(ChangeBackgroundActivity.this);
            dialog.setMessage("적용 중..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public void onTaskComplete(Object dataobj) {
            // Once the image is applied, the opacity control is shown, since an image background
            // can take opacity, unlike a colour background.
            dialog.dismiss();

            if (resourcePanel != null) {
                resourcePanel.setVisibilityOpacity(View.VISIBLE);
            }
            // Makes the pager re-render so the new background image appears on the current page.
            pageController.notifyDataSetChanged();

        }

        // Progress is ignored here; the blocking dialog stays up until completion.
        @Override
        public void onProgressUpdate(int fileLen, int downloadSize, Object userData) {


        }
    };

    /**
     * Re-reads the orientation, then resizes the renderer area and the bottom menu to the matching
     * dimension resources. Called at the end of init and from onConfigurationChanged.
     */
    private void updateLayoutSizes() {
        int bodyHeight;

        portrait = DisplayUtils.isDisplayPortraitMode(this);

        // 방향에 따라 높이 조절
        if (portrait) {
            bodyHeight = getResources().getDimensionPixelSize(Dimen.sbook2_background_activity_renderer_portrait_height);
        } else {
            bodyHeight = getResources().getDimensionPixelSize(Dimen.sbook2_background_activity_renderer_landscape_height);
        }

        // The status bar is hidden in landscape and shown in portrait.
        DisplayUtils.hideStatusBar(!portrait, ChangeBackgroundActivity.this);

        // 해당 높이로 조절
        LinearLayout.LayoutParams rendererContainerParams =
                (LinearLayout.LayoutParams) rendererWrapper.getLayoutParams();
        // Changes the wrapper's existing LayoutParams object in place rather than assigning new
        // params.
        rendererContainerParams.height = bodyHeight;

        // 하단 메뉴 높이 조절
        setBottomMenuSize(portrait);
    }

    /**
     * Sets a single-int colour on the current page. Image and skin are removed first so the colour
     * is the only background left. The opacity control is then hidden and the controller reset, as
     * updateOpacityUI also does for colour backgrounds.
     */
    public void changeBackgroundColor(int color) {
        int index = pageController.getCurrentPageIndex();

        // -1 means there is no current page, so nothing is changed.
        if (index < 0) return;

        PageModel model = (PageModel) pages.get(index);

        if (model == null) return;

        BookEditor bookControl = (BookEditor) bookControlRef.get();
        if (bookControl == null) return;
        // Points the editor at the page taken from the working copy before the edits that follow.
        bookControl.setCurrentPage(model);
        bookControl.removeBackgroundImage();
        bookControl.removeBackgroundSkin();
        bookControl.changeBackgroundColor(color);
        pageController.refreshBackgroundColor();

        if (resourcePanel != null) {
            resourcePanel.setVisibilityOpacity(View.GONE);
        }
        if (opacityController != null) {
            opacityController.init();
        }
    }


    /**
     * Download finished. Returns early if the dialog or panel is null, for example after uninit.
     * One group is added per non-null group name with its thumbnail, then the opacity and colour
     * groups, and the first group is selected.
     */
    @Override
    public void onTaskComplete(ResourceDownloader task) {
        if (taskProgressDialog == null || resourcePanel == null) return;
        taskProgressDialog.dismiss();

        ArrayList<String> groupNames = task.getGroupNames();

        if (groupNames != null) {
            for (String name : groupNames) {
                if (name != null) {
                    resourcePanel.addGroup(name, task.getGroupThumbnail(name));
                }
            }
        }

        // Opacity group, shown with opacityView as its content. On a colour-background page it
        // first shows an alert whose button only closes it; whenever the index is valid, it then
        // selects the group by name.
        resourcePanel.addCustomGroup(
                STATIC_GROUPNAME[1], DrawableIds.btn_opacity,
                opacityView,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = pageController.getCurrentPageIndex();

                        if (index > -1) {
                            PageModel model = (PageModel) pages.get(index);
                            if (model.isColorBackground()) {
                                new AlertDialog.Builder(ChangeBackgroundActivity.this).setMessage("색상 배경인 경우 투명도를 지정할 수 없습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();

                            }
                            resourcePanel.selectGroup(STATIC_GROUPNAME[1]);
                        }


                    }
                }
        );

        // Colour group has no content view. Clicking it opens a ColorPickerDialog preset to the
        // current page's colour as a hex string.
        resourcePanel.addCustomGroup(
                STATIC_GROUPNAME[0],
                DrawableIds.btn_bgcolor,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ColorPickerDialog colorSelectorDialog
                                = new ColorPickerDialog(ChangeBackgroundActivity.this);

                        int index = pageController.getCurrentPageIndex();

                        if (index > -1) {
                            PageModel pModel = (PageModel) pages.get(index);

                            String colorStr = pModel.getPageColorToHexString();
                            colorSelectorDialog.setSelectColor(colorStr);

                            colorSelectorDialog.setColorSelectListener(new ColorSelectListener() {
                                @Override
                                public void onSelectColor(int r, int g, int b) {
                                    // Goes through the int[] overload, which re-inits the opacity
                                    // controller with the page instead of hiding the opacity
                                    // control.
                                    changeBackgroundColor(new int[]{r, g, b});
                                    // Returns the panel to the group at index 0, the first group
                                    // added in this method.
                                    resourcePanel.selectGroup(0);

                                }
                            });
                            colorSelectorDialog.show();
                        }


                    }
                }
        );
        // Starts on the first group: the first downloaded group if any exist, otherwise the
        // opacity group.
        resourcePanel.selectGroup(0);

    }


    /**
     * Per-item download updates are not used; progress comes through the size-based overload
     * below.
     */
    @Override
    public void onTaskUpdate(DownloadInfo model) {

    }


    @Override
    public void onTaskUpdate(int downloadSize, int fileLen) {
        if (taskProgressDialog != null) {
            // Percentage of bytes received, e.g. 300 of 1200 gives 0.25 * 100 = 25. With fileLen 0
            // the float division gives Infinity (or NaN for 0/0), which Math.round turns into
            // Integer.MAX_VALUE (or 0).
            int per = Math.round(((float) downloadSize / (float) fileLen) * 100);
            taskProgressDialog.setProgress(per);
        }
    }


    /**
     * RGB variant used by the colour picker, in the same order as the int overload. It calls
     * changeBackgroundColor2 and re-inits the opacity controller with the page, and it leaves the
     * panel's opacity visibility unchanged.
     */
    public void changeBackgroundColor(int[] rgb) {
        int index = pageController.getCurrentPageIndex();

        if (index < 0) return;

        PageModel model = (PageModel) pages.get(index);

        if (model == null) return;

        BookEditor bookControl = (BookEditor) bookControlRef.get();

        if (bookControl == null) return;
        bookControl.setCurrentPage(model);
        bookControl.removeBackgroundImage();
        bookControl.removeBackgroundSkin();

        bookControl.changeBackgroundColor2(rgb);
        pageController.refreshBackgroundColor();
        if (opacityController != null) opacityController.init(model);

    }


    /**
     * Runs from a post so the pager has been measured. It finishes with a toast if the editor is
     * gone, no page is selected, or the selection is not a page. The pages are copied before the
     * last two checks.
     */
    private void init() {
        BookEditor model = null;
        if (bookControlRef != null) {
            model = (BookEditor) bookControlRef.get();
        }

        if (model == null) {
            Toast.makeText(this, "[오류] BookControl 객체가 존재하지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        PageModel currentPage = model.getCurrentPage();
        pages = model.copyPages();

        if (currentPage == null) {
            Toast.makeText(this, "페이지가 선택되지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (!currentPage.isPage()) {
            Toast.makeText(this, "페이지만 변경할 수 있습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        pageController = new PageNavigator(
                this,
                bookPager,
                model,
                prevButton,
                nextButton,
                frontPageLabel,
                totalPageLabel,
                pageLabel,
                null, pages
        );

        int totalPage = model.getPageCount();
        pageController.setTotalPageLabel(totalPage);

        // The adapter is sized from the pager's measured width and height, which are only
        // meaningful after layout, hence the posted call to init.
        pageController.setAdapter(BookEditorRenderView.WorkMode.IMAGE_SELECTOR,
                Sbook2EditActivity.PreviewMode.DOUBLE,
                bookPager.getWidth(),
                bookPager.getHeight()
        );

        // Finds the editor's current page in the copied list; -1 leaves the pager on its initial
        // page.
        int currentIndex = pageController.indexAt(currentPage);

        if (currentIndex > -1) {
            pageController.movePage(currentIndex);
        }


        // Cancelable, so the user can close it while the download continues in the background.
        taskProgressDialog = new ProgressDialog(this);
        String caption = getResources().getString(Strings.sbook2_resourceload_progress_msg);
        taskProgressDialog.setMessage(caption);
        taskProgressDialog.setCancelable(true);
        taskProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        taskProgressDialog.setMax(100);

        resourcePanel = new BackgroundGroupSelector(this, this, model);

        resourcePanel.enableInfinityGridColumn(
                getResources().getDimension(Dimen.sbook2_background_column_width),
                getResources().getDimension(Dimen.sbook2_background_column_spacing)
        );

        // Highlights the current page's background file in the panel before any groups are loaded.
        resourcePanel.setSelectedItemResName(model.getCurrentPage().getBackgroundFileName());
        // Without combine edit mode, opacityController stays null and every opacity step below is
        // skipped by its null check.
        if (BookEditor.EditorConfig.combineEditMode) {
            setOpacityUi();
        }

        // 리소스 다운로드 통신작업 시작.
        model.startResourceDownloadTask(ResourceDownloader.ResType.BACKGROUND, this);

        // Runs after the panel exists, so setBottomMenuSize can also set the thumbnail view mode.
        updateLayoutSizes();

    }

    /**
     * The back button goes through onBackPressed to cancel, which discards edits; confirm applies
     * them.
     */
    private void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar_sbook2_icon);
        View confirmButton = toolbar.findViewById(ViewIds.confirm);
        View prevButton = toolbar.findViewById(ViewIds.actionPrev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    public void cancel() {
        finish();
    }

    /**
     * Copied pages are written back only when both the list and the editor exist. RESULT_OK with
     * the SKIN_CHANGE extra is set on the launching intent either way.
     */
    public void confirm() {
        if (pages != null) {
            BookEditor bookControl = null;
            if (bookControlRef != null) {
                bookControl = (BookEditor) bookControlRef.get();
            }

            if (bookControl != null) {
                bookControl.changePages(pages);
            }
        }

        setResult(RESULT_OK, getIntent().putExtra("SKIN_CHANGE", true));
        finish();
    }


    /**
     * Container for the panel's group buttons, bound in onCreate and null after uninit.
     */
    @Override
    public LinearLayout getmResourceGroupContainer() {
        return resourceGroupContainer;
    }

    /**
     * Container for the panel's item views, bound in onCreate and null after uninit.
     */
    @Override
    public FrameLayout getmResourceItemContainer() {
        return resourceItemContainer;
    }

    public void initOpacity() {
        if (opacityController != null) {
            opacityController.init();
        }
    }

    /**
     * Back discards the working copy: finish runs without changePages or setResult.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutSizes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation lock is applied before super.onCreate when dynamic orientation is off.
        if (!BookEditor.EditorConfig.dynamicScreenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        super.onCreate(savedInstanceState);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(Layout.activity_change_background);
        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));
        // Progress dialog built on the application context.
        loadingDialog = new ProgressDialog(getApplicationContext());
        loadingDialog.setMessage(getString(Strings.loading_msg));
        loadingDialog.setCancelable(false);

        GlobalConfig globalObj = (GlobalConfig) getApplicationContext();
        // Only a weak reference is held, so every later access must handle a cleared reference.
        bookControlRef = new WeakReference(globalObj.getBookControl());
        resourceGroupContainer = (LinearLayout) findViewById(ViewIds.resourceGroup);
        resourceItemContainer = (FrameLayout) findViewById(ViewIds.itemsContainer);
        rendererWrapper = (ViewGroup) findViewById(ViewIds.rendererContainer);
        bottomMenuParent = (LinearLayout) findViewById(ViewIds.resourceGroupParent);

        bookPager = (SwipeViewPager) findViewById(ViewIds.bookRendererPager);
        prevButton = (ImageButton) findViewById(ViewIds.prevBtn);
        nextButton = (ImageButton) findViewById(ViewIds.nextBtn);

        frontPageLabel = (TextView) findViewById(ViewIds.frontPageLabel);
        totalPageLabel = (TextView) findViewById(ViewIds.totalPageLabel);
        pageLabel = (TextView) findViewById(ViewIds.learPageLabel);

        // Same view id as rendererWrapper, so both fields point to one view.
        rendererContainer = (ViewGroup) findViewById(ViewIds.rendererContainer);
        // Inflated without a parent; it becomes the opacity group's content in onTaskComplete, and
        // its seek bar drives OpacityController.
        opacityView = (ViewGroup) getLayoutInflater().inflate(Layout.subopacity, null);
        initToolbar();
        // Defers init until after the first layout pass, when the pager has a size.
        resourceGroupContainer.post(new Runnable() {

            @Override
            public void run() {
                init();
            }
        });

    }

    /**
     * uninit runs after super.onDestroy; the nulled fields make a late onTaskComplete return
     * early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        uninit();
    }

    /**
     * taskProgressDialog is created in init before the download task starts, so it exists by the
     * time this callback runs.
     */
    @Override
    public void onTaskStart() {
        if (!taskProgressDialog.isShowing()) {
            taskProgressDialog.show();
        }
    }

    /**
     * Re-syncs the panel highlight and opacity UI with the current page and forces the item views
     * to redraw.
     */
    @Override
    public void refreshUI() {
        if (pageController != null) {
            updateCurrentSelectItemUI(pageController.getCurrentPageIndex(), true);
        }
    }

    /**
     * The panel hands over a ResourceItem, which is applied to the current page asynchronously.
     * resourceTaskCallback blocks the UI and refreshes the pager when the change is done.
     */
    @Override
    public void selectResource(Object resItem) {
        BookEditor bookControl = (BookEditor) bookControlRef.get();

        if (bookControl == null) return;

        ResourceItem item = (ResourceItem) resItem;
        int index = pageController.getCurrentPageIndex();

        if (index < 0) return;

        PageModel model = (PageModel) pages.get(index);
        if (model == null) return;
        bookControl.setCurrentPage(model);


        bookControl.asyncChangeBackground(item, resourceTaskCallback);


    }

    /**
     * The height comes from the portrait field, but the thumbnail mode comes from the parameter.
     * updateLayoutSizes passes the field, so the two agree there.
     */
    public void setBottomMenuSize(boolean portrait) {
        int bottomMenuHeight;
        int ds;
        // 현재 화면 방향 필드 기준으로 높이 선택
        if (this.portrait) {
            ds = getResources().getDimensionPixelSize(Dimen.sbook2_background_activity_bottom_menu_portrait_height);
        } else {
            ds = getResources().getDimensionPixelSize(Dimen.sbook2_background_activity_bottom_menu_landscape_height);
        }

        bottomMenuHeight = ds;
        // 하단 메뉴 높이 조절

        LinearLayout.LayoutParams bottomMenuParams =
                (LinearLayout.LayoutParams) bottomMenuParent.getLayoutParams();
        bottomMenuParams.height = bottomMenuHeight;

        if (resourcePanel != null) {
            resourcePanel.setShowThumbnailView(portrait);
        }
    }

    /**
     * Binds an OpacityController to opacityView's seek bar and the current page. Each change
     * redraws the current renderer. Needs pageController and resourcePanel to exist, as they do
     * when init calls it.
     */
    public void setOpacityUi() {
        int index = pageController.getCurrentPageIndex();

        if (index < 0) return;

        PageModel model = (PageModel) pages.get(index);

        if (model == null) return;

        opacityController = new OpacityController(this, (SeekBar) opacityView.findViewById(ViewIds.opacitySeekbar), model);
        opacityController.setOpacityChangeListener(new OpacityListener() {
            @Override
            public void changedOpacity() {
                // 투명도 수정버튼에서 투명도가 수정된 경우
                pageController.invalidateCurrentRenderer(true);
            }
        });

        if (model.isColorBackground()) {
            resourcePanel.setVisibilityOpacity(View.GONE);
        } else {
            resourcePanel.setVisibilityOpacity(View.VISIBLE);
        }
    }

    /**
     * Drops view, panel, dialog and controller references; pages and pageController are kept.
     */
    public void uninit() {
        taskProgressDialog = null;
        resourceGroupContainer = null;
        resourcePanel = null;
        resourceItemContainer = null;
        rendererWrapper = null;
        opacityController = null;
    }


    /**
     * Highlights the page's background file in the panel. When refresh is set, the item redraw is
     * posted to bookPager so it runs after the current work. updateOpacityUI runs even for index
     * -1 and returns early there itself.
     */
    public void updateCurrentSelectItemUI(int index, boolean refresh) {

        if (resourcePanel == null) return;

        PageModel model = null;
        if (index > -1) {
            model = (PageModel) pages.get(index);
        }

        if (model != null) {
            resourcePanel.setSelectedItemResName(model.getBackgroundFileName());
            model.getBackgroundColor();

            if (refresh) {
                bookPager.post(new Runnable() {
                    @Override
                    public void run() {
                        resourcePanel.invalidateItemView();
                    }
                });
            }

        }
        updateOpacityUI();
    }

    /**
     * Re-binds the opacity controller to the current page. The opacity control is hidden for
     * colour backgrounds and shown otherwise.
     */
    public void updateOpacityUI() {
        int index = pageController.getCurrentPageIndex();

        if (index < 0) return;

        PageModel model = (PageModel) pages.get(index);

        if (model == null) return;

        if (opacityController != null) opacityController.init(model);

        if (model.isColorBackground()) {
            resourcePanel.setVisibilityOpacity(View.GONE);
        } else {
            resourcePanel.setVisibilityOpacity(View.VISIBLE);
        }
    }

}
