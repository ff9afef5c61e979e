package com.media.videoeditor.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;

import metadata.MetaDataLoader;
import timeline.TimeRange;
import util.AspectFit;

/**
 * A custom {@link FrameLayout} that acts as a MediaPlayer UI.
 * It calculates it's child TextureView size in order to
 * adjust the aspect ratio of the video to fit into the frame
 * preserving the video's original aspect ratio, as well as
 * provided callbacks for playback state messages and progress.
 */
public class VideoPlayerView extends FrameLayout {

  public MediaPlayer mediaPlayer = null;
  public TextureView textureView = null;
  public TimeRange videoMetaData;
  public long duration;
  public Uri videoUri = null;
  /**
   * Set in onPrepared and cleared by release, so each new player starts unprepared.
   * togglePlayback does nothing until it is true.
   */
  public boolean prepared = false;
  public OnPlaybackListener playbackListener;
  public OnProgressListener progressListener;

  /**
   * Reads progressListener on each update, so a listener set after playback starts still receives
   * progress.
   */
  public OnProgressListener progressForwarder = new OnProgressListener() {
    @Override
    public void onProgress(int time) {
      if (progressListener != null) {
        progressListener.onProgress(time);
      }
    }
  };

  public VideoPlayerView(Context context) {
    super(context);
    initTextureView();
  }

  public VideoPlayerView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    initTextureView();
  }

  public VideoPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
    initTextureView();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public VideoPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    super(context, attributeSet, defStyleAttr, defStyleRes);
    initTextureView();
  }

  public long getDuration() {
    return duration;
  }

  public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  public TimeRange getVideoMetaData() {
    return videoMetaData;
  }

  public final void initTextureView() {
    Context context = getContext();
    // Add a TextureView child to render the video in and center
    // it according.
    textureView = new TextureView(context);
    addView(textureView);
    // Listen for TextureView about when it is ready to have
    // the MediaPlayer Surface assigned. It is done only once
    // for the view - no need to remove the listener.
    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      // setSurface is only called here, so the player must already exist when the texture becomes
      // available.
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width,
          int height) {
        if (textureView != null && textureView.isAvailable()
            && mediaPlayer != null) {
          try {
            Surface s = new Surface(textureView.getSurfaceTexture());
            mediaPlayer.setSurface(s);
            // If the player is already prepared, notify the listener.
            if (prepared && playbackListener != null) {
              // Sent only when preparation finished before the surface arrived.
              playbackListener.onSurfaceReady();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
      }
    });
  }

  /**
   * Releases the previous player and creates a new one per call. setDataSource or prepareAsync
   * failures are only logged and leave the player unprepared.
   */
  public final void initPlayer(Context context, @NonNull Uri srcUri) {
    release();
    // Create the player.
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        if (playbackListener != null) {
          playbackListener.onCompletion(mediaPlayer);
        }
      }
    });
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(final MediaPlayer mediaPlayer) {
        prepared = true;
        // Notify the client.
        if (playbackListener != null) {
          playbackListener.onPrepared(mediaPlayer);
        }
        // Clamped against the metadata duration, which is set before the player is created.
        seekTo(0);
      }
    });
    try {
      // Set the source and prepare the player.
      mediaPlayer.setDataSource(context, srcUri);
      mediaPlayer.prepareAsync();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void loadMetaData(Context context, @NonNull Uri srcUri) {
    // Load metadata.
    videoMetaData = MetaDataLoader.load(context, srcUri);
    // With no metadata, duration keeps its previous value (0 on first load, so every seek is
    // clamped to 0), and no sizing pass is scheduled.
    if (videoMetaData == null) {
      return;
    }
    duration = videoMetaData.duration;
    getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Done only once. Calculate and adjust the
            // textureview ratio.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Container view dimensions.
            int containerWidth = getWidth();
            int containerHeight = getHeight();
            int[] realSize = videoMetaData.getVideoSize();
            // Get the video fitted into the container.
            int[] videoSize = AspectFit
                .fit(realSize[0], realSize[1], containerWidth, containerHeight);
            // When fit returns null, the texture view keeps its current size.
            if (videoSize == null) {
              return;
            }
            // The cast holds because addView gave the child FrameLayout params, which also makes
            // gravity apply.
            LayoutParams params = (LayoutParams) textureView
                .getLayoutParams();
            params.width = videoSize[0];
            params.height = videoSize[1];
            params.gravity = Gravity.CENTER;
            textureView.setLayoutParams(params);
          }
        });
  }

  public boolean isPrepared() {
    return prepared;
  }

  /**
   * Requires a player. It notifies even if the player was already paused.
   */
  public final void pauseAndNotify() {
    mediaPlayer.pause();
    if (playbackListener != null) {
      playbackListener.onPausedChanged(true);
    }
  }

  /**
   * The poller exits at the first check where isPlaying() is false, so start() comes before it.
   * Every call launches a new poller.
   */
  public void play() {
    mediaPlayer.start();
    // Clears any seek-complete listener, so the one passed through seekOrPlay never stays
    // attached.
    mediaPlayer.setOnSeekCompleteListener(null);
    // Start a polling thread that will notify listener
    // with the current playback time. When the playback
    // stops, the loop will break and the task will finish.
    ProgressPoller poller = new ProgressPoller(mediaPlayer, progressForwarder);
    poller.execute();
    if (playbackListener != null) {
      playbackListener.onPausedChanged(false);
    }
  }

  /**
   * Stops without pausing first, so no onPausedChanged is sent here. Only a prepared player can
   * be stopped. The view then has no player until the next source.
   */
  public void release() {
    if (mediaPlayer != null) {
      if (prepared) {
        mediaPlayer.stop();
      }
      mediaPlayer.release();
      mediaPlayer = null;
      prepared = false;
    }
  }

  public void seekTo(int seekTime) {
    if (mediaPlayer == null) {
      return;
    }
    // Clamped into 0..duration. With 5000 ms, -20 becomes 0 and 7000 becomes 5000.
    if (seekTime < 0) {
      seekTime = 0;
    }
    if (seekTime > duration) {
      seekTime = (int) duration;
    }
    // API 26 and above seek to the closest frame. Older versions use the default mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mediaPlayer.seekTo(seekTime, MediaPlayer.SEEK_CLOSEST);
    } else {
      mediaPlayer.seekTo(seekTime);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  public void startPlayback() {
    seekOrPlay(false, 0, null);
  }

  public final void seekOrPlay(boolean seek, int seekTime,
      MediaPlayer.OnSeekCompleteListener listener) {
    if (seek) {
      mediaPlayer.setOnSeekCompleteListener(listener);
      seekTo(seekTime);
    } else {
      mediaPlayer.setOnSeekCompleteListener(listener);
      play();
    }
  }

  /**
   * Requires a player, unlike togglePlayback.
   */
  public void pauseWhilePlaying() {
    if (mediaPlayer.isPlaying()) {
      pauseAndNotify();
    }
  }

  public void togglePlayback() {
    if (mediaPlayer == null) {
      return;
    }
    if (!prepared) {
      return;
    }
    if (mediaPlayer.isPlaying()) {
      pauseAndNotify();
    } else {
      startPlayback();
    }
  }

  public interface OnProgressListener {

    void onProgress(int time);
  }

  /**
   * Holds the player weakly. The loop ends when the player is gone, not playing, or isPlaying()
   * throws after release.
   */
  public static class ProgressPoller extends AsyncTask<Void, Integer, Void> {

    public final Object lock = new Object();
    public WeakReference<MediaPlayer> playerRef;
    public OnProgressListener listener;

    public ProgressPoller(MediaPlayer player) {
      this.playerRef = new WeakReference<>(player);
    }

    public ProgressPoller(MediaPlayer player, OnProgressListener listener) {
      this.playerRef = new WeakReference<>(player);
      this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... voids) {
      while (true) {
        boolean playing;
        synchronized (lock) {
          try {
            MediaPlayer player = playerRef.get();
            playing = player != null && player.isPlaying();
          } catch (Exception ex) {
            playing = false;
          }
        }
        if (playing) {
          // Get the player reference.
          MediaPlayer player = playerRef.get();
          // Notify about the progress.
          if (player != null) {
            // Guarded because the reference can be cleared between the check and here.
            publishProgress(player.getCurrentPosition());
          }
        } else {
          break;
        }
      }
      return null;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      // Runs on the main thread. values[0] is the position in milliseconds.
      OnProgressListener listener = this.listener;
      if (listener != null) {
        listener.onProgress(values[0]);
      }
    }
  }

  public void setOnSimpleVideoViewListener(OnPlaybackListener listener) {
    playbackListener = listener;
  }

  public void setOnVideoProgressListener(OnProgressListener listener) {
    progressListener = listener;
  }

  public void setVideoSource(Context context, Uri videoUri) {
    if (videoUri == null) {
      return;
    }
    this.videoUri = videoUri;
    // Metadata comes first, so duration is known before the player can report prepared.
    loadMetaData(context, videoUri);
    initPlayer(context, this.videoUri);
  }

  /**
   * onSurfaceReady comes only when the surface arrives after preparation.
   */
  public interface OnPlaybackListener {

    void onPrepared(MediaPlayer player);

    void onPausedChanged(boolean paused);

    void onSurfaceReady();

    void onCompletion(MediaPlayer player);
  }

}
