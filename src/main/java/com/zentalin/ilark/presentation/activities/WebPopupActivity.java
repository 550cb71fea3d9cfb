/*
 * Popup screen that loads the URL passed in the URL extra into a web view and registers itself
 * with the application. Its "stop for today" checkbox writes the checked state together with
 * today's date to PopupStore. WebBrowserActivity reads that same store to skip event popups for
 * the rest of that day. The close button simply finishes.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.IlarkWebView;

import app.resources.Layout;
import app.resources.ViewIds;

import store.PopupStore;

import app.print.DateUtil;

public class WebPopupActivity extends AppCompatActivity {

    private String url;

    private IlarkWebView webView;
    private CheckBox stopTodayCheckBox;
    private Button closeButton;

    /**
     * Shared popup preferences, read by WebBrowserActivity when it decides whether to open this
     * popup.
     */
    private PopupStore popupPrefs;

    public WebPopupActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_web_popup);


        popupPrefs = PopupStore.getInstanse(this);

        GlobalConfig gconfig	= (GlobalConfig)getApplicationContext();
        // Registers this instance in the application's activity map under this key.
        gconfig.getActivities().put("PopupActivity", this);

        Intent intent = getIntent();
        // The URL is stored in a field before initView, and the page load reads that field.
        url = intent.getStringExtra("URL");

        initView();
        goUrl(url);
    }

    public void goUrl(String url) {
        webView.loadUrl(this.url);
    }

    public void initView() {
        webView = (IlarkWebView)findViewById(ViewIds.ilarkWebView);
        stopTodayCheckBox = (CheckBox)findViewById(ViewIds.checkBox_stopShowToday);
        closeButton = (Button)findViewById(ViewIds.btn_close);

        // Every toggle stores the state with today's date, so unchecking records false and lets
        // the popup appear again today.
        stopTodayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String today = DateUtil.Time("yyyy-MM-dd");

                popupPrefs.putStopTodayPopup(isChecked, today);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
