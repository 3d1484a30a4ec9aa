package unnamed;

/**
 * スタンプカードの取得（stampCard）。
 */
public class HttpRequestBuilder extends BaseApiRepository {

    public void getStampCards(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getStampCardUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }
}
