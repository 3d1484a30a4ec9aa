package unnamed;

import android.health.connect.datatypes.DataOrigin;

/**
 * A factory for {@link DataOrigin} builders.
 *
 */
public final class DataOriginFactory {

    /**
     * Initialize a new data origin instance of {@link DataOrigin.Builder}.
     *
     * @return A new instance of {@link DataOrigin.Builder}.
     */
    public static DataOrigin.Builder newBuilder() {
        // Returns a new builder on each call, so callers never share builder state.
        return new DataOrigin.Builder();
    }
}
