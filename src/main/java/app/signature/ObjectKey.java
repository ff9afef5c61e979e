package app.signature;

import f.n0_2;

import b4.b_2;

import java.security.MessageDigest;

import v4.k_2;

public final class ObjectKey implements b_2 {
    public final Object value;

    public ObjectKey(@n0_2 Object object) {
        value = k_2.d(object);
    }

    @Override
    public void a(@n0_2 MessageDigest messageDigest) {
        // Only the toString text is digested, so two values with the same text give the same
        // digest even when equals says they differ.
        messageDigest.update(value.toString().getBytes(b_2.b));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return value.equals(other.value);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" +
               "object=" + value +
               '}';
    }
}
