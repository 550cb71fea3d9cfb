/*
 * Shows a list of themes and lets the user pick one, returning the chosen page id to the launching
 * screen. onCreate builds a ThemeSelectorViewModel through ViewModelFactory from the application's
 * book control, the themes directory and the "OPTION" intent extra. It then wires the toolbar and
 * list view and subscribes to five view-model streams before calling loadData. A selected theme id
 * opens a yes/no dialog whose "예" button passes the id back to the view model, and a non-empty
 * result id finishes with RESULT_OK and "PAGE_ID". Back presses show a close-confirm dialog while
 * finishAlertAvailable is true; confirming it finishes with RESULT_CANCELED.
 */
package com.zentalin.ilark.presentation.themeselector.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;

import app.dialog.ContentDialog;
import app.editor.ThemeListView;
import app.belrarel.ResourceStorage;
import app.print.DisplayUtils;
import app.resources.ColorResources;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;
import theme.ThemeListProvider;
import app.viewmodel.ThemeSelectorViewModel;
import app.viewmodel.ViewModelFactory;

public class ThemeSelectorActivity extends AppCompatActivity {
    /**
     * Created in onCreate before any observer is registered, so setThemeList never runs before it
     * exists; set to null in onDestroy only after the observers are removed.
     */
    private ThemeListView themeAdapter;
    private ThemeSelectorViewModel viewModel;
    private ViewModelFactory viewModelFactory;

    private void showToast(String message) {
        if (message == null) {
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null emission is ignored, so the list already shown stays; any other list is handed to the
     * adapter unchanged.
     */
    private void setThemeList(ArrayList themeListVO) {
        if (themeListVO == null) {
            return;
        }
        themeAdapter.setAdapter(themeListVO);
    }

    private static void dismissDialog(ContentDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Reached from the right button of the close-confirm dialog.
     */
    private void confirmFinish(ContentDialog dialog, View view) {
        dialog.dismiss();

        // Returns the launching intent as is, so the caller gets its own extras back with no
        // "PAGE_ID".
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    /**
     * Hides the status bar when the display is not portrait and shows it in portrait;
     * onConfigurationChanged calls it so rotation updates the bar.
     */
    private void applyStatusBarMode() {
        boolean isPortrait = DisplayUtils.isDisplayPortraitMode(this);
        DisplayUtils.hideStatusBar(!isPortrait, this);
    }

    /**
     * The toolbar back button does not finish directly; it goes to the view model, so the same
     * back rules apply as elsewhere.
     */
    private void onPrevClick(View view) {
        viewModel.onBackPressClick();
    }

    /**
     * 뒤로가기 KeyCode 입력 검출되면
     */
    private void handleBackPressKey(Integer event) {
        // Both null and 0 mean no back event; any other value, for example 1, goes through
        // onBackPressed so the finish-alert check still applies.
        if (event == null) {
            return;
        } else if (event == 0) {
            return;
        } else {
            onBackPressed();
        }
    }

    /**
     * 테마 변경 버튼을 클릭하면
     */
    private void onThemeConfirm(String id) {
        // A null or empty id opens no dialog.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        showThemeSelectConfirmDialog(id);
    }

    private void onResultReceived(String pageId) {
        // Only a non-empty page id ends the screen; null or "" leaves it open.
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        finishForResult(pageId);
    }

    private void showFinishDialog() {
        ContentDialog dialog = new ContentDialog(ThemeSelectorActivity.this);
        dialog.setTitle(getString(Strings.app_name));
        dialog.setContent(getString(Strings.close_edit_message));
        dialog.setLeftButtonClickListener(getString(Strings.cancel), (value) -> {
            dismissDialog(dialog, value);
        });
        dialog.setRightButtonClickListener(getString(Strings.confirm), (value) -> {
            confirmFinish(dialog, value);
        });
        dialog.show();
    }

    /**
     * Reuses the launching intent and adds "PAGE_ID", so the caller receives its original extras,
     * such as "OPTION", along with the selected page.
     */
    public void finishForResult(String pageId) {
        Intent intent = getIntent();
        intent.putExtra("PAGE_ID", pageId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {

        // When no alert is needed, the default back handling finishes the activity and this method
        // sets no result.
        if (viewModel.finishAlertAvailable()) {
            showFinishDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyStatusBarMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(Layout.activity_theme_change);
        // The "OPTION" extra defaults to false when the caller did not send it.
        this.viewModelFactory = new ViewModelFactory(new ThemeListProvider(((GlobalConfig) getApplication()).getBookControl(), ResourceStorage.getInstance(getApplication()).getAbsolute_dir_themes()), getApplication(), getIntent().getBooleanExtra("OPTION", false));
        this.viewModel = viewModelFactory.createVM(this);

        View toolbar_view = findViewById(ViewIds.toolbar_sbook2_themechange);
        toolbar_view.findViewById(ViewIds.actionPrev).setOnClickListener(this::onPrevClick);
        DisplayUtils.applyStatusBarPadding(toolbar_view);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar_view);

        this.themeAdapter = new ThemeListView((ListView) findViewById(ViewIds.themeListView), this.viewModel);

        // Observers are registered after themeAdapter exists and before loadData, so the first
        // values the view model publishes reach wired views.
        this.viewModel.onBackPressKeyInput().observe(this, this::handleBackPressKey);
        this.viewModel.selectedNewThemeId().observe(this, this::onThemeConfirm);
        this.viewModel.onResult().observe(this, this::onResultReceived);
        this.viewModel.onAlertMessage().observe(this, this::showToast);
        this.viewModel.themeListVOs().observe(this, this::setThemeList);

        this.viewModel.loadData();
    }

    @Override
    protected void onDestroy() {
        // Each of the five streams observed in onCreate is detached here before the adapter
        // reference is dropped.
        this.viewModel.onBackPressKeyInput().removeObservers(this);
        this.viewModel.selectedNewThemeId().removeObservers(this);
        this.viewModel.onResult().removeObservers(this);
        this.viewModel.onAlertMessage().removeObservers(this);
        this.viewModel.themeListVOs().removeObservers(this);

        this.themeAdapter = null;
        super.onDestroy();
    }

    /**
     * 테마 변경 완료를 확인
     */
    public void showThemeSelectConfirmDialog(final String newThemeId) {
        final ContentDialog dialog = new ContentDialog(this);
        dialog.setContent(this.viewModel.getThemeChangeAlertMessage());
        dialog.setContentTextColor(getResources().getColor(ColorResources.sbook2_dialog_title));
        // "아니오" only closes the dialog; the theme id is dropped.
        dialog.setLeftButtonClickListener("아니오", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setRightButtonClickListener("예", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the chosen id goes to the view model.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                viewModel.onThemeSelectConfirmClick(newThemeId);
            }
        });
        dialog.show();

    }

}
