/*
 * Carries a backend name, optional extras bytes and a Priority as a TransportContext with
 * content-based equality, plus a builder whose setters reject a null name or priority and whose
 * build() fails until both are set.
 */
package com.google.android.datatransport.runtime;

import androidx.annotation.RestrictTo;

import com.google.android.datatransport.Priority;

import androidx.annotation.Nullable;

import java.util.Arrays;

public final class c_2 extends TransportContext {

  public final String backendName;
  public final byte[] extras;
  public final Priority priority;

  /**
   * Performs no null checks and keeps the extras array as passed; equals and hashCode dereference
   * backendName and priority, so the builder's checks are what keep them non-null.
   */
  public c_2(String backendName, @Nullable byte[] extras, Priority priority) {
    this.backendName = backendName;
    this.extras = extras;
    this.priority = priority;
  }

  @Override
  public String getBackendName() {
    return backendName;
  }

  @Nullable
  @Override
  public byte[] getExtras() {
    return extras;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TransportContext) {
      TransportContext that = (TransportContext) o;
      // Accepts any TransportContext, not only c_2; extras are compared by content with
      // Arrays.equals, so two null arrays match and null never matches a non-null array.
      return this.backendName.equals(that.getBackendName()) && Arrays.equals(this.extras, that instanceof c_2 ? ((c_2) that).extras : that.getExtras()) && this.priority.equals(that.getPriority());

    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in equals order, multiplies by 1000003 then XORs in that
    // field's hash; null extras contribute Arrays.hashCode(null), which is 0.
    int hash = 1;
    hash *= 1000003;
    hash ^= backendName.hashCode();
    hash *= 1000003;
    hash ^= Arrays.hashCode(extras);
    hash *= 1000003;
    hash ^= priority.hashCode();
    return hash;
  }

  public static final class b_2 extends Builder {
    public String backendName;
    public byte[] extras;
    public Priority priority;

    @Override
    public Builder setBackendName(String backendName) {
      if (backendName == null) {
        throw new NullPointerException("Null backendName");
      }
      this.backendName = backendName;
      return this;
    }

    @Override
    public Builder setExtras(@Nullable byte[] extras) {
      this.extras = extras;
      return this;
    }

    @Override
    public Builder setPriority(Priority priority) {
      if (priority == null) {
        throw new NullPointerException("Null priority");
      }
      this.priority = priority;
      return this;
    }

    @Override
    public TransportContext build() {
      // Collects every missing property so that one exception names them all, e.g. with both unset
      // the message is "Missing required properties: backendName priority"; extras may stay null.
      String missing = "";
      if (this.backendName == null) {
        missing += " backendName";
      }
      if (this.priority == null) {
        missing += " priority";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new c_2(this.backendName, this.extras, this.priority);
    }
  }
}
