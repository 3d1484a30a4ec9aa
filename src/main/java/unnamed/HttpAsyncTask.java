/*
 * Runs one HTTP request off the main thread and routes its outcome to a ResponseCallback.
 * doInBackground picks the URL, checks connectivity, runs an HttpRequest with the configured
 * timeouts, and stores the status code and response. onPostExecute then picks the callback from
 * that status. The timeouts and url must be set before the task runs, and copy() builds a new task
 * with the same settings.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * HTTP通信用AsyncTask
 */
public class HttpAsyncTask extends BaseTask<String, Void, String> {

    public final ResponseCallback<String> listener;
    public final HttpRequest.HttpMethod method;
    public final Map<String, Object> headers;
    public final Map<String, Object> params;
    public String url;
    public int statusCode;
    public int connectTimeout;
    public int readTimeout;


    /**
     * Instantiates a new Response async task.
     */
    public HttpAsyncTask(final HttpRequest.HttpMethod method, final Map<String, Object> headers,
            final Map<String, Object> params, ResponseCallback<String> listener) {
        this.listener = listener;
        this.method = method;
        this.headers = headers;
        this.params = params;
    }

    /**
     * headers, params and listener are the same references as in the source. statusCode and the
     * response are not carried over.
     */
    public HttpAsyncTask(final HttpAsyncTask task) {
        this.listener = task.listener;
        this.method = task.method;
        this.headers = task.headers;
        this.params = task.params;
        this.url = task.url;
        this.connectTimeout = task.connectTimeout;
        this.readTimeout = task.readTimeout;
    }


    @Override
    public BaseTask<String, Void, String> copy() {
        return new HttpAsyncTask(this);
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    /**
     * ステータスコードをメインスレッド側へ橋渡しをする。
     */
    @Override
    public String doInBackground(String... url) {
        Logger2.log("this.mUrl=" + this.url);
        // A URL passed as an argument replaces the stored one; the stored URL is kept only when no
        // argument is given.
        if (this.url == null || (url != null && url.length > 0)) {
            Logger2.log("url[0]=" + url[0]);
            this.url = url[0];

        }

        if (!AppUtils.isNetworkConnected()) {
            Logger2.log("通信不可");
            // Status 950 records that there was no connection. It matches no case in
            // onPostExecute, so it reaches onError.
            this.statusCode = 950;
            return null;
        }

        final HttpRequest request = new HttpRequest();
        request.setTimeouts(connectTimeout, readTimeout);
        String responseString = request.execute(this.url, method, headers, params);

        this.statusCode = request.getStatusCode();
        this.response = request.getResponse();


        return responseString;
    }

    @Override
    public void onPostExecute(String result) {
        Logger2.log("mStatusCode=" + statusCode);

        // A cancelled task delivers no callback at all.
        if (isCancelled()) {
            return;
        }
        switch (statusCode) {

            case HttpURLConnection.HTTP_OK:
                listener.onResponse(statusCode, result);
                break;
            // 502 and 503 both go to onMaintenance, after the status is copied onto the stored
            // response.
            case 502:
            case HttpURLConnection.HTTP_UNAVAILABLE:
                response.setStatusCode(statusCode);
                listener.onMaintenance(response);
                break;
            default:
                // Every other status, including 950, hands the code and this task to onError.
                listener.onError(statusCode,this);
        }
    }

    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @NonNull
    @Override
    public String toString() {
        return "{URL=" + url + ", mMethod=" + method + ", mParams=" + params  + "}";
    }
}
