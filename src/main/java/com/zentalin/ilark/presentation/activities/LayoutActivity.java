/*
 * Lets the user pick a layout skin for pages of the book being edited and writes the result back
 * to the shared editor. onCreate binds the views, takes the application's BookEditor through a
 * weak reference and posts init so it runs after the views are laid out. init copies the current
 * section's pages into pageItems, builds the page pager and the skin group panel, then loads the
 * layout XML; when that succeeds a skin download starts, and when the download finishes the skin
 * groups are added to the panel. Choosing a skin changes the layout of the page shown in the
 * pager, confirm hands pageItems back through changeEditData, and cancel finishes without calling
 * it. uninit in onDestroy nulls the fields that the async callbacks test before touching the UI.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.Activity;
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

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;

import app.book.BookEditor;
import app.belrarel.PageSectionType;
import app.belrarel.ResourceStorage;
import app.dialog.AlertDialogs;
import app.download2.DownloadInfo;
import app.editor.PageNavigator;
import app.editor.RefreshUiListener;
import app.editor.ResourcePanel;
import app.editor.SkinGroupPage;
import app.editor.TaskListener;
import app.model3.ApiResponse;
import app.model3.PageModel;
import app.model3.SkinItem;
import app.resources.Dimen;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;
import app.print.DisplayUtils;
import app.print.SkinDownloadManager;
import app.print.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LayoutActivity extends AppCompatActivity implements ResourcePanel, RefreshUiListener {
    public static final String INTENT_OPT_ACTIVITY_TITLE_TEXT = "activityTitleText";

    private ProgressDialog loadingDialog;
    private ProgressDialog progressDialog;

    //------------------------------------------------
    // 페이지 미리보기(Renderer)영역
    //------------------------------------------------
    private ViewPager pageViewPager;
    private PageNavigator pageAdapter;
    private TextView titleView;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView frontPageLabel;
    private TextView totalPageLabel;
    private TextView lastPageLabel;
    private ViewGroup rendererContainer;

    //------------------------------------------------
    // 하단의 GroupPanel영역
    //------------------------------------------------
    private SkinGroupPage groupAdapter;
    private LinearLayout resourceGroupContainer;
    private FrameLayout resourceItemContainer;
    private ViewGroup groupParent;

    private PageModel currentPage;

    /**
     * Each use dereferences this and checks for null, because the editor object belongs to the
     * application and may be gone.
     */
    private WeakReference bookControlRef;

    private String skinsetId;
    /**
     * Working copy of the section's pages, indexed by the pager position in selectResource and
     * updateCurrentSelectItemUI; it is handed back to the editor only in confirm.
     */
    private ArrayList pageItems;

    private SkinDownloadManager skinDownloader;

    /**
     * setBottomMenuSize reads this field for the panel height, so applyOrientationLayout must
     * refresh it first.
     */
    private boolean portraitMode = true;
    /**
     * Stays PAGE unless init finds a cover, prolog or epilog page.
     */
    private PageSectionType pageType = PageSectionType.PAGE;

    /**
     * Sizes the renderer and the bottom panel for the current orientation and hides the status bar
     * only in landscape. It edits the existing LayoutParams objects in place.
     */
    private void applyOrientationLayout() {

        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        int h = portraitMode ? getResources().getDimensionPixelSize(Dimen.sbook2_skin_activity_renderer_portrait_height)
                : getResources().getDimensionPixelSize(Dimen.sbook2_skin_activity_renderer_landscape_height);

        DisplayUtils.hideStatusBar(!portraitMode, this);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rendererContainer.getLayoutParams();
        param.height = h;

        setBottomMenuSize(portraitMode);
    }

    private void init() {
        BookEditor bookControl = (BookEditor) this.bookControlRef.get();
        if (bookControl == null) {
            Toast.makeText(this, "BookControl 객체가 존재하지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        currentPage = bookControl.getCurrentPage();
        if (currentPage != null) {
            // Any other type string keeps the PAGE default; a null current page skips the mapping
            // entirely.
            if (currentPage.getType().equals("cover")) {
                pageType = PageSectionType.COVER;
            } else if (currentPage.getType().equals("prolog")) {
                pageType = PageSectionType.PROLOG;
            } else if (currentPage.getType().equals("epilog")) {
                pageType = PageSectionType.EPILOG;
            }
        }

        skinsetId = bookControl.getCurrentPageSkinsetId();

        // The copy is taken before the null-page check below, so it uses the default PAGE type
        // when no page is selected.
        pageItems = bookControl.copyEditData(pageType);

        if (currentPage == null) {
            Toast.makeText(this, "페이지가 선택되지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        pageAdapter = new PageNavigator(this,
                pageViewPager,
                bookControl,
                prevButton, nextButton,
                frontPageLabel, totalPageLabel,
                lastPageLabel, null, pageItems);
        int totalPages = bookControl.getPageCount();
        pageAdapter.setTotalPageLabel(totalPages);
        // init runs from a posted Runnable, so the pager has been measured and these sizes are
        // real rather than zero.
        pageAdapter.setAdapter(BookEditorRenderView.WorkMode.IMAGE_SELECTOR, Sbook2EditActivity.PreviewMode.DOUBLE, pageViewPager.getWidth(), pageViewPager.getHeight());
        // indexAt gives -1 when the page is not in pageItems; the pager then stays where it is,
        // and updateCurrentSelectItemUI(-1, …) highlights nothing.
        int i = pageAdapter.indexAt(currentPage);
        if (i > -1) pageAdapter.movePage(i);

        // Shared by the skin download and changeLayout callbacks, which check it for null because
        // uninit clears it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("불러오는 중..");
        progressDialog.setCancelable(false);

        groupAdapter = new SkinGroupPage(LayoutActivity.this, this, bookControl);
        groupAdapter.enableInfinityGridColumn(
                getResources().getDimension(Dimen.sbook2_skin_column_width),
                getResources().getDimension(Dimen.sbook2_skin_column_spacing));

        groupAdapter.setItemColumsResId(Layout.skin_column);
        // updateVisible is false here, so only the selected name is recorded; the item views are
        // not redrawn.
        updateCurrentSelectItemUI(i, false);

        final ProgressDialog loadDialog = new ProgressDialog(this);
        loadDialog.setMessage("로드 중..");

        // Loading the layout XML must succeed before SkinDownloadManager is built, because the
        // manager is constructed from the editor's config and layout XML objects.
        bookControl.initLayoutXMLObj(new TaskListener() {
            @Override
            public void onTaskStart() {
                loadDialog.show();
            }

            @Override
            public void onProgressUpdate(int i, int t, Object obj) {

            }

            @Override
            public void onTaskComplete(Object obj) {
                ApiResponse response = (ApiResponse) obj;

                // uninit has already run, so there is nothing left to fill.
                if (groupAdapter == null) return;

                loadDialog.dismiss();

                // A result code of 0 or above counts as success; any negative code only shows the
                // server message.
                if (response.getResultCode() > -1) {
                    skinDownloader = new SkinDownloadManager(getApplicationContext(), bookControl.getmConfigXMLObj(), bookControl.getmLayoutXMLObj(), bookControl);
                    skinDownloader.setLocalDownloadPath(ResourceStorage.getInstance(getApplicationContext()).getAbsolute_dir_layouts());
                    skinDownloader.startSkinDownloadTask(pageType, skinDownloadCallback, true);
                    // The group panel uses this downloader for skin sample files.
                    groupAdapter.setSkinSampleFileDownloader(skinDownloader);
                } else {
                    AlertDialogs.resultDialog(LayoutActivity.this, "알림", response.getMsg(), null).show();
                }
            }
        });

        // Called after groupAdapter exists so setBottomMenuSize can also set the thumbnail
        // visibility.
        applyOrientationLayout();
    }

    private void initToolbar() {
        Toolbar tb = (Toolbar) findViewById(ViewIds.toolbar_sbook2_skin);
        View confirm = tb.findViewById(ViewIds.confirm);
        // The back arrow goes through onBackPressed, which leads to cancel and finish without
        // saving.
        View cancel = tb.findViewById(ViewIds.actionPrev);
        titleView = (TextView) tb.findViewById(ViewIds.toolbar_title);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               confirm();

            }
        });

        // Pads the toolbar under the transparent status bar set in onCreate and picks icon colours
        // that contrast with its background.
        DisplayUtils.applyStatusBarPadding(tb);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), tb);
    }

                 /**
                  * Built with the activity, but it fires only after init starts the download, by
                  * which time progressDialog exists. On completion it puts the panel's first
                  * existing group first, then one group name per layout URL of this page type,
                  * skipping nulls. Example: an existing group "A" plus URLs mapping to "B" and
                  * null gives ["A","B",null], so addGroup runs for "A" and "B".
                  */
                 SkinDownloadManager.SkinTaskListener skinDownloadCallback = new SkinDownloadManager.SkinTaskListener() {

                     @Override
                     public void onTaskStart() {
                         if(!progressDialog.isShowing()){
                             progressDialog.show();
                         }
                     }

                     @Override
                     public void onTaskUpdate(DownloadInfo downloadInfo) {

                     }

                     @Override
                     public void onTaskComplete(SkinDownloadManager manager) {

                         // Stops here once uninit has run.
                         if (progressDialog == null) return;
                         progressDialog.dismiss();

                         ArrayList targetGroup = new ArrayList();

                         // Requires the panel to already hold at least one group.
                         targetGroup.add( groupAdapter.getGroupNames().get(0) );

                         // A null map means there are no skins for this section type, so only the
                         // first group is re-added.
                         if (manager.getTotalSkinItem(pageType) != null) {
                             for (String layoutUrl: manager.getTotalSkinItem(pageType).keySet()
                                  ) {

                                 String g=manager.getGroupName(layoutUrl);
                                 targetGroup.add(g);
                             }
                         }

                         for (String g: (ArrayList<String>)targetGroup
                              ) {
                             if(g!=null) groupAdapter.addGroup(g);
                         }

                         // targetGroup always holds the first entry, so group 0 is selected
                         // whenever this line is reached.
                         if(targetGroup.size()>0) groupAdapter.selectGroup(0);
                     }
                 };

    public void cancel() {
        finish();
    }

    /**
     * Writes pageItems back and sets RESULT_OK with the launching intent only when the editor
     * still exists. Without it the activity still finishes, leaving the default RESULT_CANCELED.
     */
    public void confirm() {
        BookEditor bookControl = (BookEditor) this.bookControlRef.get();

        Intent returnIntent = getIntent();

        if(bookControl!=null) {
            if (pageItems!=null) {
                bookControl.changeEditData(pageType, pageItems);
            }
            setResult(Activity.RESULT_OK,returnIntent);

        }
        finish();
    }

    /**
     * The panel containers used by the group adapter; both are null after uninit.
     */
    @Override
    public LinearLayout getmResourceGroupContainer() {
        return resourceGroupContainer;
    }

    @Override
    public FrameLayout getmResourceItemContainer() {
        return resourceItemContainer;
    }

    /**
     * Needs titleView, which initToolbar sets, so it must run after it; a missing or empty extra
     * keeps the layout's title.
     */
    public void loadIntent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_OPT_ACTIVITY_TITLE_TEXT);
        if (title != null && title.length() > 0) {
            titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the orientation and resizes the renderer and the bottom panel.
        applyOrientationLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate; the orientation is locked only when the editor
        // config disallows dynamic orientation.
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        if (!BookEditor.EditorConfig.dynamicScreenOrientation)
            DisplayUtils.setScreenOrientation(this, false);

        //-----------------------------------------------------
        // View객체 Binding
        //-----------------------------------------------------
        super.onCreate(savedInstanceState);

        setContentView(Layout.activity_layout);
        View rootView = findViewById(ViewIds.rootContainer);
        DisplayUtils.applyNavigationBarPadding(rootView);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(Strings.loading_msg));
        loadingDialog.setCancelable(false);

        // The application object is the GlobalConfig that holds the shared BookEditor.
        GlobalConfig gconf = (GlobalConfig) getApplicationContext();

        bookControlRef = new WeakReference(gconf.getBookControl());

        resourceGroupContainer = (LinearLayout) findViewById(ViewIds.resourceGroup);
        resourceItemContainer = (FrameLayout) findViewById(ViewIds.itemsContainer);
        groupParent = (ViewGroup) findViewById(ViewIds.resourceGropParent);

        // RendererPager 초기화
        pageViewPager = (ViewPager) findViewById(ViewIds.bookRendererPager);
        prevButton = (ImageButton) findViewById(ViewIds.prevBtn);
        nextButton = (ImageButton) findViewById(ViewIds.nextBtn);
        frontPageLabel = (TextView) findViewById(ViewIds.frontPageLabel);
        totalPageLabel = (TextView) findViewById(ViewIds.totalPageLabel);
        lastPageLabel = (TextView) findViewById(ViewIds.learPageLabel);
        rendererContainer = (ViewGroup) findViewById(ViewIds.rendererContainer);

        initToolbar();
        loadIntent();

        // Posting defers init until the views are attached and laid out, which the pager size in
        // init depends on.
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
        // Clears the fields so callbacks arriving after destruction return early.
        uninit();
    }

    @Override
    public void refreshUI() {
        if (pageAdapter != null)
            updateCurrentSelectItemUI(pageAdapter.getCurrentPageIndex(), true);
    }

    @Override
    public void selectResource(Object resData) {
        SkinItem item = (SkinItem) resData;
        final int index = pageAdapter.getCurrentPageIndex();
        // -1 means no page is shown, so nothing can be changed.
        if (index < 0) return;

        PageModel page = (PageModel) pageItems.get(index);
        if(page==null) return;

        BookEditor bookControl = (BookEditor) bookControlRef.get();
        if (bookControl == null) return;

        bookControl.setCurrentPage(page);
        bookControl.changeLayout(item.getSkinTagObj(), new TaskListener() {
            @Override
            public void onTaskStart() {
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }

            @Override
            public void onProgressUpdate(int i, int t, Object obj) {

            }

            @Override
            public void onTaskComplete(Object obj) {
                // The editor reports the outcome as an Integer code.
                int idx=(Integer)obj;

                if (progressDialog == null) return;
                progressDialog.dismiss();
                if (idx == 0) {
                    pageAdapter.notifyDataSetChanged();
                    refreshUI();
                } else {
                    String msg = "";
                    if (idx == -246) {
                        msg = "그룹 아이디가 지정되지 않은 사진틀이 있는 템플릿은 사용할 수 없습니다.";
                    }

                    AlertDialogs.resultDialog(LayoutActivity.this, "[오류]" + idx + " " + msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * The argument controls only the thumbnail view; the height comes from the portraitMode field,
     * which matches it when called from applyOrientationLayout.
     */
    public void setBottomMenuSize(boolean portrait) {
        // 하단 리소스패널의 높이값을 세팅
        int height =  portraitMode        ? getResources().getDimensionPixelSize(Dimen.sbook2_skin_activity_bottom_menu_portrait_height)
                : getResources().getDimensionPixelSize(Dimen.sbook2_skin_activity_bottom_menu_landscape_height);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) groupParent.getLayoutParams();
        param.height = height;

        // Null before init and after uninit; only the height is applied then.
        if (groupAdapter != null) {
            groupAdapter.setShowThumbnailView(portrait ? true : false);
        }
    }

    //------------------------------------------------
    // LayoutActivity 종료시 사용했던 객체들중 반드시 해제가 필요한 객체를 해제한다.
    //------------------------------------------------
    public void uninit() {
        // These are the fields the callbacks and updateCurrentSelectItemUI test before working.
        progressDialog = null;
        resourceGroupContainer = null;
        groupAdapter = null;
        resourceItemContainer = null;
        currentPage = null;
        skinsetId=null;
    }

    /**
     * Highlights the skin used by page idx by passing the file-name part of its layout id to the
     * group panel. A negative idx or a null page changes nothing. When updateVisible is true the
     * item redraw is posted to the pager's message queue, so it runs after the current work
     * finishes.
     */
    public void updateCurrentSelectItemUI(int idx, boolean updateVisible) {
        if (groupAdapter == null) return;

        PageModel page = (idx > -1) ? (PageModel) pageItems.get(idx) : null;

        if (page != null) {
            String layoutName = UrlUtils.getFileName(page.getLayoutId());
            groupAdapter.setSelectedItemResName(layoutName);

            if (updateVisible) {
                pageViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.invalidateItemView();
                    }
                });
            }
        }
    }
}
