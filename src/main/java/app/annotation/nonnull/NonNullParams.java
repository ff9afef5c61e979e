/*
 * Empty interface whose annotations make parameters non-null by default and return values checked.
 */
package app.annotation.nonnull;

import com.google.errorprone.annotations.CheckReturnValue;

import javax.annotation.ParametersAreNonnullByDefault;

@CheckReturnValue
@ParametersAreNonnullByDefault
public interface NonNullParams {
}
