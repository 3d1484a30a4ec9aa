/*
 * Issues an authorized GET to the stamp collection URL through requestAuthorized. It passes two
 * nulls, the names brandStamps and specialStamps, and the caller's callback.
 */
package unnamed;

public class StampsApi extends BaseApiRepository {

    /**
     * スタンブ情報を取得
     */
    public void loadStamps(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getStampCollectionUrl(),
                HttpRequest.HttpMethod.GET, null, null, new String[]{"brandStamps", "specialStamps"}, callback);
    }
}
