/*
 * Activity that only runs the base class creation and sets no layout of its own.
 */
package com.media.videoeditor.activity;

import androidx.annotation.Nullable;

import android.os.Bundle;

public class ContactVideosActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
