/*
 * Builds GradientDrawable backgrounds filled with one solid color, either an oval or a rounded
 * rectangle, and resolves a fixed palette of nineteen color resources through ResourceUtils for a
 * given Context. The drawable helpers do not depend on the palette, and any palette entry can be
 * passed to them as the color.
 */
package com.github.lorlezo.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.github.lorlezo.R;

import app.util.ResourceUtils;

public final class DrawableUtils {

    /**
     * The oval stretches to whatever bounds the drawable is given, so square bounds give a circle;
     * each call returns a new instance, so changing one does not affect others.
     */
    public static GradientDrawable solidDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * radiusPx is in pixels, not dp, so density-independent sizes must be converted first; a
     * radius of 0 leaves square corners.
     */
    public static GradientDrawable roundedDrawable(int color, float radiusPx) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radiusPx);
        return gradientDrawable;
    }

    /**
     * Resolves every color on each call and returns a new array with a fixed order of 19 entries,
     * from md_red at index 0 to md_gray_blue at index 18.
     */
    public static int[] materialColors(Context context) {
        return new int[]{
                ResourceUtils.getColor(context, R.color.md_red), ResourceUtils.getColor(context, R.color.md_pink),
                ResourceUtils.getColor(context, R.color.md_purple), ResourceUtils.getColor(context, R.color.md_purple_deep),
                ResourceUtils.getColor(context, R.color.md_indigo), ResourceUtils.getColor(context, R.color.md_blue),
                ResourceUtils.getColor(context, R.color.md_blue_light),ResourceUtils.getColor(context, R.color.md_cyan),
                ResourceUtils.getColor(context, R.color.md_teal), ResourceUtils.getColor(context, R.color.md_green),
                ResourceUtils.getColor(context, R.color.md_green_light),ResourceUtils.getColor(context, R.color.md_lime),
                ResourceUtils.getColor(context, R.color.md_yellow), ResourceUtils.getColor(context, R.color.md_amber),
                ResourceUtils.getColor(context, R.color.md_orange), ResourceUtils.getColor(context, R.color.md_orange_deep),
                ResourceUtils.getColor(context, R.color.md_brown),  ResourceUtils.getColor(context, R.color.md_gray),
                ResourceUtils.getColor(context, R.color.md_gray_blue)
        };
    }
}
