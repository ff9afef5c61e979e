/*
 * Adds initToolbar, which only forwards the title to the inherited setToolbarTitle.
 */
package com.media.videoeditor.activity;

/**
 * Base of this package's screens: the app's base screen, with the title call these screens use.
 */
public abstract class BaseActivity extends com.media.videoeditor.ui.activity.BaseActivity {

    public void initToolbar(String title) {
        setToolbarTitle(title);
    }
}
