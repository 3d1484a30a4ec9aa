/*
 * Returns a new, empty Health Connect Metadata.Builder on every call.
 */
package unnamed;

import android.health.connect.datatypes.Metadata;

public final class MetadataBuilderFactory {

    public static Metadata.Builder newBuilder() {
        return new Metadata.Builder();
    }
}
