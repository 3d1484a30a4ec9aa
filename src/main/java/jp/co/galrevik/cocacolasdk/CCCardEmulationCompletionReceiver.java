/*
 * Completion callback for card emulation: supplies system and service IDs, then receives a sent
 * flag and an optional error.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

public interface CCCardEmulationCompletionReceiver {

    public int getSystemId();
    public int getServiceId();

    public void onCompleteCardEmulation(CCVendingMachine sender, boolean sended, @Nullable CCError error);
}
