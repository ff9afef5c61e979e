/*
 * reports row taps and selection changes from the select adapters.
 */
package app.select.adapter;

import android.view.View;

import com.androidx.picker.MediaItem;

public interface ItemActionListener {

    void onItemClick(View view, int position, MediaItem item);

    void onSelectionChanged();
}
