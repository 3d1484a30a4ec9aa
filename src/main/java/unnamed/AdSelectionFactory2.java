/*
 * Returns a fresh, unconfigured builder for a request that persists an ad-selection result, on
 * each call.
 */
package unnamed;

import android.adservices.adselection.PersistAdSelectionResultRequest;

public final class AdSelectionFactory2 {

   public static PersistAdSelectionResultRequest.Builder newBuilder() {
      return new PersistAdSelectionResultRequest.Builder();
   }
}
