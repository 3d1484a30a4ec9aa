/*
 * Fetches the must-buy items with an authorized GET that sends no parameters, passing the response
 * to the callback.
 */
package unnamed;

/**
 * おすすめ商品（Must Buy）の取得（旧API）。
 */
public class MustBuyApi extends ApiClient {

    public void getMustBuy(ApiCallback4<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getMustBuyUrl(), HttpRequest.HttpMethod.GET, null, null, callback);
    }
}
