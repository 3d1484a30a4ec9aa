/*
 * Fetches an image URL in the background, passes the bitmap through the overridable transform
 * hook, stores it in the application's image cache under the given category, and returns it. On
 * completion, onPostExecute places the bitmap into the image view and notifies any listener. It
 * relies on the tag, imageView and listener fields inherited from ImageLoadTask2. An I/O failure
 * yields null, which leaves the view untouched.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 非同期で画像を取得して{@link ImageView}に設定し、取得した画像をキャッシュする。
 */
@Deprecated
public class ImageLoadTask extends ImageLoadTask2 {

    /**
     * Category paired with the URL to form the cache entry.
     */
    public final ImageCache.CacheCategory cache;

    public ImageLoadTask(ImageCache.CacheCategory cache, ImageView imageView) {
        super(imageView);
        this.cache = cache;
    }

    @Override
    public Bitmap doInBackground(String... params) {
        Logger3.debug("params=" + Arrays.toString(params));
        try {
            // Only the first parameter is read; the same string serves as both the URL and the
            // cache key.
            String uri = params[0];
            Bitmap bitmap = download(uri);
            bitmap = transform(bitmap);
            cacheBitmap(uri, bitmap);
            return bitmap;
        } catch (MalformedURLException e) {
            Logger3.warn("画像の取得に失敗。処理は続行します。", e);
            return null;
        } catch (IOException e) {
            Logger3.warn("画像の取得に失敗。処理は続行します。", e);
            return null;
        }
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        // Identity here; subclasses can override it to reshape the bitmap before it is cached.
        return bitmap;
    }

    public void cacheBitmap(String uri, Bitmap bitmap) {
        VmApp.getInstance().putImageCache(cache, uri, bitmap);
    }

    public Bitmap download(String uri) throws IOException {
        URL url = new URL(uri);
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
            return AppUtils.decodeStream(in, null);
        }
    }

    @Override
    public void onPostExecute(Bitmap result) {
        Logger3.debug("onPostExecute tag=" + this.tag + ", imageView.tag=" + imageView.getTag());
        // A failed download neither touches the view nor calls the listener.
        if (result == null) {
            Logger3.debug("result is null.");
            return;
        }
        // 別の画像の読み込みに使い回されたビューには設定しない
        String tag = this.tag;
        // A null task tag always applies; otherwise the view's current tag must equal it.
        if (tag == null || tag.equals(imageView.getTag())) {
            imageView.setImageBitmap(result);
            imageView.setVisibility(View.VISIBLE);
        }
        ImageLoadCallback listener = this.listener;
        // The listener is told even when the view was skipped because its tag changed.
        if (listener != null) {
            listener.onImageReady(result);
        }
    }

}
