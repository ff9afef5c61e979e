/*
 * Carries one media entry between screens as a Parcelable: the Uri is fixed at construction, and
 * every other column is set afterwards through setters, some of which exist under a second name
 * that writes the same field. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them. Equality and hashing depend on the Uri alone, so two items read from
 * different queries match when they point at the same content.
 */
package com.androidx.picker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * One media file found in MediaStore (or picked by the system picker): its content Uri and the
 * columns read with it. Two items are equal when their Uris are. The tree reads and writes some
 * columns under two names (name / displayName, mime / mimeType, dir / relativePath,
 * path / data, contentUri / uri); each pair is one value.
 */
public class MediaItem implements Parcelable {

    /**
     * Final and the sole basis of equals and hashCode; a null Uri is allowed and equals only
     * another null Uri.
     */
    private final Uri uri;
    private String displayName;
    private String mimeType;
    private String data;
    private String relativePath;
    private long size;
    private long duration;
    private long dateAdded;
    private long dateModified;
    private long dateTaken;
    private int width;
    private int height;
    private int rotate;

    public MediaItem(Uri uri) {
        this.uri = uri;
    }

    /**
     * Must read in the same order and with the same types as writeToParcel; a new field has to go
     * at the same position in both, or every later value is read from the wrong bytes.
     */
    protected MediaItem(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        displayName = in.readString();
        mimeType = in.readString();
        data = in.readString();
        relativePath = in.readString();
        size = in.readLong();
        duration = in.readLong();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        dateTaken = in.readLong();
        width = in.readInt();
        height = in.readInt();
        rotate = in.readInt();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeString(data);
        dest.writeString(relativePath);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeLong(dateTaken);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rotate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; the platform looks it up by name to rebuild items, so
     * it must stay public, static and named CREATOR.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public Uri getUri() {
        return uri;
    }

    public Uri getContentUri() {
        return uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return displayName;
    }

    public void setName(String name) {
        this.displayName = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setMime(String mime) {
        this.mimeType = mime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPath() {
        return data;
    }

    /**
     * The folder path the loaders group this item under: the parent directory of its file, or
     * its relative path where MediaStore gives no file path.
     */
    public String getParentPath() {
        // A file path wins: for data "/sdcard/DCIM/Camera/a.jpg" this gives "/sdcard/DCIM/Camera",
        // while a bare name such as "a.jpg" has no parent and gives the empty string.
        if (data != null && !data.isEmpty()) {
            String parent = new java.io.File(data).getParent();
            return parent == null ? "" : parent;
        }
        // With no file path it falls back to relativePath as stored, so "DCIM/Camera/" keeps its
        // trailing slash; when that is null too it gives the empty string, so the method never
        // returns null.
        return relativePath == null ? "" : relativePath;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public void setDir(String dir) {
        this.relativePath = dir;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem)) {
            return false;
        }
        Uri other = ((MediaItem) o).uri;
        // Compares Uri values, not instances, so a copy rebuilt from a parcel equals the original.
        return uri == null ? other == null : uri.equals(other);
    }

    @Override
    public int hashCode() {
        // 0 for a null Uri keeps hashCode consistent with equals.
        return uri == null ? 0 : uri.hashCode();
    }
}
