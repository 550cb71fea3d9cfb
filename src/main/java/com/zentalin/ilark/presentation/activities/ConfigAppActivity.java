/*
 * Shows the app configuration layout with an options menu. Selecting the settings item is consumed
 * without further action; any other item goes to the default handling.
 */
package com.zentalin.ilark.presentation.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.Layout;
import app.resources.ViewIds;

public class ConfigAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_config_app);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(app.resources.Menu.menu_config_app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the item handled; nothing else is done for it.
        if (id == ViewIds.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
