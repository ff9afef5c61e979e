/*
 * Binds a list of MediaItem entries to RecyclerView rows that show the name plus a "duration |
 * size" line, and forwards row taps to a listener. The list and the listener come from outside
 * through the setters. onCreateViewHolder captures the parent's Context, which onBindViewHolder
 * then needs to format sizes, so rows must be created before they are bound, as RecyclerView does.
 */
package app.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.media5.TimeFormatter;

import com.androidx.picker.MediaItem;
import com.media.videoeditor.R;

import androidx.annotation.NonNull;

import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and null until the first row is created.
     */
    public Context context;
    public List<MediaItem> items;
    public ItemClickListener<MediaItem> itemClickListener;

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public TextView nameView;
        public TextView infoView;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.item);
            nameView = itemView.findViewById(R.id.tv_name);
            infoView = itemView.findViewById(R.id.tv_info);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        // A null entry leaves the row's previous texts and click listener in place, since a
        // recycled holder keeps what it last showed.
        final MediaItem item = items.get(position);
        if (item != null) {
            final String audioName = item.getName();
            final long fileSize = item.getSize();
            final String fileInfo = String.format("%s | %s", TimeFormatter.formatShortDuration(item.getDuration()), TimeFormatter.formatSize(context, fileSize));

            holder.nameView.setText(audioName);
            holder.infoView.setText(fileInfo);

            // The listener field is read at click time, so a listener set after binding still
            // takes effect, and a null listener makes taps do nothing.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, item);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_audio_list, parent, false);
        return new AudioViewHolder(view);
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener<MediaItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown before setItems is called.
        return items == null ? 0 : items.size();
    }
}
