/*
 * Linear layout that reports presses on its left or right half. onTouchEvent splits the view at
 * half its width. A down event sets leftPressed or rightPressed and calls the matching listener
 * method; up, cancel or a secondary pointer going up clears both flags and calls onReleased. The
 * flags change only while a listener is set. All four constructors also install a long-click
 * listener that reads the flags and returns false.
 */
package com.github.melvono.media.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class HalfLinearLayout extends LinearLayout {
    public boolean leftPressed = false;
    public boolean rightPressed = false;

    public OnPressedChangedListener pressListener;

    public interface OnPressedChangedListener {
        void onLeftPressed(View view);

        void onRightPressed(View view);

        void onReleased(View view);
    }

    public HalfLinearLayout(Context context) {
        super(context);
        initLongClick();
    }

    public HalfLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLongClick();
    }

    public HalfLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLongClick();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HalfLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLongClick();
    }

    public final void initLongClick() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isLeftPressed(HalfLinearLayout.this)) {

                } else if (isRightPressed(HalfLinearLayout.this)) {

                }
                return false;
            }
        });
    }

    public static boolean isLeftPressed(HalfLinearLayout layout) {
        return layout.leftPressed;
    }

    public static boolean isRightPressed(HalfLinearLayout layout) {
        return layout.rightPressed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int width = getWidth();
        // The halving uses integer division: for a width of 201 the split is at x 100, so a touch
        // at x 100.0 counts as right.
        boolean isLeft = event.getX() < width / 2;
        if (action == MotionEvent.ACTION_DOWN) {
            if (pressListener != null) {
                if (isLeft) {
                    leftPressed = true;
                    pressListener.onLeftPressed(this);
                } else {
                    rightPressed = true;
                    pressListener.onRightPressed(this);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_POINTER_UP) {
            if (pressListener != null) {
                // Both flags are cleared on release, whichever side was pressed.
                leftPressed = rightPressed = false;
                pressListener.onReleased(this);
            }
        }
        // Returning true consumes every event, so the layout keeps receiving the rest of the
        // gesture after the down event.
        return true;
    }

    public void setOnPressedChangedListener(OnPressedChangedListener listener) {
        this.pressListener = listener;
    }
}
