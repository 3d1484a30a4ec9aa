/*
 * Sends three authorized requests through requestAuthorized from the base repository, and each
 * reports to the caller's callback. fetchSettings and updateChangeValue share the app-setting URL,
 * using GET to read and POST to write. requestReset posts to the launch-date URL with null header
 * and parameter maps instead of empty ones.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;

public class StampApi extends BaseApiRepository {
    public void fetchSettings(ResponseCallback<ApiResponse> responseCallback) {
        Map<String, Object> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        String url = ApiEndpoints.getAppSettingUrl();
        requestAuthorized(url, HttpRequest.HttpMethod.GET, headers, params, null, responseCallback);
    }

    public void updateChangeValue(int type, boolean changeValue, ResponseCallback<ApiResponse> responseCallback) {
        Map<String, Object> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        // The boolean goes through JsonParser for its JSON form rather than being stored as a Java
        // Boolean.
        params.put("changeValue", JsonParser.convertBooleanToJsonBool(changeValue));

        String url = ApiEndpoints.getAppSettingUrl();
        requestAuthorized(url, HttpRequest.HttpMethod.POST, headers, params, null, responseCallback);
    }

    public void requestReset(ResponseCallback<ApiResponse> responseCallback) {
        String url = ApiEndpoints.getLaunchLatestDateTimeUpdateUrl();
        requestAuthorized(url, HttpRequest.HttpMethod.POST, null, null, null, responseCallback);
    }
}
