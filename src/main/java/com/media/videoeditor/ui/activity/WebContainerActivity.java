/*
 * Shows a web page in a WebView, taking the url and title from the intent extras that start puts
 * in. A missing or empty url closes the screen before any layout is set, and an empty or missing
 * title becomes an empty string before it is passed to applyTitle.
 */
package com.media.videoeditor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.media.videoeditor.R;

import app.media3.AppLogger;

import androidx.annotation.Nullable;

public class WebContainerActivity extends BaseActivity {
    public static final String TAG = "WebContainerActivity";
    public String url;
    public String title;
    public WebView webView;

    public static void start(Context context, String url, String title) {
        // Any failure to launch, such as no activity being found, is printed and swallowed, so
        // callers never see an exception.
        try {
            Intent intent = new Intent(context, WebContainerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_web_container);
        if (TextUtils.isEmpty(title)) {
            // Turns a null title into "" so applyTitle never receives null.
            title = "";
        }
        applyTitle(title);
        AppLogger.log("Url: " + url);
        webView = findViewById(R.id.webView);
        webView.loadUrl(url);
    }
}
