/*
 * Fetches the AR campaign list with an authorized GET to the campaign URL and hands the response
 * to the callback.
 */
package unnamed;

/**
 * ARキャンペーンの一覧（本文は ARCampaign の JSON）。
 */
public class ArApi extends BaseApiRepository {

    public void getArCampaign(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getArCampaignUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
