/*
 * Loads a bitmap in the background and sets it on an ImageView on the UI thread. With one argument
 * it decodes that file path. With two, it uses a file in the app's files directory named by the
 * second argument, downloads it from the URL in the first only when the file is missing, then
 * decodes it near width×height through ImageUtils. A failed download or decode leaves the
 * ImageView unchanged.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * サムネイル画像をファイルから読み込んで ImageView に表示します。
 * 引数は (画像ファイルのパス) または (画像URL, ファイル名) で、後者はアプリのファイル領域にダウンロードしてから読み込みます。
 */
public class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {

    public final ImageView imageView;
    public final int width;
    public final int height;

    /**
     * @param width 読み込む幅の目安（0 は間引きなし）
     * @param height 読み込む高さの目安
     */
    public ThumbnailTask(ImageView imageView, int width, int height) {
        this.imageView = imageView;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String path = params[0];
        if (params.length > 1) {
            File file = new File(VmApp.getAppContext().getFilesDir(), params[1]);
            // An existing file is reused without checking the URL, so the file name works as the
            // cache key.
            if (!file.exists() && !download(params[0], file)) {
                return null;
            }
            path = file.getAbsolutePath();
        }
        return ImageUtils.decodeSampledBitmap(path, width, height);
    }

    /** @return ダウンロードできたか（失敗時はファイルを残しません） */
    public static boolean download(String url, File file) {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            AppLog.warn("画像を取得できません。 url=" + url);
            // The streams are already closed when the catch runs, so the partial file can be
            // deleted; the next request then downloads again instead of decoding a broken file.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap from a failed load leaves the current image in place.
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
