/*
 * Empty marker interface whose use is restricted to the library group.
 */
package app.exif.internal;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LibraryScopeMarker {
}
