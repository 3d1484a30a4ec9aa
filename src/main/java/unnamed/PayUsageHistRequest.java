/*
 * Builds the query for one page of usage history and sends it as an authorized GET, passing lastId
 * and count through unchanged, with "usageHist" as the response key.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay! の利用履歴（wallet/usageHistory）。lastId -1 が先頭ページ、count 0 はサーバーの既定件数。
 */
public class PayUsageHistRequest extends BaseApiRepository {

    public void requestUsageHistory(long lastId, int count, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("lastId", lastId);
        params.put("count", count);
        requestAuthorized(ApiEndpoints.getUsageHistoryUrl(), HttpRequest.HttpMethod.GET, null, params,
                new String[]{"usageHist"}, callback);
    }
}
