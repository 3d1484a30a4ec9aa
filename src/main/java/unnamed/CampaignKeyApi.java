/*
 * Fetches the campaign key with an authorized GET request and passes the response to the callback.
 */
package unnamed;

/**
 * キャンペーンキーの取得（旧API）。
 */
public class CampaignKeyApi extends ApiClient {

    public void fetchCampaignKey(ApiCallback4<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getCampaignKeyUrl(), HttpRequest.HttpMethod.GET, null, null, callback);
    }
}
