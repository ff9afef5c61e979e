package com.androidx.media;

/**
 * A MediaStore row of a media Uri: file path (DATA), size in bytes, display name and MIME type.
 */
public class MediaUriInfo {
    public String data;
    public long size;
    public String displayName;
    public String mimeType;

    public String getData() {
        return data;
    }

    public long getSize() {
        return size;
    }
}
