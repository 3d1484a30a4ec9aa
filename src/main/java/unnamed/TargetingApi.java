/*
 * Sends advertising ID and tracker data to the server through authorized requests. Each method
 * fills a parameter map and passes it, with an endpoint and an HTTP method, to requestAuthorized.
 * fetchTrackerNews takes both values from what VmApp has stored; the other two methods take them
 * from the caller.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 広告ID・トラッカーまわりのAPI（旧API）。
 */
public class TargetingApi extends ApiClient {

    /**
     * 広告IDとトラッカートークンの組を登録する。
     */
    public void sendTrackerUsersHist(String googleAdId, String trackerToken, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("googleAdId", googleAdId);
        params.put("trackerToken", trackerToken);
        requestAuthorized(ApiEndpoints.getCreateTrackerUsersHistUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }

    /**
     * 保存済みの広告IDとトラッカートークンに結び付くお知らせ。
     */
    public void fetchTrackerNews(ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        // The values sent are the ones VmApp holds at call time, so an earlier registration has to
        // have stored them.
        params.put("googleAdId", VmApp.getInstance().getGoogleAdid());
        params.put("trackerToken", VmApp.getInstance().getTrackerToken());
        requestAuthorized(ApiEndpoints.getTrackerNewsUrl(), HttpRequest.HttpMethod.GET, params, null, callback);
    }

    /**
     * 広告IDと広告トラッキングの許可状態を送る。
     */
    public void sendTargetingId(String googleAdId, int permissionStatus, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("googleAdId", googleAdId);
        // permissionStatus goes into the map as an Integer, not as text.
        params.put("permissionStatus", permissionStatus);
        requestAuthorized(ApiEndpoints.getUpdateTargetingIdUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }
}
