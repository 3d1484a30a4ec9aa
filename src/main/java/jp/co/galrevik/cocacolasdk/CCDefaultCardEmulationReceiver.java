/*
 * Implements CCCardEmulationReceiver by forwarding start and end events to the callback the app
 * sets, passing itself and the vending machine. Until a callback is set, or after it is set to
 * null, events are dropped.
 */
package jp.co.galrevik.cocacolasdk;

/**
 * カードエミュレーションに関するイベント通知を受け取る
 */
public class CCDefaultCardEmulationReceiver implements CCCardEmulationReceiver{

    // カードエミュレーションの開始・終了を通知するコールバック
    public static abstract class CCDefaultCardEmulationReceiverCallback {
        public void onEndCardEmulation(CCDefaultCardEmulationReceiver receiver, CCVendingMachine vendingMachine) {}

        public void onStartCardEmulation(CCDefaultCardEmulationReceiver receiver, CCVendingMachine vendingMachine) {}
    }

    private static CCDefaultCardEmulationReceiver sDefaultReceiver;
    private CCDefaultCardEmulationReceiverCallback mCallback;

    /**
     * Created on first call and reused afterwards, so a callback set on it stays in effect for all
     * later events.
     */
    public static CCDefaultCardEmulationReceiver defaultReceiver()  {
        if(sDefaultReceiver == null) {
            sDefaultReceiver = new CCDefaultCardEmulationReceiver();
        }
        return sDefaultReceiver;
    }

    public CCDefaultCardEmulationReceiverCallback getCallback() {
        return mCallback;
    }

    @Override
    public void onEndCardEmulation(final CCVendingMachine vendingMachine) {
        if (mCallback != null) {
            mCallback.onEndCardEmulation(CCDefaultCardEmulationReceiver.this, vendingMachine);
        }
    }

    @Override
    public void onStartCardEmulation(final CCVendingMachine vendingMachine) {
        if (mCallback != null) {
            mCallback.onStartCardEmulation(CCDefaultCardEmulationReceiver.this, vendingMachine);
        }
    }

    public void setCallback(CCDefaultCardEmulationReceiverCallback callback) {
        mCallback = callback;
    }

}
