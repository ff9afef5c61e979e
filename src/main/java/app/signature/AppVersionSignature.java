package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import b4.b_2;

import f.i1_2;
import f.n0_2;
import f.p0_2;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps one signature per package name in a map that all threads share.
 */
public final class AppVersionSignature {

    public static final String tag = "AppVersionSignature";
    public static final ConcurrentMap<String, b_2> signatureCache = new ConcurrentHashMap<>();

    @p0_2
    public static PackageInfo packageInfo(@n0_2 Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /* flags */);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    // Without package info a random value is used, so no earlier cache entry matches
    @n0_2
    public static String versionString(@p0_2 PackageInfo packageInfo) {
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    @n0_2
    public static b_2 forContext(@n0_2 Context context) {
        String packageName = context.getPackageName();
        // Once stored, a package's signature stays the same until clearCache, so a random fallback
        // value also stays fixed for that time.
        b_2 signature = signatureCache.get(packageName);
        if (signature == null) {
            signature = create(context);
            b_2 existing = signatureCache.putIfAbsent(packageName, signature);
            // Another thread may have stored a signature first
            if (existing != null) {
                signature = existing;
            }
        }
        return signature;
    }

    @n0_2
    public static b_2 create(@n0_2 Context context) {
        // The version code becomes a decimal string, e.g. 42 gives "42".
        String versionCode = versionString(packageInfo(context));
        return new ObjectKey(versionCode);
    }

    /**
     * The next forContext call reads the version again, or draws a new random value if the package
     * still cannot be resolved.
     */
    @i1_2
    public static void clearCache() {
        signatureCache.clear();
    }
}
