/*
 * Shows an image in an ImageView from the cache, falling back to an ImageLoadTask when the cache
 * has none. doInBackground records the URL and reads the cached bitmap off the main thread.
 * onPostExecute then runs only if the view is still reachable; if the tag check passes, it
 * notifies the listener and either shows the bitmap or starts an ImageLoadTask with the same cache
 * category, view and listener. onCancelled drops the view reference and cancels that follow-up
 * task while it is still loading.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * キャッシュから画像を読み込み、なければImageLoadTaskで取得してImageViewに表示するタスク
 */
public class ImageLoadTask3 extends ImageLoadTask2 {
  public WeakReference<ImageView> imageViewRef;
  public ImageLoadTask loadTask;
  public final ImageCache.CacheCategory imageCache;
  public String imageUrl;

  /**
   * @param imageView  画像取得完了後にImageViewに反映させる。nullを指定可能
   * @param imageCache 画像保存先
   */
  public ImageLoadTask3(ImageView imageView, ImageCache.CacheCategory imageCache) {
    super(null);
    if (imageView != null) {
      imageViewRef = new WeakReference<>(imageView);
      // タグ
      final Object objTag = imageView.getTag();
      if (objTag != null) {
        tag = objTag.toString();
      }
    }
    this.imageCache = imageCache;
  }

  @Override
  public Bitmap doInBackground(String... args) {
    imageUrl = args[0];

    // メインスレッド以外で画像をキャッシュから取得
    return VmApp.getInstance().getImageCache(imageCache, imageUrl);
  }

  @Override
  public void onPostExecute(Bitmap bitmap) {

    /* 以下GUIスレッド */
    final ImageView imageView = imageViewRef != null ? imageViewRef.get() : null;
    if (imageView == null) {
      return;
    }

    Logger2.log("tag=" + tag + ", imageView.tag=" + imageView.getTag());

    // A null tag skips the check; otherwise a view whose tag changed since construction, such as
    // one reused for another item, is left untouched and the listener is not called.
    if (tag == null || tag.equals(imageView.getTag())) {
      if (listener != null) {
        listener.onImageReady(bitmap);
      }

      if (bitmap == null) {
        // キャッシュに無ければ別タスクで取得
        Logger2.log("キャッシュなし：" + imageUrl);
        loadTask = new ImageLoadTask(imageCache, imageView);
        loadTask.setListener(listener);
        loadTask.execute(imageUrl);
      } else {
        Logger2.log("キャッシュあり：" + imageUrl);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
      }
    }
  }

  @Override
  public void onCancelled() {
    if (imageViewRef != null) {
      imageViewRef.clear();
    }

    if (loadTask != null) {
      if (loadTask.isLoading()) {
        loadTask.cancel(true);
      }
    }
  }
}
