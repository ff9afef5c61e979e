/*
 * Plays the audio file whose path arrives in the intent, on a loop, and draws its waveform live.
 * onResume builds a MediaPlayer and a Visualizer tied to that player's audio session; onPause
 * releases both and clears the player, so each return to the screen starts playback from the
 * beginning. The static getters let the anonymous listeners reach this activity's view and
 * visualizer.
 */
package com.media.videoeditor.ui.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.media.videoeditor.R;
import com.media.videoeditor.widget.VisualizerView;

import androidx.annotation.Nullable;

public class AudioPreviewActivity extends AppCompatActivity {
    public static final String EXTRA_FILEPATH = "filepath";
    public MediaPlayer mediaPlayer;
    public VisualizerView visualizerView;
    public Visualizer visualizer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        visualizerView = findViewById(R.id.visualizerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // initPlayer creates the visualizer right after it gets a non-null player, so checking
            // the player also covers the visualizer; both are released to give up the audio
            // session.
            visualizer.release();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initPlayer();
    }

    public final void initPlayer() {
        // Makes the hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        String path = getIntent().getStringExtra(EXTRA_FILEPATH);
        TextView textView = findViewById(R.id.tvInstruction);
        textView.setText("Audio stored at path " + path);
        mediaPlayer = MediaPlayer.create(this, Uri.parse(path));
        // create gives null for a file that is missing, unreadable or of an unknown format.
        if (mediaPlayer == null) {
            finish();
            return;
        }
        initVisualizer();
        visualizer.setEnabled(true);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                // Stops waveform capture once the player reports that playback has completed.
                getVisualizer(AudioPreviewActivity.this).setEnabled(false);
            }
        });
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
    }

    public final void initVisualizer() {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // getCaptureSizeRange returns the minimum and maximum sizes, so index 1 picks the largest
        // capture size the device supports.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Asks only for waveform data, not FFT, at half the device's maximum capture rate; each
        // waveform buffer goes straight to the VisualizerView to draw.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate) {
                getVisualizerView(AudioPreviewActivity.this).setWaveform(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    public static VisualizerView getVisualizerView(final AudioPreviewActivity activity) {
        return activity.visualizerView;
    }

    public static Visualizer getVisualizer(final AudioPreviewActivity activity) {
        return activity.visualizer;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow in the action bar closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
