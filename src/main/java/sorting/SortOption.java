/*
 * An immutable record created by SortUtils.createSortOptions. Its icon shows the direction of the
 * order, an up or down arrow, not the category.
 */
package sorting;

import com.github.lorlezo.sort.SortCategory;
import com.github.lorlezo.sort.SortType;

/**
 * One sort order of the picker: its type, its category and the icon shown for it.
 */
public class SortOption {
    public final SortType type;
    public final SortCategory category;
    public final int iconRes;

    public SortOption(SortType type, SortCategory category, int iconRes) {
        this.type = type;
        this.category = category;
        this.iconRes = iconRes;
    }
}
