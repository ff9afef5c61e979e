/*
 * A plain holder that a reader fills by writing its public fields directly; the getters only read
 * them back, and getPath and getData share one field.
 */
package com.androidx.media;

/**
 * The MediaStore / OpenableColumns facts of one content Uri, as read by
 * app.assets.AssetPaths.queryMediaInfo. Sizes in bytes, times in ms (duration) or seconds (dates).
 */
public class MediaUriInfo {
    /**
     * Every field is public and mutable; a field the reader never assigns keeps Java's default,
     * null for strings and 0 for numbers, so 0 means no value rather than a real zero.
     */
    public String displayName;
    public String data;
    public String relativePath;
    public long size;
    public long duration;
    public long dateAdded;
    public long dateModified;
    public long dateTaken;
    public int width;
    public int height;
    public int rotate;

    public String getDisplayName() {
        return displayName;
    }

    public String getData() {
        return data;
    }

    /** The file path, the same value as getData(). */
    public String getPath() {
        return data;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotate() {
        return rotate;
    }
}
