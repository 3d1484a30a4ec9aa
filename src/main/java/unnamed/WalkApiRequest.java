/*
 * Makes two authorized calls to the walk API. getWalkInfo sends a GET with weekly and campaign in
 * the array argument, and setPrimary sends a POST with every optional argument null. Both report
 * through the caller's callback.
 */
package unnamed;

/**
 * 歩数チャレンジの情報（walk/）。
 */
public class WalkApiRequest extends BaseApiRepository {

    /**
     * 歩数チャレンジの情報。週間（weekly）とキャンペーン（campaign）の一覧を含む。
     */
    public void getWalkInfo(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getWalkInfoUrl(), HttpRequest.HttpMethod.GET, null, null,
                new String[]{"weekly", "campaign"}, callback);
    }

    /**
     * 歩数の取得元をこの端末にする。
     */
    public void setPrimary(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getSetPrimaryWalkUrl(), HttpRequest.HttpMethod.POST, null, null, null, callback);
    }
}
