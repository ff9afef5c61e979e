/*
 * Lists the media items of one folder, either as a one-column audio list or as a grid of
 * thumbnails, chosen once by audioMode. Taps on rows, check boxes and play buttons are only passed
 * to MediaItemListener; the adapter never changes selection on a tap itself. Selection is kept as
 * item positions in selectedPositions and changes only through toggleSelection, which redraws the
 * row so updateSelectionState can reapply the check box and shade. items, listener and selectable
 * are set from outside. context is taken from the parent on each onCreateViewHolder.
 */
package app.picker;

import android.content.Context;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidx.picker.MediaItem;
import com.media.videoeditor.R;

import androidx.annotation.NonNull;

import app.media3.AppLogger;
import app.media5.TimeFormatter;
import app.util.ResourceUtils;
import com.github.lorlezo.UiUtils;
import display.DensityUtils;
import imageloader.ImageLoader;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter {

    /**
     * Decides the holder type in onCreateViewHolder. onBindViewHolder then dispatches by the
     * holder's class rather than by view type.
     */
    public final boolean audioMode;
    /**
     * Used only to compute the grid cell height in onCreateViewHolder.
     */
    public final int columns;
    public Context context;
    public ArrayList<MediaItem> items;
    public MediaItemListener listener;
    /**
     * Holds positions into items rather than the items themselves, so they refer to whatever list
     * setItems last supplied.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Read on every bind, so a change shows only after the rows are rebound.
     */
    public boolean selectable;

    public class AudioViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public TextView nameView, infoView;
        public ImageView playButton;

        public AudioViewHolder(@NonNull View view) {
            super(view);
            this.itemLayout = view.findViewById(R.id.item);
            this.nameView = view.findViewById(R.id.tv_name);
            this.infoView = view.findViewById(R.id.tv_info);
            this.playButton = view.findViewById(R.id.play);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public View checkLayout, itemLayout;
        public CheckBox checkBox;
        public ImageView thumbnailView;
        public TextView tipView;

        public VideoViewHolder(View view) {
            super(view);
            this.thumbnailView = view.findViewById(com.androidx.R.id.image);
            this.tipView = view.findViewById(R.id.tv_tip);
            this.itemLayout = view.findViewById(R.id.item);
            this.checkLayout = view.findViewById(R.id.check_layout);
            this.checkBox = view.findViewById(R.id.checkView);
        }
    }

    public MediaAdapter(int columns, boolean audioMode, boolean selectable) {
        this.columns = columns;
        this.audioMode = audioMode;
        this.selectable = selectable;
    }

    public final void bindAudioHolder(AudioViewHolder audioViewHolder, int position) {
        MediaItem mediaItem = this.items.get(position);
        // A null entry is skipped without binding.
        if (mediaItem == null) {
            return;
        }
        String name = mediaItem.getName();
        long size = mediaItem.getSize();
        // Joins the short duration and the size as "<duration> | <size>", both formatted by
        // TimeFormatter.
        String info = String.format("%s | %s", TimeFormatter.formatShortDuration(mediaItem.getDuration()), TimeFormatter.formatSize(this.context, size));
        audioViewHolder.nameView.setText(name);
        audioViewHolder.infoView.setText(info);
        // A row tap reports selection, while the play button below goes to onItemPlay, so the two
        // actions stay separate.
        audioViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MediaAdapter.this.listener != null) {
                    MediaAdapter.this.listener.onItemSelected(mediaItem);
                }
            }
        });
        audioViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MediaAdapter.this.listener != null) {
                    MediaAdapter.this.listener.onItemPlay(mediaItem);
                }
            }
        });
    }

    public final void bindVideoHolder(VideoViewHolder videoHolder, int index) {
        MediaItem item = this.items.get(index);
        Uri uri = item.getUri();
        long size = item.getSize();

        // Only paths ending in mp4, in any letter case, get a duration after the size. Other files
        // show just the formatted size.
        if (item.getPath().toLowerCase().endsWith("mp4")) {
            String formattedSize = Formatter.formatFileSize(this.context, size);
            String duration = TimeFormatter.formatDuration(item.getDuration());
            ImageLoader.getInstance().displayImage(this.context, videoHolder.thumbnailView, uri);
            videoHolder.tipView.setText(formattedSize + "  " + duration);
        } else {
            ImageLoader.getInstance().displayImage(this.context, videoHolder.thumbnailView, uri);
            // If formatting the size throws, the tip falls back to the platform's unknown-name
            // string.
            try {
                videoHolder.tipView.setText(Formatter.formatFileSize(this.context, size));
            } catch (Exception exception) {
                exception.printStackTrace();
                videoHolder.tipView.setText(android.R.string.unknownName);
            }
        }

        // Uses the bound index, which matches selectedPositions because both count positions in
        // items.
        updateSelectionState(videoHolder.checkLayout, videoHolder.checkBox, index, item);
        videoHolder.itemLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        if (MediaAdapter.this.listener != null) {
                            MediaAdapter.this.listener.onItemSelected(item);
                        }
                    }
                });
    }

    /**
     * The panel is GONE when selection is off. A checkbox tap only reports the item to the
     * listener. Its checked state comes from selectedPositions and is reapplied on the next bind.
     */
    public final void updateSelectionState(View checkLayout, CheckBox checkBox, int position, MediaItem item) {
        if (this.selectable) {
            checkLayout.setVisibility(View.VISIBLE);
            // selectedPositions holds boxed Integers. contains compares by value, so the int
            // position matches.
            boolean selected = this.selectedPositions.contains(position);
            if (selected) {
                checkLayout.setBackgroundColor(ResourceUtils.getColor(this.context, R.color.adapter_media_shadow));
            } else {
                // Clearing the shade matters because a recycled view may still carry it from a
                // selected row.
                checkLayout.setBackgroundDrawable(null);
            }
            checkBox.setChecked(selected);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MediaAdapter.this.listener != null) {
                        MediaAdapter.this.listener.onItemSelected(item);
                    }
                }
            });
            return;
        }
        checkLayout.setVisibility(View.GONE);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public void toggleSelection(final MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }
        // indexOf finds the first item equal to mediaItem. An item not in the current list is
        // logged and ignored.
        int index = this.items.indexOf(mediaItem);
        if (index == -1) {
            AppLogger.log("MediaAdapter itemChanged: can not find item index.");
            return;
        }
        // Boxing matters here. remove(Object) drops the matching value, while remove(int) would
        // remove by list index. Example: with selectedPositions [5] and index 0, an int remove(0)
        // would drop 5.
        Integer position = index;
        if (this.selectedPositions.contains(position)) {
            this.selectedPositions.remove(position);
        } else {
            this.selectedPositions.add(position);
        }
        // Redraws just this row so updateSelectionState reapplies the checked state and shade.
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        this.context = viewGroup.getContext();
        // Audio rows use their own layout at natural height; only grid cells are resized below.
        if (this.audioMode) {
            return new AudioViewHolder(LayoutInflater.from(this.context).inflate(R.layout.media_adapter_image_filter_audio, viewGroup, false));
        }
        int padding = DensityUtils.dp2px(this.context, 4.0f);
        int width = UiUtils.getScreenSize(this.context).first;
        View view = LayoutInflater.from(this.context).inflate(R.layout.media_adapter_image_filter, viewGroup, false);
        View item = view.findViewById(R.id.item);
        ViewGroup.LayoutParams params = item.getLayoutParams();
        // square-ish cells: screen width minus gaps, split over the columns
        params.height = (int) (((width - ((columns - 1) * padding)) * 1.0f) / columns);
        item.setLayoutParams(params);
        return new VideoViewHolder(view);
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setListener(MediaItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VideoViewHolder) {
            bindVideoHolder((VideoViewHolder) viewHolder, position);
        } else if (viewHolder instanceof AudioViewHolder) {
            bindAudioHolder((AudioViewHolder) viewHolder, position);
        }
    }

    public interface MediaItemListener {
        void onItemClick(MediaItem mediaItem);

        void onItemSelected(MediaItem mediaItem);

        void onItemPlay(MediaItem mediaItem);
    }
}
