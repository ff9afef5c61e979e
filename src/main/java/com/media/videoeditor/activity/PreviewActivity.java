/*
 * Plays a video from the path in its intent on a loop, with a seek bar that follows playback and
 * lets the user jump within it. Once the video is prepared, the bar's range becomes the duration
 * in milliseconds and progressUpdater starts moving it once a second. Pausing the activity stores
 * the position, and resuming seeks back to it.
 */
package com.media.videoeditor.activity;

import androidx.annotation.Nullable;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.media.videoeditor.R;

public class PreviewActivity extends AppCompatActivity {
   public static final String EXTRA_FILEPATH = "filepath";
   public static final String EXTRA_POSITION = "position";

   public SeekBar seekBar;
   public VideoView videoView;

   /**
    * Reposts itself every 1000 ms only while the video plays, so the loop stops by itself once
    * playback is paused.
    */
   public Runnable progressUpdater = new Runnable() {
      @Override
      public void run() {
         if(null != seekBar) {
            seekBar.setProgress(videoView.getCurrentPosition());
         }
         if(videoView.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
         }
      }
   };
   /**
    * Playback position in milliseconds saved in onPause; it starts at 0, so the first onResume
    * seeks to the start.
    */
   public int position;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_preview);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);

      videoView = findViewById(R.id.videoView);
      seekBar = findViewById(R.id.seekBar);
      TextView tvInstruction = findViewById(R.id.tvInstruction);

      String filepath = getIntent().getStringExtra(EXTRA_FILEPATH);

      tvInstruction.setText("Video stored at path " + filepath);

      videoView.setVideoURI(Uri.parse(filepath));
      videoView.start();

      videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
         @Override
         public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setLooping(true);
            // For a 90-second clip the bar's maximum is 90000, and each tick sets the progress to
            // the current millisecond position.
            seekBar.setMax(videoView.getDuration());
            seekBar.postDelayed(progressUpdater, 1000);
         }
      });

      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; progress set by the updater is ignored here, so the video is
            // not sent to where it already is.
            if(fromUser) {
               videoView.seekTo(progress);
            }
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {

         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {

         }
      });
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home:
            finish();
            break;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onPause() {
      super.onPause();
      position = videoView.getCurrentPosition();
      videoView.pause();
   }

   @Override
   public void onResume() {
      super.onResume();
      videoView.seekTo(position);
      videoView.start();
   }
}
