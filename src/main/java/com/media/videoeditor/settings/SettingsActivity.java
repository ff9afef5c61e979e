package com.media.videoeditor.settings;

import a.b.h0;

import android.os.Bundle;

import com.media.videoeditor.R;
import com.media.videoeditor.activity.BaseActivity;

import common.internal.app.settings.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    public void onCreate(@h0 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(getString(R.string.settings));
        // Runs after setContentView, because it refers to R.id.frag_container from that layout.
        p().b().x(R.id.frag_container, new SettingsFragment()).m();
    }
}
