/*
 * Downloads a URL's body as UTF-8 text on a background thread and hands it to a listener on the UI
 * thread. doInBackground returns null for any non-200 status or I/O error. onPostExecute turns
 * null into onDownloadFailed and any other string, an empty body included, into onDownloaded.
 * Nothing is reported when no listener is set or listenerEnabled is false.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * URL の本文を文字列で取得する非同期タスク。結果はリスナに渡します。キャンセルされた場合は何も通知しません。
 */
public class StringDownloadTask extends AsyncTask<String, Void, String> {

    /**
     * Used for both connecting and reading, so each phase can stall for at most about 10 seconds
     * before an IOException.
     */
    public static final int TIMEOUT_MILLIS = 10000;

    public StringDownloadListener listener;

    /** false の間は結果をリスナに渡しません。 */
    public boolean listenerEnabled = true;

    public void setDownloadListener(StringDownloadListener listener) {
        this.listener = listener;
    }

    public void setListenerEnabled(boolean enabled) {
        this.listenerEnabled = enabled;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200 is treated as a failure, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger2.debug("StringDownloadTask: status=" + connection.getResponseCode() + ", url=" + params[0]);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // All bytes are collected before decoding, so a multibyte UTF-8 character split
                // across two 4096-byte reads still decodes intact.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger2.debug("StringDownloadTask: " + e);
            return null;
        } finally {
            // connection is still null if the URL was malformed (a MalformedURLException, caught
            // as IOException). disconnect runs on every other path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Checked on the UI thread after the download, so clearing listenerEnabled while the task
        // runs still suppresses the result.
        if (listener == null || !listenerEnabled) {
            return;
        }
        if (result == null) {
            listener.onDownloadFailed();
        } else {
            listener.onDownloaded(result);
        }
    }
}
