/*
 * Keeps a list of chosen media items, compared with equals, and counts them per folder for
 * FolderAdapter's badge. addItem skips duplicates, and toggleItem adds or removes one item.
 * getItems hands out the list itself.
 */
package app.picker;

import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;

import java.util.ArrayList;

public class SelectedItems {
    public ArrayList<MediaItem> items = new ArrayList<>();

    public void addItem(MediaItem item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public int indexOf(MediaItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public int countInFolder(MediaFolder folderItem) {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            // Matches on the item's parent path ignoring case, so /Movies and /movies count as the
            // same folder.
            if (items.get(i).getParentPath().equalsIgnoreCase(folderItem.path)) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public boolean removeItem(MediaItem item) {
        return items.remove(item);
    }

    public void toggleItem(MediaItem item) {
        if (items.contains(item)) {
            items.remove(item);
        } else {
            items.add(item);
        }
    }
}
