/*
 * Builds and sends asynchronous HTTP API calls, then turns each JSON reply into an ApiResponse or
 * an error code for the caller's callback. The request methods differ only in whether an access
 * token is added and which array keys are extracted. Every path ends in executeRequest, which logs
 * the call, creates an AsyncRequestTask, stores it in the request field and runs it on the shared
 * executor. When the reply arrives, the result key decides success. On success, the remaining
 * top-level values go into a map and each named array becomes a list of maps.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.common.VmApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiClient {
    /**
     * Holds the most recently started task, and each executeRequest call replaces it. Error
     * callbacks read this field at callback time and hand it to the caller.
     */
    public AsyncRequestTask request;

    public static AsyncRequestTask getRequest(ApiClient client) {
        return client.request;
    }

    /**
     * Name of the status field checked in every reply. A subclass may override it, and the
     * response handler both tests for this field and strips it from the result map.
     */
    public String getResultKey() {
        return "result";
    }

    /**
     * This adds the access token, because it forwards to requestAuthorized with a one-element key
     * array.
     */
    public void requestWithKey(final String url, final HttpRequest.HttpMethod type, final Map<String, Object> params, final String key, final ApiCallback4<ApiResponse> callback) {
        requestAuthorized(url, type, params, new String[]{key}, callback);
    }

    /**
     * A non-null caller map is modified in place, and a null map becomes a fresh HashMap. An
     * accessToken already present is kept, and no token is added when the app has none.
     */
    public void requestAuthorized(final String url, final HttpRequest.HttpMethod type, final Map<String, Object> params, final String[] keys, final ApiCallback4<ApiResponse> callback) {
        Map<String, Object> inewparams;
        if (params == null) {
            inewparams = new HashMap<>();
        } else {
            inewparams = params;
        }
        if (!inewparams.containsKey("accessToken")) {
            String accessToken = VmApp.getInstance().getAccessToken();
            if (accessToken != null) {
                inewparams.put("accessToken", accessToken);
            }
        }
        executeRequest(url, type, inewparams, keys, callback);
    }

    /**
     * Sends the parameters as given, without adding an access token, and extracts the single array
     * stored under key.
     */
    public void requestWithEntryKey(final String url, final HttpRequest.HttpMethod type, final Map<String, Object> params, final String key, final ApiCallback4<ApiResponse> callback) {
        executeRequest(url, type, params, new String[]{key}, callback);
    }

    public final void executeRequest(final String url, final HttpRequest.HttpMethod type, final Map<String, Object> params, final String[] entryKeys, final ApiCallback4<ApiResponse> callback) {
        Logger2.logDivider();
        Logger2.logInfo("API CLASS: " + getClass());
        Logger2.logInfo("URL=" + url);
        // The access token is masked before the parameters are logged
        Map<String, Object> loggedParams = params == null ? null : new HashMap<>(params);
        if (loggedParams != null && loggedParams.containsKey("accessToken")) {
            loggedParams.put("accessToken", "****");
        }
        Logger2.logInfo("Params=" + loggedParams);
        Logger2.logDivider();

        // Adapts the task's string callback to the caller's ApiResponse callback. Transport errors
        // and maintenance notices pass straight through.
        request = new AsyncRequestTask(type, params, new ApiCallback4<String>() {

            @Override
            public void onError(final int requestCode, final int errorCode, AsyncRequestTask request) {
                callback.onError(requestCode, errorCode, getRequest(ApiClient.this));
            }

            @Override
            public void onResponse(final int requestCode, final String body) {
                Logger2.logDebug("API呼び出し：レスポンス処理");
                try {
                    JSONObject json = new JSONObject(body);
                    // Error code -1 marks a response without the result key or one that cannot be
                    // read. Any non-zero result
                    // is passed on as the error code.
                    if (!json.has(getResultKey())) {
                        Logger2.logDebug("レスポンスに result が含まれていません");
                        callback.onError(requestCode, -1, getRequest(ApiClient.this));
                        return;
                    }
                    int result = json.getInt(getResultKey());
                    if (result != 0) {
                        Logger2.logDebug("レスポンスの result が成功ではない。 result=" + result);
                        callback.onError(requestCode, result, getRequest(ApiClient.this));
                        return;
                    }
                    // After the result check, a length of 1 means the reply held only the result.
                    // The shared ApiResponse.EMPTY is then returned with no body or map set, so a
                    // reply of {"result":0} ends here.
                    if (json.length() <= 1) {
                        Logger2.logDebug("result 以外の結果がないのでここで終了。");
                        callback.onResponse(requestCode, ApiResponse.EMPTY);
                        return;
                    }

                    Map<String, String> hash = AppUtils.jsonToMap(json);
                    hash.remove(getResultKey());
                    ApiResponse apiResponse = new ApiResponse();

                    // entryを取得するキーがない場合はそのままreturnする
                    if (entryKeys == null) {
                        Logger2.logDebug("entryを取得するキーがないため終了");
                        apiResponse.setBody(body);
                        apiResponse.setMap(Collections.unmodifiableMap(hash));
                        callback.onResponse(requestCode, apiResponse);
                        return;
                    }

                    // Each key that is found is removed from the map and its array converted,
                    // while a missing key gives an empty list rather than an error. With several
                    // keys, each list is stored under its own key; with one key, the list is set
                    // directly. A value under the key that is not an array makes getJSONArray
                    // throw JSONException, which is reported as -1.
                    for (String key : entryKeys) {
                        List<Map<String, String>> jsonResultMapList;
                        if (json.has(key)) {
                            hash.remove(key);
                            JSONArray entryArray = json.getJSONArray(key);
                            jsonResultMapList = AppUtils.jsonArrayToMapList(entryArray);
                        } else {
                            jsonResultMapList = new ArrayList<>();
                        }

                        if (entryKeys.length > 1) {
                            apiResponse.putList(key, Collections.unmodifiableList(jsonResultMapList));
                        } else {
                            apiResponse.setList(Collections.unmodifiableList(jsonResultMapList));
                        }
                    }
                    apiResponse.setBody(body);
                    apiResponse.setMap(Collections.unmodifiableMap(hash));
                    callback.onResponse(requestCode, apiResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(requestCode, -1, getRequest(ApiClient.this));
                }
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                callback.onMaintenance(maintenanceType);
            }
        });
        // The URL is the only parameter given to the task.
        request.executeOnExecutor(ExecutorProvider.getExecutor(), url);
    }
}
