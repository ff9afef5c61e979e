/*
 * Base for MediaStore queries. Subclasses supply the table Uri, filter, sort order, extra columns
 * and per-row extras, and implement queryFolders with them. This class provides the shared steps:
 * the mount-point test and two ways of turning a path into a folder name and path. loadFolders is
 * queryFolders with an empty mount point.
 */
package app.media4;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public abstract class MediaSource {

    public abstract Uri getContentUri();

    public abstract void addProjection(ArrayList<String> projection);

    public abstract String getSelection();

    public abstract String[] getSelectionArgs();

    public abstract String getSortOrder();

    /**
     * A row with a DATA path is kept only if the path starts with the external storage root, a
     * separator and mountPoint. For example, root "/storage/emulated/0" with mountPoint "Music"
     * keeps "/storage/emulated/0/Music/a.mp3". A relative path is kept only if it starts with
     * mountPoint, and a row with both values empty is kept.
     */
    public boolean isExcluded(@Nullable String data, @Nullable String relativePath, @Nullable String mountPoint) {
        if (!TextUtils.isEmpty(data)) {
            String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!data.startsWith(externalStorageDirectory + File.separator + mountPoint))
                return true;
        }

        return (!TextUtils.isEmpty(relativePath) && !relativePath.startsWith(mountPoint));
    }

    public abstract void readExtras(Cursor cursor, MediaItem item);

    public abstract ArrayList<MediaFolder> queryFolders(Context context, String mountPoint);

    public ArrayList<MediaFolder> loadFolders(Context context) {
        // With an empty mount point, every relative path passes. DATA paths then need only the
        // external storage root plus separator as their prefix.
        return queryFolders(context, "");
    }

    /**
     * Gives the parent directory's name and absolute path, but only for an existing, non-empty
     * file. Otherwise it returns {"", ""}.
     */
    public String[] getParentFolderInfo(String data) {
        String folderName = "";
        String folderPath = "";

        if (!TextUtils.isEmpty(data)) {
            File file = new File(data);
            if (file.exists() && file.length() > 0) {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    folderName = parentFile.getName();
                    folderPath = parentFile.getAbsolutePath();
                }
            }
        }

        return new String[]{folderName, folderPath};
    }

    /**
     * @param relativePath 文件和文件夹的相对路径
     */
    public String[] getDirFolderInfo(String relativePath) {
        // The name is the last part after splitting on the separator, and the path is the input
        // unchanged. An input without a separator serves as its own name.
        String folderName = "";
        String folderPath = "";

        if (!TextUtils.isEmpty(relativePath)) {
            folderPath = relativePath;
            if (relativePath.contains(File.separator)) {
                String[] result = (relativePath).split(File.separator);
                int length = result.length;
                if (length > 0) {
                    folderName = result[length - 1];
                    if (TextUtils.isEmpty(folderName)) {
                        if (length - 2 >= 0) {
                            folderName = result[length - 2];
                            if (TextUtils.isEmpty(folderName)) {
                                folderName = "";
                            }
                        }
                    }
                }
            } else {
                folderName = folderPath;
            }
        }

        return new String[]{folderName, folderPath};
    }
}
