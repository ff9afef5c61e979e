/*
 * An immutable wrapper for one string resource id, created by SortUtils.getLabel.
 */
package sorting;

/**
 * The title (string resource) shown for a sort category.
 */
public class SortLabel {
    public final int titleRes;

    public SortLabel(int titleRes) {
        this.titleRes = titleRes;
    }
}
