/*
 * Offers a ready-made list of compression presets for the video supplied by the hosting
 * VideoCompressActivity, and starts compression for the tapped preset. A "quality" argument picks
 * a bitrate scale of 1 or 0.5 in onCreate, before onViewCreated builds the presets with it. The
 * presets cover scales from 95% down to 20% in steps of 5, plus one per standard height not above
 * the source's shorter side. They are then sorted largest scale first. CompressTask is a separate
 * background runner that calls VideoCompressor directly and only logs its result.
 */
package video.compress;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;
import com.media.videoeditor.features.VideoCompressActivity;
import com.media.videoeditor.model.params.CompressVideoParams;

import app.compress.VideoCompressor;

import app.video2.UiActionManager;

import util.AppFeedback;
import util.SizeFormatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SimpleCompressFragment extends Fragment
{
    public static final String TAG = "SimpleCompress";

    /**
     * Multiplies the video bitrate in every preset estimate and in the started job.
     */
    public float bitrateScale;
    public boolean highQuality;

    public CompressSource source;
    public RecyclerView recyclerView;

    public final VideoCompressActivity getCompressActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoCompressActivity) {
            return ((VideoCompressActivity) activity);
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoCompressActivity activity = getCompressActivity();
        if (activity != null) {
            source = activity.getCompressParams();
        }
        Bundle args = getArguments();
        if (args != null) {
            highQuality = args.getBoolean("quality");
        }
        // With no arguments highQuality stays false, so the default scale is 0.5.
        if (highQuality) {
            bitrateScale = 1f;
        } else {
            bitrateScale = 0.5f;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_compress_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        Context context = getContext();
        // The RecyclerView is looked up first, but for a missing or invalid source no adapter is
        // set and the list stays empty.
        if (source == null || !source.isValid()) {
            return;
        }
        // This value is only logged; createPreset adds the audio bitrate into each preset's own
        // size estimate.
        long audioSize = AppFeedback.estimateSize((float) source.getAudioBitrate(), source.getDuration());
        Log.d(TAG, "audio size: " + SizeFormatter.formatSize(audioSize));
        ArrayList<CompressPreset> presets = buildPresets();
        // Sorts in descending order of scale, so standard-height presets fall in among the
        // percentage ones by their scale. Collections.sort is stable, so equal scales keep their
        // insertion order.
        Collections.sort(presets, new Comparator<CompressPreset>() {
            @Override
            public int compare(CompressPreset o1, CompressPreset o2) {
                if (o1.scale > o2.scale) {
                    return -1;
                } else if (o1.scale < o2.scale) {
                    return 1;
                }
                return 0;
            }
        });

        ResolutionAdapter adapter = new ResolutionAdapter(presets);
        adapter.setListener(new ResolutionAdapter.ResolutionListener() {
            @Override
            public void onResolutionSelected(CompressPreset preset) {
                startConversion(preset);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * scaling factor: 0~1.0
     */
    public final ArrayList<CompressPreset> buildPresets() {
        int width = source.getWidth();
        int height = source.getHeight();
        float bitrate = (float) source.getVideoBitrate();
        float audioRate = (float) source.getAudioBitrate();
        long duration = source.getDuration();

        // Gives 16 scales: 0.95, 0.90, and so on down to 0.20.
        int min = 20;
        int max = 95;
        int step = 5;

        ArrayList<CompressPreset> presets = new ArrayList<>();
        for (int i = max; i >= min; i -= step) {
            float scale = i / 100f;
            CompressPreset preset = createPreset(width, height, bitrate, audioRate, duration, scale);
            presets.add(preset);
        }
        int baseSize = Math.min(width, height);
        for (int standardSize : ResolutionUtils.STANDARD_SIZES) {
            // Heights above the shorter side are skipped. For 1920x1080, the height 1080 gives
            // scale 1.0 and the source size, which the check below drops, leaving 240, 360, 480
            // and 720. Only a preset equal to the source size is filtered out; one matching a
            // percentage preset is kept.
            if (standardSize > baseSize) continue;
            float scale = standardSize * 1f / baseSize;
            CompressPreset preset = createPreset(width, height, bitrate, audioRate, duration, scale);
            if (preset.width != width || preset.height != height) {
                // add only when different
                presets.add(preset);
            }
        }
        return presets;
    }

    public final CompressPreset createPreset(int width, int height,
                                        float bitrate, float audioRate, long duration,
                                        float factor) {
        // Truncates, then aligns to even: 854x480 at factor 0.5 gives 427x240, which is aligned to
        // 428x240.
        width = (int) (width * factor);
        height = (int) (height * factor);
        // align width & height to even number
        width = ResolutionUtils.alignDimension(width);
        height = ResolutionUtils.alignDimension(height);
        // Example: 2,000,000 bit/s video with bitrateScale 0.5, factor 0.5 and 128,000 audio gives
        // 250,000 + 128,000 = 378,000 bit/s.
        double newBitrate = bitrate * bitrateScale * factor * factor + audioRate;

        long fileSize = AppFeedback.estimateSize(newBitrate, duration);
        Log.d(TAG, factor
                + "% " + width + "x" + height + " "
                + "newBitrate: " + newBitrate + " fileSize: " + SizeFormatter.formatSize(fileSize));
        return new CompressPreset(factor, width, height, fileSize);
    }

    public final void startConversion(CompressPreset preset) {
        // The requested bitrate leaves out the audio part that createPreset added for the size
        // estimate.
        double factor = preset.scale;
        double newBitrate = source.getVideoBitrate() * bitrateScale * factor * factor;
        // Width and height come from the preset and are already aligned to even values.
        CompressVideoParams params = new CompressVideoParams(
                preset.width, preset.height, (int) newBitrate);
        UiActionManager.getInstance().getActions().compressVideo(getActivity(), source.getUri(), params);
    }

    /**
     * Runs VideoCompressor off the main thread and keeps a reference to the activity for the task's
     * whole life. The result is only logged, and null means failure.
     */
    public static class CompressTask extends AsyncTask<Void, Void, Uri> {

        public Uri uri;
        public int width;
        public int height;
        public int bitrate;
        public Activity activity;

        /**
         * The fields are set once here and read in doInBackground on the worker thread.
         */
        public CompressTask(Activity activity, Uri uri, int width, int height, int bitrate) {
            this.activity = activity;
            this.uri = uri;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
        }

        @Override
        public Uri doInBackground(Void... voids) {
            // Whatever compress returns, including null, is handed to onPostExecute on the main
            // thread.
            return new VideoCompressor().compress(activity, uri, "", width, height, bitrate, null);
        }

        @Override
        public void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            if (uri == null) {
                Log.d("==", "onPostExecute: failed");
            } else {
                Log.d("==", "onPostExecute: " + uri.toString());
            }
        }
    }
}
