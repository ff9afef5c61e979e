package app.assets;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.androidx.media.MediaUriInfo;

/**
 * Paths of the files bundled under src/main/assets.
 */
public final class AssetPaths {
    public static final String ASSET_ROOT = "file:///android_asset/";

    private AssetPaths() {
    }

    /** The Uri a WebView loads for the asset at the given relative path. */
    public static Uri resolve(String assetPath) {
        return Uri.parse(ASSET_ROOT + assetPath);
    }

    /** MediaStore collection of videos on external storage. */
    public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /** Reads the MediaStore row of a media Uri, or null when it has none. */
    public static MediaUriInfo queryMediaInfo(Context context, Uri uri) {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            MediaUriInfo info = new MediaUriInfo();
            info.data = cursor.getString(0);
            info.size = cursor.getLong(1);
            info.displayName = cursor.getString(2);
            info.mimeType = cursor.getString(3);
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
