/*
 * Shows the settings screen: it sets the activity layout, titles the toolbar and places a new
 * SettingsFragment into the frag_container view.
 */
package com.media.videoeditor.ui.settings;

import android.os.Bundle;

import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;

import androidx.annotation.Nullable;
import settings.SettingsFragment;

/**
 * Hosts the settings fragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setToolbarTitle(getString(R.string.settings));
        SettingsFragment settingsFragment = new SettingsFragment();
        // Uses replace rather than add, so a fragment the system restored into the container is
        // swapped out instead of stacked under the new one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frag_container, settingsFragment)
                .commit();
    }
}
