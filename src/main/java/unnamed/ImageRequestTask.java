/*
 * Background task that fetches one image over HTTP and hands it to a callback. The callback,
 * method, headers and params are fixed at construction. Size and timeouts come from setters, and
 * the url is set here or taken from the first execute argument. doInBackground reads all of these
 * on the worker side and stores the status code and response in fields. onPostExecute then chooses
 * the success, maintenance or error callback from that status code. copy gives a fresh task with
 * the same request settings, so the request can run again.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.Map;

public class ImageRequestTask extends BaseTask<String, Void, Bitmap> {

    public final ResponseCallback<Bitmap> callback;
    public final Map<String, Object> headers;
    public final HttpRequest.HttpMethod method;
    public final Map<String, Object> params;
    public int height;
    public int statusCode;
    public String url;
    public int width;
    public int connectTimeout;
    public int readTimeout;

    public ImageRequestTask(HttpRequest.HttpMethod method, Map<String, Object> headers, Map<String, Object> params, ResponseCallback<Bitmap> callback) {
        this.callback = callback;
        this.method = method;
        this.headers = headers;
        this.params = params;
    }

    /**
     * The copy keeps callback, method, headers, params, url, connectTimeout and readTimeout. width, height and statusCode start
     * at 0 again.
     */
    public ImageRequestTask(ImageRequestTask imageRequestTask) {
        this.callback = imageRequestTask.callback;
        this.method = imageRequestTask.method;
        this.headers = imageRequestTask.headers;
        this.params = imageRequestTask.params;
        this.url = imageRequestTask.url;
        this.connectTimeout = imageRequestTask.connectTimeout;
        this.readTimeout = imageRequestTask.readTimeout;
    }

    @Override
    public BaseTask<String, Void, Bitmap> copy() {
        return new ImageRequestTask(this);
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public Bitmap doInBackground(String... strings) {
        Logger2.debug("this.mUrl=" + this.url);
        // The first argument replaces url whenever arguments are given; it is also taken when no
        // url has been set yet.
        if (this.url == null || (strings != null && strings.length > 0)) {
            Logger2.debug("url[0]=" + strings[0]);
            this.url = strings[0];
        }
        if (!AppUtils.isNetworkConnected()) {
            Logger2.debug("通信不可");
            // When offline, no request is made. Status 950 is not 200, 502 or 503, so
            // onPostExecute routes it to onError.
            this.statusCode = 950;
            return null;
        }
        HttpRequest httpRequest = new HttpRequest();
        // width and height stay 0 unless setSize was called before the task ran.
        httpRequest.setImageSize(this.width, this.height);
        httpRequest.setTimeouts(this.connectTimeout, this.readTimeout);
        Bitmap bitmap = httpRequest.requestBitmap(this.url, this.method, this.headers, this.params);
        // Kept in fields because onPostExecute receives only the bitmap.
        this.statusCode = httpRequest.getStatusCode();
        this.response = httpRequest.getResponse();
        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        Logger2.debug("mStatusCode=" + this.statusCode);
        // A cancelled task invokes no callback at all.
        if (!isCancelled()) {
            int code = this.statusCode;
            if (code == 200) {
                this.callback.onResponse(code, bitmap);
            } else if (code == 502 || code == 503) {
                // Only 502 and 503 reach this branch. The stored response gets the status code
                // before it is handed to onMaintenance.
                this.response.setStatusCode(this.statusCode);
                this.callback.onMaintenance(this.response);
            } else {
                // Every other code, including 950, reports an error with a null second argument.
                this.callback.onError(this.statusCode, null);
            }
        }
    }

    /**
     * Must be called before execution, since doInBackground reads these fields when it starts.
     */
    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    @NonNull
    public String toString() {
        // Headers and size are left out of this text.
        return "{URL=" + this.url + ", mMethod=" + this.method + ", mParams=" + this.params + "}";
    }
}
