package unnamed;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;

/**
 * HttpAsyncTask の結果を受け取るコールバック。
 * 200 goes to onResponse, 502 and 503 to onMaintenance, and every other status (950 when the
 * device is offline) to onError with the task, so the receiver can retry it.
 */
public interface ResponseCallback<T> {

    void onResponse(int statusCode, T response);

    void onError(int statusCode, HttpAsyncTask task);

    void onMaintenance(MaintenanceType maintenanceType);
}
