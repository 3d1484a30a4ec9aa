/*
 * Sends a digital-ticket purchase command to a vending machine and turns the reply into a callback
 * result. purchaseProduct validates its inputs, builds the command-5 parameter map and gives
 * sendCommand a listener. That listener forwards each response to DTicketDidResponseCommand, which
 * derives a CCError, or null on success, and hands it to the caller's callback. No state is kept
 * between calls.
 */
package jp.co.galrevik.cocacoladigitalticket;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;

public class CCVendingMachineDTicketHelper  {

    /**
     * デジタルチケット通信のコールバック
     */
    public static abstract class CCDTicketBLEP2PClientCallback {
        /**
         * 商品購入結果を受け取ります.
         * @param error エラー情報付きインスタンス
         */
        public void onPurchaseProductInDTicket(CCVendingMachine vendingMachine, CCError error) {};

    }


    /**
     * Only command type 5, the one purchaseProduct sends, is handled; for other types the callback
     * is not called. The error is chosen in order: an existing error passes through unchanged,
     * then a nonzero resultcode gives a plain CCErrorRequestFailed, then a nonzero select result
     * gives CCErrorRequestFailed with a failedInfo map. If all three checks pass, error stays
     * null, which the callback sees as success.
     */
    private static void DTicketDidResponseCommand(CCVendingMachine vendingMachine, CCDTicketBLEP2PClientCallback callback, int commandtype, int resultcode, Map<String, Object> responseParams, @Nullable CCError error) {

        if (commandtype == 5) {
            if (error != null) {
                // 既にエラー
            } else if (resultcode != 0) {
                // エラーコードありで返却
                error = new CCError(CCError.CCErrorRequestFailed, null, null);
            } else if(((Number)responseParams.get("CCVMResponseParamSelectProductSelectResultKey")).intValue() != 0){
                // failedInfo always carries the raw select result; the product code and
                // temperature are added only when the response includes them, so receivers must
                // check for those keys.
                Map<String, Object> failedInfo = new HashMap<String,Object>();

                failedInfo.put("CCErrorSelectProductFailStateKey", responseParams.get("CCVMResponseParamSelectProductSelectResultKey"));

                if(responseParams.containsKey("CCVMResponseParamSelectProductBottlerProductCodeKey")){
                    failedInfo.put("CCErrorNotMatchBottlerProductCodeKey", responseParams.get("CCVMResponseParamSelectProductBottlerProductCodeKey"));
                }
                if(responseParams.containsKey("CCVMResponseParamSelectProductCoolTemperateKey")){
                    failedInfo.put("CCErrorNotMatchProductTemperatureKey", responseParams.get("CCVMResponseParamSelectProductCoolTemperateKey"));
                }
                error = new CCError(CCError.CCErrorRequestFailed, null, failedInfo);
            }
            // A null callback is allowed; the outcome is then dropped.
            if (callback != null) {
                callback.onPurchaseProductInDTicket(vendingMachine, error);
            }
        }
    }

    /**
     * 商品購入時のやりとり(デジタルチケット)
     * @param vendingMachine CCVendingMachineインスタンス
     * @param product 商品説明
     * @param ccjcAuthenticationKey CCJC認証鍵
     * @param ticket チケット
     * @throws CCException インスタンスエラー
     */
    public static void purchaseProduct(final CCVendingMachine vendingMachine, final CCDTicketBLEP2PClientCallback callback, CCVMProduct product, long ccjcAuthenticationKey, CCDTicket ticket) throws CCException {
        // Rejects the call before anything is sent when the machine reports no capability, lacks
        // digital-ticket support, or product or ticket is null; the thrown CCException wraps an
        // invalid-request error with an empty description.
        if (vendingMachine.getCapability() == null || vendingMachine.getCapability().isDigitalTicket() == false
                || product == null || ticket == null) {
            CCError error = CCErrorCocacolaDigitalTicketHelper.makeInvalidRequetError("");
            throw new CCException(error);
        }

        CCDTicketCommandParser parser = new CCDTicketCommandParser();

        Map<String, Object> parameters = new HashMap<String, Object>();
        // Fills the command parameters: process command byte 0x00, payment value 1, the product's
        // code and temperature, the CCJC key, and the ticket's block number and serial.
        parameters.put("CCVMCommandParamSelectProductProcessCommandKey", (byte) 0x00);
        parameters.put("CCVMCommandParamSelectProductPaymentKey", 1);
        parameters.put("CCVMCommandParamSelectProductBottlerProductCodeKey", product.getBottlerProductCode());
        parameters.put("CCVMCommandParamSelectProductCoolTemperateKey", product.getTemperature());
        parameters.put("CCVMCommandParamSelectProductCCJCCodeKey", ccjcAuthenticationKey);
        parameters.put("CCVMCommandParamSelectProductBlockNumber", ticket.getBlockNo());
        parameters.put("CCVMCommandParamSelectProductTicketSerial", ticket.getTicketSerial());

        // Command type 5 must match the check in DTicketDidResponseCommand, or responses never
        // reach the callback. The result comes back through the listener, not as a return value.
        vendingMachine.sendCommand(5, 0, parameters, parser, new CCVendingMachine.OnSendCommandListener() {
            @Override
            public void onSendCommand(int commandType, int result, Map<String, Object> params, CCError error) {
                DTicketDidResponseCommand(vendingMachine, callback, commandType, result, params, error);
            }
        });
    }

}
