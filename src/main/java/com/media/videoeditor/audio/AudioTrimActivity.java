/*
 * Lets the user select part of an audio file on a waveform and hands that range off to be trimmed.
 * onCreate reads the uri, looks up media info, wires the WaveRangeView callbacks to the time
 * labels and the step buttons, and then starts AudioLoadTask. The task computes frame gains in the
 * background, trying CheapSoundFile first and SoundFileHelper second. It then either feeds the
 * gains to the view through applyWaveform or shows a retry dialog that opens
 * AudioTrimFixModeActivity. The save menu item reads the range back from the view and passes it to
 * UiActionManager's trimAudio.
 */
package com.media.videoeditor.audio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.video2.UiActionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import audiodata.WaveformData;

import com.androidx.media.MediaUriInfo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.media.videoeditor.R;
import com.media.videoeditor.audio.audiocut.soundfile.SoundFileHelper;
import com.media.videoeditor.audio.waveform.WaveRangeView;
import com.media.videoeditor.audio.waveform.soundfile.CheapSoundFile;
import com.media.videoeditor.features.trim.NumberView;
import com.media.videoeditor.ui.activity.BaseActivity;

import files.FileUtils;

import app.media5.TimeFormatter;

import java.io.IOException;
import java.lang.ref.WeakReference;

import app.assets.AssetPaths;

import com.media.videoeditor.audio.waveform.soundfile.CheapSoundFile.ProgressListener;

/**
 * Acts as the click listener for the play, rewind and forward buttons, told apart by identity in
 * onClick.
 */
public class AudioTrimActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "AudioTrimActivity";

    /**
     * Intent key for the audio uri, read here and in AudioTrimFixModeActivity, and written by
     * showRetryDialog when it opens the compatibility screen.
     */
    public static final String EXTRA_URI = "uri";

    /**
     * Set once in onCreate; loadWaveform, showRetryDialog and saveTrimmedAudio all reuse it.
     */
    public Uri uri;

    /**
     * Non-null once onCreate passes its checks; AudioLoadTask uses it for the display name and
     * size, and saveTrimmedAudio uses it for the output name.
     */
    public MediaUriInfo mediaInfo;

    public WaveRangeView waveRangeView;

    public FloatingActionButton playButton;

    public FloatingActionButton rewindButton;

    public FloatingActionButton forwardButton;

    public NumberView startNumberView;

    public NumberView endNumberView;

    // 显示时长
    public TextView durationView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_trim);

        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getParcelableExtra(EXTRA_URI);
        }
        // Finishing returns before any view is looked up, so the view fields stay null; this is
        // why onDestroy checks waveRangeView for null.
        if (uri == null) {
            Toast.makeText(this, R.string.exception_unknown_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mediaInfo = AssetPaths.queryMediaInfo(this, uri, "audio/*");
        if (mediaInfo == null) {
            Toast.makeText(this, R.string.exception_file_parse_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setToolbarTitle(getString(R.string.cl_audio_cutter));

        waveRangeView = findViewById(R.id.waveRangeView);
        playButton = findViewById(R.id.play);
        rewindButton = findViewById(R.id.rewind);
        forwardButton = findViewById(R.id.forward);

        durationView = findViewById(R.id.duration);
        startNumberView = findViewById(R.id.numberStart);
        endNumberView = findViewById(R.id.numberEnd);

        playButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        // Each time callback is formatted to tenths of a second, so the start, end and length
        // labels follow every change the view reports, including those made by the step buttons
        // below.
        waveRangeView.setOnWaveRangeViewListener(new WaveRangeView.WaveRangeListener() {
            @Override
            public void onPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    playButton.setImageResource(R.drawable.ic_pause);
                } else {
                    playButton.setImageResource(R.drawable.ic_play);
                }
            }

            @Override
            public void onEndMillisChanged(int endMillis) {
                String end = TimeFormatter.formatDurationTenths(endMillis);
                endNumberView.setText(end);
            }

            @Override
            public void onStartMillisChanged(int startMillis) {
                String start = TimeFormatter.formatDurationTenths(startMillis);
                startNumberView.setText(start);
            }

            @Override
            public void onRangeChanged(int selectRangeMillis) {
                String range = TimeFormatter.formatDurationTenths(selectRangeMillis);
                durationView.setText(range);
            }
        });
        // The view gets the uri here, but the gains it draws arrive later through applyWaveform
        // once AudioLoadTask finishes.
        waveRangeView.loadAudio(uri);

        startNumberView.setOnNumberClickListener(new NumberView.OnNumberClickListener() {
            @Override
            public void onDecrease() {
                // Moves the start back by STEP_MS, clamped at zero: a start of 50 ms gives -50 and
                // becomes 0.
                int startMilliSecs = waveRangeView.getStartMilliSecs();
                Log.d(TAG, "startMilliSecs: " + startMilliSecs);

                //开始区块最小0毫秒
                startMilliSecs = startMilliSecs - STEP_MS;
                if (startMilliSecs < 0) {
                    startMilliSecs = 0;
                }

                waveRangeView.setStartPosition(startMilliSecs);
            }

            @Override
            public void onIncrease() {
                int startMilliSecs = waveRangeView.getStartMilliSecs();
                int endMilliSecs = waveRangeView.getEndMilliSecs();
                // A step that would reach or pass the end is dropped rather than clamped, so the
                // selection never shrinks to zero length: start 900 and end 1000 give 1000, which
                // is refused.
                startMilliSecs += STEP_MS;
                if (startMilliSecs >= endMilliSecs) {
                    //开始区块不能超过结束区块
                    return;
                }

                waveRangeView.setStartPosition(startMilliSecs);

                Log.d(TAG, "startMilliSecs: " + startMilliSecs
                        + " startMilliSecs2: " + waveRangeView.getStartMilliSecs());
            }
        });

        endNumberView.setOnNumberClickListener(new NumberView.OnNumberClickListener() {
            @Override
            public void onDecrease() {
                int endMilliSecs = waveRangeView.getEndMilliSecs();
                int startMilliSecs = waveRangeView.getStartMilliSecs();
                // Same rule from the other side: end 1000 and start 900 give 900, which is not
                // above the start, so nothing changes.
                endMilliSecs -= STEP_MS;
                if (endMilliSecs <= startMilliSecs) {
                    //结束区块不能小于开始区块
                    return;
                }

                waveRangeView.setEndPosition(endMilliSecs);
            }

            @Override
            public void onIncrease() {
                int endMilliSecs = waveRangeView.getEndMilliSecs();
                endMilliSecs += STEP_MS;
                // The end is clamped to the view's duration: with duration 5050 and end 5000, the
                // step gives 5100, which becomes 5050.
                int duration = waveRangeView.getDuration();
                if (endMilliSecs > duration) {
                    endMilliSecs = duration;
                }
                waveRangeView.setEndPosition(endMilliSecs);
            }
        });

        // Runs after the views are bound, because onPostExecute hands its result to waveRangeView
        // through applyWaveform.
        loadWaveform();
    }

    /**
     * Static and holding the activity only through a WeakReference, so the task keeps no strong
     * reference to it. Every step checks that the activity still exists and is not finishing
     * before using it.
     */
    public static class AudioLoadTask extends AsyncTask<Uri, Integer, WaveformData> {

        // 此任务中使用的活动
        public WeakReference<AudioTrimActivity> activityRef;

        /**
         * Created only in onPreExecute, and only when the activity is alive; later steps update
         * and dismiss it after checking the activity again.
         */
        public ProgressDialog progressDialog;

        @NonNull
        public final MediaUriInfo mediaInfo;

        public AudioLoadTask(AudioTrimActivity activity, @NonNull MediaUriInfo mediaInfo) {
            activityRef = new WeakReference<>(activity);
            this.mediaInfo = mediaInfo;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Also seeds the 100 ms throttle used by the progress listener.
            startTime = System.currentTimeMillis();
            AudioTrimActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(R.string.processing);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }

        @Override
        public WaveformData doInBackground(Uri... uris) {
            final Uri uri = uris[0];
            final AudioTrimActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            final String displayName = mediaInfo.getDisplayName();
            final long originalFileSize = mediaInfo.getSize();

            ProgressListener progressListener = new ProgressListener() {
                @Override
                public boolean onProgress(float fractionComplete) {
                    long now = System.currentTimeMillis();
                    // Publishes at most one update per 100 ms, scaled to the dialog's maximum:
                    // with a maximum of 100 and a fraction of 0.42, it publishes 42.
                    if (now - startTime > 100) {
                        int progressValue = (int) (progressDialog.getMax() * fractionComplete);
                        publishProgress(progressValue);
                        startTime = now;
                    }
                    return true;
                }
            };

            // The same output path is given to both extraction methods below.
            final String outputFile = FileUtils.buildOutputPath(displayName);

            // Stays 0 if the retriever fails or the metadata is missing, because parsing a null
            // string throws and is caught. The waveform is still built with that 0.
            long duration = 0;
            {
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(activity, uri);
                    String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    duration = Long.parseLong(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Release sits outside the first try, so the retriever is released even when
                // reading the duration failed.
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 使用CheapSoundFile方式提取波形
            try {
                // First method. A null result, invalid values or an exception all fall through to
                // the second method instead of ending the task.
                CheapSoundFile cheapSoundFile =
                        CheapSoundFile.extractWithoutSavingToFile(
                                activity,
                                uri,
                                outputFile,
                                originalFileSize,
                                progressListener);
                if (cheapSoundFile != null) {

                    int frameCount = cheapSoundFile.getNumFrames();
                    int sampleRate = cheapSoundFile.getSampleRate();
                    int samplesPerFrame = cheapSoundFile.getSamplesPerFrame();
                    int frameGains[] = cheapSoundFile.getFrameGains();

                    if (isValidResult(frameCount, sampleRate, samplesPerFrame, frameGains)) {
                        return new WaveformData(frameCount, sampleRate, samplesPerFrame, duration, frameGains);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // CheapSoundFile获取数据失败,尝试第二种方案
            Log.d(TAG, "CheapSoundFile 处理失败,尝试第二种方案");

            // Second method. Here a null helper ends the task at once with a null result.
            try {
                SoundFileHelper soundFileHelper = SoundFileHelper.create(activity,
                        uri,
                        outputFile,
                        originalFileSize,
                        progressListener);
                if (soundFileHelper == null) {
                    Log.d(TAG, "获取数据失败: SoundFileHelper");
                    return null;
                }
                {
                    int frameCount = soundFileHelper.getNumFrames();
                    int sampleRate = soundFileHelper.getSampleRate();
                    int samplesPerFrame = soundFileHelper.getSamplesPerFrame();
                    int frameGains[] = soundFileHelper.getFrameGains();
                    if (isValidResult(frameCount, sampleRate, samplesPerFrame, frameGains)) {
                        return new WaveformData(frameCount, sampleRate, samplesPerFrame, duration, frameGains);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both methods failed or gave invalid data; onPostExecute turns null into the retry
            // dialog.
            return null;
        }

        /**
         * True only when the three counts are positive and the gains array is non-empty; for
         * example, a frame count of 0 rejects the result even if gains are present.
         */
        public final boolean isValidResult(int framesCount,
                                           int sampleRate,
                                           int samplesPerFrame,
                                           int[] gains) {
            return framesCount > 0 && sampleRate > 0 && samplesPerFrame > 0
                    && gains != null && gains.length > 0;
        }

        /**
         * Written on the main thread in onPreExecute and then by the progress listener on the
         * background thread.
         */
        public long startTime;

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int value = progress[0];
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                progressDialog.setProgress(value);
            }
        }

        /**
         * Runs on the main thread. It dismisses the dialog, then either offers compatibility mode
         * or passes the five waveform values to the activity.
         */
        @Override
        public void onPostExecute(WaveformData result) {
            super.onPostExecute(result);
            AudioTrimActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                progressDialog.dismiss();

                // 提起重试界面
                if (result == null) {
                    activity.showRetryDialog();
                } else {
                    activity.applyWaveform(
                            result.getFrameCount(),
                            result.getSampleRate(),
                            result.getSamplesPerFrame(),
                            result.getDuration(),
                            result.getGains()
                    );
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. Any dismissal, whether after confirm
     * or cancel, finishes this screen, so confirming leaves only the compatibility screen, opened
     * with the same uri.
     */
    public final void showRetryDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.retry)
                .setMessage(R.string.retry_using_compatibility_mode_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 切换到兼容模式
                        Intent intent = new Intent(AudioTrimActivity.this, AudioTrimFixModeActivity.class);
                        intent.putExtra(EXTRA_URI, uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }

    /**
     * A new task is made on each call, because an AsyncTask instance can execute only once.
     */
    public final void loadWaveform() {
        AudioLoadTask audioLoadTask = new AudioLoadTask(this, mediaInfo);
        audioLoadTask.execute(uri);
    }

    /**
     * Reads the range from the view rather than from the labels, checks it, and builds the output
     * name from the original one. For example, "song.mp3" becomes "song_Trim_" plus a timestamp,
     * followed by ".mp3".
     */
    public final void saveTrimmedAudio() {
        int startMilliSecs = waveRangeView.getStartMilliSecs();
        int endMilliSecs = waveRangeView.getEndMilliSecs();
        int duration = waveRangeView.getDuration();

        // Guards against an empty or inverted range, which the step buttons avoid but the view
        // itself may still produce.
        if (startMilliSecs >= endMilliSecs) {
            Toast.makeText(this, R.string.exception_trimmed_audio_lenght_cannot_be_0, Toast.LENGTH_LONG).show();
            return;
        }

        if (endMilliSecs > duration) {
            Toast.makeText(this, R.string.exception_trimming_time_error, Toast.LENGTH_LONG).show();
            return;
        }

        String filename = mediaInfo.getDisplayName();
        int index = filename.lastIndexOf(".");
        // A name with no extension gives no output format, and is refused as the fix mode does.
        if (index < 0) {
            Toast.makeText(this, R.string.exception_format_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        // Splits at the last dot, so "a.b.mp3" gives the name "a.b" and the extension "mp3".
        String name = filename.substring(0, index);
        String ext = filename.substring(index + 1);

        String date = TimeFormatter.formatTimestampName(System.currentTimeMillis());
        String newName = name + "_Trim_" + date;

        Log.d(TAG, "filename: " + filename + "  newName: " + newName);

        UiActionManager.getInstance().getActions().trimAudio(this, this.uri, newName + "." + ext, startMilliSecs, endMilliSecs);
    }

    /**
     * Releases the view's resources before the base teardown; the view is null when onCreate
     * finished early.
     */
    @Override
    public void onDestroy() {
        if (waveRangeView != null) {
            waveRangeView.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            saveTrimmedAudio();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from AudioLoadTask.onPostExecute on the main thread; the null check covers a view
     * that was never bound.
     */
    public void applyWaveform(int framesCount,
                              int sampleRate,
                              int samplesPerFrame,
                              long duration,
                              int[] gains) {
        if (waveRangeView != null) {
            waveRangeView.setAudioData(framesCount, sampleRate, samplesPerFrame, duration, gains);
        }
    }

    /**
     * Milliseconds moved by one tap on either NumberView: 100 ms, or one tenth on the labels.
     */
    public static final int STEP_MS = 100;

    /**
     * Play always restarts from the selection start rather than resuming.
     */
    @Override
    public void onClick(View v) {
        if (v == playButton) {
            if (waveRangeView != null) {
                waveRangeView.playFromStart();
            }
        } else if (v == rewindButton) {
            waveRangeView.rewind();
        } else if (v == forwardButton) {
            waveRangeView.fastForward();
        }
    }
}
