/*
 * Holds the state shared by the picker's list adapters: the shown items, the picked items, the
 * style, the listener and a search keyword. setItems shows a plain list and clears the keyword,
 * while setSearchResult shows a list together with its keyword. formatTitle then colours that
 * keyword in each row title, and refreshSelection rebinds every row after the selection changes.
 */
package base;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.recyclerview.widget.RecyclerView;

import app.select.adapter.ItemActionListener;

import com.androidx.picker.MediaItem;
import com.github.lorlezo.SelectStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The shown items, the picked items (in the order they were picked), the style and the search
 * keyword shared by the picker's list adapters.
 */
public abstract class BaseSelectAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SelectStyle style;

    /**
     * The list passed in is kept as is, not copied; a null list counts as zero items.
     */
    public List<MediaItem> items = new ArrayList<>();

    /**
     * The list is never replaced, so the order of additions stays the order of picking;
     * getSelectedItems hands out a copy.
     */
    public final ArrayList<MediaItem> selectedList = new ArrayList<>();

    public ItemActionListener listener;

    public String keyword;

    /** Colour of the search keyword inside a title. */
    public int highlightColor = Color.parseColor("#FF9800");

    public void setStyle(SelectStyle style) {
        this.style = style;
    }

    /**
     * Same as setCheckListener; both set the one shared listener.
     */
    public void setItemActionListener(ItemActionListener listener) {
        setCheckListener(listener);
    }

    public void setCheckListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public ArrayList<MediaItem> getSelectedItems() {
        return new ArrayList<>(selectedList);
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
        this.keyword = null;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setSearchResult(List<MediaItem> items, String keyword) {
        this.items = items;
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** The title with each occurrence of the search keyword coloured (case-insensitive). */
    public CharSequence formatTitle(String title) {
        // A null title, or no keyword as after setItems, returns the title unstyled.
        if (title == null || TextUtils.isEmpty(keyword)) {
            return title;
        }
        SpannableString text = new SpannableString(title);
        String lower = title.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        // Matches do not overlap: after each match the search resumes past it, so "aaa" with
        // keyword "aa" colours only the first two letters.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            text.setSpan(new ForegroundColorSpan(highlightColor), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** Rebinds the rows, so each shows its place in the selection. */
    public void refreshSelection() {
        // Every row is rebound, not only the changed ones, so each row can show its current place
        // in selectedList.
        notifyDataSetChanged();
    }
}
