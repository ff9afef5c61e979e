/*
 * Carries the picker's colors and dark-mode flag between screens as a Parcelable; writeToParcel
 * and the Parcel constructor handle the fields in the same order, so both must change together.
 */
package com.github.lorlezo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SelectStyle implements Parcelable {

    public int backgroundColor;

    public int titleColor;

    public int textColor;

    public int iconColor;

    /**
     * A value of 0 makes the picker keep the layout's own button text color.
     */
    public int buttonTextColor;

    /**
     * New instances default to dark mode, matching createDefaultStyle's choice when no style is
     * given.
     */
    public boolean darkMode = true;

    public SelectStyle() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(backgroundColor);
        dest.writeInt(titleColor);
        dest.writeInt(textColor);
        dest.writeInt(iconColor);
        dest.writeInt(buttonTextColor);
        // The boolean is stored as a byte, 1 for true, and read back as any non-zero value.
        dest.writeByte((byte) (this.darkMode ? 1 : 0));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value.
     */
    public SelectStyle(Parcel in) {
        this.backgroundColor = in.readInt();
        this.titleColor = in.readInt();
        this.textColor = in.readInt();
        this.iconColor = in.readInt();
        this.buttonTextColor = in.readInt();
        this.darkMode = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SelectStyle> CREATOR = new Parcelable.Creator<SelectStyle>() {
        @Override
        public SelectStyle createFromParcel(Parcel source) {
            return new SelectStyle(source);
        }

        @Override
        public SelectStyle[] newArray(int size) {
            return new SelectStyle[size];
        }
    };
}
