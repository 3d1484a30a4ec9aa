/*
 * Static helper that returns a new GetAdSelectionDataRequest.Builder on each call; callers set its
 * fields and build it.
 */
package unnamed;

import android.adservices.adselection.GetAdSelectionDataRequest;

public final class AdSelectionDataRequestFactory {
    public static GetAdSelectionDataRequest.Builder newBuilder() {
        return new GetAdSelectionDataRequest.Builder();
    }
}
