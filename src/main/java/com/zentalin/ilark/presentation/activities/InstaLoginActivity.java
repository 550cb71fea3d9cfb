/*
 * Shows the activity_insta_login layout with no further setup; INTENT_KEY is not read anywhere in
 * this class.
 */
package com.zentalin.ilark.presentation.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.Layout;

public class InstaLoginActivity extends AppCompatActivity {
    public static final String INTENT_KEY = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_insta_login);
    }
}
