/*
 * Downloads the text at a URL with a GET request on a background thread and hands the result to a
 * JsonLoadListener on the main thread. doInBackground returns the body with its line breaks
 * removed, an empty string for a non-OK status, or null on a bad URL, an I/O failure or no URL.
 * onPostExecute passes that value to onJsonLoaded unchanged, while cancellation calls onNoData
 * instead. The running flag is set in onPreExecute and cleared on completion or cancellation.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpStringFetchTask extends AsyncTask<String, Void, String> {
    /**
     * May be null, in which case results are dropped.
     */
    public JsonLoadListener listener;
    public boolean running = false;

    @Override
    public String doInBackground(String... urls) {
        HttpURLConnection connection;

        StringBuilder builder = new StringBuilder();
        // Only the first URL is used.
        if (urls == null || urls.length == 0) {
            return null;
        }
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urls[0]).openConnection());
            // Each timeout is 5000 ms, so a stalled connect or read ends as an IOException and a
            // null result.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.connect();
            // A response other than OK yields an empty string
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream is = connection.getInputStream();
                     InputStreamReader isr = new InputStreamReader(is, "utf-8");
                     BufferedReader br = new BufferedReader(isr)) {
                    String line;
                    // readLine strips line terminators, so the lines are joined without breaks;
                    // this does not change the meaning of JSON text.
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                }
            }
        } catch (MalformedURLException ex) {
            Logger2.logException("MalformedURLException", ex);
            return null;
        } catch (UnsupportedEncodingException ex) {
            Logger2.logException("UnsupportedEncodingException", ex);
            return null;
        } catch (ProtocolException ex) {
            Logger2.logException("ProtocolException", ex);
            return null;
        } catch (IOException ex) {
            Logger2.logException("IOException", ex);
            return null;
        } catch (NullPointerException ex) {
            Logger2.logException("NullPointerException", ex);
            return null;
        }
        return builder.toString();
    }

    @Override
    public void onCancelled(String result) {
        super.onCancelled(result);
        this.running = false;
        if (listener != null) {
            listener.onNoData();
        }
    }

    @Override
    public void onPostExecute(String result) {
        this.running = false;
        if (listener != null) {
            listener.onJsonLoaded(result);
        }
    }

    @Override
    public void onPreExecute() {
        this.running = true;
    }

    public void setListener(JsonLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Lets callers set the flag outside the task's own lifecycle callbacks.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }
}
