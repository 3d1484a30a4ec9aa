/*
 * Passes two non-null strings unchanged to the base class's two-argument constructor.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class NamedPairException extends BasePairException {

  public NamedPairException(final @NonNull String val1, final @NonNull String val2) {
    super(val1, val2);
  }

}
