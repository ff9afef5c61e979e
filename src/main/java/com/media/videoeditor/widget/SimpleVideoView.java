package com.media.videoeditor.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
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
public class SimpleVideoView extends FrameLayout {

  public MediaPlayer mediaPlayer = null;
  public TextureView textureView = null;
  public TimeRange videoMetaData;
  public int videoWidth;
  public int videoHeight;
  public long duration;
  public Uri videoUri = null;
  /**
   * Set in onPrepared and cleared by release, so each new player starts unprepared. Playback
   * toggling and speed changes are ignored until it is true.
   */
  public boolean prepared = false;
  public OnPlaybackListener playbackListener;
  public OnProgressListener progressListener;
  public boolean squareLayout = false;

  /**
   * Reads progressListener on every update, so a listener set after play() still receives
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

  public SimpleVideoView(Context context) {
    super(context);
    initTextureView();
  }

  public SimpleVideoView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    initTextureView();
  }

  public SimpleVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
    initTextureView();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public SimpleVideoView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    super(context, attributeSet, defStyleAttr, defStyleRes);
    initTextureView();
  }

  public long getDuration() {
    return duration;
  }

  public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  public PlaybackParams getPlaybackParams() {
    return mediaPlayer == null ? null : mediaPlayer.getPlaybackParams();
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
      // setSurface is only called here. The player must already exist when the texture becomes
      // available, or no surface is attached.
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
   * Requires videoMetaData and a measured size. In square mode a 1080x1920 container is treated as
   * 1080x1080 before the fit.
   */
  public final void updateVideoSize() {
    int containerWidth;
    int containerHeight;
    if (isSquareLayout()) {
      // Container view dimensions.
      containerWidth = Math.min(getWidth(), getHeight());
      containerHeight = containerWidth;
    } else {
      containerWidth = getWidth();
      containerHeight = getHeight();
    }
    int[] realSize = videoMetaData.getVideoSize();
    // Get the video fitted into the container.
    int[] videoSize = AspectFit.fit(realSize[0], realSize[1], containerWidth, containerHeight);
    // When fit returns null, the texture view keeps its previous size.
    if (videoSize == null) {
      return;
    }
    videoWidth = videoSize[0];
    videoHeight = videoSize[1];
    // addView gave the child FrameLayout params, which is why this cast holds and why gravity
    // applies.
    LayoutParams params = (LayoutParams) textureView
        .getLayoutParams();
    params.width = videoWidth;
    params.height = videoHeight;
    params.gravity = Gravity.CENTER;
    textureView.setLayoutParams(params);
  }

  /**
   * Releases the previous player and creates a new one on each call. A failing setDataSource or
   * prepareAsync is only logged, and the player never becomes prepared.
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
        // Runs after prepared is set and is clamped to the duration taken from the metadata.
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

  /**
   * If the loader returns null, duration keeps its previous value (0 on first load) and no sizing
   * pass is scheduled.
   */
  public final void loadMetaData(Context context, @NonNull Uri srcUri) {
    // Load metadata.
    videoMetaData = MetaDataLoader.load(context, srcUri);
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
            updateVideoSize();
          }
        });
  }

  public boolean isSquareLayout() {
    return squareLayout;
  }

  public boolean isPrepared() {
    return prepared;
  }

  public void pauseIfPlaying() {
    if (mediaPlayer == null) {
      return;
    }
    if (mediaPlayer.isPlaying()) {
      pauseAndNotify();
    }
  }

  /**
   * Requires a player. It notifies even if the player was already paused, and pauses only a
   * playing one, as pause is invalid before start.
   */
  public final void pauseAndNotify() {
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
    if (playbackListener != null) {
      playbackListener.onPausedChanged(true);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  /**
   * The poller stops at the first check where isPlaying() is false, so start() must come before
   * it. Each call launches a new poller.
   */
  public void play() {
    mediaPlayer.start();
    // Clears any seek-complete listener set by seekOrPlay, so none stays attached once playing.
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
   * pauseAndNotify runs even when nothing is playing, so the listener always gets
   * onPausedChanged(true) before the player is stopped. Only a prepared player can be stopped.
   * The view then has no player until the next source.
   */
  public void release() {
    if (mediaPlayer != null) {
      pauseAndNotify();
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
    // Clamped into 0..duration. With a 5000 ms duration, -20 becomes 0 and 7000 becomes 5000.
    if (seekTime < 0) {
      seekTime = 0;
    }
    if (seekTime > duration) {
      seekTime = (int) duration;
    }
    // From API 26 the seek lands on the closest frame. Earlier versions use the default seek mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mediaPlayer.seekTo(seekTime, MediaPlayer.SEEK_CLOSEST);
    } else {
      mediaPlayer.seekTo(seekTime);
    }
  }

  public void startPlayback() {
    seekOrPlay(false, 0, null);
  }

  public void setOnSimpleVideoViewListener(OnPlaybackListener listener) {
    playbackListener = listener;
  }

  public void setOnVideoProgressListener(OnProgressListener listener) {
    progressListener = listener;
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  public void setPlaybackParams(PlaybackParams playbackParams) {
    // Ignored until the player is prepared.
    if (mediaPlayer != null
        && playbackParams != null && isPrepared()) {
      // Starting through togglePlayback launches the progress poller and sends
      // onPausedChanged(false) before the new params are applied.
      if (!mediaPlayer.isPlaying()) {
        togglePlayback();
      }
      mediaPlayer.setPlaybackParams(playbackParams);
    }
  }

  public void setRotate(int angle, boolean flipH, boolean flipV) {
    if (textureView != null) {
      // Do flipping.
      textureView.setScaleX(flipH ? -1f : 1f);
      textureView.setScaleY(flipV ? -1f : 1f);
      // Do rotation.
      float prevRot = textureView.getRotation();
      ObjectAnimator oa = ObjectAnimator.ofFloat(textureView, "rotation", prevRot,
          angle);
      oa.setDuration(250);
      oa.start();
    }
  }

  public void setSquareLayout(boolean squareLayout) {
    this.squareLayout = squareLayout;
  }

  public void setVideoSource(Context context, Uri videoUri) {
    if (videoUri == null) {
      return;
    }
    // Metadata is loaded synchronously before the player is created, so duration is set before
    // onPrepared's seekTo(0) clamps against it.
    this.videoUri = videoUri;
    loadMetaData(context, videoUri);
    initPlayer(context, this.videoUri);
  }

  public final void seekOrPlay(boolean seek, int seekTime,
      MediaPlayer.OnSeekCompleteListener listener) {
    if (seek) {
      mediaPlayer.setOnSeekCompleteListener(listener);
      seekTo(seekTime);
    } else {
      // In this branch the listener set here is cleared again by play().
      mediaPlayer.setOnSeekCompleteListener(listener);
      play();
    }
  }

  /**
   * Requires a player. pauseIfPlaying is the variant that accepts a null one.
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
    // Ignored until onPrepared has run.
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
   * Holds the player weakly so the task does not keep it alive. The loop ends when the player is
   * gone, not playing, or isPlaying() throws after release.
   */
  public static class ProgressPoller extends AsyncTask<Void, Integer, Void> {

    public final Object lock = new Object();
    public WeakReference<MediaPlayer> playerRef;
    public SimpleVideoView.OnProgressListener listener;

    public ProgressPoller(MediaPlayer player) {
      this.playerRef = new WeakReference<>(player);
    }

    public ProgressPoller(MediaPlayer player, SimpleVideoView.OnProgressListener listener) {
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
      // AsyncTask delivers this on the main thread. values[0] is the position in milliseconds from
      // getCurrentPosition().
      SimpleVideoView.OnProgressListener listener = this.listener;
      if (listener != null) {
        listener.onProgress(values[0]);
      }
    }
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
