package com.media.videoeditor.ui.activity;

import android.os.Bundle;

import f.p0_2;

/**
 * Runs only the BaseActivity setup and sets no layout of its own.
 */
public class ContactVideosActivity extends BaseActivity {
    @Override
    public void onCreate(@p0_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
