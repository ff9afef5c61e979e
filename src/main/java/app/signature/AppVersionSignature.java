/*
 * Produces a Glide cache key tied to the app's installed version code. Keys are cached per package
 * name in a concurrent map, so package info is normally resolved once until clearCache runs.
 * forContext is the entry point: on a miss it builds a key through create, versionString and
 * packageInfo. When threads race, it keeps whichever key was stored first.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.load.Key;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AppVersionSignature {

    public static final String tag = "AppVersionSignature";
    public static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap<>();

    @Nullable
    public static PackageInfo packageInfo(@NonNull Context context) {
        try {
            // Flags 0 request only the basic package info, which already includes the version
            // code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /* flags */);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    // Without package info a random value is used, so no earlier cache entry matches
    @NonNull
    public static String versionString(@Nullable PackageInfo packageInfo) {
        // For example, version code 42 becomes the key text "42".
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    @NonNull
    public static Key forContext(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key signature = signatureCache.get(packageName);
        if (signature == null) {
            signature = create(context);
            Key existing = signatureCache.putIfAbsent(packageName, signature);
            // Another thread may have stored a signature first
            if (existing != null) {
                signature = existing;
            }
        }
        return signature;
    }

    @NonNull
    public static Key create(@NonNull Context context) {
        String versionCode = versionString(packageInfo(context));
        return new ObjectKey(versionCode);
    }

    @VisibleForTesting
    public static void clearCache() {
        // After this, later forContext calls rebuild their keys, so a changed version code is read
        // again.
        signatureCache.clear();
    }
}
