/*
 * Shows a single url in a WebView under a toolbar title; both come from the extras that start puts
 * in the launching intent. onCreate reads them before anything else and closes the screen when the
 * url is missing.
 */
package com.media.videoeditor.activity;

import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import app.media3.AppLogger;

import com.media.videoeditor.R;

public class WebContainerActivity extends BaseActivity {

    public static final String TAG = "WebContainerActivity";

    public String title;
    public WebView webView;
    public String url;

    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebContainerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
        }
        // Finishing before setContentView means no layout, toolbar or WebView is created when the
        // url is null or empty.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_web_container);

        // A missing title becomes an empty string, so initToolbar is not passed null here.
        if (TextUtils.isEmpty(title)) title = "";
        initToolbar(title);

        AppLogger.debug("Url: " + url);
        webView = findViewById(R.id.webView);
        webView.loadUrl(url);
    }
}
