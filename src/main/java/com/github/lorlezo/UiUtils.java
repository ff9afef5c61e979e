/*
 * Static helpers for the picker's UI: dp, sp and pixel conversions rounded to the nearest whole
 * number, a duration formatter and a circular selection-badge drawable. Further helpers look up
 * the theme color and screen metrics and test whether a grid index falls in the last row.
 */
package com.github.lorlezo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class UiUtils {

    /**
     * Stacks two ovals: a translucent filled disc underneath and a 2dp ring on top, drawn in
     * selectedColor when selected and white otherwise.
     */
    public static Drawable createSelectorBackground(Context context, boolean isSelected, int selectedColor) {
        // Stroke is at the center of shape, so half of it outside.
        GradientDrawable transparentFrame = new GradientDrawable();
        transparentFrame.setShape(GradientDrawable.OVAL);
        transparentFrame.setColor(Color.parseColor("#40000000"));

        GradientDrawable selectedFrame = new GradientDrawable();
        selectedFrame.setShape(GradientDrawable.OVAL);
        selectedFrame.setStroke(
                dpToPx(context, 2),
                isSelected ? selectedColor : Color.WHITE);


        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                transparentFrame,
                selectedFrame,
        });

        // Insetting the ring by half its stroke width keeps the stroke's outer half inside the
        // bounds; at density 3 the stroke is 6px and the inset 3px.
        int inset = dpToPx(context, 1);
        layers.setLayerInset(1, inset, inset, inset, inset);
        return layers;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 16dp at density 2.625 gives
        // 42.0 + 0.5, which truncates to 42.
        return (int) (dp * density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font scale, so the same sp gives more pixels when
        // larger text is chosen.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int pxToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity + 0.5f);
    }

    public static String formatDuration(long durationMs) {
        // Leftover milliseconds are dropped. 3,725,000 ms gives 1:02:05, 125,000 ms gives 02:05
        // and 45,000,000 ms gives 12:30:00. Locale.ENGLISH keeps the digits ASCII on any device.
        long totalSeconds = durationMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            if (hours > 9) {
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
            }
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Tries colorAccent, then colorSecondary, and treats 0 as unset, so a color that is exactly 0
     * also counts as missing. If neither attribute is set, or the lookup throws NotFoundException,
     * the result is Color.BLUE. The finally block recycles the TypedArray on every path.
     */
    public static int getThemeColor(@NonNull Activity activity) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = null;
        try {
            a = activity.obtainStyledAttributes(typedValue.data, new int[]{
                    R.attr.colorAccent,
                    R.attr.colorSecondary,
            });

            int color = a.getColor(0, 0);
            if (color != 0) {
                return color;
            }

            color = a.getColor(1, 0);
            if (color != 0) {
                return color;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        return Color.BLUE;
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        // Looks up the platform's status_bar_height dimension by name at runtime and returns it in
        // pixels.
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(statusBarHeightId);
    }

    /**
     * @return width, height.
     */
    public static Pair<Integer, Integer> getScreenSize(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Checks if the adapter position is in the last row of a grid layout.
     *
     * @param columnCount  number of columns in the grid layout
     * @param itemCount    total item count
     * @param adapterIndex index of the item in the full adapter
     * @return <code>true</code> if the position is in last row in a grid layout.
     */

    public static boolean isInLastRow(int columnCount, int itemCount, int adapterIndex) {
        // columnCount must be positive, or the modulo divides by zero. With 3 columns and 7 items
        // the remainder is 1 and the last row starts at index 6, so index 6 gives true and 5
        // false. With 6 items the remainder 0 becomes 3, and indices 3 to 5 qualify.
        int itemsInLastRow = itemCount % columnCount;
        if (itemsInLastRow == 0) {
            // Since there is no remainder the last row is full.
            itemsInLastRow = columnCount;
        }
        // With itemCount 0 this is negative, so every non-negative index reports true.
        int firstItemInLastRowIndex = itemCount - itemsInLastRow;
        return adapterIndex >= firstItemInLastRowIndex;
    }
}
