package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

/**
 * PIO受信Interface
 */
public interface CCPIOReceiver {

    /**
     * @return ServiceIdを返す。
     */
    public int getServiceId();

    /**
     * @return SystemIdを返す。
     */
    public int getSystemId();

    /**
     * PIO通信応答を処理する。
     *
     * @param vendingMachine CCVendingMachine
     * @param rawdata        対象箇所の応答データ
     * @param length         受信長
     * @param error          CCError
     */
    public void onRespondPIOWithResult(CCVendingMachine vendingMachine, int rawdata, int length, @Nullable CCError error);
}
