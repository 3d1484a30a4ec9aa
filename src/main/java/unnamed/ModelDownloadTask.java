/*
 * Downloads the resource at url into file on the AsyncTask background thread and reports the
 * outcome through DownloadCallback. doInBackground opens both streams through openConnection2,
 * copies the body in BUFFER_SIZE chunks and closes the streams. A false result deletes the file
 * and reports cancellation, and true reports completion. A cancelled task goes to onCancelled
 * instead of onPostExecute. The string arguments are ignored, since the URL comes from the
 * constructor.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ModelDownloadTask extends AsyncTask<String, Void, Boolean> {
    public final String url;
    public final File file;
    public final DownloadCallback callback;
    public FileOutputStream outputStream;
    public BufferedInputStream inputStream;

    public final int BUFFER_SIZE = 1024;
    public final byte[] buffer = new byte[BUFFER_SIZE];

    public ModelDownloadTask(String url, File file, DownloadCallback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public Boolean doInBackground(String... strings) {
        try {
            openConnection2();
        } catch (IOException e) {
            Logger.debug("ConnectError:" + e);
            cancel(true);
        }

        if (isCancelled()) {
            return false;
        }

        if (inputStream != null) {
            int bufferLength;

            try {
                // read returns -1 at end of stream. Checking for cancellation after each write
                // stops the copy within one chunk of a cancel request.
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bufferLength);

                    if (isCancelled()) {
                        break;
                    }
                }
            } catch (IOException e) {
                Logger.error("", e);
                // After a read or write error the streams are closed before returning false, which
                // leads onPostExecute to delete the file.
                try {
                    closeStreams();
                } catch (IOException closeError) {
                    Logger.debug("CloseError:" + closeError);
                }
                return false;
            }
        } else {
            Logger.debug("bufferedInputStream == null");
        }

        try {
            closeStreams();
            Logger.debug("保存完了しましたので、終了します");
        } catch (IOException e) {
            Logger.debug("CloseError:" + e);
        }
        return true;
    }

    @Override
    public void onProgressUpdate(Void... values) {

    }

    @Override
    public void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
        callback.onDownloadCancelled();
    }

    @Override
    public void onPostExecute(final Boolean aBoolean) {
        Logger.debug("result=" + aBoolean);

        if (!aBoolean) {
            boolean result = file.delete();
            Logger.debug("delete file. " + file + ", result=" + result);
            callback.onDownloadCancelled();
            return;
        }

        callback.onDownloadFinished();
    }

    public final void openConnection2() throws IOException {
        // Read timeout is 5 s and connect timeout is 30 s. The connection is wrapped for Firebase
        // Performance monitoring.
        final URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        connection.setReadTimeout(5000);
        connection.setConnectTimeout(30000);

        final InputStream inputStream = connection.getInputStream();
        this.inputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
        // If the file cannot be opened, the input stream is closed before rethrowing so the
        // connection is not left open.
        try {
            outputStream = new FileOutputStream(file);
        } catch (IOException e) {
            this.inputStream.close();
            throw e;
        }
    }

    public final void closeStreams() throws IOException {
        // Flushes and closes the file first, then the network stream.
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }
}
