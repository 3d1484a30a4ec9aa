package unnamed;

/**
 * 画像のファイルへのダウンロードの結果を受け取るリスナ。
 */
public interface ImageDownloadListener {
    void onDownloadCompleted();

    void onDownloadCancelled();
}
