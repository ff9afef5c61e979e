/*
 * Holds one crop's rectangle, rotation, ratio mode and keep-aspect flag so they can travel as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.media.videoeditor.croper.helper;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 裁剪数据
 */
public class CropBundle implements Parcelable {

    public RectF cropRect;
    public int rotation;
    public int ratioMode;
    public boolean keepAspect;

    /**
     * Stores the given RectF reference as passed, so later changes to that rectangle show through
     * getCropRect.
     */
    public CropBundle(RectF cropRect, int rotation, int ratioMode, boolean keepAspect) {
        this.cropRect = cropRect;
        this.rotation = rotation;
        this.ratioMode = ratioMode;
        this.keepAspect = keepAspect;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getRatioMode() {
        return this.ratioMode;
    }

    public RectF getCropRect() {
        return this.cropRect;
    }

    public boolean isKeepAspect() {
        return this.keepAspect;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.cropRect, flags);
        dest.writeInt(this.rotation);
        dest.writeInt(this.ratioMode);
        // The boolean is written as a byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.keepAspect ? 1 : 0));
    }

    /**
     * Reads must follow the exact order used in writeToParcel: rectangle, rotation, ratio mode,
     * then flag. Changing one method means changing the other.
     */
    public CropBundle(Parcel in) {
        this.cropRect = in.readParcelable(RectF.class.getClassLoader());
        this.rotation = in.readInt();
        this.ratioMode = in.readInt();
        this.keepAspect = in.readByte() != 0;
    }

    public static final Creator<CropBundle> CREATOR = new Creator<CropBundle>() {
        public CropBundle createFromParcel(Parcel source) {
            return new CropBundle(source);
        }

        public CropBundle[] newArray(int size) {
            return new CropBundle[size];
        }
    };
}
