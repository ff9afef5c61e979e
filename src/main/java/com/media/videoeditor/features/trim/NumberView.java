/*
 * Builds a horizontal decrease, value and increase row in code, with two 40 dp square buttons and
 * the value text filling the remaining width. Button taps go to whichever OnNumberClickListener is
 * set at the time of the tap, and do nothing when none is set. The middle text changes only
 * through setText.
 */
package com.media.videoeditor.features.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "−  value  +" row: the middle shows a time text set by the screen, and the two side buttons
 * report taps through {@link OnNumberClickListener}. The view itself does not change the value;
 * the listener decides the step and the limits (and then calls {@link #setText(String)}).
 */
public class NumberView extends LinearLayout {

    public interface OnNumberClickListener {
        void onDecrease();

        void onIncrease();
    }

    private final TextView decreaseView;
    private final TextView valueView;
    private final TextView increaseView;
    private OnNumberClickListener listener;

    public NumberView(Context context) {
        this(context, null);
    }

    public NumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A typographic minus sign.
        decreaseView = makeText(context, "\u2212", 20);
        valueView = makeText(context, "", 14);
        increaseView = makeText(context, "+", 20);
        // A width of 0 with weight 1 lets the value take all the space the two buttons leave.
        LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(decreaseView, new LayoutParams(dp(40), dp(40)));
        addView(valueView, valueParams);
        addView(increaseView, new LayoutParams(dp(40), dp(40)));
        decreaseView.setContentDescription("decrease");
        increaseView.setContentDescription("increase");
        decreaseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read on every click, so setting it later, or setting it to null,
                // takes effect immediately.
                if (listener != null) {
                    listener.onDecrease();
                }
            }
        });
        increaseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIncrease();
                }
            }
        });
    }

    private TextView makeText(Context context, String text, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    /**
     * Converts dp to device pixels, truncating, so 40 dp at density 2.75 is 110 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Both overloads only replace the text and never call the listener.
     */
    public void setText(CharSequence text) {
        valueView.setText(text);
    }

    public void setText(String text) {
        valueView.setText(text);
    }

    public void setOnNumberClickListener(OnNumberClickListener listener) {
        this.listener = listener;
    }
}
