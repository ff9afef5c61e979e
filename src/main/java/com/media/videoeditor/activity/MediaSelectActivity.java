/*
 * Runs a media picker for one editing action: callers start it through startWithMode for video,
 * single or multiple, or through startWithAction for audio, and the action code travels in the
 * intent. onCreate builds a MediaPicker from the intent's mode and type and routes its callbacks.
 * A single chosen item, or a Uri returned from another activity, goes to ResultHelper with that
 * action. Back presses are handed to the picker once it exists.
 */
package com.media.videoeditor.activity;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import app.picker.MediaAdapter;
import app.picker.MediaPicker;
import result.ResultHelper;
import com.media.videoeditor.audio.AudioPreviewActivity;

import com.androidx.picker.MediaItem;

public class MediaSelectActivity extends BaseActivity {
	public static final String TAG = "MediaSelectActivity";
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_MODE = "mode";

	/**
	 * Action code read from the intent; a missing or negative value ends the activity in onCreate.
	 */
	public int action;
	public MediaPicker picker;

	public static void startWithMode(Activity activity, int action, boolean multiple) {
		Intent intent = new Intent(activity, MediaSelectActivity.class);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_TYPE, MediaPicker.MediaType.VIDEO);
		// startWithMode sends the video type plus a mode. startWithAction sends the audio type and
		// no mode, so onCreate falls back to single mode.
		intent.putExtra(EXTRA_MODE, multiple ? MediaPicker.MODE_MULTIPLE : MediaPicker.MODE_SINGLE);
		activity.startActivity(intent);
	}

	public static void startWithAction(Activity activity, int action) {
		Intent intent = new Intent(activity, MediaSelectActivity.class);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_TYPE, MediaPicker.MediaType.AUDIO);
		activity.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned Uri goes to the action before the base class sees the result.
		if (picker != null) {
			// Any returned Uri is handled, whatever the request or result code, but only once the
			// picker exists.
			if (data != null && data.getData() != null) ResultHelper.handleMediaResult(this, action, data.getData());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		action = intent.getIntExtra(EXTRA_ACTION, -1);
		// With no type extra the picker shows video, and with no mode extra it runs in single
		// mode.
		int type = intent.getIntExtra(EXTRA_TYPE, MediaPicker.MediaType.VIDEO);
		int mode = intent.getIntExtra(EXTRA_MODE, MediaPicker.MODE_SINGLE);
		if (action < 0) {
			finish();
			return;
		}
		picker = new MediaPicker(this, mode, type);
		setContentView(picker.getLayoutId());

		picker.setMediaListener(new MediaAdapter.MediaItemListener() {
			@Override
			public void onItemSelected(MediaItem item) {
				// While the picker has selection enabled, a tap changes its selection; otherwise
				// the tapped item is taken at once as the result.
				if (picker.isSelectEnabled()) {
					picker.onItemChanged(item);
				} else {
					if (item == null) {
						Log.e(TAG, "Media item CAN NOT be null.");
					} else {
						handleSingleSelection(item);
					}
				}
			}

			@Override
			public void onItemClick(MediaItem item) {
			}

			@Override
			public void onItemPlay(MediaItem item) {
				if (item == null) {
					Log.e(TAG, "Media item CAN NOT be null.");
				} else {
					// Playing an item opens a preview of its Uri in another activity, and this
					// activity is not finished.
					AudioPreviewActivity.launch(MediaSelectActivity.this, item.getUri());
				}
			}
		});
		picker.init();
	}

	@Override
	public void onBackPressed() {
		// The picker is null only when onCreate ended early on a bad action.
		if (picker == null) {
			super.onBackPressed();
		} else {
			picker.handleBack();
		}
	}

	private void handleSingleSelection(@NonNull MediaItem item) {
		ResultHelper.handleMediaResult(this, action, item.getUri());
	}

}
