/*
 * Callback for a media folder loader: it provides a Context, shows loading, and receives the
 * folder list.
 */
package selector;

import android.content.Context;

import com.androidx.picker.MediaFolder;

import java.util.ArrayList;

/**
 * The screen that receives the media folders a loader finds.
 */
public interface FolderLoadCallback {
    Context getContext();

    void showLoading();

    void onFoldersLoaded(ArrayList<MediaFolder> folders);
}
