/*
 * Hosts a MediaPicker and sends a chosen item's content Uri, with the action code from the
 * launching intent, to ResultHelper.handleMediaResult. startSelectAction asks for audio in the
 * default single mode, and startSelectActionWithMode asks for video in single or multiple mode.
 * onCreate reads the action, type and mode, and closes at once if the action is missing or
 * negative. Otherwise it builds the picker, takes its layout, sets the listener and then calls
 * init. A Uri reaches ResultHelper either from the listener when selection mode is off, or from
 * any returned intent that carries data.
 */
package com.media.videoeditor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidx.picker.MediaItem;
import com.media.videoeditor.audio.AudioPreviewActivity;

import result.ResultHelper;
import app.picker.MediaPicker;
import app.picker.MediaAdapter.MediaItemListener;

/**
 * 选择资源
 */

public class MediaSelectActivity extends BaseActivity {

    public static final String TAG = "MediaSelectActivity";
    // 资源类型
    public static final String EXTRA_TYPE = "type";

    // 分发结果时使用的动作，参考ResultHelper
    public static final String EXTRA_ACTION = "action";
    // 选择模式
    public static final String EXTRA_MODE = "mode";

    /**
     * -1 when the extra is missing; read once in onCreate and reused by handleMediaItem and
     * onActivityResult.
     */
    public int action;

    /**
     * Stays null when onCreate closes early, which onBackPressed checks before delegating.
     */
    public MediaPicker picker;

    /**
     * 发送对应的 MediaItem
     */
    private void handleMediaItem(@NonNull final MediaItem mediaItem) {
        Uri contentUri = mediaItem.getContentUri();
        ResultHelper.handleMediaResult(this, action, contentUri);
    }

    /**
     * 启动选择界面
     */
    public static void startSelectAction(Activity activity, int action) {
        Intent intent = new Intent(activity, MediaSelectActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        // EXTRA_MODE is left out, so onCreate falls back to single mode.
        intent.putExtra(EXTRA_TYPE, MediaPicker.MediaType.AUDIO);
        activity.startActivity(intent);
    }

    /**
     * 启动选择界面，并设置选择模式
     */
    public static void startSelectActionWithMode(Activity activity, int action, boolean multiple) {
        Intent intent = new Intent(activity, MediaSelectActivity.class);
        intent.putExtra(EXTRA_ACTION, action);

        // The type is fixed at video.
        intent.putExtra(EXTRA_TYPE, MediaPicker.MediaType.VIDEO);
        intent.putExtra(EXTRA_MODE, multiple ? MediaPicker.MODE_MULTIPLE : MediaPicker.MODE_SINGLE);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // A missing extra gives -1, so any negative action closes the screen below.
        action = intent.getIntExtra(EXTRA_ACTION, -1);
        int type = intent.getIntExtra(EXTRA_TYPE, MediaPicker.MediaType.VIDEO);
        int mode = intent.getIntExtra(EXTRA_MODE, MediaPicker.MODE_SINGLE);
        if (action < 0) {
            finish();
            return;
        }

        // The picker is built before setContentView because the layout id comes from it.
        picker = new MediaPicker(this, mode, type);
        setContentView(picker.getLayoutId());

        picker.setMediaListener(new MediaItemListener() {
            @Override
            public void onItemSelected(MediaItem mediaItem) {
                // With selection enabled, a tap only toggles the item inside the picker; otherwise
                // the item is sent at once. The null check applies only to the sending path.
                if (getPicker(MediaSelectActivity.this).isSelectEnabled()) {
                    getPicker(MediaSelectActivity.this).onItemChanged(mediaItem);
                } else {
                    if (mediaItem == null) {
                        Log.e(TAG, "Media item CAN NOT be null.");
                        return;
                    }
                    sendMediaItem(MediaSelectActivity.this, mediaItem);
                }
            }

            @Override
            public void onItemClick(MediaItem mediaItem) {
                // no-op
            }

            @Override
            public void onItemPlay(MediaItem mediaItem) {
                if (mediaItem == null) {
                    Log.e(TAG, "Media item CAN NOT be null.");
                    return;
                }
                // Play opens a preview of the item's Uri rather than selecting it.
                AudioPreviewActivity.launch(MediaSelectActivity.this, mediaItem.getContentUri());
            }
        });

        // Called after the listener is set.
        picker.init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent with a data Uri is handled, whatever the request or result code;
        // only the other cases go to super.
        if (data != null) {
            Uri contentUri = data.getData();
            if (contentUri != null) {
                ResultHelper.handleMediaResult(MediaSelectActivity.this,
                        action, contentUri);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Once the picker exists, back goes to picker.handleBack() instead of the default.
        if (picker == null) {
            super.onBackPressed();
        } else {
            picker.handleBack();
        }
    }

    /**
     * Static accessors used by the anonymous listener to reach the picker and the send path.
     */
    public static MediaPicker getPicker(MediaSelectActivity activity) {
        return activity.picker;
    }

    public static void sendMediaItem(MediaSelectActivity activity, MediaItem item) {
        activity.handleMediaItem(item);
    }
}
