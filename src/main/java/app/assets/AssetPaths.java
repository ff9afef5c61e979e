package app.assets;

import android.net.Uri;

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
}
