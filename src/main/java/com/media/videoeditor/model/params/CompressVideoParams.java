/*
 * Carries a compression target between components as a Parcelable. The three ints are written in
 * the order width, height, bitrate and read back in that same order by the Parcel constructor, so
 * the two lists must change together.
 */
package com.media.videoeditor.model.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Target of a compression: frame size in pixels and video bitrate in bits per second.
 */
public class CompressVideoParams implements Parcelable {
    public int targetWidth;
    public int targetHeight;
    public int bitrate;

    public CompressVideoParams(int targetWidth, int targetHeight, int bitrate) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.bitrate = bitrate;
    }

    protected CompressVideoParams(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen as width, height, bitrate,
        // matching writeToParcel.
        this(in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(targetWidth);
        dest.writeInt(targetHeight);
        dest.writeInt(bitrate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompressVideoParams> CREATOR = new Creator<CompressVideoParams>() {
        @Override
        public CompressVideoParams createFromParcel(Parcel in) {
            return new CompressVideoParams(in);
        }

        @Override
        public CompressVideoParams[] newArray(int size) {
            return new CompressVideoParams[size];
        }
    };
}
