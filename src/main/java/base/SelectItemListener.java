/*
 * Callback for the secondary action of a picker row, given its position and item.
 */
package base;

import com.androidx.picker.MediaItem;

/**
 * A tap on an item's secondary action (the play icon of an audio row).
 */
public interface SelectItemListener {
    void onItemClick(int position, MediaItem item);
}
