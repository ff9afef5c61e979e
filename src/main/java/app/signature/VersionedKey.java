/*
 * Glide key identified by an id string, a long version and an int version code. A null id is
 * stored as an empty string, so equals, hashCode and the digest never see null.
 */
package app.signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class VersionedKey implements Key {
    public final long version;
    public final int versionCode;

    @NonNull
    public final String id;

    public VersionedKey(@Nullable String id, long version, int versionCode) {
        this.id = id != null ? id : "";
        this.version = version;
        this.versionCode = versionCode;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        // Twelve fixed-width bytes, eight for the version and then four for the code, come before
        // the id bytes, so the numbers cannot run into the id text.
        digest.update(ByteBuffer.allocate(Long.BYTES + Integer.BYTES).putLong(version).putInt(versionCode).array());
        digest.update(id.getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a subclass instance never equals a plain
        // VersionedKey.
        if (o == null || getClass() != o.getClass()) return false;

        VersionedKey key = (VersionedKey) o;

        if (version != key.version) return false;
        if (versionCode != key.versionCode) return false;
        return id.equals(key.id);

    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (int) (version ^ (version >>> 32));
        result = 31 * result + versionCode;

        return result;
    }
}
