/*
 * Shared receiver that passes card-emulation completion for receipts to one callback set by the
 * app. defaultReceiver creates the single instance on first use. getServiceId and getSystemId
 * report the ids from CCReceiptDefine, and onCompleteCardEmulation forwards the result through
 * whatever callback setCallback stored.
 */
package jp.co.galrevik.cocacolareceipt;

import androidx.annotation.Nullable;

import jp.co.galrevik.cocacolasdk.CCCardEmulationCompletionReceiver;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;

/**
 * カードエミュレーションのコールバック.(OpenReceiptコマンドで指定された宛先にカードエミュレーションの結果を返す）
 */
public class CCReceiptCardEmulationCompletionReceiver implements CCCardEmulationCompletionReceiver  {

    private static CCReceiptCardEmulationCompletionReceiver sDefaultReceiver;
    /**
     * Holds at most one callback; setCallback replaces it, and null turns forwarding off.
     */
    private CCReceiptCardEmulationCompletionReceiverCallback mCallback;

    /**
     * レシートのカードエミュレーション終了通知の共通レシーバーを取得します.
     * @return レシートのカードエミュレーション終了の共通レシーバーのインスタンス
     */
    public static CCReceiptCardEmulationCompletionReceiver defaultReceiver() {
        if (sDefaultReceiver == null) {
            sDefaultReceiver = new CCReceiptCardEmulationCompletionReceiver();
        }
        return sDefaultReceiver;
    }

    @Override
    public int getServiceId() {
        // Reads static fields of CCReceiptDefine (3 here, 1 for the system id), so changing those
        // fields changes what this receiver reports.
        return CCReceiptDefine.ROYALTY_SERVICEID;
    }

    @Override
    public int getSystemId() {
        return CCReceiptDefine.COCACOLA_SYSTEMID;
    }

    @Override
    public void onCompleteCardEmulation(CCVendingMachine vending, boolean succeeded, @Nullable CCError error) {
        // Reads the field once into a local, so the null check and the call use the same callback
        // even if setCallback runs in between.
        CCReceiptCardEmulationCompletionReceiverCallback callback = mCallback;
        if (callback != null) {
            callback.onCompleteReceiptCardEmulation(this, vending, succeeded, error);
        }
    }

    /**
     * レシートカードエミュレーションの終了コールバック取得
     * @return レシートカードエミュレーションの終了コールバック
     */
    public CCReceiptCardEmulationCompletionReceiverCallback getCallback() {
        return mCallback;
    }

    /**
     * カードエミュレーションの終了コールバックのセット
     * @param callback カードエミュレーションの終了コールバック
     */
    public void setCallback(CCReceiptCardEmulationCompletionReceiverCallback callback) {
        mCallback = callback;
    }

    /**
     * カードエミュレーション終了時のコールバック
     */
    public static abstract class CCReceiptCardEmulationCompletionReceiverCallback {
        /**
         * OpenReceiptコマンドを送信後にカードエミュレータからのレシート発行が終了した場合に呼ばれます.
         * @param error エラー情報付きインスタンス
         */
        public void onCompleteReceiptCardEmulation(CCReceiptCardEmulationCompletionReceiver receiver, CCVendingMachine vending, boolean succeeded, @Nullable CCError error) {};
    };

}
