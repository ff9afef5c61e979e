package app.transfer

import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import app.exif.MimeTypes
import app.media3.AppLogger
import app.media3.FilePaths

/**
 * Builds MediaStore insert values. A numeric field left at 0 counts as unset: dates fall back to
 * the current time in build(), and size is left out.
 */
class MediaValuesBuilder(val relativePath: String, val displayName: String, val mimeType: String, size:
Long = 0L, dateAdded: Long = 0L, dateModified: Long = 0L, dateTaken: Long = 0L, width: Int = 0,
                         height: Int = 0, orientation: Int = 0, duration: Long = 0L) {

    private var size: Long = size
        private set
    private var dateAdded: Long = dateAdded
        private set
    private var dateModified: Long = dateModified
        private set
    private var dateTaken: Long = dateTaken
        private set
    private var width: Int = width
        private set
    private var height: Int = height
        private set
    private var orientation: Int = orientation
        private set
    private var duration: Long = duration
        private set


    companion object Factory {
        fun create(
            folderPath: String,
            filename: String,
            mimeType: String
        ): MediaValuesBuilder {
            return MediaValuesBuilder(folderPath, filename, mimeType)
        }
    }


    fun setSize(size: Long): MediaValuesBuilder {
        this.size = size
        return this
    }

    fun setDateAdded(dateAdded: Long): MediaValuesBuilder {
        this.dateAdded = dateAdded
        return this
    }

    fun setDateModified(dateModified: Long): MediaValuesBuilder {
        this.dateModified = dateModified
        return this
    }

    fun setDateTaken(dateTaken: Long): MediaValuesBuilder {
        this.dateTaken = dateTaken
        return this
    }

    fun setWidth(width: Int): MediaValuesBuilder {
        this.width = width
        return this
    }

    fun setHeight(height: Int): MediaValuesBuilder {
        this.height = height
        return this
    }

    fun setOrientation(orientation: Int): MediaValuesBuilder {
        this.orientation = orientation
        return this
    }

    /**
     * Shares the field with setDurationMillis, so the value is in milliseconds.
     */
    fun setDuration(duration: Long): MediaValuesBuilder {
        this.duration = duration
        return this
    }

    /**
     * Sets the duration of media in milliseconds.
     * Applicable to audio and video files.
     * @param durationMillis Duration in milliseconds.
     * @return MediaValueBuilder for method chaining.
     */
    fun setDurationMillis(durationMillis: Long): MediaValuesBuilder {
        this.duration = durationMillis
        return this
    }

    /**
     * Sets dimensions of media, applicable to image and video files.
     * @param width Width of the media.
     * @param height Height of the media.
     * @param orientation Orientation of the media, applicable to image files.
     * @return MediaValueBuilder for method chaining.
     */
    fun setDimensions(width: Int, height: Int, orientation: Int): MediaValuesBuilder {
        this.width = width
        this.height = height
        this.orientation = orientation
        return this
    }

    /**
     * Sets dimensions and duration of media, applicable to video files.
     * @param width Width of the media.
     * @param height Height of the media.
     * @param durationMillis Duration in milliseconds.
     * @return MediaValueBuilder for method chaining.
     */
    fun setDimensionsAndDuration(width: Int, height: Int, durationMillis: Long): MediaValuesBuilder {
        this.width = width
        this.height = height
        this.duration = durationMillis
        return this
    }

    /**
     * Sets dimensions, duration, and orientation of media, primarily used for video files.
     * @param width Width of the media.
     * @param height Height of the media.
     * @param durationMillis Duration in milliseconds.
     * @param orientation Orientation of the media.
     * @return MediaValueBuilder for method chaining.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    fun setDimensionsDurationOrientation(width: Int, height: Int, durationMillis: Long, orientation:
                                         Int): MediaValuesBuilder {
        this.width = width
        this.height = height
        this.duration = durationMillis
        this.orientation = orientation
        return this
    }

    /**
     * Builds and returns ContentValues based on media type.
     * @return ContentValues with appropriate media details for insertion.
     */
    fun build(): ContentValues {
        val values = ContentValues()
        // The display name is also used as TITLE.
        values.put(MediaStore.MediaColumns.TITLE, displayName)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)

        // Set timestamps: If no date set, use current time
        val currentTimeMillis = System.currentTimeMillis()
        // build() writes the fallback time back into the field, so a second build() reuses the
        // first call's time. DATE_ADDED and DATE_MODIFIED are stored in seconds, so 5999 ms
        // becomes 5.
        if (dateAdded <= 0) {
            dateAdded = currentTimeMillis
        }
        values.put(
            MediaStore.MediaColumns.DATE_ADDED,
            dateAdded / 1000
        )

        if (dateModified <= 0) {
            dateModified = currentTimeMillis
        }
        values.put(
            MediaStore.MediaColumns.DATE_MODIFIED,
            dateModified / 1000
        )

        // A size of 0 or less leaves the column unset.
        if (size > 0) {
            values.put(MediaStore.MediaColumns.SIZE, size)
        }

        // DATE_TAKEN stays in milliseconds, unlike the two columns above.
        if (dateTaken <= 0) {
            dateTaken = currentTimeMillis
        }
        // From Q it is written for every MIME type. Below Q it is written only for images and
        // videos.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken)
        } else if (MimeTypes.isImage(mimeType) || MimeTypes.isVideo(mimeType)
        ) {
            values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken)
        }




        // Extended attributes for image, video, or audio files
        if (MimeTypes.isImage(mimeType)) {
            values.put(MediaStore.MediaColumns.WIDTH, width)
            values.put(MediaStore.MediaColumns.HEIGHT, height)
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation)
        } else if (MimeTypes.isVideo(mimeType)) {
            values.put(MediaStore.MediaColumns.WIDTH, width)
            values.put(MediaStore.MediaColumns.HEIGHT, height)
            // Video orientation is written only from Q on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.VideoColumns.ORIENTATION, orientation)
            }
            // The duration is in milliseconds.
            values.put(MediaStore.Audio.AudioColumns.DURATION, duration)
        } else if (MimeTypes.isAudio(mimeType)) {
            values.put(MediaStore.Audio.AudioColumns.DURATION, duration)
        }else{
            // Other types get only the common columns.
            AppLogger.warning("ContentValuesHelper build unSupport mimetype: $mimeType")
        }

        // Set relative path for file storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            values.put(MediaStore.MediaColumns.IS_PENDING, true)
        } else {
            // Below Q the full path goes into DATA, joined from relativePath and displayName.
            val dataPath = FilePaths.joinPath(relativePath, displayName)
            @Suppress("DEPRECATION")
            values.put(MediaStore.MediaColumns.DATA, dataPath)
        }

        return values
    }
}
