/*
 * Settings screen that shows the app version and the Android version. It has a row that opens the
 * system notification settings for this app and a button that opens the open source license
 * screen. onCreate sets up edge-to-edge drawing and a transparent status bar before inflating the
 * layout, then pads the root view and toolbar for the system bars.
 */
package com.zentalin.ilark.presentation.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.resources.Layout;
import app.resources.ViewIds;
import app.print.DisplayUtils;

public class SetupActivity extends AppCompatActivity {
    private TextView versionLabel;
    private TextView licenseButton;
    private TextView osVersionLabel;
    private void initViews() {
        this.versionLabel = findViewById(ViewIds.tv_versionLabel);
        String version = DisplayUtils.getAppVersion(this);
        this.versionLabel.setText(version);

        this.licenseButton = findViewById(ViewIds.btnOpensourceLicense);
        this.licenseButton.setOnClickListener(this::onLicenseClick);

        this.osVersionLabel = findViewById(ViewIds.os_version_label);
        // The whole alarm container is clickable, not only a control inside it.
        findViewById(ViewIds.alarm_container).setOnClickListener(this::onAlarmClick);
        this.osVersionLabel.setText("Android " + DisplayUtils.getOSVersion());
    }

    private void closeActivity(View v) {
        finish();
    }

    private void onLicenseClick(View view) {
        goOpensourceLicenseActivity();
    }

    private void onAlarmClick(View view) {
        openNotificationSettings();
    }

    private void openNotificationSettings() {
        Intent intent = new Intent();
        // Android 8.0 (API 26) and later have a per-app notification settings screen keyed by
        // package name. Older versions fall back to the app details screen, which is addressed by
        // a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        startActivity(intent);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar_setup);
        ImageButton imageButton = (ImageButton) toolbar.findViewById(ViewIds.actionPrev);
        // The back arrow only finishes the activity, returning to whatever started it.
        imageButton.setOnClickListener(this::closeActivity);
        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    public void goOpensourceLicenseActivity() {
        Intent intent = new Intent(this, OpensourceLicenseActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge and the transparent status bar are applied before setContentView; the
        // padding helpers that follow keep content clear of the system bars.
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(Layout.activity_setup);
        View rootView = findViewById(ViewIds.rootContainer);
        DisplayUtils.applyNavigationBarPadding(rootView);
        // initViews and initToolbar look up views, so they must run after setContentView.
        initViews();
        initToolbar();
    }
}
