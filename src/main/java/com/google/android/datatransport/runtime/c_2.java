package com.google.android.datatransport.runtime;

import androidx.annotation.RestrictTo;

import com.google.android.datatransport.Priority;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Value holder for a backend name, optional extras and a priority; equality compares extras by
 * content.
 */
public final class c_2 extends TransportContext {

  public final String a;
  public final byte[] b;
  public final Priority c;

  public c_2(String backendName, @Nullable byte[] extras, Priority priority) {
    this.a = backendName;
    // The array is stored as given, not copied, so later changes by the caller show through.
    this.b = extras;
    this.c = priority;
  }

  @Override
  public String getBackendName() {
    return a;
  }

  @Nullable
  @Override
  public byte[] getExtras() {
    return b;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  @Override
  public Priority getPriority() {
    return c;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TransportContext) {
      TransportContext that = (TransportContext) o;
      // Reads the field directly for c_2 peers and uses the getter otherwise; Arrays.equals treats
      // two null extras as equal.
      return this.a.equals(that.getBackendName()) && Arrays.equals(this.b, that instanceof c_2 ? ((c_2) that).b : that.getExtras()) && this.c.equals(that.getPriority());

    }
    return false;
  }

  @Override
  public int hashCode() {
    // Fields are hashed in the same order equals compares them, each step multiplied by 1000003
    // and then XORed; null extras hash to 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(b);
    h$ *= 1000003;
    h$ ^= c.hashCode();
    return h$;
  }

  public static final class b_2 extends Builder {
    public String a;
    public byte[] b;
    public Priority c;

    @Override
    public Builder setBackendName(String backendName) {
      if (backendName == null) {
        throw new NullPointerException("Null backendName");
      }
      this.a = backendName;
      return this;
    }

    @Override
    public Builder setExtras(@Nullable byte[] extras) {
      this.b = extras;
      return this;
    }

    @Override
    public Builder setPriority(Priority priority) {
      if (priority == null) {
        throw new NullPointerException("Null priority");
      }
      this.c = priority;
      return this;
    }

    @Override
    public TransportContext build() {
      // Collects every missing required property so one exception names them all, e.g. "
      // backendName priority"; extras may stay null.
      String missing = "";
      if (this.a == null) {
        missing += " backendName";
      }
      if (this.c == null) {
        missing += " priority";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new c_2(this.a, this.b, this.c);
    }
  }
}
