package app.exif

import android.text.TextUtils
import app.exif2.CoordinateFormatter

/**
 * Container for EXIF metadata extracted from media files.
 */
class ExifData {

    var orientation: Int = 0

    var make: String = getEmptyValue()

    var model: String = getEmptyValue()

    var software: String = getEmptyValue()

    var description: String = getEmptyValue()

    var captureDate: String = getEmptyValue()
    var isoSpeed: String = getEmptyValue()

    var aperture: String = getEmptyValue()

    var shutterSpeed: String = getEmptyValue()

    var focalLength: String = getEmptyValue()

    var flashCode: String = getEmptyValue()
    var width: Int = 0

    var height: Int = 0

    var lensModel: String = getEmptyValue()

    var lensMake: String = getEmptyValue()

    var exposureBias: String = getEmptyValue()

    var whiteBalance: String = getEmptyValue()

    var whiteBalanceMode: String = getEmptyValue()

    var meteringMode: String = getEmptyValue()

    var sceneType: String = getEmptyValue()
    var gps: GpsInfo = GpsInfo()

    // Utility methods
    fun getEmptyValue(): String = ""

    /**
     * Reversal puts bit 0 at index 0, so index i holds bit i. For example, "25" becomes "11001"
     * and then "10011". Blank or non-integer codes give empty.
     */
    fun getBinaryFlags(): String {
        if (!TextUtils.isEmpty(flashCode)) {
            try {
                val binaryString = Integer.toBinaryString(flashCode.toInt())
                return binaryString.reversed() // Reverse bit order
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return getEmptyValue()
    }

    /** Focal length given as a "num/den" fraction, converted to a millimetre text; empty if not parseable. */
    val focalLengthMm: String
        get() {
            // For example, "35/10" gives "3.5 mm". A zero denominator gives an Infinity or NaN
            // text rather than an error, because float division does not throw. No slash, or more
            // than one, gives empty.
            if (focalLength.contains("/")) {
                try {
                    val parts = focalLength.split("/")

                    if (parts.size == 2) {
                        val value = parts[0].toFloat() / parts[1].toFloat()
                        return "$value mm"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return getEmptyValue()
        }

    /** Checks the lowest bit of the flash code. */
    fun isFlashFired(): Boolean {
        val binaryFlags = getBinaryFlags()
        // Odd codes, such as 25, count as fired. An unparseable code counts as not fired.
        return binaryFlags.isNotEmpty() && binaryFlags[0] == '1'
    }

    /**
     * GPS coordinates and metadata.
     */
    class GpsInfo {

        var latitude: String = ""

        var longitude: String = ""

        var latitudeRef: String = ""

        var longitudeRef: String = ""

        var timestamp: String = ""

        var datestamp: String = ""

        var processingMethod: String = ""

        var areaInformation: String = ""

        /**
         * Only non-emptiness is checked, not that the values parse; references are not required.
         */
        fun hasCoordinates(): Boolean =
            !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)

        /**
         * Latitude in decimal degrees, as parsed by [GpsConverter.toDegrees].
         */
        fun getLatitudeDegrees(): Double = GpsConverter.toDegrees(latitude)

        /** Latitude formatted for display. */
        fun getFormattedLatitude(): String = CoordinateFormatter.formatLongitudeAndLatitude(latitude)

        /**
         * Longitude in decimal degrees, as parsed by [GpsConverter.toDegrees].
         */
        fun getLongitudeDegrees(): Double = GpsConverter.toDegrees(longitude)

        /** Longitude formatted for display. */
        fun getFormattedLongitude(): String = CoordinateFormatter.formatLongitudeAndLatitude(longitude)
    }
}
