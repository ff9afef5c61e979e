package app.signature;

import f.n0_2;

import b4.b_2;

import java.security.MessageDigest;

/**
 * Adds no bytes to a digest, so it leaves the hash unchanged.
 */
public final class EmptySignature implements b_2 {
    public static final EmptySignature INSTANCE = new EmptySignature();

    @n0_2
    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(@n0_2 MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
