/*
 * Calls the pass endpoints: fetching the contract, checking whether an exchange is possible, and
 * exchanging a pass ticket for a product at a vending machine. All three are authorized requests
 * that report to the callback. Only the exchange sends a parameter map, holding the transaction,
 * cashless flag, ticket serial and product, plus the machine codes that putVmCodes adds.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.vmapp.api.model.JsonParser;

/**
 * 定額パスのAPI。
 */
public class PassContractApi extends BaseApiRepository {

    public void getPassContract(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getPassContractUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }

    /**
     * パスで交換できる状態かを確認する。
     */
    public void requestValidExchange(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getValidExchangeUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }

    /**
     * パスのチケットで製品と交換する。
     */
    public void requestExchange(String transactionId, boolean isVersion200Device, long ticketSerial, Object productId,
            CCVMInfo vmInfo, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("othwid", transactionId);
        params.put("isCashless", JsonParser.convertBooleanToJsonBool(isVersion200Device));
        params.put("ticketSerial", ticketSerial);
        params.put("productId", productId);
        // With a null vmInfo, the three machine codes are simply left out of the request.
        putVmCodes(params, vmInfo);
        requestAuthorized(ApiEndpoints.getTicketExchangeUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback);
    }

    /**
     * 自販機のコード（CampaignRequest と同じ桁数の0埋め）。機器情報がなければ送らない。
     */
    public static void putVmCodes(Map<String, Object> params, CCVMInfo vmInfo) {
        if (vmInfo == null) {
            return;
        }
        // Codes are zero-padded to 2, 10 and 10 characters; for example, bottler code 5 becomes
        // "05" and machine code 12345 becomes "0000012345".
        params.put("bottlersCode", StringUtils.padStart(String.valueOf(vmInfo.getBottlerCode()), 2, '0'));
        params.put("machineCode", StringUtils.padStart(String.valueOf(vmInfo.getMachineCode()), 10, '0'));
        params.put("locationCode", StringUtils.padStart(String.valueOf(vmInfo.getLocationCode()), 10, '0'));
    }
}
