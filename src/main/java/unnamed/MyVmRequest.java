/*
 * Wraps the favorite-machine endpoints: a GET for the list, and a POST that updates one machine's
 * name, theme and favorite flag. Both are authorized and report through the callback.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * マイ自販機（お気に入り）のAPI。
 */
public class MyVmRequest extends BaseApiRepository {

    public void fetchMyVmList(ResponseCallback<ApiResponse> callback) {
        requestAuthorized(ApiEndpoints.getMyVmFavoriteListUrl(), HttpRequest.HttpMethod.GET, null, null, null, callback);
    }

    /**
     * 自販機の名前・テーマ・お気に入り状態を更新する。
     */
    public void updateFavorite(String vmId, String name, int theme, int isFav, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("vmId", vmId);
        params.put("name", name);
        params.put("theme", theme);
        params.put("isFav", isFav);
        // The fourth argument stays null and the map goes in the fifth; isFav travels as an int,
        // not a boolean.
        requestAuthorized(ApiEndpoints.getMyVmFavoriteUrl(), HttpRequest.HttpMethod.POST, null, params, null, callback);
    }
}
