/*
 * Predicate that tests any object, null included, for a match.
 */
package unnamed;

import androidx.annotation.Nullable;

public interface ObjectMatcher {
	boolean matches(@Nullable Object object);
}
