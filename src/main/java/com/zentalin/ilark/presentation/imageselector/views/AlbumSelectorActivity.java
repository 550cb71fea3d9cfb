/*
 * Lets the user pick a local album from a grid, opens ImageSelectorActivity for it, and later
 * routes the flow to the next editor screen. onCreate wires the views and the AlbumViewModel. It
 * then either loads the album list, with a blocking progress dialog until the LiveData observer
 * fires, or, when given the go-next extra, jumps straight to nextActivity. nextActivity picks an
 * EditorStep by editor type from the view model's global config, and that step starts the
 * following activity. The static activityStack lets finishImageSelectActivity and
 * finishAllActivities close registered screens from anywhere; this activity sits in slot 0 while
 * it is alive.
 */
package com.zentalin.ilark.presentation.imageselector.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import app.contract.AlbumHost;
import app.contract.EditorStep;
import app.dialog.ContentDialog;
import app.editor.AlbumSelectorControl;
import app.editor.adapter.AlbumListAdapter;
import app.model3.SearchItem;
import app.model3.SelectableItem;
import app.belrarel.FileSource;
import app.print.DisplayUtils;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;
import app.viewmodel.AlbumViewModel;

import com.zentalin.ilark.presentation.activities.BookTitleActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.SmartBuildActivity;
import com.zentalin.ilark.presentation.printoption.views.PrintsOptionActivity;

import java.util.ArrayList;

public class AlbumSelectorActivity extends AppCompatActivity implements AlbumHost {

    /**
     * Extra keys for the chosen album and its FileSource location are put on the image selector
     * intent. INTENT_KEY_GO_NEXT_ACTIVITY is read in onCreate.
     */
    public static final String INTENT_KEY = "selectedAlbum";
    public static final String INTENT_KEY_LOCATION = "location";
    public static final String INTENT_KEY_GO_NEXT_ACTIVITY = "goNextActivity";
    /**
     * A static registry of activities that are finished together. onCreate stores this instance at
     * index 0, and onDestroy clears that slot only if it still points here, so an older instance
     * being destroyed does not unregister a newer one.
     */
    public static Activity[] activityStack = new Activity[2];

    private Toolbar toolbar;
    private ImageView backgroundImage;
    private GridView albumGridView;
    private AlbumListAdapter albumAdapter;
    /**
     * One intent is reused by openAlbum and goSubImageSelectorActivity, so extras build up on it.
     * An album extra set earlier is still present when a non-local source is opened later.
     */
    private Intent selectImageIntent = null;
    private ProgressDialog loadingDialog;
    private ContentDialog autoAdjustDialog;
    /**
     * Counts onResume calls, so the first resume after onCreate does not refresh the selection
     * counts.
     */
    private int resumeCount = 0;
    private TextView noAlbumText;
    private boolean isPortraitMode = true;

    private AlbumViewModel viewModel;

    private AlbumSelectorControl externalImageService;

    private TextView tabPhone, tabExternal;
    private ListView externalImageList;


    /**
     * Default book editor step. New work with a title or author macro goes to the title screen
     * first. New work without those macros asks about auto-adjust. Existing work goes straight to
     * editing.
     */
    class DefaultEditorStep implements EditorStep{

        @Override
        public void nextActivity() {
            if (viewModel.getGlobalConfig().isNewwork()) {
                if (viewModel.getGlobalConfig().getBookControl().isExistTitleMacro() || viewModel.getGlobalConfig().getBookControl().isExistAuthorMacro()) {
                    openBookTitleActivity();
                } else {
                    showAutoAdjustDialog();
                }
            } else {
                openEditActivity();
            }
        }
    }

    /**
     * Same routing as the default step, except that new work without macros goes directly to smart
     * build, with no dialog.
     */
    class SmartPhotobookStep implements EditorStep{

        @Override
        public void nextActivity() {
            if (viewModel.getGlobalConfig().isNewwork()) {
                if (viewModel.getGlobalConfig().getBookControl().isExistTitleMacro() || viewModel.getGlobalConfig().getBookControl().isExistAuthorMacro()) {
                    openBookTitleActivity();
                } else {
                    openSmartBuildActivity();
                }
            }else {
                openEditActivity();
            }
        }
    }

    /**
     * Print editor path: opens the print options screen, then finishes every registered selector
     * activity with RESULT_OK.
     */
    class PrintsOptionStep implements EditorStep{

        @Override
        public void nextActivity() {
            Intent intent = new Intent(AlbumSelectorActivity.this, PrintsOptionActivity.class);
            startActivity(intent);
            finishImageSelectActivity();
        }
    }

    private void initToolbar(){

        toolbar = (Toolbar) findViewById(ViewIds.toolbar_sbook2_imageselector);
        toolbar.findViewById(ViewIds.actionPrev).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    private void initView() {
        backgroundImage = (ImageView) findViewById(ViewIds.backgroundImg);
        noAlbumText = (TextView) findViewById(ViewIds.noalbumText);
        albumGridView = (GridView) findViewById(ViewIds.albumGrid);
        albumGridView.setOnItemClickListener((parent, v, position, id) -> onAlbumItemClick(parent, v, position, id));

        tabPhone = (TextView) findViewById(ViewIds.tabPhone);
        tabExternal = (TextView) findViewById(ViewIds.tabExternal);
        externalImageList = (ListView) findViewById(ViewIds.externalImageList);

        externalImageService = new AlbumSelectorControl(this);

        // Without an external image service, the whole location tab bar is hidden and only the
        // phone album grid remains.
        if (externalImageService.hasExternalImageService() == false) {
            findViewById(ViewIds.image_location_tab).setVisibility(View.GONE);
        }

    }

    private void initLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(Strings.load_img));
        loadingDialog.setCancelable(false);
    }

    /**
     * The dialog is built once and reused on later calls. Once it is non-null, onCreate treats it
     * as pending and keeps the screen open.
     */
    private void createAutoAdjustDialog() {
        if(autoAdjustDialog == null) {
            autoAdjustDialog = new ContentDialog(this);
            autoAdjustDialog.setContent("사진 자동 조정 기능을 사용하겠습니까? \n 이 기능은 얼굴을 탐지하여 사진의 위치를 자동으로 조정합니다.");
            autoAdjustDialog.setLeftButtonClickListener("아니오", (v) -> onAutoAdjustNo(v));
            autoAdjustDialog.setRightButtonClickListener("예", (v) -> onAutoAdjustYes(v));
        }
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
    }

    private void observeAlbumList() {
        viewModel.albumList().observe(this, albumList -> onAlbumListLoaded(albumList));
    }

    private void showAutoAdjustDialog() {
        createAutoAdjustDialog();
        autoAdjustDialog.show();
    }

    private void openSmartBuildActivity() {
        Intent intent = new Intent(this, SmartBuildActivity.class);
        startActivity(intent);
    }

    /**
     * Both answers dismiss the dialog, start the next screen, and then finish all registered
     * selector activities. Yes leads to smart build; no leads to the editor.
     */
    private void onAutoAdjustYes(View v) {
        if(autoAdjustDialog != null)
            autoAdjustDialog.dismiss();
        openSmartBuildActivity();
        finishImageSelectActivity();

    }

    private void onAutoAdjustNo(View v) {
        if(autoAdjustDialog != null)
            autoAdjustDialog.dismiss();
        openEditActivity();
        finishImageSelectActivity();
    }

    /**
     * Observer target for the album list. When albums exist, it may reopen the last selection. A
     * LOCAL source with a saved album opens that album. Any other source type, including a null
     * one, goes to the sub image selector for that source.
     */
    private void onAlbumListLoaded(ArrayList albumList) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // An empty list only shows the no-album text, and the background image stays visible.
        if (albumList.isEmpty()) {
            showNoAlbumMsg();
        } else {
            backgroundImage.setVisibility(View.GONE);
            albumAdapter = new AlbumListAdapter(this, albumList);
            albumGridView.setAdapter(albumAdapter);

            SearchItem item = viewModel.lastSelectAlbum();
            FileSource type = viewModel.lastSelectSnsType();

            if (type == FileSource.LOCAL)
            {
                if (item != null) {
                    openAlbum(item);
                }

            } else {
                goSubImageSelectorActivity(type);
            }

        }
    }

    /**
     * Marks the tapped album selected and opens it. It then clears the mark on the previous album
     * unless that is the same object, redraws the grid so both marks update, and records the new
     * selection in the view model. An item that is not a SelectableItem is caught as a
     * ClassCastException and ignored.
     */
    private void onAlbumItemClick(AdapterView parent, View v, int position, long id) {
        if (albumAdapter != null) {
            try {
                SelectableItem albumInfo = (SelectableItem) albumAdapter.getItem(position);
                albumInfo.setIsSelect(true);
                openAlbum(albumInfo);

                SelectableItem beforeSelectAlbum = viewModel.getSelectedAlbum();

                if(beforeSelectAlbum != null && beforeSelectAlbum != albumInfo)
                    beforeSelectAlbum.setIsSelect(false);

                albumGridView.invalidateViews();

                viewModel.setSelectedAlbum(albumInfo);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null album only shows a toast. Otherwise the reused intent is tagged LOCAL with the album
     * and sent with REORDER_TO_FRONT. If an ImageSelectorActivity is already running, it is
     * brought forward instead of a new one being stacked.
     */
    private void openAlbum(SearchItem album) {
        if (album == null) {
            Toast.makeText(this, "앨범 정보가 없습니다. ", Toast.LENGTH_SHORT).show();
        } else {
            if (selectImageIntent == null) {
                selectImageIntent = new Intent(this, ImageSelectorActivity.class);
            }
            selectImageIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            selectImageIntent.putExtra(INTENT_KEY, album);
            selectImageIntent.putExtra(INTENT_KEY_LOCATION, FileSource.LOCAL);
            selectImageIntent.putExtra("showBookRenderer", viewModel.showsEditRendererForImageSelector());

            this.startActivity(selectImageIntent);
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the status bar in landscape and shows it in portrait.
        isPortraitMode = DisplayUtils.isDisplayPortraitMode(this);
        DisplayUtils.hideStatusBar(!isPortraitMode, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPortraitMode = DisplayUtils.isDisplayPortraitMode(this);
        activityStack[0] = this;
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        setContentView(Layout.activity_sbook2_image_selector);
        initToolbar();
        initViewModel();
        initView();
        initLoadingDialog();
        observeAlbumList();
        // With this flag the album list is never loaded. The flow jumps to the next step and this
        // screen closes at once, unless the auto-adjust dialog is waiting for an answer.
        if (getIntent().getBooleanExtra(INTENT_KEY_GO_NEXT_ACTIVITY, false))
        {
            nextActivity();
            if (autoAdjustDialog == null)
                finish();
            return;
        } else {
            // The progress dialog cannot be cancelled and stays up until onAlbumListLoaded
            // dismisses it.
            loadingDialog.show();
            viewModel.requestAlbumList();
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityStack[0] == this)
            activityStack[0] = null;
        toolbar = null;
        backgroundImage = null;
        albumGridView = null;
        albumAdapter = null;
        selectImageIntent = null;
        noAlbumText = null;
        if (viewModel.albumList().hasObservers()) {
            viewModel.albumList().removeObservers(this);
        }
    }

    private void openEditActivity() {
        Intent intent = new Intent(this, Sbook2EditActivity.class);
        this.startActivity(intent);
    }

    private void openBookTitleActivity() {
        Intent intent = new Intent(this, BookTitleActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh selection counts when returning to this screen, not on the first resume
        if (resumeCount != 0) {
            // Counts come from the book control's selected image manager. notifyDataSetInvalidated
            // makes the grid rebuild its cells.
            if(albumAdapter != null
                    && viewModel.getGlobalConfig().getBookControl() != null)
            {
                albumAdapter.updateSelectCount(viewModel.getGlobalConfig().getBookControl().getSelectedImageManager());
                albumAdapter.notifyDataSetInvalidated();
            }
        }
        resumeCount++;
    }

    /**
     * Opens the image selector for a source picked from the tabs or restored on load. Unlike
     * openAlbum, it computes the book renderer flag here as book or calendar editor, and it sets
     * no album extra.
     */
    @Override
    public void goSubImageSelectorActivity(FileSource location) {

        if (selectImageIntent == null) {
            selectImageIntent = new Intent(this, ImageSelectorActivity.class);
        }
        selectImageIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        selectImageIntent.putExtra(INTENT_KEY_LOCATION, location);

        boolean showBookRendererForImageSelector = viewModel.getGlobalConfig().isBookEditor() ||  viewModel.getGlobalConfig().isCalendarEditor();

        selectImageIntent.putExtra("showBookRenderer", showBookRendererForImageSelector);

        this.startActivity(selectImageIntent);
    }

    public void showNoAlbumMsg() {
        noAlbumText.setVisibility(View.VISIBLE);
    }

    /**
     * Static so that steps and dialogs can call it. It sets RESULT_OK and finishes each non-null
     * registered activity. Any exception thrown while finishing is caught and ignored, which also
     * ends the loop.
     */
    public static void finishImageSelectActivity() {

        try {
            if(activityStack != null) {
                for(Activity activity : activityStack) {

                    if(activity != null) {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Back never closes the screen directly; it first asks for confirmation.
     */
    @Override
    public void onBackPressed() {
        showFinishDialog();
    }

    private ContentDialog finishDialog;

    private void showFinishDialog() {
        if(finishDialog == null) {
            finishDialog = new ContentDialog(this);
            finishDialog.setTitle(getString(Strings.app_name));
            finishDialog.setContent(getString(Strings.close_edit_message));
            finishDialog.setLeftButtonClickListener(getString(Strings.cancel),new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finishDialog.dismiss();
                }
            });
            finishDialog.setRightButtonClickListener(getString(Strings.confirm),new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finishDialog.dismiss();
                    finishAllActivities();
                }
            });
        }
        finishDialog.show();
    }

    /**
     * Finishes registered activities from the last index to the first and, unlike
     * finishImageSelectActivity, sets no result. If the array is null, only this activity
     * finishes.
     */
    private void finishAllActivities() {
        if(activityStack == null) {
            finish();
        }
        else {
            if(activityStack.length>0) {

                for(int i=activityStack.length-1; i>-1; i-- ) {
                    Activity activity = activityStack[i];
                    if(activity != null)
                        activity.finish();
                }

            }
        }
    }

    @Override
    public GridView getAlbumListGridView(){return albumGridView;}

    @Override
    public ListView getExternalImageList() {
        return externalImageList;
    }

    @Override
    public TextView getTabPhone() {
        return tabPhone;
    }

    @Override
    public TextView getTabExternal() {
        return tabExternal;
    }

    /**
     * In edit mode there is no next screen, so the selector activities just finish with RESULT_OK.
     * Otherwise the print editor takes priority over the smart photobook, and anything else uses
     * the default step.
     */
    public void nextActivity(){
        if(viewModel.getGlobalConfig().isEditMode()){
            finishImageSelectActivity();
        }else{
            EditorStep step;
            if(viewModel.getGlobalConfig().isPrintEditor()){
                step = new PrintsOptionStep();
            }else if(viewModel.getGlobalConfig().isSmartPhotobookEditor()){
                step = new SmartPhotobookStep();
            }else {
                step = new DefaultEditorStep();
            }
            step.nextActivity();
        }
    }
}
