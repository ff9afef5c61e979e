/*
 * Builds the sort choices a picker offers, maps a category to its label, and sorts media lists.
 * createSortOptions and getLabel turn categories into display objects. sort builds an ascending
 * comparator from the SortType, reverses it for descending types, and sorts the caller's list in
 * place.
 */
package sorting;

import com.androidx.picker.MediaItem;
import com.github.lorlezo.R;
import com.github.lorlezo.sort.SortCategory;
import com.github.lorlezo.sort.SortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The picker's sort orders: which ones each category offers, their labels, and sorting a list
 * in place. Dates are the modification dates, as MediaQuery orders by default.
 */
public final class SortUtils {
    private SortUtils() {
    }

    /** The descending and the ascending order of each category, in the given order. */
    public static ArrayList<SortOption> createSortOptions(SortCategory[] categories) {
        // An empty array gives an empty list. A category repeated in the array gives its pair
        // twice, and a category missing from the switch adds nothing.
        ArrayList<SortOption> options = new ArrayList<>();
        for (SortCategory category : categories) {
            switch (category) {
                case DATE:
                    // For example, [DATE, NAME] yields DATE_DESC, DATE_ASC, NAME_A_Z, NAME_Z_A.
                    options.add(new SortOption(SortType.DATE_DESC, category, R.drawable.select_sort_down));
                    options.add(new SortOption(SortType.DATE_ASC, category, R.drawable.select_sort_up));
                    break;
                case DURATION:
                    options.add(new SortOption(SortType.DURATION_DESC, category, R.drawable.select_sort_down));
                    options.add(new SortOption(SortType.DURATION_ASC, category, R.drawable.select_sort_up));
                    break;
                case NAME:
                    // NAME lists its ascending order first, while every other category lists
                    // descending first.
                    options.add(new SortOption(SortType.NAME_A_Z, category, R.drawable.select_sort_up));
                    options.add(new SortOption(SortType.NAME_Z_A, category, R.drawable.select_sort_down));
                    break;
                case FILE_SIZE:
                    options.add(new SortOption(SortType.FILE_SIZE_DESC, category, R.drawable.select_sort_down));
                    options.add(new SortOption(SortType.FILE_SIZE_ASC, category, R.drawable.select_sort_up));
                    break;
            }
        }
        return options;
    }

    public static SortLabel getLabel(SortCategory category) {
        // Null and any category outside the four cases both return null rather than throwing.
        if (category == null) {
            return null;
        }
        switch (category) {
            case DATE:
                return new SortLabel(R.string.sort_date);
            case DURATION:
                return new SortLabel(R.string.sort_duration);
            case NAME:
                return new SortLabel(R.string.sort_filename);
            case FILE_SIZE:
                return new SortLabel(R.string.sort_filesize);
            default:
                return null;
        }
    }

    /** Sorts the list in place; a null list or type leaves it as it is. */
    public static void sort(List<MediaItem> items, SortType type) {
        if (items == null || type == null) {
            return;
        }
        Comparator<MediaItem> comparator;
        switch (type) {
            case DATE_DESC:
            case DATE_ASC:
                // Each case builds the ascending order; the reversal below turns it into the
                // descending one.
                comparator = (a, b) -> Long.compare(a.getDateModified(), b.getDateModified());
                break;
            case DURATION_DESC:
            case DURATION_ASC:
                comparator = (a, b) -> Long.compare(a.getDuration(), b.getDuration());
                break;
            case NAME_A_Z:
            case NAME_Z_A:
                // Names compare case-insensitively, so "b" and "B" tie. A null name counts as
                // empty and sorts first in A to Z.
                comparator = (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(name(a), name(b));
                break;
            default:
                // FILE_SIZE types and any type not matched above fall back to size ordering.
                comparator = (a, b) -> Long.compare(a.getSize(), b.getSize());
                break;
        }
        // Only these four types are reversed. For example, sizes 3, 1, 2 under FILE_SIZE_DESC come
        // out as 3, 2, 1.
        if (type == SortType.DATE_DESC || type == SortType.DURATION_DESC
                || type == SortType.NAME_Z_A || type == SortType.FILE_SIZE_DESC) {
            comparator = comparator.reversed();
        }
        // Collections.sort is stable, so equal keys keep the order they already had.
        Collections.sort(items, comparator);
    }

    private static String name(MediaItem item) {
        return item.getDisplayName() == null ? "" : item.getDisplayName();
    }
}
