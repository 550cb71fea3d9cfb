/*
 * Asks whether images should be placed by the editor's smart-put feature. Each of the two buttons
 * sets that flag on the shared BookEditor and closes the screen.
 */
package com.zentalin.ilark.presentation.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.book.BookEditor;
import app.resources.Layout;
import app.resources.ViewIds;

import com.zentalin.ilark.common.editor.GlobalConfig;

public class SmartSelectActivity extends AppCompatActivity {

  private View smartPutButton;
  private View originalPutButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.activity_smart_select);
    initToolbar();
    initView();
  }

  /**
   * Does nothing if the application config or its editor is null; turning smart put on also
   * initializes the editor's image add and remove handler.
   */
  private void setSmartPutEnabled(boolean enable) {
    GlobalConfig globalConfig = (GlobalConfig) getApplicationContext();
    if (globalConfig != null) {
      BookEditor bookEditor = globalConfig.getBookControl();
      if (bookEditor != null) {
        bookEditor.setEnableSmartPutImage(enable);
        if (enable) bookEditor.initImageAddRemoveHandler();
      }
    }
  }

  private void initToolbar() {

  }

  private void initView() {
    smartPutButton = findViewById(ViewIds.btn_smart_put);
    originalPutButton = findViewById(ViewIds.btn_original_put);

    // Turns smart put on, then closes.
    smartPutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setSmartPutEnabled(true);
        finish();
      }
    });

    // Turns the editor's smart-put setting off.
    originalPutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setSmartPutEnabled(false);
        finish();
      }
    });
  }
}
