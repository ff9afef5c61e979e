/*
 * Gives every screen a title with an Up arrow and treats a press of that arrow like the Back
 * button. setupToolbar and applyTitle do exactly what setToolbarTitle does.
 */
package com.media.videoeditor.ui.activity;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the title in the action bar with an Up arrow that closes the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public void setToolbarTitle(String title) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme has none; then only the window title is set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setupToolbar(String title) {
        setToolbarTitle(title);
    }

    public void applyTitle(String title) {
        setToolbarTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the action bar gives its Up arrow.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
