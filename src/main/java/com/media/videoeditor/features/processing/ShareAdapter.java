/*
 * Binds a list of ShareTarget items to inflated item_share_target rows and forwards taps to a
 * ShareListener. The list is kept as the same object the caller passed in, so a caller that
 * changes it must notify the adapter.
 */
package com.media.videoeditor.features.processing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;

import java.util.ArrayList;

import share.ShareTarget;

/**
 * The share grid: icon over label per target; a tap reports the position and target.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.Holder> {
    public interface ShareListener {
        void onShare(int pos, ShareTarget target);
    }

    private final ArrayList<ShareTarget> targets;
    private final ShareListener listener;

    public ShareAdapter(ArrayList<ShareTarget> targets, ShareListener listener) {
        this.targets = targets;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_target, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ShareTarget target = targets.get(position);
        holder.icon.setImageResource(target.getIconRes());
        holder.label.setText(target.getLabel());
        // The position is read when the row is tapped, not at bind time, so a row that has moved
        // since binding reports its current index. NO_POSITION, which occurs while the row is
        // being removed, is ignored.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onShare(pos, targets.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    /**
     * Caches the icon and label views so that binding does not look them up again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon);
            label = itemView.findViewById(R.id.share_label);
        }
    }
}
