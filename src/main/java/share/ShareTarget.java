/*
 * An immutable value set once in the constructor and read through getters. Nothing here checks the
 * icon resource or the package string.
 */
package share;

/**
 * One entry of the share grid: icon, label and the package of the app it shares to ("" for none).
 */
public class ShareTarget {
    private final int iconRes;
    private final String label;
    private final String packageName;

    public ShareTarget(int iconRes, String label, String packageName) {
        this.iconRes = iconRes;
        this.label = label;
        this.packageName = packageName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
