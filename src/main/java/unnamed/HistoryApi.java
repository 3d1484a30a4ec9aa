package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 購入履歴・チケット履歴のページ取得（旧API）。sinceId 0 が先頭ページ。
 */
public class HistoryApi extends ApiClient {

    public void fetchPurchaseHistory(long sinceId, int count, ApiCallback4<ApiResponse> callback) {
        requestWithKey(ApiEndpoints.getPurchaseHistUrl(), HttpRequest.HttpMethod.GET, pageParams(sinceId, count), "purchaseHists", callback);
    }

    public void fetchTicketHistory(long sinceId, int count, ApiCallback4<ApiResponse> callback) {
        requestWithKey(ApiEndpoints.getTicketHistUrl(), HttpRequest.HttpMethod.GET, pageParams(sinceId, count), "ticketHists", callback);
    }

    private static Map<String, Object> pageParams(long sinceId, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("sinceId", sinceId);
        params.put("count", count);
        return params;
    }
}
