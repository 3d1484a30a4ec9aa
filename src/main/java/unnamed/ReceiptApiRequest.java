/*
 * Requests the receipt entry history with an authorized GET that sends no parameters, passing the
 * response to the callback.
 */
package unnamed;

/**
 * レシート応募の履歴（receipt_info/history）。本文をそのまま返す。
 */
public class ReceiptApiRequest extends BaseApiRepository {

    public void getReceiptHistory(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getReceiptInfoHistoryUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
