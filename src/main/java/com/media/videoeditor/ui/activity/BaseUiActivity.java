/*
 * Hides the window's action bar right after the base onCreate, so the title bar is left to the
 * layout that each subclass sets.
 */
package com.media.videoeditor.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens whose layout draws its own title bar with a back button: the window's action
 * bar is hidden.
 */
public abstract class BaseUiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Null when the theme has no action bar, in which case there is nothing to hide.
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
