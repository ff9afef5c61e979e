/*
 * Plays one audio Uri, optionally limited to a start and end time in milliseconds, with a
 * play/pause button, a read-only progress bar and a time label. onCreate reads the extras, checks
 * the media info and prepares a MediaPlayer asynchronously. Once prepared, it fills the info line
 * and starts playback, first seeking to startTime when a range applies. While playing, a
 * HandlerThread's ProgressHandler posts progressUpdater to the main thread every 200 ms. Each run
 * refreshes the display and then either schedules the next tick or, past endTime, pauses and
 * rewinds; pausing quits the thread, and onDestroy releases the player.
 */
package com.media.videoeditor.audio;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media5.MediaPaths;

import com.androidx.media.MediaUriInfo;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import app.assets.AssetPaths;

public class AudioPreviewActivity extends BaseActivity {
  public MediaUriInfo mediaInfo;
  public Uri uri;

  public MediaPlayer player;
  public int durationMs;

  public View loadingLayout;
  public View contentLayout;

  public SeekBar progressBar;
  public TextView nameView;
  public TextView infoView;
  public TextView timeView;
  public ImageButton playPauseButton;

  /**
   * Range bounds in ms, set by launchWithRange. Both default to 0, which means play the whole
   * file.
   */
  public long startTime;
  public long endTime;

  /**
   * Fires after the first seek to startTime. It removes itself before starting the player, so
   * later seeks, such as the rewind at endTime, leave playback paused.
   */
  public MediaPlayer.OnSeekCompleteListener listener = new MediaPlayer.OnSeekCompleteListener() {
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
      if (isFinishing()) {
        return;
      }

      mediaPlayer.setOnSeekCompleteListener(null);
      startPlayer();
    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audio_player);

    Intent intent = getIntent();
    if (intent != null) {
      uri = intent.getParcelableExtra("uri");
      startTime = intent.getLongExtra("start_time", 0);
      endTime = intent.getLongExtra("end_time", 0);
    }
    if (uri == null) {
      Toast.makeText(this, R.string.exception_audio_parsing_failed, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    mediaInfo = AssetPaths.queryMediaInfo(this, uri, "audio/*");
    // A missing or non-positive duration is treated the same as audio that cannot be parsed.
    if (mediaInfo == null || mediaInfo.getDuration() <= 0) {
      Toast.makeText(this, R.string.exception_audio_parsing_failed, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    loadingLayout = findViewById(R.id.loading_layout);
    contentLayout = findViewById(R.id.content_layout);

    progressBar = findViewById(R.id.progress);
    nameView = findViewById(R.id.name);
    infoView = findViewById(R.id.info);
    timeView = findViewById(R.id.time);
    playPauseButton = findViewById(R.id.play_pause_button);

    loadingLayout.setVisibility(View.VISIBLE);
    contentLayout.setVisibility(View.INVISIBLE);
    nameView.setText(mediaInfo.getDisplayName());

    player = new MediaPlayer();
    try {
      player.setDataSource(this, uri);
      // prepareAsync returns at once. The screen stays on the loading view until onPrepared swaps
      // in the content.
      player.prepareAsync();
      player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          if (isFinishing()) {
            return;
          }

          durationMs = mp.getDuration();

          String originalFilename = mediaInfo.getDisplayName();
          String extension = "";
          try {
            // Takes the text after the last dot as the format shown next to the size; a name with
            // no dot shows in full.
            extension = originalFilename.substring(originalFilename.lastIndexOf(".") + 1);
          } catch (Exception e) {
            e.printStackTrace();
          }
          String fileSize = Formatter.formatFileSize(AudioPreviewActivity.this, mediaInfo.getSize());
          String fileInfoText = String.format(Locale.getDefault(), "%s  %s", fileSize, extension);
          infoView.setText(fileInfoText);

          loadingLayout.setVisibility(View.GONE);
          contentLayout.setVisibility(View.VISIBLE);

          // A seek happens only when endTime is after startTime and startTime is positive. For
          // 5000 to 12000, playback seeks to 5000 ms and starts from the seek listener. A range
          // starting at 0 plays from the beginning, but its end limit still applies in
          // progressUpdater.
          if (endTime > startTime && startTime > 0) {
            // 定位到startTime位置从头开始播放
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              mp.setOnSeekCompleteListener(listener);
              mp.seekTo(startTime, MediaPlayer.SEEK_CLOSEST);
            } else {
              mp.setOnSeekCompleteListener(listener);
              mp.seekTo((int) startTime);
            }
          } else {
            startPlayer();
          }
        }
      });
      player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          updatePlayButton();
        }
      });
    } catch (IOException e) {
      e.printStackTrace();
      Toast.makeText(this, R.string.exception_unknown_error, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    playPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        togglePlayPause();
      }
    });
    // 禁止拖动进度条
    progressBar.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Nulling the field after release makes every later player != null check skip its work.
    if (player != null) {
      player.release();
      player = null;
    }
  }

  private void pausePlayer() {
    if (player != null) {
      player.pause();
      stopProgressThread();
      updatePlayButton();
    }
  }

  public HandlerThread handlerThread;
  public ProgressHandler handler;
  public static final int PROGRESS_INTERVAL_MS = 200;
  public static final int MSG_UPDATE_PROGRESS = 1;
  public static final int MSG_PLAYBACK_STATE = 2;

  /**
   * Runs on the HandlerThread's looper and turns MSG_UPDATE_PROGRESS into a main-thread run of
   * progressUpdater. The WeakReference lets the activity be collected while messages are still
   * queued.
   */
  public static class ProgressHandler extends Handler {
    public WeakReference<AudioPreviewActivity> activityRef;

    public ProgressHandler(Looper looper, WeakReference<AudioPreviewActivity> activityRef) {
      super(looper);
      this.activityRef = activityRef;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);

      AudioPreviewActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      switch (msg.what) {
        case MSG_UPDATE_PROGRESS: {
          activity.postProgressUpdate();
          break;
        }
      }
    }
  }

  /**
   * Starts the preview with no range. Both times then read back as 0 and the whole file plays.
   */
  public static void launch(Activity activity, Uri uri) {
    Intent intent = new Intent(activity, AudioPreviewActivity.class);
    intent.putExtra("uri", uri);
    activity.startActivity(intent);
  }

  /**
   * Puts the range under the same keys onCreate reads. The values are milliseconds, because they
   * go straight to seekTo and are compared with getCurrentPosition.
   */
  public static void launchWithRange(Activity activity, Uri uri, long startTime, long endTime) {
    Intent intent = new Intent(activity, AudioPreviewActivity.class);
    intent.putExtra("uri", uri);
    intent.putExtra("start_time", startTime);
    intent.putExtra("end_time", endTime);
    activity.startActivity(intent);
  }

  /**
   * Quitting the looper drops pending progress messages. Clearing handler keeps progressUpdater
   * from queueing more.
   */
  private void stopProgressThread() {
    if (null != handlerThread) {
      handlerThread.quit();
      handlerThread = null;
      handler = null;
    }
  }

  /**
   * Seeks without any listener, so the player keeps its current paused or playing state. It is
   * used to rewind to startTime once playback passes endTime.
   */
  private void seekTo(long timeMS) {
    if (player != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        player.seekTo(timeMS, MediaPlayer.SEEK_CLOSEST);
      } else {
        player.seekTo((int) timeMS);
      }
      updatePlayButton();
    }
  }

  /**
   * Each start creates a new HandlerThread and sends one immediate progress message.
   * stopProgressThread quits the previous thread when pausing or when the updater sees that
   * playback has stopped.
   */
  private void startPlayer() {
    if (player != null) {
      player.start();
      handlerThread = new HandlerThread("player");
      handlerThread.start();
      handler = new ProgressHandler(handlerThread.getLooper(), new WeakReference<>(this));
      handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }
  }

  private void togglePlayPause() {
    if (player != null) {
      if (player.isPlaying()) {
        pausePlayer();
      } else {
        startPlayer();
      }
      updatePlayButton();
    }
  }

  private void updatePlayButton() {
    if (player != null) {
      boolean isPlaying = player.isPlaying();
      playPauseButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
    }
  }

  /**
   * Runs on the main thread. At 30000 ms of 120000 ms, (30000 / 120000) * 100 gives a progress of
   * 25, and the label reads the two formatted times.
   */
  public Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (player != null) {
        if (player.isPlaying()) {
          int currentPosition = player.getCurrentPosition();
          if (durationMs <= 0) {
            return;
          }
          int progress = (int) ((currentPosition * 1.f / durationMs) * 100);
          progressBar.setProgress(progress);

          String totalMedia = MediaPaths.formatDuration(durationMs);
          String pastMedia = MediaPaths.formatDuration(currentPosition);
          String mediaTime = String.format(Locale.getDefault(), "%s/%s", pastMedia, totalMedia);
          timeView.setText(mediaTime);

          // Past endTime, playback pauses and rewinds to startTime, and no new tick is queued.
          // With no range, where endTime is not above startTime, the next tick is scheduled 200 ms
          // later.
          if (endTime > startTime && currentPosition > endTime) {
            pausePlayer();
            seekTo(startTime);
          } else if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_INTERVAL_MS);
          }
        } else {
          // Once playback has stopped, for example at completion, the thread is quit so the ticks
          // end.
          stopProgressThread();
        }
      }
    }
  };

  /**
   * Moves from the HandlerThread to the main thread, where the views and the player are touched.
   */
  private void postProgressUpdate() {
    runOnUiThread(progressUpdater);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Leaving the screen pauses playback and quits the progress thread. Playback resumes only from
    // the button.
    pausePlayer();
  }
}
