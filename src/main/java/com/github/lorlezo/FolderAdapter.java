/*
 * Displays a list of media folders, each row showing the folder's name, its item count and,
 * outside music mode, its first item as a cover image. The owner supplies the style at
 * construction and the list through setFolders. A tap stores the tapped row in selectedPosition
 * and then notifies the listener. getSelectedFolder reads that shared index back later, so before
 * any tap the first row counts as selected.
 */
package com.github.lorlezo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media3.AppLogger;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    public final SelectStyle style;
    /**
     * Set from the parent in onCreateViewHolder and reused by onBindViewHolder for colors, strings
     * and image loading, so binding relies on creation having run first.
     */
    public Context context;

    public OnFolderClickListener listener;
    /**
     * Read only when a row is created, so it has to be set before rows are inflated; holders that
     * already exist keep their icon.
     */
    public boolean musicMode;

    public interface OnFolderClickListener{
        void onFolderClick(View view, int position, MediaFolder folder);
    }

    public FolderAdapter(SelectStyle style){
        this.style = style;
    }

    public List<MediaFolder> folders;

    /**
     * Can become -1 when a click arrives while the holder has no adapter position.
     */
    public int selectedPosition = 0;

    public void setMusicMode(boolean musicMode) {
        this.musicMode = musicMode;
    }

    /**
     * Only stores the reference; rows change on screen after the caller notifies the adapter.
     */
    public void setFolders(List<MediaFolder> folders) {
        this.folders = folders;
    }

    @Nullable
    public MediaFolder getSelectedFolder() {
        // Any index outside the list, such as -1 from a click on a detached row, is logged and
        // yields null instead of throwing.
        if (selectedPosition >= 0 && selectedPosition < folders.size()) {
            return folders.get(selectedPosition);
        } else {
            AppLogger.error("FolderAdapter occur error: select position out of bound. select position= " + selectedPosition);
            return null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnFolderClickListener(OnFolderClickListener listener){
        this.listener = listener;
    }

    @Override
    @NonNull
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_image_selector_folder, parent, false);
        // In music mode the cover slot shows a fixed folder icon instead of a loaded image. The
        // icon is tinted with the style's text color and centered rather than scaled.
        if (musicMode){
            ImageView imageView = view.findViewById(R.id.image);
            imageView.setImageTintList(ColorStateList.valueOf(style.textColor));
            imageView.setImageResource(R.drawable.select_music_folder);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderViewHolder holder, final int position) {
        holder.titleView.setTextColor(style.titleColor);
        holder.descView.setTextColor(style.textColor);
        holder.dividerView.setBackgroundColor(ContextCompat.getColor(context, style.darkMode ? R.color.select_divider_for_light : R.color.select_divider_for_dark));
        final MediaFolder folder = folders.get(position);
        ArrayList<MediaItem> items = folder.items;
        // A folder whose items list is null counts as empty, so its description shows 0.
        int size = items == null ? 0 : items.size();
        if (!musicMode) {
            if (items != null && items.size() > 0) {
                MediaItem cover = items.get(0);
                // Show the folder's first item as its cover
                Glide.with(context).load(cover.getUri()).into(holder.coverView);
            }
        }
        String unit = context.getString(R.string.cl_item);
        holder.titleView.setText(folder.name);
        // Count and unit are joined with no space: with 12 items the text is 12 followed directly
        // by the cl_item string.
        holder.descView.setText(String.format(Locale.getDefault(), "%d%s", size, unit));
        // click event
        holder.rootView.setOnClickListener(view -> {
            // The position is read at click time rather than bind time, so the stored selection
            // follows the row if it moved since binding. The folder passed to the listener is
            // still the one captured at bind.
            int adapterPosition = holder.getAdapterPosition();
            selectedPosition = adapterPosition;
            if (listener != null) {
                listener.onFolderClick(view, adapterPosition, folder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public View rootView;
        public TextView titleView;
        public TextView descView;
        public View dividerView;

        public FolderViewHolder(@NonNull View view) {
            super(view);
            coverView = view.findViewById(R.id.image);
            rootView = view.findViewById(R.id.root);
            titleView = view.findViewById(R.id.title);
            descView = view.findViewById(R.id.desc);
            dividerView = view.findViewById(R.id.divider);
        }
    }
}
