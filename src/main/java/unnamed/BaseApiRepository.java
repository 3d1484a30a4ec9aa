/*
 * Base for API repositories that send HTTP requests through HttpAsyncTask and turn JSON replies
 * into ApiResponse objects. The request helpers delegate down one chain. The plain variants fill
 * in default keys, suffix and zero timeouts. The authorized variants first stop when VmApp holds
 * no access token. requestWithAccessToken then adds the accessToken and optional X-Vm-CheckToken
 * headers before execute starts the task. The callback built in execute parses the body and
 * forwards errors and maintenance notices unchanged, and each execute replaces the task field that
 * cancelTask and getTask read.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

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

public abstract class BaseApiRepository {

    /**
     * Task of the most recent execute call; each call overwrites it, and it is null until the
     * first one.
     */
    public HttpAsyncTask task;
    /**
     * Task of the most recent executeBitmap call; cancelTask does not cancel it.
     */
    public ImageRequestTask bitmapTask;

    /**
     * CheckTokenを追加します。
     * @param headers ヘッダーパラメータ
     * @param uriPath CheckToken作成の基礎文字列
     * @param accessToken アクセストークン
     */
    public final void addCheckToken(Map<String, Object> headers, String uriPath, String accessToken) {
        // Hashes uriPath followed by accessToken with AppUtils.sha256 and stores the result only
        // when it is non-empty; a null accessToken is concatenated as the text "null". A
        // ClassCastException is swallowed, leaving headers without the header.
        try {
            String checkToken = AppUtils.sha256(uriPath + accessToken);
            if(!TextUtils.isEmpty(checkToken)) {
                headers.put("X-Vm-CheckToken", checkToken);
            }
        } catch(ClassCastException ignore) {}
    }

    /**
     * APIを呼び出します。
     * @param uri 呼び出し先
     * @param method パラメータ送信種類
     * @param headers ヘッダーパラメータ
     * @param params パラメータ
     * @param callback コールバック
     * @param connectTimeout タイムアウト
     * @param readTimeout タイムアウト
     */
    public final void execute(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, String[] arrays, ResponseCallback<ApiResponse> callback, int connectTimeout, int readTimeout) {
        Logger2.separator();
        Logger2.debug("API CLASS: " + getClass());
        // ヘッダー値にはトークンが含まれるため、キーのみ出力する
        Logger2.debug("URL=" + uri + ", Headers=" + (headers == null ? null : headers.keySet()) + ", Params=" + params);
        Logger2.separator();
        // The wrapper callback runs when the task finishes: it converts the raw string body into
        // an ApiResponse and passes onError and onMaintenance straight through to the caller's
        // callback.
        task = new HttpAsyncTask(method, headers, params, new ResponseCallback<String>() {
            @Override
            public void onResponse(int code, String response) {
                Logger2.info("API呼び出し：レスポンス処理");
                try {
                    // A null or empty body yields the shared ApiResponse.EMPTY instead of a parse
                    // attempt, since JSONObject throws on empty text.
                    if(response == null || response.isEmpty()) {
                        Logger2.info("レスポンスボディが空なのでここで終了。");
                        callback.onResponse(code, ApiResponse.EMPTY);
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    // A body of {} also maps to ApiResponse.EMPTY, so callers see the same result
                    // for no content and for an empty object.
                    if(json.length() < 1) {
                        Logger2.info("結果が空なのでここで終了。");
                        callback.onResponse(code, ApiResponse.EMPTY);
                        return;
                    }
                    Map<String, String> responseExtras = AppUtils.jsonToMap(json);
                    ApiResponse apiResponse = new ApiResponse();
                    // Without extraction keys the whole object goes into the map and no list is
                    // set.
                    if(arrays == null) {
                        Logger2.info("entryを取得するキーがないため終了");
                        apiResponse.setBody(response);
                        apiResponse.setMap(Collections.unmodifiableMap(responseExtras));
                        callback.onResponse(code, apiResponse);
                        return;
                    }
                    // For each requested key present in the object, the key is dropped from the
                    // map and its array is converted to a list of maps; a missing key gives an
                    // empty list. Example: keys {"items"} and body {"items":[{"id":1}],"count":1}
                    // give a list holding one map and a map without items.
                    for(String key : arrays) {
                        List<Map<String, String>> responseData = new ArrayList<>();
                        if(json.has(key)) {
                            responseExtras.remove(key);
                            JSONArray array = json.getJSONArray(key);
                            responseData = AppUtils.jsonArrayToMapList(array);
                        }
                        // With two or more keys each list is stored under its own key via putList;
                        // with exactly one key it becomes the single list via setList; an empty
                        // keys array sets no list at all.
                        if(arrays.length > 1) {
                            apiResponse.putList(key, Collections.unmodifiableList(responseData));
                        } else {
                            apiResponse.setList(Collections.unmodifiableList(responseData));
                        }
                    }
                    apiResponse.setBody(response);
                    apiResponse.setMap(Collections.unmodifiableMap(responseExtras));
                    callback.onResponse(code, apiResponse);
                } catch(JSONException e) {
                    Logger2.error("応答のパース中に例外：", e);
                    callback.onError(-1, getTask(BaseApiRepository.this));
                }
            }

            @Override
            public void onError(int code, HttpAsyncTask task) {
                callback.onError(code, task);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                callback.onMaintenance(maintenanceType);
            }
        });
        // Timeouts are set before the task is started on the shared executor; the wrappers pass 0
        // for both unless a caller supplies values.
        task.setTimeouts(connectTimeout, readTimeout);
        task.executeOnExecutor(ExecutorProvider.getExecutor(), uri);
    }

    public final void executeBitmap(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, ResponseCallback<Bitmap> callback, int connectTimeout, int readTimeout) {
        Logger2.separator();
        Logger2.debug("API CLASS: " + getClass());
        // ヘッダー値にはトークンが含まれるため、キーのみ出力する
        Logger2.debug("URL=" + uri + ", Headers=" + (headers == null ? null : headers.keySet()) + ", Params=" + params);
        Logger2.separator();
        bitmapTask = new ImageRequestTask(method, headers, params, callback);
        bitmapTask.setTimeouts(connectTimeout, readTimeout);
        bitmapTask.executeOnExecutor(ExecutorProvider.getExecutor(), uri);
    }

    /**
     * AsyncTaskを実行します。レスポンスの指定したキーを取得します。
     * @param uri 呼び出し先。実際にAPIを呼び出すAsyncTaskに引き渡されます。
     * @param method リクエストメソッド
     * @param headers ヘッダーパラメータ
     * @param params パラメータ
     * @param key 取得するjsonキー
     * @param callback コールバック
     */
    public void requestSingleKey(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, String key, ResponseCallback<ApiResponse> callback) {
        requestKeys(uri, method, headers, params, new String[] {key}, callback);
    }

    /**
     * 特定のキーのみを取得します。
     * @param uri 呼び出し先
     * @param method リクエストメソッド
     * @param headers ヘッダーパラメータ
     * @param params パラメータ
     * @param keys 取得するjsonキー
     * @param callback コールバック
     */
    public void requestKeys(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, String[] keys, ResponseCallback<ApiResponse> callback) {
        // A null suffix means no X-Vm-CheckToken header is added.
        requestWithSuffix(uri, method, headers, params, keys, callback, null);
    }

    /**
     * AsyncTaskを実行します。
     * @param uri 呼び出し先。実際にAPIを呼び出すAsyncTaskに引き渡されます。
     * @param method リクエストメソッド
     * @param headers ヘッダーパラメータ
     * @param params パラメータ
     * @param keys jsonキー
     * @param callback コールバック
     * @param urlSuffix CheckToken作成の基礎文字列 null可
     */
    public void requestWithSuffix(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, String[] keys, ResponseCallback<ApiResponse> callback, @Nullable String urlSuffix) {
        requestWithAccessToken(uri, method, headers, params, keys, callback, urlSuffix, 0, 0);
    }

    /**
     * @param uri 呼び出し先
     * @param method リクエストメソッド
     * @param headers ヘッダーパラメータ
     * @param params パラメータ
     * @param keys jsonキー
     * @param callback コールバック
     * @param urlSuffix CheckToken作成の基礎文字列 null可
     */
    public void requestWithAccessToken(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, String[] keys, ResponseCallback<ApiResponse> callback, @Nullable String urlSuffix, int connectTimeout, int readTimeout) {
        // A non-null headers map belongs to the caller and is changed in place by the puts below.
        headers = (headers == null) ? new HashMap<>() : headers;
        String accessToken;
        // An accessToken already in headers wins over the app's stored token; a null stored token
        // leaves the header out.
        if(!headers.containsKey("accessToken")) {
            accessToken = VmApp.getInstance().getAccessToken();
            if(accessToken != null) {
                headers.put("accessToken", accessToken);
            }
        } else {
            accessToken = (String) headers.get("accessToken");
        }
        // The check token is added only for a non-empty urlSuffix, after the access token is
        // known, because the two are hashed together.
        if(!TextUtils.isEmpty(urlSuffix)) {
            addCheckToken(headers, urlSuffix, accessToken);
        }
        execute(uri, method, headers, params, keys, callback, connectTimeout, readTimeout);
    }

    /**
     * アクセストークンを持っている場合のみAsyncTaskを実行します。
     * @param uri 呼び出し先。実際にAPIを呼び出すAsyncTaskに引き渡されます。
     * @param method リクエストメソッド
     * @param headers ヘッダーパラメータ
     * @param params パラメータ
     * @param keys jsonキー
     * @param callback コールバック
     */
    public void requestAuthorized(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, String[] keys, ResponseCallback<ApiResponse> callback) {
        requestAuthorizedWithSuffix(uri, method, headers, params, keys, callback, null);
    }

    /**
     * @param uri 呼び出し先。 実際にAPIを呼び出すAsyncTaskに引き渡されます。
     * @param method リクエストメソッド
     * @param headers ヘッダーパラメータ
     * @param params パラメータ
     * @param keys jsonキー
     * @param callback コールバック
     * @param urlSuffix CheckToken作成の基礎文字列
     */
    public void requestAuthorizedWithSuffix(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, String[] keys, ResponseCallback<ApiResponse> callback, @Nullable String urlSuffix) {
        requestAuthorizedPaged(uri, method, headers, params, keys, callback, urlSuffix, 0, 0);
    }

    /**
     * アクセストークンを持っている場合のみAPIを呼び出します。
     * タイムアウト時間を設定できます。
     * @param uri 呼び出し先
     * @param method リクエストメソッド
     * @param headers ヘッダーパラメータ
     * @param params パラメータ
     * @param keys jsonキー
     * @param callback コールバック
     * @param urlSuffix CheckToken作成の基礎文字列
     * @param connectTimeout タイムアウト
     * @param readTimeout タイムアウト
     */
    public void requestAuthorizedPaged(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, String[] keys, ResponseCallback<ApiResponse> callback, @Nullable String urlSuffix, int connectTimeout, int readTimeout) {
        String token = VmApp.getInstance().getAccessToken();
        // Without a stored token the request is dropped silently and no callback method is
        // invoked.
        if(token == null) {
            Logger2.debug("アクセストークンを持たないため呼び出しを中断します。");
            return;
        }
        requestWithAccessToken(uri, method, headers, params, keys, callback, urlSuffix, connectTimeout, readTimeout);
    }

    public void requestBitmapAuthorized(String uri, HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, ResponseCallback<Bitmap> callback) {
        String token = VmApp.getInstance().getAccessToken();
        if(token == null) {
            Logger2.debug("アクセストークンを持たないため呼び出しを中断します。");
            return;
        }
        // Same header defaulting as requestWithAccessToken, but no check token is computed and
        // both timeouts are 0.
        headers = (headers == null) ? new HashMap<>() : headers;
        String accessToken;
        if(!headers.containsKey("accessToken")) {
            accessToken = VmApp.getInstance().getAccessToken();
            if(accessToken != null) {
                headers.put("accessToken", accessToken);
            }
        }
        executeBitmap(uri, method, headers, params, callback, 0, 0);
    }

    public void cancelTask() {
        // Cancels only the latest ApiResponse task; earlier tasks and bitmapTask are not cancelled
        // here.
        if(task != null) {
            task.cancel(true);
        }
    }

    /**
     * Static accessor used by the callback in execute, which passes BaseApiRepository.this, to
     * read the repository's current task.
     */
    public static HttpAsyncTask getTask(BaseApiRepository repository) {
        return repository.task;
    }
}
