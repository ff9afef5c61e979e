/*
 * Binds a list of file paths to ImageViews created in code and loads each file with Glide at bind
 * time. The list is held as given, so changes to it need a notify call to show.
 */
package com.media.videoeditor.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * A grid of the image files at the given paths, one square cell each.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private final List<String> paths;

    public ImageAdapter(List<String> paths) {
        this.paths = paths;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // The cell height is a quarter of the list's measured width, so 1080 px gives 270 px;
        // before the list is measured it falls back to WRAP_CONTENT.
        int size = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        Glide.with(view).load(new File(paths.get(position))).into(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
