/*
 * Previews a video and lets the user choose either one rotation angle or one flip, then hands that
 * choice to the shared UI actions for saving. onCreate fills two radio groups with buttons. Their
 * listeners keep the choices exclusive: each clears the other group and resets that group's state,
 * then pushes the rotation and flip flags to the video view. Playback toggling, a position/total
 * time label and the save menu item work on the same fields. The view is paused in onPause and
 * released in onDestroy.
 */
package com.media.videoeditor.features;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.media.videoeditor.R;
import com.media.videoeditor.model.params.RotateVideo;
import com.media.videoeditor.ui.activity.BaseActivity;
import com.media.videoeditor.widget.SimpleVideoView;

import androidx.annotation.Nullable;

import app.media5.TimeFormatter;
import app.video2.UiActionManager;

import app.util.ResourceUtils;
import display.DensityUtils;

import java.util.Locale;

public class RotateVideoActivity extends BaseActivity {

    /**
     * Angles offered in the rotate group, in child order; a checked child's index picks its angle.
     */
    public static final int[] ROTATION_ANGLES = {0, 90, 180, 270};

    public Uri videoUri;

    public SimpleVideoView videoView;
    public View playLayout;
    public ImageView playButton;
    public TextView timeText;
    public RadioGroup rotateGroup;
    public RadioGroup flipGroup;

    /**
     * Rotation in degrees, taken from ROTATION_ANGLES; it is reset to 0 whenever a flip is chosen.
     */
    public int rotation;

    /**
     * At most one flip flag is true at a time, and both are false while a rotation is chosen.
     */
    public boolean flipHorizontal = false;
    public boolean flipVertical = false;

    private void saveRotatedVideo() {
        // Zero rotation with no flip would leave the video unchanged, so a short message is shown
        // instead of starting the rotate action.
        if (rotation == 0 && !flipHorizontal && !flipVertical) {
            Toast.makeText(this, R.string.message_nothing_changed, Toast.LENGTH_SHORT).show();
            return;
        }

        UiActionManager.getInstance().getActions().rotateVideo(this, videoUri, new RotateVideo(rotation, flipHorizontal, flipVertical));
    }

    /**
     * Builds one radio button whose checked look comes from its background drawable, with the
     * default check mark removed. It is added with 40dp height, 4dp side margins and weight 1, the
     * same as every other button added here.
     */
    public final void addRadioButton(Context ctx, final String text, LinearLayout group) {
        final RadioButton radioButton = new RadioButton(ctx);
        radioButton.setText(text);
        radioButton.setCompoundDrawablePadding(DensityUtils.dp2px(ctx, 8.0F));
        radioButton.setBackgroundResource(R.drawable.btn_radio_check_background);
        radioButton.setButtonDrawable(null);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setTextSize(15);
        radioButton.setTextColor(ResourceUtils.getColorStateList(ctx, R.color.btn_radio_check));

        final int size = DensityUtils.dp2px(ctx, 40.0F);
        final int marginLR = DensityUtils.dp2px(ctx, 4.0F);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
        params.leftMargin = marginLR;
        params.rightMargin = marginLR;
        params.weight = 1;
        group.addView(radioButton, params);
    }

    /**
     * Maps the checked button to its child position. For example, checking the third rotate button
     * gives index 2, which selects 180 from ROTATION_ANGLES. Returns -1 when nothing is checked or
     * the position is outside ROTATION_ANGLES; the flip group's two positions, 0 and 1, fall
     * inside that range.
     */
    public final int getCheckedIndex(RadioGroup radioGroup) {
        final int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId != -1) {
            final View button = radioGroup.findViewById(checkedId);
            final int index = radioGroup.indexOfChild(button);
            if (index >= 0 && index < ROTATION_ANGLES.length) {
                return index;
            }
        }
        return -1;
    }

    public final void updateVideoRotation() {
        if (videoView != null) {
            videoView.setRotate(rotation, flipHorizontal, flipVertical);
        }
    }

    /**
     * The total comes from the video view.
     */
    public final void updateTimeText(long position) {
        if (videoView != null && timeText != null) {
            final long total = videoView.getDuration();
            final String current = TimeFormatter.formatDuration(position);
            final String durationStr = TimeFormatter.formatDuration(total);
            // Shows "current/total", with the position supplied by the progress listener and the
            // total from the view.
            final String timeStr = String.format(Locale.US, "%s/%s", current, durationStr);
            timeText.setText(timeStr);
        }
    }

    public RadioGroup.OnCheckedChangeListener rotateListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The flip listener is detached while the flip group is cleared, so the clear does not
            // run it and in turn reset rotation and clear this group. It is reattached right
            // after.
            flipGroup.setOnCheckedChangeListener(null);
            flipGroup.clearCheck();
            flipHorizontal = false;
            flipVertical = false;
            flipGroup.setOnCheckedChangeListener(flipListener);

            // Index -1 leaves rotation as it was.
            final int index = getCheckedIndex(group);
            if (index != -1) {
                rotation = ROTATION_ANGLES[index];
                updateVideoRotation();
            }
        }
    };

    public RadioGroup.OnCheckedChangeListener flipListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Same detach, clear and reattach pattern as rotateListener, so clearing the rotate
            // group does not wipe the flip being set here.
            rotateGroup.setOnCheckedChangeListener(null);
            rotateGroup.clearCheck();
            rotation = 0;
            rotateGroup.setOnCheckedChangeListener(rotateListener);

            final int index = getCheckedIndex(group);
            // The first flip button means horizontal and the second vertical. No checked button
            // turns both off, and the view is updated in every case.
            if (index == 0) {
                flipHorizontal = true;
                flipVertical = false;
            } else if (index == 1) {
                flipHorizontal = false;
                flipVertical = true;
            } else {
                flipHorizontal = false;
                flipVertical = false;
            }
            updateVideoRotation();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_rotate);

        setToolbarTitle(getString(R.string.video_rotate));
        // Without a "uri" extra there is nothing to preview, so the screen closes before any view
        // is looked up.
        videoUri = getIntent().getParcelableExtra("uri");
        if (videoUri == null) {
            finish();
            return;
        }

        videoView = findViewById(R.id.simple_video_view);
        playLayout = findViewById(R.id.play_layout);
        playButton = findViewById(R.id.play);
        timeText = findViewById(R.id.time);
        rotateGroup = findViewById(R.id.radioGroup);
        flipGroup = findViewById(R.id.radioGroupFlip);

        // One button per angle, labelled with the number and a degree sign in the default locale,
        // e.g. "90°". The order matches ROTATION_ANGLES so getCheckedIndex can map back.
        for (int i = 0; i < ROTATION_ANGLES.length; i++) {
            final int angle = ROTATION_ANGLES[i];
            addRadioButton(this, String.format(Locale.getDefault(), "%d°", angle), rotateGroup);
        }

        // Horizontal, then vertical: this child order is what flipListener relies on for indexes 0
        // and 1.
        addRadioButton(this, getString(R.string.horizontal_flip), flipGroup);
        addRadioButton(this, getString(R.string.vertical_flip), flipGroup);

        videoView.setSquareLayout(true);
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
                // On completion the play icon returns and playback rewinds to the start.
                playButton.setImageResource(R.drawable.video_play);
                videoView.seekTo(0);
            }

            @Override
            public void onPausedChanged(boolean paused) {
                // The play icon shows only while paused; clearing the bitmap hides it during
                // playback.
                if (paused) {
                    playButton.setImageResource(R.drawable.video_play);
                } else {
                    playButton.setImageBitmap(null);
                }
            }
        });

        videoView.setOnVideoProgressListener(new SimpleVideoView.OnProgressListener() {
            @Override
            public void onProgress(int position) {
                updateTimeText(position);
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

        // Checks the 0° button before the listeners are attached, so this check does not run
        // rotateListener. Rotation keeps its default 0, which matches the checked button.
        rotateGroup.getChildAt(0).performClick();
        // Fills the time label for position zero before playback starts.
        updateTimeText(0);
        rotateGroup.setOnCheckedChangeListener(rotateListener);
        flipGroup.setOnCheckedChangeListener(flipListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item runs saveRotatedVideo and consumes the event; other items go to the
        // superclass.
        if (item.getItemId() == R.id.save) {
            saveRotatedVideo();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // Stops playback when the screen leaves the foreground.
            videoView.pauseIfPlaying();
        }
    }

    @Override
    public void onDestroy() {
        // videoView is still null when onCreate closed early for a missing URI; otherwise its
        // player is released before the superclass tears the activity down.
        if (videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }
}
