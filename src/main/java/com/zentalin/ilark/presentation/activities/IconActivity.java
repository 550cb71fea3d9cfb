/*
 * Lets the user pick an icon from groups fetched through the app's shared BookEditor and hands the
 * chosen file name back to the calling screen. onCreate binds the views and toolbar, then posts
 * init, which builds the progress dialog and the GroupSelectorBase and starts the icon download
 * with this activity as listener. The download callbacks drive the dialog and, on completion, fill
 * the selector with groups. When selectResource receives a chosen item, the file name goes into
 * the intent as ICON_ADD and the activity finishes with RESULT_OK; uninit in onDestroy clears the
 * fields, so callbacks arriving later are dropped.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.book.BookEditor;
import app.download2.DownloadInfo;
import app.editor.ResourceDownloader;
import app.editor.GroupSelectorBase;
import app.editor.ResourcePanel;
import app.editor.ToolbarResizer;
import app.model3.ResourceItem;
import app.print.DisplayUtils;
import app.resources.Dimen;
import app.resources.DrawableIds;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import java.util.ArrayList;

/**
 * Acts both as the download listener and as the ResourcePanel whose group and item containers the
 * GroupSelectorBase built in init is given.
 */
public class IconActivity extends AppCompatActivity implements ResourceDownloader.Listener, ResourcePanel {

    private LinearLayout groupContainer;
    private FrameLayout itemContainer;
    private BookEditor bookControl;
    private Toolbar toolbar;
    private GlobalConfig globalConfig;
    private ViewGroup rootContainer;

    private GroupSelectorBase iconAdapter;
    private ProgressDialog progressDialog;

    /**
     * Set in onCreate and refreshed by applyOrientationLayout; init reads it to decide whether the
     * landscape layout must be applied at start.
     */
    private boolean portrait;

    private void applyOrientationLayout() {
        portrait = DisplayUtils.isDisplayPortraitMode(this);

        // Landscape hides the status bar and gets the landscape toolbar size; portrait shows the
        // bar again.
        DisplayUtils.hideStatusBar(!portrait, this);

        // Update toolbar based on orientation
        ToolbarResizer.resizeToolbar(this, toolbar, !portrait);
    }

    /**
     * Confirm without a chosen icon returns RESULT_CANCELED, so the editor adds nothing.
     */
    private void onConfirmClick(View view) {
        // If ICON_ADD was already put on the intent, the same intent goes back with RESULT_OK, so
        // the caller can read the file name from it.
        setResult(getIntent().hasExtra("ICON_ADD") ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onTaskComplete(ResourceDownloader resourceDownloader) {
        // uninit clears the dialog and adapter, so a completion after onDestroy is ignored.
        if (progressDialog == null || iconAdapter == null) return;
        progressDialog.dismiss();

        // Groups are added in list order, which makes index 0 below the first group returned.
        ArrayList<String> groupMap = resourceDownloader.getGroupNames();

        if (groupMap != null) {
            for (String group : groupMap) {
                String groupName = group;
                // Null names get no entry.
                if (group == null)
                    continue;
                iconAdapter.addGroup(group, resourceDownloader.getGroupThumbnail(groupName));
            }
            // With at least one name the first group is opened, so the user sees items without
            // tapping.
            if (groupMap.size() > 0) {
                iconAdapter.selectGroup(0);
            }
        }
    }

    @Override
    public void onTaskUpdate(int count, int total) {
        if (progressDialog != null) {
            // The count is turned into a percent to match the dialog's max of 100, e.g. count 3 of
            // total 8 gives 37.5, which rounds to 38.
            int progressPercent = Math.round((float) count / total * 100f);
            progressDialog.setProgress(progressPercent);
        }
    }

    @Override
    public void onTaskUpdate(DownloadInfo info) {

    }

    private void init() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getResources().getString(Strings.sbook2_resourceload_progress_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);

        iconAdapter = new GroupSelectorBase(this, this, bookControl);
        iconAdapter.enableInfinityGridColumn(getResources().getDimension(Dimen.sbook2_icon_column_width), getResources().getDimension(Dimen.sbook2_icon_column_spacing));

        // Started only after iconAdapter exists, because onTaskComplete fills that adapter.
        bookControl.startResourceDownloadTask(ResourceDownloader.ResType.ICONS, this);

        // Landscape at start needs the layout applied here; later rotations go through
        // onConfigurationChanged.
        if (!portrait) applyOrientationLayout();
    }

    private void initToolbar() {

        toolbar = findViewById(ViewIds.toolbar_sbook2_icon);
        View confirmImage = toolbar.findViewById(ViewIds.confirm);
        toolbar.findViewById(ViewIds.actionPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        confirmImage.setOnClickListener(this::onConfirmClick);

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    public void activityFinish(String filenme) {
        Intent intent = getIntent();
        intent.putExtra("ICON_ADD", filenme);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public LinearLayout getmResourceGroupContainer() {
        return groupContainer;
    }

    @Override
    public FrameLayout getmResourceItemContainer() {
        return itemContainer;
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
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(Layout.activity_icon);

        View main = findViewById(ViewIds.icon_activity_container);
        DisplayUtils.applyNavigationBarPadding(main);

        portrait = DisplayUtils.isDisplayPortraitMode(this);

        // The application object is cast to GlobalConfig to reach the shared BookEditor that runs
        // the download and receives the chosen icon.
        globalConfig = (GlobalConfig) getApplicationContext();
        bookControl = globalConfig.getBookControl();
        groupContainer = findViewById(ViewIds.resourceGroup);
        itemContainer = findViewById(ViewIds.itemsContainer);
        rootContainer = findViewById(ViewIds.icon_activity_container);

        if(BookEditor.isStopbook(this)) {
            rootContainer.setBackgroundResource(DrawableIds.icon_bg);
        }

        initToolbar();

        // Posting defers init to a later UI-thread message, after onCreate has returned and the
        // content view is set.
        groupContainer.post(new Runnable() {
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

    @Override
    public void onTaskStart() {
        // Depends on init having created the dialog; the download, and so this callback, is
        // started only from init.
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    public void selectResource(Object item) {
        // The selector's item is cast to ResourceItem, and its file name becomes the result.
        activityFinish(((ResourceItem) item).getFileName());
    }

    public void uninit() {
        bookControl = null;
        globalConfig = null;
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
        groupContainer = null;
        iconAdapter = null;
        itemContainer = null;
    }

}
