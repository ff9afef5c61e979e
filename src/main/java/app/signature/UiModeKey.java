package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import b4.b_2;

import f.n0_2;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import v4.m_2;

/**
 * Key made of another signature plus the night-mode bits, so keys built in day and night mode
 * differ even for the same app version.
 */
public final class UiModeKey implements b_2 {

    public final int uiMode;
    public final b_2 signature;

    public UiModeKey(int uiMode, b_2 signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @n0_2
    public static b_2 create(@n0_2 Context context) {
        b_2 signature = AppVersionSignature.forContext(context);
        // Only the night-mode bits of the ui mode take part in the key
        return new UiModeKey(context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK, signature);
    }

    @Override
    public void a(@n0_2 MessageDigest digest) {
        // The wrapped signature goes in first, then uiMode as four big-endian bytes; changing this
        // order changes every digest.
        signature.a(digest);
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
        return m_2.p(signature, uiMode);
    }

}
