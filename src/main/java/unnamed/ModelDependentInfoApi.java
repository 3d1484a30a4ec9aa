/*
 * Requests the per-device settings from the old API: the device model and OS release go as GET
 * parameters on an authorized request, and the callback receives the response.
 */
package unnamed;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 端末機種ごとの設定値（旧API）。
 */
public class ModelDependentInfoApi extends ApiClient {

    public void request(ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        requestAuthorized(ApiEndpoints.getModelDependentInfoUrl(), HttpRequest.HttpMethod.GET, params, null, callback);
    }
}
