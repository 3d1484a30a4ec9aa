/*
 * Declares, as deprecated, one accessor that returns a non-null string label.
 */
package unnamed;

import androidx.annotation.NonNull;

@Deprecated
public interface Labeled2 {
    @NonNull
    String getLabel();
}
