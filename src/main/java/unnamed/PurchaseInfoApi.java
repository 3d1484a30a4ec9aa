/*
 * Fetches the purchase information with an authorized GET that sends no parameters and passes the
 * response to the callback.
 */
package unnamed;

/**
 * 購入情報（purchaseInfo）。
 */
public class PurchaseInfoApi extends BaseApiRepository {

    public void getPurchaseInfo(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getPurchaseInfoUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
