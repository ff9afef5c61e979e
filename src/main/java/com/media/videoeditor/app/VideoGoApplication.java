/*
 * Sets up shared services once when the app process starts. The image loader gets the application
 * context and a callback that sends every still or GIF load to Glide. Crash reporting is started,
 * and the default processing launcher is registered with UiActionManager. RxFFmpeg debug output is
 * switched off.
 */
package com.media.videoeditor.app;

import android.content.Context;
import android.widget.ImageView;

import androidx.multidex.MultiDexApplication;

import app.media.editor.DefaultProcessingLauncher;

import app.common.CrashConfig;

import com.bumptech.glide.Glide;

import imageloader.ImageLoader;

import callback.ImageLoadCallback;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import app.video2.UiActionManager;

public class VideoGoApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        ImageLoader.getInstance().init(context);
        ImageLoader.getInstance().setCallback(new ImageLoadCallback() {
            @Override
            public void loadGif(Context context, ImageView iv, Object path) {
                Glide.with(context).asGif().load(path).into(iv);
            }

            @Override
            public void load(Context context, ImageView iv, Object path) {
                Glide.with(context).load(path).into(iv);
            }
        });
        CrashConfig.initCrashReporter();

        // Screens reach this launcher later through UiActionManager's getActions(), as
        // AudioConvertActivity does when the user saves.
        UiActionManager.getInstance().setActions(new DefaultProcessingLauncher());
        RxFFmpegInvoke.getInstance().setDebug(false);
    }
}
