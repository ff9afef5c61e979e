package com.media.videoeditor.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.media.videoeditor.features.main.MainNewActivity;

import f.p0_2;

public class SplashActivity extends AppCompatActivity {
    @Override
    public void onCreate(@p0_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards straight to the main screen and finishes, so Back from there does not return
        // here.
        startActivity(new Intent(this, MainNewActivity.class));
        finish();
    }
}
