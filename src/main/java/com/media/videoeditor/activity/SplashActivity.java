/*
 * Immediately starts MainNewActivity and finishes itself without setting any layout, so this
 * screen never stays in the back stack.
 */
package com.media.videoeditor.activity;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainNewActivity.class);
        startActivity(intent);
        finish();
    }
}
