/*
 * Sets up extracting a video's audio: it previews the video, collects output settings and passes
 * them with a file name to the shared videoToAudio action. Radio groups choose MP3 or AAC and, for
 * MP3, constant or variable bitrate, and their listeners show only the matching settings panel.
 * Two seek bars pick an entry of ExtraKeys.BITRATE_VALUES or a quality stop from 0 to 9, and one
 * shared listener labels both. The output name is prefilled from the source's display name without
 * its extension. If the source reports no audio, a dialog closes the activity.
 */
package com.media.videoeditor.features;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.androidx.media.MediaUriInfo;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseUiActivity;
import com.media.videoeditor.widget.SimpleVideoView;

import app.video2.ExtraKeys;
import app.video2.UiActionManager;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Locale;

import app.assets.AssetPaths;

public class VideoToAudioActivity extends BaseUiActivity {
	public static final String TAG = "VideoToAudioActivity";

	public View playLayout;
	public ImageView playButton;
	public SimpleVideoView videoView;
	public RadioGroup audioFormatGroup;
	public RadioGroup audioEncoderGroup;
	public View layoutMp3;
	public View layoutCbr;
	public SeekBar cbrSeekBar;
	public SeekBar vbrSeekBar;
	public TextView cbrText;
	public TextView vbrText;
	public View layoutVbr;
	public Button convertButton;
	public View adContainer;
	public EditText fileNameEdit;

	public Uri videoUri;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing intent or URI shows a toast and finishes before the layout is inflated.
		if (intent != null) {
			videoUri = intent.getParcelableExtra("uri");
		}
		if (videoUri == null) {
			Toast.makeText(this, R.string.exception_video_not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.ui_activity_mp4_to_audio);
		setTitle(R.string.cl_video_to_audio);

		videoView = findViewById(R.id.simple_video_view);
		playLayout = findViewById(R.id.play_layout);
		playButton = findViewById(R.id.play);
		audioFormatGroup = findViewById(R.id.audio_format);
		audioEncoderGroup = findViewById(R.id.audio_encoder);
		layoutMp3 = findViewById(R.id.layout_mp3);
		layoutCbr = findViewById(R.id.layout_cbr);
		layoutVbr = findViewById(R.id.layout_vbr);
		cbrSeekBar = findViewById(R.id.sb_cbr);
		vbrSeekBar = findViewById(R.id.sb_vbr);
		cbrText = findViewById(R.id.tv_cbr);
		vbrText = findViewById(R.id.tv_vbr);
		convertButton = findViewById(R.id.convert);
		adContainer = findViewById(R.id.ad_container);
		fileNameEdit = findViewById(R.id.edit_name);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		videoView.setOnSimpleVideoViewListener(new SimpleVideoView.OnPlaybackListener() {
			@Override
			public void onSurfaceReady() {

			}

			@Override
			public void onPrepared(MediaPlayer mp) {

			}

			@Override
			public void onCompletion(MediaPlayer mp) {

			}

			@Override
			public void onPausedChanged(boolean paused) {
				if (paused) {
					playButton.setImageResource(R.drawable.video_play);
				} else {
					playButton.setImageBitmap(null);
				}
			}
		});
		videoView.setOnVideoProgressListener(new SimpleVideoView.OnProgressListener() {
			@Override
			public void onProgress(int progress) {
			}
		});
		videoView.setVideoSource(this, videoUri);
		playLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.togglePlayback();
			}
		});
		audioEncoderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only one of the two bitrate panels is visible at a time.
				if (checkedId == R.id.vbr) {
					layoutVbr.setVisibility(View.VISIBLE);
					layoutCbr.setVisibility(View.GONE);
				} else if (checkedId == R.id.cbr) {
					layoutVbr.setVisibility(View.GONE);
					layoutCbr.setVisibility(View.VISIBLE);
				}
			}
		});
		audioFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.mp3) {
					layoutMp3.setVisibility(View.VISIBLE);
				} else {
					// An id other than MP3 or AAC leaves the MP3 panel as it was.
					if (checkedId == R.id.aac) {
						layoutMp3.setVisibility(View.GONE);
					}
				}
			}
		});
		// Clicking each group's first child checks it and fires the listeners just registered, so
		// the panels start matching the default choices; the listeners must already be set for
		// this to work.
		audioEncoderGroup.getChildAt(0).performClick();
		audioFormatGroup.getChildAt(0).performClick();

		// The VBR bar has ten stops, 0 to 9; the CBR bar has one stop per BITRATE_VALUES entry.
		vbrSeekBar.setMax(9);
		cbrSeekBar.setMax(ExtraKeys.BITRATE_VALUES.length - 1);

		// The shared listener is attached before the progress is set, so moving each bar from 0 to
		// its start value fills its label.
		cbrSeekBar.setOnSeekBarChangeListener(seekBarListener);
		vbrSeekBar.setOnSeekBarChangeListener(seekBarListener);

		// Both bars start at their top stop: the last bitrate entry and VBR stop 9.
		cbrSeekBar.setProgress(ExtraKeys.BITRATE_VALUES.length - 1);
		vbrSeekBar.setProgress(9);

		convertButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startConversion();
			}
		});

		MediaUriInfo info = AssetPaths.queryMediaInfo(this, videoUri);
		if (info != null) {
			try {
				String name = info.getDisplayName();
				// With no dot the whole name is kept. A null display name throws; the exception is
				// caught, and the name field stays empty.
				int index = name.lastIndexOf(".");
				Log.d(TAG, "name: " + name);
				// For example, "clip.mp4" becomes "clip" and "a.tar.gz" becomes "a.tar", because
				// only the last extension is removed.
				if (index >= 0) {
					name = name.substring(0, index);
				}

				fileNameEdit.setText(name);
				// Puts the cursor at the end of the prefilled name.
				fileNameEdit.setSelection(name.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		showNoAudioDialog();
	}

	public final void showNoAudioDialog() {
		boolean hasAudio = hasAudioTrack(this, videoUri);
		if (!hasAudio) {
			// Posted 200 ms later through the video view, so the dialog appears after onCreate has
			// finished; it can't be cancelled, and OK closes the activity.
			videoView.postDelayed(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(VideoToAudioActivity.this)
							.setTitle(R.string.no_audio_found)
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).show();
				}
			}, 200);

		}
	}

	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seekBar == cbrSeekBar) {
				// The progress indexes BITRATE_VALUES directly, so stop 0 labels the first
				// bitrate.
				int bitrate = ExtraKeys.BITRATE_VALUES[progress];
				cbrText.setText(String.format(Locale.getDefault(), "%s (%d Kbit/s)",
						getString(R.string.bitrate),
						bitrate));
			} else if (seekBar == vbrSeekBar) {
				// The index is inverted: progress 9 reads QUALITY_RANGES[0] and shows quality 10,
				// while progress 0 reads index 9 and shows quality 1, so the array needs at least
				// ten entries.
				String quality = ExtraKeys.QUALITY_RANGES[9 - progress];
				vbrText.setText(String.format(Locale.getDefault(), "%s: %d (%s Kbit/s)",
						getString(R.string.quality),
						progress + 1,
						quality));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {


		}
	};


	public final void startConversion() {
		String audioFormat;

		int formatId = audioFormatGroup.getCheckedRadioButtonId();
		if (formatId == R.id.mp3) {
			audioFormat = "mp3";
		} else {
			audioFormat = "aac";
		}

		// -1 marks a setting that doesn't apply. AAC sends both as -1; MP3 with CBR sends a
		// bitrate and quality -1; MP3 with VBR sends quality 9 minus progress, so the top stop
		// sends 0.
		int bitrate = -1;
		int quality = -1;

		if ("aac".equalsIgnoreCase(audioFormat)) {
			Log.d(TAG, "audio: " + audioFormat);
		} else {
			int encoderId = audioEncoderGroup.getCheckedRadioButtonId();
			if (encoderId == R.id.cbr) {
				int seekValue = cbrSeekBar.getProgress();
				bitrate = ExtraKeys.BITRATE_VALUES[seekValue];
			} else if (encoderId == R.id.vbr) {
				int seekValue = vbrSeekBar.getProgress();
				quality = 9 - seekValue;
			}
		}

		convertAudio(videoUri, audioFormat, getFileName(), bitrate, quality);
	}

	public final String getFileName() {
		if (fileNameEdit != null) {
			String name = fileNameEdit.getText().toString();
			// Returns the trimmed text, which may be empty; an absent field also yields an empty
			// string.
			return name.trim();
		}
		return "";
	}

	public final void convertAudio(Uri uri, String audioFormat, String fileName, int bitrate, int quality) {
		Log.d(TAG, "Audio format: " + audioFormat + " File name: " + fileName + " bitrate: " + bitrate + " quality: " + quality);
		UiActionManager.getInstance().getActions().videoToAudio(this, uri, audioFormat, fileName, bitrate, quality);
	}

	/**
	 * METADATA_KEY_HAS_AUDIO returns a value only when an audio track exists, so any non-empty
	 * value counts as audio. A source that fails to open is caught and reported as having no
	 * audio, which triggers the closing dialog; the retriever is always released in finally.
	 */
	public final boolean hasAudioTrack(Context context, Uri uri) {
		boolean hasAudio = false;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, uri);
			String hasAudioStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
			if (!TextUtils.isEmpty(hasAudioStr)) {
				hasAudio = true;
				Log.d(TAG, "has audio");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return hasAudio;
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
