/*
 * Background task that downloads the image at the URL in params[0] over a Firebase-instrumented
 * connection. It copies the bytes into a private file in the app's files directory, decodes that
 * file, runs the bitmap through transform and returns it. On a short download or any caught
 * failure it logs and returns null. tempFile is set by createTempFile and deleted in the finally
 * block on every path.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import jp.co.galrevik.vmapp.common.VmApp;

public class ImageDownloadTask extends ImageLoadTask2 {
    public File tempFile;

    public ImageDownloadTask() {
        super(false);
    }

    @Override
    public Bitmap doInBackground(String... params) {
        Logger2.debug("params=" + Arrays.toString(params));
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(params[0]);
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();
            // getContentLength gives -1 when the server sends no length, and then the
            // short-download check below never rejects the file.
            long contentLength = connection.getContentLength();
            Logger2.debug("Remote image file name: " + url.getFile());
            createTempFile(url.getFile());
            // openFileOutput in mode 0 (private) opens the file by name in the same files
            // directory that createTempFile used, replacing any earlier contents.
            outputStream = VmApp.getAppContext().openFileOutput(this.tempFile.getName(), 0);
            inputStream = connection.getInputStream();
            int read;
            while ((read = inputStream.read()) != -1) {
                outputStream.write(read);
            }
            // The download ended before the announced length
            if (this.tempFile.length() < contentLength) {
                this.tempFile.delete();
                return null;
            }
            // decodeFile returns null when the bytes are not a decodable image, and transform then
            // receives null.
            Bitmap bitmap = transform(BitmapFactory.decodeFile(this.tempFile.getAbsolutePath()));
            this.tempFile.delete();
            return bitmap;
        } catch (MalformedURLException e) {
            Logger2.warn("画像の取得に失敗。処理は続行します。", e);
        } catch (IOException e) {
            Logger2.warn("画像の取得に失敗。処理は続行します。", e);
        } catch (OutOfMemoryError e) {
            Logger2.warn("メモリ不足。処理は続行します。", e);
        } catch (Exception e) {
            Logger2.warn("画像の展開に失敗。処理は続行します。", e);
        } finally {
            // Runs on every path, including after the earlier deletes. A second delete just
            // returns false.
            if (this.tempFile != null) {
                this.tempFile.delete();
            }
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return null;
    }

    /**
     * Logs a close failure instead of throwing, so cleanup in finally cannot replace the method's
     * result.
     */
    public final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger2.info("Failed to close stream: " + closeable);
            }
        }
    }

    public final void createTempFile(String path) throws IOException {
        // Keeps the URL path from its last slash on, so "/img/a.png" gives "/a.png", which File
        // resolves to a.png inside the files directory. A path with no slash makes lastIndexOf
        // return -1, and substring then throws, which doInBackground's catch logs.
        this.tempFile = new File(VmApp.getAppContext().getFilesDir(), path.substring(path.lastIndexOf("/")));
        Logger2.debug("Create temp file: " + this.tempFile.getAbsolutePath());
        // An existing file is kept as it is; the later openFileOutput overwrites its contents.
        if (this.tempFile.exists()) {
            return;
        }
        this.tempFile.createNewFile();
    }
}
