/*
 * Displays open source license text from a raw resource in a scrollable TextView. onCreate sets
 * the title and prepares the view, then an AsyncTask reads the file on a background thread and
 * sets the text on the main thread.
 */
package com.zentalin.ilark.presentation.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.print.RawResourceReader;

import app.resources.Layout;
import app.resources.Raw;
import app.resources.ViewIds;

public class OpensourceLicenseActivity extends AppCompatActivity {
    private final String title = "Open Source License";
    private TextView licenseText;

    private void initToolbar()
    {
        setTitle(title);
    }

    public void initView()
    {
        licenseText = (TextView) findViewById(ViewIds.textView);
        // Lets the TextView scroll its own content without a surrounding ScrollView.
        licenseText.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * The anonymous task's text field carries the file contents from doInBackground to
     * onPostExecute; if the read returns null, the view stays empty.
     */
    private void loadLicenseText() {
        new AsyncTask<Void, Void, Void>() {
            String text = null;
            @Override
            protected Void doInBackground(Void... params) {
                text = RawResourceReader.readRawTextFile(getApplicationContext(), Raw.opensourcelicense);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (text != null) {
                    try {
                        licenseText.setText(text);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layout.activity_opensource_license);

        initToolbar();
        initView();

        loadLicenseText();
    }
}
