/*
 * Drives a media picking screen on a FragmentActivity. It wires the screen's views, loads media
 * folders in the background, and shows the chosen folder's items through a MediaAdapter. init sets
 * up views and the adapter, then starts one FolderLoadTask chosen by media type. Its result builds
 * a folder dialog whose FolderAdapter starts on the first folder and feeds that folder's items to
 * mediaAdapter. Picking a folder dismisses the dialog and swaps the items. Item selection arrives
 * through onItemChanged, which toggles the adapter's positions and refreshes the Next button.
 */
package app.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media4.AudioSource;
import app.media4.ImageSource;
import app.media4.LegacyVideoSource;

import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;
import com.media.videoeditor.R;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import decoration.GridSpacingDecoration;
import app.listener.ItemClickListener;
import com.github.lorlezo.UiUtils;
import display.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class MediaPicker {
    /**
     * Request codes for startActivityForResult. Audio also uses REQUEST_CODE_VIDEO, so a result
     * handler has to tell audio and video apart by mediaType.
     */
    public static final int REQUEST_CODE_IMAGE = 40001;
    public static final int REQUEST_CODE_VIDEO = 40002;
    /**
     * MODE_SINGLE hides the next bar and the select button. MODE_MULTIPLE turns selection on from
     * the start.
     */
    public static final int MODE_MULTIPLE = 1;
    public static final int MODE_SINGLE = 0;
    /**
     * Must be settled before setupRecyclerView, which copies it into the adapter and uses it for
     * the bottom padding.
     */
    public boolean selectEnabled = false;

    public static class ImageLoadTask extends FolderLoadTask {
        /**
         * Holds an ImageSource query mode passed to queryWithMode, such as MODE_GIF from
         * initViews, not one of the MediaType values.
         */
        public final int mediaType;

        public ImageLoadTask(MediaPicker picker, int mediaType) {
            super(picker);
            this.mediaType = mediaType;
        }

        @Override
        public ArrayList<MediaFolder> loadMediaFolders(Context context) {
            return new ImageSource().queryWithMode(context, this.mediaType);
        }
    }

    public interface MediaType {
        /**
         * Compared with mediaType. Any other value makes initViews start no loader and
         * startFilePicker do nothing.
         */
        public static final int AUDIO = 2;
        public static final int IMAGE = 1;
        public static final int VIDEO = 0;
    }

    public static class VideoLoadTask extends FolderLoadTask {
        public VideoLoadTask(MediaPicker picker) {
            super(picker);
        }

        @Override
        public ArrayList<MediaFolder> loadMediaFolders(Context context) {
            return new LegacyVideoSource().loadFolders(context);
        }
    }

    public static class AudioLoadTask extends FolderLoadTask {
        public AudioLoadTask(MediaPicker picker) {
            super(picker);
        }

        @Override
        public ArrayList<MediaFolder> loadMediaFolders(Context context) {
            return new AudioSource().loadFolders(context);
        }
    }

    private class FolderClickListener implements ItemClickListener<MediaFolder> {
        FolderClickListener() {
        }

        @Override
        public void onItemClick(View view, MediaFolder mediaFolder) {
            // Closes the dialog first, then shows the folder FolderAdapter has just made current.
            // By then selectedPosition already points at the tapped row.
            Dialog dialog = MediaPicker.this.folderDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            updateFolderSelection();
        }
    }

    public abstract static class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<MediaFolder>> {
        /**
         * Weak, so a pending load does not keep the picker and its activity alive. A collected
         * picker makes both the background step and the result step do nothing.
         */
        public WeakReference<MediaPicker> pickerRef;

        public FolderLoadTask(MediaPicker picker) {
            this.pickerRef = new WeakReference<>(picker);
        }

        @Override
        public ArrayList<MediaFolder> doInBackground(Void... params) {
            MediaPicker picker = this.pickerRef.get();
            if (picker == null) {
                return null;
            }
            // Skips the query when the activity is gone or finishing, which passes null to
            // onPostExecute.
            if (MediaPicker.getActivity(picker) == null || MediaPicker.getActivity(picker).isFinishing()) {
                return null;
            }
            return loadMediaFolders(MediaPicker.getActivity(picker));
        }

        public abstract ArrayList<MediaFolder> loadMediaFolders(Context context);

        @Override
        public void onPostExecute(ArrayList<MediaFolder> folders) {
            super.onPostExecute(folders);
            MediaPicker picker = this.pickerRef.get();
            if (picker != null) {
                picker.onFoldersLoaded(folders);
            }
        }
    }

    public final FragmentActivity activity;
    public Button nextButton;
    public ImageView localButton;
    public ImageView selectButton;
    public final int mediaType;
    public final int selectMode;
    public TextView folderText;
    public MediaAdapter.MediaItemListener mediaListener;
    public View nextLayout;
    public MediaAdapter mediaAdapter;
    public SelectedItems selectedItems;
    public FolderAdapter folderAdapter;
    public RecyclerView recyclerView;
    public AppCompatDialog folderDialog;

    public MediaPicker(FragmentActivity activity, int selectMode, int mediaType) {
        this.activity = activity;
        this.selectMode = selectMode;
        this.mediaType = mediaType;
    }

    /**
     * Asks the system for one openable file of the matching type. The result comes back to the
     * activity's onActivityResult, not to this class.
     */
    public final void startFilePicker() {
        Intent intent;
        if (this.mediaType == MediaType.IMAGE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Image mode requests GIF only, matching the GIF query that initViews uses for image
            // folders.
            intent.setType("image/gif");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, REQUEST_CODE_IMAGE);
        } else if (this.mediaType == MediaType.VIDEO) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/mp4");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, REQUEST_CODE_VIDEO);
        } else if (this.mediaType == MediaType.AUDIO) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, REQUEST_CODE_VIDEO);
        }
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.media_select_video;
    }

    public DefaultItemAnimator createItemAnimator() {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turning off change animations stops rows from flashing when notifyItemChanged redraws
        // them on selection.
        animator.setSupportsChangeAnimations(false);
        return animator;
    }

    public void buildFolderDialog(ArrayList<MediaFolder> folders) {
        ViewGroup relativeLayout = new RelativeLayout(activity);
        RecyclerView rv = new RecyclerView(activity);
        rv.setBackgroundColor(Color.WHITE);
        rv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        this.folderAdapter = new FolderAdapter(this.selectedItems);
        this.folderAdapter.setFolderListener(new FolderClickListener());
        this.folderAdapter.setFolders(folders);
        // Must follow setFolders, since setSelectedPosition ignores positions outside the list.
        // With null or empty folders the position stays -1 and no folder is shown.
        this.folderAdapter.setSelectedPosition(0);
        final int spacing = DensityUtils.dp2px(activity, 2.0f);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                super.getItemOffsets(rect, view, recyclerView, state);
                recyclerView.getChildAdapterPosition(view);
                // 2 dp above and below each row gives 4 dp between neighbouring rows.
                rect.bottom = spacing;
                rect.top = spacing;
            }
        });
        rv.setItemAnimator(createItemAnimator());
        rv.setAdapter(this.folderAdapter);
        // list takes 70% of the screen height
        relativeLayout.addView(rv, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.7d * UiUtils.getScreenSize(activity).second)));
        this.folderDialog = new AppCompatDialog(activity);
        this.folderDialog.setContentView(relativeLayout);
        // Loads the first folder's items into the grid at once, without opening the dialog.
        updateFolderSelection();
    }

    /**
     * The adapter's selectable flag is taken here, so selectEnabled must be settled first.
     * Setting the field alone later has no effect on the grid; setSelectEnabled changes both.
     */
    public void setupRecyclerView() {
        int spacing = DensityUtils.dp2px(activity, 2.0f);
        boolean audioMode = this.mediaType == MediaType.AUDIO;
        // Leaves room below the last row so the next bar does not cover it.
        int bottomOffset = DensityUtils.dp2px(this.activity, 96.0f);
        // extra space below the last row only when the next button is shown
        if (!this.selectEnabled) {
            bottomOffset = 0;
        }
        // One column in audio mode and three otherwise, matching the layout manager set below.
        this.mediaAdapter = new MediaAdapter(audioMode ? 1 : 3, audioMode, this.selectEnabled);
        this.mediaAdapter.setListener(this.mediaListener);
        if (audioMode) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            final int lastItemBottom = bottomOffset;
            this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int itemCount = state.getItemCount();
                    // state.getItemCount() - 1 is the last adapter position, so only the final
                    // audio row gets the extra bottom space.
                    if (parent.getChildAdapterPosition(view) == itemCount - 1) {
                        outRect.bottom = lastItemBottom;
                    }
                }
            });
        } else {
            this.recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            this.recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, 3, bottomOffset));
        }
        this.recyclerView.setAdapter(this.mediaAdapter);
    }

    public final void initViews() {
        this.recyclerView = activity.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        this.folderText = activity.findViewById(R.id.folder);
        this.localButton = activity.findViewById(R.id.local);
        this.selectButton = activity.findViewById(R.id.select);
        this.nextLayout = activity.findViewById(R.id.next_layout);
        this.nextButton = activity.findViewById(R.id.next);
        activity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button defers to the activity's own back handling.
                getActivity(MediaPicker.this).onBackPressed();
            }
        });
        this.folderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFolderDialog();
            }
        });
        this.localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocalClick(MediaPicker.this);
            }
        });
        this.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectEnabled(MediaPicker.this, true);
            }
        });
        // Must come before setupRecyclerView, which reads selectEnabled. Any other selectMode
        // keeps the select button visible and leaves selection off.
        if (this.selectMode == MODE_SINGLE) {
            this.nextLayout.setVisibility(View.GONE);
            this.selectButton.setVisibility(View.GONE);
            this.selectEnabled = false;
        } else if (this.selectMode == MODE_MULTIPLE) {
            this.selectButton.setVisibility(View.GONE);
            this.selectEnabled = true;
        }
        setupRecyclerView();
        if (this.mediaType == MediaType.VIDEO) {
            this.localButton.setImageResource(R.drawable.ic_movie);
            // Each loader runs asynchronously, so the grid stays empty until onFoldersLoaded
            // builds the dialog and picks the first folder.
            new VideoLoadTask(this).execute();
        } else if (this.mediaType == MediaType.IMAGE) {
            this.localButton.setImageResource(R.drawable.ic_image);
            new ImageLoadTask(this, ImageSource.MODE_GIF).execute();
        } else if (this.mediaType == MediaType.AUDIO) {
            this.localButton.setImageResource(R.drawable.ic_music);
            new AudioLoadTask(this).execute();
        }

        // Starts disabled with the plain label, since no positions are selected yet.
        updateNextButton();
    }

    public boolean isSelectEnabled() {
        return this.selectEnabled;
    }

    public void handleBack() {
        // The screen stays open only while selection is on and the select button is still visible;
        // in every other state the activity is closed.
        if (selectEnabled && selectButton.getVisibility() == View.VISIBLE) {
            return;
        }
        activity.finish();
    }

    public void onFoldersLoaded(ArrayList<MediaFolder> folders) {
        // A load that finishes after the activity has closed builds no dialog.
        if (activity != null && !activity.isFinishing()) {
            buildFolderDialog(folders);
        }
    }

    public void onItemChanged(MediaItem item) {
        if (this.mediaAdapter != null) {
            // Toggles by position in the current list, so the button label then reflects the new
            // count.
            this.mediaAdapter.toggleSelection(item);
        }

        updateNextButton();
    }

    public void setMediaListener(MediaAdapter.MediaItemListener listener) {
        this.mediaListener = listener;
        // Also updates an adapter built earlier, since setupRecyclerView copies the listener only
        // when it creates the adapter.
        if (this.mediaAdapter != null) {
            this.mediaAdapter.setListener(listener);
        }
    }

    public void showFolderDialog() {
        // Null until folders have loaded, so taps on the folder name before then do nothing.
        Dialog dialog = this.folderDialog;
        if (dialog != null) {
            dialog.show();
            // Rebinds the rows after showing, so badges and checks reflect the current selection.
            this.folderAdapter.notifyDataSetChanged();
        }
    }

    public void init() {
        initViews();
    }

    public final void updateNextButton() {
        // Example: with 2 selected positions the button is enabled and reads the next label
        // followed by " (2)".
        int selectedCount = this.mediaAdapter == null ? 0 : this.mediaAdapter.getSelectedCount();
        if (selectedCount > 0) {
            this.nextButton.setEnabled(true);
            String text = String.format(Locale.getDefault(), "%s (%d)", this.activity.getString(R.string.next), selectedCount);
            this.nextButton.setText(text);
            return;
        }
        this.nextButton.setEnabled(false);
        this.nextButton.setText(R.string.next);
    }

    public void updateFolderSelection() {
        // Needs both adapters to exist. Nothing changes when no folder is selected.
        MediaFolder folderItem = this.folderAdapter.getSelectedFolder();
        if (folderItem != null) {
            // setItems keeps a reference to the folder's own list, not a copy.
            this.mediaAdapter.setItems(folderItem.items);
            this.mediaAdapter.notifyDataSetChanged();
            this.folderText.setText(folderItem.name);
        }
    }

    public static void onLocalClick(final MediaPicker picker) {
        picker.startFilePicker();
    }

    /**
     * Static accessor used by FolderLoadTask to reach the activity through the weak reference.
     */
    public static FragmentActivity getActivity(MediaPicker picker) {
        return picker.activity;
    }

    /**
     * Gives the grid the state MODE_MULTIPLE starts with: check boxes shown and the select button
     * gone, so back closes the screen again.
     */
    public static void setSelectEnabled(MediaPicker picker, boolean enabled) {
        // Requires setupRecyclerView to have run, since it dereferences mediaAdapter.
        picker.selectEnabled = enabled;
        picker.mediaAdapter.selectable = enabled;
        picker.mediaAdapter.notifyDataSetChanged();
        picker.selectButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }
}
