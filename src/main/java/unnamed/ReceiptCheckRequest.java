/*
 * Asks the server, by an authorized GET with no headers, body or extra options, whether receipt
 * entry is under maintenance.
 */
package unnamed;

/**
 * レシート応募がメンテナンス中でないかの確認（receipt/maintenance）。
 */
public class ReceiptCheckRequest extends BaseApiRepository {

    public void send(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getReceiptMaintenanceUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
