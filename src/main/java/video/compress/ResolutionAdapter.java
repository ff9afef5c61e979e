/*
 * Shows each CompressPreset as a list row. A row gives its scale as a percentage, its resolution
 * and its estimated size, plus a tag such as "720P" when the shorter side equals one of
 * ResolutionUtils.STANDARD_SIZES. Clicks on a row go to the listener set through setListener,
 * which may be null. The list is held by reference, not copied.
 */
package video.compress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;

import util.SizeFormatter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Locale;

public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ResolutionViewHolder> {

    public ArrayList<CompressPreset> items;
    public ResolutionListener listener;

    public interface ResolutionListener {
        void onResolutionSelected(CompressPreset preset);
    }

    public ResolutionAdapter(ArrayList<CompressPreset> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ResolutionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_simple_video_compress, parent, false);
        return new ResolutionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ResolutionViewHolder holder, int position) {
        final CompressPreset preset = items.get(position);
        // The scale is truncated to a whole percentage, e.g. a scale of 0.333 shows "33%".
        String name = ((int) (100 * preset.scale)) + "%";
        holder.nameView.setText(name);
        String resolution = String.format(Locale.getDefault(), "%dx%d", preset.width, preset.height);
        holder.resolutionView.setText(resolution);
        holder.sizeView.setText(SizeFormatter.formatSize(preset.fileSize));

        // Returns 0 when the shorter side is not exactly a standard height. The tag is then made
        // INVISIBLE rather than GONE, so the row keeps its space.
        int standardHeight = ResolutionUtils.findStandardSize(preset.width, preset.height);
        if (standardHeight > 0) {
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(String.format(Locale.getDefault(), "%dP", standardHeight));
        } else {
            holder.tipView.setVisibility(View.INVISIBLE);
        }
        // Captures this position's preset; setting a new click listener replaces the one left from
        // the view's previous binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (listener != null) {
                    listener.onResolutionSelected(preset);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    public void setListener(ResolutionListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the four row views once for each inflated row, so binding does not search the view
     * tree again.
     */
    public class ResolutionViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;
        public TextView resolutionView;
        public TextView sizeView;
        public TextView tipView;

        public ResolutionViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            resolutionView = itemView.findViewById(R.id.tv_resolution);
            sizeView = itemView.findViewById(R.id.tv_size);
            tipView = itemView.findViewById(R.id.tv_tip);
        }
    }
}
