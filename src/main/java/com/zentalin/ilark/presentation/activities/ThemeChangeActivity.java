/*
 * Screen that lists themes through a ThemeListController and returns the chosen page id to the
 * caller. init reads the current page set id from the application's book editor, wires the toolbar
 * back button, and builds the list controller. The status bar is hidden in landscape and shown in
 * portrait, and this is checked again on every configuration change. The selected id goes back
 * through prevActivity as the PAGE_ID extra with RESULT_OK.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.resources.Layout;
import app.resources.ViewIds;

import app.book.BookEditor;

import ui.ThemeListController;

import app.print.DisplayUtils;

public class ThemeChangeActivity extends AppCompatActivity {
    protected ListView themeListView;

    /**
     * Stays empty when no book control exists at init time.
     */
    private String currentThemeId= "";

    protected ImageButton backButton;

    protected ThemeListController themeController;

    /**
     * Refreshed from the display each time updateStatusBar runs.
     */
    private boolean isPortrait = true;

    public String getCurrentThemeId() {
        return currentThemeId;
    }

    private void updateStatusBar() {
        isPortrait = DisplayUtils.isDisplayPortraitMode(ThemeChangeActivity.this);
        // The status bar is hidden exactly when the display is not in portrait mode.
        DisplayUtils.hideStatusBar(!isPortrait, this);
    }

    public void init() {
        updateStatusBar();
        // Assumes the application object is a GlobalConfig; any other application class fails this
        // cast.
        BookEditor bookControl = ((GlobalConfig)getApplicationContext()).getBookControl();
        if (bookControl != null) {
            currentThemeId = bookControl.getCurrentPagesetId();
        }

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar_sbook2_themechange);
        backButton = (ImageButton) toolbar.findViewById(ViewIds.actionPrev);
        // The toolbar back button finishes without setting a result, so the caller gets whatever
        // result was set before, which is cancelled by default.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        themeListView = (ListView) findViewById(ViewIds.themeListView);
        themeController = new ThemeListController(this, themeListView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When dynamic orientation is off, the orientation is fixed before super.onCreate so the
        // first layout already uses it.
        if (!BookEditor.EditorConfig.dynamicScreenOrientation)
            DisplayUtils.setScreenOrientation(this, false);

        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_theme_change);

        // init looks views up by id, so it must run after setContentView.
        init();
    }

    @Override
    protected void onDestroy() {
        unInit();
        super.onDestroy();
    }

    /**
     * Reuses the launching intent as the result carrier, so any extras the caller passed come back
     * along with PAGE_ID.
     */
    public void prevActivity(String newPageId) {
        Intent intent = getIntent();
        intent.putExtra("PAGE_ID", newPageId);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Drops the list view and controller references when the activity is destroyed.
     */
    public void unInit() {
        themeListView = null;
        themeController = null;
    }
}
