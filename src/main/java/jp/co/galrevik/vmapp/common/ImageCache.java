/*
 * Caches bitmaps in two tiers: an in-memory LRU sized in bytes, and files named per category, each
 * category carrying its own expiry. getBitmap checks memory under "CATEGORY:key", then falls back
 * to AppUtils.loadCachedBitmap under "CATEGORY:" plus the MD5 of the key. putBitmap writes both
 * tiers under the same names. The memory cache is a static field shared by all instances and
 * replaced by each constructor call. Expired files are swept from the app's files directory by
 * category-name prefix, either synchronously or on a new thread.
 */
package jp.co.galrevik.vmapp.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

import unnamed.AppUtils;
import unnamed.Logger3;

public class ImageCache {

  public static class MemoryCache extends LruCache<String, Bitmap> {

    public MemoryCache(int maxSize) {
      super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap bitmap) {
      // Entries are sized by byte count, so the LruCache limit set in the constructor counts
      // bytes, not bitmaps.
      return bitmap.getByteCount();
    }
  }

  public enum CacheCategory {
    /**
     * Expiry in milliseconds. Thirty days is 2,592,000,000, beyond int range, so the leading 1000L
     * keeps the product long; the 24-hour entries last 86,400,000 ms.
     */
    NEWS(1000L * 60 * 60 * 24 * 30),
    NEWS_DETAIL(1000L * 60 * 60 * 24 * 30),
    TICKET(1000L * 60 * 60 * 24 * 30),
    MUST_BUY(1000L * 60 * 60 * 24 * 30),
    FIRST_TIME_STARTUP(1000L * 60 * 60 * 24 * 30),
    TICKET_PRESENT(1000L * 60 * 60 * 24 * 30),
    PROFILE_PHOTO(1000L * 60 * 60 * 24 * 30),
    STAMP_CARD_IMAGE(1000L * 60 * 60 * 24),
    MY_PAGE_PROFILE_BACK_IMAGE(1000L * 60 * 60 * 24),
    NEWS_LABEL(1000L * 60 * 60 * 24 * 30),
    SPECIAL_STAMP(1000L * 60 * 60 * 24 * 30),
    CARD_BRAND(1000L * 60 * 60 * 24 * 30);

    public final long expiryMillis;

    CacheCategory(long expiryMillis) {
      this.expiryMillis = expiryMillis;
    }

    public static CacheCategory[] allCategories() {
      return new CacheCategory[]{
        NEWS,
        NEWS_DETAIL,
        TICKET,
        MUST_BUY,
        FIRST_TIME_STARTUP,
        TICKET_PRESENT,
        PROFILE_PHOTO,
        STAMP_CARD_IMAGE,
        MY_PAGE_PROFILE_BACK_IMAGE,
        NEWS_LABEL,
        SPECIAL_STAMP,
        CARD_BRAND
      };
    }

  }

  /**
   * Sweeps all twelve categories, SPECIAL_STAMP and CARD_BRAND included. A category needs its
   * own line here to be swept.
   */
  public static void removeAllExpiredFiles() {
    removeExpiredFiles(CacheCategory.NEWS);
    removeExpiredFiles(CacheCategory.NEWS_DETAIL);
    removeExpiredFiles(CacheCategory.TICKET);
    removeExpiredFiles(CacheCategory.MUST_BUY);
    removeExpiredFiles(CacheCategory.TICKET_PRESENT);
    removeExpiredFiles(CacheCategory.FIRST_TIME_STARTUP);
    removeExpiredFiles(CacheCategory.PROFILE_PHOTO);
    removeExpiredFiles(CacheCategory.STAMP_CARD_IMAGE);
    removeExpiredFiles(CacheCategory.MY_PAGE_PROFILE_BACK_IMAGE);
    removeExpiredFiles(CacheCategory.NEWS_LABEL);
    removeExpiredFiles(CacheCategory.SPECIAL_STAMP);
    removeExpiredFiles(CacheCategory.CARD_BRAND);
  }

  public static void removeExpiredFilesAsync() {
    // Runs the sweep on a new thread, and nothing reports when it finishes.
    new Thread(ImageCache::removeAllExpiredFiles).start();
  }

  public static void removeExpiredFiles(CacheCategory cacheCategory) {
    Logger3.debug("removeExpiredFileCache. category=" + cacheCategory + ", expiredTime=" + cacheCategory.expiryMillis);

    // The enum has no toString override, so this matches the category + ":" prefix that putBitmap
    // gives file names.
    String targetFilePrefix = cacheCategory.name() + ":";
    long expiredTime = cacheCategory.expiryMillis;

    Context context = VmApp.getAppContext();
    File filesDir = context.getFilesDir();
    if (!filesDir.exists()) {
      Logger3.debug("ディレクトリが存在しないため終了");
      return;
    }
    File[] targetFiles = filesDir.listFiles((dir, name) -> name.startsWith(targetFilePrefix));
    Logger3.debug("target files.length=" + targetFiles.length);
    for (File targetFile : targetFiles) {
      long fileTime = targetFile.lastModified();
      // A file is deleted once its age strictly exceeds the expiry. E.g. a STAMP_CARD_IMAGE file
      // modified 25 hours ago is 90,000,000 ms old, over 86,400,000, so it is deleted.
      if (System.currentTimeMillis() - fileTime > expiredTime) {
        Logger3.debug("expired. file=" + targetFile.getName() + ", result=" + targetFile.delete());
      } else {
        Logger3.debug("not expired. file=" + targetFile.getName());
      }
    }

    Logger3.debug("--------------------------------------------------");
  }

  public static MemoryCache memoryCache;

  public ImageCache() {
    ActivityManager la = (ActivityManager) VmApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    // An eighth of the per-app memory class, in bytes: a class of 256 gives 256*1024*1024/8 =
    // 33,554,432.
    int cacheMaxsize = la.getMemoryClass() * 1024 * 1024 / 8;
    Logger3.info("cacheSize=" + cacheMaxsize);
    // Since memoryCache is static, this replaces the cache, and drops its entries, for every
    // ImageCache instance.
    memoryCache = new MemoryCache(cacheMaxsize);
  }

  /**
   * メモリキャッシュから Bitmap を取得する。
   *
   * @param key キー。なるべく短くユニークなものにせよ。
   * @return Bitmap ないときは nullを返す。
   */
  public Bitmap getFromMemory(String key) {
    if (key == null) {
      return null;
    }

    return memoryCache.get(key);
  }

  /**
   * 画像を取得する。まずメモリキャッシュを見て、なければ保存ファイルを読みに行く
   *
   * @param category カテゴリ
   * @param key      key. ファイルの場合、これをもとにしてファイル名をつける
   *                 get後に同じキーを持つものをput()すると同じファイルを置き換えることになる
   * @return Bitmap ないときはnull
   */
  public Bitmap getBitmap(CacheCategory category, String key) {
    Logger3.verbose("get. category=" + category + ", key=" + key);
    if (key == null) {
      Logger3.verbose("key is null.");
      return null;
    }

    // 先はメモリキャッシュを見る
    Bitmap bitmap = getFromMemory(category + ":" + key);
    if (bitmap != null) {
      Logger3.verbose("memory cache exists.");
      return bitmap;
    }
    // メモリキャッシュになければファイルを読む
    return AppUtils.loadCachedBitmap(category + ":" + AppUtils.md5(key), category.expiryMillis);
  }

  /**
   * Bitmap をメモリキャッシュに保存する
   *
   * @param key    キー。なるべく短くユニークなものにせよ。
   * @param bitmap bitmap
   */
  public void putInMemory(String key, Bitmap bitmap) {
    if (key != null && bitmap != null) {
      Logger3.verbose("bitmap size=" + bitmap.getByteCount());

      memoryCache.put(key, bitmap);
    }
  }

  /**
   * 画像cacheをメモリとファイルにセットする
   *
   * @param category カテゴリ
   * @param key      key. ファイルの場合、これをもとにしてファイル名をつける
   *                 get後に同じキーを持つものをput()すると同じファイルを置き換えることになる
   * @param bitmap   bitmap
   */
  public void putBitmap(CacheCategory category, String key, Bitmap bitmap) {
    Logger3.verbose("put. category=" + category + ", key=" + key + ", bitmap=" + bitmap);
    if (key == null || bitmap == null) {
      return;
    }
    // メモリキャッシュに保存
    putInMemory(category + ":" + key, bitmap);

    // ファイルにも保存
    if (category == null) {
      return;
    }
    AppUtils.saveBitmapToFile(bitmap, category + ":" + AppUtils.md5(key));
  }
}
