// Stand-in for the Jay-Goo RangeSeekBar library's listener (com.github.Jay-Goo:RangeSeekBar, served
// only on JitPack, which this build cannot reach). Called members only.
package com.jaygoo.widget;

public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
