/*
 * Builds and shows a single-choice sort dialog. createSortLayout fills a caller-supplied
 * RadioGroup, adding for each requested category a title row and two radio buttons, and wraps the
 * group in a padded vertical layout. Each button's tag holds the SortType it stands for, and that
 * tag is the only link from a button back to its sort. show pre-checks the button matching the
 * current sort. On OK it reads the checked button's tag through getCheckedSortType and passes it
 * to the listener.
 */
package com.github.lorlezo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.github.lorlezo.sort.SortCategory;
import com.github.lorlezo.sort.SortType;

import app.media3.AppLogger;

public class SortDialog {

    public interface OnSortSelectedListener {
        /**
         * Receives null when no tagged button is checked at OK time, for example when the current
         * sort was not among the offered categories.
         */
        void onSortSelected(@Nullable SortType sortType);
    }

    /**
     * The tag set here is what show and findCheckedSortType compare against, so every option
     * button needs its SortType tag.
     */
    public static RadioButton createSortRadioButton(Context context, String title, SortType sortType) {
        RadioButton radioButton = new RadioButton(context);
        radioButton.setText(title);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        radioButton.setTextColor(ContextCompat.getColor(context, R.color.select_text));
        radioButton.setTag(sortType);
        radioButton.setPaddingRelative(UiUtils.dpToPx(context, 16), 0, 0, 0);
        return radioButton;
    }

    /**
     * Rows fill the width at a fixed height, and the start margin indents the options under their
     * category title; createSortLayout passes 48dp and 24dp.
     */
    public static LinearLayout.LayoutParams createOptionParams(int height, int marginStart) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params.setMarginStart(marginStart);
        params.setMarginEnd(0);
        return params;
    }

    @Nullable
    public static SortType getCheckedSortType(RadioGroup radioGroup) {
        return findCheckedSortType(radioGroup);
    }

    /**
     * The group is passed in rather than created here, so the caller keeps a handle for
     * pre-checking and reading the choice. Titles, buttons and dividers all become direct children
     * of that one group, which makes the options a single choice across categories.
     */
    public static View createSortLayout(Context context, RadioGroup radioGroup, SortCategory[] sortCategories) {
        int horizontalPadding = UiUtils.dpToPx(context, 16);
        int verticalPadding = UiUtils.dpToPx(context, 8);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
        int radioButtonHeight = UiUtils.dpToPx(context, 48);
        int dividerHeight = UiUtils.dpToPx(context, 1);
        int optionIndent = UiUtils.dpToPx(context, 24);
        // Each handled category adds its title and then two buttons, with the descending or newest
        // option first. A category with no branch below adds no rows but can still be followed by
        // a divider.
        for (int i = 0; i < sortCategories.length; i++) {
            SortCategory sortCategory = sortCategories[i];
            SortTitleView sortTitleView = new SortTitleView(context);
            if (sortCategory == SortCategory.DATE) {
                sortTitleView.setText(context.getString(R.string.sort_date));
                sortTitleView.setIcon(R.drawable.select_sort_date);
                radioGroup.addView(sortTitleView);
                radioGroup.addView(createSortRadioButton(context, context.getString(R.string.sort_date_from_new_to_old), SortType.DATE_DESC), createOptionParams(radioButtonHeight, optionIndent));
                radioGroup.addView(createSortRadioButton(context, context.getString(R.string.sort_date_from_old_to_new), SortType.DATE_ASC), createOptionParams(radioButtonHeight, optionIndent));
            } else if (sortCategory == SortCategory.DURATION) {
                sortTitleView.setText(context.getString(R.string.sort_duration));
                sortTitleView.setIcon(R.drawable.select_sort_duration);
                radioGroup.addView(sortTitleView);
                radioGroup.addView(createSortRadioButton(context, context.getString(R.string.sort_duration_from_long_to_short), SortType.DURATION_DESC), createOptionParams(radioButtonHeight, optionIndent));
                radioGroup.addView(createSortRadioButton(context, context.getString(R.string.sort_duration_from_short_to_long), SortType.DURATION_ASC), createOptionParams(radioButtonHeight, optionIndent));
            } else if (sortCategory == SortCategory.NAME) {
                sortTitleView.setText(context.getString(R.string.sort_filename));
                sortTitleView.setIcon(R.drawable.select_sort_name);
                radioGroup.addView(sortTitleView);
                radioGroup.addView(createSortRadioButton(context, context.getString(R.string.sort_name_from_a_to_z), SortType.NAME_A_Z), createOptionParams(radioButtonHeight, optionIndent));
                radioGroup.addView(createSortRadioButton(context, context.getString(R.string.sort_name_from_z_to_a), SortType.NAME_Z_A), createOptionParams(radioButtonHeight, optionIndent));
            } else if (sortCategory == SortCategory.FILE_SIZE) {
                sortTitleView.setText(context.getString(R.string.sort_filesize));
                sortTitleView.setIcon(R.drawable.select_sort_filesize);
                radioGroup.addView(sortTitleView);
                radioGroup.addView(createSortRadioButton(context, context.getString(R.string.sort_filesize_from_big_to_small), SortType.FILE_SIZE_DESC), createOptionParams(radioButtonHeight, optionIndent));
                radioGroup.addView(createSortRadioButton(context, context.getString(R.string.sort_filesize_from_small_to_big), SortType.FILE_SIZE_ASC), createOptionParams(radioButtonHeight, optionIndent));
            }
            // Dividers go between categories only, so three categories yield two dividers and a
            // single category yields none.
            if (i != sortCategories.length - 1) {
                View dividerView = new View(context);
                dividerView.setBackgroundColor(Color.parseColor("#0F000000"));
                radioGroup.addView(dividerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
            }
        }
        // The group fills the width and wraps its rows in height, inside the 16dp side and 8dp top
        // padding set above; there is no bottom padding.
        linearLayout.addView(radioGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    @Nullable
    public static SortType findCheckedSortType(RadioGroup radioGroup) {
        int childCount = radioGroup.getChildCount();
        // Returns the first checked RadioButton child whose tag is a SortType; title views and
        // dividers fail the type check and are skipped.
        for (int i = 0; i < childCount; i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                if (((RadioButton) view).isChecked()) {
                    Object tag = view.getTag();
                    if (tag instanceof SortType) {
                        AppLogger.debug("onCheckedChanged: " + tag);
                        return (SortType) tag;
                    }
                }
            }
        }
        // Reached when nothing is checked or a checked button has no SortType tag; the caller then
        // gets null.
        AppLogger.error("getCheckedSortType failed: something went wrong.");
        return null;
    }

    public static void show(Activity activity, SortCategory[] sortCategories, SortType currentSortType, OnSortSelectedListener listener) {
        RadioGroup radioGroup = new RadioGroup(activity);
        View customView = createSortLayout(activity, radioGroup, sortCategories);
        // 遍历radioButton，判断按钮对应的SortType是否正确
        int childCount = radioGroup.getChildCount();
        // When currentSortType is null or matches no button, nothing is pre-checked, and pressing
        // OK without choosing delivers null.
        for (int i = 0; i < childCount; i++) {
            View view = radioGroup.getChildAt(i);
            if(view instanceof RadioButton) {
                Object tag = view.getTag();
                if(tag instanceof SortType) {
                    if (tag.equals(currentSortType)) {
                        ((RadioButton) view).setChecked(true);

                    }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.sort_by)
                .setView(customView)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (listener != null) {
                        SortType checkedSortType = SortDialog.getCheckedSortType(radioGroup);
                        listener.onSortSelected(checkedSortType);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
