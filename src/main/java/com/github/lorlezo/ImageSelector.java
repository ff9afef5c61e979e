/*
 * Builds an Intent for the picker screen that carries Options as a parcel, starts it for a result,
 * and unwraps the picked MediaItem list from the returned Intent. The style helpers create a light
 * or dark colour set and merge it into a caller's partial style, treating 0 as an unset colour.
 * The request code passed to start comes back unchanged with the result, so the caller matches on
 * it in onActivityResult.
 */
package com.github.lorlezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.androidx.picker.MediaItem;

import java.util.ArrayList;

/**
 * Entry point of the media picker {@link ImageSelectorActivity}: starts it with its
 * {@link Options} (extra "data_options") and reads its result (extra "select_media").
 * mediaType: 0 video, 1 all images, 2 images without GIF, 3 GIF only, 4 audio.
 */
public class ImageSelector {

    /**
     * The picker screen must use these same keys to read the options and to write its result.
     */
    public static final String EXTRA_OPTIONS = "data_options";

    public static final String EXTRA_SELECT_MEDIA = "select_media";

    /** Opens the picker for one item of the given type; the result comes to onActivityResult. */
    public static void start(Activity activity, int mediaType, int requestCode) {
        Options options = new Options();
        options.mediaType = mediaType;
        // Forces single selection; the other options keep their defaults, so there is no detail
        // view and the style is null.
        options.maxCount = 1;
        start(activity, options, requestCode);
    }

    public static void start(Activity activity, Options options, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked items of a picker result; an empty list when there are none. */
    @NonNull
    public static ArrayList<MediaItem> getSelectedItems(Intent data) {
        // A null Intent or a missing extra both yield a new empty list, so callers can iterate
        // without null checks.
        ArrayList<MediaItem> items = data == null ? null : data.getParcelableArrayListExtra(EXTRA_SELECT_MEDIA);
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * darkMode means dark content on a light page (see SelectStyle); otherwise light content on
     * a dark page.
     */
    public static SelectStyle createDefaultStyle(Context context, boolean darkMode) {
        SelectStyle style = new SelectStyle();
        style.darkMode = darkMode;
        style.backgroundColor = darkMode ? Color.parseColor("#F5F5F5") : Color.parseColor("#212121");
        style.titleColor = darkMode ? Color.parseColor("#212121") : Color.WHITE;
        style.textColor = darkMode ? Color.parseColor("#757575") : Color.parseColor("#BDBDBD");
        style.iconColor = darkMode ? Color.parseColor("#424242") : Color.WHITE;
        style.buttonTextColor = Color.WHITE;
        return style;
    }

    /** Copies into target each colour that it leaves unset (0) from defaults. */
    public static void fillDefaults(SelectStyle defaults, SelectStyle target) {
        // 0 marks a colour as unset, so a target that wants fully transparent black (0) also gets
        // the default; colours that are already set are kept.
        if (target.backgroundColor == 0) {
            target.backgroundColor = defaults.backgroundColor;
        }
        if (target.titleColor == 0) {
            target.titleColor = defaults.titleColor;
        }
        if (target.textColor == 0) {
            target.textColor = defaults.textColor;
        }
        if (target.iconColor == 0) {
            target.iconColor = defaults.iconColor;
        }
        if (target.buttonTextColor == 0) {
            target.buttonTextColor = defaults.buttonTextColor;
        }
    }

    /** What the picker shows: the media type, how many may be picked, details, colours. */
    public static class Options implements Parcelable {

        public int mediaType;

        /**
         * Defaults to 1, so a bare Options allows one pick.
         */
        public int maxCount = 1;

        public boolean showDetail;

        public SelectStyle style;

        public Options() {
        }

        /**
         * Reads in the order writeToParcel writes. showDetail travels as one byte, 1 for true, and
         * style must itself be Parcelable and may be null.
         */
        protected Options(Parcel in) {
            mediaType = in.readInt();
            maxCount = in.readInt();
            showDetail = in.readByte() != 0;
            style = in.readParcelable(SelectStyle.class.getClassLoader());
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeInt(mediaType);
            dest.writeInt(maxCount);
            dest.writeByte((byte) (showDetail ? 1 : 0));
            dest.writeParcelable(style, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Options> CREATOR = new Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel in) {
                return new Options(in);
            }

            @Override
            public Options[] newArray(int size) {
                return new Options[size];
            }
        };
    }
}
