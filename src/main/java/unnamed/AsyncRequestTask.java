/*
 * Runs one HTTP request in the background and reports the outcome to an ApiCallback4.
 * doInBackground stores the status code and HttpRequest's response. onPostExecute sends 200 to
 * onResponse, 502 and 503 to onMaintenance, and every other code to onError along with the task
 * itself. copy makes a new task with the same method, params, listener and URL, so a failed
 * request can be run again.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * ApiClient 用の HTTP通信 AsyncTask。アクセストークンはパラメータで送られる。
 */
public class AsyncRequestTask extends BaseTask<String, Void, String> {

    public final ApiCallback4<String> listener;
    public final HttpRequest.HttpMethod method;
    public final Map<String, Object> params;
    public String url;
    /**
     * Set only in doInBackground and read on completion to choose the callback.
     */
    public int statusCode;

    public AsyncRequestTask(final HttpRequest.HttpMethod method, final Map<String, Object> params,
            final ApiCallback4<String> listener) {
        this.listener = listener;
        this.method = method;
        this.params = params;
    }

    public AsyncRequestTask(final AsyncRequestTask task) {
        this(task.method, task.params, task.listener);
        this.url = task.url;
    }

    @Override
    public BaseTask<String, Void, String> copy() {
        return new AsyncRequestTask(this);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String doInBackground(String... url) {
        // A URL given to execute replaces the stored one; a retried copy runs without one.
        if (url != null && url.length > 0) {
            this.url = url[0];
        }
        // Offline, no request is made: the status is 950 and the body null, so onPostExecute calls
        // onError(950, -1, this).
        if (!AppUtils.isNetworkConnected()) {
            Logger2.debug("通信不可");
            this.statusCode = 950;
            return null;
        }
        HttpRequest request = new HttpRequest();
        String body = request.execute(this.url, method, null, params);
        this.statusCode = request.getStatusCode();
        this.response = request.getResponse();
        return body;
    }

    @Override
    public void onPostExecute(String result) {
        Logger2.debug("mStatusCode=" + statusCode);
        if (isCancelled()) {
            return;
        }
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                listener.onResponse(statusCode, result);
                break;
            case 502:
            case HttpURLConnection.HTTP_UNAVAILABLE:
                // response is set at this point because these codes are only reached after a real
                // request.
                response.setStatusCode(statusCode);
                listener.onMaintenance(response);
                break;
            default:
                // No API result exists for a failed HTTP exchange.
                listener.onError(statusCode, -1, this);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "{URL=" + url + ", mMethod=" + method + "}";
    }
}
