/*
 * Callbacks for when a vending machine's card emulation starts and ends.
 */
package jp.co.galrevik.cocacolasdk;

public interface CCCardEmulationReceiver {
    public void onStartCardEmulation(CCVendingMachine sender);
    public void onEndCardEmulation(CCVendingMachine sender);
}
