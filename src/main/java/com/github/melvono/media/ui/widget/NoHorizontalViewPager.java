/*
 * ViewPager whose swipe paging stays off until enablePaging is called. With paging off, it neither
 * intercepts touches from its pages nor scrolls on touches it receives. Pages then change only
 * through setCurrentItem, for example from a linked tab layout.
 */
package com.github.melvono.media.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoHorizontalViewPager extends ViewPager {
    public boolean pagingEnabled = false;

    public NoHorizontalViewPager(Context context) {
        super(context);
    }

    public NoHorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disablePaging() {
        this.pagingEnabled = false;
    }

    public void enablePaging() {
        this.pagingEnabled = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled)
            return super.onTouchEvent(event);
        // Returning true while paging is off consumes touches that reach the pager itself without
        // scrolling it.
        return true;
    }
}
