package app.picker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;
import com.media.videoeditor.R;

import imageloader.ImageLoadManager;
import listener.ItemClickListener;
import util.DensityUtils;

import java.util.ArrayList;

/**
 * selectedPosition is -1 until a valid position is set. getSelectedFolder returns null for any
 * out-of-range value.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    public int accentColor;
    public Context context;
    public ItemClickListener<MediaFolder> folderListener;
    public ArrayList<MediaFolder> folders;
    public GradientDrawable fillDrawable, strokeDrawable;
    public final SelectedItems selection;
    public int selectedPosition = -1;

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View checkView;
        public TextView countView;
        public ImageView coverImage;
        public TextView indicatorView;
        public TextView pathView;

        public FolderViewHolder(View view) {
            super(view);
            this.coverImage = (ImageView) view.findViewById(R.id.cover);
            this.checkView = view.findViewById(R.id.checkView);
            this.countView = (TextView) view.findViewById(R.id.count);
            this.pathView = (TextView) view.findViewById(R.id.path);
            this.indicatorView = (TextView) view.findViewById(R.id.indicator);
        }
    }

    public FolderAdapter(SelectedItems selectedItems) {
        this.selection = selectedItems;
    }

    /**
     * Returns -1 when there is no SelectedItems. onBindViewHolder treats that like zero and hides
     * the badge.
     */
    public final int getFolderItemCount(MediaFolder folderItem) {
        SelectedItems selectedItems = this.selection;
        return selectedItems != null ? selectedItems.countInFolder(folderItem) : -1;
    }

    /**
     * isClick is true when the row was already selected at bind time, and then the folder is only
     * marked checked. Otherwise the previous row is unchecked and redrawn before selectedPosition
     * moves here. The listener is notified in both cases.
     */
    public class FolderItemClickListener implements View.OnClickListener {
        private boolean isClick;
        private MediaFolder itemFolder;
        private FolderViewHolder itemViewHolder;

        public FolderItemClickListener(MediaFolder mediaFolder, FolderViewHolder holder, boolean isClick) {
            this.itemFolder = mediaFolder;
            this.itemViewHolder = holder;
            this.isClick = isClick;
        }

        @Override
        public void onClick(View view) {
            if (this.isClick) {
                this.itemFolder.checked = true;
            } else {
                this.itemViewHolder.checkView.setVisibility(0);
                if (FolderAdapter.this.selectedPosition >= 0 && FolderAdapter.this.selectedPosition < FolderAdapter.this.getItemCount()) {
                    ((MediaFolder) FolderAdapter.this.folders.get(FolderAdapter.this.selectedPosition)).checked = false;
                    FolderAdapter.this.notifyItemChanged(FolderAdapter.this.selectedPosition);
                }
                // Read at click time, so it follows any later moves of this row.
                FolderAdapter.this.selectedPosition = this.itemViewHolder.getAdapterPosition();
            }
            if (FolderAdapter.this.folderListener != null) {
                FolderAdapter.this.folderListener.onItemClick(view, this.itemFolder);
            }
        }
    }

    public MediaFolder getSelectedFolder() {
        if (this.selectedPosition < 0 || this.selectedPosition >= getItemCount()) {
            return null;
        }
        return this.folders.get(this.selectedPosition);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public int getItemCount() {
        if (this.folders == null) {
            return 0;
        }
        return this.folders.size();
    }

    /**
     * The click listener is rebuilt on every bind so that its isClick matches the current
     * selectedPosition.
     */
    @Override
    public void onBindViewHolder(FolderViewHolder folderViewHolder, int i) {
        boolean z = false;
        MediaFolder mediaFolder = this.folders.get(i);
        MediaItem cover = mediaFolder.getCover();
        if (cover != null) {
            ImageLoadManager.getInstance().getImageLoader().displayImage(this.context, folderViewHolder.coverImage, cover.getUri());
        }
        folderViewHolder.indicatorView.setBackgroundDrawable(this.fillDrawable);
        String string = this.context.getResources().getString(R.string.item);
        folderViewHolder.countView.setText(mediaFolder.items.size() + " " + string);
        folderViewHolder.pathView.setText(mediaFolder.name);
        if (this.selectedPosition == i) {
            z = true;
        }
        // 0 is VISIBLE and 4 is INVISIBLE, so the check keeps its space in the layout.
        folderViewHolder.checkView.setVisibility(z ? 0 : 4);
        int folderItemCount = getFolderItemCount(mediaFolder);
        // Any count of zero or below, including -1 when there is no selection, hides the badge.
        if (folderItemCount > 0) {
            folderViewHolder.indicatorView.setVisibility(0);
            folderViewHolder.indicatorView.setText(String.valueOf(folderItemCount));
        } else {
            folderViewHolder.indicatorView.setVisibility(4);
        }
        FolderItemClickListener clickListener = new FolderItemClickListener(mediaFolder, folderViewHolder, z);
        folderViewHolder.itemView.setOnClickListener(clickListener);
    }

    /**
     * context and the drawables are set here and read by onBindViewHolder. They are recreated for
     * each new holder and shared by rows bound afterwards.
     */
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        this.context = viewGroup.getContext();
        this.accentColor = this.context.getResources().getColor(R.color.colorAccent);
        this.strokeDrawable = new GradientDrawable();
        this.strokeDrawable.setStroke(DensityUtils.dp2px(this.context, 2.0f), this.accentColor);
        this.fillDrawable = new GradientDrawable();
        this.fillDrawable.setCornerRadius(DensityUtils.dp2px(this.context, 8.0f));
        this.fillDrawable.setColor(this.accentColor);
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.mmp_item_rv_folder, viewGroup, false);
        return new FolderViewHolder(inflate);
    }

    /**
     * Out-of-range values are ignored, so call setFolders first. With no folders, nothing can be
     * selected.
     */
    public void setSelectedPosition(int i) {
        if (i > -1 && i < getItemCount()) {
            this.selectedPosition = i;
        }
    }

    public void setFolders(ArrayList<MediaFolder> arrayList) {
        this.folders = arrayList;
    }

    public void setFolderListener(ItemClickListener<MediaFolder> itemClickListener) {
        this.folderListener = itemClickListener;
    }
}
