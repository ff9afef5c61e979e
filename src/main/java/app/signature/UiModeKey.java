/*
 * Glide key that combines the app-version signature with the night-mode bits of the current
 * configuration, so cached images differ between light and dark mode and across app versions.
 * create builds the key from a context. The digest takes the signature first, then the mode as
 * four big-endian bytes.
 */
package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.load.Key;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.util.Util;

public final class UiModeKey implements Key {

    public final int uiMode;
    public final Key signature;

    public UiModeKey(int uiMode, Key signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @NonNull
    public static Key create(@NonNull Context context) {
        Key signature = AppVersionSignature.forContext(context);
        // Only the night-mode bits of the ui mode take part in the key
        return new UiModeKey(context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK, signature);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        signature.updateDiskCacheKey(digest);
        digest.update(ByteBuffer.allocate(Integer.BYTES).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeKey) {
            UiModeKey other = (UiModeKey) o;
            return uiMode == other.uiMode && signature.equals(other.signature);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash mixes the signature's hash with the mode, the same two fields that equals
        // compares.
        return Util.hashCode(signature, uiMode);
    }

}
