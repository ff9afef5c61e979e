/*
 * Shows a media picker and returns the chosen item through ResultHelper, tagged with the action
 * number from the launching intent. onCreate reads the action, media type and mode extras and
 * closes at once when the action is missing. Otherwise it builds the MediaPicker, hooks its item
 * listener and initialises it. Selected items, and any URI returned from another activity, go to
 * the same result handler. Back presses go to the picker once it exists.
 */
package com.media.videoeditor.features;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.androidx.picker.MediaItem;
import com.media.videoeditor.audio.AudioPreviewActivity;
import com.media.videoeditor.ui.activity.BaseActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.picker.MediaAdapter;
import app.picker.MediaPicker;

import result.ResultHelper;

public class MediaSelectActivity extends BaseActivity {

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MODE = "mode";

    public static final String TAG = "MediaSelectActivity";

    public int requestAction;
    public MediaPicker picker;

    /**
     * Static entry that lets the anonymous item listener send a chosen item; it only forwards to
     * sendItemResult.
     */
    public static void dispatchItem(MediaSelectActivity activity, MediaItem item) {
        activity.sendItemResult(item);
    }

    /**
     * No mode extra is set, so onCreate reads single mode.
     */
    public static void launchPicker(Activity ctx, int action) {
        Intent intent = new Intent(ctx, MediaSelectActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        // Asks the picker for audio media.
        intent.putExtra(EXTRA_TYPE, MediaPicker.MediaType.AUDIO);
        ctx.startActivity(intent);
    }

    /**
     * multiple maps to MODE_MULTIPLE, single to MODE_SINGLE.
     */
    public static void launchPickerWithMode(Activity ctx, int action, boolean multiple) {
        Intent intent = new Intent(ctx, MediaSelectActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        // Unlike launchPicker, this requests video media and always sets the mode extra.
        intent.putExtra(EXTRA_TYPE, MediaPicker.MediaType.VIDEO);
        intent.putExtra(EXTRA_MODE, multiple ? MediaPicker.MODE_MULTIPLE : MediaPicker.MODE_SINGLE);
        ctx.startActivity(intent);
    }

    /**
     * Passes the item's URI, together with the action read in onCreate, to ResultHelper.
     */
    public final void sendItemResult(@NonNull MediaItem item) {
        ResultHelper.handleMediaResult(this, requestAction, item.getUri());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent that carries a data URI is handled as a picked item with the current
        // action, whatever the request or result code. Anything else goes to the superclass.
        if (data != null) {
            Uri mediaUri = data.getData();
            if (mediaUri != null) {
                ResultHelper.handleMediaResult(this, requestAction, mediaUri);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Before a picker exists, including when onCreate closed early, back behaves normally;
        // otherwise the picker handles it.
        if (picker == null) {
            super.onBackPressed();
        } else {
            picker.handleBack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which runs later once the
        // picker supplies its layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Intent intent = getIntent();
        // -1 marks a missing action; the type defaults to video and the mode to single.
        requestAction = intent.getIntExtra(EXTRA_ACTION, -1);
        final int type = intent.getIntExtra(EXTRA_TYPE, MediaPicker.MediaType.VIDEO);
        final int mode = intent.getIntExtra(EXTRA_MODE, MediaPicker.MODE_SINGLE);
        // Without a valid action no result could be routed, so the screen closes before any picker
        // is built.
        if (requestAction < 0) {
            finish();
            return;
        }
        this.picker = new MediaPicker(this, mode, type);
        setContentView(picker.getLayoutId());
        picker.setMediaListener(new MediaAdapter.MediaItemListener() {
            @Override
            public void onItemSelected(MediaItem item) {
                // With selection enabled, the item is only toggled inside the picker; otherwise
                // the single item is sent back at once.
                if (picker.isSelectEnabled()) {
                    picker.onItemChanged(item);
                } else {
                    if (item == null) {
                        Log.e(TAG, "Media item CAN NOT be null.");
                    } else {
                        dispatchItem(MediaSelectActivity.this, item);
                    }
                }
            }

            @Override
            public void onItemPlay(MediaItem item) {
                if (item == null) {
                    Log.e(TAG, "Media item CAN NOT be null.");
                } else {
                    // Opens the audio preview screen for the item's URI.
                    AudioPreviewActivity.launch(MediaSelectActivity.this, item.getUri());
                }
            }

            @Override
            public void onItemClick(MediaItem item) {
            }
        });
        // Initialised last, once the layout and listener are in place.
        picker.init();
    }
}
