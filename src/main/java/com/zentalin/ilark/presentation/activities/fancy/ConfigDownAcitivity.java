/*
 * Downloads the configuration and theme XML when the screen opens, then moves on to the album
 * selector. onCreate takes the shared GlobalConfig from the application context. If it holds a
 * config XML URL, the download is handed to BackgroundTaskManager with this activity as host; if
 * not, a toast is shown and the screen closes. When taskResult receives id 104 or 105, it opens
 * AlbumSelectorActivity and finishes this screen.
 */
package com.zentalin.ilark.presentation.activities.fancy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;

import app.print.BackgroundTaskManager;

import app.host.ConfigThemeHost;
import app.host.OpenCartHost;

import app.resources.Layout;

public class ConfigDownAcitivity extends Activity implements ConfigThemeHost , OpenCartHost
{
    private GlobalConfig config;

    public void nextActivity()
    {
        // finish() right after startActivity takes this screen off the back stack, so pressing
        // back in the album selector does not return to a finished download screen.
        Intent intent = new Intent(ConfigDownAcitivity.this, AlbumSelectorActivity.class);
        startActivity(intent);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast only works when the application class is GlobalConfig; any other application
        // class throws ClassCastException here.
        config = (GlobalConfig) getApplicationContext();

        setContentView(Layout.activity_configdown);

        if(config.getConfigXMLUrl() != null)
        {
            runConfigThemeDownload(config.getConfigXMLUrl());
        }
        else
        {
            Toast.makeText(this, "Config를 불러오지 못하였습니다.", Toast.LENGTH_LONG).show();

            finish();
        }
    }

    protected void onResume()
    {
        super.onResume();

    }

    @Override
    public void runConfigThemeDownload(String url)
    {
        // A null URL returns quietly. onCreate already checks for null, so this guard matters for
        // other callers of the host method.
        if (url == null) return;
        BackgroundTaskManager.runConfigThemeXMLDownload(url, config, this);
    }

    @Override
    public void runOpenCartFileTask()
    {
        // getEditorLauncherUrlSchemeVO() must be non-null by this point, or reading the storage id
        // throws.
        String storageId = config.getEditorLauncherUrlSchemeVO().getStorageId();
        BackgroundTaskManager.runOpenCartFileTask(this, config.getConfigXMLObj(), config, storageId);
    }

    public void taskResult(int taskID)
    {
        config.isNewwork();
        // Ids 104 and 105 both lead to the album selector. Any other id leaves the activity where
        // it is.
        if(taskID == 104)
        {
            nextActivity();
        }
        else if(taskID == 105)
        {
            nextActivity();
        }
    }
}
