/*
 * Reads EXIF metadata with androidx ExifInterface from a file path, a content Uri, an input stream
 * or a file descriptor, and maps it into an ExifData. Each loader builds an ExifInterface and
 * passes it to parseExif. Any Throwable is printed and turned into null, so an unreadable source
 * and a parse error look the same to the caller. parseExif keeps no state between calls: missing
 * text tags become empty strings, and missing integer tags become 0.
 */
package app.exif2

import android.content.ContentResolver
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import app.exif.ExifData
import java.io.FileDescriptor
import java.io.InputStream

class ExifMetadataReader : ExifParser {

    override fun loadFromPath(path: String): ExifData? {
        return try {
            parseExif(ExifInterface(path))
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    override fun loadFromUri(resolver: ContentResolver, uri: Uri): ExifData? {
        return try {
            var finalUri = uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android Q and later, MediaStore redacts location metadata unless the original
                // content is requested, so without this the GPS fields would come back empty.
                finalUri = MediaStore.setRequireOriginal(uri)
            }
            // A failed open, a refused permission or a null stream (the !! below) all give null.
            val ins = resolver.openInputStream(finalUri!!)
            // use closes the stream even when parsing fails; loadFromStream catches its own
            // errors, so its null result passes straight through.
            ins!!.use { loadFromStream(it) }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    override fun loadFromStream(inputStream: InputStream): ExifData? {
        return try {
            parseExif(ExifInterface(inputStream))
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    fun parseExif(e: ExifInterface): ExifData {
        val exifData = ExifData()
        val gps = ExifData.GpsInfo()
        // Orientation and both dimensions go through parseIntOrDefault, so an absent tag or a
        // value such as "abc" gives 0.
        exifData.orientation = parseIntOrDefault(e.getAttribute(ExifInterface.TAG_ORIENTATION), 0)
        exifData.make = e.getAttribute(ExifInterface.TAG_MAKE) ?: ""
        exifData.model = e.getAttribute(ExifInterface.TAG_MODEL) ?: ""
        exifData.software = e.getAttribute(ExifInterface.TAG_SOFTWARE) ?: ""
        exifData.flashCode = e.getAttribute(ExifInterface.TAG_FLASH) ?: ""
        exifData.lensModel = e.getAttribute(ExifInterface.TAG_LENS_MODEL) ?: ""
        exifData.width = parseIntOrDefault(e.getAttribute(ExifInterface.TAG_IMAGE_WIDTH), 0)
        exifData.height = parseIntOrDefault(e.getAttribute(ExifInterface.TAG_IMAGE_LENGTH), 0)
        // GPS values are kept as the raw attribute strings; nothing here converts them to decimal
        // degrees.
        gps.latitude = e.getAttribute(ExifInterface.TAG_GPS_LATITUDE) ?: ""
        gps.longitude = e.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) ?: ""
        gps.latitudeRef = e.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) ?: ""
        gps.longitudeRef = e.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) ?: ""
        gps.timestamp = e.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) ?: ""
        gps.datestamp = e.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) ?: ""
        gps.processingMethod = e.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) ?: ""
        gps.areaInformation = e.getAttribute(ExifInterface.TAG_GPS_AREA_INFORMATION) ?: ""
        exifData.captureDate = e.getAttribute(ExifInterface.TAG_DATETIME) ?: ""
        exifData.lensMake = e.getAttribute(ExifInterface.TAG_LENS_MAKE) ?: ""
        exifData.isoSpeed = e.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY) ?: ""
        exifData.aperture = e.getAttribute(ExifInterface.TAG_F_NUMBER) ?: ""
        exifData.shutterSpeed = e.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) ?: ""
        exifData.exposureBias = e.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE) ?: ""
        exifData.meteringMode = e.getAttribute(ExifInterface.TAG_METERING_MODE) ?: ""
        // whiteBalance takes the light-source tag, while whiteBalanceMode on the next line takes
        // the white-balance tag.
        exifData.whiteBalance = e.getAttribute(ExifInterface.TAG_LIGHT_SOURCE) ?: ""
        exifData.whiteBalanceMode = e.getAttribute(ExifInterface.TAG_WHITE_BALANCE) ?: ""
        exifData.focalLength = e.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) ?: ""
        exifData.description = e.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION) ?: ""
        // gps is always attached, and its fields are empty strings when the image carries no GPS
        // tags.
        exifData.gps = gps
        return exifData
    }

    @Suppress("SameParameterValue")
    private fun parseIntOrDefault(value: String?, defaultValue: Int): Int {
        return try {
            // A null value throws NullPointerException here and is caught just like a
            // NumberFormatException, so null gives 0, "6" gives 6 and "6.0" gives 0, each failure
            // after a printed stack trace.
            value!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        }
    }

    override fun loadFromFileDescriptor(fileDescriptor: FileDescriptor): ExifData? {
        return try {
            val e: ExifInterface = ExifInterface(fileDescriptor)
            parseExif(e)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

}
