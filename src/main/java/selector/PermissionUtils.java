/*
 * Chooses the read permissions a picker needs for a media type and checks whether all of them are
 * granted. Below Android 13 every type maps to READ_EXTERNAL_STORAGE. From Android 13 on, the type
 * selects the READ_MEDIA permissions. shouldRequestPermission combines the two, and
 * createSettingsIntent leads to the system page for changing them.
 */
package selector;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.github.lorlezo.ExpectMediaType;

/**
 * Media read permissions of the picker. From Android 13 each media kind has its own permission
 * (audio is the UNKNOWN kind of the picker); before, one storage permission covers all.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static String[] getPermissions(ExpectMediaType type) {
        // Android 13 is TIRAMISU (API 33); earlier versions ignore the type entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        // Every type not named below, including UNKNOWN, falls to READ_MEDIA_AUDIO.
        switch (type) {
            case IMAGE:
                return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            case VIDEO:
                return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
            case IMAGE_AND_VIDEO:
                // Both are required, so IMAGE_AND_VIDEO counts as granted only when images and
                // video are both granted.
                return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            default:
                return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted. An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while the app cannot read all media of the kind: not granted, or (Android 14) only
     * the photos and videos the user selected.
     */
    public static boolean shouldRequestPermission(Context context, ExpectMediaType type) {
        // True exactly when at least one permission from getPermissions(type) is not granted; no
        // other access state is examined.
        return !hasPermissions(context, getPermissions(type));
    }

    /** Opens the app details page of the system settings, where the permissions are changed. */
    public static Intent createSettingsIntent(String packageName) {
        // The package-scheme Uri directs the settings page to this one app.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }
}
