/*
 * Reports a purchase whose product came out late: the transaction id goes under "othwid" and the
 * delay-notification choice under "isDelayNotification" in the form JsonParser gives it, sent as
 * an authorized POST to the product discharged endpoint with the result handed to the callback.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;

/**
 * 排出の遅れた購入の登録（product/discharged）。
 */
public class PurchaseApi extends BaseApiRepository {

    public void postDelayedPurchase(String transactionId, boolean delayNotificationRequired, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("othwid", transactionId);
        params.put("isDelayNotification", JsonParser.convertBooleanToJsonBool(delayNotificationRequired));
        requestAuthorized(ApiEndpoints.getProductDischargedUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback);
    }
}
