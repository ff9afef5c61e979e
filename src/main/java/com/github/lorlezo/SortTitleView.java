/*
 * Heading row for a sort category, which inflates layout_sort_title into itself and keeps its icon
 * and title views for the two setters.
 */
package com.github.lorlezo;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class SortTitleView extends LinearLayout {

    public ImageView iconView;
    public TextView titleView;

    /**
     * Every constructor ends in initViews, so the child references exist whether the view is built
     * in code or from XML.
     */
    public SortTitleView(Context context) {
        super(context);
        initViews(context);
    }

    public SortTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SortTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SortTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Final, so a subclass cannot replace it while the constructors call it. The layout is
     * attached to this view, so the views found are its own children.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_sort_title, this);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
    }

    public void setIcon(@DrawableRes int icon) {
        // The null checks make both setters do nothing if the inflated layout lacks the expected
        // ids.
        if (iconView != null) {
            iconView.setImageResource(icon);
        }
    }

    public void setText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }
}
