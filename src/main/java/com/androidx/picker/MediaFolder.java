/*
 * Groups media items under a folder name and path, with a checked flag for the picker; equality
 * and hashing use only name and path, so a HashMap or list lookup finds the existing folder for a
 * new row.
 */
package com.androidx.picker;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A folder of media items as the MediaStore loaders group them. Two folders are equal when their
 * name and path are, which is how the loaders merge rows into an existing folder.
 */
public class MediaFolder {

    public String name;

    public String path;

    public ArrayList<MediaItem> items;

    public boolean checked;

    /** The first item, or null for an empty folder. */
    public MediaItem getCover() {
        // items may be null as well as empty, and both give no cover.
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaFolder)) {
            return false;
        }
        MediaFolder other = (MediaFolder) o;
        return Objects.equals(name, other.name) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path);
    }
}
