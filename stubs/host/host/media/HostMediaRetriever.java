/*
 * Robolectric host stand-in (test class path only) for the device's MediaMetadataRetriever: before
 * Robolectric's retriever answers, the facts of the file behind the path or Uri are read by
 * Debian's ffprobe (HostMedia). Named as a shadow in src/test/resources/robolectric.properties.
 */
package host.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaMetadataRetriever.class)
public class HostMediaRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        // A path that names no file gets no facts and no exception here, whereas the platform's
        // setDataSource throws IllegalArgumentException.
        HostMedia.describe(null, DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        HostMedia.describe(context, DataSource.toDataSource(context, uri), uri.toString());
        super.setDataSource(context, uri);
    }
}
