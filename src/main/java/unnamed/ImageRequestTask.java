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

    public ImageRequestTask(HttpRequest.HttpMethod method, Map<String, Object> map, Map<String, Object> map2, ResponseCallback<Bitmap> responseCallback) {
        this.callback = responseCallback;
        this.method = method;
        this.headers = map;
        this.params = map2;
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
        // A passed argument replaces any url set earlier.
        if (this.url == null || (strings != null && strings.length > 0)) {
            Logger2.debug("url[0]=" + strings[0]);
            this.url = strings[0];
        }
        // Without a network connection no request is made. statusCode 950 then sends onPostExecute
        // to onError.
        if (!AppUtils.isNetworkConnected()) {
            Logger2.debug("通信不可");
            this.statusCode = 950;
            return null;
        }
        HttpRequest httpRequest = new HttpRequest();
        // width and height come from setSize and stay 0 if it was never called.
        httpRequest.setImageSize(this.width, this.height);
        httpRequest.setTimeouts(this.connectTimeout, this.readTimeout);
        Bitmap bitmap = httpRequest.requestBitmap(this.url, this.method, this.headers, this.params);
        this.statusCode = httpRequest.getStatusCode();
        this.response = httpRequest.getResponse();
        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        Logger2.debug("mStatusCode=" + this.statusCode);
        // A cancelled task calls nothing. 200 goes to onResponse, 502 and 503 go to onMaintenance,
        // and any other code goes to onError with a null body.
        if (!isCancelled()) {
            int i = this.statusCode;
            if (i == 200) {
                this.callback.onResponse(i, bitmap);
            } else if (i == 502 || i == 503) {
                this.response.setStatusCode(this.statusCode);
                this.callback.onMaintenance(this.response);
            } else {
                this.callback.onError(this.statusCode, null);
            }
        }
    }

    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public void setSize(int i, int i2) {
        this.width = i;
        this.height = i2;
    }

    @Override
    @NonNull
    public String toString() {
        return "{URL=" + this.url + ", mMethod=" + this.method + ", mParams=" + this.params + "}";
    }
}
