/*
 * Lets the user pick a resolution percentage and a bitrate percentage on two seek bars, shows the
 * estimated output bitrate and size, and starts compression on the button. The source comes from
 * the hosting VideoCompressActivity in onCreate. onViewCreated binds the views and listeners only
 * when that source is valid, so the seek bar callbacks and updateEstimates rely on it having done
 * so. Both bars map progress p to the factor (10 + p)/100. The video bitrate is scaled by the
 * resolution factor squared, times the bitrate factor.
 */
package video.compress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.media.videoeditor.R;
import com.media.videoeditor.features.VideoCompressActivity;
import com.media.videoeditor.model.params.CompressVideoParams;

import app.media5.TimeFormatter;
import app.video2.UiActionManager;

import util.AppFeedback;
import app.media3.AppLogger;
import util.SizeFormatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class CustomCompressFragment
        extends Fragment
        implements SeekBar.OnSeekBarChangeListener {

    /**
     * Stays null if the host is not a VideoCompressActivity; onViewCreated then leaves every view
     * field unset.
     */
    public CompressSource source;

    public ImageView previewView;
    public TextView resolutionText;
    public TextView sizeText;
    public TextView durationText;
    public TextView seekResolutionText;
    public TextView seekBitrateText;
    public SeekBar resolutionSeekBar;
    public SeekBar bitrateSeekBar;
    public TextView bitrateText;
    public Button convertButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoCompressActivity) {
            this.source = ((VideoCompressActivity) activity).getCompressParams();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_compress_video, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The resolution factor scales each side and the result is truncated: 1920x1080 at
        // progress 40 (factor 0.5) shows 960x540.
        if (seekBar == resolutionSeekBar) {
            float ratio = resolutionFactor(progress);
            int w = source.getWidth();
            int h = source.getHeight();
            seekResolutionText.setText(String.format(Locale.getDefault(), "%d%%", (int) (ratio * 100)));
            resolutionText.setText(String.format(Locale.getDefault(),
                    "%dx%d", (int) (w * ratio), (int) (h * ratio)));
            updateEstimates();
        } else if (seekBar == bitrateSeekBar) {
            float bitrateFactor = bitrateFactor(progress);
            int ratio = (int) (bitrateFactor * 100);
            seekBitrateText.setText(String.format(Locale.getDefault(), "%d%%", ratio));
            updateEstimates();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns before any view lookup, so for a missing or invalid source no listener is
        // attached and the bars and button do nothing.
        if (source == null || !source.isValid()) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        previewView = view.findViewById(R.id.preview);
        resolutionText = view.findViewById(R.id.tv_resolution);
        sizeText = view.findViewById(R.id.tv_size);
        durationText = view.findViewById(R.id.tv_duration);
        seekResolutionText = view.findViewById(R.id.tv_seek_resolution);
        seekBitrateText = view.findViewById(R.id.tv_seek_bitrate);
        resolutionSeekBar = view.findViewById(R.id.sb_resolution);
        bitrateSeekBar = view.findViewById(R.id.sb_bitrate);
        bitrateText = view.findViewById(R.id.tv_bitrate);
        convertButton = view.findViewById(R.id.convert);

        // Initial texts describe the unscaled source; updateEstimates below then overwrites the
        // size text with the estimate for the current bar positions.
        resolutionText.setText(String.format(Locale.getDefault(),
                "%dx%d", source.getWidth(), source.getHeight()));

        durationText.setText(TimeFormatter.formatDuration(source.getDuration()));
        sizeText.setText(SizeFormatter.formatSize(source.getFileSize()));
        AppLogger.log("file size: " + SizeFormatter.formatSize(source.getFileSize()));

        resolutionSeekBar.setOnSeekBarChangeListener(this);
        bitrateSeekBar.setOnSeekBarChangeListener(this);

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCompression();
            }
        });

        // The labels read 100% without setting the bars' progress; a factor of 1.0 corresponds to
        // progress 90.
        seekBitrateText.setText("100%");
        seekResolutionText.setText("100%");
        updateEstimates();
    }

    /**
     * Example: 4,000,000 bit/s at resolution factor 0.5 and bitrate factor 0.8 gives 4,000,000 *
     * 0.25 * 0.8 = 800,000 bit/s, shown as "800 kbit/s". The audio bitrate is added unscaled only
     * for the size estimate, not for the shown rate.
     */
    public final void updateEstimates() {
        double audioBitrate = source.getAudioBitrate();
        double videoBitrate = source.getVideoBitrate();
        float bitrateFactor = bitrateFactor(bitrateSeekBar.getProgress());
        float resolutionFactor = resolutionFactor(resolutionSeekBar.getProgress());
        videoBitrate = videoBitrate * resolutionFactor * resolutionFactor * bitrateFactor;
        long fileSize = AppFeedback.estimateSize(videoBitrate + audioBitrate, source.getDuration());
        bitrateText.setText(String.format(Locale.getDefault(), "%d kbit/s", (int)(videoBitrate/1000)));
        sizeText.setText(SizeFormatter.formatSize(fileSize));
    }

    /**
     * Progress 0 gives 0.1 and progress 90 gives 1.0. The upper end depends on the seek bar's max,
     * which is not set here.
     */
    public final float bitrateFactor(int progress) {
        return (10 + progress) / 100f;
    }

    /**
     * Uses the same mapping as bitrateFactor, so equal progress on either bar gives the same
     * factor.
     */
    public final float resolutionFactor(int progress) {
        return (10 + progress) / 100f;
    }

    public final void startCompression() {
        float resolutionFactor = resolutionFactor(resolutionSeekBar.getProgress());
        float bitrateFactor = bitrateFactor(bitrateSeekBar.getProgress());

        // Shows a toast and stops only when both factors are at least 1; if either is below 1, the
        // job is started.
        if (resolutionFactor >= 1 && bitrateFactor >= 1) {
            Toast.makeText(getContext(), R.string.message_nothing_changed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Dimensions are truncated but not aligned to even values, unlike the presets built in
        // SimpleCompressFragment.
        int newWidth = (int) (source.getWidth() * resolutionFactor);
        int newHeight = (int) (source.getHeight() * resolutionFactor);
        // Same formula as updateEstimates, so the requested rate matches the shown kbit/s apart
        // from the int truncation.
        double newBitrate = source.getVideoBitrate() * resolutionFactor * resolutionFactor * bitrateFactor;
        CompressVideoParams params = new CompressVideoParams(newWidth, newHeight, (int) newBitrate);
        UiActionManager.getInstance().getActions().compressVideo(getActivity(), source.getUri(), params);
    }
}
