/*
 * Holds a video Uri, start and end times and a label as one Parcelable value, and exposes the Uri
 * and label through MediaSource. writeToParcel and the Parcel constructor share one field order
 * (uri, startTime, endTime, label), and CREATOR rebuilds instances through that constructor.
 */
package com.media.videoeditor.core.params;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import media.MediaSource;

public class IntentTrimVideo implements Parcelable, MediaSource {
    public Uri uri;

    public long startTime;

    public long endTime;

    public String label;

    public IntentTrimVideo(Uri uri, long startTime, long endTime, String label) {
        this.uri = uri;
        this.startTime = startTime;
        this.endTime = endTime;
        this.label = label;
    }

    public static final Creator<IntentTrimVideo> CREATOR = new Creator<IntentTrimVideo>() {
        @Override
        public IntentTrimVideo createFromParcel(Parcel in) {
            return new IntentTrimVideo(in);
        }

        @Override
        public IntentTrimVideo[] newArray(int size) {
            return new IntentTrimVideo[size];
        }
    };


    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(label);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; reading the two longs in
     * another order would swap startTime and endTime without any error.
     */
    public IntentTrimVideo(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        startTime = in.readLong();
        endTime = in.readLong();
        label = in.readString();
    }
}
