/*
 * binds video entries into grid cells with a Glide-loaded thumbnail, a title, a selection badge
 * and a detail line. onCreateViewHolder stores the context, builds both badge drawables from
 * style.iconColor, picks the detail text color and sizes the thumbnail from the screen width and
 * column count; onBindViewHolder depends on all of these. Taps go to the base adapter's listener:
 * as item clicks in show-only mode, otherwise toggling the item in selectedList, whose order gives
 * each badge its number. showDetail chooses between resolution plus size and duration alone.
 */
package app.select.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseSelectAdapter;

import com.androidx.picker.MediaItem;
import com.bumptech.glide.Glide;
import com.github.lorlezo.R;
import com.github.lorlezo.UiUtils;

import androidx.annotation.NonNull;

import java.util.Locale;

public class VideoSelectAdapter extends BaseSelectAdapter<VideoSelectAdapter.VideoViewHolder> {

    /**
     * used only for thumbnail sizing, as the number of columns the screen width is split into
     */
    public final int columnCount;
    public final boolean showOnly;
    /**
     * translucent overlay put on check_layout behind selected cells
     */
    public int maskColor = Color.parseColor("#7F000000");
    /**
     * this default is replaced in onCreateViewHolder: white in dark mode, otherwise
     * style.textColor
     */
    public int detailTextColor = Color.WHITE;
    /**
     * read on every bind, so a change shows up on rows as they are rebound
     */
    public boolean showDetail;
    public Context context;
    /**
     * both icons are rebuilt on each holder creation and shared by all rows
     */
    public Drawable unselectedIcon;
    public Drawable selectedIcon;

    public VideoSelectAdapter(int columnCount, boolean showOnly) {
        this.columnCount = columnCount;
        this.showOnly = showOnly;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // the thumbnail loads from the item's uri through Glide, using the stored context
        Glide.with(context).load(item.getUri()).into(holder.image);
        holder.nameText.setTextColor(style.textColor);
        holder.nameText.setText(formatTitle(item.getName()));
        if (showOnly) {
            holder.checkView.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener comes from the base adapter; with none set, taps are ignored in
                    // both modes
                    if (listener != null) {
                        listener.onItemClick(v, holder.getAdapterPosition(), item);
                    }
                }
            });
        } else {
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
            // e.g. the third item picked shows badge "3" over the selected icon and the mask
            int number = getSelectionNumber(item);
            boolean selected = isPositive(number);
            if (selected) {
                holder.checkBg.setImageDrawable(selectedIcon);
                holder.checkSelected.setVisibility(View.VISIBLE);
                holder.checkSelected.setText(String.valueOf(number));
                holder.checkLayout.setBackgroundColor(maskColor);
            } else {
                holder.checkBg.setImageDrawable(unselectedIcon);
                holder.checkSelected.setVisibility(View.GONE);
                // unselected cells clear the mask so a recycled cell does not keep it from an
                // earlier selected item
                holder.checkLayout.setBackgroundDrawable(null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // add or remove follows the bind-time value, so the cell must be rebound
                        // after each change for the next tap to toggle correctly
                        if (selected) {
                            selectedList.remove(item);
                        } else {
                            selectedList.add(item);
                        }
                        refreshSelection();
                        listener.onSelectionChanged();
                    }
                }
            });
        }
        // detail mode shows resolution and size, e.g. a 1920 by 1080 video as "1920x1080";
        // otherwise only the duration shows
        if (showDetail) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.startText.setTextColor(detailTextColor);
            holder.endText.setTextColor(detailTextColor);
            holder.startText.setVisibility(View.VISIBLE);
            holder.endText.setVisibility(View.VISIBLE);
            holder.startText.setText(String.format(Locale.getDefault(), "%dx%d", item.getWidth(), item.getHeight()));
            holder.endText.setText(Formatter.formatFileSize(context, item.getSize()));
        } else {
            // each branch sets every visibility explicitly, so a recycled cell bound in the other
            // mode is reset
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.startText.setVisibility(View.VISIBLE);
            holder.endText.setVisibility(View.GONE);
            holder.startText.setTextColor(detailTextColor);
            holder.endText.setTextColor(detailTextColor);
            holder.startText.setText(UiUtils.formatDuration(item.getDuration()));
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // the same context later feeds Glide and size formatting in binding
        context = parent.getContext();
        unselectedIcon = UiUtils.createSelectorBackground(context, false, style.iconColor);
        selectedIcon = UiUtils.createSelectorBackground(context, true, style.iconColor);
        detailTextColor = style.darkMode ? Color.WHITE : style.textColor;
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_video_compress_seletor_content, parent, false);
        int screenWidth = UiUtils.getScreenSize(context).first;
        // 6 dp per gap, with one more gap than columns, e.g. 3 columns give 24 dp
        int horizontalSpacing = UiUtils.dpToPx(context, (columnCount + 1) * 6);
        // thumbnail height is 3/4 of the column width
        float width = (float) (screenWidth - horizontalSpacing) / columnCount;
        int height = (int) (width * 3f / 4f);
        View imageLayout = view.findViewById(R.id.image_layout);
        ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
        params.height = height;
        imageLayout.setLayoutParams(params);
        return new VideoViewHolder(view);
    }

    private boolean isPositive(int number) {
        return number > 0;
    }

    private int getSelectionNumber(MediaItem item) {
        // index + 1, so 0 means not selected and the first pick is 1; this number becomes the
        // badge text
        return selectedList.indexOf(item) + 1;
    }

    /**
     * takes effect only on rows bound afterwards
     */
    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    /**
     * looks up each cell's views once so binding can reuse them
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View checkView;
        public ImageView checkBg;
        public TextView checkSelected;
        public View detailLayout;
        public TextView startText;
        public TextView endText;
        public TextView nameText;
        public View checkLayout;

        public VideoViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.image);
            checkView = view.findViewById(R.id.check);
            checkBg = view.findViewById(R.id.check_bg);
            checkSelected = view.findViewById(R.id.check_selected);
            detailLayout = view.findViewById(R.id.detail_layout);
            startText = view.findViewById(R.id.tv_start);
            endText = view.findViewById(R.id.tv_end);
            nameText = view.findViewById(R.id.tv_name);
            checkLayout = view.findViewById(R.id.check_layout);
        }
    }
}
