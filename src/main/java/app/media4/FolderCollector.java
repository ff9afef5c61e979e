/*
 * Groups cursor rows into folders by wrapping a MediaItemCollector. Each collect call builds the
 * item through that collector, then works out the folder from the absolute path or the relative
 * path. The item is then added to a matching folder or to a new one. The same item therefore sits
 * both in the flat list from getItems and in one folder from getResult, and both lists grow with
 * every call.
 */
package app.media4;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

public class FolderCollector implements Collector<MediaFolder> {

    public final MediaItemCollector itemCollector;
    public final ArrayList<MediaFolder> folders;

    public FolderCollector() {
        itemCollector = new MediaItemCollector();
        folders = new ArrayList<>();
    }

    public ArrayList<MediaItem> getItems() {
        return itemCollector.getResult();
    }

    /**
     * Returns {name, path} of the file's parent directory. For example,
     * "/storage/emulated/0/Music/a.mp3" gives {"Music", "/storage/emulated/0/Music"}. A missing or
     * zero-length file, or an empty input, gives {"", ""}.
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
        // Splits on the separator, takes the last part as the name and keeps the whole input as
        // the path. "Music/Albums/" splits to {"Music","Albums"} because split drops trailing
        // empty strings, giving {"Albums","Music/Albums/"}. "Download" has no separator and gives
        // {"Download","Download"}. "/" splits to an empty array, so the name stays "".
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

    @Override
    public MediaFolder collect(@NonNull Cursor cursor, @NonNull ArrayList<String> projections,
                               @NonNull Uri uri, String displayName, String mimeType,
                               long size, long dateAdded, long dateModified, String data, String relativePath) {

        MediaItem item = itemCollector.collect(cursor, projections, uri, displayName, mimeType, size, dateAdded, dateModified, data, relativePath);

        String folderName = "";
        String folderPath = "";
        if (!TextUtils.isEmpty(data)) {
            String[] parentFolder = getParentFolderInfo(data);
            folderName = parentFolder[0];
            folderPath = parentFolder[1];
        }
        // Checked after the DATA branch, so a non-empty relative path wins when both are given.
        if (!TextUtils.isEmpty(relativePath)) {
            String[] dirFolder = getDirFolderInfo(relativePath);
            folderName = dirFolder[0];
            folderPath = dirFolder[1];
        }

        // update folders
        MediaFolder folder = new MediaFolder();
        folder.name = folderName;
        folder.path = folderPath;

        // indexOf compares with MediaFolder.equals. Its result decides whether this probe is
        // stored as a new folder or the item joins an existing one.
        int index = folders.indexOf(folder);
        if (index == -1) {
            // 当前folder不存在
            ArrayList<MediaItem> list = new ArrayList<>();
            list.add(item);
            folder.items = list;
            folders.add(folder);
        } else {
            // 当前folder存在
            MediaFolder existedFolder = folders.get(index);
            existedFolder.items.add(item);
        }

        // When the folder already existed, the returned object is the probe, not the stored
        // folder. In that case the item went into the stored folder's list.
        return folder;
    }

    @Override
    public ArrayList<MediaFolder> getResult() {
        return folders;
    }

}
