package unnamed;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;

/**
 * AsyncRequestTask と ApiClient の結果を受け取るコールバック。
 * onError gets the HTTP status (950 offline, 0 no connection) and the API's result code: a 200
 * answer whose "result" is not 0 arrives here with that result, other statuses with -1.
 */
public interface ApiCallback4<T> {

    void onResponse(int statusCode, T response);

    void onError(int statusCode, int result, AsyncRequestTask task);

    void onMaintenance(MaintenanceType maintenanceType);
}
