/*
 * Builds four confirmation dialogs, for speed change, compression, rotation and GIF export. Each
 * reads its controls on confirm and passes the computed values to the actions from
 * UiActionManager. Each method keeps its state in final locals captured by the listeners. Change
 * listeners are attached before the first setProgress or setValue, so that call fills in the
 * labels. The resolution bars share one mapping: progress p scales the source size by (p + 1) /
 * 10.
 */
package app.media.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.annotation.NonNull;
import app.media3.AppLogger;
import app.video2.ParamKeys;
import app.video2.UiActionManager;
import com.google.android.material.slider.Slider;
import com.media.videoeditor.R;
import com.media.videoeditor.model.params.RotateVideo;

import util.VideoInfo;
import util.VideoInfoReader;
import timeline.TimeRange;
import speed.SpeedLabelFormatter;

import java.util.Locale;

public class VideoEditDialogs {

    /**
     * The string resource is used as a format pattern, with the degree count as its only argument,
     * in the default locale.
     */
    public static String formatRotateDegrees(Context context, int degrees) {
        Locale locale = Locale.getDefault();
        String format = context.getString(R.string.format_rotate_degress_clockwise);
        return String.format(locale, format, degrees);
    }

    /**
     * The slider runs from 1 to the number of entries in SPEED_VALUES, and the formatter turns a
     * slider position into a table index. The index is checked against the table bounds before the
     * lookup.
     */
    public static void showChangeSpeedDialog(final Activity activity, final Uri uri) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_change_video_speed_api_23, null);
        final TextView speedText = view.findViewById(R.id.speed);
        final Slider slider = view.findViewById(R.id.slide);
        slider.setValueFrom(1.0F);
        slider.setValueTo(ParamKeys.SPEED_VALUES.length);
        final SpeedLabelFormatter labelFormatter = new SpeedLabelFormatter();
        slider.setLabelFormatter(labelFormatter);
        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider changedSlider, float value, boolean fromUser) {
                if (speedText == null)
                    return;
                String formattedValue = labelFormatter.getFormattedValue(value);
                AppLogger.debug("onValueChange(value = " + value + ")");
                // The value is scaled by 10 so that only whole steps update the label. For
                // example, 2.0 gives 20, whose remainder is 0, so the label is updated; 2.5 gives
                // 25 and is skipped.
                int scaled = (int)(10.0F * value);
                // Only whole slider steps update the label
                if (scaled % 10 != 0) {
                    AppLogger.debug("onValueChange(value = " + value + "),filter it.");
                    return;
                }
                speedText.setText(formattedValue);
            }
        });
        // The starting position is set after the listener is attached, so the label shows the text
        // for step 3 at once.
        slider.setValue(3);
        (new AlertDialog.Builder(activity)).setTitle(R.string.video_change_speed).setView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (slider == null)
                    return;
                if (labelFormatter == null)
                    return;
                float value = slider.getValue();
                int index = labelFormatter.getSpeedIndex(value);
                if (index < 0)
                    return;
                if (index >= ParamKeys.SPEED_VALUES.length)
                    return;
                // Index 2 is treated as the unchanged speed: a toast is shown and no action runs.
                if (index == 2) {
                    Toast.makeText(activity, R.string.message_nothing_changed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The variable now holds the speed factor taken from the table, not the slider
                // position.
                value = ParamKeys.SPEED_VALUES[index];
                UiActionManager.getInstance().getActions().adjustSpeed(activity, uri, value);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * If the video information can't be read, width, height and bitrate stay 0. The labels then
     * show 0x0, and the bitrate base comes out as -128.
     */
    public static void showCompressDialog(final Activity activity, final Uri uri) {
        VideoInfo videoInfo = VideoInfoReader.read(activity, uri);
        int bitrate = 0;
        int width;
        int height;
        if (videoInfo == null) {
            width = 0;
            height = 0;
        } else {
            AppLogger.log("information: " + videoInfo.toString());
            int[] size = videoInfo.getDimensions();
            width = size[0];
            height = size[1];
            bitrate = videoInfo.getBitrate();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_compress_mp4_2, null);
        final TextView resolutionText = view.findViewById(R.id.tv_resolution);
        final TextView bitrateText = view.findViewById(R.id.tv_bitrate);
        final SeekBar resolutionBar = view.findViewById(R.id.sb_resolution);
        final SeekBar bitrateBar = view.findViewById(R.id.sb_bitrate);
        final Spinner modeSpinner = view.findViewById(R.id.sp_mode);
        final int srcWidth = width;
        final int srcHeight = height;
        resolutionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, a 1920x1080 source at progress 7 gives scale 0.8, which is
                // 1536x864. Progress 9 keeps the full size.
                float scale = (progress + 1) / 10.0F;
                int targetWidth = (int)(srcWidth * scale);
                int targetHeight = (int)(srcHeight * scale);
                String text = String.format(Locale.getDefault(), "%s (%dx%d)", activity.getString(R.string.resolution),
                        targetWidth, targetHeight);
                resolutionText.setText(text);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        resolutionBar.setProgress(7);
        // The bitrate is converted to kilo units and 128 is subtracted. For example, 2,128,000
        // becomes 2128 - 128 = 2000.
        final int baseBitrate = (int)(bitrate / 1000.0F - 128.0F);
        // A maximum of 9 gives ten steps, from 0 to 9.
        bitrateBar.setMax(9);
        bitrateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float half = baseBitrate * 0.5F;
                // The target runs from 55% to 100% of the base. With a base of 2000, progress 0
                // gives 1000 + 0.1 * 1000 = 1100, and progress 9 gives 2000.
                int targetBitrate = (int)(half + (progress + 1) / 10.0F * half);
                bitrateText.setText(String.format(Locale.getDefault(), "%s (%dk)", activity.getString(R.string.bitrate),
                        targetBitrate));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // The dialog starts at the top step, which is the full base bitrate.
        bitrateBar.setProgress(9);
        // Position 2 is preselected, and the confirm handler maps it to the "slow" preset.
        modeSpinner.setSelection(2);
        (new AlertDialog.Builder(activity)).setTitle(R.string.video_compress).setView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values are recomputed from the final bar positions with the same formulas as
                // the labels, so what is sent matches what was shown.
                float scale = (resolutionBar.getProgress() + 1) / 10.0F;
                int targetWidth = (int)(srcWidth * scale);
                int targetHeight = (int)(srcHeight * scale);
                float half = baseBitrate * 0.5F;
                int targetBitrate = (int)(half + (bitrateBar.getProgress() + 1) / 10.0F * half);
                // Encoder preset chosen by spinner position
                String preset;
                // Position 1, and any position not listed, falls to "medium".
                switch (modeSpinner.getSelectedItemPosition()) {
                    case 0:
                        preset = "fast";
                        break;
                    case 2:
                        preset = "slow";
                        break;
                    case 3:
                        preset = "slower";
                        break;
                    default:
                        preset = "medium";
                        break;
                }
                UiActionManager.getInstance().getActions().compressVideo(activity, uri, preset, targetWidth, targetHeight, targetBitrate, -1);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The first three children of the group are cast to RadioButton and labelled 90, 180 and 270
     * degrees clockwise. The layout must therefore start with three radio buttons.
     */
    public static void showRotateDialog(final Activity activity, final Uri uri) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_video_rotate, null);
        final RadioGroup rotateGroup = view.findViewById(R.id.rg_rotate);
        ((RadioButton)rotateGroup.getChildAt(0)).setText(formatRotateDegrees(activity, 90));
        ((RadioButton)rotateGroup.getChildAt(1)).setText(formatRotateDegrees(activity, 180));
        ((RadioButton)rotateGroup.getChildAt(2)).setText(formatRotateDegrees(activity, 270));
        (new AlertDialog.Builder(activity)).setTitle(R.string.video_rotate).setView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finds the child position of the first checked RadioButton. Position i becomes (i
                // + 1) * 90 degrees, so 0 gives 90 and 2 gives 270. If no button is checked, the
                // dialog is dismissed without any action.
                int childCount = rotateGroup.getChildCount();
                int checkedIndex = -1;
                for (int i = 0; i < childCount; i++) {
                    View child = rotateGroup.getChildAt(i);
                    if (child instanceof RadioButton && ((RadioButton)child).isChecked()) {
                        checkedIndex = i;
                        break;
                    }
                }
                if (checkedIndex < 0)
                    dialog.dismiss();
                else
                    UiActionManager.getInstance().getActions().rotateVideo(activity, uri, new RotateVideo((checkedIndex + 1) * 90, false, false));
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The time range is used only for the source video size. startMs and endMs are passed to
     * exportGif unchanged.
     */
    public static void showVideoToGifDialog(final Activity activity, final Uri uri, TimeRange timeRange, final long startMs, final long endMs) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_video_to_gif_ffmpeg, null);
        final TextView fpsText = view.findViewById(R.id.tv_fps);
        final TextView resolutionText = view.findViewById(R.id.tv_resolution);
        final CheckBox modeBox = view.findViewById(R.id.mode);
        final SeekBar seekBar = view.findViewById(R.id.sb_fps);
        final SeekBar seekBarResolution = view.findViewById(R.id.sb_resolution);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The frame rate is progress + 1, so the initial progress of 9 gives 10 fps.
                int fps = progress + 1;
                String label = activity.getString(R.string.fps);
                String text = String.format(Locale.getDefault(), "%s (%d)", label, fps);
                fpsText.setText(text);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        seekBar.setProgress(9);
        int[] size = timeRange.getVideoSize();
        final int srcWidth = size[0];
        final int srcHeight = size[1];
        seekBarResolution.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                float scale = (progress + 1) / 10.0F;
                int targetWidth = (int)(srcWidth * scale);
                int targetHeight = (int)(srcHeight * scale);
                String label = activity.getString(R.string.resolution);
                String text = String.format(Locale.getDefault(), "%s (%dx%d)", label, targetWidth, targetHeight);
                resolutionText.setText(text);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        // Preselect the step whose shorter side is about 240 px
        int initialProgress = (int)(240.0F / Math.min(srcWidth, srcHeight) * 10.0F - 1.0F);
        // The preselected step is capped at the bar's maximum. For example, 1920x1080 gives 240 /
        // 1080 * 10 - 1 = 1.22, which becomes step 1, scale 0.2 and a 384x216 output. A 320x240
        // source gives step 9, which is full size. A 160x120 source gives step 19, which is capped
        // at the maximum.
        int max = seekBarResolution.getMax();
        if (initialProgress > max) {
            seekBarResolution.setProgress(max);
        } else {
            seekBarResolution.setProgress(initialProgress);
        }
        (new AlertDialog.Builder(activity)).setTitle(R.string.video_to_gif).setView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox state is passed through as the last argument of exportGif.
                boolean checked = modeBox.isChecked();
                int fps = seekBar.getProgress() + 1;
                float scale = (seekBarResolution.getProgress() + 1) / 10.0F;
                int targetWidth = (int)(srcWidth * scale);
                int targetHeight = (int)(srcHeight * scale);
                UiActionManager.getInstance().getActions().exportGif(activity, uri, targetWidth, targetHeight, fps, startMs, endMs, checked);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }
}
