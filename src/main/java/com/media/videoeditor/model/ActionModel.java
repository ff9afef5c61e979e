/*
 * Holds an action's id, label, numeric value and display color, and carries them across Android
 * Parcels. Fields are public and also reachable through getters and setters. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * always change together.
 */
package com.media.videoeditor.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class ActionModel implements Parcelable {
    public int actionId;
    public String label;
    public int value;
    public int color;

    public ActionModel(final int actionId, final String label, final int value) {
        this.actionId = actionId;
        this.label = label;
        this.value = value;
        // Every instance built here starts with the same fixed dark color; an instance rebuilt
        // from a Parcel keeps whatever color was written instead.
        color = Color.parseColor("#191F26");
    }

    public int getActionId() {
        return actionId;
    }

    public int getColor() {
        return color;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setActionId(final int actionId) {
        this.actionId = actionId;
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public void setValue(final int value) {
        this.value = value;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.actionId);
        dest.writeString(this.label);
        dest.writeInt(this.value);
        dest.writeInt(this.color);
    }

    /**
     * Reads actionId, label, value, then color; reading them in any other order would shift every
     * later field into the wrong place.
     */
    public ActionModel(Parcel in) {
        this.actionId = in.readInt();
        this.label = in.readString();
        this.value = in.readInt();
        this.color = in.readInt();

    }

    /**
     * Lets Android rebuild ActionModel objects and arrays from a Parcel, as Parcelable requires.
     */
    public static final Creator<ActionModel> CREATOR = new Creator<ActionModel>() {
        @Override
        public ActionModel createFromParcel(Parcel source) {
            return new ActionModel(source);
        }

        @Override
        public ActionModel[] newArray(int size) {
            return new ActionModel[size];
        }
    };
}
