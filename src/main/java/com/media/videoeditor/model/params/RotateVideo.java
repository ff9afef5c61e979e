/*
 * Carries a rotation value and horizontal and vertical mirror flags between components as an
 * Android Parcelable. Each flag is written as a single byte, 1 for true and 0 for false, and read
 * back as true for any nonzero byte.
 */
package com.media.videoeditor.model.params;

import android.os.Parcel;
import android.os.Parcelable;

public class RotateVideo implements Parcelable {
    public int rotation;
    public boolean mirrorHorizontal;
    public boolean mirrorVertical;

    /**
     * Leaves rotation at 0 and both mirror flags false.
     */
    public RotateVideo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rotation);
        dest.writeByte(mirrorHorizontal ? (byte) 1 : (byte) 0);
        dest.writeByte(mirrorVertical ? (byte) 1 : (byte) 0);
    }

    public RotateVideo(final int rotation, final boolean mirrorHorizontal, final boolean mirrorVertical) {
        this.rotation = rotation;
        this.mirrorHorizontal = mirrorHorizontal;
        this.mirrorVertical = mirrorVertical;
    }

    /**
     * Must read the int and then the two bytes in the same order writeToParcel writes them.
     */
    public RotateVideo(Parcel in) {
        this.rotation = in.readInt();
        this.mirrorHorizontal = in.readByte() != 0;
        this.mirrorVertical = in.readByte() != 0;
    }

    public static final Creator<RotateVideo> CREATOR = new Creator<RotateVideo>() {
        @Override
        public RotateVideo createFromParcel(Parcel source) {
            return new RotateVideo(source);
        }

        @Override
        public RotateVideo[] newArray(int size) {
            return new RotateVideo[size];
        }
    };
}
