/*
 * Sends an authorized GET to the usage history URL with no body or parameters, and passes
 * "results" as the only entry of the key array.
 */
package unnamed;

/**
 * 利用履歴（usageHist）。一覧は "results"。
 */
public class UsageHistoryApi extends BaseApiRepository {

    public void request(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getUsageHistUrl(), HttpRequest.HttpMethod.GET, null, null, new String[]{"results"}, callback);
    }
}
