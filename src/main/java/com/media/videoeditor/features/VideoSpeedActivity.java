/*
 * Plays a video under a speed slider and passes the chosen speed to a shared adjustSpeed action
 * when the save menu item is tapped. A SpeedLabelFormatter turns each slider value into a label
 * and an index into ParamKeys.SPEED_VALUES, and the speed at that index is applied live to the
 * SimpleVideoView. The playback listener swaps the play icon, and the progress listener keeps an
 * elapsed/total time label current. Playback pauses in onPause and the view is released in
 * onDestroy.
 */
package com.media.videoeditor.features;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.slider.Slider;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;
import com.media.videoeditor.widget.SimpleVideoView;

import app.media3.AppLogger;
import app.media5.TimeFormatter;
import app.video2.ParamKeys;
import app.video2.UiActionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Locale;

import speed.SpeedLabelFormatter;

/**
 * PlaybackParams and setPlaybackParams need API 23, hence the Marshmallow requirement.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class VideoSpeedActivity extends BaseActivity {
	public View playLayout;
	public ImageView playButton;
	public SimpleVideoView videoView;
	public Slider speedSlider;
	public SpeedLabelFormatter speedFormatter;
	public TextView speedView;
	public TextView timeView;

	public Uri videoUri;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_speed);
		setToolbarTitle(getString(R.string.video_change_speed));

		// With no URI there is nothing to play, so the activity closes before any view is looked
		// up.
		videoUri = getIntent().getParcelableExtra("uri");
		if (videoUri == null) {
			finish();
			return;
		}
		videoView = findViewById(R.id.simple_video_view);
		speedSlider = findViewById(R.id.slide);
		speedView = findViewById(R.id.speed);
		timeView = findViewById(R.id.time);
		playLayout = findViewById(R.id.play_layout);
		playButton = findViewById(R.id.play);

		videoView.setVideoSource(this, videoUri);
		videoView.setOnSimpleVideoViewListener(new SimpleVideoView.OnPlaybackListener() {
			@Override
			public void onSurfaceReady() {

			}

			@Override
			public void onPrepared(MediaPlayer mp) {

			}

			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setImageResource(R.drawable.video_play);
				// Restores the play icon and rewinds, so the next tap plays from the start.
				videoView.seekTo(0);
			}

			@Override
			public void onPausedChanged(boolean paused) {
				if (paused) {
					playButton.setImageResource(R.drawable.video_play);
				} else {
					// Clearing the image hides the icon while the video plays.
					playButton.setImageBitmap(null);
				}
			}
		});
		videoView.setOnVideoProgressListener(new SimpleVideoView.OnProgressListener() {
			@Override
			public void onProgress(int progress) {
				updateTimeText(progress);
			}
		});
		playLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView != null) {
					videoView.togglePlayback();
				}
			}
		});
		speedSlider.addOnChangeListener(new Slider.OnChangeListener() {
			@Override
			public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
				// The listener is attached before the formatter is assigned further down, so
				// changes fired in that gap are ignored.
				if (speedFormatter == null || speedView == null) {
					return;
				}
				String labelText = speedFormatter.getFormattedValue(value);

				AppLogger.d("onValueChange(value = " + value + ")");

				// Only whole values pass: 3.0 gives 30, remainder 0, and is applied; 2.5 gives 25
				// and is dropped, and the cast truncates, so 2.95 gives 29 and is dropped too.
				int filterValue = (int) (value * 10);

				if (filterValue % 10 != 0) {
					AppLogger.d("onValueChange(value = " + value + "),filter it.");
					return;
				}
				speedView.setText(labelText);

				if (videoView != null) {
					int speedIndex = speedFormatter.getSpeedIndex(value);
					// The bounds check keeps any index the formatter returns from reading outside
					// SPEED_VALUES.
					if (speedIndex >= 0 && speedIndex < ParamKeys.SPEED_VALUES.length) {
						float speed = ParamKeys.SPEED_VALUES[speedIndex];
						PlaybackParams playbackParams = videoView.getPlaybackParams();
						// The speed changes only when the view returns params to modify.
						if (playbackParams != null) {
							playbackParams.setSpeed(speed);
							videoView.setPlaybackParams(playbackParams);
						}
					}
				}
			}
		});
		speedSlider.setValueFrom(1);
		// The range runs from 1 to the number of speed values.
		speedSlider.setValueTo(ParamKeys.SPEED_VALUES.length);

		speedFormatter = new SpeedLabelFormatter();
		speedSlider.setLabelFormatter(speedFormatter);
		updateTimeText(0);
		// Set last, after the formatter is attached, so this change passes the listener's null
		// check and both labels the slider and applies the starting speed.
		speedSlider.setValue(3);
	}

	/**
	 * Shows "elapsed/total" with both parts from TimeFormatter; Locale.US fixes the format
	 * regardless of device settings, and the initial call with 0 shows the total before playback
	 * starts.
	 */
	private void updateTimeText(long time) {
		if (videoView == null || timeView == null) {
			return;
		}
		long videoDuration = videoView.getDuration();
		String nowTime = TimeFormatter.formatDuration(time);
		String endTime = TimeFormatter.formatDuration(videoDuration);
		String formatString = String.format(Locale.US, "%s/%s", nowTime, endTime);
		timeView.setText(formatString);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pauseIfPlaying();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.save) {
			applySpeedChange();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void applySpeedChange() {
		// Index 2 counts as no change and only shows a toast; any other in-range index sends its
		// speed and the URI to the shared actions, and an out-of-range index does nothing.
		if (speedSlider == null || speedFormatter == null) {
			return;
		}
		int speedIndex = speedFormatter.getSpeedIndex(speedSlider.getValue());
		if (speedIndex >= 0 && speedIndex < ParamKeys.SPEED_VALUES.length) {
			if (speedIndex == 2) {
				Toast.makeText(this, R.string.message_nothing_changed, Toast.LENGTH_SHORT).show();
				return;
			}
			float speed = ParamKeys.SPEED_VALUES[speedIndex];
			UiActionManager.getInstance().getActions().adjustSpeed(this, videoUri, speed);
		}
	}

	@Override
	public void onDestroy() {
		if (videoView != null) {
			// Released before super.onDestroy so the player is freed while the activity still
			// exists.
			videoView.release();
		}
		super.onDestroy();
	}
}
