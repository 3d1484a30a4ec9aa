package unnamed;

import android.adservices.adselection.AdSelectionConfig;

/** Factory class for creating {@link AdSelectionConfig.Builder} instances. */
public final class AdSelectionFactory {

    /** Returns builder for {@link AdSelectionConfig} objects. */
    public static AdSelectionConfig.Builder newBuilder() {
        // Returns a new, unconfigured builder on every call.
        return new AdSelectionConfig.Builder();
    }
}
