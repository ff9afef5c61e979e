/*
 * Trims audio without a waveform, using a RangeSeekBar whose 0–100 values are read as percentages
 * of the media duration. The range listener turns them into startMillis and endMillis, and the
 * labels, the preview button and saving all read those two fields. Play opens AudioPreviewActivity
 * with the selected range only when the checkbox is ticked. Save checks the range and the file
 * extension before calling UiActionManager's trimAudio.
 */
package com.media.videoeditor.audio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.video2.UiActionManager;

import androidx.annotation.Nullable;

import com.androidx.media.MediaUriInfo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaygoo.widget.RangeSeekBar;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;

import app.media5.MediaPaths;

import java.util.Locale;

import app.assets.AssetPaths;

import com.jaygoo.widget.OnRangeChangedListener;

import app.media2.AppStorageManager;

public class AudioTrimFixModeActivity extends BaseActivity {

    public Uri uri;

    public MediaUriInfo mediaInfo;

    public TextView titleView;

    public TextView durationView;

    public TextView pathView;

    public FloatingActionButton playButton;

    public CheckBox fixModeCheckBox;

    public TextView startView;

    public TextView endView;

    public TextView timeView;

    public RangeSeekBar rangeSeekBar;

    /**
     * These two fields are set only by the range listener and shared by the preview and save
     * handlers.
     */
    public long startMillis;

    public long endMillis;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_trim_fixmode);
        setTitle(R.string.audio_trim);

        Intent intent = getIntent();
        if (intent != null) {
            // The retry dialog of AudioTrimActivity passes the uri under this key.
            uri = intent.getParcelableExtra(AudioTrimActivity.EXTRA_URI);
        }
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

        setToolbarTitle(getString(R.string.audio_trim));

        titleView = findViewById(R.id.title);
        durationView = findViewById(R.id.duration);
        pathView = findViewById(R.id.path);

        titleView.setText(String.format(Locale.getDefault(), "%s:  %s", getString(R.string.title), mediaInfo.getDisplayName()));
        durationView.setText(String.format(Locale.getDefault(), "%s:  %s", getString(R.string.duration), MediaPaths.formatDuration(mediaInfo.getDuration())));
        pathView.setText(String.format(Locale.getDefault(), "%s:  %s", getString(R.string.path), mediaInfo.getPath()));

        playButton = findViewById(R.id.play);
        fixModeCheckBox = findViewById(R.id.checkbox);
        startView = findViewById(R.id.tv_start);
        endView = findViewById(R.id.tv_end);
        timeView = findViewById(R.id.tv_time);

        rangeSeekBar = findViewById(R.id.rangeSeekBar);

        //范围监听
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                long duration = mediaInfo.getDuration();
                // Maps a percent to milliseconds: with a duration of 200000, a left value of 25
                // gives 50000 and a right value of 75 gives 150000.
                startMillis = (long) (leftValue / 100 * duration);
                endMillis = (long) (rightValue / 100 * duration);
                startView.setText(MediaPaths.formatDuration(startMillis));
                endView.setText(MediaPaths.formatDuration(endMillis));
                String time = String.format(Locale.getDefault(), "%s %s", MediaPaths.formatDuration(endMillis - startMillis), getString(R.string.second));
                timeView.setText(time);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // The 0–100 range matches the division by 100 in the listener; the initial progress covers
        // the whole file.
        rangeSeekBar.setRange(0, 100);
        rangeSeekBar.setProgress(0, 100);


        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTrimmedAudio();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range is passed only when the checkbox is ticked; otherwise both positions
                // stay 0.
                long startPosition = 0, endPosition = 0;
                if (fixModeCheckBox.isChecked()) {
                    startPosition = startMillis;
                    endPosition = endMillis;
                }
                AudioPreviewActivity.launchWithRange(AudioTrimFixModeActivity.this, uri, startPosition, endPosition);
            }
        });
    }

    private void saveTrimmedAudio() {
        if (rangeSeekBar == null) {
            return;
        }

        if (mediaInfo == null) {
            return;
        }

        // Integer division by 1000 means any selection shorter than one second is refused: 999 ms
        // gives 0.
        if (((endMillis - startMillis) / 1000) <= 0) {
            Toast.makeText(this, R.string.exception_trimming_time_error, Toast.LENGTH_SHORT).show();
            return;
        }

        //音频文件选择完整时长，并且未选中已裁剪
        if (startMillis == 0 && endMillis == mediaInfo.getDuration()) {
            Toast.makeText(this, R.string.tip_please_trim_first, Toast.LENGTH_SHORT).show();
            return;
        }

        String ext = null;

        // A null display name throws here, and ext stays null, as it does for a name with no dot.
        // A name ending in "." gives an empty ext. All these cases are refused below.
        try {
            String filename = mediaInfo.getDisplayName();
            int index = filename.lastIndexOf(".");
            if (index >= 0) {
                ext = filename.substring(index + 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(ext)) {
            Toast.makeText(this, R.string.exception_format_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        //生成的文件名
        String newName = "Trim_" + AppStorageManager.timestampName();

        // Unlike the main screen, the output name does not keep the original base name; it is
        // "Trim_" plus a timestamp and the original extension.
        UiActionManager.getInstance().getActions().trimAudio(this, this.uri, newName + "." + ext, startMillis, endMillis);
    }
}
