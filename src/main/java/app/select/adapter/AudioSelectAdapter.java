/*
 * binds audio entries from the base adapter's item list into rows showing the title, duration and
 * size, plus a colored play button. onCreateViewHolder stores the context and color palette that
 * onBindViewHolder reads later, so binding relies on a holder having been created first. In
 * show-only mode a row tap goes to checkListener. Otherwise the checkbox adds or removes the item
 * in selectedList and then notifies checkListener. The play button reports to itemClickListener in
 * both modes.
 */
package app.select.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseSelectAdapter;
import base.SelectItemListener;

import com.androidx.picker.MediaItem;
import com.github.lorlezo.R;
import com.github.lorlezo.UiUtils;
import com.github.lorlezo.util.DrawableUtils;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;

public class AudioSelectAdapter extends BaseSelectAdapter<AudioSelectAdapter.AudioViewHolder> {
    /**
     * fixed at construction; true hides the checkbox and turns row taps into plain item clicks
     */
    public final boolean showOnly;
    public ItemActionListener checkListener;
    public SelectItemListener itemClickListener;
    /**
     * palette filled in onCreateViewHolder; rows cycle through it by position, e.g. with 5 colors
     * position 7 uses colors[7 % 5] = colors[2]
     */
    public int[] colors;
    /**
     * taken from the parent in onCreateViewHolder and reused when binding, for the fallback color
     * and for file-size formatting
     */
    public Context context;

    public AudioSelectAdapter(boolean showOnly) {
        this.showOnly = showOnly;
    }

    @Override
    public void setCheckListener(ItemActionListener listener) {
        this.checkListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        holder.nameText.setTextColor(style.titleColor);
        holder.infoText.setTextColor(style.textColor);
        MediaItem item = items.get(position);
        holder.nameText.setText(formatTitle(item.getName()));
        // an empty palette makes every row fall back to the same gray background
        if (colors.length > 0) {
            GradientDrawable drawable = DrawableUtils.solidDrawable(colors[position % colors.length]);
            holder.playIcon.setBackground(drawable);
        } else {
            GradientDrawable drawable = DrawableUtils.solidDrawable(ContextCompat.getColor(context, R.color.md_gray));
            holder.playIcon.setBackground(drawable);
        }
        if (showOnly) {
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkListener != null) {
                        // the position is read at tap time rather than taken from the bind, since
                        // the row may have moved since it was bound
                        checkListener.onItemClick(v, holder.getAdapterPosition(), item);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // the click handler below chooses add or remove from this bind-time value, so the row
            // must be rebound after each selection change for the next tap to toggle the right way
            boolean selected = isPositive(getSelectionNumber(item));
            if (selected) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkListener != null) {
                        if (selected) {
                            selectedList.remove(item);
                        } else {
                            selectedList.add(item);
                        }
                        // selectedList is changed before refreshSelection and the listener run, so
                        // both see the new selection
                        refreshSelection();
                        checkListener.onSelectionChanged();
                    }
                }
            });
        }
        String size = Formatter.formatFileSize(context, item.getSize());
        String duration = UiUtils.formatDuration(item.getDuration());
        // the info line joins duration and size with two spaces
        holder.infoText.setText(duration + "  " + size);
        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // looked up at tap time, so it can be RecyclerView.NO_POSITION (-1) if the row
                    // is being removed
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context and palette are replaced on each holder creation and shared by every later bind
        context = parent.getContext();
        colors = DrawableUtils.materialColors(context);
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_audio_seletor_content, parent, false);
        CheckBox checkBox = view.findViewById(R.id.cb_select);
        // light mode tints the checkbox, while dark mode tints the play icon instead, so each mode
        // restyles only one of the two
        if (!style.darkMode) {
            checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.select_dark_text_second)));
        }
        ImageView playIcon = view.findViewById(R.id.iv_play);
        if (style.darkMode) {
            playIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.select_icon_tint)));
        }
        return new AudioViewHolder(view);
    }

    /**
     * true for any selection number of 1 or more, which means the item is in selectedList
     */
    public final boolean isPositive(int number) {
        return number > 0;
    }

    // 1-based position in the selection, 0 when not selected
    public final int getSelectionNumber(MediaItem item) {
        // e.g. an item at index 2 gives 3, and a missing item gives -1 + 1 = 0; if the list holds
        // an item twice, its first occurrence counts
        return selectedList.indexOf(item) + 1;
    }

    /**
     * play-button taps go here in both modes, separately from checkListener
     */
    public void setItemClickListener(SelectItemListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * looks up the row's views once so binding doesn't repeat findViewById; cb_select and iv_play
     * are the same views onCreateViewHolder already tinted
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {
        public View item;
        public TextView nameText;
        public TextView infoText;
        public CheckBox checkBox;
        public ImageView playIcon;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            infoText = itemView.findViewById(R.id.tv_info);
            nameText = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.cb_select);
            playIcon = itemView.findViewById(R.id.iv_play);
        }
    }
}
