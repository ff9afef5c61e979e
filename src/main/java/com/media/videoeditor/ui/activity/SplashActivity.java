/*
 * Opens MainNewActivity and finishes at once, so pressing back from the main screen does not
 * return here.
 */
package com.media.videoeditor.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.media.videoeditor.features.main.MainNewActivity;

import androidx.annotation.Nullable;

public class SplashActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainNewActivity.class));
        finish();
    }
}
