package app.media3

import android.net.Uri
import android.os.Build
import android.provider.MediaStore

/**
 * Provides URIs for media stores and external media storage.
 *
 * This object contains URIs for various media types such as images, videos, and audio
 * for both primary and external storage. It also provides a method to check if the Android
 * version is Q or later for accessing the appropriate storage volume.
 *
 *
 * ```kotlin
 * val imagesUri = MediaStoreUris.imagesUri
 * ```
 *
 */
internal object MediaStoreUris {
    /**
     * URI for images on external storage.
     */
    val imagesUri: Uri =
        if (isAndroidQOrLater()) {
            // VOLUME_EXTERNAL exists only from Q on, so older versions fall back to the legacy
            // EXTERNAL_CONTENT_URI. Each URI is chosen once, when this object is first
            // initialized, and does not change afterwards.
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

    /**
    * URI for videos on external storage.
    */
    val videosUri: Uri =
        if (isAndroidQOrLater()) {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }

    /**
     * URI for audio on external storage.
     */
    val audioUri: Uri =
        if (isAndroidQOrLater()) {
            MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        }

    /**
    * URI for images on primary external storage.
    */
    val primaryImagesUri: Uri =
        if (isAndroidQOrLater()) {
            // VOLUME_EXTERNAL_PRIMARY also exists only from Q on. Below Q, the primary and the
            // all-volume URIs are the same legacy constant, so callers cannot tell them apart
            // there.
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

    /**
     * URI for videos on primary external storage.
     */
    val primaryVideosUri: Uri =
        if (isAndroidQOrLater()) {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }

    /**
     * URI for audio on primary external storage.
     */
    val primaryAudioUri: Uri =
        if (isAndroidQOrLater()) {
            MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        }

    /**
     * Checks if the Android version is Q or later.
     *
     * @return `true` if the Android version is Q or later, otherwise `false`.
     */
    fun isAndroidQOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

}
