/*
 * Handles the end of card emulation for the ticket service. It reports the system and service ids
 * from CCDTicketDefine and passes each completion to an optional callback, along with itself, the
 * machine and the error. defaultReceiver gives one shared instance, created on first use.
 */
package jp.co.galrevik.cocacoladigitalticket;

import androidx.annotation.Nullable;

import jp.co.galrevik.cocacolasdk.CCCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;

public class CCDTicketCardEmulationCompletionReceiver implements CCCardEmulationCompletionReceiver {
    private static CCDTicketCardEmulationCompletionReceiver sDefaultReceiver;
    private CCDTicketCardEmulationCompletionReceiverCallback mCallback;

    /**
     * The default method does nothing, so a subclass overrides only what it needs.
     */
    public static abstract class CCDTicketCardEmulationCompletionReceiverCallback {
        public void onCompleteDTicketCardEmulation(CCDTicketCardEmulationCompletionReceiver receiver, CCVendingMachine machine, @Nullable CCError error) {
        }
    }

    /**
     * The instance is created on the first call and returned unchanged after that, so a callback
     * set on it is seen by every user of the default receiver.
     */
    public static CCDTicketCardEmulationCompletionReceiver defaultReceiver() {
        if (sDefaultReceiver == null) {
            sDefaultReceiver = new CCDTicketCardEmulationCompletionReceiver();
        }
        return sDefaultReceiver;
    }

    public CCDTicketCardEmulationCompletionReceiverCallback getCallback() {
        return this.mCallback;
    }

    @Override
    public int getServiceId() {
        return CCDTicketDefine.DTICKET_SERVICEID;
    }

    @Override
    public int getSystemId() {
        return CCDTicketDefine.COCACOLA_SYSTEMID;
    }

    @Override
    public void onCompleteCardEmulation(CCVendingMachine machine, boolean succeeded, @Nullable CCError error) {
        CCDTicketCardEmulationCompletionReceiverCallback callback = this.mCallback;
        if (callback != null) {
            callback.onCompleteDTicketCardEmulation(this, machine, error);
        }
    }

    public void setCallback(CCDTicketCardEmulationCompletionReceiverCallback callback) {
        this.mCallback = callback;
    }
}
