/*
 * Variant of the theme screen that asks for confirmation before leaving. Its init replaces the
 * parent's entirely: it builds the list with a custom question message and prepares a confirm
 * dialog. Both the toolbar back button and the system back key open that dialog. Confirming
 * finishes with RESULT_CANCELED, and the cancel button only closes the dialog.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.resources.Strings;
import app.resources.ViewIds;

import app.book.BookEditor;

import app.dialog.ContentDialog;

import ui.ThemeListController;

public class ThemeSelectActivity extends ThemeChangeActivity {
    private ContentDialog confirmDialog;

    /**
     * super.init is not called, so the parent's status-bar update and current theme id lookup do
     * not happen here.
     */
    @Override
    public void init() {
        BookEditor bookControl = ((GlobalConfig)getApplicationContext()).getBookControl();

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar_sbook2_themechange);
        TextView toolbarTitle = (TextView) toolbar.findViewById(ViewIds.toolbar_title);
        backButton = (ImageButton) toolbar.findViewById(ViewIds.actionPrev);
        // The back button goes through onBackPressed, so it takes the same confirmation path as
        // the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        themeListView = (ListView) findViewById(ViewIds.themeListView);
        themeController = new ThemeListController(this, themeListView);
        // The controller gets this question text to show when a theme is picked.
        themeController.setSelectQuastionMsg(this.getString(Strings.sbook2_themeselectactivity_themeSelectQuestion));

        confirmDialog = new ContentDialog(this);
        confirmDialog.setTitle(this.getString(Strings.app_name));
        confirmDialog.setContent(this.getString(Strings.close_edit_message));
        confirmDialog.setLeftButtonClickListener(this.getString(Strings.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        // Confirming returns RESULT_CANCELED with the original intent, so the caller can tell
        // leaving from choosing a theme, which returns RESULT_OK.
        confirmDialog.setRightButtonClickListener(this.getString(Strings.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                Intent intent = getIntent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never finishes the activity directly. The
        // isShowing check keeps repeated presses from showing the dialog twice.
        if (confirmDialog != null && !confirmDialog.isShowing())
            confirmDialog.show();
    }
}
