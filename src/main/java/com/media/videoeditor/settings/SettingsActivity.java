/*
 * Shows the settings screen, a toolbar titled with the settings string over a SettingsFragment.
 */
package com.media.videoeditor.settings;

import androidx.annotation.Nullable;

import android.os.Bundle;

import com.media.videoeditor.R;
import com.media.videoeditor.activity.BaseActivity;

import settings.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(getString(R.string.settings));
        // replace swaps out any fragment the container already holds, including one restored after
        // recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new SettingsFragment()).commit();
    }
}
