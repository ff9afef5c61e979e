package app.signature;

import f.n0_2;
import f.p0_2;

import b4.b_2;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class VersionedKey implements b_2 {
    public final long version;
    public final int versionCode;

    @n0_2
    public final String id;

    public VersionedKey(@p0_2 String id, long version, int versionCode) {
        // A null id is stored as an empty string, so equals and hashCode never see null.
        this.id = id != null ? id : "";
        this.version = version;
        this.versionCode = versionCode;
    }

    @Override
    public void a(@n0_2 MessageDigest digest) {
        // Twelve bytes are written first: the long version, then the int versionCode, big-endian.
        // The id bytes follow; changing order or widths changes every digest.
        digest.update(ByteBuffer.allocate(Long.BYTES + Integer.BYTES).putLong(version).putInt(versionCode).array());
        digest.update(id.getBytes(b_2.b));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes keeps a subclass instance from equalling this class.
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
