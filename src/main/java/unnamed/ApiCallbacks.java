package unnamed;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;

/**
 * The default callbacks only log, and onMaintenance does nothing. Subclasses override just the
 * cases they handle.
 */
public class ApiCallbacks implements ResponseCallback<ApiResponse>, ApiCallback4<ApiResponse> {

    /**
     * APIのレスポンスを取得したときに呼びだされます。<br>
     *
     * @param statusCode ステータスコード
     * @param response  APIレスポンス
     */
    @Override
    public void onResponse(int statusCode, ApiResponse response) {
        Logger2.f("onResponse. statusCode=" + statusCode + ", response=" + response);
    }

    /**
     * APIのリクエストでエラーが発生した際に呼びだされます。
     *
     * @param statusCode ステータスコード
     * @param request リクエストタスク
     */
    @Override
    public void onError(int statusCode, HttpAsyncTask request) {
        Logger2.i("エラーが発生しました。 statusCode=" + statusCode + ", asyncRequestTask=" + request);
    }


    /**
     * ApiClient のリクエストでエラーが発生した際に呼びだされます。
     *
     * @param statusCode ステータスコード
     * @param result APIの結果コード
     * @param request リクエストタスク
     */
    @Override
    public void onError(int statusCode, int result, AsyncRequestTask request) {
        Logger2.i("エラーが発生しました。 statusCode=" + statusCode + ", result=" + result + ", asyncRequestTask=" + request);
    }

    /**
     * メンテナンス時に呼びだされるコールバック。
     */
    @Override
    public void onMaintenance(MaintenanceType type) {}

}
