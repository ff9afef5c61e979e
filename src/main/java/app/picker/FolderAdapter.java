/*
 * Shows media folders as a list in which one row at a time is marked as chosen, and reports row
 * taps to a listener. Each row shows the folder's cover, name and item count, plus a badge with
 * how many of its items a shared SelectedItems holds. selectedPosition is the only selection
 * state: binds read it to show the check and build the click listener, and a click moves it and
 * redraws the old row. Folders must be set before the selected position. Context and drawables are
 * filled in on the first view creation.
 */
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

import app.listener.ItemClickListener;
import display.DensityUtils;
import imageloader.ImageLoader;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    public int accentColor;
    public Context context;
    public ItemClickListener<MediaFolder> folderListener;
    public ArrayList<MediaFolder> folders;
    /**
     * Rebuilt from accentColor on each onCreateViewHolder. fillDrawable is the rounded accent
     * background given to every bound row's badge.
     */
    public GradientDrawable fillDrawable, strokeDrawable;
    public final SelectedItems selection;
    /**
     * -1 means no row is chosen. getSelectedFolder and the click handler treat any value outside
     * 0..getItemCount()-1 as no selection.
     */
    public int selectedPosition = -1;

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View checkView;
        public TextView countView;
        public ImageView coverImage;
        public TextView indicatorView;
        public TextView pathView;

        public FolderViewHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(R.id.cover);
            this.checkView = view.findViewById(R.id.checkView);
            this.countView = view.findViewById(R.id.count);
            this.pathView = view.findViewById(R.id.path);
            this.indicatorView = view.findViewById(R.id.indicator);
        }
    }

    public FolderAdapter(SelectedItems selectedItems) {
        this.selection = selectedItems;
    }

    public final int getFolderItemCount(MediaFolder folderItem) {
        // Returns -1 when no SelectedItems was given. onBindViewHolder treats that like zero and
        // hides the badge.
        return this.selection != null ? this.selection.countInFolder(folderItem) : -1;
    }

    /**
     * alreadySelected is true when the row was selected at bind time, and then the folder is only
     * marked checked. Otherwise the previous row is unchecked and redrawn before selectedPosition
     * moves here. The listener is notified in both cases.
     */
    public class FolderItemClickListener implements View.OnClickListener {
        private boolean alreadySelected;
        private MediaFolder itemFolder;
        private FolderViewHolder itemViewHolder;

        public FolderItemClickListener(MediaFolder mediaFolder, FolderViewHolder holder, boolean alreadySelected) {
            this.itemFolder = mediaFolder;
            this.itemViewHolder = holder;
            this.alreadySelected = alreadySelected;
        }

        @Override
        public void onClick(View view) {
            if (this.alreadySelected) {
                this.itemFolder.checked = true;
            } else {
                this.itemViewHolder.checkView.setVisibility(View.VISIBLE);
                // The bounds check skips the uncheck when nothing was chosen (-1) or the list has
                // shrunk. notifyItemChanged rebinds the old row, so its check hides and its
                // listener is rebuilt with alreadySelected false.
                if (FolderAdapter.this.selectedPosition >= 0 && FolderAdapter.this.selectedPosition < FolderAdapter.this.getItemCount()) {
                    FolderAdapter.this.folders.get(FolderAdapter.this.selectedPosition).checked = false;
                    FolderAdapter.this.notifyItemChanged(FolderAdapter.this.selectedPosition);
                }
                // getAdapterPosition reads the row's position at click time rather than the one
                // captured at bind.
                FolderAdapter.this.selectedPosition = this.itemViewHolder.getAdapterPosition();
            }
            if (FolderAdapter.this.folderListener != null) {
                FolderAdapter.this.folderListener.onItemClick(view, this.itemFolder);
            }
        }
    }

    public MediaFolder getSelectedFolder() {
        // Example: with folders null, getItemCount is 0, so even position 0 returns null.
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
        // A null list counts as empty, so the adapter can be attached before setFolders.
        if (this.folders == null) {
            return 0;
        }
        return this.folders.size();
    }

    /**
     * The click listener is rebuilt on every bind so that its alreadySelected matches the current
     * selectedPosition.
     */
    @Override
    public void onBindViewHolder(FolderViewHolder folderViewHolder, int position) {
        boolean selected = false;
        MediaFolder mediaFolder = this.folders.get(position);
        MediaItem cover = mediaFolder.getCover();
        if (cover != null) {
            // The cover is loaded only when the folder has one. The context here is the one stored
            // by onCreateViewHolder, which runs before any holder is bound.
            ImageLoader.getInstance().displayImage(this.context, folderViewHolder.coverImage, cover.getUri());
        }
        folderViewHolder.indicatorView.setBackgroundDrawable(this.fillDrawable);
        String itemLabel = this.context.getResources().getString(R.string.item);
        // For a folder with 12 items this shows "12 " followed by the localized item label.
        folderViewHolder.countView.setText(mediaFolder.items.size() + " " + itemLabel);
        folderViewHolder.pathView.setText(mediaFolder.name);
        if (this.selectedPosition == position) {
            selected = true;
        }
        // INVISIBLE, so the check keeps its space in the layout.
        folderViewHolder.checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        int folderItemCount = getFolderItemCount(mediaFolder);
        // A count of 0, or -1 without SelectedItems, hides the badge. Three chosen items in this
        // folder show "3".
        if (folderItemCount > 0) {
            folderViewHolder.indicatorView.setVisibility(View.VISIBLE);
            folderViewHolder.indicatorView.setText(String.valueOf(folderItemCount));
        } else {
            folderViewHolder.indicatorView.setVisibility(View.INVISIBLE);
        }
        FolderItemClickListener clickListener = new FolderItemClickListener(mediaFolder, folderViewHolder, selected);
        folderViewHolder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Context, accent colour and both drawables are refreshed on every holder creation, and
        // onBindViewHolder depends on them being set.
        this.context = viewGroup.getContext();
        this.accentColor = this.context.getResources().getColor(R.color.colorAccent);
        this.strokeDrawable = new GradientDrawable();
        this.strokeDrawable.setStroke(DensityUtils.dp2px(this.context, 2.0f), this.accentColor);
        this.fillDrawable = new GradientDrawable();
        this.fillDrawable.setCornerRadius(DensityUtils.dp2px(this.context, 8.0f));
        this.fillDrawable.setColor(this.accentColor);
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.mmp_item_rv_folder, viewGroup, false);
        return new FolderViewHolder(view);
    }

    public void setSelectedPosition(int position) {
        // Out-of-range values are ignored, so this must follow setFolders. With no folders even 0
        // is dropped and selectedPosition keeps its old value.
        if (position > -1 && position < getItemCount()) {
            this.selectedPosition = position;
        }
    }

    public void setFolders(ArrayList<MediaFolder> folders) {
        this.folders = folders;
    }

    public void setFolderListener(ItemClickListener<MediaFolder> listener) {
        this.folderListener = listener;
    }
}
