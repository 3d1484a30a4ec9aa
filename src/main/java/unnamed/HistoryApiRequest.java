package unnamed;

/**
 * 利用履歴（usageHist）。本文をそのまま返す。
 */
public class HistoryApiRequest extends BaseApiRepository {

    public void execute(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getUsageHistUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
