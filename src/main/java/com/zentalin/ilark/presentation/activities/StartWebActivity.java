/*
 * Full-screen activity that shows a single web view opened at the home URL from the shared
 * connection info. It supplies an options menu in which the settings item is consumed without
 * further action.
 */
package com.zentalin.ilark.presentation.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrinix.lguplusprint.R;
import com.zentalin.ilark.presentation.components.IlarkWebView;

import app.resources.ViewIds;

import app.print.ConnectionInfoHolder;

public class StartWebActivity extends AppCompatActivity {
    private IlarkWebView webView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before the layout is set, so the web view gets the whole
        // screen.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_start_web);
        webView = findViewById(ViewIds.webview);

        // The page address comes from the connection info holder, so it must be populated before
        // this activity starts.
        webView.loadUrl(ConnectionInfoHolder.getmConnectionInfo().getHomeUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start_web, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == ViewIds.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
