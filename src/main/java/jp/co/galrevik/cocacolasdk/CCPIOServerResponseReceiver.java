/*
 * A single shared PIO receiver that identifies itself with service ID 0x0001 and system ID 0x0002
 * and hands each PIO response on to a callback supplied by the application. Callers get the
 * instance from defaultReceiver and register a CCPIOServerResponseReceiverCallback with
 * setCallback. onRespondPIOWithResult then forwards the vending machine, data, length and error,
 * with the receiver itself added as the first argument.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

/**
 * CCPIOServerResponseReceiver
 */
public class CCPIOServerResponseReceiver implements CCPIOReceiver {
    private static CCPIOServerResponseReceiver sDefaultReceiver = null;
    private CCPIOServerResponseReceiverCallback mCallback;

    /**
     * Private, so defaultReceiver is the only way to get an instance.
     */
    private CCPIOServerResponseReceiver() {
    }

    /**
     * @return CCPIOServerResponseReceiver
     */
    public static CCPIOServerResponseReceiver defaultReceiver() {
        // Created on the first call; later calls return the same receiver and the callback already
        // set on it.
        if (sDefaultReceiver == null) {
            sDefaultReceiver = new CCPIOServerResponseReceiver();
        }
        return sDefaultReceiver;
    }

    /**
     * @return CCPIOServerResponseReceiverCallback
     */
    public CCPIOServerResponseReceiverCallback getCallback() {
        return mCallback;
    }

    /* (非 Javadoc)
     * @see jp.co.galrevik.cocacolasdk.CCPIOReceiver#getServiceId()
     */
    @Override
    public int getServiceId() {
        return 0x0001;
    }

    /* (非 Javadoc)
     * @see jp.co.galrevik.cocacolasdk.CCPIOReceiver#getSystemId()
     */
    @Override
    public int getSystemId() {
        return 0x0002;
    }

    /* (非 Javadoc)
     * @see jp.co.galrevik.cocacolasdk.CCPIOReceiver#onRespondPIOWithResult(jp.co.galrevik.cocacolasdk.CCVendingMachine, int, int, jp.co.galrevik.cocacolasdk.CCError)
     */
    @Override
    public void onRespondPIOWithResult(CCVendingMachine vendingMachine, int rawdata, int length, @Nullable CCError error) {
        // With no callback set, or after setCallback(null), the response is dropped.
        if (this.mCallback != null) {
            this.mCallback.onRespondPIOWithResult(this, vendingMachine, rawdata, length, error);
        }
    }

    /**
     * @param callback CCPIOServerResponseReceiverCallback
     */
    public void setCallback(CCPIOServerResponseReceiverCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Abstract with an empty default method, so a subclass overrides only what it needs and a
     * callback that does not override it does nothing.
     */
    public abstract static class CCPIOServerResponseReceiverCallback {
        /**
         * @param serverResponse         CCPIOServerResponseReceiver
         * @param vendingMachineResponse CCVendingMachine
         * @param rawdata                対象箇所の応答データ
         * @param length                 受信長
         * @param error                  CCError
         */
        public void onRespondPIOWithResult(CCPIOServerResponseReceiver serverResponse, CCVendingMachine vendingMachineResponse, int rawdata, int length, @Nullable CCError error) {
        }
    }
}
