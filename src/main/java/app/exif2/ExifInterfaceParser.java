/*
 * Reads EXIF metadata from a file descriptor, a file path, a content URI or an input stream by
 * building an Android ExifInterface and copying a fixed set of its tags into an ExifData with a
 * nested GpsInfo through extractMetadata. loadFromUri only opens a stream from the ContentResolver
 * and delegates to loadFromStream, which closes that stream whatever the outcome. The descriptor
 * and stream loaders call ExifInterfaceHelper.initialize() before building the ExifInterface,
 * while the path loader does not. Failures are printed as stack traces and turned into a null
 * return instead of an exception.
 */
package app.exif2;

import android.content.ContentResolver;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import app.exif.ExifData;
import util.IoUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An basic implementation to wrap {@link ExifInterface}.
 */
@Deprecated
public class ExifInterfaceParser implements ExifParser {

    /**
     * {@inheritDoc}
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @Override
    public ExifData loadFromFileDescriptor(@NonNull final FileDescriptor fd) {
        try {
            // Runs before the ExifInterface is built, both here and in loadFromStream.
            ExifInterfaceHelper.initialize();
            // Nothing in this method closes fd, so the caller keeps ownership of it.
            final ExifInterface exifInterface = ExifInterfaceDescriptorFactory
                    .createFromDescriptor(fd);
            return extractMetadata(exifInterface);
        } catch (final IOException e) {
            // Reading or parsing failures land here, and the method falls through to the null
            // return.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ExifData loadFromPath(@NonNull final String filePath) {
        try {
            // The path constructor is used without an API level requirement and without
            // ExifInterfaceHelper.initialize(), unlike the descriptor and stream loaders.
            final ExifInterface exifInterface = new ExifInterface(filePath);
            return extractMetadata(exifInterface);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @Override
    public ExifData loadFromUri(@NonNull final ContentResolver contentResolver, @NonNull final Uri uri) {
        // Held outside the try only so it can be passed on; closing it is left to loadFromStream.
        InputStream inputStream = null;

        try {
            inputStream = contentResolver.openInputStream(uri);
            // loadFromStream closes the stream; a missing resource, a refused permission or a null
            // stream gives null.
            return loadFromStream(inputStream);

        } catch (final FileNotFoundException | RuntimeException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @Override
    public ExifData loadFromStream(@NonNull final InputStream inputStream) {
        try {
            ExifInterfaceHelper.initialize();
            final ExifInterface exifInterface = ExifInterfaceStreamFactory.createFromStream(inputStream);
            return extractMetadata(exifInterface);
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally means the caller's stream is closed on success and failure alike,
            // so it cannot be read again afterwards.
            IoUtils.closeQuietly(inputStream);
        }

        return null;
    }

    /**
     * Wraps the attributes of an {@link ExifInterface} into {@link ExifData}.
     */
    @Nullable
    public final ExifData extractMetadata(@NonNull final ExifInterface exifInterface) {
        // getAttribute returns null for absent tags; string fields then get an empty string and
        // int fields fall back to 0.
        final ExifData metadata = new ExifData();

        // General Exif Info.
        metadata.setOrientation(parseIntOrDefault(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION), 0));
        metadata.setMake(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_MAKE));
        metadata.setModel(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_MODEL));
        metadata.setSoftware(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_SOFTWARE));
        metadata.setFlashCode(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_FLASH));
        // An absent width tag gives null, Integer.parseInt(null) throws NumberFormatException, and
        // parseIntOrDefault keeps the default 0; height and orientation are handled the same way.
        metadata.setWidth(parseIntOrDefault(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH), 0));
        metadata.setHeight(parseIntOrDefault(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH), 0));
        metadata.setCaptureDate(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_DATETIME));
        metadata.setAperture(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_F_NUMBER));
        // From API 24 the ISO value is read through TAG_ISO_SPEED_RATINGS, and below it through
        // TAG_ISO; both fill the same isoSpeed field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            metadata.setIsoSpeed(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_ISO_SPEED_RATINGS));
        } else {
            metadata.setIsoSpeed(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_ISO));
        }

        // Bias, metering mode and light source tag constants exist from API 24; below that the
        // four fields stay unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            metadata.setShutterSpeed(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_EXPOSURE_TIME));
            metadata.setExposureBias(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_EXPOSURE_BIAS_VALUE));
            metadata.setMeteringMode(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_METERING_MODE));
            metadata.setWhiteBalance(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_LIGHT_SOURCE));
        }
        // White balance mode, focal length and description are read on every API level.
        metadata.setWhiteBalanceMode(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_WHITE_BALANCE));
        metadata.setFocalLength(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_FOCAL_LENGTH));
        metadata.setDescription(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_IMAGE_DESCRIPTION));

        // Exif Info for GPS.
        final ExifData.GpsInfo gpsInfo = new ExifData.GpsInfo();
        // GPS coordinates are copied as raw attribute strings, with their hemisphere references
        // kept in separate fields; nothing here converts them to degrees.
        gpsInfo.setLatitude(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_GPS_LATITUDE));
        gpsInfo.setLongitude(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_GPS_LONGITUDE));
        gpsInfo.setLatitudeRef(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_GPS_LATITUDE_REF));
        gpsInfo.setLongitudeRef(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_GPS_LONGITUDE_REF));
        gpsInfo.setTimestamp(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_GPS_TIMESTAMP));
        gpsInfo.setDatestamp(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_GPS_DATESTAMP));
        gpsInfo.setProcessingMethod(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_GPS_PROCESSING_METHOD));
        gpsInfo.setAreaInformation(getAttributeOrEmpty(exifInterface, ExifInterface.TAG_GPS_AREA_INFORMATION));
        // The GpsInfo is attached even when the image has no GPS tags, so the result then holds a
        // GpsInfo with empty strings.
        metadata.setGps(gpsInfo);

        return metadata;
    }

    /**
     * The attribute's text, or an empty string for an absent tag, as the non-null fields expect.
     */
    private static String getAttributeOrEmpty(@NonNull final ExifInterface exifInterface, final String tag) {
        final String value = exifInterface.getAttribute(tag);
        return value != null ? value : "";
    }

    /**
     * Returns the parsed int, or defaultValue when str is null or not a valid decimal int; with
     * defaultValue 0, "6" gives 6 while "abc" gives 0.
     */
    public final int parseIntOrDefault(final String str, final int defaultValue) {
        int value = defaultValue;

        try {
            value = Integer.parseInt(str);
        } catch (final NumberFormatException e) {
            // value still holds defaultValue here because the failed parse never assigned it.
            e.printStackTrace();
        }

        return value;
    }
}
