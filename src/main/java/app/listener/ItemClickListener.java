/*
 * Callback for a tap on one list item, given the tapped view and the item bound to it.
 */
package app.listener;

import android.view.View;

/**
 * A click on one item of a list.
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, T item);
}
