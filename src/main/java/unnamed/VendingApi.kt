/*
 * Each function builds an optional parameter map and passes it, with a URL from ApiEndpoints, to
 * requestAuthorized, handing the callback on unchanged. No response is parsed here. The two GET
 * calls that take a campaign key share campaignParams.
 */
package unnamed

import jp.co.galrevik.cocacolasdk.CCVMInfo
import jp.co.galrevik.cocacolasdk.CCVMProduct
import jp.co.galrevik.vmapp.api.model.JsonParser

/**
 * Pay!（外部決済）のAPI。
 */
class VendingApi : BaseApiRepository() {

    /** 決済の認証（pay/authorize）。 */
    fun fetchCardList(callback: ResponseCallback<ApiResponse>) {
        requestAuthorized(ApiEndpoints.getAuthorizeUrl(), HttpRequest.HttpMethod.POST, null, null, null, callback)
    }

    /** 複数決済の設定（pay/multi_payment/settings）。 */
    fun fetchCampaignInfo(campaignKey: String?, callback: ResponseCallback<ApiResponse>) {
        // campaignParams returns an empty map for a null or empty key, so the GET is sent without
        // campaignKey rather than with an empty value.
        requestAuthorized(ApiEndpoints.getMultiPaymentSettingsUrl(), HttpRequest.HttpMethod.GET, null, campaignParams(campaignKey), null, callback)
    }

    /** 登録済みの決済カード（pay/card）。 */
    fun fetchCardListByCampaign(campaignKey: String?, callback: ResponseCallback<ApiResponse>) {
        requestAuthorized(ApiEndpoints.getPaymentCardUrl(), HttpRequest.HttpMethod.GET, null, campaignParams(campaignKey), null, callback)
    }

    /** 直前の購入のレシート（pay/purchaseReceipt）。 */
    fun fetchServiceStatus(callback: ResponseCallback<ApiResponse>) {
        requestAuthorized(ApiEndpoints.getPurchaseReceiptUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback)
    }

    /** 利用する決済サービスの変更（pay/paymentMethod）。 */
    fun postServiceType(serviceType: Int, callback: ResponseCallback<ApiResponse>) {
        val params = HashMap<String, Any?>()
        params["serviceType"] = serviceType
        requestAuthorized(ApiEndpoints.getPaymentMethodUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback)
    }

    /** 端末で処理中の決済の状態（purchase/transactionError）。 */
    fun postTerminalId(terminalId: String?, callback: ResponseCallback<ApiResponse>) {
        val params = HashMap<String, Any?>()
        // terminalId may be null and then goes into the map as a null value.
        params["terminalId"] = terminalId
        requestAuthorized(ApiEndpoints.getPurchaseTransactionErrorUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback)
    }

    /**
     * 購入の仮登録（wapi/createTicketBuyingTemp）。製品と自販機のコード、決済チケットを送る。
     */
    fun postPurchase(vmProduct: CCVMProduct, vmInfo: CCVMInfo?, paymentType: Int, isCashless: Boolean,
                     transactionId: String?, handler: ResponseCallback<ApiResponse>, isProduct: Boolean) {
        // The transaction ID goes under "othwid", and both flags go through
        // JsonParser.convertBooleanToJsonBool instead of being sent as Kotlin Booleans. Product
        // code, price and temperature are copied from the CCVMProduct.
        val params = HashMap<String, Any?>()
        params["othwid"] = transactionId
        params["paymentType"] = paymentType
        params["isCashless"] = JsonParser.convertBooleanToJsonBool(isCashless)
        params["isProduct"] = JsonParser.convertBooleanToJsonBool(isProduct)
        params["productCode"] = vmProduct.bottlerProductCode
        params["price"] = vmProduct.price
        params["temperature"] = vmProduct.temperature
        // PassContractApi.putVmCodes adds the machine codes from vmInfo to this same map, so it
        // must run before the request is built; vmInfo may be null here.
        PassContractApi.putVmCodes(params, vmInfo)
        requestAuthorized(ApiEndpoints.getCreateTicketBuyingTempUrl(), HttpRequest.HttpMethod.POST, null, params, null, handler)
    }

    /**
     * Returns a new mutable map on every call, so the caller can add more entries without
     * affecting other requests.
     */
    private fun campaignParams(campaignKey: String?): HashMap<String, Any?> {
        val params = HashMap<String, Any?>()
        if (!campaignKey.isNullOrEmpty()) {
            params["campaignKey"] = campaignKey
        }
        return params
    }
}
