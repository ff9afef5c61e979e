/*
 * Holds a media item's location as a file path, a Uri, or both, and carries it between Android
 * components as a Parcelable. Built from a path, it also derives a file Uri; built from a Uri, the
 * path stays null. writeToParcel and the Parcel constructor must keep the same field order: path,
 * then uri.
 */
package com.github.melvono.media.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.File;

public class MediaStorage implements Parcelable {
    public String path;
    public Uri uri;

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean hasUri() {
        return uri != null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public MediaStorage(@NonNull Uri uri) {
        this.uri = uri;
    }

    /**
     * Example: "/sdcard/a.mp4" also yields a file Uri for that same path, so hasUri returns true
     * after this constructor.
     */
    public MediaStorage(String path) {
        this.path = path;
        this.uri = Uri.fromFile(new File(path));
    }

    public MediaStorage(Parcel in) {
        path = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<MediaStorage> CREATOR = new Creator<MediaStorage>() {
        @Override
        public MediaStorage createFromParcel(Parcel in) {
            return new MediaStorage(in);
        }

        @Override
        public MediaStorage[] newArray(int size) {
            return new MediaStorage[size];
        }
    };
}
