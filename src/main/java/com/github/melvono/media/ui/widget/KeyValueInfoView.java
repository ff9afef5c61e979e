/*
 * Horizontal row that shows a title and a value, with an optional middle text between them, each
 * as a generated text view. init sets the default sizes, colors and padding, and a 1:4 weight
 * split between title and value. setDataWithMiddle rebuilds all children from scratch on each
 * call. So setFontSize and setWeight take effect only on the next setData or setDataWithMiddle
 * call.
 */
package com.github.melvono.media.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.didikee.android.media.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.util.ResourceUtils;

import display.DensityUtils;

public class KeyValueInfoView extends LinearLayout {
    public int minHeight;
    public float titleSize;
    public float valueSize;
    public int titleColor;
    public int valueColor;
    public int padding;
    public CharSequence title;
    public CharSequence value;
    public CharSequence middleText;
    public int[] weights = new int[2];

    public KeyValueInfoView(Context context) {
        super(context);
        init();
    }

    public KeyValueInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyValueInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KeyValueInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        setOrientation(HORIZONTAL);
        Context context = getContext();
        // Height and padding are converted from dp to pixels once here. The text sizes stay as
        // plain numbers because setTextSize reads them as sp.
        minHeight = DensityUtils.dp2px(context, 28.0F);
        padding = DensityUtils.dp2px(context, 4.0F);
        titleSize = 16;
        valueSize = 14;
        titleColor = ResourceUtils.getColor(context, R.color.text);
        valueColor = ResourceUtils.getColor(context, R.color.textSecond);
        setWeight(1, 4);
    }

    public void setData(CharSequence title, CharSequence value) {
        setDataWithMiddle(title, value, "");
    }

    public void setDataWithMiddle(CharSequence title, CharSequence value, CharSequence middleText) {
        this.title = title;
        this.value = value;
        this.middleText = middleText;
        // Removing the old children first means repeated calls replace the row instead of adding
        // to it.
        removeAllViews();
        TextView titleView = createTextView(this.title, titleSize, titleColor, Gravity.CENTER);
        TextView valueView = createTextView(this.value, valueSize, valueColor, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        TextView midView = null;

        // A null or empty middle text adds no middle view; setData relies on this by passing "".
        if (!TextUtils.isEmpty(this.middleText)) {
            midView = createTextView(this.middleText, titleSize, titleColor, Gravity.CENTER);
        }
        // Width 0 with a weight lets the title and value share the row's width by their weights.
        // With the default 1 and 4 and no middle view, the title gets one fifth and the value four
        // fifths. The middle view has weight 0 and wraps its content, so it takes its own width
        // first and the rest is shared.
        addView(titleView, createParams(0, LayoutParams.WRAP_CONTENT, weights[0], Gravity.CENTER | Gravity.TOP));
        if (midView!=null) {
            addView(midView, createParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, Gravity.CENTER | Gravity.TOP));
        }
        addView(valueView, createParams(0, LayoutParams.WRAP_CONTENT, weights[1], Gravity.CENTER));
    }

    public final TextView createTextView(@NonNull CharSequence text, float size, int color, int gravity) {
        Context context = getContext();
        AppCompatTextView textView = new AppCompatTextView(context);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setGravity(gravity);
        textView.setMinHeight(minHeight);
        // The padding is uneven: with the default 4 dp, left and bottom get 8 dp while top and
        // right get 4 dp.
        textView.setPadding(padding * 2, padding, padding, padding * 2);
        // A multiplier of 1.3 spaces lines at 130% of normal height, with no extra fixed gap.
        textView.setLineSpacing(0, 1.3f);
        return textView;
    }


    public final LayoutParams createParams(int width, int height, int weight, int gravity) {
        LayoutParams layoutParams = new LayoutParams(width, height, weight);
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    public void setFontSize(float titleTextSize, float valueTextSize) {
        this.titleSize = titleTextSize;
        this.valueSize = valueTextSize;
    }

    /**
     * weights[0] goes to the title and weights[1] to the value.
     */
    public void setWeight(int weightTitle, int weightValue) {
        weights[0] = weightTitle;
        weights[1] = weightValue;
    }
}
