/*
 * Builds a new InspectionCompanion.UninitializedPropertyMapException on each call, for the caller
 * to throw.
 */
package unnamed;

import android.view.inspector.InspectionCompanion;

public final class UninitializedExceptionFactory {
    public static InspectionCompanion.UninitializedPropertyMapException create() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
