/*
 * An activity that runs only BaseActivity's creation and sets no layout of its own.
 */
package com.media.videoeditor.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class ContactVideosActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
